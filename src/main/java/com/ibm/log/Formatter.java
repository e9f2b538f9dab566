package com.ibm.log;

import com.ibm.log.util.LogConstants;
import com.ibm.log.util.MessageCatalog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A <code>Formatter</code> turns log events into text. It finds the text of
 * message events in their message files and fills in the inserts.
 */

public abstract class Formatter extends LogNode implements LogEventFormatter {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * The line separator of this platform.
 */
protected String lineSep = LogConstants.LINE_SEP;

private String separator = " ";

private transient Map<String, MessageCatalog> catalogs;

/**
 * Constructs a Formatter with a system generated name.
 */

public Formatter() {
	super();
}	// end of default ctor

/**
 * Constructs a Formatter with the specified name.
 * @param name the ID of this Formatter
 */

public Formatter(String name) {
	super(name);
}	// end of (String) ctor

public abstract String format(LogEvent event);

public String getHeader() {
	return null;
}	// end of getHeader

public String getTrailer() {
	return null;
}	// end of getTrailer

/**
 * @return the text between the fields of a record
 */

public String getSeparator() {
	return separator;
}	// end of getSeparator

public void setSeparator(String separator) {
	if (separator != null) {
		this.separator = separator;
	}	// end of if
}	// end of setSeparator

/**
 * @param timeStamp a time in milliseconds
 * @return the time of day as HHmmssSSS
 */

public String getTime(long timeStamp) {
	return new SimpleDateFormat("HHmmssSSS").format(new Date(timeStamp));
}	// end of getTime

/**
 * Returns the message of the event: the text of a message event in the
 * event's message file, or the text of a text event, with the inserts
 * filled in. An exception event without text has an empty message.
 * @param event the event
 * @return the message
 */

public String getMessage(LogEvent event) {
	Object[] inserts = event.getInserts();
	if (event.isMessage()) {
		return getCatalog(event.getMessageFile()).getMessage(event.getKey(), inserts);
	}	// end of if
	String text = event.getText();
	if (text == null) {
		return "";
	}	// end of if
	return (inserts == null) ? text : getCatalog(null).formatMessage(text, inserts);
}	// end of getMessage

/**
 * Returns the message of the event followed by its stack trace, if any.
 * @param event the event
 * @return the text of the event
 */

protected String getText(LogEvent event) {
	String message = getMessage(event);
	String stackTrace = event.getStackTrace();
	if (stackTrace == null) {
		return message;
	}	// end of if
	return (message.length() == 0) ? stackTrace : message + lineSep + stackTrace;
}	// end of getText

private synchronized MessageCatalog getCatalog(String file) {
	if (catalogs == null) {
		catalogs = new HashMap<String, MessageCatalog>();
	}	// end of if
	String baseName = (file == null || file.length() == 0) ? null : file;
	MessageCatalog catalog = catalogs.get(baseName);
	if (catalog == null) {
		catalog = new MessageCatalog(baseName);
		catalogs.put(baseName, catalog);
	}	// end of if
	return catalog;
}	// end of getCatalog

}  // end of class Formatter
