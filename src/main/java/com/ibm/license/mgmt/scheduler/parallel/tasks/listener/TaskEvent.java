/*
 * Base event holding the task it concerns, set once at construction.
 */
package com.ibm.license.mgmt.scheduler.parallel.tasks.listener;

import com.ibm.license.mgmt.scheduler.Task;

public class TaskEvent {

	private Task task;
	
	public TaskEvent(Task task) {
		this.task = task;
	}
	
	public Task getTask() {
		return task;
	}
}
