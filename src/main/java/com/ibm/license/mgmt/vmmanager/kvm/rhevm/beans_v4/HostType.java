/*
 * Maps host type strings in XML to constants through JAXB, and fromValue gives the reverse lookup
 * from text to constant.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "HostType")
@XmlEnum
public enum HostType {
    @XmlEnumValue("ovirt_node")
    OVIRT_NODE("ovirt_node"),
    @XmlEnumValue("rhel")
    RHEL("rhel"),
    @XmlEnumValue("rhev_h")
    RHEV_H("rhev_h");
    private final String value;

    HostType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and compares the stored text exactly, so "rhel"
     * gives RHEL, while "RHEL" or null throws IllegalArgumentException with the input as its
     * message.
     */
    public static HostType fromValue(String v) {
        for (HostType c: HostType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
