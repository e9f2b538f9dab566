package com.ibm.license.mgmt.util.aggregation;

import com.ibm.ilmt.common.util.UTIL;
import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Codes for metrics supported by ILMT.
 */
public enum MetricType {
    // AutomaticBundlingC (-1) - reserved metric id.
    AUTOMATIC_BUNDLING_RESERVED_ID((short) -1, true),
    // NotAssignedC (0) - metric type for products without an assigned metric.
    OTHER((short) 0, true),
    // Internal fallback for aggregation types without a dedicated metric.
    INTERNAL_OTHER((short) 1, false),

    // PVUFullCapC (3) - IBM PVU metric Full Capacity method.
    PVU_FULL_CAP((short) 3, true),
    // PVUSubCapC (4) - IBM PVU metric SubCapacity method.
    PVU_SUB_CAP((short) 4, true),
    // PVUC (5) - IBM PVU aggregated regardless of method
    INTERNAL_PVU((short) 5, true),
    // RVUC (6) - IBM RVU aggregated regardless of method.
    INTERNAL_RVU_MAPC((short) 6, true),
    // RVUFullCapC - IBM RVU metric Full Capacity method.
    RVU_FULL_CAP((short) 7, true),
    // RVUSubCapC - IBM RVU metric SubCapacity method.
    RVU_SUB_CAP((short) 8, true),

    // Internal install metric, aggregated as install seats.
    INTERNAL_INSTALL((short) 9, false),

    // Installation counting, aggregated as install instances.
    INSTALL(true),
    PHYSICAL_CORE_BASED(false),
    VIRTUAL_CORE_BASED(false),
    SINGLE_PHYSICAL_PROCESSOR_BASED(false),
    DUAL_PHYSICAL_PROCESSOR_BASED(false),
    ORACLE_PROCESSORS(false),

    // VirtualProcessorCoreC - IBM Virtual Processor Core
    VIRTUAL_PROCESSOR_CORE(true),
    // SocketC - IBM Socket metric.
    SOCKET(true),
    // InstanceC - IBM Instance metric.
    INSTANCE(true);

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public final static String RVU_MAPC_TYPE = "VUE139";

    // special value of calculated that indicates lack of data
    public final static Long CALCULATED_NO_DATA = -1L;

    // special value of calculated that indicates too-high value
    public final static Long CALCULATED_MAX_VALUE = Integer.MAX_VALUE + 0L;

    private final short id;
    /** True for IBM-defined metric types. */
    private final boolean isIBM;

    MetricType(final short id, final boolean isIBM) {
        this.id = id;
        this.isIBM = isIBM;
    }

    // id is derived from the constant's name
    MetricType(final boolean isIBM) {
        this.isIBM = isIBM;
        id = UTIL.hashCodeImpl(name());
    }

    /**
     * @return Metric type's unique code, for BE and FE.
     */
    public short getId() {
        return id;
    }

    /**
     * @return True for IBM-defined metric types.
     */
    public boolean isIBM() {
        return isIBM;
    }

    /**
     * Returns an instance of {@link MetricType} wrapping given id.
     * 
     * @param id
     *            value to be wrapped
     * @return an instance of {@link MetricType}
     * @throws IllegalArgumentException
     *             in case there is no instance of {@link MetricType} wrapping
     *             given id.
     */
    public static MetricType getInstanceByValue(final long id) {
        for (final MetricType metricType : MetricType.values()) {
            if (metricType.getId() == id) {
                return metricType;
            }
        }
        throw new IllegalArgumentException(
                "There is no enum instance wrapping given code: " + id);
    }

    /**
     * Returns an array of all PVU metric ids.
     * 
     * @return an array of all PVU metric ids
     */
    public static short[] getPVUMetricIds() {
        return new short[] { MetricType.INTERNAL_PVU.id,
                MetricType.PVU_FULL_CAP.id, MetricType.PVU_SUB_CAP.id };
    }

    /**
     * Returns an array of all RVU metric ids.
     * 
     * @return an array of all RVU metric ids
     */
    public static short[] getRVUMetricIds() {
        return new short[] { MetricType.INTERNAL_RVU_MAPC.id,
                MetricType.RVU_FULL_CAP.id, MetricType.RVU_SUB_CAP.id };
    }

