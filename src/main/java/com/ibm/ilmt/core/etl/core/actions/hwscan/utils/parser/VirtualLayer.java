/*
 * Holds the parsed attributes of a VirtualLayer XML element and exposes them through typed
 * getters. Values are stored by name with putAttribute and read back with getAttribute. Cap flags
 * are read as booleans and capped capacities as whole hundredths. Layers are ordered by
 * VirtualLayerID, so a sorted list puts layers without an id first.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.text.ParseException;

/**
 * 
 * Represents a VirtualLayer within HW scan parser.
 * 
 * 
 */
public class VirtualLayer extends ZLinuxLayer implements Comparable<VirtualLayer> {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    public static final String NAME = "Name";
    public static final String VIRTUAL_LAYER_ID = "VirtualLayerID";
    public static final String Type = "Type";
    public static final String CP_CAPACITY_CAP = "CpCapacityCap";
    public static final String CP_CAPPED_CAPACITY = "CpCappedCapacity";
    public static final String IFL_CAPACITY_CAP = "IflCapacityCap";
    public static final String IFL_CAPPED_CAPACITY = "IflCappedCapacity";
    public static final String ZIIP_CAPACITY_CAP = "ZiipCapacityCap";
    public static final String ZIIP_CAPPED_CAPACITY = "ZiipCappedCapacity";
    public static final String IFL_DISPATCH_TYPE = "IflDispatchType";
    public static final String ZIIP_DISPATCH_TYPE = "ZiipDispatchType";
    public static final String Type_VM = "z/VM-hypervisor";
    public static final String Type_CPUPool = "z/VM-CPU-pool";
    public static final String Type_Guest = "z/VM-guest";
    public static final String Type_KVM_hypervisor = "KVM-hypervisor";
    public static final String Type_KVM_Guest = "KVM-guest";
	public static final String Type_ZOS_hypervisor = "ZOS-Hypervisor";
    public static final String Type_Tenant_Group = "Tenant-Group";
    public static final String Type_zCX_Server = "zCX-Server";

    /**
     * Only these names pass isAttributeSupported; the CPU count names listed as literals have no
     * getter in this class.
     */
    private static final String[] SUPPORTED_ATTRIBUTES = { NAME, VIRTUAL_LAYER_ID, Type, "CpuTotal", "CpuConfigured",
            "CpuStandby", "CpuReserved", "CpuDedicated", "CpuShared", "CpTotal", "CpDedicated", "CpShared", "IflTotal",
            "IflDedicated", "IflShared", "ZiipTotal", "ZiipDedicated", "ZiipShared", CP_CAPACITY_CAP, CP_CAPPED_CAPACITY,
            IFL_CAPACITY_CAP, IFL_CAPPED_CAPACITY, ZIIP_CAPACITY_CAP, ZIIP_CAPPED_CAPACITY, IFL_DISPATCH_TYPE,
            ZIIP_DISPATCH_TYPE };

    /**
     * @return array of supported attributes for this XML element
     */
    @Override
    public String[] getSupportedAttributes() {
        return SUPPORTED_ATTRIBUTES;
    }

    public String getName() {
        return getAttribute(NAME);
    }

    public String getVirtualLayerID() {
        return getAttribute(VIRTUAL_LAYER_ID);
    }

    public String getType() {
        return getAttribute(Type);
    }

    /**
     * A cap flag counts as set only when the attribute exists and starts with "1", so "1", "1.0"
     * and "10" give true while null, "" and "0" give false; nothing here parses, so the declared
     * ParseException is not thrown by this method.
     */
    public boolean isCpCapacityCap() throws ParseException {
        final String s = getAttribute(CP_CAPACITY_CAP);
        return (s != null && s.startsWith("1"));
    }

    /**
     * HwScanXmlElement.getCapacity parses with the US number format and scales by 100, so "2.5"
     * gives 250 and a missing or empty value gives -100; text that does not start with a number
     * raises ParseException.
     */
    public long getCpCappedCapacity() throws ParseException {
        return getCapacity(CP_CAPPED_CAPACITY);
    }

    /**
     * Same starts-with-"1" rule as the CP cap flag.
     */
    public boolean isIflCapacityCap() throws ParseException {
        final String s = getAttribute(IFL_CAPACITY_CAP);
        return (s != null && s.startsWith("1"));
    }

    public long getIflCappedCapacity() throws ParseException {
        return getCapacity(IFL_CAPPED_CAPACITY);
    }

    /**
     * Same starts-with-"1" rule as the CP cap flag.
     */
    public boolean isZiipCapacityCap() throws ParseException {
        final String s = getAttribute(ZIIP_CAPACITY_CAP);
        return (s != null && s.startsWith("1"));
    }

    public long getZiipCappedCapacity() throws ParseException {
        return getCapacity(ZIIP_CAPPED_CAPACITY);
    }

    public String getIflDispatchType() {
        return getAttribute(IFL_DISPATCH_TYPE);
    }

    public String getZiipDispatchType() {
        return getAttribute(ZIIP_DISPATCH_TYPE);
    }

    /**
     * Executes a consistency check of the objects attributes.
     * 
     * @return true if all attributes are consistent
     */
    @Override
    public boolean isConsistent() {
        // No rule links these attributes, so every VirtualLayer passes, even one with no
        // attributes set.
        return true;
    }

    @Override
    public int compareTo(VirtualLayer vm) {
        // A null argument ranks below this layer, so null elements come first and the comparison
        // does not throw on them.
        if (vm == null) {
            return 1;
        }

        // always put non id with null at the begin of list
        if (this.getVirtualLayerID() == null) {
            // Two layers without an id compare equal, and a layer without an id comes before any
            // layer with one; ids null, "B", "A" sort as null, "A", "B".
            return vm.getVirtualLayerID() == null ? 0 : -1;
        }
        if (vm.getVirtualLayerID() == null) {
            return 1;
        }

        // Ids compare as plain strings, so "10" sorts before "9".
        return this.getVirtualLayerID().compareTo(vm.getVirtualLayerID());
    }
}
