package com.ibm.ilmt.core.aggregation.steps;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

/**
 * Base Abstract class representing an aggregator that runs.
 */
public abstract class AbstractAggregator extends DBTransformUtility {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static final byte EVENT_TYPE_GRANT = 1;

	public static final byte EVENT_TYPE_RELEASE = 0;

	/** System.currentTimeMillis() at the start of the method run(). */
	private long aggregationStartTime;

	/** System.currentTimeMillis() at the end of the method run(). */
	private long aggregationEndTime;

	/** The date which we want to aggregate */
	protected final DateValue dateToAggregate;

	protected final String logPrefix;

	protected AbstractAggregator(DateValue dateToAggregate, String logPrefix) {
		this.dateToAggregate = dateToAggregate;
		this.logPrefix = logPrefix;
	}

	public void run() throws IBMSlmException {
		aggregationStartTime = System.currentTimeMillis();
		aggregate();
		aggregationEndTime = System.currentTimeMillis();
		LT.trace(logPrefix + "Task: " + this.getClass().getName() + " for date: " + dateToAggregate
				+ ". Total execution time: " + (aggregationEndTime - aggregationStartTime) + " ms.");
	}

	public abstract void aggregate() throws IBMSlmException;
}
