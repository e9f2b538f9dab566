/*
 * A subtype of ETLException whose constructors pass nothing, a message, or a message and cause
 * straight to ETLException.
 */
package com.ibm.license.mgmt.util.exceptions;

public class ETLDBAccessException extends ETLException {
	private static final long serialVersionUID = 1L;

	public ETLDBAccessException() {
		super();
	}

	public ETLDBAccessException(String m) {
		super(m);
	}

	public ETLDBAccessException(String m, Exception e) {
		super(m, e);
	}

}
