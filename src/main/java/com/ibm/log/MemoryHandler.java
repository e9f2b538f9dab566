package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;
import java.util.Properties;

/**
 * <code>MemoryHandler</code> keeps the last events in a circular buffer.
 * {@link #dump()}, which {@link #close()} calls, sends them to its own
 * listeners and empties the buffer.
 */

public class MemoryHandler extends Handler implements LogEventProducer {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/**
 * The number of events kept when no other capacity is set.
 */
public static final int DEFAULT_QUEUE_CAPACITY = 1000;

/**
 * The capacity is serialized; the buffer is transient and comes back empty.
 */
private int capacity = DEFAULT_QUEUE_CAPACITY;

private transient LinkedList<LogEvent> buffer = new LinkedList<LogEvent>();

private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	buffer = new LinkedList<LogEvent>();
}	// end of readObject

private final ListenerSupport listeners = new ListenerSupport();

/**
 * Constructs a MemoryHandler with a system generated name.
 */

public MemoryHandler() {
	super();
}	// end of default ctor

/**
 * Constructs a MemoryHandler with the specified name.
 * @param name the ID of this MemoryHandler
 */

public MemoryHandler(String name) {
	super(name);
}	// end of (String) ctor

@Override
public Properties getConfig() {
	Properties props = super.getConfig();
	props.put("queueCapacity", Integer.toString(capacity));
	return props;
}	// end of getConfig

/**
 * Initializes this handler from the specified configuration: the
 * property <code>queueCapacity</code>.
 * @param props  Configuration properties
 */

@Override
public void setConfig(Properties props) {
	super.setConfig(props);

	String prop;

	if ((prop = props.getProperty("queueCapacity")) != null) {
		// The value is trimmed first. A non-number throws NumberFormatException out of setConfig.
		setQueueCapacity(Integer.parseInt(prop.trim()));
	}	// end of if
}	// end of setConfig

public int getQueueCapacity() {
	return capacity;
}	// end of getQueueCapacity

/**
 * Sets the number of events kept; at least one.
 * @param size the capacity
 */

public void setQueueCapacity(int size) {
	// A size below 1 is reported and leaves the capacity unchanged.
	if (size >= 1) {
		synchronized (deviceLock) {
			capacity = size;
			// Shrinking drops the oldest events, e.g. capacity 3 with 5 buffered removes the first
			// two.
			while (buffer.size() > capacity) {
				buffer.removeFirst();
			}	// end of while
		}	// end of synch
	} else {
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_QUEUE_SIZE", Integer.valueOf(size)));
	}	// end of if..else
}	// end of setQueueCapacity

/**
 * @return the number of events in the buffer
 */

public int getQueueCount() {
	synchronized (deviceLock) {
		return buffer.size();
	}	// end of synch
}	// end of getQueueCount

@Override
public void write(LogEvent event) throws Exception {
	synchronized (deviceLock) {
		// The first write marks the device open.
		open = true;
		// A full buffer evicts its oldest event: with the default 1000, the 1001st write removes
		// the first.
		if (buffer.size() >= capacity) {
			buffer.removeFirst();
		}	// end of if
		buffer.addLast(event);
	}	// end of synch
}	// end of write

/**
 * Sends the buffered events, oldest first, to the listeners and empties
 * the buffer.
 */

public void dump() {
	LogEvent[] events;
	synchronized (deviceLock) {
		// The buffer is copied and cleared under the lock, and the listeners are called outside
		// it. So listeners never hold deviceLock, and writes made during a dump go to the new
		// buffer.
		events = buffer.toArray(new LogEvent[0]);
		buffer.clear();
	}	// end of synch
	for (int i = 0; i < events.length; i++) {
		listeners.fire(events[i]);
	}	// end of for
}	// end of dump

/**
 * Dumps the buffer, then closes.
 */

@Override
public void close() {
	// Dumping first means the buffered events still reach the listeners before the handler closes.
	dump();
	super.close();
}	// end of close

public void addLogEventListener(LogEventListener listener) {
	listeners.add(listener);
}	// end of addLogEventListener

public void removeLogEventListener(LogEventListener listener) {
	listeners.remove(listener);
}	// end of removeLogEventListener

public LogEventListener[] getLogEventListeners() {
	return listeners.toArray();
}	// end of getLogEventListeners

}  // end of class MemoryHandler
