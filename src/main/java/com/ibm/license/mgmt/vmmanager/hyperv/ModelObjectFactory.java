package com.ibm.license.mgmt.vmmanager.hyperv;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.MSCluster_NetworkInterface;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.MSCluster_Node;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Msvm_ComputerSystem;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Msvm_ProcessorSettingData;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Msvm_VirtualSystemSettingData;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Msvm_VirtualSystemSettingData_V2;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Win32_ComputerSystem;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Win32_ComputerSystemProduct;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Win32_Processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * Constructs specific virtual objects using attribute values. 
 * 
 *
 */
public class ModelObjectFactory {
	private static final String CLASS_NAME = ModelObjectFactory.class.getName();
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;	
	
	private static final String HOST_DOMAIN_SEPARATOR = ".";
	private static String domainName;
	
	public static void resetDomainName() {
		ModelObjectFactory.domainName = "";
	}
	
	/**
	 * Constructs Cluster object.
	 * 
	 * @param props Collection of attributes names (keys) and values (values in properties map).
	 * @return New instance of Cluster object.
	 */
	public static Cluster getCluster(Properties props) {
		LT.entry(CLASS_NAME,"getCluster");
		
		Cluster cluster = new Cluster();
		cluster.setType(VirtualizationType.MICROSOFT_HYPER_V);
		
		Iterator iter = props.keySet().iterator();
		String attribute = null;
		while ( iter.hasNext() ) {
			attribute = (String)iter.next();
			if ( attribute
					.equalsIgnoreCase("ObjectGUID") ) {
				cluster.setExtId(props.getProperty(attribute));
			}else if (attribute
					.equalsIgnoreCase("Name")) {
				cluster.setName(props.getProperty(attribute));
			}
		}
		LT.exit(CLASS_NAME,"getCluster");
		return cluster;
	}	
	
	/**
	 * Process properties of MSCluster_Nodes and retrieves host names so later 
	 * correct hosts implementation connected with cluster can be retrieved. 
	 * 
	 * @param propertiesList List of properties collections.
	 * 
	 * @return distinct list of host names of nodes being registered in the cluster. 
	 */
	public static Set<String> getClusterHostsIds(List<Properties> propertiesList){
		LT.entry(CLASS_NAME,"getClusterHostsIds");

		Set<String> clusterHostsIds = new HashSet<String>();

		for (Properties hostProperties : propertiesList) {
			String clusterHostId = hostProperties.getProperty(MSCluster_Node.NODE_NAME.toString());

			clusterHostsIds.add(clusterHostId.toLowerCase(Locale.US).concat(domainName));
		}

		LT.exit(CLASS_NAME,"getClusterHostsIds");

		return clusterHostsIds;
	}
	
	/**
	 * Retrieves IP addresses for the hosts in the cluster.
	 * 
	 * 
	 * @param propertiesList List of properties collections with interface description to the cluster.
	 * 
	 * @return Mapping between host name and its IP addresses.
	 */
	public static Map<String, List<String>> getClusterHostsIPAddr(List<Properties> propertiesList){
		LT.entry(CLASS_NAME,"getClusterHostsIPAddr");

		Map<String, List<String>> clusterHostToIPAddrMap = new HashMap<String, List<String>>();
		List<String> l = null;
		
		for(Properties props: propertiesList){
			String hostId = props.getProperty(MSCluster_NetworkInterface.HOST_ID.toString());
			String hostIPAddr = props.getProperty(MSCluster_NetworkInterface.HOST_IP_ADDRESS.toString());
			String stateString = props.getProperty(MSCluster_NetworkInterface.STATE.toString());
			
			boolean process = true;
			if(stateString != null){
				try{
					Long stateLong = Long.parseLong(stateString);
					//only interfaces in state -1 or 3 are processed; an unparsable state is ignored
					if(stateLong != -1 && stateLong != 3){
						process = false;
					}
				}
				catch(Exception e){
				}
			}
			
			if(process){
				if(clusterHostToIPAddrMap.get(hostId.toLowerCase(Locale.US).concat(domainName)) == null){
					l = new ArrayList<String>();
					l.add(hostIPAddr);
					clusterHostToIPAddrMap.put(hostId.toLowerCase(Locale.US).concat(domainName), l);
				}
				else{
					l = clusterHostToIPAddrMap.get(hostId.toLowerCase(Locale.US).concat(domainName));
					l.add(hostIPAddr);
				}
			}
			else{
				LT.info("Skipping processing of the host: " + hostId + " ip: " + hostIPAddr + 
						" from hyper-v cluster because of invalid connection state (" + stateString + ")");
			}
		}
		
		LT.exit(CLASS_NAME,"getClusterHostsIPAddr");

		return clusterHostToIPAddrMap;
	}
	
