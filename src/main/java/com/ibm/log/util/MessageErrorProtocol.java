package com.ibm.log.util;

import com.ibm.log.Handler;
import com.ibm.log.LogEvent;
import com.ibm.log.LogNode;

import java.util.Properties;

/**
 * Issues an error message with optional stack trace to the console messages writer.  It
 * also has the ability to insure that the configured minRepeatTime for this protocol is respected by
 * any Handler that uses it.
 */
public class MessageErrorProtocol extends LogNode implements ErrorProtocol {
 
  private static final String COPYRIGHT = "(C) Copyright IBM Corp. 2001.";
  
  private static final long serialVersionUID = -8638012215696764324L;  

  /**
   * drives the stack trace 
   */
  private boolean showStackTrace = false;
  
  /**
   * the minimum time to between reporting back-to-back errors/exceptions for Handlers using
   * this protocol.
   */
  private long minRepeatTimeSec = 0;

  /**
   * the time up to which further errors are not reported.
   */
  private long timeoutMillis = 0;

  /**
   * Default constructor.
   */
  public MessageErrorProtocol() {
    super();
  }
  
  /**
   * Instantiates the error protocol with the specified name.
   * @param name the name for the new error protocol
   */
  public MessageErrorProtocol(String name) {
    super(name);
  }

  /**
   * Returns the set of MessageErrorProtocol configuration properties.
   * <p>
   * <table border=0>
   * <tr><th align=left> Name <th> <th align=left> Value
   * <tr><td> showStackTrace <td> <td> [false]
   * <tr><td> minRepeatTime <td> <td> [0]
   * </table>
   * @return the property set
   */
  public Properties getConfig() {
    Properties props = super.getConfig();
    props.put("showStackTrace", String.valueOf(showStackTrace));
    props.put("minRepeatTime", Long.toString(minRepeatTimeSec));
    return props;
  }
  
  /**
   * Uses the provided set of MessageErrorProtocol configuration properties.
   * <p>
   * <table border=0>
   * <tr><th align=left> Name <th> <th align=left> Value
   * <tr><td> showStackTrace <td> <td> [false]
   * <tr><td> minRepeatTime <td> <td> [0]
   * </table>
   * @param props map of properties to use
   *       for configuration of this protocol
   * @see #getConfig()
   */
  public void setConfig(Properties props) {
    super.setConfig(props);
    String prop;
    if ((prop = props.getProperty("showStackTrace")) != null) {
      // Only "true", in any case, gives true, and any other text gives false.
      showStackTrace = new Boolean(prop).booleanValue();
    }
    if ((prop = props.getProperty("minRepeatTime")) != null) {
      // The value is in seconds, and a non-numeric value throws NumberFormatException. Zero or a
      // negative value turns suppression off.
      minRepeatTimeSec = Long.parseLong(prop);
    }
  }

  /** 
   * process an error (as used by Handlers)
   * @param handler the Handler handling the error
   * @param event the LogEvent being handled when the error occurred.
   */
  public void error(Handler handler, LogEvent event) {
    error(handler, event, (Throwable)null);
  }
  
  /** 
   * process an exception (as used by Handlers)
   * @param handler the Handler handling the exception
   * @param event the LogEvent being handled when the exception occurred.
   * @param t the Throwable to report; its stack is traced if showStackTrace is set.
   */
  public void error(Handler handler, LogEvent event, Throwable t) {
    /*
     * if a minimum repeat time is configured, skip errors that occur before the timeout
     * and otherwise set the next timeout.
     */
    if (minRepeatTimeSec > 0) {
      // The event's own timestamp drives the window, not the current clock, and the event must be
      // non-null whenever minRepeatTime is positive.
      long eventTimeMillis = event.getTimeStamp();
      // Zero means nothing has been reported yet, so the first error always gets through.
      if (timeoutMillis != 0) {
        if (eventTimeMillis <= timeoutMillis) {
          return;
        }
      }
      // The window restarts only when an error is reported, so suppressed errors never extend it.
      // With minRepeatTime 30 and an event stamped 1000, the timeout becomes 31000, and events
      // stamped up to and including 31000 are dropped. One timeout is kept per protocol, so an
      // error from any Handler using it holds back errors from the others.
      timeoutMillis = eventTimeMillis + (minRepeatTimeSec * 1000);
    }

    // we're ok to write out the error
    String msg = LogUtil.getLogMsg("ERR_WRITE_MSG", handler.getName());
      if (t != null) {
        String throwableMsg = t.getMessage();
        if (throwableMsg != null) {
          msg += System.getProperty("line.separator") + throwableMsg;
        } else {
          // A Throwable without a message is identified by its class name instead.
          msg += System.getProperty("line.separator") + t.getClass().getName();
        }
      }
      LogUtil.errorMsg(msg);
      if (t != null) {
        if (showStackTrace) {
          LogUtil.errorStack(t);
        }
      }
  }
  
  /**
   *  Clean up resources opened or put in cache by the Handler.  Unused for this implementation.
   *
   *  @param handler the handler to clean up any caches or open connections for
   */
  public void cleanup(Handler handler) {
  }

  /**
   * return the flag indicating if cleanup is required.  
   * @return false all the time for this implementation.
   */
  public boolean isCleanupRequired() {
    return false;
  }
}
