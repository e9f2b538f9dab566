/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): the SOAP fault RuntimeFault.
 */
package com.vmware.vim25;

public class RuntimeFaultFaultMsg extends Exception {

    private static final long serialVersionUID = 1L;

    public RuntimeFaultFaultMsg(String message) {
        super(message);
    }
}
