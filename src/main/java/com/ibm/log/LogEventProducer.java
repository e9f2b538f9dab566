package com.ibm.log;

/**
 * A <code>LogEventProducer</code> sends log events to its listeners.
 */

public interface LogEventProducer extends LogComponent {

/**
 * Registers a listener; a listener is registered once.
 * @param listener the listener
 */
void addLogEventListener(LogEventListener listener);

/**
 * Removes a listener.
 * @param listener the listener
 */
void removeLogEventListener(LogEventListener listener);

/**
 * @return the registered listeners, never <code>null</code>
 */
LogEventListener[] getLogEventListeners();

}  // end of interface LogEventProducer
