/*
 * Pairs host constants with property names, several of them dotted paths into nested hardware and
 * runtime data. toString returns the path, and getByName scans all values for an exact match.
 */
package com.ibm.license.mgmt.vmmanager.vmware.enumeration;

public enum HostAttribute {
	HS_NAME("name"), HS_VM("vm"), HS_UUID("hardware.systemInfo.uuid"), HS_VENDOR(
			"hardware.systemInfo.vendor"), HS_MODEL("hardware.systemInfo.model"), HS_OTHER_INFO(
			"hardware.systemInfo.otherIdentifyingInfo"), HS_CPUS("hardware.cpuPkg"), HS_CPU_PKGS(
			"hardware.cpuInfo.numCpuPackages"), HS_CPU_CORES("hardware.cpuInfo.numCpuCores"), HS_RUNTIME_STATE(
			"runtime.connectionState");

	private String name;

	private HostAttribute(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * A null argument matches nothing, because equals on a stored name returns false for null, so
	 * it ends in IllegalArgumentException.
	 */
	public static HostAttribute getByName(String name) {
		for (HostAttribute attr : values()) {
			if (attr.name.equals(name)) {
				return attr;
			}
		}
		throw new IllegalArgumentException("Incorrect parameter name passed");
	}

}
