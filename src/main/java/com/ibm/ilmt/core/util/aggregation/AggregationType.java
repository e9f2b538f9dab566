/*
 * Defines the aggregation types, each tagged with a mutex group number: PVU alone is in 0, RVU and
 * VPC are in 1, and the rest are in 2. Each type resolves its default MetricType by scanning
 * MetricType for the constant marked default for it, and caches the result in a per-constant map.
 * It also lists its aggregable metrics from MetricType's subcapacity set. Three static sets group
 * the constants for callers.
 */
package com.ibm.ilmt.core.util.aggregation;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum AggregationType {

	PVU(0),
	RVU(1),
	VPC(1),
	INSTALL_INSTANCES(2),
	OTHER(2),
	REGISTERED_USER(2),
	FLEXPOINT(2);

	private final Integer mutexGroup;

	/**
	 * Not persisted - data is created only during runtime (based
	 * on predefined rules).
	 */
	private Map<AggregationType, MetricType> metricTypes = new HashMap<>();

	private AggregationType(Integer mutexGroup) {
		this.mutexGroup = mutexGroup;
	}

	/**
	 * @return group id for all types in group
	 */
	public Integer getMutexGroup() {
		return mutexGroup;
	}

    public MetricType getMetricType() {
        // Each constant's map only ever holds its own key. get() would throw
        // NoSuchElementException if no metric of this type were marked default, but each current
        // constant has exactly one.
        return metricTypes.computeIfAbsent(this, value -> Stream.of(MetricType.values())
                .filter(x -> x.getAggregationType() == this && x.isDefaultForAggregationType())
                .findFirst()
                .get());
    }

	/**
	 * Keeps the metrics of this type that are also in aggregableSubcapacityExternalMetricIds. For
	 * PVU that gives PVU_FULL_CAP and PVU_SUB_CAP, for VPC only VIRTUAL_PROCESSOR_CORE, and for
	 * the four group-2 types an empty list.
	 */
	private List<MetricType> getAggregableMetrics() {
	    return Stream.of(MetricType.values())
                .filter(mt -> mt.getAggregationType() == this)
                .filter(mt -> MetricType.aggregableSubcapacityExternalMetricIds.contains(mt))
                .collect(Collectors.toList());
	}

    /**
     * REGISTERED_USER is the only constant in neither allTypes nor otherTypes.
     */
    public static Set<AggregationType> allTypes = EnumSet.of(
        AggregationType.PVU,
        AggregationType.RVU,
        AggregationType.VPC,
        AggregationType.INSTALL_INSTANCES,
        AggregationType.OTHER,
        AggregationType.FLEXPOINT);
    public static Set<AggregationType> subcapTypes = EnumSet.of(AggregationType.PVU, AggregationType.RVU, AggregationType.VPC);
    public static Set<AggregationType> otherTypes = EnumSet.of(
        AggregationType.INSTALL_INSTANCES, AggregationType.OTHER, AggregationType.FLEXPOINT
    );

    public List<MetricType> getAggregableMetrics(long bundleId){
        List<MetricType> metrics = getAggregableMetrics();
        // A positive bundleId drops the full-capacity metrics, so RVU yields only RVU_SUB_CAP. A
        // zero or negative id returns the unfiltered list.
        if(bundleId > 0){
            metrics = metrics.stream()
                .filter(mt -> mt != MetricType.PVU_FULL_CAP && mt != MetricType.RVU_FULL_CAP)
                .collect(Collectors.toList());
        }
        return metrics;
    }

}
