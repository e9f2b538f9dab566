/*
 * A checked parse exception with the standard four Exception constructor forms.
 */
package com.ibm.license.mgmt.util.exceptions;

public class LMTParseException extends Exception {

	private static final long serialVersionUID = 3371822406356686719L;

	public LMTParseException() {
		super();
	}

	public LMTParseException(String message) {
		super(message);
	}

	public LMTParseException(Throwable cause) {
		super(cause);
	}

	public LMTParseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Only the message and cause are passed on to Exception, so the suppression and stack trace
	 * flags have no effect here.
	 */
	public LMTParseException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause);
	}

}
