/*
 * Task event subtype that adds nothing beyond the task it wraps.
 */
package com.ibm.license.mgmt.scheduler.parallel.tasks.listener;

import com.ibm.license.mgmt.scheduler.Task;

public class SuccessfullProcessingEvent extends TaskEvent {

	public SuccessfullProcessingEvent(Task task) {
		super(task);
	}
}
