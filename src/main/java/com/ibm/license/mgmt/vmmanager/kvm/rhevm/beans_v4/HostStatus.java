/*
 * Maps host status strings carried in XML to Java constants through JAXB: each constant's
 * @XmlEnumValue gives the exact lowercase text JAXB reads and writes, and the constructor stores
 * that same text so value() can return it.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "HostStatus")
@XmlEnum
public enum HostStatus {
    @XmlEnumValue("connecting")
    CONNECTING("connecting"),
    @XmlEnumValue("down")
    DOWN("down"),
    @XmlEnumValue("error")
    ERROR("error"),
    @XmlEnumValue("initializing")
    INITIALIZING("initializing"),
    @XmlEnumValue("install_failed")
    INSTALL_FAILED("install_failed"),
    @XmlEnumValue("installing")
    INSTALLING("installing"),
    @XmlEnumValue("installing_os")
    INSTALLING_OS("installing_os"),
    @XmlEnumValue("kdumping")
    KDUMPING("kdumping"),
    @XmlEnumValue("maintenance")
    MAINTENANCE("maintenance"),
    @XmlEnumValue("non_operational")
    NON_OPERATIONAL("non_operational"),
    @XmlEnumValue("non_responsive")
    NON_RESPONSIVE("non_responsive"),
    @XmlEnumValue("pending_approval")
    PENDING_APPROVAL("pending_approval"),
    @XmlEnumValue("preparing_for_maintenance")
    PREPARING_FOR_MAINTENANCE("preparing_for_maintenance"),
    @XmlEnumValue("reboot")
    REBOOT("reboot"),
    @XmlEnumValue("unassigned")
    UNASSIGNED("unassigned"),
    @XmlEnumValue("up")
    UP("up");
    private final String value;

    HostStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

}
