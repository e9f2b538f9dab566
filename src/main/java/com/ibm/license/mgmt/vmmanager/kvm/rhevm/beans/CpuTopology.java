/*
 * Binds a topology element whose counts are attributes, so propOrder is empty because there are no
 * child elements. Integer rather than int lets a missing attribute stay null, which the isSet
 * methods can tell apart from zero.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The topology of a processor: its attributes give cores, sockets and threads.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CpuTopology", propOrder = {})
public class CpuTopology {

    // A count is null, not 0, when the attribute is absent.
    @XmlAttribute(name = "cores")
    protected Integer cores;

    @XmlAttribute(name = "sockets")
    protected Integer sockets;

    @XmlAttribute(name = "threads")
    protected Integer threads;

    public Integer getCores() {
        return cores;
    }

    public void setCores(Integer value) {
        this.cores = value;
    }

    public boolean isSetCores() {
        return (this.cores!= null);
    }

    public Integer getSockets() {
        return sockets;
    }

    public void setSockets(Integer value) {
        this.sockets = value;
    }

    public boolean isSetSockets() {
        return (this.sockets!= null);
    }

    public Integer getThreads() {
        return threads;
    }

    public void setThreads(Integer value) {
        this.threads = value;
    }

    public boolean isSetThreads() {
        return (this.threads!= null);
    }
}
