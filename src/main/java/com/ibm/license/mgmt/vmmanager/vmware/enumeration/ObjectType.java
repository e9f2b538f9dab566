/*
 * Pairs object-type constants with type identifier strings. toString returns the identifier, and
 * getByIdentifier reverses it, logging an info message before throwing IllegalArgumentException
 * for an unknown identifier.
 */
package com.ibm.license.mgmt.vmmanager.vmware.enumeration;

import com.ibm.license.mgmt.util.logging.LT;

public enum ObjectType {

	HOST_SYSTEM("HostSystem"), VM("VirtualMachine"), CLUSTER(
			"ClusterComputeResource"), RESOURCE_POOL("ResourcePool"), COMPUTE_RESOURCE(
			"ComputeResource"),
	DATACENTER("Datacenter"), FOLDER("Folder"),
	LICENSES("LicenseManager");

	private static final String CLASS_NAME = ObjectType.class.getName();
	private String identifier;

	private ObjectType(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Linear scan over values with exact, case-sensitive equals; a null identifier matches nothing
	 * and reaches the throw.
	 */
	public static ObjectType getByIdentifier(String identifier) {
		for (ObjectType type : values()) {
			if (type.identifier.equals(identifier)) {
				return type;
			}
		}
		LT.info(CLASS_NAME, "getByIdentifier",
				"Unrecognized identifier: " + identifier);
		throw new IllegalArgumentException("Unrecognized identifier: "
				+ identifier);
	}

	@Override
	public String toString() {
		return identifier;
	}
}
