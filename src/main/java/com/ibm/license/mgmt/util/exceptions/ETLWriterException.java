/*
 * A subtype of ETLException whose constructors pass nothing, a message, or a message and cause
 * straight to ETLException.
 */
package com.ibm.license.mgmt.util.exceptions;

public class ETLWriterException extends ETLException{

	private static final long serialVersionUID = 1L;

	public ETLWriterException() {
		super();
	}

	public ETLWriterException(String m) {
		super(m);
	}

	public ETLWriterException(String m, Exception e) {
		super(m, e);
	}

}
