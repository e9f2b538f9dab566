/*
 * Binds a version 4 VM; status and host follow the elements that VmBase and its parents declare.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A VM of RHV 4.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Vm", propOrder = {"status", "host"})
public class Vm extends VmBase {

    // XmlSchemaType only sets the schema type written for this field; the element text is bound to
    // VmStatus.
    @XmlSchemaType(name = "string")
    protected VmStatus status;

    // Bound as a full Host; fields missing from the nested element stay null.
    protected Host host;

    public VmStatus getStatus() {
        return status;
    }

    public void setStatus(VmStatus value) {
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
