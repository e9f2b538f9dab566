/*
 * Pairs folder constants with property names, which toString returns; there is no reverse lookup.
 */
package com.ibm.license.mgmt.vmmanager.vmware.enumeration;

public enum FolderAttribute {
	FOLDER_CHILD_ENTITY("childEntity"),
	FOLDER_CHILD_TYPE("childType");
	
	private String name;
	
	private FolderAttribute(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
