/*
 * Holds one page of VMs read from a vms root element, with each vm child element becoming a list
 * entry.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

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
@XmlType(name = "Vms", propOrder = {"vms"})
@XmlRootElement(name = "vms")
public class Vms extends BaseResources {

    @XmlElement(name = "vm")
    protected List<Vm> vms;

    // Creates the list on first call when no vm element was read, so callers get an empty list
    // instead of null; changes to the returned list change this object.
    public List<Vm> getVms() {
        if (vms == null) {
            vms = new ArrayList<>();
        }
        return this.vms;
    }
}
