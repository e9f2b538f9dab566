/*
 * Picks, per metric, the comparator used to rank running totals when looking for a peak. Each
 * comparator ranks by one capacity total and breaks ties by the number of agents.
 */
package com.ibm.ilmt.core.aggregation.core.hwm;

import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class HwmComparators {

    private static final Comparator<HighWaterMark> PVU_FULL =
            Comparator
                .comparing(HighWaterMark::getPvuFull)
                .thenComparing(HighWaterMark::getNumOfAgents);

    private static final Comparator<HighWaterMark> PVU_SUB =
            Comparator
                .comparing(HighWaterMark::getPvuSub)
                .thenComparing(HighWaterMark::getNumOfAgents);

    private static final Comparator<HighWaterMark> RVU_FULL =
            Comparator
                .comparing(HighWaterMark::getCoresFull)
                .thenComparing(HighWaterMark::getNumOfAgents);

    private static final Comparator<HighWaterMark> RVU_SUB =
            Comparator
                .comparing(HighWaterMark::getCoresSub)
                .thenComparing(HighWaterMark::getNumOfAgents);

    private static final Map<MetricType, Comparator<HighWaterMark>> COMPARATORS = new HashMap<>();

    static {
        COMPARATORS.put(MetricType.PVU_FULL_CAP, PVU_FULL);
        COMPARATORS.put(MetricType.PVU_SUB_CAP, PVU_SUB);
        COMPARATORS.put(MetricType.RVU_FULL_CAP, RVU_FULL);
        COMPARATORS.put(MetricType.RVU_SUB_CAP, RVU_SUB);
        // Virtual processor core metrics are ranked by sub-capacity cores.
        COMPARATORS.put(MetricType.VIRTUAL_PROCESSOR_CORE, RVU_SUB);
    }

    public static final Comparator<HighWaterMark>get(MetricType metric) {
        // Metrics without an entry fall back to full-capacity PVU ranking. The map is filled once
        // in the static block and only read here.
        return COMPARATORS.getOrDefault(metric, PVU_FULL);
    }
}
