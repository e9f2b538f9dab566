/*
 * Tracks how far one reaggregation has advanced, per aggregation type, between an initial start
 * date and a scheduled end date. Each type keeps its own current start date in a map, and the
 * earliest of these drives the percentage, so the slowest type sets overall progress. Callers move
 * a type forward with updateStartDate or drop it with removeProgressForType, and each call reports
 * whether the whole job is done.
 */
package com.ibm.license.mgmt.util.aggregation;

import com.ibm.ilmt.common.util.DateValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RaggrProgressStatus {

  private Map<AggregationType, DateValue> startDates;
  private DateValue initialStartDate;
  private DateValue scheduledEndDate;

  /**
   * A null set tracks every enum constant, all starting at startDate; an empty set leaves nothing
   * tracked.
   */
  public RaggrProgressStatus(DateValue startDate, DateValue endDate, Set<AggregationType> typesToReaggr) {
    this.initialStartDate = startDate;
    this.scheduledEndDate = endDate;
    this.startDates = new HashMap<AggregationType, DateValue>();
    if (typesToReaggr != null) {
      for (AggregationType type : typesToReaggr) {
        startDates.put(type, startDate);
      }
    } else {
      for (AggregationType type : AggregationType.values()) {
        startDates.put(type, startDate);
      }
    }
  }

  /**
   * Returns true only when progress, taken from the earliest start date after this update, is
   * exactly 100.
   */
  public boolean updateStartDate(AggregationType type, DateValue newStartDate) {
    startDates.put(type, newStartDate);
    return calculateProgress() == 100;
  }

  public boolean removeProgressForType(AggregationType type) {
    this.startDates.remove(type);
    return this.startDates.isEmpty();
  }

  /**
   * True as soon as any tracked type's start date is still before the scheduled end date, compared
   * as GMT SQL dates.
   */
  public boolean isRunning() {
    boolean result = false;
    for (DateValue d : this.startDates.values()) {
      if (scheduledEndDate.getGmtSqlDate().after(d.getGmtSqlDate())) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Linear scan for the earliest start date; returns null when no type is tracked.
   */
  private DateValue getCurrentStartTime() {
    DateValue startTime = null;
    for (DateValue d : this.startDates.values()) {
      if (startTime == null) {
        startTime = d;
      } else {
        if (startTime.getGmtSqlDate().after(d.getGmtSqlDate())) {
          startTime = d;
        }
      }
    }
    return startTime;
  }

  /**
   * With M for getGmtLastMidNightMillis and N for getGmtNextMidNightMillis: initial M at 0, end N
   * at ten days and current M at five days give 100 * 5 / 10 = 50.
   */
  public int calculateProgress() {
    DateValue currentStartTime = getCurrentStartTime();
    int progress;
    if (currentStartTime.getGmtLastMidNightMillis() == this.scheduledEndDate.getGmtNextMidNightMillis()) {
      progress = 100;
    } else {
      long period = this.scheduledEndDate.getGmtNextMidNightMillis() - this.initialStartDate.getGmtLastMidNightMillis();
      // fall back to one day in milliseconds
      period = period == 0 ? 86400000L : period;
      long aggregatedPeriod = currentStartTime.getGmtLastMidNightMillis() - this.initialStartDate.getGmtLastMidNightMillis();
      // Multiplying by 100 before dividing keeps precision, and the long result is truncated
      // toward zero when cast to int.
      progress = (int) (100 * aggregatedPeriod / period);
    }
    return progress;
  }
}
