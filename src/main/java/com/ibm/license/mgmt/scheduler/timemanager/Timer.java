/*
 * Handle for a scheduled callback: cancel it or get its listener.
 */
package com.ibm.license.mgmt.scheduler.timemanager;

public interface Timer {
	public boolean cancel();
	
	public TimerListener getTimerListener();
}
