package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all Windows processor information on which
 * management node is interested in. Entries in this enum corresponds to
 * Windows processor properties for which we have a line in the
 * result map of CIM scanner.
 * <p>
 * Windows processor information.
 */
public enum Win32_Processor {

    /**
     * Name.
     */
    NAME("Name"),

    /**
     * Number of cores.
     */
    NUM_OF_CORES("NumberOfCores");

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
    private Win32_Processor(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }

}
