/*
 * Binds a hosts root element whose repeated host children fill the list.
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
 * A page of hosts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Hosts", propOrder = {"hosts"})
@XmlRootElement(name = "hosts")
public class Hosts {

    @XmlElement(name = "host")
    protected List<Host> hosts;

    // Created lazily and returned live, never null.
    public List<Host> getHosts() {
        if (hosts == null) {
            hosts = new ArrayList<>();
        }
        return this.hosts;
    }
}
