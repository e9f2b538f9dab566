package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.util.Properties;

/**
 * <code>TypeLogger</code> is a <code>Logger</code> which decides by the
 * type of each logging request, using a {@link TypeFilter}, whether the
 * request is logged.
 */

public class TypeLogger extends Logger {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 7894404770313464896L;

private String filterName = null;

private TypeFilter typeFilter = new AnyTypeFilter();

/**
 * Constructs a TypeLogger with a system generated name.
 */

public TypeLogger() {
    super();
}	// end of default ctor

/** 
 * Constructs a TypeLogger with the specified name.
 * @param name the ID of this TypeLogger
 */

public TypeLogger(String name) {
	super(name);
}	// end of (String) ctor

/**
 * Returns the configuration for this logger.
 * @return the configuration in a <code>Properties</code> instance
 */

@Override
public Properties getConfig() {
    Properties props = super.getConfig();
    if (filterName != null) props.put("filterName", filterName);
    return props;
}	// end of getConfig

/**
 * Initializes this logger from the specified configuration. 
 * @param props  Configuration properties
 */	

@Override
public void setConfig(Properties props) {
	super.setConfig(props);

	String prop;

	if ((prop = props.getProperty("filterName")) != null) {
		filterName = prop;
	}	// end of if
}	// end of setConfig

/**
 * Returns the TypeFilter for this TypeLogger.
 * If no TypeFilter has been set, returns an AnyTypeFilter.
 * @see #setTypeFilter
 * @return the filter used to select the messages to be logged.
 */

public TypeFilter getTypeFilter() {
	return typeFilter;
}	// end of getTypeFilter

/**
 * Sets the filter for this TypeLogger.
 * @param filter the filter the used to select the messages to be logged.
 *
 * @see #getTypeFilter
 */

public void setTypeFilter(TypeFilter filter) {
	if (filter != null) {
		this.typeFilter = filter;
	} else {
		String msg = LogUtil.getLogMsg("ERR_NULL_PARM", 
			getClass().getName() + ".setTypeFilter");
		LogUtil.errorMsg(msg);
	}	// end of if..else
}	// end of setTypeFilter

/**
 * Returns true if logging is on and the event type is allowed 
 * by the type filter.
 * 
 * @param type the type of message logging request
 * @return true the request type is allowed the filter
 *         false otherwise.
 */

protected boolean isLoggable(long type) {
	boolean loggable = false;
	
	if (isLogging()) {
		loggable = getTypeFilter().isLoggable(type);
	}	// end of if

	return loggable;
}	// end of isLoggable

/**
 * Checks the type filter and decides whether to log the message.
 * Logs messages from the logger's message file.
 *
 * @param type The type of message logging request
 * @param key The resource key for the type of event being generated.
 */
 
public void message(long type, String key) {
	if (isLoggable(type)) {
		logMessage(type, key, getMessageFile(), (Object[]) null);
	}	// end of if
}	// end of message (type, key)
 
/**
 * Checks the type filter and decides whether to log the message.
 * Logs messages from the logger's message file.
 *
 * @param type The type of message logging request
 * @param key The resource key for the type of event being generated.
 * @param insert1 The first datum to be added to the message.
 */

public void message(long type, String key, Object insert1) {
	if (isLoggable(type)) {
		Object[] inserts = {insert1};
		logMessage(type, key, getMessageFile(), inserts);
	}	// end of if
}	// end of message (type, key, Object)

/**
 * Checks the type filter and decides whether to log the message.
 * Logs messages from the logger's message file.
 *
 * @param type The type of message logging request
 * @param key The resource key for the type of event being generated.
 * @param insert1 The first datum to be added to the message.
 * @param insert2 The second datum to be added to the message.
 */

public void message(long type, String key, Object insert1, Object insert2) {
	if (isLoggable(type)) {
		Object[] inserts = {insert1, insert2};
		logMessage(type, key, getMessageFile(), inserts);
	}	// end of if
}	// end of message(type, key, Object, Object)

/**
 * Checks the type filter and decides whether to log the message.
 * Logs messages from the logger's message file.
 *
 * @param type The type of message logging request
 * @param key The resource key for the type of event being generated.
 * @param inserts An array of objects to be added to the message.
 */

public void message(long type, String key, Object[] inserts) {
	if (isLoggable(type)) {
		logMessage(type, key, getMessageFile(), inserts);
	}	// end of if
}	// end of message(type, key, Object[])

/**
 * Checks the type filter and decides whether to log the message.
 *
 * @param type The type of message logging request
 * @param key The resource key for the type of event being generated.
 * @param file The resource bundle to use for this message
 */

public void msg(long type, String key, String file) {
	if (isLoggable(type)) {
		logMessage(type, key, file, (Object[]) null);
	}	// end of if
}	// end of msg(type, key, String)

/**
 * Checks the type filter and decides whether to log the message.
 *
 * @param type The type of message logging request.
 * @param key The resource key for the type of message being generated.
 * @param file The resource bundle to use for this message.
 * @param insert1 The first datum to be added to the message.
 */

public void msg(long type, String key, String file, Object insert1) {
	if (isLoggable(type)) {
		Object[] inserts = {insert1};
		logMessage(type, key, file, inserts);
	}	// end of if
}	// end of msg(type, key, String, Object)

/**
 * Checks the type filter and decides whether to log the message.
 *
 * @param type The type of message logging request.
 * @param key The resource key for the type of message being generated.
 * @param file The resource bundle to use for this message.
 * @param insert1 The first datum to be added to the message.
 * @param insert2 The second datum to be added to the message.
 */

public void msg(long type, String key, String file, Object insert1, 
	Object insert2) {
	if (isLoggable(type)) {
		Object[] inserts = {insert1, insert2};
		logMessage(type, key, file, inserts);
	}	// end of if
}	// end of msg (type, key, String, Object, Object)

/**
 * Checks the type filter and decides whether to log the message.
 *
 * @param type The type of message logging request.
 * @param key The resource key for the type of message being generated.
 * @param file The resource bundle to use for this message.
 * @param inserts An array of objects to be added to the message.
 */

public void msg(long type, String key, String file, Object[] inserts) {
	if (isLoggable(type)) {
		logMessage(type, key, file, inserts);
	}	// end of if
}	// end of msg(type, key, String, Object[])

/**
 * Checks the type filter and decides whether to log the text.
 * The text is logged without a message resource or key.
 *
 * @param type The type of message logging request.
 * @param text The static (non-localized) text to place in the log event.
 */

public void text(long type, String text) {
	if (isLoggable(type)) {
		logText(type, text, (Object[]) null);
	}	// end of if
}	// end of text (long, String)

/**
 * Checks the type filter and decides whether to log the text.
 * The text is logged without a message resource or key.
 *
 * @param type The type of message logging request.
 * @param text The static (non-localized) text to place in the log event.
 * @param insert1 The first datum to be added to the text.
 */

public void text(long type, String text, Object insert1) {
	if (isLoggable(type)) {
		Object[] inserts = {insert1};
		logText(type, text, inserts);
	}	// end of if
}	// end of text (long, String, Object)

/**
 * Checks the type filter and decides whether to log the text.
 * The text is logged without a message resource or key.
 *
 * @param type The type of message logging request.
 * @param text The static (non-localized) text to place in the log event.
 * @param insert1 The first datum to be added to the text.
 * @param insert2 The second datum to be added to the text.
 */

public void text(long type, String text, Object insert1, Object insert2) {
	if (isLoggable(type)) {
		Object[] inserts = {insert1, insert2};
		logText(type, text, inserts);
	}	// end of if
}	// end of text (long, String, Object, Object)

/**
 * Checks the type filter and decides whether to log the text.
 * The text is logged without a message resource or key.
 *
 * @param type The type of message logging request.
 * @param text The static (non-localized) text to place in the log event.
 * @param inserts An array of objects to be added to the text.
 */

public void text(long type, String text, Object[] inserts) {
	if (isLoggable(type)) {
		logText(type, text, inserts);
	}	// end of if
}	// end of text (long, String, Object[])

/**
 * Checks the type filter and decides whether to log method entry.
 * @param type The type of message logging request.
 */

public void entry(long type) {
	if (isLoggable(type)) {
		logText(type, "Entry", (Object[]) null);
	}	// end of if
}	// end of entry(long)

/**
 * Checks the type filter and decides whether to log method entry
 * and parameter.
 * @param type The type of message logging request.
 * @param parm1 The first parameter to be added to the entry message.
 */

public void entry(long type, Object parm1) {
	if (isLoggable(type)) {
		Object[] parms = {objToStr(parm1)};
		logText(type, "Entry, parm 1 = {0}", parms);
	}	// end of if
}	// end of entry(long, Object)

/**
 * Checks the type filter and decides whether to log method entry
 * and parameters.
 * @param type The type of message logging request.
 * @param parm1 The first parameter to be added to the entry message.
 * @param parm2 The second parameter to be added to the entry message.
 */

public void entry(long type, Object parm1,Object parm2) {
	if (isLoggable(type)) {
		Object[] parms = {objToStr(parm1), objToStr(parm2)};
		logText(type, "Entry, parm 1 = {0}, parm 2 = {1}", parms);
	}	// end of if
}	// end of entry(long, O, O)

/**
 * Checks the type filter and decides whether to log method entry
 * and parameters.
 * @param type The type of message logging request.
 * @param parms An array of objects representing the parameters 
 *          to be logged with this method entry.
 */

public void entry(long type, Object[] parms) {
	if (isLoggable(type)) {
		StringBuffer bfr = new StringBuffer("Entry");
		String[] strs = null;
		if (parms != null) {
			strs = new String[parms.length];
			for (int j = 0; j < parms.length; j++) {
				bfr.append(", parm " + (j + 1) + " = {" + j + "}");
				strs[j] = objToStr(parms[j]);
			}	// end of for
		}	// end of if
		logText(type, bfr.toString(), strs);
	}	// end of if
}	// end of entry(long, O[])

/**
 * Checks the type filter and decides whether to log method exit
 * without a return value.
 * @param type the type of message logging request.
 */

public void exit(long type) {
	if (isLoggable(type)) {
		logText(type, "Exit", (Object[]) null);
	}	// end of if
}	// end of exit(long)

/**
 * Checks the type filter and decides whether to log method exit
 * and return value.
 * @param type the type of message logging request.
 * @param retValue the byte to be added to the exit message.
 */

public void exit(long type, byte retValue) {
	if (isLoggable(type)) {
		Object[] parms = {new Byte(retValue)};
		logText(type, "Exit, return value = {0}", parms);
	}	// end of if
}	// end of exit(long, byte)

/**
 * Checks the type filter and decides whether to log method exit
 * and return value.
 * @param type the type of message logging request.
 * @param retValue the short to be added to the exit message.
 */

public void exit(long type, short retValue)  {
	if (isLoggable(type)) {
		Object[] parms = {new Short(retValue)};
		logText(type, "Exit, return value = {0}", parms);
	}	// end of if
}	// end of exit(long, short)

/**
 * Checks the type filter and decides whether to log method exit
 * and return value.
 * @param type the type of message logging request.
 * @param retValue the int to be added to the exit message.
 */

public void exit(long type, int retValue) {
	if (isLoggable(type)) {
		Object[] parms = {new Integer(retValue)};
		logText(type, "Exit, return value = {0}", parms);
	}	// end of if
}	// end of exit(long, int)

/**
 * Checks the type filter and decides whether to log method exit
 * and return value.
 * @param type the type of message logging request.
 * @param retValue the long to be added to the exit message.
 */

public void exit(long type, long retValue) {
	if (isLoggable(type)) {
		Object[] parms = {new Long(retValue)};
		logText(type, "Exit, return value = {0}", parms);
	}	// end of if
}	// end of exit(long, long)

/**
 * Checks the type filter and decides whether to log method exit
 * and return value.
 * @param type the type of message logging request.
 * @param retValue the float to be added to the exit message.
 */

public void exit(long type, float retValue) {
	if (isLoggable(type)) {
		Object[] parms = {new Float(retValue)};
		logText(type, "Exit, return value = {0}", parms);
	}	// end of if
}	// end of exit(long, float)

/**
 * Checks the type filter and decides whether to log method exit
 * and return value.
 * @param type the type of message logging request.
 * @param retValue the double to be added to the exit message.
 */

public void exit(long type, double retValue) {
	if (isLoggable(type)) {
		Object[] parms = {new Double(retValue)};
		logText(type, "Exit, return value = {0}", parms);
	}	// end of if
}	// end of exit(long, double)

/**
 * Checks the type filter and decides whether to log method exit
 * and return value.
 * @param type the type of message logging request.
 * @param retValue the char to be added to the exit message.
 */

public void exit(long type, char retValue) {
	if (isLoggable(type)) {
		Object[] parms = {new Character(retValue)};
		logText(type, "Exit, return value = {0}", parms);
	}	// end of if
}	// end of exit(long, char)

/**
 * Checks the type filter and decides whether to log method exit
 * and return value.
 * @param type the type of message logging request.
 * @param retValue the boolean to be added to the exit message.
 */

public void exit(long type, boolean retValue) {
	if (isLoggable(type)) {
		Object[] parms = {new Boolean(retValue)};
		logText(type, "Exit, return value = {0}", parms);
	}	// end of if
}	// end of exit(long, boolean)

/**
 * Checks the type filter and decides whether to log method exit
 * and return value.
 * @param type the type of message logging request.
 * @param retValue the Object to be added to the exit message.
 */

public void exit(long type, Object retValue) {
	if (isLoggable(type)) {
		Object[] parms = {objToStr(retValue)};
		logText(type, "Exit, return value = {0}", parms);
	}	// end of if
}	// end of exit(long, Object)

/**
 * Checks the type filter and decides whether to log the exception.
 * @param type The type of message logging request.
 * @param throwable The throwable to be logged.
 */

public void exception (long type, Throwable throwable) {
	if (isLoggable(type)) {
		LogEvent event = new LogEvent(type, throwable);
		logAndWarn(event);
	}	// end of if
}	// end of exception(Throwable)

/**
 * Checks the type filter and decides whether to log the exception
 * together with the given text.
 * @param type The type of message logging request.
 * @param throwable The throwable to be logged.
 * @param text The text to be logged with the exception.
 */

public void exception(long type, Throwable throwable, String text) {
	if (isLoggable(type)) {
		LogEvent event = new LogEvent(type, throwable, text);
		logAndWarn(event);
	}	// end of if
}	// end of exception(Throwable, String)

/**
 * Creates a message log event and logs it.
 *
 * @param type	The type of log event being generated.
 * @param key	The resource to be used in generating the log message.
 * @param file	The resource bundle to use for this message.
 * @param inserts The objects used to fill in the holes in the message.
 */

protected void logMessage(long type, String key, 
	String file, Object[] inserts) {
	LogEvent event = new LogEvent(type, key, file, inserts);
	logAndWarn(event);
}	// end of logMessage

/**
 * Creates a text log event and logs it.
 *
 * @param type	The type of message logging request.
 * @param text	The text to place in the log event.
 * @param inserts The objects used to fill in the holes in the text.
 */

protected void logText(long type, String text, Object[] inserts) {
	LogEvent event = new LogEvent(type, text, inserts);
	logAndWarn(event);
}	// end of logText

}  // end of class TypeLogger
