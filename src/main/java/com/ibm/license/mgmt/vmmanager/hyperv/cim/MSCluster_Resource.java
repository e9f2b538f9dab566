package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all Microsoft cluster resource information on which management
 * node is interested in. Entries in this enum corresponds to cluster resource
 * system properties for which we have a line in the result map of CIM
 * scanner.
 * <p>
 * Microsoft cluster resource information. Reference Microsoft POLL query.
 */
public enum MSCluster_Resource {

    /**
     * Properties of resource.
     */
    CL_RES_PROPERTIES("PrivateProperties"),

    /**
     * Type of resource.
     */
    CL_RES_TYPE("Type"),

    /**
     * Flags of resource.
     */
    CL_RES_FLAGS("Flags");

    /**
     * Network name type of cluster resource.
     */
    public static final String CL_RES_TYPE_NETWORK_NAME = "Network Name";

    /**
     * Core resource flag of cluster resource.
     */
    public static final String CL_RES_FLAGS_CORE_RESOURCE_FLAG = "1";

    /**
     * Virtual machine type of cluster resource.
     */
    public static final String CL_RES_TYPE_VM = "Virtual Machine";

    /**
     * Private property name of cluster resource.
     */
    public static final String PRIVATE_PROPERTY_CLUSTER_NAME = "Name";

    /**
     * Private property GUID of cluster resource.
     */
    public static final String PRIVATE_PROPERTY_CLUSTER_GUID = "ObjectGUID";

    /**
     * Private property vm id of cluster resource.
     */
    public static final String PRIVATE_PROPERTY_VM_ID = "VmID";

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
    private MSCluster_Resource(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }

}
