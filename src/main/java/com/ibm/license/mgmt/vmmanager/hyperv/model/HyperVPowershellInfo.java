package com.ibm.license.mgmt.vmmanager.hyperv.model;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Overrides abstract class ManagerInfo to define Hyper-V Powershell manager
 * information.
 * 
 */
public class HyperVPowershellInfo extends ManagerInfo {

    /**
     * Copyright.
     */
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Name of Hyper-V manager.
     */
    private static final String MANAGER_NAME = "Powershell";

    /**
     * Constructor.
     * 
     * @param productVersion
     *            raw string representation of Hyper-V server release info.
     * @throws VmManagerException
     */
    public HyperVPowershellInfo(String productVersion) throws VmManagerException {
        super();
        managerName = MANAGER_NAME;
        version = productVersion;
    }

}
