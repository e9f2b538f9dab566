/*
 * Lists the kinds of license aggregation and converts each one to and from a MetricType. Three
 * public static sets split the constants: allTypes holds every constant, subcapTypes holds PVU,
 * RVU and VPC, and otherTypes holds the remaining eight. getSubcapacityTypes and getOtherTypes
 * build a new set with the same contents on each call, so a caller can change the result without
 * touching the shared static sets. getMetricType followed by getTypeFromMetric returns the
 * constant it started from, but the reverse is not exact because several metrics fold onto PVU or
 * RVU.
 */
package com.ibm.license.mgmt.util.aggregation;

import java.util.HashSet;
import java.util.Set;

public enum AggregationType {

    PVU, RVU, VPC, INSTALL_SEATS, INSTALL_INSTANCES, OTHER, PHYSICAL_CORE_BASED,
    VIRTUAL_CORE_BASED, SINGLE_PHYSICAL_PROCESSOR_BASED, DUAL_PHYSICAL_PROCESSOR_BASED, ORACLE_PROCESSORS;

    /**
     * Filled with double-brace initialization (an anonymous HashSet subclass) and lists all eleven
     * constants, so a new constant must be added here and to exactly one of the two subsets below.
     */
    public static Set<AggregationType> allTypes = new HashSet<AggregationType>() {
        {
            add(PVU);
            add(RVU);
            add(VPC);
            add(INSTALL_SEATS);
            add(INSTALL_INSTANCES);
            add(OTHER);
            add(PHYSICAL_CORE_BASED);
            add(VIRTUAL_CORE_BASED);
            add(SINGLE_PHYSICAL_PROCESSOR_BASED);
            add(DUAL_PHYSICAL_PROCESSOR_BASED);
            add(ORACLE_PROCESSORS);
        }
    };

    /**
     * Same contents as getSubcapacityTypes, but this one set is shared by every caller.
     */
    public static Set<AggregationType> subcapTypes = new HashSet<AggregationType>() {
        {
            add(PVU);
            add(RVU);
            add(VPC);
        }
    };

    /**
     * Holds every constant missing from subcapTypes, so the two sets together equal allTypes with
     * no overlap.
     */
    public static Set<AggregationType> otherTypes = new HashSet<AggregationType>() {
        {
            add(INSTALL_SEATS);
            add(INSTALL_INSTANCES);
            add(OTHER);
            add(PHYSICAL_CORE_BASED);
            add(VIRTUAL_CORE_BASED);
            add(SINGLE_PHYSICAL_PROCESSOR_BASED);
            add(DUAL_PHYSICAL_PROCESSOR_BASED);
            add(ORACLE_PROCESSORS);
        }
    };

    /**
     * Every constant has a case, so INTERNAL_OTHER is returned only for a constant added later
     * without one; for example RVU gives INTERNAL_RVU_MAPC, which getTypeFromMetric maps back to
     * RVU.
     */
    public MetricType getMetricType() {
        MetricType type = MetricType.INTERNAL_OTHER;
        switch (this) {
            case PVU:
                type = MetricType.INTERNAL_PVU;
                break;
            case RVU:
                type = MetricType.INTERNAL_RVU_MAPC;
                break;
            case VPC:
                type = MetricType.VIRTUAL_PROCESSOR_CORE;
                break;
            case INSTALL_SEATS:
                type = MetricType.INTERNAL_INSTALL;
                break;
            case INSTALL_INSTANCES:
                type = MetricType.INSTALL;
                break;
            case PHYSICAL_CORE_BASED:
                type = MetricType.PHYSICAL_CORE_BASED;
                break;
            case VIRTUAL_CORE_BASED:
                type = MetricType.VIRTUAL_CORE_BASED;
                break;
            case SINGLE_PHYSICAL_PROCESSOR_BASED:
                type = MetricType.SINGLE_PHYSICAL_PROCESSOR_BASED;
                break;
            case DUAL_PHYSICAL_PROCESSOR_BASED:
                type = MetricType.DUAL_PHYSICAL_PROCESSOR_BASED;
                break;
            case ORACLE_PROCESSORS:
                type = MetricType.ORACLE_PROCESSORS;
                break;
            case OTHER:
                type = MetricType.OTHER;
                break;
        }
        return type;
    }

    /**
     * Any metric without a case, such as INTERNAL_OTHER, yields null, and a null metric makes the
     * enum switch throw NullPointerException.
     */
    public static AggregationType getTypeFromMetric(MetricType metric) {
        AggregationType type = null;
        switch (metric) {
            // Full-cap and sub-cap PVU metrics fold into PVU, so PVU_SUB_CAP converts to PVU and
            // back to INTERNAL_PVU, not to PVU_SUB_CAP.
            case INTERNAL_PVU:
            case PVU_FULL_CAP:
            case PVU_SUB_CAP:
                type = PVU;
                break;
            case INTERNAL_RVU_MAPC:
            case RVU_FULL_CAP:
            case RVU_SUB_CAP:
                type = RVU;
                break;
            case VIRTUAL_PROCESSOR_CORE:
                type = VPC;
                break;
            case INTERNAL_INSTALL:
                type = INSTALL_SEATS;
                break;
            case INSTALL:
                type = INSTALL_INSTANCES;
                break;
            case PHYSICAL_CORE_BASED:
                type = PHYSICAL_CORE_BASED;
                break;
            case VIRTUAL_CORE_BASED:
                type = VIRTUAL_CORE_BASED;
                break;
            case SINGLE_PHYSICAL_PROCESSOR_BASED:
                type = SINGLE_PHYSICAL_PROCESSOR_BASED;
                break;
            case DUAL_PHYSICAL_PROCESSOR_BASED:
                type = DUAL_PHYSICAL_PROCESSOR_BASED;
                break;
            case ORACLE_PROCESSORS:
                type = ORACLE_PROCESSORS;
                break;
            case OTHER:
                type = OTHER;
                break;
        }
        return type;
    }

    /**
     * Returns a new mutable set on each call.
     */
    public static Set<AggregationType> getSubcapacityTypes() {
        Set<AggregationType> types = new HashSet<AggregationType>();
        types.add(PVU);
        types.add(RVU);
        types.add(VPC);
        return types;
    }

    /**
     * Returns a new mutable set with the same eight members as otherTypes.
     */
    public static Set<AggregationType> getOtherTypes() {
        Set<AggregationType> types = new HashSet<AggregationType>();
        types.add(INSTALL_SEATS);
        types.add(INSTALL_INSTANCES);
        types.add(PHYSICAL_CORE_BASED);
        types.add(VIRTUAL_CORE_BASED);
        types.add(SINGLE_PHYSICAL_PROCESSOR_BASED);
        types.add(DUAL_PHYSICAL_PROCESSOR_BASED);
        types.add(ORACLE_PROCESSORS);
        types.add(OTHER);
        return types;
    }

}
