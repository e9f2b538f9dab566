/*
 * Callback invoked when a timer fires, given the timer that fired.
 */
package com.ibm.license.mgmt.scheduler.timemanager;

public interface TimerListener {
	public void timerExpired(Timer timer);
}
