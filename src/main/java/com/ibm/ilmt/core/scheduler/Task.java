package com.ibm.ilmt.core.scheduler;

import java.util.Date;

public abstract class Task {
	
	public static enum State {New, Running, Completed}
	
	protected Object mutex = null;
	
	protected long groupId;
	
	public boolean failed = false;
	
	/**
	 * The entry point for task execution
	 * 
	 * @throws TaskExecutionException
	 */
	public abstract void process() throws TaskExecutionException;
	
	/**
	 * Return the delay between two executions in milliseconds
	 * 
	 * @return the delay 
	 */
	public abstract long getDelay();
	
	/**
	 * Return the time at which the execution of this task started
	 * 
	 * @return the time at which the execution of this task started
	 */
	public abstract Date getStartTime();
	
	/**
	 * Return the time at which the execution ended
	 * 
	 * @return the time at which the execution ended
	 * 
	 */
	public abstract Date getEndTime();
	
	/**
	 * Return the time at which the execution will be started first time.
	 * 
	 * @return the time at which the execution will be started first time.
	 */
	public abstract Date getFirstExecutionTime();
	
	/**
	 * Return the name of this task.
	 * 
	 * @return the name of this task.
	 */
	public abstract String getName();

	/**
	 * Return the mutex. The scheduler will not execute two tasks which have the same mutex in the same time. 
	 * 
	 * @return the mutex. The scheduler will not execute two tasks which have the same mutex in the same time.
	 */
	public Object getMutex() {
		return mutex;
	}

	/**
	 * 
	 * @return the group id
	 */
	public long getGroupId() {
		return groupId;
	}
	
	/**
	 * Returns true if this task finished its execution at least once.
	 * @return true if this task finished its execution at least once
	 */
	public boolean isCompletedAtLeastOnce() {
		State state = getState();
		return (state == State.Completed || (state == State.Running && (!getStartTime().equals(getFirstExecutionTime()))));
	}

	/**
	 * Returns the tasks state.
	 * 
	 * @return the task's state
	 */
	public Task.State getState() {
		if (getStartTime() == null)
			return State.New;
		if (getStartTime() != null && getEndTime() == null)
			return State.Running;
		return State.Completed;
	}
	
	public String toString() {
		return this.getName();
	}
}
