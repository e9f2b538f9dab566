/*
 * Collects the groups parsed from one hardware scan document. Single groups (component id, LPAR,
 * operating system, VM guest) are stored by setters, and a later set replaces an earlier one.
 * Repeated groups go into lists created in the constructor, so the list getters never return null.
 * isHwScanDataConsistent decides whether the collected data is usable.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HwResultInfo {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * These stay null until the matching group has been parsed and set.
	 */
	private ComponentID componentID = null;
	private List<PhysicalProcessor> physicalProcessors = null;
	private List<VirtualMachine> virtualMachines = null;
	private List<VirtualLayer> virtualLayers = null;
	private List<LogicalDomain> logicalDomains = null;
	private Lpar lpar = null;
	private OperatingSystem operatingSystem = null;
	private VirtualMachineGuest virtualMachineGuest = null;

	public HwResultInfo() {
		super();

		physicalProcessors = new LinkedList<PhysicalProcessor>();
		virtualMachines = new LinkedList<VirtualMachine>();
		virtualLayers = new LinkedList<VirtualLayer>();
		logicalDomains = new LinkedList<LogicalDomain>();
	}

	public ComponentID getComponentID() {
		return componentID;
	}

	public void setComponentID(ComponentID componentID) {
		this.componentID = componentID;
	}

	public void addPhysicalProcessor(PhysicalProcessor processor) {
		physicalProcessors.add(processor);
	}

	public void addVirtualMachine(VirtualMachine vm) {
		virtualMachines.add(vm);
	}

	/**
	 * Sorting after each insert keeps the list ordered by VirtualLayer's compareTo;
	 * Collections.sort is stable, so equal layers keep their insertion order.
	 */
	public void addVirtualLayer(VirtualLayer vl) {
		virtualLayers.add(vl);
		Collections.sort(virtualLayers);
	}

	public Lpar getLpar() {
		return lpar;
	}

	public void setLpar(Lpar lpar) {
		this.lpar = lpar;
	}

	public OperatingSystem getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(OperatingSystem operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public VirtualMachineGuest getVirtualMachineGuest() {
		return virtualMachineGuest;
	}

	public void setVirtualMachineGuest(VirtualMachineGuest virtualMachineGuest) {
		this.virtualMachineGuest = virtualMachineGuest;
	}

	/**
	 * The getters return the live lists, so changes made by a caller are visible here.
	 */
	public List<PhysicalProcessor> getPhysicalProcessors() {
		return physicalProcessors;
	}

	public List<VirtualMachine> getVirtualMachines() {
		return virtualMachines;
	}

	public List<VirtualLayer> getVirtualLayers() {
		return virtualLayers;
	}

	public List<LogicalDomain> getLogicalDomains() {
		return logicalDomains;
	}

	/**
	 * Only active domains are stored. An inactive one returns false and is dropped, and the parser
	 * logs that rejection.
	 */
	public boolean addLogicalDomain(LogicalDomain ldom) {	
		if (ldom.isLdomActive() ) {
			return logicalDomains.add(ldom);
		}
		return false;		  
	}

	/**
	 * Returns false when the LPAR is missing or inconsistent, when a stored active domain is
	 * inconsistent, or when there are no physical processors on a system that is not OS/400. It
	 * expects operatingSystem to be set, because its type is read. For example, type "OS400"
	 * lowercases to contain "os400", so an empty processor list passes.
	 */
	public boolean isHwScanDataConsistent() {

		// Don't allow null Lpar data
		if (lpar == null) {
			return false;
		}
		// Check Lpar data is consistent
		if (!lpar.isConsistent()) {
			return false;
		}
		// Check all the active Logical Domain info supplied is consistent (if any)
		for (LogicalDomain ldom : logicalDomains) {
			if (!ldom.isConsistent() && ldom.isLdomActive() ) {
				return false;
			}
		}
		// Physical processors are required, except on OS/400
		if (!operatingSystem.getType().toLowerCase(Locale.US).contains("os400")
				&& (null == physicalProcessors || 0 == physicalProcessors.size()))
			return false;

		return true;
	}
} // HwResultInfo
