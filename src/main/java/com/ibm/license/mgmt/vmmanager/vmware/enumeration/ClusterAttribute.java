/*
 * Maps cluster attribute constants to property names. toString returns the name, and getByName
 * reverses the lookup by exact, case-sensitive match, throwing IllegalArgumentException when
 * nothing matches.
 */
package com.ibm.license.mgmt.vmmanager.vmware.enumeration;

public enum ClusterAttribute {
	CL_NAME("name"),
	CL_HOST("host");
	
	private String name;
	
	private ClusterAttribute(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public static ClusterAttribute getByName(String name) {
		for (ClusterAttribute attr : values()) {
			if (attr.name.equals(name)) {
				return attr;
			}
		}
		throw new IllegalArgumentException("Incorrect parameter name passed");
	}

}
