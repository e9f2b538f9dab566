/*
 * The base checked exception for the ETL types, built with no detail, a message, or a message and
 * cause.
 */
package com.ibm.license.mgmt.util.exceptions;

public class ETLException extends Exception {

	private static final long serialVersionUID = 1L;

	public ETLException() {
		super();
	}

	public ETLException(String msg) {
		super(msg);
	}

	public ETLException(String msg, Exception cause) {
		super(msg, cause);
	}
}
