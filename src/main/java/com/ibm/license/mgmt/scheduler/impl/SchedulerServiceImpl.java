/*
 * Schedules Task objects on a TimerManager by wrapping each one in a TimerListenerImpl and keeping
 * the returned Timer in the timers list. That list is the only registry used for queries and
 * cancellation, and each Task is recovered from a Timer by casting the timer's listener back.
 * Every access to the list is synchronized on the list itself. shutdown stops the manager and then
 * sets a flag that isShutdown reports.
 */
package com.ibm.license.mgmt.scheduler.impl;

import com.ibm.license.mgmt.scheduler.SchedulerService;
import com.ibm.license.mgmt.scheduler.Task;
import com.ibm.license.mgmt.scheduler.TaskMatcher;
import com.ibm.license.mgmt.scheduler.timemanager.Timer;
import com.ibm.license.mgmt.scheduler.timemanager.TimerListener;
import com.ibm.license.mgmt.scheduler.timemanager.TimerManager;
import com.ibm.license.mgmt.scheduler.timemanager.impl.TimerManagerImpl;
import com.ibm.license.mgmt.util.logging.LT;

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
     * Builds its own TimerManagerImpl from the given pool size and name.
     */
    public SchedulerServiceImpl(int poolSize, String poolName) {
        timerManager = new TimerManagerImpl(poolSize, poolName);
    }

    /**
     * A package-private constructor that lets code in this package supply its own TimerManager.
     */
    SchedulerServiceImpl(TimerManager timerManager) {
        this.timerManager = timerManager;
    }

    /**
     * Implements the SchedulerService interface.
     * 
     * @see SchedulerService.
     */
    public void submitTaskAtFixedRate(Task task) {
        LT.debug(
                CLASS_NAME,
                "submitTaskAtFixedRate(Task)", "The task has been scheduled: " + task
                        + "\nThe estimated first execution at: " + formatDate(0)
                        + " and next at: " + formatDate(task.getDelay()));
        synchronized (timers) {
            // The first run comes after a fixed 10,000 ms, and later runs follow every
            // task.getDelay(), the same value formatDate adds as milliseconds. With a delay of
            // 60000, runs fall at about 10 s, 70 s and 130 s.
            timers.add(timerManager.scheduleAtFixedRate(new TimerListenerImpl(task), 10 * 1000L,
                    task.getDelay()));
        }
    }

    public void submitTask(Task task) {
        LT.debug(
                CLASS_NAME,
                "submitTask(Task)", "The task has been scheduled: " + task + ". The estimated execution at: "
                        + formatDate(0));
        synchronized (timers) {
            // A one-shot timer with zero delay; the timer stays in the list after it fires, so the
            // query methods still report this task.
            timers.add(timerManager.schedule(new TimerListenerImpl(task), 0L));
        }
    }

    /**
     * Adds delay milliseconds to the current wall-clock time, so 60000 formats a time one minute
     * from now. A new SimpleDateFormat is built per call because that class is not thread-safe.
     */
    private String formatDate(long delay) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() + delay));
    }

    /**
     * Implements the SchedulerService interface.
     * 
     * @see SchedulerService.
     */
    public void waitForAllTasksToFinish() {
        timerManager.waitForAllTasksToFinish();
    }

    public void shutdown() {
        // The manager is stopped before the flag is set, so isShutdown turns true only after stop
        // returns, and stays false if stop throws.
        timerManager.stop();
        shutdown = true;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Is true only when every registered task reports State.Completed; an empty list gives true.
     */
    public boolean allTasksRunAtLeastOnce() {
        synchronized (timers) {
            for (Timer timer : timers) {
                if (timerToTask(timer).getState() != Task.State.Completed) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Checks only each task's failed field, so a task that has not run yet still counts as
     * successful; an empty list gives true.
     */
    public boolean allTasksCompletedSucessfully() {
        synchronized (timers) {
            for (Timer timer : timers) {
                Task task = timerToTask(timer);
                if (task.failed) {
                    return false;
                }
            }
            return true;
        }
    }

    public void cancelTask(Task task) {
        synchronized (timers) {
            Timer timerToCancel = null;
            for (Timer timer : timers) {
                // Compares by identity, not equals, and takes only the first matching timer; a
                // task that is not registered is silently ignored.
                if (timerToTask(timer) == task) {
                    timerToCancel = timer;
                    break;
                }
            }
            if (timerToCancel != null) {
                // The timer is removed from the list and cancelled while the lock is held, so no
                // query sees a cancelled timer.
                timers.remove(timerToCancel);
                timerToCancel.cancel();
            }
        }
    }

    public List<Task> getTasks() {
        List<Task> tasks = null;
        synchronized (timers) {
            // Builds a copy under the lock, so callers can iterate it without locking, and later
            // scheduling or cancelling does not change it.
            tasks = new ArrayList<Task>(timers.size());
            for (Timer timer : timers) {
                tasks.add(timerToTask(timer));
            }
        }
        return tasks;
    }

    public List<Task> getTasks(TaskMatcher taskMatcher) {
        List<Task> tasks = null;
        Task task = null;
        synchronized (timers) {
            tasks = new ArrayList<Task>(timers.size());
            for (Timer timer : timers) {
                task = timerToTask(timer);
                // The matcher runs while the timers lock is held, so a slow matcher delays
                // scheduling, cancelling and other queries.
                if (taskMatcher.matches(task)) {
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

    private Task timerToTask(Timer timer) {
        // The cast holds for timers added by the two submit methods, since both wrap the task in a
        // TimerListenerImpl.
        return ((SchedulerServiceImpl.TimerListenerImpl) timer.getTimerListener()).getTask();
    }

    /**
     * Adapts each timer expiry into a call to Task.process and skips any expiry that arrives while
     * a previous run of the same listener is still going.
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

        public void timerExpired(Timer timer) {
            LT.debug(
                    CLASS_NAME,
                    "timerExpired(Timer)",
                    "Executing the task: " + task);
            // An overlapping expiry is dropped, not queued. With a 10 s period and a process call
            // taking 25 s, the expiries at 10 s and 20 s into that run are skipped.
            if (running) {
                LT.debug(
                        CLASS_NAME,
                        "timerExpired(Timer)",
                        "The previous task execution is still in progress. The current execution is skipped");
                return;
            }
            running = true;
            try {
                // Any Throwable is logged and swallowed, so one failing run does not stop later
                // expiries. The finally block clears running even after a failure.
                task.process();
            } catch (Throwable exc) {
                LT.error(
                        CLASS_NAME,
                        "timerExpired(Timer)",
                        exc);
            } finally {
                running = false;
            }
        }
    }
}
