package com.ibm.log;

import java.io.Serializable;
import java.util.Vector;

/**
 * The listener list of a log event producer.
 */

class ListenerSupport implements Serializable {

private static final long serialVersionUID = 1L;

private final Vector<LogEventListener> listeners = new Vector<LogEventListener>();

void add(LogEventListener listener) {
	synchronized (listeners) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}	// end of if
	}	// end of synch
}	// end of add

void remove(LogEventListener listener) {
	listeners.removeElement(listener);
}	// end of remove

LogEventListener[] toArray() {
	return listeners.toArray(new LogEventListener[0]);
}	// end of toArray

/**
 * Sends the event to each listener.
 */

void fire(LogEvent event) {
	LogEventListener[] current = toArray();
	for (int i = 0; i < current.length; i++) {
		current[i].handleLogEvent(event);
	}	// end of for
}	// end of fire

}  // end of class ListenerSupport
