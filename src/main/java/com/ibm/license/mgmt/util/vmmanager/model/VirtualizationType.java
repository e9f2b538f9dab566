package com.ibm.license.mgmt.util.vmmanager.model;

import com.ibm.license.mgmt.util.vmmanager.VMManagerConstants;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * This class specifies virtualization type for concrete managed object
 * 
 * @see ModelObject
 * 
 */

@XmlType(name = "virtual_technology")
@XmlEnum
public enum VirtualizationType {

	@XmlEnumValue("VSphere")
	VMWARE_V_SPHERE("VSphere"),

	@XmlEnumValue("Hyper-V")
	MICROSOFT_HYPER_V("Hyper-V"),

	@XmlEnumValue("KVM_RHEV-M")
	KVM_RHEVM("KVM_RHEV-M"),

	@XmlEnumValue("XEN_MANAGER")
	XEN_MANAGER("XEN_MANAGER");

	private String text;
	
	VirtualizationType(String text) {
		this.text = text;
	}

	/**
	 * Returns virtualization type as string
	 * 
	 * @return virtualization type as string
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Returns virtualization type object corresponding to given text or null if given value is invalid.
	 * 
	 * @return virtualization type object corresponding to given value
	 */
	public static VirtualizationType getByText(String text) {
		
		for (VirtualizationType type : VirtualizationType.values()) {
			if (type.getText().equals(text)) {
				return type;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns associated {@link VirtualizationType}.
	 * 
	 * @param type VM manager type
	 * @return {@link VirtualizationType} value associated with given VM manager
	 *         type
	 */
	public static VirtualizationType getVirtualTypeFromVMManagerType(
			final VMManagerConstants.VMManagerType type) {

		VirtualizationType result;

		switch (type) {

		case VMWARE_V_SPHERE:
			result = VMWARE_V_SPHERE;
			break;

		case MICROSOFT_HYPER_V:
			result = MICROSOFT_HYPER_V;
			break;
			
		case KVM_RHEV_M:
			result = KVM_RHEVM;
			break;
		case XEN_MANAGER:
			result = XEN_MANAGER;
			break;
			
		default:
			result = VMWARE_V_SPHERE;
		}

		return result;
	}
	
	/*
	 * Maps the type to an ordering value; null and unknown types give 99.
	 */
	public static int toInteger(VirtualizationType x) {

        if (x == null) 
            return 99;

		switch (x) {

		case VMWARE_V_SPHERE:
			return 2;

		case MICROSOFT_HYPER_V:
			return 1;	
		
		case KVM_RHEVM:
			return 3;	
			
		case XEN_MANAGER:
			return 4;	

		default:
			return 99;
		}
	}

}
