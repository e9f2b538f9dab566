package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all Microsoft processor setting data information on which
 * management node is interested in. Entries in this enum corresponds to
 * processor setting data system properties for which we have a line in the result 
 * map of CIM scanner.
 * <p>
 * Microsoft Processor Setting Data information. Reference Microsoft POLL query. 
 */
public enum Msvm_ProcessorSettingData {

    /**
     * Determine if set belongs to host.
     */
    INSTANCE_ID("InstanceID"),

    /**
     * Number of cpu for host.
     */
    CPU_NUM("VirtualQuantity");

    /**
     * Copyright string.
     */
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * String mapping this constant.
     */
    private String name;

    /**
     * Private constructor for enumeration.
     *
     * @param name
     *            string name of this constant.
     */
    private Msvm_ProcessorSettingData(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }
}
