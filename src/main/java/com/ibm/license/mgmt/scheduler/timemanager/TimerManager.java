/*
 * Contract for scheduling a listener once or repeatedly, each call returning a cancellable Timer,
 * plus stopping or awaiting the scheduler.
 */
package com.ibm.license.mgmt.scheduler.timemanager;

public interface TimerManager {

	public Timer schedule(TimerListener timerListener, long delay) throws IllegalArgumentException, IllegalStateException;

	public Timer scheduleAtFixedRate(TimerListener timerListener, long initialDelay, long delay) throws IllegalArgumentException, IllegalStateException;

	public void stop() throws IllegalStateException;

	public void waitForAllTasksToFinish();
}
