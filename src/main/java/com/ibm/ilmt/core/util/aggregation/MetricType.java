/*
 * Lists metric types, each with a short id, the aggregation type it feeds (null for SOCKET and
 * INSTANCE) and whether it is that type's default metric. The first nine have fixed ids, while the
 * rest take theirs from UTIL.hashCodeImpl of their name. Static arrays and sets group ids and
 * constants for callers. getInstanceByValue maps an id back to a constant, falling back to OTHER.
 */
package com.ibm.ilmt.core.util.aggregation;

import com.ibm.ilmt.common.util.UTIL;
import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.EnumSet;
import java.util.Set;

public enum MetricType {

	OTHER((short) 0, AggregationType.OTHER, true),
	INTERNAL_OTHER((short) 1, AggregationType.OTHER, false),
	PVU_FULL_CAP((short) 3, AggregationType.PVU, false),
	PVU_SUB_CAP((short) 4, AggregationType.PVU, false),
	INTERNAL_PVU((short) 5, AggregationType.PVU, true),
	INTERNAL_RVU_MAPC((short) 6, AggregationType.RVU, true),
	RVU_FULL_CAP((short) 7, AggregationType.RVU, false),
	RVU_SUB_CAP((short) 8, AggregationType.RVU, false),
	FLEXPOINT((short) 10, AggregationType.FLEXPOINT, true),
	// ids of the following types are derived from their names
	INSTALL(AggregationType.INSTALL_INSTANCES, true),
	SOCKET(null, false),
	INSTANCE(null, false),
	VIRTUAL_PROCESSOR_CORE(AggregationType.VPC, true),
	REGISTERED_USER(AggregationType.REGISTERED_USER, true),

	;

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static final String RVU_MAPC_TYPE = "VUE139";

	// Value used when no data is available
	public static final Long CALCULATED_NO_DATA = -1l;
	/**
	 * Equals Integer.MAX_VALUE.
	 */
	public static final Long CALCULATED_MAX_VALUE = 2147483647l;

	public static final String PVU_CHARGE_UNIT_CODE_NAME = "'PROCESSOR_VALUE_UNIT'";
	public static final String RVU_CHARGE_UNIT_CODE_NAME = "'RESOURCE_VALUE_UNIT'";
	
	private final short id;
	private final AggregationType aggrType;
	
	/**
	 * When aggregating metrics, a -only one- 'default' type will be used for a specific aggregation type.
	 * @see AggregationType
	 */
	private final boolean isDefaultForAggregationType;

	MetricType(short id, AggregationType type, boolean isDefaultForAggregationType) {
		this.id = id;
		this.aggrType = type;
		this.isDefaultForAggregationType = isDefaultForAggregationType;
	}

	MetricType(AggregationType type,  boolean isDefaultForAggregationType) {
		this.aggrType = type;
		// The cast keeps only the low 16 bits of the hash, so these ids can be negative. They
		// change if the constant is renamed.
		this.id = (short) UTIL.hashCodeImpl(name());
		this.isDefaultForAggregationType = isDefaultForAggregationType;
	}
    
	public AggregationType getAggregationType() {
		return this.aggrType;
	}

	public short getId() {
		return id;
	}
	
	public Integer getIntId() {
		// Boxes the short widened to int, creating a new object on each call.
		return new Integer(id);
	}

	public boolean isDefaultForAggregationType() {
		return isDefaultForAggregationType;
	}
	
	/**
	 * Enum constants are built before these static fields, so every id read here is already set.
	 */
	public static short[] PVUMetricIds = new short[] {INTERNAL_PVU.id, PVU_FULL_CAP.id, PVU_SUB_CAP.id};
	public static short[] RVUMetricIds = new short[] {INTERNAL_RVU_MAPC.id, RVU_FULL_CAP.id, RVU_SUB_CAP.id};
	/**
	 * Covers every constant except INTERNAL_OTHER, SOCKET, INSTANCE and REGISTERED_USER.
	 */
	public static short[] allAggregableMetricIds = new short[] {VIRTUAL_PROCESSOR_CORE.id, INTERNAL_PVU.id, PVU_FULL_CAP.id, PVU_SUB_CAP.id,
		INTERNAL_RVU_MAPC.id, INSTALL.id, RVU_FULL_CAP.id, RVU_SUB_CAP.id, OTHER.id, FLEXPOINT.id};
	public static short[] slmAggregableMetricIds = new short[] {PVU_FULL_CAP.id, PVU_SUB_CAP.id, VIRTUAL_PROCESSOR_CORE.id};

	/**
	 * Metric ids which relate to processor (pvu/rvu, fullCap/subCap, internal, vpc).
	 */
	public static short[] processorRelatedMetricIds = new short[] {
			PVU_FULL_CAP.id, PVU_SUB_CAP.id,
			INTERNAL_PVU.id, INTERNAL_RVU_MAPC.id,
			RVU_FULL_CAP.id, RVU_SUB_CAP.id,
			VIRTUAL_PROCESSOR_CORE.id
	};
	
	/**
	 * AggregationType.getAggregableMetrics filters by this set, so adding a constant here changes
	 * the list returned for that constant's aggregation type.
	 */
	public static Set<MetricType> aggregableSubcapacityExternalMetricIds = EnumSet.of(
			VIRTUAL_PROCESSOR_CORE,
			PVU_FULL_CAP, PVU_SUB_CAP,
			RVU_FULL_CAP, RVU_SUB_CAP
	);
	
	/**
	 * Scans in declaration order, comparing the short id widened to long, and returns the first
	 * match. Any unmatched value, negative ones included, returns OTHER, just as id 0 does.
	 */
	public static MetricType getInstanceByValue(long value) {
		for (MetricType e : MetricType.values()) {
			if (e.getId() == value) {
				return e;
			}
		}
		return OTHER;
	}

}
