package com.ibm.log.util;

import java.text.SimpleDateFormat;

/**
 * Formats dates in the ISO 8601 extended format with milliseconds and the
 * offset from UTC, for example <code>2001-07-04T12:08:56.235-07:00</code>.
 */

public class ISO8601DateFormat extends SimpleDateFormat {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * Constructs a formatter in the default time zone.
 */

public ISO8601DateFormat() {
	super("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
}	// end of default ctor

}  // end of class ISO8601DateFormat
