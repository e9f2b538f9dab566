/*
 * Contract that each virtualization-manager connector implements: open a session, read manager
 * info, read the host and VM hierarchy, and close. Two further operations by default throw a
 * VmManagerException carrying code CODVM0011E, so only implementations that override them support
 * them.
 */
package com.ibm.license.mgmt.vmmanager;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.util.bfi.vmmanager.model.LicensesInfo;
import com.ibm.license.mgmt.copyright.Copyright;

public interface Connector {

    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Shared protocol name for TLS version 1.2 that implementations can use.
     */
    public static final String PROTOCOL_TLS = "TLSv1.2";

    void connect(String url, String login, String passwd, int timeout) throws VmManagerException;

    void disconnect() throws VmManagerException;

    ManagerInfo retrieveInfo() throws VmManagerException;

    Root retrieveHierarchy(ManagerInfo managerInfo) throws VmManagerException;

    //optional operations, unsupported unless overridden
    default LicensesInfo retrieveLicensesInfo(String managerInfo) throws VmManagerException {
        throw new VmManagerException("CODVM0011E");
    }

    default void setFile(String scanFile) throws VmManagerException {
        throw new VmManagerException("CODVM0011E");
    }
}
