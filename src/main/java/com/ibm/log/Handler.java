package com.ibm.log;

import com.ibm.log.util.ErrorProtocol;
import com.ibm.log.util.MessageErrorProtocol;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A <code>Handler</code> writes log events to a device: a file, the
 * console, a window or memory. An event goes through
 * {@link #handleLogEvent}, {@link #process}, {@link #log} and
 * {@link #write}; a failure to write goes to the error protocol. The device
 * is opened by the first write.
 */

public abstract class Handler extends LogNode implements LogEventListener {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * Serializes the use of the device.
 */
protected transient Object deviceLock = new Object();

/**
 * <code>true</code> while the device is open.
 */
protected transient boolean open = false;

private LogEventFormatter formatter = new TraceFormatter();

private ErrorProtocol errorProtocol = new MessageErrorProtocol();

/**
 * Constructs a Handler with a system generated name.
 */

public Handler() {
	super();
}	// end of default ctor

/**
 * Constructs a Handler with the specified name.
 * @param name the ID of this Handler
 */

public Handler(String name) {
	super(name);
}	// end of (String) ctor

/**
 * @return the formatter; a TraceFormatter unless another was set
 */

public LogEventFormatter getFormatter() {
	return formatter;
}	// end of getFormatter

/**
 * A null formatter is ignored and the current one is kept.
 */
public void setFormatter(LogEventFormatter formatter) {
	if (formatter != null) {
		this.formatter = formatter;
	}	// end of if
}	// end of setFormatter

/**
 * @return the error protocol; a MessageErrorProtocol unless another was set
 */

public ErrorProtocol getErrorProtocol() {
	return errorProtocol;
}	// end of getErrorProtocol

/**
 * A null error protocol is ignored and the current one is kept.
 */
public void setErrorProtocol(ErrorProtocol errorProtocol) {
	if (errorProtocol != null) {
		this.errorProtocol = errorProtocol;
	}	// end of if
}	// end of setErrorProtocol

/**
 * @return <code>true</code> while the device is open
 */

public boolean isOpen() {
	return open;
}	// end of isOpen

/**
 * Opens the device.
 * @throws Exception if the device cannot be opened
 */

public void open() throws Exception {
	synchronized (deviceLock) {
		open = true;
	}	// end of synch
}	// end of open

/**
 * Closes the device.
 */

public void close() {
	synchronized (deviceLock) {
		open = false;
	}	// end of synch
}	// end of close

/**
 * Writes one event to the device.
 * @param event the event
 * @throws Exception if the event cannot be written
 */

public abstract void write(LogEvent event) throws Exception;

public void handleLogEvent(LogEvent event) {
	process(event);
}	// end of handleLogEvent

/**
 * Processes one event: here, logs it at once.
 * @param event the event
 */

public void process(LogEvent event) {
	// Null events are dropped without reaching write.
	if (event != null) {
		log(event);
	}	// end of if
}	// end of process

/**
 * Writes the event and hands a failure to the error protocol.
 * @param event the event
 */

public void log(LogEvent event) {
	try {
		write(event);
		// Cleanup is only asked for after a successful write, so the protocol can end its error
		// state once the device works again.
		if (errorProtocol.isCleanupRequired()) {
			errorProtocol.cleanup(this);
		}	// end of if
	} catch (Exception e) {
		// Any exception from write goes to the error protocol and never reaches the caller.
		errorProtocol.error(this, event, e);
	}	// end of try..catch
}	// end of log

/**
 * @param event an event
 * @return the event formatted by this handler's formatter
 */

protected String format(LogEvent event) {
	return getFormatter().format(event);
}	// end of format

private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	// deviceLock is transient and would be null after deserialization; synchronized on null would
	// throw. The open flag comes back false.
	deviceLock = new Object();
}	// end of readObject

}  // end of class Handler
