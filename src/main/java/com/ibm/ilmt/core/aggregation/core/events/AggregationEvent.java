package com.ibm.ilmt.core.aggregation.core.events;

import java.sql.Timestamp;
import java.util.Comparator;

public class AggregationEvent {

    public static final long FAKE_NODE = -1;

    // Orders events by time, then by node id.
    public static final Comparator<AggregationEvent> COMPARATOR =
        Comparator.comparing(AggregationEvent::getEventTime)
            .thenComparing(AggregationEvent::getNodeId);

    // Node id that triggered the event.
    private final long nodeId;
    // Time of the event.
    private final Timestamp eventTime;
    // PVU full capacity value.
    private final int pvuFull;
    // PVU sub capacity value.
    private final int pvuSub;
    // Physical cores full capacity value. Can be 0.
    private final int coresFull;
    // Physical cores sub capacity value. Can be 0.
    private final int coresSub;
    // RVU Agents to be added/subtracted from cores sub capacity value.
    private final int numOfAgents;

    private AggregationEvent(Builder builder) {
        this.nodeId = builder.nodeId;
        this.eventTime = builder.eventTime;
        this.pvuFull = builder.pvuFull;
        this.pvuSub = builder.pvuSub;
        this.coresFull = builder.coresFull;
        this.coresSub = builder.coresSub;
        this.numOfAgents = builder.numOfAgents;
    }

    /**
     * @return the nodeId
     */
    public long getNodeId() {
        return nodeId;
    }

    /**
     * @return the eventTime
     */
    public Timestamp getEventTime() {
        return eventTime;
    }

    /**
     * @return the pvuFull
     */
    public int getPvuFull() {
        return pvuFull;
    }

    /**
     * @return the pvuSub
     */
    public int getPvuSub() {
        return pvuSub;
    }

    /**
     * @return the coresFull
     */
    public int getCoresFull() {
        return coresFull;
    }

    /**
     * @return the coresSub
     */
    public int getCoresSub() {
        return coresSub;
    }

    /**
     * @return the numOfAgents
     */
    public int getNumOfAgents() {
        return numOfAgents;
    }

    public boolean isZero() {
        return 0 == (pvuFull | pvuSub | coresFull | coresSub | numOfAgents);
    }

    @Override
    public String toString() {
        return "AggregationEvent [nodeId=" + nodeId + ", eventTime=" + eventTime + ", pvuFull=" + pvuFull
                + ", pvuSub=" + pvuSub + ", coresFull=" + coresFull + ", coresSub=" + coresSub + ", numOfAgents="
                + numOfAgents + "]";
    }

    public static class Builder {
        private final long nodeId;
        private final Timestamp eventTime;

        private int pvuFull = 0;
        private int pvuSub = 0;
        private int coresFull = 0;
        private int coresSub = 0;
        private int numOfAgents = 0;

        public Builder(long nodeId, Timestamp eventTime) {
            this.nodeId = nodeId;
            this.eventTime = eventTime;
        }

        public Builder(long nodeId, Timestamp eventTime, int numOfAgents) {
            this.nodeId = nodeId;
            this.eventTime = eventTime;
            this.numOfAgents = numOfAgents;
        }

        public Builder pvuFull(int pvuFull) {
            this.pvuFull = pvuFull;
            return this;
        }

        public Builder pvuSub(int pvuSub) {
            this.pvuSub = pvuSub;
            return this;
        }

        public Builder coresFull(int coresFull) {
            this.coresFull = coresFull;
            return this;
        }

        public Builder coresSub(int coresSub) {
            this.coresSub = coresSub;
            return this;
        }

        public Builder numOfAgents(int numOfAgents) {
            this.numOfAgents = numOfAgents;
            return this;
        }

        public AggregationEvent build() {
            return new AggregationEvent(this);
        }
    }

}
