package com.ibm.ilmt.core.scheduler.timemanager;

/**
 * A timer listener is invoked when a timeout expires.
 * Note that it is an event triggered in the context of the pool threads executing
 * timer expiration operations.
 */
public interface TimerListener {

	/**
	 * Invoked when timer has expired.
	 * 
	 * @param timer
	 */
	public void timerExpired(Timer timer);
}
