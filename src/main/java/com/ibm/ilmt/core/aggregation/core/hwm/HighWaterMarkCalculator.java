/*
 * Finds the point in time when a product's summed capacity peaks for one metric. Events are
 * grouped by ascending event time and then by node. A running builder keeps the latest event per
 * node, and at each time step it swaps each node's old contribution for its new one. After every
 * step the running totals are compared with the best so far, and a copy is kept when they are at
 * least as high.
 */
package com.ibm.ilmt.core.aggregation.core.hwm;

import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

class HighWaterMarkCalculator {

    private static final String CLASSNAME = HighWaterMarkCalculator.class.getName();

    /**
     * Serves as the previous event for a node missing from the running state, so its values are
     * what gets subtracted in that case.
     */
    private static final AggregationEvent emptyEvent = new AggregationEvent.Builder(0L, null).build();

    private final List<AggregationEvent> events;
    private final Comparator<HighWaterMark> hwmComparator;

    public HighWaterMarkCalculator(List<AggregationEvent> events, MetricType metric) {
        this.events = Objects.requireNonNull(events);
        hwmComparator = HwmComparators.get(metric);
    }

    public HighWaterMark calculate() {


        // The TreeMap keeps groups in ascending time order. Collectors.toMap throws
        // IllegalStateException if two events share both a node id and an event time.
        Map<Timestamp, Map<Long, AggregationEvent>> groupedEvents =
                events.stream()
                .collect(Collectors.groupingBy(
                        AggregationEvent::getEventTime,
                        TreeMap::new,
                        Collectors.toMap(
                                AggregationEvent::getNodeId,
                                event -> event
                        )
                ));

        HwmBuilder hwm = new HwmBuilder();
        // currentHwm carries the running totals across steps, and hwm holds a copy of the best
        // state, taken because currentHwm keeps changing. With no events the loop never runs, and
        // build throws because hwm has no timestamp.
        HwmBuilder currentHwm = new HwmBuilder();


        for (Map<Long, AggregationEvent> currentEvents : groupedEvents.values()) {
            currentHwm.addEvents(currentEvents);

            // Using <= rather than < makes the later of two equal peaks win. Example with the
            // full-capacity PVU comparator: node 1 at 100 and node 2 at 50 at t1 give 150. Node 1
            // dropping to 20 at t2 gives 150 - 100 + 20 = 70, so hwm stays at t1.
            if (hwm.compareTo(currentHwm) <= 0) {
                hwm = new HwmBuilder(currentHwm);
            }
        }
        return hwm.build();
    }

    private class HwmBuilder implements HighWaterMark, Comparable<HighWaterMark> {

        private Timestamp timestamp;
        private int pvuFull = 0;
        private int pvuSub = 0;
        private int coresFull = 0;
        private int coresSub = 0;
        private int numOfAgents = 0;
        private Map<Long, AggregationEvent> events = new HashMap<>();



        public HwmBuilder() {
        }

        public HwmBuilder(HwmBuilder builder) {
            this.timestamp = builder.timestamp;
            this.pvuFull = builder.pvuFull;
            this.pvuSub = builder.pvuSub;
            this.coresFull = builder.coresFull;
            this.coresSub = builder.coresSub;
            this.numOfAgents = builder.numOfAgents;
            this.events.putAll(builder.events);
        }

        /**
         * Expects every entry to share one event time, as the grouping in calculate ensures, so
         * timestamp ends up as that time.
         */
        void addEvents(Map<Long, AggregationEvent> newEvents) {

            for (Long node : newEvents.keySet()) {

                AggregationEvent previous = events.getOrDefault(node, emptyEvent);
                AggregationEvent current = newEvents.get(node);

                this.pvuFull    = this.pvuFull    - previous.getPvuFull()    + current.getPvuFull();
                this.pvuSub     = this.pvuSub     - previous.getPvuSub()     + current.getPvuSub();
                this.coresFull  = this.coresFull  - previous.getCoresFull()  + current.getCoresFull();
                this.coresSub   = this.coresSub   - previous.getCoresSub()   + current.getCoresSub();
                this.numOfAgents=this.numOfAgents - previous.getNumOfAgents()+ current.getNumOfAgents();

                this.timestamp = current.getEventTime();
            }

            // New events replace older ones per node. Afterwards, entries whose isZero is true are
            // dropped, so a node that reports again later is measured against emptyEvent.
            events.putAll(newEvents);

            // remove events which does not contribute CPUs
            events.entrySet().removeIf(x -> x.getValue().isZero());
         }

        /**
         * Returns this same builder rather than a separate object. A null timestamp means no event
         * was ever added; this is logged and raised as IllegalStateException.
         */
        HighWaterMark build() {
            if (timestamp != null) {
                return this;
            } else {
                LT.error(CLASSNAME, "build", "Empty HighWaterMark. It should not happen.");
                throw new IllegalStateException();
            }
        }

        @Override
        public Timestamp getTimestamp() {
            return timestamp;
        }

        @Override
        public int getPvuFull() {
            return pvuFull;
        }
        @Override
        public int getPvuSub() {
            return pvuSub;
        }
        @Override
        public int getCoresFull() {
            return coresFull;
        }
        @Override
        public int getCoresSub() {
            return coresSub;
        }
        @Override
        public int getNumOfAgents() {
            return numOfAgents;
        }

        @Override
        public List<AggregationEvent> getEvents() {
            // Returns a fresh list on each call, so callers cannot change the builder's map
            // through it.
            return new ArrayList<>(events.values());
        }

        @Override
        public int compareTo(HighWaterMark o) {
            return hwmComparator.compare(this, o);
        }


        @Override
        public String toString() {
            return "HighWaterMark [timestamp=" + timestamp + ", pvuFull=" + pvuFull + ", pvuSub=" + pvuSub
                    + ", coresFull=" + coresFull + ", coresSub=" + coresSub + ", numOfAgents=" + numOfAgents
                    + ", events=" + getEvents() + "]";
        }
    }
}
