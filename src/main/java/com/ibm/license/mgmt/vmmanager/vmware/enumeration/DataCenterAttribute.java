/*
 * Pairs each data-center constant with its property name. toString yields that name, and getByName
 * finds the constant whose name equals the argument exactly, or throws IllegalArgumentException
 * naming the unmatched input.
 */
package com.ibm.license.mgmt.vmmanager.vmware.enumeration;

public enum DataCenterAttribute {
	DC_NAME("name"),
	DC_HOST_FOLDER("hostFolder");
	
	private String name;
	
	private DataCenterAttribute(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public static DataCenterAttribute getByName(String name) {
		for (DataCenterAttribute attr : values()) {
			if (attr.name.equals(name)) {
				return attr;
			}
		}
		throw new IllegalArgumentException("Incorrect parameter name passed: " + name);
	}

}
