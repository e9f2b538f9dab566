/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): the service, whose port sends the operations
 * as SOAP 1.1 requests to the endpoint set in the port's request context.
 */
package com.vmware.vim25;

public class VimService {

    public VimPortType getVimPort() {
        return new SoapVimPort();
    }
}
