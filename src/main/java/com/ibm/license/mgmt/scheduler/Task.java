package com.ibm.license.mgmt.scheduler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a task that is managed by SchedulerService.
 */
public abstract class Task {

    public enum State {
        New, Running, Completed
    };

    /**
     * Stores the number of task instances
     */
    private static int taskInstanceCount;

    /**
     * Stores for every task in the system a triple : included by the hashId, taskType and resource instanceId name
     */
    private static Map<String, TaskInstanceStatus> instanceIdMap = new HashMap<String, TaskInstanceStatus>();

    /**
     * Performs an execution of the task.
     */
    public abstract void process() throws TaskExecutionException;

    /*
     * Returns delay in milliseconds between the consecutive task executions.
     */
    public abstract long getDelay();

    /**
     * Returns the time of the first execution of the task.
     */
    public abstract Date getFirstExecutionTime();

    /**
     * Returns the start time of the last execution of the task.
     */
    public abstract Date getStartTime();

    /**
     * Returns the end time of the last execution of the task.
     */
    public abstract Date getEndTime();

    public abstract String getName();

    /**
     * Checks the task at least completed once.
     * 
     * @return true if the task's latest state is Completed or if it is Running, but previously it was completed
     */
    public boolean isCompletedAtLeastOnce() {
        /* We are interested if the task completed at least once */
        State state = getState();
        return (state == State.Completed || (state == State.Running && !getStartTime().equals(getFirstExecutionTime())));
    }

    /**
     * returns the task status
     * 
     * @return the task status
     */
    public State getState() {
        if (getStartTime() == null) {
            return State.New;
        }
        if (getStartTime() != null && getEndTime() == null) {
            return State.Running;
        }
        return State.Completed;
    }

    /**
     * This method provides the string representation of the task.
     * 
     * @return a string representing the task.
     */
    public String toString() {
        return getName();
    }

    /**
     * flag for monitoring the failures
     */
    public boolean failed = false;

    public static int getTaskInstanceCount() {
        return taskInstanceCount;
    }

    public static void setTaskInstanceCount(int taskInstanceCount) {
        Task.taskInstanceCount = taskInstanceCount;
    }

    public static Map<String, TaskInstanceStatus> getTaskStatusMap() {
        return instanceIdMap;
    }

    public static void setTaskInstanceMap(Map<String, TaskInstanceStatus> instanceIdMap) {
        Task.instanceIdMap = instanceIdMap;
    }

}