	/**
	 * Constructs Host object.
	 * 
	 * @param hostProps Properties representing attributes of Win32_ComputerSytem.
	 * @param procProps Properties representing attributes of Win32_Processor.
	 * @param hostProductProps Properties representing attributes of Win32_ComputerSystemProduct (may be null).
	 * @return New instance of Host object.
	 */
	public static Host getHost(Properties hostProps, Properties procProps, Properties hostProductProps) {
		LT.entry(CLASS_NAME,"getHost");
		
		Host host = new Host();
		host.setType(VirtualizationType.MICROSOFT_HYPER_V);
		
		Iterator iter = hostProps.keySet().iterator();
		String attribute = null;
		String value = null;
		while ( iter.hasNext() ) {
			attribute = (String)iter.next();
			value = hostProps.getProperty(attribute);
			if ( attribute
					.equalsIgnoreCase(Win32_ComputerSystem.MANUFACTURER.toString()) ) {
				if(!value.equalsIgnoreCase("empty")){
					host.setVendor(value);
				}
				else{
					host.setVendor(null);
				}
			}else if (attribute
					.equalsIgnoreCase(Win32_ComputerSystem.MODEL.toString())) {
				if(!value.equalsIgnoreCase("empty")){
					host.setModel(value);
				}
				else{
					host.setModel(null);
				}
			}else if (attribute
						.equalsIgnoreCase(Win32_ComputerSystem.NAME.toString())) {
				host.setHostName(value.toLowerCase(Locale.US));
			}else if (attribute
					.equalsIgnoreCase(Win32_ComputerSystem.NUM_OF_PROC.toString())) {
				host.setCpuNumber(Integer.parseInt(value));
			}
			else if (attribute
					.equalsIgnoreCase(Win32_ComputerSystem.DOMAIN.toString())) {				
				if (value != null && !value.equals("")){//domain registered					
					domainName = HOST_DOMAIN_SEPARATOR.concat(value).toLowerCase(Locale.US);
				}else{ //no domain
					domainName = "";
				}
			}
		}
		
		host.setHostName(host.getHostName().concat(domainName));	
		host.setExtId(host.getHostName());
		
		iter = procProps.keySet().iterator();
		while ( iter.hasNext() ) {
			attribute = (String)iter.next();
			value = procProps.getProperty(attribute);
			if ( attribute
					.equalsIgnoreCase(Win32_Processor.NAME.toString()) ) {
				host.setCpuDescription(value);
			}else if ( attribute
					.equalsIgnoreCase(Win32_Processor.NUM_OF_CORES.toString()) ) {
				host.setTotalCores(Integer.parseInt(value) * host.getCpuNumber());
			}
		}
		
		if(hostProductProps != null){
			iter = hostProductProps.keySet().iterator();
			while ( iter.hasNext() ) {
				attribute = (String)iter.next();
				value = hostProductProps.getProperty(attribute);
				if ( attribute
						.equalsIgnoreCase(Win32_ComputerSystemProduct.IDENTIFICATION_NUMBER.toString()) && value != null && value.length() > 0) {
					host.setSerialNumber(value);
				}
			}
		}
		LT.exit(CLASS_NAME,"getHost");
		return host;
	}

