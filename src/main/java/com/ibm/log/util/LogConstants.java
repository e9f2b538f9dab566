package com.ibm.log.util;

/**
 * Constants shared by the classes of the Logging Toolkit.
 */

public interface LogConstants {

/**
 * The line separator of this platform.
 */
String LINE_SEP = System.getProperty("line.separator");

}  // end of interface LogConstants
