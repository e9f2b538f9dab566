/*
 * Holds the progress of one re-aggregation: a shared end date and a current start date per
 * aggregation type. The constructor fixes the total number of type-days. Callers then move each
 * type's start date forward through updateStartDate, which recomputes the remaining days from the
 * stored start dates and reports completion. removeProgressForType drops a type and reports when
 * none are left.
 */
package com.ibm.ilmt.core.util.aggregation;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.logging.LT;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A simple class to keep the progress of the Re-aggregation
 */
public class IBMRaggrProgressStatus {
	private long totalNumberOfAggrTypeDaysToAggregate ;
	private Map<AggregationType, DateValue> startDates;
	private DateValue scheduledEndDate;

	public IBMRaggrProgressStatus(DateValue startDate, DateValue endDate, Set<AggregationType> typesToReaggr) {
		this.totalNumberOfAggrTypeDaysToAggregate = 0;
		this.scheduledEndDate = endDate;
		// get how many days we have
		long days = this.scheduledEndDate.getGmtNextMidNightMillis() - startDate.getGmtLastMidNightMillis(); 
		// Whole days between the start's last GMT midnight and the end's next GMT midnight, found
		// by integer division, so a partial day is truncated. For example, a 72-hour span gives 3.
		// A zero span is counted as one day.
		days = days == 0 ? 24 * 60 * 60 * 1000 : days;
		days = days / (24 * 60 * 60 * 1000);
		this.startDates = new HashMap<AggregationType, DateValue>();			
			
		
		// A null set tracks all seven AggregationType constants, so 3 days gives a total of 21. An
		// empty set leaves the total at 0.
		if (typesToReaggr != null ) {
			for (AggregationType type : typesToReaggr) {
				this.startDates.put(type, startDate);
				this.totalNumberOfAggrTypeDaysToAggregate +=  days;
			}
		} else {
			for (AggregationType type : AggregationType.values()) {
				this.startDates.put(type, startDate);
				this.totalNumberOfAggrTypeDaysToAggregate += days;
			}
		}
		
		LT.debug("Reaggregation progress start totalNumberOfAggrTypeDaysToAggregate: " +this.totalNumberOfAggrTypeDaysToAggregate+", days : "+days );
	}

	public boolean updateStartDate(AggregationType type, DateValue newStartDate) {
		this.startDates.put(type, newStartDate);
		// True when no type has days left, or when the total was zero. IBMReaggregationProgress
		// then drops the whole status.
		return (this.getRemainingAggrTypeDaysToAggregate() == 0 || this.totalNumberOfAggrTypeDaysToAggregate == 0);

	}

	/**
	 * remove the progress from the list
	 * 
	 * @param type
	 * @return true progress set is empty
	 */
	public boolean removeProgressForType(AggregationType type) {
		this.startDates.remove(type);
		return this.startDates.isEmpty();
	}

	public boolean isRunning() {
		boolean result = false;
		// loop through dates to find if at least one was not finished
		for (DateValue d : this.startDates.values()) {
			// A type is still running while its start date is not after the end date by GMT SQL
			// date.
			if (!this.scheduledEndDate.getGmtSqlDate().before(d.getGmtSqlDate())) {
				// if date <= endDate - continue running
				result = true;
				break;
			}
		}
		return result;
	}

	public long getRemainingAggrTypeDaysToAggregate() {
		long remainingAggrTypeDaysToAggregate = 0;
		for (DateValue value : this.startDates.values()) {
			// Types whose start has passed the end date add nothing. A type whose start equals the
			// end date still adds one day, using the same midnight-to-midnight count as the
			// constructor.
			if (!this.scheduledEndDate.getGmtSqlDate().before(value.getGmtSqlDate())) {
				// get how many days we have
				long daysForOneMetric = this.scheduledEndDate.getGmtNextMidNightMillis() - value.getGmtLastMidNightMillis();
				daysForOneMetric  = daysForOneMetric == 0 ? 24 * 60 * 60 * 1000 : daysForOneMetric ;
				daysForOneMetric  = daysForOneMetric  / (24 * 60 * 60 * 1000);
				remainingAggrTypeDaysToAggregate += daysForOneMetric;
			}
		}

		return remainingAggrTypeDaysToAggregate;
	}

	public long getTotalNumberOfAggrTypeDaysToAggregate() {
		return totalNumberOfAggrTypeDaysToAggregate;
	}

}
