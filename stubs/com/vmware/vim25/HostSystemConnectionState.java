/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): the connection state of a host.
 */
package com.vmware.vim25;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "HostSystemConnectionState")
@XmlEnum
public enum HostSystemConnectionState {
    @XmlEnumValue("connected") CONNECTED("connected"),
    @XmlEnumValue("notResponding") NOT_RESPONDING("notResponding"),
    @XmlEnumValue("disconnected") DISCONNECTED("disconnected");

    private final String value;

    HostSystemConnectionState(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
