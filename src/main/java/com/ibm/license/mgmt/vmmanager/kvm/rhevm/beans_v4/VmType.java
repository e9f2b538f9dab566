/*
 * Maps VM type strings in XML to constants through JAXB, and fromValue turns text back into a
 * constant.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "VmType")
@XmlEnum
public enum VmType {
    @XmlEnumValue("desktop")
    DESKTOP("desktop"),
    @XmlEnumValue("high_performance")
    HIGH_PERFORMANCE("high_performance"),
    @XmlEnumValue("server")
    SERVER("server");
    private final String value;

    VmType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Searches the three constants for an exact match, so "server" returns SERVER, while "Server",
     * an unknown word or null throws IllegalArgumentException whose message is the input.
     */
    public static VmType fromValue(String v) {
        for (VmType c: VmType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
