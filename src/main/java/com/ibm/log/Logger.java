package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.util.Properties;

/**
 * <code>Logger</code> is the base of the loggers: it turns logging requests
 * into log events and sends them to its listeners while logging is on.
 */

public class Logger extends LogNode implements LogEventProducer {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

private boolean logging = true;

private String messageFile = null;

private final ListenerSupport listeners = new ListenerSupport();

/**
 * Constructs a Logger with a system generated name.
 */

public Logger() {
	super();
}	// end of default ctor

/**
 * Constructs a Logger with the specified name.
 * @param name the ID of this Logger
 */

public Logger(String name) {
	super(name);
}	// end of (String) ctor

/**
 * Returns the configuration for this logger.
 * @return the configuration in a <code>Properties</code> instance
 */

@Override
public Properties getConfig() {
	Properties props = super.getConfig();
	props.put("logging", Boolean.toString(logging));
	if (messageFile != null) props.put("messageFile", messageFile);
	return props;
}	// end of getConfig

/**
 * Initializes this logger from the specified configuration: the
 * properties <code>logging</code> and <code>messageFile</code>.
 * @param props  Configuration properties
 */

@Override
public void setConfig(Properties props) {
	super.setConfig(props);

	String prop;

	if ((prop = props.getProperty("logging")) != null) {
		setLogging(Boolean.valueOf(prop.trim()).booleanValue());
	}	// end of if
	if ((prop = props.getProperty("messageFile")) != null) {
		setMessageFile(prop.trim());
	}	// end of if
}	// end of setConfig

/**
 * @return <code>true</code> if this logger logs requests
 */

public boolean isLogging() {
	return logging;
}	// end of isLogging

/**
 * Turns logging on or off.
 * @param logging <code>true</code> to log requests
 */

public void setLogging(boolean logging) {
	this.logging = logging;
}	// end of setLogging

/**
 * @return the message file used for messages without an explicit file
 */

public String getMessageFile() {
	return messageFile;
}	// end of getMessageFile

/**
 * Sets the message file (the base name of a resource bundle).
 * @param messageFile the message file
 */

public void setMessageFile(String messageFile) {
	this.messageFile = messageFile;
}	// end of setMessageFile

public void addLogEventListener(LogEventListener listener) {
	listeners.add(listener);
}	// end of addLogEventListener

public void removeLogEventListener(LogEventListener listener) {
	listeners.remove(listener);
}	// end of removeLogEventListener

public LogEventListener[] getLogEventListeners() {
	return listeners.toArray();
}	// end of getLogEventListeners

/**
 * Sends the event to all listeners.
 * @param event the event
 */

public void log(LogEvent event) {
	listeners.fire(event);
}	// end of log

/**
 * Sends the event to all listeners, or reports that there are none.
 * @param event the event
 */

protected void logAndWarn(LogEvent event) {
	if (getLogEventListeners().length == 0) {
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NO_LISTENERS", getName()));
	} else {
		log(event);
	}	// end of if..else
}	// end of logAndWarn

/**
 * @param obj an object
 * @return the text of the object, or the toolkit's text for null
 */

protected String objToStr(Object obj) {
	return (obj != null) ? obj.toString() : LogUtil.getLogMsg("NULL_OBJECT");
}	// end of objToStr

}  // end of class Logger
