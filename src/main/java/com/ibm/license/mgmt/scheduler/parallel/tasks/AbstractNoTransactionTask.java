package com.ibm.license.mgmt.scheduler.parallel.tasks;

import com.ibm.license.mgmt.scheduler.Task;
import com.ibm.license.mgmt.scheduler.TaskExecutionException;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.Date;

public abstract class AbstractNoTransactionTask extends Task {
	
	private Date startTime;

	private Date endTime;

	/**
	 * {@inheritDoc}
	 */

	public Date getFirstExecutionTime() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getDelay() {
		return -1;
	}
	
	/**
	 * Sets the start time of the task
	 *
	 * @param startTime The tasks start time.
	 */
	protected synchronized void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Return the start time of the task
	 *
	 * @return Tasks startTime or null if not executed yet
	 */
	public synchronized Date getStartTime() {
		return startTime;
	}
	
	/**
	 * Sets the end time of the task (for both successful execution and if
	 * executions failed)
	 *
	 * @param endTime The tasks end time.
	 */
	protected synchronized void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Return the end time of the task (for both successful execution and if
	 * executions failed)
	 *
	 * @return Tasks endTime or null if not executed yet
	 */
	public synchronized Date getEndTime() {
		return endTime;
	}
	
	protected abstract void processTask() throws Exception;

	protected abstract void freeMemory();	
	
	@Override
	public void process() throws TaskExecutionException {
		try {
			setStartTime(new Date());
			setEndTime(null);
			
			processTask();

			setEndTime(new Date());
		} catch (Throwable exc) {
			LT.error(AbstractTransactionTask.class.getSimpleName(), "process()", exc);
			setEndTime(new Date());
			throw new TaskExecutionException(exc);
		} finally {
			freeMemory();
		}
	}
	
}
