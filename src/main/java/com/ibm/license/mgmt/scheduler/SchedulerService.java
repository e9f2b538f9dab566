package com.ibm.license.mgmt.scheduler;

import java.util.List;

public interface SchedulerService {

    /**
     * Submits a task for the processing. The task may be executed immediately.
     * 
     * @param task
     */
    public void submitTask(final Task task);

    /**
     * Submits a task for the periodic processing with the initial delay based on the properties of the submitted task.
     * 
     * @param task
     */
    public void submitTaskAtFixedRate(final Task task);

    /**
     * Shuts down the scheduler service. Invoking this method after shutting down the scheduler service or after the
     * unrecoverable error has no effect.
     */
    public void shutdown();

    /**
     * Waits until all submitted tasks have finished; no task can be submitted afterwards.
     */
    public void waitForAllTasksToFinish();

    /**
     * Checks if all tasks submitted for processing run at least once.
     * 
     * @return true if all task submitted for processing run at least once, false otherwise.
     */
    public boolean allTasksRunAtLeastOnce();

    /**
     * Checks if the scheduler service is shut down.
     * 
     * @return true if the scheduler service is shut down, false otherwise.
     */
    public boolean isShutdown();

    /**
     * Cancels the specified task.
     * 
     * @param task
     *            the task to be canceled.
     */
    public void cancelTask(Task task);

    /**
     * Returns a list of all tasks submitted for the processing.
     * 
     * @return a list of all task submitted for the processing.
     */
    public List<Task> getTasks();

    /**
     * Returns a list of all tasks submitted for the processing, which match the specified criteria.
     * 
     * @return a list of all task submitted for the processing, which match the specified criteria.
     */
    public List<Task> getTasks(TaskMatcher taskMatcher);

    /**
     * Checks if all tasks submitted for processing run completed successfully.
     * 
     * @return true if all task submitted for processing run completed successfully, false otherwise.
     */
    public boolean allTasksCompletedSucessfully();
}
