/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): a list of processor packages.
 */

package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfHostCpuPackage", propOrder = {"hostCpuPackage"})
public class ArrayOfHostCpuPackage {

    @XmlElement(name = "HostCpuPackage")
    protected List<HostCpuPackage> hostCpuPackage;

    public List<HostCpuPackage> getHostCpuPackage() {
        if (hostCpuPackage == null) {
            hostCpuPackage = new ArrayList<HostCpuPackage>();
        }
        return this.hostCpuPackage;
    }
}
