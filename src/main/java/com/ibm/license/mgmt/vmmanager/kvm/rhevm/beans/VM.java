/*
 * Binds a version 3 VM: id, href and name come from the base class, then the cpu, status and host
 * elements.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A VM of RHEV-M 3.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VM", propOrder = {"cpu", "status", "host"})
public class VM extends BaseResource {

    protected CPU cpu;

    protected Status status;

    // Bound as a full Host; fields missing from the nested element stay null.
    protected Host host;

    public CPU getCpu() {
        return cpu;
    }

    public void setCpu(CPU value) {
        this.cpu = value;
    }

    public boolean isSetCpu() {
        return (this.cpu!= null);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status value) {
        this.status = value;
    }

    public boolean isSetStatus() {
        return (this.status!= null);
    }

    public Host getHost() {
        return host;
    }

    public void setHost(Host value) {
        this.host = value;
    }

    public boolean isSetHost() {
        return (this.host!= null);
    }
}
