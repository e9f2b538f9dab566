/*
 * Holds reaggregation progress for the whole process, keyed by computer group id, with one
 * RaggrProgressStatus per group in a static map. Every method locks on the class object, so each
 * check-then-act sequence runs as one step against the other methods here. A group is registered
 * by scheduleReaggregation and moved forward by updateProgress. It is dropped once its status
 * reports completion, or by either removeProgress overload. A group that is not in the map reads
 * as 100 percent and not running.
 */
package com.ibm.license.mgmt.util.aggregation;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReaggregationProgress {

  static final String COPYRIGHT = Copyright.COPYRIGHT;

  /**
   * recreateMap replaces this map, so it is not final; read or replace it only while holding the
   * class lock.
   */
  private static Map<Long, RaggrProgressStatus> mainMap = new HashMap<Long, RaggrProgressStatus>();

  public static void recreateMap() {
    synchronized (ReaggregationProgress.class) {
      mainMap = new HashMap<Long, RaggrProgressStatus>();
    }
  }

  /**
   * Replaces any existing status for the group, so calling this again restarts progress from the
   * new startDate.
   */
  public static void scheduleReaggregation(Long computerGroupId, Date startDate, Date endDate, Set<AggregationType> typesToReaggr) {
    synchronized (ReaggregationProgress.class) {
      if (mainMap.containsKey(computerGroupId)) {
        mainMap.remove(computerGroupId);
      }
      RaggrProgressStatus newStatus = new RaggrProgressStatus(new DateValue(startDate.getTime()), new DateValue(endDate.getTime()), typesToReaggr);
      mainMap.put(computerGroupId, newStatus);
    }
  }

  /**
   * A missing group reports 100, which covers groups already removed on completion as well as
   * groups never scheduled.
   */
  public static int getProgress(Long computerGroupId) {
    synchronized (ReaggregationProgress.class) {
      if (mainMap.containsKey(computerGroupId)) {
        return mainMap.get(computerGroupId).calculateProgress();
      } else {
        return 100;
      }
    }
  }

  /**
   * Running here only means the group is in the map; RaggrProgressStatus.isRunning is not
   * consulted.
   */
  public static boolean isRunning(Long computerGroupId) {
    synchronized (ReaggregationProgress.class) {
      return mainMap.containsKey(computerGroupId);
    }
  }

  /**
   * Updates for unknown groups are ignored; the entry is removed once this update brings progress
   * to exactly 100.
   */
  public static void updateProgress(Long computerGroupId, AggregationType type, Date newStartDate) {
    synchronized (ReaggregationProgress.class) {
      if (mainMap.containsKey(computerGroupId)) {
        RaggrProgressStatus progressStatus = mainMap.get(computerGroupId);
        if (progressStatus.updateStartDate(type, new DateValue(newStartDate.getTime()))) {
          mainMap.remove(computerGroupId);
        }
      }
    }
  }

  public static void removeProgress(long computerGroupId) {
    synchronized (ReaggregationProgress.class) {
      if (mainMap.containsKey(computerGroupId)) {
        mainMap.remove(computerGroupId);
      }
    }
  }

  /**
   * Removing the last tracked type also removes the group, after which getProgress reports 100.
   */
  public static void removeProgress(long computerGroupId, AggregationType type) {
    synchronized (ReaggregationProgress.class) {
      if (mainMap.containsKey(computerGroupId)) {
        RaggrProgressStatus progressStatus = mainMap.get(computerGroupId);
        if (progressStatus.removeProgressForType(type)) {
          mainMap.remove(computerGroupId);
        }
      }
    }
  }
}
