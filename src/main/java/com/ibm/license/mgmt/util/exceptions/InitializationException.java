/*
 * A subtype of LmtException that also stores the boolean given to its constructor; constructors
 * without that argument leave warn false.
 */
package com.ibm.license.mgmt.util.exceptions;

public class InitializationException extends LmtException {
	private static final long serialVersionUID = 1L;

	private boolean warn = false;
	
	public InitializationException() {
		super();
	}
	
	public InitializationException(boolean warning) {
		warn=warning;
	}
	
	public InitializationException(String s, boolean warning) {
		super(s);
		warn=warning;
	}

	public InitializationException(String string) {
		super(string);
	}

	

}
