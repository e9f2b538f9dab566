package com.ibm.log;

import java.util.EventListener;

/**
 * A <code>LogEventListener</code> receives the log events of the producers
 * it is registered with: a handler or a filter.
 */

public interface LogEventListener extends LogComponent, EventListener {

/**
 * Receives one log event.
 * @param event the event
 */
void handleLogEvent(LogEvent event);

}  // end of interface LogEventListener
