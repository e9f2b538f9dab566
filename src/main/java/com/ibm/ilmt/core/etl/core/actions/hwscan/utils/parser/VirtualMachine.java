package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class VirtualMachine extends HwScanXmlElement {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static final String NAME = "Name";
	public static final String VIRTUAL_MACHINE_ID = "VirtualMachineID";
	public static final String VIRTUAL_CPUS = "VirtualCPUs";
	public static final String STATE = "State";
	public static final String CPUS_CONFIGURED = "CpusConfigured";
	public static final String TYPE = "Type";
	public static final String SHARED_POOL_ID = "SharedPoolID";
	public static final String SHARED_POOL_CAPACITY_IN_CORES = "SharedPoolCapacityInCores";

	public static final String STATE_ON = "On";
	public static final String STATE_OFF = "Off";

	@Override
	public String[] getSupportedAttributes() {
		return SUPPORTED_ATTRIBUTES;
	};

	private static final String[] SUPPORTED_ATTRIBUTES = { NAME,
			VIRTUAL_MACHINE_ID, VIRTUAL_CPUS, STATE, CPUS_CONFIGURED, TYPE,
			SHARED_POOL_ID, SHARED_POOL_CAPACITY_IN_CORES };

	/**
	 * This method is used to obtain the VirtualMachine's attribute "Name"
	 */
	public String getName() {
		return getAttribute(NAME);
	}

	/**
	 * This method is used to obtain the VirtualMachine's attribute
	 * VirtualMachineID
	 */
	public String getVirtualMachineID() {
		return getAttribute(VIRTUAL_MACHINE_ID);
	}

	/**
	 * This method is used to obtain the VirtualMachine's attribute Type
	 */
	public String getType() {
		return getAttribute(TYPE);
	}

	/**
	 * This method is used to obtain the VirtualMachine's attribute
	 * SharePoolID
	 */
	public String getSharePoolID() {
		return getAttribute(SHARED_POOL_ID);
	}

	/**
	 * This method is used to obtain the VirtualMachine's attribute VirtualCPUs
	 * 
	 */
	public long getVirtualCpus() throws ParseException {
		long capacity = -100;
		String capString = getAttribute(VIRTUAL_CPUS);
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		if (capString != null && capString.length() > 0) {
			capacity = (long) (100 * format.parse(capString).doubleValue());
		}
		return capacity;
	}

	/**
	 * This method is used to obtain the VirtualMachine's attribute
	 * SharedPoolCapacityInCores
	 * 
	 */
	public long getSharedPoolCapacityInCores() throws ParseException {
		long capacity = -100;
		String capString = getAttribute(SHARED_POOL_CAPACITY_IN_CORES);
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		if (capString != null && capString.length() > 0) {
			capacity = (long) (100 * format.parse(capString).doubleValue());
		}
		return capacity;
	}

	/**
	 * This method is used to obtain the VirtualMachine's attribute State
	 * 
	 */
	public String getState() {
		return getAttribute(STATE);
	}

	/**
	 * This method is used to obtain the VirtualMachine's attribute
	 * CpusConfigured
	 * 
	 */
	public long getCpusConfigured() throws ParseException {
		long capacity = -100;
		String capString = getAttribute(CPUS_CONFIGURED);
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		if (capString != null && capString.length() > 0) {
			capacity = (long) (100 * format.parse(capString).doubleValue());
		}
		return capacity;
	}

	@Override
	public boolean isConsistent() {
		return true;
	}

}
