/*
 * Binds a vms root element whose repeated vm children fill the list.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A page of VMs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VMs", propOrder = {"vms"})
@XmlRootElement(name = "vms")
public class VMs {

    @XmlElement(name = "vm")
    protected List<VM> vms;

    // Created lazily and returned live, never null.
    public List<VM> getVMs() {
        if (vms == null) {
            vms = new ArrayList<>();
        }
        return this.vms;
    }
}
