/*
 * Reads one LPAR element of a hardware scan: identifiers, capacity figures, processor counts, Y/N
 * flags and LPAR group capacities, each taken from the inherited attribute map by its constant
 * key. Numeric getters delegate to getCapacity, except getProcessorCoreCount, which parses its own
 * value. isConsistent checks the LPAR id against its capacity pair and the shared pool id against
 * its pair through validateThreeAttributes. An element without a layer id passes only when both of
 * that layer's capacities are -100.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * 
 * Represents a Lpar within HW scan parser.
 * 
 * 
 */
public class Lpar extends ZLinuxLayer {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    public static final String SERIAL_NUMBER = "SerialNumber";
    public static final String LPAR_ID = "LparID";
    public static final String LPAR_TYPE = "LparType";
    public static final String SHARED_POOL_ID = "SharedPoolID";
    public static final String NODE_CAPACITY = "NodeCapacity";
    public static final String LPAR_CAPACITY = "LparCapacity";
    public static final String SHARED_POOL_CAPACITY = "SharedPoolCapacity";
    public static final String PHYSICAL_SHARED_POOL_CAPACITY = "PhysicalSharedPoolCapacity";
    public static final String NODE_CAPACITY_IN_CORES = "NodeCapacityInCores";
    public static final String LPAR_CAPACITY_IN_CORES = "LparCapacityInCores";
    public static final String SHARED_POOL_CAPACITY_IN_CORES = "SharedPoolCapacityInCores";
    public static final String PHYSICAL_SHARED_POOL_CAPACITY_IN_CORES = "PhysicalSharedPoolCapacityInCores";
    public static final String LPAR_ONLINE_PROCESSOR_COUNT = "LparOnlineProcessorCount";
    public static final String NODE_TOTAL_CORE_COUNT = "NodeTotalCoreCount";
    public static final String LPAR_IS_SHARED_TYPE = "LparIsSharedType";
    public static final String LPAR_IS_CAPPED = "LparIsCapped";
    public static final String LPAR_ONLINE_VP_COUNT = "LparOnlineVPCount";
    public static final String PROCESSOR_FEATURE_CODE = "ProcessorFeatureCode";
    public static final String PROCESSOR_CORE_COUNT = "ProcessorCoreCount";
    public static final String LDOM_IS_PRESENT = "LdomIsPresent";
    public static final String LDOM_IS_CONTROL = "LdomIsControl";
    public static final String LPAR_ENTITLEMENT = "LparEntitlement";

    /**
     * LPAR group keys. The group capacities are read per processor kind (CP, IFL, zIIP) through
     * getCapacity.
     */
    public static final String GROUP_NAME = "LparGroupName"; 
    public static final String GROUP_CP_CAPACITY = "LparGroupCpCapacity"; 
    public static final String GROUP_IFL_CAPACITY = "LparGroupIflCapacity"; 
    public static final String GROUP_ZIIP_CAPACITY = "LparGroupZiipCapacity"; 

    /**
     * Besides the named constants, the list accepts the Cpu*, Cp*, Ifl* and Ziip* counters as bare
     * literals, and no getter in this class reads them.
     */
    private static final String[] SUPPORTED_ATTRIBUTES = { SERIAL_NUMBER, LPAR_ID, LPAR_TYPE, SHARED_POOL_ID,
            NODE_CAPACITY, LPAR_CAPACITY, SHARED_POOL_CAPACITY, PHYSICAL_SHARED_POOL_CAPACITY,
            NODE_CAPACITY_IN_CORES, LPAR_CAPACITY_IN_CORES, SHARED_POOL_CAPACITY_IN_CORES,
            PHYSICAL_SHARED_POOL_CAPACITY_IN_CORES, LPAR_ONLINE_PROCESSOR_COUNT, NODE_TOTAL_CORE_COUNT,
            LPAR_IS_SHARED_TYPE, LPAR_IS_CAPPED, LPAR_ONLINE_VP_COUNT, PROCESSOR_FEATURE_CODE,
            PROCESSOR_CORE_COUNT, LDOM_IS_PRESENT, LDOM_IS_CONTROL, LPAR_ENTITLEMENT, "CpuTotal",
            "CpuConfigured", "CpuStandby", "CpuReserved", "CpuDedicated", "CpuShared", "CpTotal", "CpDedicated",
            "CpShared", "IflTotal", "IflDedicated", "IflShared", "ZiipTotal", "ZiipDedicated", "ZiipShared",
            GROUP_NAME, GROUP_CP_CAPACITY, GROUP_IFL_CAPACITY, GROUP_ZIIP_CAPACITY};
            
    /**
     * @return array of supported attributes for this XML element
     */
    @Override
    public String[] getSupportedAttributes() {
        return SUPPORTED_ATTRIBUTES;
    }


    public String getGroupName(){
        return getAttribute(GROUP_NAME);
    }

    public long getGroupCPCapacity() throws ParseException {
        return getCapacity(GROUP_CP_CAPACITY);
    }

    public long getGroupIFLCapacity() throws ParseException {
        return getCapacity(GROUP_IFL_CAPACITY);
    }

    public long getGroupZiipCapacity() throws ParseException {
        return getCapacity(GROUP_ZIIP_CAPACITY);
    }


    public String getSerialNumber() {
        return getAttribute(SERIAL_NUMBER);
    }

    public String getLparId() {
        return getAttribute(LPAR_ID);
    }

