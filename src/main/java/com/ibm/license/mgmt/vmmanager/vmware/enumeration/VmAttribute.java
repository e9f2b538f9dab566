/*
 * Pairs virtual-machine constants with property names, several of them dotted paths under config,
 * guest and runtime. toString returns the path, and getByName maps a path back to its constant.
 */
package com.ibm.license.mgmt.vmmanager.vmware.enumeration;

import com.ibm.license.mgmt.copyright.Copyright;

public enum VmAttribute {

	VM_NAME("name"),
	VM_UUID("config.uuid"),
	VM_IP_ADDRESS("guest.ipAddress"),
	VM_POWER_STATE("runtime.powerState"),
	VM_NUM_CPU("config.hardware.numCPU"),
	FT_ROLE("config.ftInfo.role"),
	VM_TEMPLATE("config.template")
	;

	final static String COPYRIGHT = Copyright.COPYRIGHT;
	private String name;

	private VmAttribute(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Matching is exact and case-sensitive, so an unknown or null name throws
	 * IllegalArgumentException.
	 */
	public static VmAttribute getByName(String name) {
		for (VmAttribute attr : values()) {
			if (attr.name.equals(name)) {
				return attr;
			}
		}
		throw new IllegalArgumentException("Incorrect parameter name passed");
	}
}
