package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.util.LinkedList;
import java.util.Properties;

/**
 * The <code>ThreadHandler</code> class is a service handler
 * which delegates the handling of log event objects to a separate
 * thread and event queue.
 * The thread puts log event objects into a queue and suspends itself
 * while the queue is full.
 * The queue handling is then performed by a service thread.
 * When the service thread removes the requests from the queue and 
 * processes them, the waiting threads are notified.
 * The <code>close()</code> method ensures that all event log objects in
 * the queue are processed before the service thread shuts itself down.
 *
 * @see         com.ibm.log.Handler#write
 */

public class ThreadHandler extends Handler
  implements Runnable {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 8709102387974828892L;

/**
 * The default capacity of the log queue.
 */

public static final int DEFAULT_QUEUE_CAPACITY = 10000;

/**
 * Only read in open(), so a change takes effect the next time the service thread is created.
 */
private transient boolean daemon = false;
private transient boolean finished = false;
private transient boolean stopRequested = false;

private int capacity = DEFAULT_QUEUE_CAPACITY;
/**
 * Counts events dropped since the last report; the service thread resets it to zero once it has
 * reported them.
 */
private transient int discardedEventCount = 0;
/**
 * Guards additions to and removals from the queue, and wakes the service thread when work arrives
 * or a stop is requested.
 */
protected transient Object queueEmptyLock = new Object();
/**
 * Producers blocked on a full queue wait here until the service thread removes an event.
 */
protected transient Object queueFullLock = new Object();
private transient LinkedList<LogEvent> queue = new LinkedList<LogEvent>();
protected transient Thread myThread = null;

/**
 * Constructs a <code>ThreadHandler</code> with a system-generated name.
 */

public ThreadHandler() {
    super();
}	// end of default ctor

/**
 * Constructs a <code>ThreadHandler</code> with the specified name.
 * @param name The handler name
 */

public ThreadHandler(String name) {
    super(name);
}	// end of (String) ctor

/**
 * Constructs a <code>ThreadHandler</code> with the specified name and 
 * daemon flag
 * @param name    The handler name
 * @param daemon  <code>true</code> if the handler's thread is to be
 *                  a daemon thread, <code>false</code> otherwise.
 */

public ThreadHandler(String name, boolean daemon) {
    super(name);
    this.daemon = daemon;
}	// end of (String, boolean) ctor

/**
 * Returns the configuration for this handler.
 * @return the configuration in a <code>Properties</code> instance
 */

@Override
public Properties getConfig() {
    Properties props = super.getConfig();
    
    // Properties values are stored as strings so that setConfig can parse them back.
    props.put("queueCapacity", new Integer(getQueueCapacity()).toString());
    props.put("daemon", new Boolean(daemon).toString());
    
    return props;
}	// end of getConfig

/**
 * Initializes this handler from the specified configuration. 
 *
 * @param props  Configuration properties
 */	

@Override
public void setConfig(Properties props) {
    super.setConfig(props);
    
    String prop;
    
    if ((prop = props.getProperty("queueCapacity")) != null) {
        // A non-numeric value throws NumberFormatException; a negative one is rejected by
        // setQueueCapacity and leaves the capacity unchanged.
        setQueueCapacity((new Integer(prop)).intValue());
    } // end of if

    if ((prop = props.getProperty("daemon")) != null) {
        // Any value other than "true", ignoring case, yields false.
        setDaemon((new Boolean(prop)).booleanValue());
    } // end of if
}	// end of setConfig

/**
 * Returns the thread being used for request processing by this
 * <code>ThreadHandler</code>.
 * The thread for a particular <code>ThreadHandler</code> is created and 
 * started on the first event processed by the
 * <code>ThreadHandler</code>.
 * @return the <code>Thread</code> instance being used for request 
 *                  processing by this <code>ThreadHandler</code>, or 
 *                  <code>null</code> if the handler currently has no 
 *                  thread (possibly because no events have yet been 
 *                  logged or because the thread's already terminated).
 */

public Thread getThread() {
    return myThread;
}	// end of getThread

/**
 * Returns the number of log requests waiting in the log queue 
 * for this handler.
 * A log request waiting in the queue is one which has been 
 * submitted but whose fulfillment has not yet started.
 * @return the current number of log requests in the log 
 *                  queue for this <code>ThreadHandler</code>.
 */

public int getQueueCount() {
    return queue.size();
}	// end of getQueueCount

/**
 * Returns the desired maximum capacity of the log queue for this handler.
 * The maximum capacity is the number of log requests that the
 * handler will allow to accumulate in the log queue before callers
 * have to wait for the queue to drain.
 * @return the desired maximum capacity of the log queue for
 *                  this <code>ThreadHandler</code>.
 */

public int getQueueCapacity() {
    return capacity;
}	// end of getQueueCapacity

/**
 * Sets the desired maximum capacity of the log queue for this handler.
 * The maximum capacity is the number of log requests that the
 * handler will allow to accumulate in the log queue before callers
 * have to wait for the queue to drain.
 * @param size The new maximum log queue capacity for
 *                  the <code>ThreadHandler</code>; must be 
 *                  greater than or equal to zero.
 */

public void setQueueCapacity(int size) {
    // Zero is accepted; process() still admits an event whenever the queue is empty, so zero
    // behaves like a capacity of one.
    if (size >= 0) {
        capacity = size;
    } else {
        String msg = LogUtil.getLogMsg("ERR_BAD_PARM", 
          new Integer(size), getClass().getName() + ".setQueueCapacity");
        LogUtil.errorMsg(msg);
    } // end of if..else
}	// end of setQueueCapacity

/**
 * Returns <code>true</code> if the thread that this handler is running
 * in is a daemon thread (i.e. threads that are running in the VM but are
 * are not keeping the VM alive), and <code>false</code> if they are not 
 * daemon threads.
 * @return the <code>daemon</code> flag for this <code>ThreadHandler</code>.
 */

public boolean isDaemon() {
    return daemon;
}	// end of isDaemon

/**
 * Sets the daemon property of this <code>ThreadHandler</code>.
 * This method must be called before the <code>open()</code> method is 
 * called.
 * @param flag  <code>true</code> if the thread that this handler runs in
 *                  is to be a daemon thread, and <code>false</code> if 
 *                  it is not.
 */

public void setDaemon(boolean flag) {
    daemon = flag;
}	// end of setDaemon

/**
 * Starts the handler's service thread, if it is not already running.
 *
 * @exception Exception the handler could not be opened.
 * @see com.ibm.log.Handler#open()
 */

@Override
public void open() throws Exception {
    synchronized (deviceLock) { 
        // Calling open on an already open handler does nothing, so process() can call it on every
        // event until the thread is running.
        if (!open) {
            // For example, a handler named "main" gets the thread name
            // "com.ibm.log.ThreadHandler:main".
            String threadName = getClass().getName() + ':' + getName();
            myThread = new Thread(this, threadName);

            // The daemon flag has to be set before start(), because Thread rejects the change once
            // the thread is running.
            if (isDaemon()) {
                myThread.setDaemon(true);
            } else {
                myThread.setDaemon(false);
            } // end of if..else

            myThread.start();
            open = true;
        }	// end of if
    }	// end of synch
}	// end of open

/**
 * Processes the log events in the queue and puts them sequentially
 * on the device.
 * This is where the "main execution thread" for the handler 
 * resides.
 *
 * <p>To process multiple log devices in parallel, construct a separate
 * handler for each device.
 *
 * @see java.lang.Runnable
 */

public void run() {
    LogEvent event;

    while (!finished) {
        // grab the head event in the queue
        synchronized (queueEmptyLock) {
            if (queue.size() == 0) {

                // Clears any previous event so that a wakeup with an empty queue does not log that
                // event a second time.
                event = null;	// to protect against phantom wakeups

                // the queue is empty, no messages to process

                if (stopRequested) {
                    // The loop ends only once a stop has been requested and the queue is empty, so
                    // every queued event is written first.
                    finished = true;
                } else {
                    try {
                        queueEmptyLock.wait();
                    } catch (InterruptedException ie) {
                        // no major consequence
                    } // end of try..catch
                }	// end of if..else

            } else {
                event = queue.removeFirst();
            }	// end of if..else
        }	// end of synch

        // The event is written outside queueEmptyLock, so producers can keep enqueueing while the
        // device is busy.
        if (event != null) {
            // notify the waiting threads that there is now space in 
            // the queue
            synchronized (queueFullLock) {
                // notifyAll is used because several producers may be blocked; each one loops and
                // rechecks the queue size.
                queueFullLock.notifyAll();
            } // end of synch

            // write the event
            log(event);

            // Tell the system admin that events are no longer
            // being lost.
            //

            if (discardedEventCount != 0) {

                if (discardedEventCount == 1) {
                    LogUtil.errorMsg(
                      LogUtil.getLogMsg("HANDLER_OK_1", getName()));

                } else {
                    LogUtil.errorMsg(
                      LogUtil.getLogMsg("HANDLER_OK_2", getName(), 
                      new Integer(discardedEventCount)));
                } // end of if..else

                discardedEventCount = 0;
            } // end of if
        } // end of if
    } // end of while

    // Let any interested parties know that this thread is about to
    // terminate by allowing them to grab queueEmptyLock.

    synchronized (queueEmptyLock) {
        // Wakes a caller blocked in close() so that it rechecks the open flag.
        queueEmptyLock.notify();
    } // end of synch

    // Allow the handler to be reopened immediately at this point.
    // Otherwise there's a window where the thread has terminated
    // but the handler state hasn't transitioned.

    synchronized (deviceLock) {
        // Both fields are cleared under deviceLock so that open() sees them change together and
        // can start a fresh thread.
        myThread = null;
        open = false;
    } // end of synch
}  // end of run

/**
 * Closes the handler.  Flags the handler thread to stop
 * and waits until the queue of log requests is empty before returning.
 *
 * <p>After <code>close()</code> is called on a handler, it accepts
 * no further events.
 *
 * @see com.ibm.log.Handler#close()
 */

@Override
public void close() {
    synchronized (queueEmptyLock) {
        // The flag is set under queueEmptyLock so that the service thread cannot test it and then
        // start waiting without seeing the notify.
        stopRequested = true;
        queueEmptyLock.notify();
    } // end of synch

    synchronized (queueEmptyLock) {
        // If the handler was never opened, this returns at once; otherwise it polls every 500 ms
        // until run() clears the open flag.
        while (open) {
            try {
                queueEmptyLock.wait(500);
            } catch (InterruptedException e) {
                // no major consequence
            }	// end of try..catch
        }	// end of while loop
    }	// end of synch
}  // end of close

/**
 * Does nothing. This is a no-op operation.
 * 
 * @param event Ignored.
 * @throws Exception Never.
 * @see com.ibm.log.Handler#write(LogEvent)
 */

@Override
public void write(LogEvent event) throws Exception {
    // no-op
}	// end of write

/**
 * Puts the event on the queue to be processed.
 * @see com.ibm.log.Handler#process(LogEvent)
 */

@Override
public void process(LogEvent event) {
    // Null events are ignored, and events that arrive after close() has been called are dropped
    // without notice.
    if ((event != null) && !stopRequested) {
        // we don't open the handler until the first event
        // comes in
        if (!open) {
            try {
                // A failure to open is ignored, and the event is still queued.
                open();
            } // end of try
            
            catch (Exception e) {
                // ignore
            } // end of catch
        } // end of if

        boolean done = false;

        // The loop repeats after each wakeup because another producer may fill the freed slot
        // first.
        while (!done) {
            // verify the queue is not full
            if (queue.size() < getQueueCapacity() || queue.isEmpty()) {
                synchronized (queueEmptyLock) {
                    queue.addLast(event);

                    // notify the handler thread that there is 
                    // work to do
                    queueEmptyLock.notify();
                    done = true;
                }	// end of synch
            } else if (!Thread.currentThread().equals(myThread)) {
                // wait for the handler thread to make room
                synchronized (queueFullLock) {
                    try {
                        queueFullLock.wait();
                    } // end of try

                    catch (InterruptedException e) {
                        // ignore
                    } // end of catch
                }	// end of synch
            } else {
                // The queue is full and the event comes from the 
                // handler thread itself, which would deadlock if it 
                // waited, so the event is discarded.

                // Report only the first discarded event.

                if (discardedEventCount == 0) {
                    // Only the first discarded event is reported; the service thread reports the
                    // total once it logs an event again.
                    LogUtil.errorMsg(LogUtil.getLogMsg("ERR_QUEUE_FULL", 
                      getName()));
                } // end of if

                // Count the discarded events so that the handler thread
                // can report them once it processes events again.

                discardedEventCount++;
                done = true;
            }	// end of if..else..else 
        }	// end of while loop
    }	// end of if
}	// end of process

}  // end of class ThreadHandler
