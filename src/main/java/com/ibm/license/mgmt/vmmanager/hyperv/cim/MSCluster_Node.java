package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all Microsoft cluster information on which management
 * node is interested in. Entries in this enum corresponds to cluster node
 * system properties for which we have a line in the result map of CIM
 * scanner.
 * <p>
 * Microsoft cluster node information. Reference Microsoft POLL query.
 */
public enum MSCluster_Node {

    /**
     * Nodes.
     */
    NODE_NAME("Name");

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
    private MSCluster_Node(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }

}
