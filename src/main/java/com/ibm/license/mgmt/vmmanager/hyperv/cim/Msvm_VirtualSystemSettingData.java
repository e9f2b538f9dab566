package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all Microsoft virtual system setting data information on which management
 * node is interested in. Entries in this enum corresponds to virtual system
 * setting data system properties for which we have a line in the result map of CIM
 * scanner.
 * <p>
 * Microsoft virtual system setting information. Reference Microsoft POLL query.
 */
public enum Msvm_VirtualSystemSettingData {

    /**
     * Virtual machine name.
     */
    VM_ID("SystemName"),
    
    /**
     * Vendor serial number.
     */
    BIOS_SN("BIOSSerialNumber"),

    /**
     * DMI 2.4 GUID.
     */
    BIOS_GUID("BIOSGUID");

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
    private Msvm_VirtualSystemSettingData(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }

}
