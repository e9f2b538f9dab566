package com.ibm.ilmt.core.aggregation.core;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.aggregation.cache.Agent;
import com.ibm.ilmt.core.aggregation.utils.AggregationEventRecord;

import java.util.Date;

/**
 * A high-water-mark filter: the quantity that the grant and release events of a product on a
 * node add up to, under one way of counting (full or sub capacity).
 */
abstract class AbstractHWMFilter {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /** A grant event; 0 is a release. */
    static final byte GRANT = 1;

    private int currentQuantity = 0;

    /**
     * Counts the event unless the agent is excluded for the release of the event.
     *
     * @return the change of the quantity
     */
    public int insertEvent(byte eventType, Date eventDate, Agent agent, TempProdInvAggr prodInv) {
        return agent.isExcluded(prodInv.getReleaseId()) ? 0 : calculateEvent(eventType, eventDate, agent, prodInv);
    }

    /**
     * Counts the event.
     *
     * @return the change of the quantity
     */
    public abstract int calculateEvent(byte eventType, Date eventDate, Agent agent, TempProdInvAggr prodInv);

    /**
     * @return the name of the way of counting
     */
    public abstract String getHWMType();

    /**
     * Writes the quantities of the filter into the record of the node's snapshot.
     */
    public abstract void fillAggregationRecord(AggregationEventRecord record);

    /**
     * Takes the state of the filter of the previous snapshot.
     */
    public abstract void copyContent(AbstractHWMFilter input);

    public int getCurrentQuantity() {
        return currentQuantity;
    }

    public void setCurrentQuantity(int currentQuantity) {
        this.currentQuantity = currentQuantity;
    }

    /**
     * Adds a granted quantity, or takes a released one away.
     */
    protected void addEvent(byte eventType, int quantity) {
        currentQuantity += (eventType == GRANT ? quantity : -quantity);
    }
}
