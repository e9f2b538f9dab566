package com.ibm.log;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * A <code>LogEvent</code> is one logging request: a text, a message (a key
 * in a message file), or an exception, with the time and thread of the
 * request. Level loggers add the level, the logging class and method and
 * the corporate fields. Events are serializable so that they can be sent
 * to a socket server; inserts that are not serializable are sent as text.
 */

public class LogEvent implements Serializable {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

private long type;
private long timeStamp;
private String threadName;
private String text;
private String key;
private String messageFile;
private Object[] inserts;
private String stackTrace;
private Level level;
private String loggingClass;
private String loggingMethod;
private String messageId;
private String organization;
private String product;
private String component;
private String client;
private String server;
private String productInstance;

/**
 * Constructs a text event.
 * @param type the type of the request, or <code>Type.NONE</code>
 * @param text the text; <code>{n}</code> marks the place of insert n
 * @param inserts the inserts, or <code>null</code>
 */

public LogEvent(long type, String text, Object[] inserts) {
	this(type);
	this.text = text;
	this.inserts = inserts;
}	// end of (long, String, Object[]) ctor

/**
 * Constructs a message event.
 * @param type the type of the request, or <code>Type.NONE</code>
 * @param key the key of the message in the message file
 * @param file the base name of the message file (a resource bundle)
 * @param inserts the inserts, or <code>null</code>
 */

public LogEvent(long type, String key, String file, Object[] inserts) {
	this(type);
	this.key = key;
	this.messageFile = file;
	this.inserts = inserts;
}	// end of (long, String, String, Object[]) ctor

/**
 * Constructs an exception event.
 * @param type the type of the request, or <code>Type.NONE</code>
 * @param throwable the exception
 */

public LogEvent(long type, Throwable throwable) {
	this(type);
	setStackTrace(throwable);
}	// end of (long, Throwable) ctor

/**
 * Constructs an exception event with a text.
 * @param type the type of the request, or <code>Type.NONE</code>
 * @param throwable the exception
 * @param text the text logged with the exception
 */

public LogEvent(long type, Throwable throwable, String text) {
	this(type, throwable);
	this.text = text;
}	// end of (long, Throwable, String) ctor

private LogEvent(long type) {
	this.type = type;
	this.timeStamp = System.currentTimeMillis();
	this.threadName = Thread.currentThread().getName();
}	// end of (long) ctor

private void setStackTrace(Throwable throwable) {
	if (throwable != null) {
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw, true));
		String trace = sw.toString();
		int end = trace.length();
		while (end > 0 && Character.isWhitespace(trace.charAt(end - 1))) {
			end--;
		}	// end of while
		stackTrace = trace.substring(0, end);
	}	// end of if
}	// end of setStackTrace

/**
 * @return the type of the request
 */

public long getType() {
	return type;
}	// end of getType

/**
 * Events of loggers without types have no valid type.
 * @return <code>true</code> if the event has a type
 */

public boolean isTypeValid() {
	return type != Type.NONE;
}	// end of isTypeValid

/**
 * @return the time of the request in milliseconds
 */

public long getTimeStamp() {
	return timeStamp;
}	// end of getTimeStamp

/**
 * @return the name of the thread that made the request
 */

public String getThreadName() {
	return threadName;
}	// end of getThreadName

/**
 * @return <code>true</code> if the event is a message from a message file
 */

public boolean isMessage() {
	return key != null;
}	// end of isMessage

/**
 * @return the text of a text event or the key of a message event
 */

public String getText() {
	return (key != null) ? key : text;
}	// end of getText

/**
 * @return the key of a message event, or <code>null</code>
 */

public String getKey() {
	return key;
}	// end of getKey

/**
 * @return the message file of a message event, or <code>null</code>
 */

public String getMessageFile() {
	return messageFile;
}	// end of getMessageFile

/**
 * @return the inserts, or <code>null</code>
 */

public Object[] getInserts() {
	return inserts;
}	// end of getInserts

/**
 * @return the stack trace of an exception event, or <code>null</code>
 */

public String getStackTrace() {
	return stackTrace;
}	// end of getStackTrace

/**
 * @return the level of the request; <code>Level.ALL</code> when the
 *         logger has no levels
 */

public Level getLevel() {
	return (level != null) ? level : Level.ALL;
}	// end of getLevel

public void setLevel(Level level) {
	this.level = level;
}	// end of setLevel

public String getLoggingClass() {
	return loggingClass;
}	// end of getLoggingClass

public void setLoggingClass(String loggingClass) {
	this.loggingClass = loggingClass;
}	// end of setLoggingClass

public String getLoggingMethod() {
	return loggingMethod;
}	// end of getLoggingMethod

public void setLoggingMethod(String loggingMethod) {
	this.loggingMethod = loggingMethod;
}	// end of setLoggingMethod

public String getMessageId() {
	return messageId;
}	// end of getMessageId

public void setMessageId(String messageId) {
	this.messageId = messageId;
}	// end of setMessageId

public String getOrganization() {
	return organization;
}	// end of getOrganization

public void setOrganization(String organization) {
	this.organization = organization;
}	// end of setOrganization

public String getProduct() {
	return product;
}	// end of getProduct

public void setProduct(String product) {
	this.product = product;
}	// end of setProduct

public String getComponent() {
	return component;
}	// end of getComponent

public void setComponent(String component) {
	this.component = component;
}	// end of setComponent

public String getClient() {
	return client;
}	// end of getClient

public void setClient(String client) {
	this.client = client;
}	// end of setClient

/**
 * @return the server of the request; empty when it is not known
 */

public String getServer() {
	return (server != null) ? server : "";
}	// end of getServer

public void setServer(String server) {
	this.server = server;
}	// end of setServer

public String getProductInstance() {
	return productInstance;
}	// end of getProductInstance

public void setProductInstance(String productInstance) {
	this.productInstance = productInstance;
}	// end of setProductInstance

/**
 * Sends inserts that are not serializable as their text.
 */

private void writeObject(ObjectOutputStream out) throws IOException {
	if (inserts != null) {
		Object[] sent = new Object[inserts.length];
		for (int i = 0; i < inserts.length; i++) {
			sent[i] = (inserts[i] == null || inserts[i] instanceof Serializable) 
				? inserts[i] : inserts[i].toString();
		}	// end of for
		inserts = sent;
	}	// end of if
	out.defaultWriteObject();
}	// end of writeObject

}  // end of class LogEvent
