package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all Windows computer system information on which management
 * node is interested in. Entries in this enum corresponds to Windows computer
 * system properties for which we have a line in the result map of CIM scanner.
 * <p>
 * Windows computer system information.
 */
public enum Win32_ComputerSystem {

    /**
     * Manufacturer.
     */
    MANUFACTURER("Manufacturer"),

    /**
     * Model.
     */
    MODEL("Model"),

    /**
     * Name.
     */
    NAME("Name"),

    /**
     * Number of processors.
     */
    NUM_OF_PROC("NumberOfProcessors"),

    /**
     * Domain.
     */
    DOMAIN("Domain");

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
    private Win32_ComputerSystem(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }
}
