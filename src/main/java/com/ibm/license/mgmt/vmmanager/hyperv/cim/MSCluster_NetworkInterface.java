package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all Microsoft network interface information on which management
 * node is interested in. Entries in this enum corresponds to network interface system
 * properties for which we have a line in the result map of CIM scanner.
 * <p>
 * Microsoft network interface information. Reference Microsoft POLL query.
 */
public enum MSCluster_NetworkInterface {

    /**
     * Host id.
     */
    HOST_ID("SystemName"),

    /**
     * Host ip address.
     */
    HOST_IP_ADDRESS("Address"),

    /**
     * State.
     */
    STATE("State");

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
    private MSCluster_NetworkInterface(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }

}
