package com.ibm.log.util;

import com.ibm.log.Handler;
import com.ibm.log.LogComponent;
import com.ibm.log.LogEvent;

/**
 * An <code>ErrorProtocol</code> decides what happens when a handler
 * cannot write a log event.
 */

public interface ErrorProtocol extends LogComponent {

/**
 * Reports that the handler could not write the event.
 * @param handler the handler that failed
 * @param event the event that was not written
 */
void error(Handler handler, LogEvent event);

/**
 * Reports that the handler could not write the event.
 * @param handler the handler that failed
 * @param event the event that was not written
 * @param t the cause of the failure
 */
void error(Handler handler, LogEvent event, Throwable t);

/**
 * Cleans up after an error, once the handler works again.
 * @param handler the handler that failed
 */
void cleanup(Handler handler);

/**
 * @return <code>true</code> if {@link #cleanup(Handler)} must be called
 */
boolean isCleanupRequired();

}  // end of interface ErrorProtocol
