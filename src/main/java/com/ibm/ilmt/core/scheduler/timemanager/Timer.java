package com.ibm.ilmt.core.scheduler.timemanager;

public interface Timer {

	/**
	 * Cancels the timer.
	 */
	public boolean cancel();
	
	/**
	 * Retrieves the listener.
	 */
	public TimerListener getTimerListener();
}
