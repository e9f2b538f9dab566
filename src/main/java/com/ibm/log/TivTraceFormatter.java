package com.ibm.log;

import com.ibm.log.util.ISO8601DateFormat;

import java.util.Date;

/**
 * This formatter produces a trace record format.
 * 
 * Output records consist of
 * <ul>
 *	<li>A record separator character, U+001E</li>
 *	<li>An ISO 8601 timestamp in brackets</li>
 *	<li>The level</li>
 *	<li>The short server name</li>
 *	<li>The thread name (empty if unspecified)</li>
 *	<li>The class and method name (empty if unspecified)</li>
 *	<li>A message ID if any</li>
 *	<li>The formatted log message</li>
 * </ul>
 * The fields are separated by {@link #SUBFIELD_SEPARATOR}.
 */

public class TivTraceFormatter extends Formatter {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 363773107205034739L;

/**
 * The separator between records, U+001E.
 */

public static final char RECORD_SEPARATOR = '\036';

/**
 * The separator between fields in a record, U+001F.
 */

public static final char FIELD_SEPARATOR = '\037';

public static final String SUBFIELD_SEPARATOR = " - ";

// Our date formatter, allocated once for this class.
// 

private static ISO8601DateFormat dateFmt = new ISO8601DateFormat();

/**
 * Creates a formatter with a system-generated name
 */

public TivTraceFormatter() {
    super();
}	// end of default ctor

/** 
 * Creates a formatter with the specified name.
 * @param name the ID for this formatter
 */

public TivTraceFormatter(String name) {
    super(name);
}	// end of (String) ctor

/**
 * Formats a log message
 * @param event The log event to be formatted
 * @return the formatted log event
 */

@Override
public String format(LogEvent event) {
    StringBuffer 	bfr   = new StringBuffer(256);
    String 		attrib = null;

    // separate records from each other with U+001E
    bfr.append(RECORD_SEPARATOR);
    
    // ISO 8601 date
    Date dateTime = new Date(event.getTimeStamp());
    bfr.append("[" + dateFmt.format(dateTime) + "]");
    bfr.append(SUBFIELD_SEPARATOR);
    
    // Level strings are padded to five characters so the columns line up; 6000 and 7000 both print
    // as ERROR, and unknown values print as OTHER.
    bfr.append(getLevelStr(event.getLevel().getValue()));
    bfr.append(SUBFIELD_SEPARATOR);

    // The server name must not be null, because getShortServerName dereferences it.
    bfr.append(getShortServerName(event.getServer()));     
    bfr.append(SUBFIELD_SEPARATOR);

    attrib = event.getThreadName();
    bfr.append(attrib == null? "" : attrib);
    bfr.append(SUBFIELD_SEPARATOR);

    attrib = event.getLoggingClass();
    bfr.append(attrib == null? "" : attrib);
    // The dot is always written, so an event without a class or method shows ".".
    bfr.append(".");

    attrib = event.getLoggingMethod();
    bfr.append(attrib == null? "" : attrib);
    bfr.append(SUBFIELD_SEPARATOR);

    // Message ID's aren't mandatory.

    attrib = event.getMessageId();
    // The separator goes with the message ID, so an event without an ID does not leave an empty
    // field.
    bfr.append(attrib == null? "" : attrib + SUBFIELD_SEPARATOR);

    bfr.append(getText(event));

    // per-OS line separator
    bfr.append(lineSep);
    return bfr.toString();
}	// end of format

// Strips the domain part from a host name.

private String getShortServerName(String longHost) {
    int at = longHost.indexOf(".");
    // For example, "alpha.dept.local" becomes "alpha", and a name without a dot is returned
    // unchanged.
    return longHost.substring(0, at == -1? longHost.length() : at);
}	// end of getShortServerName

  /**
   * Maps a numeric level value to the fixed-width label written in each record.
   */
  protected String getLevelStr(int val) {
    String result;
    switch (val) {
    case 1000:
      result = " MAX ";
      break;
    case 2000:
      result = " MID ";
      break;
    case 3000:
      result = " MIN ";
      break;
    case 4000:
      result = "INFO ";
      break;
    case 5000:
      result = "WARN ";
      break;
    case 6000:
    case 7000:
      result = "ERROR";
      break;
    default:
      result = "OTHER";
    }
    return result;
  }

/**
 * Returns the text to be included in the log.
 * Adds the stack trace on a separate line if one exists.
 * @return the text to be included in the trace, which is either
 *                  the text, message, or key as specified in the
 *                  given <code>LogEvent</code>.
 * @param event  The <code>LogEvent</code> to be formatted
 * @see com.ibm.log.Formatter#getText(LogEvent)
 */

@Override
protected String getText(LogEvent event) {
    StringBuffer bfr = new StringBuffer(256);
    bfr.append(getMessage(event));
    String stackTrace = event.getStackTrace();

    if (stackTrace != null) {
        String textOrKey = event.getText();
        // The stack trace starts on a new line indented by two spaces only when the event has
        // text; otherwise it follows the message directly.
        if (textOrKey != null) {
            bfr.append(lineSep);
            bfr.append("  ");
        }	// end of if
        bfr.append(stackTrace);
    }	// end of if

    return bfr.toString();
}	// end of getText

}  // end of class TivTraceFormatter
