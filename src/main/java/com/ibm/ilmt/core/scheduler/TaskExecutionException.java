/*
 * Unchecked wrapper that carries a task failure's underlying cause.
 */
package com.ibm.ilmt.core.scheduler;

public class TaskExecutionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TaskExecutionException(Throwable exc) {
		super(exc);
	}
}
