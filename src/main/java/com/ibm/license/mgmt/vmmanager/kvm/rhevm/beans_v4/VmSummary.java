/*
 * Holds three VM counts for a host, which JAXB binds straight to the fields and writes in the
 * order active, migrating, total. Each count is an Integer that stays null when its element is
 * absent.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The numbers of VMs on a host.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VmSummary", propOrder = {"active", "migrating", "total"})
public class VmSummary {

    protected Integer active;

    protected Integer migrating;

    protected Integer total;

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer value) {
        this.active = value;
    }

    // False means the element was missing, not that the count is zero; getActive then returns
    // null, and unboxing that to int throws NullPointerException.
    public boolean isSetActive() {
        return (this.active!= null);
    }

    public Integer getMigrating() {
        return migrating;
    }

    public void setMigrating(Integer value) {
        this.migrating = value;
    }

    public boolean isSetMigrating() {
        return (this.migrating!= null);
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer value) {
        this.total = value;
    }

    public boolean isSetTotal() {
        return (this.total!= null);
    }
}
