/*
 * Holds one license constant whose toString returns its property name, with no reverse lookup.
 */
package com.ibm.license.mgmt.vmmanager.vmware.enumeration;

public enum LicenseAttribute {
	LIC_LICENSES("licenses");
	
	private String name;
	
	private LicenseAttribute(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
