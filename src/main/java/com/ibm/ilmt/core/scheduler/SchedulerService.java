package com.ibm.ilmt.core.scheduler;

import java.util.List;

public interface SchedulerService {

	/**
	 * Submit task for the scheduled execution
	 * @param task a task
	 */
	public void submitTask(Task task);
	
	/**
	 * Submit task for the scheduled execution at a fixed rate
	 * @param task a task
	 */
	public void submitTaskAtFixedRate(Task task);
	

	/**
	 * 
	 * @param value indicate if only run-once tasks are used, so completed tasks can be removed
	 */
	public void onlyRunOnceActions(boolean value);
	
	/**
	 * Shutdown the service.
	 */
	public void shutdown();
	
	/**
	 * Return true if this service is in the shutdown mode.
	 * 
	 * @return true if this service is in the shutdown mode.
	 */
	public boolean isShutdown();

	
	/**
	 * Cancel the task
	 * 
	 * @param task the task to cancel
	 */
	public void cancelTask(Task task);

	/**
	 * Return a list of all tasks
	 * 
	 * @return a list of all tasks
	 */
	public List<Task> getTasks();
	
	/**
	 * Returns all tasks for which the task matcher returns true
	 * @return all tasks for which the task matcher returns true
	 */
	public List<Task> getTasks(TaskMatcher taskMatcher);
	

	/**
	 * Blocks the caller until all submitted tasks have finished
	 */
	public void waitForAllTasksToFinish();
	
	
	public boolean allTasksRunAtLeastOnceForGroup(long groupId);
	
	public boolean allTasksRunAtLeastOnce();
	
	/**
	 * 
	 * @return true if all completed tasks run successfully.
	 */
	public boolean allTasksCompletedSucessfully();

}
