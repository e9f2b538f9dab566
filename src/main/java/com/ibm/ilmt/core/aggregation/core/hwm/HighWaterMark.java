/*
 * Read-only view of one peak point in time: its timestamp, summed full and sub-capacity PVU and
 * core totals, agent count and contributing events.
 */
package com.ibm.ilmt.core.aggregation.core.hwm;

import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;

import java.sql.Timestamp;
import java.util.List;

public interface HighWaterMark {

    public Timestamp getTimestamp();
    public int getPvuFull();
    public int getPvuSub();
    public int getCoresFull();
    public int getCoresSub();
    public int getNumOfAgents();
    public List<AggregationEvent> getEvents();
}
