package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.text.ParseException;

public class VirtualMachineGuest extends HwScanXmlElement {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static final String HYPERVISOR_TYPE = "HypervisorType";
	public static final String UUID = "UUID";
	public static final String CAPACITY_IN_CORES = "CapacityInCores";
	public static final String RSET_ID = "RsetID";
	public static final String RSET_CPU_COUNT = "RsetCpuCount";

	@Override
	public String[] getSupportedAttributes() {
		return SUPPORTED_ATTRIBUTES;
	};

	private static final String[] SUPPORTED_ATTRIBUTES = { HYPERVISOR_TYPE,
			UUID, CAPACITY_IN_CORES, RSET_ID, RSET_CPU_COUNT };

	/**
	 * This method is used to obtain the VirtualMachineGuest's attribute
	 * HypervisorType
	 */
	public String getHypervisorType() {
		return getAttribute(HYPERVISOR_TYPE);
	}

	/**
	 * This method is used to obtain the VirtualMachineGuest's attribute UUID
	 * 
	 */
	public String getUUID() {
		return getAttribute(UUID);
	}

	/**
	 * This method is used to obtain the VirtualMachineGuest's attribute
	 * CapacityInCores
	 */
	public long getCapacityInCores() throws ParseException {
		return getCapacity(CAPACITY_IN_CORES);
	}

	/**
	 * This method is used to obtain the VirtualMachineGuest's attribute RsetID
	 */
	public String getRsetID() {
		return getAttribute(RSET_ID);
	}

	/**
	 * This method is used to obtain the VirtualMachineGuest's attribute
	 * RsetCpuCount
	 */
	public long getRsetCpuCount() throws ParseException {
		return getCapacity(RSET_CPU_COUNT);
	}

	@Override
	public boolean isConsistent() {
		return true;
	}

}
