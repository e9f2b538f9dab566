/*
 * Task event that also carries the throwable raised while the task was processed, returned
 * unchanged by getException.
 */
package com.ibm.license.mgmt.scheduler.parallel.tasks.listener;

import com.ibm.license.mgmt.scheduler.Task;

public class ExceptionDuringProcessingEvent extends TaskEvent {

	private Throwable exception;
	
	public ExceptionDuringProcessingEvent(Task task, Throwable exception) {
		super(task);
		this.exception = exception;
	}
	
	public Throwable getException() {
		return exception;
	}
	
}
