/*
 * Runs a task's work inside one transaction. process() records the start time, begins the
 * transaction, switches to this task's isolation level, calls the subclass's processTask() and
 * commits. On any Throwable it logs, rolls back, marks the task failed and rethrows it wrapped. In
 * every case it then restores the earlier isolation level, calls freeMemory() and ends the
 * transaction.
 */
package com.ibm.license.mgmt.scheduler.parallel.tasks;

import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.license.mgmt.scheduler.Task;
import com.ibm.license.mgmt.scheduler.TaskExecutionException;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.Date;

public abstract class AbstractTransactionTask extends Task {

	private Date startTime;

	private Date endTime;

	protected int isolation = 2;

	public AbstractTransactionTask() {
	}

	public AbstractTransactionTask(int isolation) {
		this.isolation = isolation;
	}

	protected ITransactionManager tm = TransactionManagerFactory.getTransactionManager();

	public Date getFirstExecutionTime() {
		return null;
	}

	public long getDelay() {
		return -1;
	}

	protected synchronized void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public synchronized Date getStartTime() {
		return startTime;
	}

	protected synchronized void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public synchronized Date getEndTime() {
		return endTime;
	}

	protected abstract void processTask() throws Exception;

	protected abstract void freeMemory();

	@Override
	public void process() throws TaskExecutionException {
		// Used for the restore in finally if begin() or getIsolation() throws before the real
		// level has been read.
		int transactionIsolationLevel = 2;
		try {
			setStartTime(new Date());
			// Clears the previous run's end time, so readers see null while this run is in
			// progress.
			setEndTime(null);
			tm.begin();

			transactionIsolationLevel = tm.getIsolation();
			tm.setIsolation(isolation);

			processTask();

			tm.commit();
			setEndTime(new Date());
		} catch (Throwable exc) {
			LT.error(AbstractTransactionTask.class.getSimpleName(), "process()", exc);
			tm.rollback();
			setEndTime(new Date());
			failed = true;
			throw new TaskExecutionException(exc);
		} finally {
			try {
				tm.setIsolation(transactionIsolationLevel);
			} catch (TransactionException e) {
				// ignored!
			}
			freeMemory();
			tm.end();
		}
	}

}
