package com.ibm.ilmt.core.scheduler.timemanager;

public interface TimerManager {

	/**
	 * Schedule a task for single execution using a delay, in milliseconds.
	 */
	public Timer schedule(TimerListener timerListener, long delay) throws IllegalArgumentException, IllegalStateException;

	/**
	 * Schedule a periodic timer, with an initial delay and then it specifies the time
	 * period among two successive timer's expirations. 
	 */
	public Timer scheduleAtFixedRate(TimerListener timerListener, long initialDelay, long delay) throws IllegalArgumentException, IllegalStateException;

	/**
	 * Cancel all timers and stop timers processing.
	 */
	public void stop() throws IllegalStateException;
	
	/**
	 * Waits till end of all timer tasks
	 */
	public void waitForAllTasksToFinish();
}
