package com.ibm.log.util;

/**
 * <code>LogStackTrace</code> captures the stack of the current thread
 * where it is created, so that it can be logged as an exception.
 */

public class LogStackTrace extends Exception {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * Constructs a LogStackTrace of the current thread.
 */

public LogStackTrace() {
	super("Stack trace");
}	// end of default ctor

}  // end of class LogStackTrace
