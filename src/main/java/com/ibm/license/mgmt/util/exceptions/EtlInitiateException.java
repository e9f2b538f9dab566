/*
 * Extends Exception directly, not ETLException, so a handler that catches ETLException does not
 * catch it.
 */
package com.ibm.license.mgmt.util.exceptions;

public class EtlInitiateException extends Exception {


	private static final long serialVersionUID = 1L;

	public EtlInitiateException() {
		super();
	}

	
	public EtlInitiateException(String s) {
		super(s);
	}
	
	public EtlInitiateException(String s, Throwable t) {
		super(s, t);
	}

	
	
}
