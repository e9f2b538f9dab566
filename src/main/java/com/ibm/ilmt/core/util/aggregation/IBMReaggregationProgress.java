/*
 * Keeps a static registry of re-aggregation progress keyed by computer group id, with every read
 * and write done under the class lock. scheduleReaggregation replaces any existing entry with a
 * fresh status. updateProgress and the per-type removeProgress forward to that status and drop the
 * group once it reports done or empty. recreateMap discards every entry.
 */
package com.ibm.ilmt.core.util.aggregation;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IBMReaggregationProgress {
	static final String COPYRIGHT = Copyright.COPYRIGHT;


	/**
	 * A group id maps to at most one status, and it is replaced whenever that group is
	 * rescheduled.
	 */
	private static Map<Long, IBMRaggrProgressStatus> mainMap = new HashMap<Long, IBMRaggrProgressStatus>();

	public static void recreateMap() {
		
		synchronized(IBMReaggregationProgress.class) { 
			 // Swaps in a new map rather than clearing the old one, under the same lock as every
			 // other access.
			 mainMap = new HashMap<Long, IBMRaggrProgressStatus>();
		}
	}

	public static IBMRaggrProgressStatus scheduleReaggregation(Long computerGroupId, Date startDate, Date endDate, Set<AggregationType> typesToReaggr) {
		IBMRaggrProgressStatus newStatus; 
		synchronized(IBMReaggregationProgress.class) { 
			if (mainMap.containsKey(computerGroupId)) {
				mainMap.remove(computerGroupId);
			}
			// Both dates are wrapped as DateValue from their epoch millis. A null typesToReaggr
			// makes the status track every aggregation type.
			newStatus =new IBMRaggrProgressStatus(new DateValue(Long.valueOf(startDate.getTime())), new DateValue(Long.valueOf(endDate.getTime())), typesToReaggr );
			mainMap.put(computerGroupId, newStatus);
		}
		return newStatus;
	}

	public static void updateProgress(Long computerGroupId, AggregationType type, Date newStartDate) {
		synchronized(IBMReaggregationProgress.class) { 
			if (mainMap.containsKey(computerGroupId)) {
				// Updates for groups with no entry are ignored. Once the status reports no
				// remaining days the group is removed, so later updates for it are ignored too.
				if (mainMap.get(computerGroupId).updateStartDate(type,new DateValue(Long.valueOf(newStartDate.getTime())) )) {
					mainMap.remove(computerGroupId);				
				}
			}
		}
	}

	public static void removeProgress(long computerGroupId) {
		synchronized(IBMReaggregationProgress.class) { 
			if (mainMap.containsKey(computerGroupId)) {
				mainMap.remove(computerGroupId);
			}
		}

	}
	
	public static void removeProgress(long computerGroupId, AggregationType type) {
		synchronized(IBMReaggregationProgress.class) {
			if (mainMap.containsKey(computerGroupId)){
				// Removing the last tracked type removes the group itself.
				if(mainMap.get(computerGroupId).removeProgressForType(type)) {
					mainMap.remove(computerGroupId);
				}
			}
		}
	}

}
