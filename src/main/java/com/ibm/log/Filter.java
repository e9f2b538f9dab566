package com.ibm.log;

/**
 * A <code>Filter</code> stands between a producer and listeners: it passes
 * on to its own listeners the events that it finds loggable.
 */

public abstract class Filter extends LogNode 
	implements LogEventListener, LogEventProducer {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

private final ListenerSupport listeners = new ListenerSupport();

/**
 * Constructs a Filter with a system generated name.
 */

public Filter() {
	super();
}	// end of default ctor

/**
 * Constructs a Filter with the specified name.
 * @param name the ID of this Filter
 */

public Filter(String name) {
	super(name);
}	// end of (String) ctor

/**
 * @param event the event to test
 * @return <code>true</code> if the event is passed on
 */

public abstract boolean isLoggable(LogEvent event);

/**
 * Passes the event on if it is loggable.
 * @param event the event
 */

public void handleLogEvent(LogEvent event) {
	if (isLoggable(event)) {
		listeners.fire(event);
	}	// end of if
}	// end of handleLogEvent

public void addLogEventListener(LogEventListener listener) {
	listeners.add(listener);
}	// end of addLogEventListener

public void removeLogEventListener(LogEventListener listener) {
	listeners.remove(listener);
}	// end of removeLogEventListener

public LogEventListener[] getLogEventListeners() {
	return listeners.toArray();
}	// end of getLogEventListeners

}  // end of class Filter
