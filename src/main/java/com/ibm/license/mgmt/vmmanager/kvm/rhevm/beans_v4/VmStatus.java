/*
 * Maps VM status strings in XML to Java constants through JAXB, with each @XmlEnumValue naming the
 * text read and written, and value() returning the same text stored at construction.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "VmStatus")
@XmlEnum
public enum VmStatus {
    @XmlEnumValue("down")
    DOWN("down"),
    @XmlEnumValue("image_locked")
    IMAGE_LOCKED("image_locked"),
    @XmlEnumValue("migrating")
    MIGRATING("migrating"),
    @XmlEnumValue("not_responding")
    NOT_RESPONDING("not_responding"),
    @XmlEnumValue("paused")
    PAUSED("paused"),
    @XmlEnumValue("powering_down")
    POWERING_DOWN("powering_down"),
    @XmlEnumValue("powering_up")
    POWERING_UP("powering_up"),
    @XmlEnumValue("reboot_in_progress")
    REBOOT_IN_PROGRESS("reboot_in_progress"),
    @XmlEnumValue("restoring_state")
    RESTORING_STATE("restoring_state"),
    @XmlEnumValue("saving_state")
    SAVING_STATE("saving_state"),
    @XmlEnumValue("suspended")
    SUSPENDED("suspended"),
    @XmlEnumValue("unassigned")
    UNASSIGNED("unassigned"),
    @XmlEnumValue("unknown")
    UNKNOWN("unknown"),
    @XmlEnumValue("up")
    UP("up"),
    @XmlEnumValue("wait_for_launch")
    WAIT_FOR_LAUNCH("wait_for_launch");
    private final String value;

    VmStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

}
