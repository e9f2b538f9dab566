package com.ibm.ilmt.core.scheduler.parallel.tasks;

import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.scheduler.Task;
import com.ibm.ilmt.core.scheduler.TaskExecutionException;

import java.util.Date;

/**
 * Abstract class for each thread child task that will have to execute in their
 * own transaction.
 */
public abstract class AbstractTransactionTask extends Task {

	public AbstractTransactionTask() {}
	public AbstractTransactionTask(int isolation) {
		this.isolation = isolation;
	}
	/**
	 * Creates a task with the given isolation and a mutex used to synchronize tasks if needed
	 * @param isolation
	 * @param mutex
	 */
	public AbstractTransactionTask(int isolation, Object mutex) {
		this.isolation = isolation;
		this.mutex = mutex;
	}
	/**
	 * Transaction isolation, default is READ_COMMITED = 2
	 */
	protected int isolation = 2;

	/**
	 * Transaction instance
	 */
	protected ITransactionManager tm = TransactionManagerFactory.getTransactionManager();

	/**
	 * No scheduled task
	 */
	@Override
	public Date getFirstExecutionTime() {
		return null;
	}

	@Override
	public long getDelay()  {
		return -1;
	}

	private Date startTime;

	/**
	 * Set start time
	 * @param startTime
	 */
	protected synchronized void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Task start time
	 * @return
	 */
	@Override
	public synchronized Date getStartTime() {
		return startTime;
	}

	private Date endTime;

	/**
	 * Set end time
	 * @param endTime
	 */
	protected synchronized void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Task end time
	 * @return
	 */
	@Override
	public synchronized Date getEndTime() {
		return endTime;
	}

	/**
	 * Process sub task
	 * @throws Exception
	 */
	protected abstract void processTask() throws Exception;

	/**
	 * Release cache memory for task
	 */
	protected abstract void freeMemory();

	/**
	 * Runs the task in its own transaction with the configured isolation and
	 * restores the previous isolation in the end
	 */
	@Override
	public void process() throws TaskExecutionException {
		int UsedIsolation = 2;
		try {
			setStartTime(new Date());
			setEndTime(null);
			tm.begin();

			// Remember previous isolation if we change it
			UsedIsolation = tm.getIsolation();
			tm.setIsolation(isolation);
			// Process specific task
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
			// Reset previous isolation and end transaction
			try {
				tm.setIsolation(UsedIsolation);
			}
			// Ignore exception
			catch (TransactionException eTransaction) { }

			// free memory for any threaded task
			freeMemory();

			tm.end();
		}
	}
}
