/*
 * Models a virtual machine guest as a leaf in the ModelObject tree whose parent is always a Host,
 * carrying network identity, CPU count, agent link, fault-tolerance role, template flag and a
 * power State. setParent keeps the guest's back reference and the host's guest list in step by
 * updating both sides through the no-trigger accessors. Equality and hashing add agent id, CPU
 * number, IP address and state to the superclass checks. State converts incoming text to a
 * constant and falls back to a catch-all when nothing matches.
 */
package com.ibm.ilmt.core.util.vmmanager.model;

import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
import com.ibm.ilmt.common.util.StringUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

public class Guest extends ModelObject {

    static final String COPYRIGHT = Copyright.COPYRIGHT;
    private static final String CLASS_NAME = Guest.class.getName();

    public static final String GUEST_ID_NULL_OR_EMPTY = "GUEST_ID_NULL_OR_EMPTY";

    /**
     * Marker value -1 for a core count that is unavailable, distinct from a null cpuNum.
     */
    public static final Integer GUEST_CPU_CORES_NOT_AVAILABLE = -1;
    /**
     * Starts as DEFAULT, so equals, hashCode and toString see a non-null state until
     * setState(null) is called.
     */
    private State state = State.DEFAULT;

    private String ipAddress;

    private String hostname;
    private String alternateUUID;
    private Integer cpuNum;
    private Long agentId;

    private Integer ftRole;
    private boolean template;

    public Guest() {
    }

    public String getAlternateUUID() {
        return alternateUUID;
    }

    public void setAlternateUUID(String alternateUUID) {
        this.alternateUUID = alternateUUID;
    }

    public Integer getFtRole() {
        return ftRole;
    }

    public void setFtRole(Integer ftRole) {
        this.ftRole = ftRole;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Integer getCPUNum() {
        return cpuNum;
    }

    public void setCPUNum(Integer cpuNum) {
        this.cpuNum = cpuNum;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    @Override
    public List<? extends ModelObject> getChildren() {
        // Guests never have children; the list is immutable and empty.
        return Collections.emptyList();
    }

    @Override
    public Host getParent() {
        // setParent casts on entry, so a non-Host passed there throws ClassCastException before
        // any link changes.
        return (Host) super.getParent();
    }

    @Override
    public void setParent(ModelObject parent) {
        Host host = (Host) parent;

        // Detaching removes this guest from the current host's list before clearing its own link;
        // a null parent with no current host falls through and changes nothing.
        if ((parent == null) && (this.parent != null)) {
            getParent().getGuestsNoTrigger().remove(this);
            setParentNoTrigger(null);
            return;
        }
        // Attaching does not remove the guest from a previous host, so to move it call
        // setParent(null) first or the old host's list still holds it.
        if (host != null) {
            setParentNoTrigger(host);
            host.getGuestsNoTrigger().add(this);
        }
    }

    /**
     * Mixes the same fields, in the same order, that equals compares; hostname, ftRole, template
     * and alternateUUID are left out, so guests differing only in those are equal. Changing a
     * hashed field while the guest sits in a hashed collection moves its bucket.
     */
    public int hashCode() {
        int hash = super.hashCode();
        hash = HashCodeUtil.hash(hash, getAgentId());
        hash = HashCodeUtil.hash(hash, getCPUNum());
        hash = HashCodeUtil.hash(hash, getIpAddress());
        hash = HashCodeUtil.hash(hash, getState());
        return hash;
    };

    public boolean equals(Object obj) {
        // A null argument fails instanceof, so equals(null) returns false.
        if (!(obj instanceof Guest)) {
            return false;
        }
        Guest that = (Guest) obj;

        return super.equals(obj)
                && EqualsUtil.areEqual(this.getAgentId(), that.getAgentId())
                && EqualsUtil.areEqual(this.getCPUNum(), that.getCPUNum())
                && EqualsUtil.areEqual(this.getIpAddress(), that.getIpAddress())
                && EqualsUtil.areEqual(this.getState(), that.getState());
    }

    @Override
    public String toString() {
        // A blank hostname prints as empty, and a null agent id prints as "null" under %d.
        return String.format(
                "\t\t\t[%s] hostname=%s,extId=%s,ipAgent=%d,cpuNumber=%s,type=%s,ipAddress=%s,state=%s,"
                        + "ftRole=%s,template=%s",
                this.getClass().getSimpleName(),
                StringUtil.isNotBlank(this.getHostname()) ? this.getHostname() : "", this.getExtId(), this.getAgentId(),
                this.getCPUNum(), this.getType(), this.getIpAddress(), this.getState(), this.getFtRole(), this.isTemplate());
    };

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    @XmlType(name = "state")
    @XmlEnum
    public enum State {

        @XmlEnumValue("default_not_initialized")
        DEFAULT("default_not_initialized", 0),
        @XmlEnumValue("up")
        UP("up", 1),
        @XmlEnumValue("powering_up")
        POWERING_UP("powering_up", 2),
        @XmlEnumValue("reboot_in_progress")
        REBOOT_IN_PROGRESS("reboot_in_progress", 3),
        @XmlEnumValue("restoring_state")
        RESTORING_STATE("restoring_state", 4),
        @XmlEnumValue("migrating")
        MIGRATING("migrating", 5),
        @XmlEnumValue("saving_state")
        SAVING_STATE("saving_state", 6),
        @XmlEnumValue("powering_down")
        POWERING_DOWN("powering_down", 7),
        @XmlEnumValue("wait_for_launch")
        WAIT_FOR_LAUNCH("wait_for_launch", 8),
        @XmlEnumValue("paused")
        PAUSED("paused", 9),
        @XmlEnumValue("suspended")
        SUSPENDED("suspended", 10),
        @XmlEnumValue("image_locked")
        IMAGE_LOCKED("image_locked", 11),
        @XmlEnumValue("unassigned")
        UNASSIGNED("unassigned", 12),
        @XmlEnumValue("not_responding")
        NOT_RESPONDING("not_responding", 13),
        @XmlEnumValue("unknown")
        UNKNOWN("unknown", 14),
        @XmlEnumValue("powered_down")
        POWERED_DOWN("powered_down", 15),
        @XmlEnumValue("down")
        DOWN("down", 16),

        /**
         * Its code 101 breaks the 0 to 16 run and its text is camelCase, which still matches
         * because lookup ignores case.
         */
        @XmlEnumValue("poweredOff")
        VMWARE_POWERED_OFF("poweredOff", 101),

        @XmlEnumValue("null_or_empty_state_received")
        NULL_OR_EMPTY_STATE_RECEIVED("null_or_empty_state_received", 9998),

        UNKNOWN_STATE_RECEIVED("unknown_state_received", 9999);

        private String text;
        private int code;

        State(String text, int code) {
            this.text = text;
            this.code = code;
        }

        public String getText() {
            return text;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear scan with a case-insensitive match, for example "UP" gives UP and "PoweredOff"
         * gives VMWARE_POWERED_OFF. Null or empty text matches nothing and yields
         * UNKNOWN_STATE_RECEIVED, not NULL_OR_EMPTY_STATE_RECEIVED, so callers must choose the
         * latter themselves.
         */
        public static State getInstanceByText(String text) {
            for (State state : State.values()) {
                if (state.text.equalsIgnoreCase(text)) {
                    return state;
                }
            }
            // Each unmatched text is logged at info level before the fallback is returned.
            LT.info(CLASS_NAME, "getInstanceByText", //$NON-NLS-1$
                    "Udefined guest state received (text): " + text); //$NON-NLS-1$
            return UNKNOWN_STATE_RECEIVED;
        }
    }

}
