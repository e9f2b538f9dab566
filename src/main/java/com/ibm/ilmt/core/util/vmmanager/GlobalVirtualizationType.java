package com.ibm.ilmt.core.util.vmmanager;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * The hypervisors as a capacity scan names them in VirtualMachineGuest/HypervisorType; the
 * names of those a VM manager reports match the virtual technology of its reports.
 */
public enum GlobalVirtualizationType {
    VM_WARE("VMware"),
    HYPER_V("Hyper-V"),
    KVM("KVM"),
    KVM_PPC("PowerKVM"),
    XEN("Xen"),
    NUTANIX("NUTANIX"),
    INTEGRITY_VM("IntegrityVM"),
    MSVS("MSVS");

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /** A UUID in lower case, as the guests of KVM and Hyper-V report it. */
    private static final String UUID_REGEX = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"; //$NON-NLS-1$

    private final String name;

    private GlobalVirtualizationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the pattern of the UUID of a guest
     */
    public String getUUIDRegex() {
        return UUID_REGEX;
    }
}
