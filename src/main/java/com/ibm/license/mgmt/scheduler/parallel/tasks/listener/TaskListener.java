/*
 * Callback contract for receiving a TaskEvent or any of its subtypes.
 */
package com.ibm.license.mgmt.scheduler.parallel.tasks.listener;

public interface TaskListener {
	void notify(TaskEvent event);
}
