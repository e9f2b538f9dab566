package com.ibm.log;

/**
 * A <code>LogEventFormatter</code> turns a log event into text.
 */

public interface LogEventFormatter extends LogComponent {

/**
 * @param event the event
 * @return the formatted event
 */
String format(LogEvent event);

/**
 * @return the text a handler writes when it opens, or <code>null</code>
 */
String getHeader();

/**
 * @return the text a handler writes when it closes, or <code>null</code>
 */
String getTrailer();

}  // end of interface LogEventFormatter
