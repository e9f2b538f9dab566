package com.ibm.log;

/**
 * <code>BasicLogger</code> logs every request while logging is on: texts,
 * messages from message files and exceptions. Its events have no type and
 * no level.
 */

public class BasicLogger extends Logger {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * Constructs a BasicLogger with a system generated name.
 */

public BasicLogger() {
	super();
}	// end of default ctor

/**
 * Constructs a BasicLogger with the specified name.
 * @param name the ID of this BasicLogger
 */

public BasicLogger(String name) {
	super(name);
}	// end of (String) ctor

/**
 * Logs a message from the logger's message file.
 * @param key the resource key of the message
 */

public void message(String key) {
	message(key, (Object[]) null);
}	// end of message(key)

/**
 * Logs a message from the logger's message file.
 * @param key the resource key of the message
 * @param insert1 the first datum to be added to the message
 * @param insert2 the second datum to be added to the message
 */

public void message(String key, Object insert1, Object insert2) {
	message(key, new Object[] {insert1, insert2});
}	// end of message(key, Object, Object)

/**
 * Logs a message from the logger's message file.
 * @param key the resource key of the message
 * @param inserts the data to be added to the message
 */

public void message(String key, Object[] inserts) {
	msg(key, getMessageFile(), inserts);
}	// end of message(key, Object[])

/**
 * Logs a message from the given message file.
 * @param key the resource key of the message
 * @param file the resource bundle to use for this message
 */

public void msg(String key, String file) {
	msg(key, file, (Object[]) null);
}	// end of msg(key, file)

/**
 * Logs a message from the given message file.
 * @param key the resource key of the message
 * @param file the resource bundle to use for this message
 * @param inserts the data to be added to the message
 */

public void msg(String key, String file, Object[] inserts) {
	if (isLogging()) {
		logAndWarn(new LogEvent(Type.NONE, key, file, inserts));
	}	// end of if
}	// end of msg(key, file, Object[])

/**
 * Logs a text.
 * @param text the static (non-localized) text
 */

public void text(String text) {
	text(text, (Object[]) null);
}	// end of text(String)

/**
 * Logs a text with two inserts.
 * @param text the static (non-localized) text
 * @param insert1 the first datum to be added to the text
 * @param insert2 the second datum to be added to the text
 */

public void text(String text, Object insert1, Object insert2) {
	text(text, new Object[] {insert1, insert2});
}	// end of text(String, Object, Object)

/**
 * Logs a text with inserts.
 * @param text the static (non-localized) text
 * @param inserts the data to be added to the text
 */

public void text(String text, Object[] inserts) {
	if (isLogging()) {
		logAndWarn(new LogEvent(Type.NONE, text, inserts));
	}	// end of if
}	// end of text(String, Object[])

/**
 * Logs an exception.
 * @param throwable the exception
 */

public void exception(Throwable throwable) {
	if (isLogging()) {
		logAndWarn(new LogEvent(Type.NONE, throwable));
	}	// end of if
}	// end of exception

}  // end of class BasicLogger