    /**
     * Returns an array of all aggregable metric ids - for BE OLD.
     * 
     * @return an array of all aggregable metric ids
     */
    public static short[] getAllAggregableMetricIds() {
        return new short[] { MetricType.VIRTUAL_PROCESSOR_CORE.id,
                MetricType.INTERNAL_INSTALL.id,
                MetricType.PHYSICAL_CORE_BASED.id,
                MetricType.VIRTUAL_CORE_BASED.id,
                MetricType.SINGLE_PHYSICAL_PROCESSOR_BASED.id,
                MetricType.DUAL_PHYSICAL_PROCESSOR_BASED.id,
                MetricType.ORACLE_PROCESSORS.id,
                MetricType.INTERNAL_PVU.id, MetricType.PVU_FULL_CAP.id,
                MetricType.PVU_SUB_CAP.id, MetricType.INTERNAL_RVU_MAPC.id,
                MetricType.INSTALL.id, MetricType.RVU_FULL_CAP.id,
                MetricType.RVU_SUB_CAP.id, MetricType.OTHER.id };
    }

    /**
     * Returns an array of processor-related metric ids - for BE OLD.
     * 
     * @return an array of processor related metric ids.
     */
    public static short[] getProcessorRelatedMetricIds() {
        return new short[] { MetricType.PVU_FULL_CAP.id,
                MetricType.PVU_SUB_CAP.id, MetricType.INTERNAL_PVU.id,
                MetricType.INTERNAL_RVU_MAPC.id, MetricType.RVU_FULL_CAP.id,
                MetricType.RVU_SUB_CAP.id, MetricType.PHYSICAL_CORE_BASED.id,
                MetricType.VIRTUAL_CORE_BASED.id,
                MetricType.SINGLE_PHYSICAL_PROCESSOR_BASED.id,
                MetricType.DUAL_PHYSICAL_PROCESSOR_BASED.id,
                MetricType.ORACLE_PROCESSORS.id,
                MetricType.VIRTUAL_PROCESSOR_CORE.id };
    }

    /**
     * Returns an array of aggregable subcapacity metric ids - for BE OLD.
     * 
     * @return an array of aggregable subcapacity metric ids
     */
    public static short[] getAggregableSubcapacityMetricIds() {
        return new short[] { MetricType.VIRTUAL_PROCESSOR_CORE.id,
                MetricType.INTERNAL_PVU.id, MetricType.PVU_FULL_CAP.id,
                MetricType.PVU_SUB_CAP.id, MetricType.INTERNAL_RVU_MAPC.id,
                MetricType.RVU_FULL_CAP.id, MetricType.RVU_SUB_CAP.id };
    }

    /**
     * Returns an array of aggregable general metric ids - for BE OLD.
     * 
     * @return an array of aggregable general metric ids
     */
    public static short[] getAggregableGeneralMetricIds() {
        return new short[] { MetricType.INTERNAL_INSTALL.id,
                MetricType.PHYSICAL_CORE_BASED.id,
                MetricType.VIRTUAL_CORE_BASED.id,
                MetricType.SINGLE_PHYSICAL_PROCESSOR_BASED.id,
                MetricType.DUAL_PHYSICAL_PROCESSOR_BASED.id,
                MetricType.ORACLE_PROCESSORS.id, MetricType.INSTALL.id,
                MetricType.OTHER.id };
    }

    /**
     * Method to find internal metric of given metric enum instance.
     * 
     * @param metricType
     *            an enum instance representing a metric, for which internal
     *            metric should be returned
     * @return short metric identifier
     */
    public static short getInternalMetricId(final MetricType metricType) {
        switch (metricType) {
            case PVU_FULL_CAP:
            case PVU_SUB_CAP:
                return MetricType.INTERNAL_PVU.id;
            case RVU_FULL_CAP:
            case RVU_SUB_CAP:
                return MetricType.INTERNAL_RVU_MAPC.id;
            default:
                return metricType.id;
        }
    }
}
