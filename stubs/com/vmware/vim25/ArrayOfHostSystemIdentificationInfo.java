/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): a list of host identifiers.
 */

package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfHostSystemIdentificationInfo", propOrder = {"hostSystemIdentificationInfo"})
public class ArrayOfHostSystemIdentificationInfo {

    @XmlElement(name = "HostSystemIdentificationInfo")
    protected List<HostSystemIdentificationInfo> hostSystemIdentificationInfo;

    public List<HostSystemIdentificationInfo> getHostSystemIdentificationInfo() {
        if (hostSystemIdentificationInfo == null) {
            hostSystemIdentificationInfo = new ArrayList<HostSystemIdentificationInfo>();
        }
        return this.hostSystemIdentificationInfo;
    }
}
