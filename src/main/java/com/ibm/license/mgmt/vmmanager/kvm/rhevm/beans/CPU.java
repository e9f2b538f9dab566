/*
 * Binds a processor element with a topology child and a name child, which are written in that
 * order when marshalled; each stays null when absent.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The processor of a host or VM.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CPU", propOrder = {"topology", "name"})
public class CPU {

    protected CpuTopology topology;

    protected String name;

    public CpuTopology getTopology() {
        return topology;
    }

    public void setTopology(CpuTopology value) {
        this.topology = value;
    }

    public boolean isSetTopology() {
        return (this.topology!= null);
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name!= null);
    }
}
