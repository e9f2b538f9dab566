/*
 * Outcome codes for a task; createByException maps TaskExecutionException to
 * TASK_EXECUTION_FAILURE and any other throwable, null included, to GENERIC_EXCEPTION.
 */
package com.ibm.license.mgmt.scheduler.parallel.tasks;

import com.ibm.license.mgmt.scheduler.TaskExecutionException;

public enum TaskResult {
	SUCCESS,
	GENERIC_EXCEPTION,
	TASK_EXECUTION_FAILURE;
	
	public static TaskResult createByException(Throwable exc) {
		if (exc instanceof TaskExecutionException) {
			return TASK_EXECUTION_FAILURE;
		} else {
			return GENERIC_EXCEPTION;
		}
	}
	
	@Override
	public String toString() {
		return name();
	}
}
