/*
 * Binds the version 4 processor element: name before topology, the reverse of the version 3 order.
 * Either field stays null when absent.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The processor of a host, cluster or VM.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Cpu", propOrder = {"name", "topology"})
public class Cpu {

    protected String name;

    protected CpuTopology topology;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name!= null);
    }

    public CpuTopology getTopology() {
        return topology;
    }

    public void setTopology(CpuTopology value) {
        this.topology = value;
    }

    public boolean isSetTopology() {
        return (this.topology!= null);
    }
}
