package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all Windows service information on which management node is
 * interested in. Entries in this enum corresponds to Windows service
 * properties for which we have a line in the result map of CIM scanner.
 * <p>
 * Windows service information.
 */
public enum Win32_Service {

    /**
     * Service name.
     */
    NAME("Name"),

    /**
     * Running state of service.
     */
    STARTED("Started");

    /**
     * Name of cluster service application.
     */
    public static final String CLUSTER_SERVICE_NAME = "ClusSvc";

    /**
     * Name of vm management service application.
     */
    public static final String VM_MAN_SERVICE_NAME = "vmms";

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
    private Win32_Service(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }

}
