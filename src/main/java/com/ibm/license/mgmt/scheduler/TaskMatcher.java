package com.ibm.license.mgmt.scheduler;

public interface TaskMatcher {

    /**
     * Checks if the task matches specified criteria.
     * 
     * @param task
     * @return true if the task matches specified criteria, false otherwise.
     */
    public boolean matches(Task task);

}