	/**
	 * Constructs Guest objects.
	 * 
	 * @param props List of properties (each property collection representing one instance) containing Msvm_ComputerSystem attributes. 
	 * @param biosProps List of properties (each property collection representing one instance) containing Msvm_VirtualSystemSettingData or Msvm_VirtualSystemSettingData_V2 attributes.
	 * @param cpuProps List of properties (each property collection representing one instance) containing Msvm_ProcessorSettingData attributes.
	 * @param isHypervV2 Flag indicating whether set of biosProps belongs to Msvm_VirtualSystemSettingData or Msvm_VirtualSystemSettingData_V2 instances
	 * @return Map between guest id (VM_ID) and guest object.
	 */
	public static Map<String, Guest> getHostGuests(List<Properties> props, List<Properties> biosProps, List<Properties> cpuProps, boolean isHypervV2) {
		LT.entry(CLASS_NAME,"getHostGuests");
		
		Map<String, Guest> idToGuestMap = new HashMap<String, Guest>();
		String vmId;
		for(Properties guestProps: props){
			Guest guest = new Guest();
			guest.setType(VirtualizationType.MICROSOFT_HYPER_V);
			
			vmId = guestProps.getProperty(Msvm_ComputerSystem.VM_ID.toString());
			
			idToGuestMap.put(vmId, guest);
		}
		
		for(Properties biosProperties: biosProps){
			String BIOSSerialNumber;
			String BIOSGUID;
			if(!isHypervV2){		
				vmId = biosProperties.getProperty(Msvm_VirtualSystemSettingData.VM_ID.toString());				
				BIOSSerialNumber = biosProperties.getProperty(Msvm_VirtualSystemSettingData.BIOS_SN.toString());
				BIOSGUID = biosProperties.getProperty(Msvm_VirtualSystemSettingData.BIOS_GUID.toString());
			}
			else{
				vmId = biosProperties.getProperty(Msvm_VirtualSystemSettingData_V2.VM_ID.toString());
				BIOSSerialNumber = biosProperties.getProperty(Msvm_VirtualSystemSettingData_V2.BIOS_SN.toString());
				BIOSGUID = biosProperties.getProperty(Msvm_VirtualSystemSettingData_V2.BIOS_GUID.toString());
			}
		    if(vmId != null && !vmId.isEmpty()){
		    	if (BIOSSerialNumber == null || BIOSSerialNumber.isEmpty()) {
					BIOSSerialNumber = "GUEST_ID_NULL_OR_EMPTY";
					LT.info(
							"getHostGuests","Empty BIOS serial number for vmId " + vmId);
				}
		    	
		    	//If UUID is present set it in alternate identifier field
		    	if(BIOSGUID != null)
		    		BIOSGUID = BIOSGUID.replace("{", "").replaceAll("}", "").toLowerCase(Locale.US);
	            if(idToGuestMap.get(vmId) != null){
	            	idToGuestMap.get(vmId).setExtId(BIOSSerialNumber);
	            	idToGuestMap.get(vmId).setAlternateUUID(BIOSGUID);
	            }
	            else{
	            	Guest guest = new Guest();
					guest.setType(VirtualizationType.MICROSOFT_HYPER_V);
					guest.setExtId(BIOSSerialNumber);
					guest.setAlternateUUID(BIOSGUID);
					idToGuestMap.put(vmId, guest);
	            }
	        }
		}
		
		String instanceId;
		String cpuNum;
		for(Properties cpuProperties: cpuProps){
			instanceId = cpuProperties.getProperty(Msvm_ProcessorSettingData.INSTANCE_ID.toString());
			cpuNum = cpuProperties.getProperty(Msvm_ProcessorSettingData.CPU_NUM.toString());
			
			for(Map.Entry<String, Guest> entry: idToGuestMap.entrySet()){
				if(instanceId.contains(entry.getKey())){
					entry.getValue().setCPUNum(
									Integer.parseInt(cpuNum));
					break;
				}
			}
		}
		
		LT.exit(CLASS_NAME,"getHostGuests");
		
		return idToGuestMap;
	}
}
