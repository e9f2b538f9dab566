package com.ibm.log.util;

/**
 * <code>LogException</code> is thrown when the Logging Toolkit finds a
 * configuration or usage error that the caller must handle.
 */

public class LogException extends Exception {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * Constructs a LogException with the specified message.
 * @param message the text of the exception
 */

public LogException(String message) {
	super(message);
}	// end of (String) ctor

}  // end of class LogException
