/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): the power state of a VM.
 */
package com.vmware.vim25;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "VirtualMachinePowerState")
@XmlEnum
public enum VirtualMachinePowerState {
    @XmlEnumValue("poweredOff") POWERED_OFF("poweredOff"),
    @XmlEnumValue("poweredOn") POWERED_ON("poweredOn"),
    @XmlEnumValue("suspended") SUSPENDED("suspended");

    private final String value;

    VirtualMachinePowerState(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
