package com.ibm.license.mgmt.util.vmmanager.model;

import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
import com.ibm.ilmt.common.util.StringUtil;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Guest model object
 */
public class Guest extends ModelObject
{
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	private static final String CLASS_NAME = Guest.class.getName();
	
	public static final String GUEST_ID_NULL_OR_EMPTY = "GUEST_ID_NULL_OR_EMPTY";
	
	/**
	 * A constant used to represent CPU cores number not being available
	 * instead of any numeric value.
	 */
	public static final Integer GUEST_CPU_CORES_NOT_AVAILABLE = -1;
	
	/**
	 * Guest states (VMware, Xen, RHEV-M)
	 */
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
		@XmlEnumValue("poweredOff") 
		VMWARE_POWERED_OFF("poweredOff", 101),
		@XmlEnumValue("null_or_empty_state_received") 
		NULL_OR_EMPTY_STATE_RECEIVED("null_or_empty_state_received", 9998),
		UNKNOWN_STATE_RECEIVED("unknown_state_received", 9999);
		
		private String text;
		
		private int code;
		
		private State(String text, int code) {
			this.text = text;
			this.code = code;
		}
		
		public String getText() {
			return text;
		}

		public int getCode() {
			return code;
		}
		
		public static State getInstanceByCode(int code) {
			
			for(State state : State.values()) {
				if(state.getCode() == code) {
					return state;
				}
			}
			
			LT.info(CLASS_NAME, "getInstanceByCode", "Udefined guest state received (code): " + code);
			return UNKNOWN_STATE_RECEIVED;
		}
		
		public static State getInstanceByText(String text) {
			
			for(State state : State.values()) {
				if(state.text.equalsIgnoreCase(text)) {
					return state;
				}
			}
			
			LT.info(CLASS_NAME, "getInstanceByText", "Udefined guest state received (text): " + text);
			return UNKNOWN_STATE_RECEIVED;
		}
		
	}
	
	//state of the guest
    private State state = State.DEFAULT;
	
	//Host name retrieved from the agent
	private String hostname;

	//Ip address retrieved from agent - for guest monitoring
	private String ipAddress;
	
	//CPU socket number taken from agent, where applicable,
	//or GUEST_CPU_CORES_NOT_AVAILABLE
	private Integer cpuNum;
	
	//Agent server id as passed to the agent.
	private Long agentId;
	
	//fault tolerance role
	private Integer ftRole;
	
	//whether the VM is a template
	private boolean template;
	
	/**
	 * Get Fault Tolerance Role
	 * @return ftRole
	 */
	public Integer getFtRole() {
		return ftRole;
	}

	/**
	 * Set Fault Tolerance Role
	 * @param ftRole - a role to set
	 */
	public void setFtRole(Integer ftRole) {
		this.ftRole = ftRole;
	}

	/**
	 * Get True|False value whether VM is template
	 * @return true if VM is template
	 */
	public boolean isTemplate() {
		return template;
	}

	/**
	 * Set true|false whether VM is template
	 * @param template - true if VM is template, false otherwise
	 */
	public void setTemplate(boolean template) {
		this.template = template;
	}

	/**
	 * Get the hostname
	 * @return hostname
	 */
	public String getHostname() {
		return hostname;
	}

	/**
	 * Set the hostname
	 * @param hostname
	 */
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * Retrieves ipAddress - ip address retrieved from agent
	 * @return ipAddress	IP address
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Set the ip address (retrieved from agent - for guests monitored by agents only)
	 * @param ipAddress	IP address
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	
	/**
	 * Retrieves cpuNum - CPU socket number taken from agent 
	 * (for guests monitored by agents only)
	 * 
	 * @return	CPU socket number or GUEST_CPU_CORES_NOT_AVAILABLE
	 * 			if undefined
	 */
	public Integer getCPUNum() {
		return cpuNum;
	}

	/**
	 * Sets the underlying cpuNum property
	 * (for guests monitored by agents only)
	 * 
	 * @param cpuNum	CPU socket number or GUEST_CPU_CORES_NOT_AVAILABLE
	 * 					if undefined
	 */
	public void setCPUNum(Integer cpuNum) {
		this.cpuNum = cpuNum;
	}

	/**
	 * Retrieves the agentId - agent server id as passed to the agent.
	 * (for guests monitored by agents only)
	 * 
	 * @return the agentId
	 */
	public Long getAgentId() {
		return agentId;
	}

	/**
	 * Sets the underlying agentId property
	 * (for guests monitored by agents only)
	 * 
	 * @param agentId the agentId to set
	 */
	public void setAgentId(Long agentId) {
		this.agentId = agentId;
	}

	@Override
	public List<? extends ModelObject> getChildren() {
		return Collections.emptyList();
	}


	@Override
	public Host getParent() {
		return (Host) super.getParent();
	}

	@Override
	public void setParent(ModelObject parent) {

		Host host = (Host) parent;
		
		if(parent == null && this.parent != null) {
			(this.getParent()).getGuestsNoTrigger().remove(this);
			setParentNoTrigger(null);
			return;
		}
		
		if(host != null) {
			// Update this guest's parent.
			setParentNoTrigger(host);
			// Update guest on parent.
			host.getGuestsNoTrigger().add(this);

		}
	}

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		hash = HashCodeUtil.hash(hash, this.getAgentId());
		hash = HashCodeUtil.hash(hash, this.getCPUNum());
		hash = HashCodeUtil.hash(hash, this.getIpAddress());
		hash = HashCodeUtil.hash(hash, this.getState());
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		
		if(!(obj instanceof Guest)) {
			return false;
		}
		
		Guest that = (Guest)obj;
		
		return super.equals(obj) && 
				EqualsUtil.areEqual(this.getAgentId(), that.getAgentId()) &&
				EqualsUtil.areEqual(this.getCPUNum(), that.getCPUNum()) &&
				EqualsUtil.areEqual(this.getIpAddress(), that.getIpAddress()) &&
				EqualsUtil.areEqual(this.getState(), that.getState());
	}
	
	@Override
	public String toString() {
		return String.format(
				"\t\t\t[%s] hostname=%s,extId=%s,ipAgent=%d,cpuNumber=%s," +
				"type=%s,ipAddress=%s,state=%s,ftRole=%s,template=%s", 
				this.getClass().getSimpleName(),
				(StringUtil.isNotBlank(this.getHostname()))?this.getHostname():"", 
				this.getExtId(), this.getAgentId(), 
				this.getCPUNum(), this.getType(),
				this.getIpAddress(), this.getState(), this.getFtRole(),
				this.isTemplate());
	}

	/**
	 * Get State of the guest
	 * @return state
	 */
	public State getState() {
		return state;
	}

	/**
	 * Set State of the guest
	 * @param state
	 */
	public void setState(State state) {
		this.state = state;
	}

}
