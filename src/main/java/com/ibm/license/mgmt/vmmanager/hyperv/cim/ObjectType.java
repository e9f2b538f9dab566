package com.ibm.license.mgmt.vmmanager.hyperv.cim;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The WMI classes that the Hyper-V connectors query: the class, its namespace under
 * <code>root</code> and the attributes read, in query order. HYPERV_INFO is the
 * WS-Management Identify answer, not a WMI class.
 */
public enum ObjectType {
	HYPERV_INFO("IdentifyResponse", "cimv2", HyperVInfos.values()),
	HOST_SERVICE("Win32_Service", "cimv2", Win32_Service.values()),
	HOST_COMPUTERSYSTEM("Win32_ComputerSystem", "cimv2", Win32_ComputerSystem.values()),
	HOST_COMPUTERSYSTEMPRODUCT("Win32_ComputerSystemProduct", "cimv2", Win32_ComputerSystemProduct.values()),
	HOST_PROCESSOR("Win32_Processor", "cimv2", Win32_Processor.values()),
	HOST_OPERATINGSYSTEM("Win32_OperatingSystem", "cimv2", Win32_OperatingSystem.values()),
	CLUSTER_RESOURCE("MSCluster_Resource", "MSCluster", MSCluster_Resource.values()),
	CLUSTER_NODE("MSCluster_Node", "MSCluster", MSCluster_Node.values()),
	CLUSTER_NETWORKINTERFACE("MSCluster_NetworkInterface", "MSCluster", MSCluster_NetworkInterface.values()),
	GUEST_COMPUTERSYSTEM("Msvm_ComputerSystem", "virtualization", Msvm_ComputerSystem.values()),
	GUEST_COMPUTERSYSTEM_V2("Msvm_ComputerSystem", "virtualization/v2", Msvm_ComputerSystem.values()),
	GUEST_BIOS_SN("Msvm_VirtualSystemSettingData", "virtualization", Msvm_VirtualSystemSettingData.values()),
	GUEST_BIOS_SN_V2("Msvm_VirtualSystemSettingData", "virtualization/v2", Msvm_VirtualSystemSettingData_V2.values()),
	GUEST_CPU_NUM("Msvm_ProcessorSettingData", "virtualization", Msvm_ProcessorSettingData.values()),
	GUEST_CPU_NUM_V2("Msvm_ProcessorSettingData", "virtualization/v2", Msvm_ProcessorSettingData.values());

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private final String className;
	private final String namespace;
	private final Set<String> classAttributes;

	private ObjectType(String className, String namespace, Enum<?>[] attributes) {
		this.className = className;
		this.namespace = namespace;
		Set<String> names = new LinkedHashSet<String>();
		for (Enum<?> attribute : attributes) {
			names.add(attribute.toString());
		}
		this.classAttributes = Collections.unmodifiableSet(names);
	}

	public String getClassName() {
		return className;
	}

	/**
	 * @return the namespace under <code>root</code>, such as <code>virtualization/v2</code>
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * @return the names of the attributes read, in order
	 */
	public Set<String> getClassAttributes() {
		return classAttributes;
	}
}
