package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enumeration of all virtual machine information on which management
 * node is interested in. Entries in this enum corresponds to virtual
 * machine system properties for which we have a line in the result 
 * map of CIM scanner.
 * <p>
 * Microsoft virtual system settings information. Reference Microsoft POLL query.
 */
public enum Msvm_ComputerSystem {

    /**
     * Virtual machine name.
     */
    VM_ID("Name");
    
    /**
     * Raw query for virtual machine names: running ones that have a process,
     * and all that are not running.
     */
    public static final String RAW_QUERY =  "SELECT name FROM Msvm_ComputerSystem " +
            "WHERE (EnabledState=2 AND NOT(ProcessID=NULL)) OR NOT(EnabledState=2)";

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
    private Msvm_ComputerSystem(String name) {
        this.name = name;
    }

    /**
     * @return string mapping to this constant.
     */
    public String toString() {
        return this.name;
    }

}
