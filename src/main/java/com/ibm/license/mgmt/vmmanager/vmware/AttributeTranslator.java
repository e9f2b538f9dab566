/*
 * Fills model objects from vSphere property results and collects child object IDs. The public
 * translate walks each DynamicProperty in turn. Arrays of managed object references give up their
 * ID strings, which are returned so the caller can walk on to the children. License info arrays
 * become License objects added to a LicensesInfo. Every other property goes to a type-specific
 * overload, which looks up the attribute enum by property name and sets the matching field.
 * createLicense maps a license's cost unit to a metric type and a name suffix.
 */
package com.ibm.license.mgmt.vmmanager.vmware;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.ModelObject;
import com.ibm.license.mgmt.util.aggregation.MetricType;
import com.ibm.license.mgmt.util.bfi.vmmanager.model.License;
import com.ibm.license.mgmt.util.bfi.vmmanager.model.LicensesInfo;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.ClusterAttribute;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.DataCenterAttribute;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.HostAttribute;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.VmAttribute;
import com.vmware.vim25.ArrayOfHostCpuPackage;
import com.vmware.vim25.ArrayOfHostSystemIdentificationInfo;
import com.vmware.vim25.ArrayOfLicenseManagerLicenseInfo;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ElementDescription;
import com.vmware.vim25.HostCpuPackage;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemIdentificationInfo;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachinePowerState;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AttributeTranslator {
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	private static final String CLASS_NAME = AttributeTranslator.class.getName();
	private static String editionPrefix = "IBM_GENERATED|VMWare|";
	private static String unlimitedCoresUnit = "cpuPackage";
	private static String limitedCoresPrefix = unlimitedCoresUnit + ":";
	private static String limitedCoresSuffix = "core";
	/**
	 * Matches a per-CPU core limit with a positive count and no leading zero, e.g.
	 * "cpuPackage:16core"; "cpuPackage:0core" does not match.
	 */
	private static Pattern limitedCoresPattern = Pattern.compile(limitedCoresPrefix + "[1-9]\\d*" + limitedCoresSuffix);
	private static String instancesUnit = "server";
	/**
	 * Used in place of a reported total of zero, which createLicense treats as unlimited.
	 */
	private static int licenseUnlimitedNumber = 999999;
	
	public List<String> translate(List< DynamicProperty > props, ModelObject mo) {
		List<String> childIDs = new LinkedList<String>();
		
		// A null property list yields an empty, still modifiable list rather than null.
		if (props == null) {
			return childIDs;
		}
		
		for (DynamicProperty prop : props) {
			// Reference arrays are only harvested for child IDs; the continue keeps them out of
			// the attribute dispatch below.
			if (prop.getVal() instanceof ArrayOfManagedObjectReference) {
				ArrayOfManagedObjectReference arr = (ArrayOfManagedObjectReference) prop.getVal(); 
				List<ManagedObjectReference> refs = arr.getManagedObjectReference();
				if (refs == null) {
					continue;
				}
					
				for (ManagedObjectReference ref : refs) {
					// IDs are added in property order and duplicates are kept.
					childIDs.add(ref.getValue());
				}
				continue;
			}
			
			if ((mo instanceof LicensesInfo) && (prop.getVal() instanceof ArrayOfLicenseManagerLicenseInfo)) {
				ArrayOfLicenseManagerLicenseInfo licensesArray = (ArrayOfLicenseManagerLicenseInfo) prop.getVal();
				List<LicenseManagerLicenseInfo> licenses = licensesArray.getLicenseManagerLicenseInfo();
				for (LicenseManagerLicenseInfo license : licenses) {
					((LicensesInfo) mo).add(createLicense(license));
				}
			}
			
			if (mo instanceof Cluster) {
				translate(prop, (Cluster) mo);
			} else if (mo instanceof Host) {
				translate(prop, (Host) mo);
			} else if (mo instanceof Guest) {
				translate(prop, (Guest) mo);
			} else if (mo instanceof HierarchyBuilder.DataCenter) {
				translate(prop, (HierarchyBuilder.DataCenter) mo);
			}
		}
		return childIDs;
	}
	
	
	
	private void translate(DynamicProperty prop, Cluster cluster) {
		ClusterAttribute attr = ClusterAttribute.getByName(prop.getName());
		if (ClusterAttribute.CL_NAME.equals(attr)) {
			// The cluster name also serves as its external ID, so two clusters with the same name
			// get the same ID.
			cluster.setName((String) prop.getVal());
			cluster.setExtId(cluster.getName());
		}
	}

	private void translate(DynamicProperty prop, Host host) {
		HostAttribute attr = HostAttribute.getByName(prop.getName());
		switch (attr) {
		case HS_CPU_CORES:
			host.setTotalCores(((Short) prop.getVal()).shortValue());
			break;
		case HS_CPU_PKGS:
			host.setCpuNumber(((Short) prop.getVal()).shortValue());
			break;
		case HS_CPUS:
			ArrayOfHostCpuPackage packs = (ArrayOfHostCpuPackage) prop.getVal();
			// Only the first CPU package is read, so vendor and description assume all packages
			// match; a later HS_VENDOR property overwrites this vendor.
			HostCpuPackage pack = (HostCpuPackage) packs.getHostCpuPackage().get(0);
			host.setVendor(pack.getVendor());
			host.setCpuDescription(pack.getDescription());
			break;
		case HS_MODEL:
			host.setModel((String) prop.getVal());
			break;
		case HS_OTHER_INFO:
			ArrayOfHostSystemIdentificationInfo hostInfos = (ArrayOfHostSystemIdentificationInfo) prop.getVal();
			if(hostInfos != null && hostInfos.getHostSystemIdentificationInfo() != null){
				for (HostSystemIdentificationInfo hostInfo : hostInfos.getHostSystemIdentificationInfo()){
					ElementDescription el = hostInfo.getIdentifierType();
					// Only identifiers keyed "ServiceTag" (any case) are used; "unknown", "none"
					// and empty values are skipped, and if several qualify the last one wins.
					if(el != null && el.getKey() != null && el.getKey().equalsIgnoreCase("ServiceTag")){
						String value = hostInfo.getIdentifierValue();
						if(value != null && value.length() > 0 && !value.equalsIgnoreCase( "unknown") && !value.equalsIgnoreCase("none")){
							host.setSerialNumber(value);
						}
					}
				}
			}
			break;
		case HS_RUNTIME_STATE:
			// The vSphere state's text value is looked up in the model's own connection state
			// enum.
			host.setConnectionState(Host.ConnectionState.getInstanceByText(((HostSystemConnectionState) prop.getVal()).value()));
			break;
		case HS_NAME:
			// A host name already set is kept; only a missing one is taken from the host property.
			if(host.getHostName() == null){	
				host.setHostName((String) prop.getVal());
			}
			break;
		case HS_UUID:
			host.setExtId((String) prop.getVal());
			break;
		case HS_VENDOR:
			host.setVendor((String) prop.getVal());
			break;
		default:
			break;
		}
	}

	private void translate(DynamicProperty prop, Guest guest) {
		VmAttribute attr = VmAttribute.getByName(prop.getName());
		switch (attr) {
		case VM_IP_ADDRESS:
			guest.setIpAddress((String) prop.getVal());
			break;
		case VM_NUM_CPU:
			guest.setCPUNum((Integer) prop.getVal());
			break;
		case VM_UUID:
			// Lowercasing with a fixed locale gives the same ID whatever the default locale is,
			// and a null UUID stays null.
			guest.setExtId((String) prop.getVal() == null ? null : ((String) prop.getVal()).toLowerCase(Locale.US) );
			break;
		case VM_NAME:
			guest.setHostname((String) prop.getVal());
			break;
		case FT_ROLE:
			guest.setFtRole( prop.getVal() == null ? null : (Integer) prop.getVal());
			break;
		case VM_TEMPLATE:
			// A missing template flag is read as not a template.
			guest.setTemplate( prop.getVal() == null ? false : ((Boolean) prop.getVal()).booleanValue() );
			break;
		case VM_POWER_STATE:		
			// Only the powered-off value maps to VMWARE_POWERED_OFF; a null state and every other
			// power state become DEFAULT.
			guest.setState(	 prop.getVal() == null ? 
							 Guest.State.DEFAULT : 
							((VirtualMachinePowerState) prop.getVal()).value().equals(Guest.State.VMWARE_POWERED_OFF.getText()) ? 
							Guest.State.VMWARE_POWERED_OFF : Guest.State.DEFAULT );
			break;
		
		default:
			break;
		}
	}	
	
	private void translate(DynamicProperty prop, HierarchyBuilder.DataCenter dataCenter) {
		DataCenterAttribute attr = DataCenterAttribute.getByName(prop.getName());
		switch (attr) {
		case DC_NAME:
			dataCenter.setName((String) prop.getVal());
			break;	
		case DC_HOST_FOLDER:
			ManagedObjectReference ref = (ManagedObjectReference) prop.getVal();	
			// The host folder is stored as its reference value string, or null when the property
			// holds no reference.
			dataCenter.setHostFolderId(ref != null ? ref.getValue() : null);
			break;
		default:
			break;
		}
	}
	
	private License createLicense(LicenseManagerLicenseInfo externalInfo) {
		License license = new License();	
		
		String costUnit = externalInfo.getCostUnit();		
		String nameSuffix = "";
		MetricType metricType = MetricType.OTHER;
		
		// "cpuPackage" maps to SOCKET with no core cap, the "cpuPackage:Ncore" form to SOCKET with
		// a cap, "server" to INSTANCE, and anything else to OTHER.
		if (unlimitedCoresUnit.equals(costUnit)) {
			nameSuffix = " (unlimited cores per CPU)";
			metricType = MetricType.SOCKET;
		} else if (limitedCoresPattern.matcher(costUnit).matches()) {
			String coresString = costUnit.substring(limitedCoresPrefix.length());
			// Trace: "cpuPackage:16core" drops the prefix to give "16core", then strips the
			// four-character suffix to give "16", so the name ends " (1 - 16 cores per CPU)".
			String coresNumberString = coresString.substring(0, coresString.length() - limitedCoresSuffix.length());
			String coresLimit = "limited";
			// The pattern guarantees digits, so parsing fails only when the number overflows an
			// int; the suffix then reads " (limited cores per CPU)".
			try {
				coresLimit = "1 - " + Integer.parseInt(coresNumberString);
			} catch (NumberFormatException e) {
				LT.warning(CLASS_NAME, "createLicense()", "Unable to parse VMWare license cores limit, omitting it");
			}
			nameSuffix = " (" + coresLimit + " cores per CPU)";
			metricType = MetricType.SOCKET;
		} else if (instancesUnit.equals(costUnit)) {
			metricType = MetricType.INSTANCE;
		}
		
		license.setName(externalInfo.getName() + nameSuffix);
		// e.g. an edition key K becomes "IBM_GENERATED|VMWare|K".
		license.setEdition(editionPrefix + externalInfo.getEditionKey());
		license.setMetricType(metricType);
		// For OTHER the raw cost unit is kept, so units that are not recognised still appear in
		// the license.
		license.setMetricTypeString(MetricType.OTHER.equals(metricType ) ? costUnit : metricType.toString());
		license.setExtId(externalInfo.getLicenseKey());
		// A total of zero becomes 999999, so it shows as effectively unlimited rather than as no
		// capacity.
		license.setTotal(externalInfo.getTotal() == 0 ? licenseUnlimitedNumber : externalInfo.getTotal());
		license.setUsed(externalInfo.getUsed());
				
		return license;
	}
	
}
