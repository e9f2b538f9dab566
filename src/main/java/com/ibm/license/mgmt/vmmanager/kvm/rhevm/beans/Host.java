/*
 * Binds a version 3 host: the base class supplies id, href and name, and this class adds the cpu,
 * status, type and cluster elements in that order.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A host of RHEV-M 3.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Host", propOrder = {"cpu", "status", "type", "cluster"})
public class Host extends BaseResource {

    protected CPU cpu;

    protected Status status;

    protected String type;

    // Bound as a full Cluster; any fields the nested element lacks stay null.
    protected Cluster cluster;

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

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type!= null);
    }

    public Cluster getCluster() {
        return cluster;
    }

    public void setCluster(Cluster value) {
        this.cluster = value;
    }

    public boolean isSetCluster() {
        return (this.cluster!= null);
    }
}