    public String getLparType() {
        return getAttribute(LPAR_TYPE);
    }

    public String getSharedPoolId() {
        return getAttribute(SHARED_POOL_ID);
    }

    /**
     * This and the other capacity and count getters delegate to getCapacity with their key and
     * pass its ParseException on to the caller.
     */
    public long getNodeCapacity() throws ParseException {
        return getCapacity(NODE_CAPACITY);
    }

    public long getLparCapacity() throws ParseException {
        return getCapacity(LPAR_CAPACITY);
    }

    public long getSharedPoolCapacity() throws ParseException {
        return getCapacity(SHARED_POOL_CAPACITY);
    }

    public long getPhysicalSharedPoolCapacity() throws ParseException {
        return getCapacity(PHYSICAL_SHARED_POOL_CAPACITY);
    }

    public long getNodeCapacityInCores() throws ParseException {
        return getCapacity(NODE_CAPACITY_IN_CORES);
    }

    public long getLparCapacityInCores() throws ParseException {
        return getCapacity(LPAR_CAPACITY_IN_CORES);
    }

    public long getSharedPoolCapacityInCores() throws ParseException {
        return getCapacity(SHARED_POOL_CAPACITY_IN_CORES);
    }

    public long getPhysicalSharedPoolCapacityInCores() throws ParseException {
        return getCapacity(PHYSICAL_SHARED_POOL_CAPACITY_IN_CORES);
    }

    public long getLparOnlineProcessorCount() throws ParseException {
        return getCapacity(LPAR_ONLINE_PROCESSOR_COUNT);
    }

    public long getNodeTotalCoreCount() throws ParseException {
        return getCapacity(NODE_TOTAL_CORE_COUNT);
    }

    public long getLparOnlineVpCount() throws ParseException {
        return getCapacity(LPAR_ONLINE_VP_COUNT);
    }

    public String getProcessorFeatureCode() {
        return getAttribute(PROCESSOR_FEATURE_CODE);
    }

    /**
     * Parses with a US-locale NumberFormat rather than getCapacity, so a comma is a grouping mark,
     * a dot is a decimal point, and the fraction is truncated: "1,024" gives 1024 and "2.75" gives
     * 2. NumberFormat.parse reads only a leading number, so "8 cores" gives 8, while text with no
     * leading digits throws ParseException.
     */
    public long getProcessorCoreCount() throws ParseException {
        String cpuString = getAttribute(PROCESSOR_CORE_COUNT);
        // -1 is returned when the attribute is missing or empty, which keeps that case apart from
        // any parsed count.
        long cpuCoreCount = -1;
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        if (cpuString != null && cpuString.length() > 0) {
            cpuCoreCount = (long) (format.parse(cpuString).doubleValue());
        }
        return cpuCoreCount;
    }

    public long getLparEntitlement() throws ParseException {
        return getCapacity(LPAR_ENTITLEMENT);
    }

    public boolean isLparSharedType() {
        String type = getAttribute(LPAR_IS_SHARED_TYPE);
        // A missing attribute means false, Y in either case means true, and anything else is
        // false. The three flag readers below follow the same rule.
        return type != null ? type.equalsIgnoreCase("Y") : false;
    }

    public boolean isLparCapped() {
        String type = getAttribute(LPAR_IS_CAPPED);
        return type != null ? type.equalsIgnoreCase("Y") : false;
    }

    public boolean isLdomPresent() {
        String type = getAttribute(LDOM_IS_PRESENT);
        return type != null ? type.equalsIgnoreCase("Y") : false;
    }

    public boolean isLdomControl() {
        String type = getAttribute(LDOM_IS_CONTROL);
        return type != null ? type.equalsIgnoreCase("Y") : false;
    }

    /**
     * Executes a consistency check of the objects attributes.
     * 
     * @return true if all attributes are consistent
     */
    @Override
    public boolean isConsistent() {
        // Each getCapacity call may throw. The LPAR layer is checked before the shared pool, so
        // when both are bad only the LPAR error is logged.
        try {
            if (!validateThreeAttributes(getLparId(), getLparCapacityInCores(),
                    getLparCapacity())) {
                LT.error("Lpar::isConsistent - Error validating the Lpar layer attributes.");
                return false;
            }
            if (!validateThreeAttributes(getSharedPoolId(),
                    getSharedPoolCapacityInCores(), getSharedPoolCapacity())) {
                LT.error("Lpar::isConsistent - Error validating the shared pool layer attributes.");
                return false;
            }
        } catch (ParseException e) {
            // A capacity that cannot be parsed fails the element without logging here.
            return false;
        }
        return true;
    }

    /**
     * Only one rule is applied per layer: a null or empty layer id is allowed only when both
     * capacities are exactly -100, and a present id passes whatever its capacities. For example,
     * id "" with capacities -100 and -100 passes, id null with 4 and -100 fails, and id "1" with
     * any values passes.
     */
    private boolean validateThreeAttributes(String layer, long capacityInCores,
            long capacityInProcessors) {

        // check type compatibility for attributes in LPAR/SHAREDPOOL section
        if ((layer == null || layer.length() == 0)
                && !(capacityInCores == -100 && capacityInProcessors == -100)) {
            LT.error("Lpar::validateThreeAttributes - Error layer name is empty or not present, but layer capacity or capacity in cores is not -1.");
            return false;
        }
        return true;
    }
}
