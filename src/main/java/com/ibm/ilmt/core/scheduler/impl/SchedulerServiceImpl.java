/*
 * Schedules Task objects on a thread pool by wrapping each in a TimerListenerImpl and handing it
 * to a TimerManager, keeping every returned Timer in the timers list. That list is the registry of
 * tasks: queries, cancellation and cleanup walk it under its own lock. In run-once mode, completed
 * tasks are cancelled and removed during the at-least-once checks, and anyTaskFailed keeps any
 * removed task's failure.
 */
package com.ibm.ilmt.core.scheduler.impl;

import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.scheduler.SchedulerService;
import com.ibm.ilmt.core.scheduler.Task;
import com.ibm.ilmt.core.scheduler.TaskMatcher;
import com.ibm.ilmt.core.scheduler.timemanager.Timer;
import com.ibm.ilmt.core.scheduler.timemanager.TimerListener;
import com.ibm.ilmt.core.scheduler.timemanager.TimerManager;
import com.ibm.ilmt.core.scheduler.timemanager.impl.TimerManagerImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SchedulerServiceImpl implements SchedulerService {

	private static final String CLASS_NAME = SchedulerServiceImpl.class.getName();

	private TimerManager timerManager;
	
	private boolean shutdown = false;
	
	List<Timer> timers = new LinkedList<Timer>();

	/**
	 * Set only when a failed task is removed from timers, so its failure outlives the removal and
	 * allTasksCompletedSucessfully still reports it.
	 */
	private boolean anyTaskFailed = false;
	
	private boolean runOnceActionsOnly = false;
	
	/**
	 * 
	 * @param poolSize number of threads in the pool
	 */
	public SchedulerServiceImpl(int poolSize, String poolName) {
		this.timerManager = new TimerManagerImpl(poolSize, poolName);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#onlyRunOnceActions(boolean)
	 */
	@Override
	public void onlyRunOnceActions(boolean value) {
		runOnceActionsOnly = value;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#submitTaskAtFixedRate(com.ibm.ilmt.core.scheduler.Task)
	 */
	@Override
	public void submitTaskAtFixedRate(Task task) {		
		LT.debug(CLASS_NAME, "submitTaskAtFixedRate(Task)",
				"The task has been scheduled: " + task + "\n" +
						"The estimated first execution at: " + formatDate(0) +" and next at: " + formatDate(task.getDelay())
						);
		synchronized (timers) {
			// The first run comes 10 seconds (10 * 1000 ms) after submission, then one every
			// getDelay() milliseconds.
			timers.add(timerManager.scheduleAtFixedRate(new TimerListenerImpl(task), 10 * 1000, task.getDelay()));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#submitTask(com.ibm.ilmt.core.scheduler.Task)
	 */
	@Override
	public void submitTask(Task task) {		
		LT.debug(CLASS_NAME, "submitTask(Task)",
				"The task has been scheduled: " + task + ". " +
						"The estimated execution at: " + formatDate(0)
						);
		synchronized (timers) {
			timers.add(timerManager.schedule(new TimerListenerImpl(task), 0));
		}
	}
	
	
	private String formatDate(long delay) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( new Date(new Date().getTime()+delay));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#waitForAllTasksToFinish()
	 */
	@Override
	public void waitForAllTasksToFinish() {
		timerManager.waitForAllTasksToFinish();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#shutdown()
	 */
	@Override
	public void shutdown() {
		timerManager.stop();
		shutdown = true;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#isShutdown()
	 */
	@Override
	public boolean isShutdown() {
		return shutdown;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#allTasksRunAtLeastOnceForGroup(long)
	 */
	public boolean allTasksRunAtLeastOnceForGroup(long groupId) {
		synchronized (timers) {
			List<Timer> timersToRemove = new LinkedList<Timer>();
			boolean result = true;
			// Completed tasks of any group are removed in run-once mode, but only unfinished tasks
			// of the requested group make the result false; e.g. one Running task in group 5 gives
			// false.
			for (Timer timer : timers) {
				Task t = timerToTask(timer);
				if (t.getState() == Task.State.Completed) {
					// we can safely remove completed tasks
					if (runOnceActionsOnly) {
						if (t.failed)
							anyTaskFailed = true;
						timersToRemove.add(timer);
						timer.cancel();
					}
				} else {
					if (t.getGroupId() == groupId) {
						result = false;
					}
				}
			}
			// Removals are collected and applied after the loop so the list is not modified while
			// it is being iterated.
			timers.removeAll(timersToRemove);
			return result;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#allTasksRunAtLeastOnce()
	 */
	public boolean allTasksRunAtLeastOnce() {
		synchronized (timers) {
			// The result is computed before removal, so tasks removed just below still count as
			// completed.
			boolean result = allTasksRunAtLeastOncePrivate();
			// we can safely remove completed tasks
			if (runOnceActionsOnly)
				removeCompletedTask();
			return result;
		}
	}
	
	/**
	 * Callers must hold the timers lock; a completed task's failed flag is copied into
	 * anyTaskFailed before its timer is cancelled and dropped.
	 */
	private void removeCompletedTask() {
		List<Timer> timersToRemove = new LinkedList<Timer>();
		for (Timer timer : timers) {
			Task t = timerToTask(timer);
			if (t.getState() == Task.State.Completed) {
				if (t.failed)
					anyTaskFailed = true;
				timersToRemove.add(timer);
				timer.cancel();
			}
		}
		timers.removeAll(timersToRemove);
	}
	
	/**
	 * Returns true for an empty list, and false on the first task not yet Completed.
	 */
	private boolean allTasksRunAtLeastOncePrivate() {
		for (Timer timer : timers) {
			if (timerToTask(timer).getState() != Task.State.Completed) {
				return false;
			}
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#allTasksCompletedSucessfully()
	 */
	@Override
	public boolean allTasksCompletedSucessfully() {
		// Failures of already removed tasks are checked first, then the failed flag of each task
		// still registered.
		if (anyTaskFailed)
			return false;
		synchronized (timers) {
			for (Timer timer : timers) {
				if (timerToTask(timer).failed) {
					return false;
				}
			}
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#cancelTask(com.ibm.ilmt.core.scheduler.Task)
	 */
	@Override
	public void cancelTask(Task task) {
		synchronized (timers) {
			Timer timerToCancel = null;
			for (Timer timer : timers) {
				// Matches by identity, not equals, and stops at the first timer holding this task.
				if (timerToTask(timer) == task) {
					timerToCancel = timer;
					break;
				}
			}
			// An unregistered task is ignored; otherwise the timer leaves the list and is
			// cancelled.
			if (timerToCancel != null) {
				timers.remove(timerToCancel);
				timerToCancel.cancel();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#getTasks()
	 */
	@Override
	public List<Task> getTasks() {
		List<Task> tasks = null;
		synchronized (timers) {
			// Returns a new list, so later submissions or removals do not change what the caller
			// holds.
			tasks = new ArrayList<Task>(timers.size());
			for (Timer timer : timers) {
				tasks.add(timerToTask(timer));
			}
		}
		return tasks;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.scheduler.SchedulerService#getTasks(com.ibm.ilmt.core.scheduler.TaskMatcher)
	 */
	@Override
	public List<Task> getTasks(TaskMatcher taskMatcher) {
		List<Task> tasks = null;
		Task task = null;
		synchronized (timers) {
			tasks = new ArrayList<Task>(timers.size());
			for (Timer timer : timers) {
				task = timerToTask(timer);
				if (taskMatcher.matches(task)) {
					tasks.add(task);
				}
			}
		}
		return tasks;
	}
	
	private Task timerToTask (Timer timer) {
		// The cast holds because both submit methods create each timer with a TimerListenerImpl.
		return ((TimerListenerImpl)timer.getTimerListener()).getTask();
	}
	
	/**
	 * Adapts one Task to the timer callback; each submission gets its own instance, so the running
	 * flag is per submission.
	 */
	static class TimerListenerImpl implements TimerListener {
		
		private Task task;
		
		protected boolean running;
		
		public TimerListenerImpl(Task task) {
			this.task = task;
		}
		
		public Task getTask() {
			return task;
		}

		/* (non-Javadoc)
		 * @see com.ibm.ilmt.core.scheduler.timemanager.TimerListener#timerExpired(com.ibm.ilmt.core.scheduler.timemanager.Timer)
		 */
		public void timerExpired(Timer timer) {
			// Tasks returning the same mutex object run one after another, as a second caller
			// blocks on the lock until the first finishes.
			if (task.getMutex() != null) {
				synchronized (task.getMutex()) {
					runTask();
				}			
			} else {
				runTask();
			}
		}
		
		private void runTask() {
			LT.debug(CLASS_NAME, "timerExpired(Timer)",
					"Executing the task: " + task);
			
			// If this listener's previous run has not returned, this expiry is dropped rather than
			// queued.
			if (running) {
				LT.debug(CLASS_NAME, "timerExpired(Timer)",
						"The previous task execution is still in progress. The current execution is skipped");
				return;
			}
			
			running = true;
			try {
				task.process();				
			} catch (Throwable exc) {
				LT.error(CLASS_NAME, "timerExpired(Timer)", exc);
			} finally {
				// Cleared in finally so a failing run does not block every later expiry.
				running = false;
			}
		}
		

	}

}
