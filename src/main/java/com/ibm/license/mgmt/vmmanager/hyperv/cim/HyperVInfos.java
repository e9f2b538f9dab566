package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all HyperV infos on which management node is interested in.
 * Entries in this enum corresponds to system properties for which we have a
 * line in the result map of HyperV scan.
 * <p>
 * HyperV is system that can run a virtual machine.
 */
public enum HyperVInfos {

    /**
     * Product version.
     */
    PRODUCT_VERSION("ProductVersion");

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
    private HyperVInfos(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }

}
