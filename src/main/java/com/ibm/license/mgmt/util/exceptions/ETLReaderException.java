/*
 * A subtype of ETLException whose constructors pass nothing, a message, or a message and cause
 * straight to ETLException.
 */
package com.ibm.license.mgmt.util.exceptions;

public class ETLReaderException extends ETLException{

	private static final long serialVersionUID = 1L;

	public ETLReaderException() {
		super();
	}

	public ETLReaderException(String m) {
		super(m);
	}

	public ETLReaderException(String m, Exception e) {
		super(m, e);
	}

}
