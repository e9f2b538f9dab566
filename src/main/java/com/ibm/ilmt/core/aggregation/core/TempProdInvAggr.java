/*
 * Holds one read-only record of a product inventory event: the calculated software id, release,
 * computer, node, event time and event type. All six fields are final and set by the
 * package-private constructor, then read back through getters. toString prints every field for
 * logging.
 */
package com.ibm.ilmt.core.aggregation.core;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.Date;

public class TempProdInvAggr{
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    private final long calculatedSoftwareId;
    private final long releaseId;
    private final long computerId;
    private final long nodeId;
    private final Date eventTime;
    private final byte eventType;
    
    /**
     * The constructor takes releaseId before productId, and productId is stored as
     * calculatedSoftwareId. Swapping the first two arguments swaps the two ids without any error.
     */
    TempProdInvAggr(
            long releaseId, 
            long productId, 
            long computerId, 
            long nodeId, 
            Date eventTime, 
            byte eventType) {
        
        this.releaseId=releaseId;
        this.computerId=computerId;
        this.nodeId=nodeId;
        this.eventTime=eventTime;
        this.eventType=eventType;
        this.calculatedSoftwareId=productId;
    }
    
    @Override
    public String toString(){
        // Fields print in a fixed order and the text ends with a period, e.g. "TempProdInvAggr:
        // calculatedSoftwareId=5, releaseId=7, ...". A null eventTime is appended as "null".
        StringBuilder sb=new StringBuilder("TempProdInvAggr: ");
        sb.append("calculatedSoftwareId="); sb.append(calculatedSoftwareId); sb.append(", ");
        sb.append("releaseId="); sb.append(releaseId); sb.append(", ");
        sb.append("computerId="); sb.append(computerId); sb.append(", ");
        sb.append("nodeId="); sb.append(nodeId); sb.append(", ");
        sb.append("eventTime="); sb.append(eventTime); sb.append(", ");
        sb.append("eventType="); sb.append(eventType); sb.append(".");
        return sb.toString();
    }
    
    public long getCalculatedSoftwareId() {
        return calculatedSoftwareId;
    }

    public long getReleaseId() {
        return releaseId;
    }

    public long getComputerId() {
        return computerId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public byte getEventType() {
        return eventType;
    }
}
