package com.ibm.license.mgmt.encryption.exception;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * An exception to be thrown when the encryption module initialization generates an error.
 * A flag is also available to tell is the exception was fired in consequence to a warning.
 * 
 */
public class InitializationException extends Exception {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final long serialVersionUID = -8322868542437868578L;

	private boolean warn;
	
	public InitializationException(){
		warn = false;
	}
	
	public InitializationException(boolean warning){
		warn = warning;
	}
	
	public InitializationException(String msg, boolean warning){
		super(msg);
		warn = warning;
	}
	
	public InitializationException(String msg){
		super(msg);
	}
	
	public InitializationException(Throwable cause){
		super(cause);
	}
	
	/**
	 * Tells whether the exception was fired as a consequence of a warning condition
	 * @return true if warning, false otherwise
	 */
	public boolean isWarning(){
		return warn;
	}
}
