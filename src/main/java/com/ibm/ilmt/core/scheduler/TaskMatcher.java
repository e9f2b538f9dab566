/*
 * Predicate that decides whether a given task meets some criterion.
 */
package com.ibm.ilmt.core.scheduler;

public interface TaskMatcher {
	
	public boolean matches(Task task);

}
