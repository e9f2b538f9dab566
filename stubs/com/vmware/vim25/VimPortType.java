/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): the operations of the vim25 service that the
 * connector calls.
 */
package com.vmware.vim25;

import java.util.List;

/**
 * Only four of the many vim25 operations.
 */
public interface VimPortType {

    ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

    UserSession login(ManagedObjectReference _this, String userName, String password, String locale)
            throws InvalidLocaleFaultMsg, InvalidLoginFaultMsg, RuntimeFaultFaultMsg;

    void logout(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

    List<ObjectContent> retrieveProperties(ManagedObjectReference _this, List<PropertyFilterSpec> specSet)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;
}
