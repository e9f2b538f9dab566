package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.util.Properties;

/**
 * <code>LevelLogger</code> logs a request when logging is on and the level
 * of the request is at least the logger's level (<code>INFO</code> unless
 * another is set). Its events carry the level and the logging class and
 * method.
 */

public class LevelLogger extends Logger {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

private Level level = Level.INFO;

/**
 * Constructs a LevelLogger with a system generated name.
 */

public LevelLogger() {
	super();
}	// end of default ctor

/**
 * Constructs a LevelLogger with the specified name.
 * @param name the ID of this LevelLogger
 */

public LevelLogger(String name) {
	super(name);
}	// end of (String) ctor

@Override
public Properties getConfig() {
	Properties props = super.getConfig();
	// The level is stored by name, so setConfig can parse it back.
	props.put("level", level.getName());
	return props;
}	// end of getConfig

/**
 * Initializes this logger from the specified configuration: the property
 * <code>level</code>, the name of a {@link Level}.
 * @param props  Configuration properties
 */

@Override
public void setConfig(Properties props) {
	super.setConfig(props);

	String prop;

	// Without a level property the current level stays. An unparsable name is reported, and INFO
	// is used instead.
	if ((prop = props.getProperty("level")) != null) {
		Level parsed = Level.parse(prop);
		if (parsed == null) {
			LogUtil.errorMsg(LogUtil.getLogMsg("ERR_BAD_LEVEL", prop));
			parsed = Level.INFO;
		}	// end of if
		setLevel(parsed);
	}	// end of if
}	// end of setConfig

public Level getLevel() {
	return level;
}	// end of getLevel

/**
 * A null level is ignored and the current one is kept.
 */
public void setLevel(Level level) {
	if (level != null) {
		this.level = level;
	}	// end of if
}	// end of setLevel

/**
 * @param requestLevel the level of a request
 * @return <code>true</code> if logging is on and the request is at least
 *         the logger's level
 */

public boolean isLoggable(Level requestLevel) {
	// A request passes when its level value is at least the logger's, so a request at exactly the
	// logger's level is logged. requestLevel must not be null.
	return isLogging() && requestLevel.getValue() >= level.getValue();
}	// end of isLoggable

/**
 * Logs a text.
 * @param requestLevel the level of the request
 * @param cls the logging class, or an instance of it
 * @param method the logging method
 * @param text the static (non-localized) text
 */

public void text(Level requestLevel, Object cls, String method, String text) {
	if (isLoggable(requestLevel)) {
		// The cast picks the constructor that takes a parameter array and passes none, so the text
		// is logged as given.
		LogEvent event = new LogEvent(Type.NONE, text, (Object[]) null);
		fillEvent(event, requestLevel, cls, method);
		logAndWarn(event);
	}	// end of if
}	// end of text

/**
 * Logs a message from the logger's message file.
 * @param requestLevel the level of the request
 * @param cls the logging class, or an instance of it
 * @param method the logging method
 * @param key the resource key of the message
 */

public void message(Level requestLevel, Object cls, String method, String key) {
	if (isLoggable(requestLevel)) {
		// The key is resolved against this logger's message file.
		LogEvent event = new LogEvent(Type.NONE, key, getMessageFile(), (Object[]) null);
		fillEvent(event, requestLevel, cls, method);
		logAndWarn(event);
	}	// end of if
}	// end of message

/**
 * Logs a method exit with its return value.
 * @param requestLevel the level of the request
 * @param retValue the return value
 */

public void exit(Level requestLevel, Object retValue) {
	if (isLoggable(requestLevel)) {
		// The return value is converted by objToStr and fills the {0} placeholder.
		LogEvent event = new LogEvent(Type.NONE, "Exit, return value = {0}", 
			new Object[] {objToStr(retValue)});
		// Exit events carry no logging class, and their method is set to null.
		fillEvent(event, requestLevel, null, null);
		logAndWarn(event);
	}	// end of if
}	// end of exit

/**
 * Sets the fields of an event from this logger and the request.
 * @param event the event
 * @param requestLevel the level of the request
 * @param cls the logging class, an instance of it, or <code>null</code>
 * @param method the logging method, or <code>null</code>
 */

protected void fillEvent(LogEvent event, Level requestLevel, Object cls, String method) {
	event.setLevel(requestLevel);
	if (cls != null) {
		// A String is used as given, a Class gives its name, and any other object gives the name
		// of its runtime class.
		event.setLoggingClass((cls instanceof String) ? (String) cls
			: (cls instanceof Class) ? ((Class<?>) cls).getName() : cls.getClass().getName());
	}	// end of if
	// The method is always set, even to null.
	event.setLoggingMethod(method);
}	// end of fillEvent

}  // end of class LevelLogger
