package com.ibm.license.mgmt.vmmanager.vmware;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.util.bfi.vmmanager.model.LicensesInfo;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.ClusterAttribute;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.DataCenterAttribute;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.FolderAttribute;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.HostAttribute;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.LicenseAttribute;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.ObjectType;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.VmAttribute;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.WebServiceException;

class DataCollector {
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	private static final String CLASS_NAME = DataCollector.class.getName();
	
	public Root retrieveData(VimPortType services, ServiceContent content, boolean collectingHostnames, boolean collectingHostSerials, ManagerInfo info) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveData");
		ManagedObjectReference rootFolder = content.getRootFolder();
		
		// Specify host properties
		PropertySpec hostProperties = new PropertySpec();
		hostProperties.setType(ObjectType.HOST_SYSTEM.toString());		
		fillPropertySpecAttributes(hostProperties,
				HostAttribute.HS_NAME,
				HostAttribute.HS_VM,
				HostAttribute.HS_UUID,
				HostAttribute.HS_VENDOR,
				HostAttribute.HS_MODEL,
				HostAttribute.HS_CPUS,
				HostAttribute.HS_CPU_CORES,
				HostAttribute.HS_CPU_PKGS,
				HostAttribute.HS_RUNTIME_STATE				
				);
		if (collectingHostSerials) {
			hostProperties.getPathSet().add(HostAttribute.HS_OTHER_INFO.toString());
		}
		
		// Check if we should collect FT_ROLE property
		boolean collectFtRole = false;
		if( info.getApiVersion() != null ) {
			try {
				String mainVersionPart = info.getApiVersion().split("\\.")[0];
				if (Integer.parseInt(mainVersionPart) >= 4)
					collectFtRole = true;  // collect FT role information only for version 4.x and higher
			} catch (Exception e) {
				// unparsable version: FT role is not collected
			}
		}
		// Specify VM properties
		PropertySpec vmProperties = new PropertySpec();
		vmProperties.setType(ObjectType.VM.toString());		
		fillPropertySpecAttributes(vmProperties,
				collectingHostnames ? VmAttribute.VM_NAME : null,
				VmAttribute.VM_UUID,
				VmAttribute.VM_IP_ADDRESS,
				VmAttribute.VM_NUM_CPU,
				VmAttribute.VM_TEMPLATE,
				VmAttribute.VM_POWER_STATE,	
				collectFtRole ? VmAttribute.FT_ROLE : null
				);
		
		// Specify compute resource properties
		PropertySpec computeResourceProperties = new PropertySpec();
		computeResourceProperties.setType(ObjectType.CLUSTER.toString());		
		fillPropertySpecAttributes(computeResourceProperties,
				ClusterAttribute.CL_NAME,
				ClusterAttribute.CL_HOST
				);

		// Specify folder properties
		PropertySpec folderProperties = new PropertySpec();
		folderProperties.setType(ObjectType.FOLDER.toString());

		fillPropertySpecAttributes(folderProperties,
				FolderAttribute.FOLDER_CHILD_ENTITY,
				FolderAttribute.FOLDER_CHILD_TYPE
				);
		
		// Specify dataCenter properties
		PropertySpec dataCenterProperties = new PropertySpec();
		dataCenterProperties.setType(ObjectType.DATACENTER.toString());
		
		fillPropertySpecAttributes(dataCenterProperties,
			DataCenterAttribute.DC_NAME,
			DataCenterAttribute.DC_HOST_FOLDER				
			);
		
		// Specify a root folder as the entry point
		ObjectSpec startingPoint = new ObjectSpec();
		startingPoint.setObj(rootFolder);
		startingPoint.setSkip(true);
		fillFullSelectionSpec(startingPoint);

		// Create a PropertyFilterSpec using the PropertySpecs and ObjectSpec
		// created above.
		PropertyFilterSpec pfSpec = new PropertyFilterSpec();
		fillPropertyFilterSpecAttributes(pfSpec, hostProperties, vmProperties,computeResourceProperties,folderProperties, dataCenterProperties);
		pfSpec.getObjectSet().add(startingPoint);

		Root root = null;
		try {
		    // Retrieve properties
			List<PropertyFilterSpec> pfSpecsList = new ArrayList<PropertyFilterSpec>();
			pfSpecsList.add(pfSpec);
			List<ObjectContent> result = services.retrieveProperties(content.getPropertyCollector(), pfSpecsList);
			if (result == null) {
				LT.info(CLASS_NAME, "retrieveData", "VMWare API returned empty (NULL) result for data.");
				root = new Root();
				root.setType(VirtualizationType.VMWARE_V_SPHERE);
				return root;
			}
		    root = new HierarchyBuilder().buildModel(result);	    
		}
		catch (InvalidPropertyFaultMsg e) {
			LT.error(CLASS_NAME, "retrieveData", e);
			throw new VmManagerException("CODVM0000E",e);
		} catch (RuntimeFaultFaultMsg e) {
			LT.error(CLASS_NAME, "retrieveData", e);
			throw new VmManagerException("CODVM0000E",e);
		} catch (WebServiceException e) {
			LT.error(CLASS_NAME, "retrieveData", e);
			throw new VmManagerException("CODVM0000E",e);
		} catch (Exception e) {
			LT.error(CLASS_NAME, "retrieveData", e);
			throw new VmManagerException("CODVM0000E",e);
		}
		
		LT.exit(CLASS_NAME, "retrieveData");
		return root;
	}
	
	
	public LicensesInfo retrieveLicensesInfo(VimPortType services, ServiceContent content, String hostId) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveLicensesInfo");

		LicensesInfo licensesInfo = null;
		ManagedObjectReference licenseManager = content.getLicenseManager();
		
		// Specify licensing properties
		PropertySpec licenseProperties = new PropertySpec();
		licenseProperties.setType(ObjectType.LICENSES.toString());		
		fillPropertySpecAttributes(licenseProperties, LicenseAttribute.LIC_LICENSES);
		
		// Specify the license manager as the entry point
		ObjectSpec startingPoint = new ObjectSpec();
		startingPoint.setObj(licenseManager);
		startingPoint.setSkip(false);
		fillFullSelectionSpec(startingPoint);

		// Create a PropertyFilterSpec using the PropertySpecs and ObjectSpec created previously.
		PropertyFilterSpec pfSpec = new PropertyFilterSpec();
		fillPropertyFilterSpecAttributes(pfSpec, licenseProperties);
		pfSpec.getObjectSet().add(startingPoint);
		
		try {
		    // Retrieve properties
			List<PropertyFilterSpec> pfSpecsList = new ArrayList<PropertyFilterSpec>();
			pfSpecsList.add(pfSpec);
			List<ObjectContent> result = services.retrieveProperties(content.getPropertyCollector(), pfSpecsList);
			if (result == null) {
				LT.info(CLASS_NAME, "retrieveLicensesInfo", "VMWare API returned empty (NULL) result for licenses.");
				return licensesInfo;
			}
			licensesInfo = new LicenseBuilder().buildModel(result, hostId);   
		} catch (Exception e) {
			LT.error(CLASS_NAME, "retrieveLicensesInfo", e);
			throw new VmManagerException("CODVM0000E",e);
		}
		
		LT.exit(CLASS_NAME, "retrieveLicensesInfo");
		return licensesInfo;
	}
	
	
	/**
	 * Method that fills all the relationships between objects required to get
	 * full properties of the hierarchy
	 * 
	 * @param spec - ObjectSpec to be filled 
	 * 
	 */
	private void fillFullSelectionSpec(ObjectSpec spec) {
		LT.entry(CLASS_NAME, "fillFullSelectionSpec");
	

	    // * * * Create Node Selection for ResourcePool
	    // Traversal to move from resource pool to nested resource pools
	    spec.getSelectSet().add(createTraversalSpec("resource2resource",
	    		ObjectType.RESOURCE_POOL.toString(), "resourcePool",
				new String[] {"resource2resource", "resource2vm"}));

	    // Traversal to move from resource pool to vm (if there are vms in RP)
	    spec.getSelectSet().add(createTraversalSpec("resource2vm",
	    		ObjectType.RESOURCE_POOL.toString(), "vm",
	    		new String[] {}));
	    
	    // * * * Create Node Selection for ComputeResource
	    // Traversal to move from compute resource to resource pool
	    spec.getSelectSet().add(createTraversalSpec("computeRes2resource",
	    		ObjectType.COMPUTE_RESOURCE.toString(), "resourcePool",
				new String[] {"resource2resource", "resource2vm"}));

	    // Traversal to move from compute resource to host
	    spec.getSelectSet().add(createTraversalSpec("computeRes2Host",
	    		ObjectType.COMPUTE_RESOURCE.toString(), "host",
				new String[] {}));
	    
	    // * * * Create Node Selection for DataCenter
        // Traversal to get to the datacenter's hosts folder
        spec.getSelectSet().add(createTraversalSpec("datacenter2hostFolder",
        		ObjectType.DATACENTER.toString(), "hostFolder",
        		new String[] {"folder2folder"}));

        // Traversal to get to the datacenter's vm folder
        spec.getSelectSet().add(createTraversalSpec("datacenter2vmfolder",
        		ObjectType.DATACENTER.toString(), "vmFolder",
        		new String[] {"folder2folder"}));
        
        //	* * * Create Node Selection for Host
        spec.getSelectSet().add(createTraversalSpec("host2vm",
				ObjectType.HOST_SYSTEM.toString(), "vm",
				new String[] {"folder2folder"}));

		// * * * Create Node Selection for Folder
		// Recurse through the child entities of each folder
		spec.getSelectSet().add(createTraversalSpec("folder2folder",
				ObjectType.FOLDER.toString(), "childEntity",
				new String[] {"folder2folder", "datacenter2hostFolder",
							  "datacenter2vmfolder", "computeRes2Host", "computeRes2resource",
							  "host2vm",
							  "resource2vm"}));

		LT.exit(CLASS_NAME, "fillFullSelectionSpec");
	}
	
	
	
	
	
	/**
	 * Create TraversalSpec that will be selected according to chosen path
	 * 
	 * @param name - Selection set name
	 * @param type - Object type
	 * @param path - Here we choose path starting from object selected
	 * @param selectPath - Names of selection sets to be searched
	 * @return TraversalSpec object
	 */
    private TraversalSpec createTraversalSpec(String name, String type,
                                              String path, String[] selectPath) {
		LT.entry(CLASS_NAME, "createTraversal");
    	TraversalSpec result = new TraversalSpec();
        result.setName(name);
        result.setType(type);
        result.setPath(path);
        result.setSkip(false);
        for (int i = 0; i < selectPath.length; i++) {
        	SelectionSpec s = new SelectionSpec();
        	s.setName(selectPath[i]);
        	result.getSelectSet().add(s);
        }

		LT.exit(CLASS_NAME, "createTraversal");
        return result;
    }
    
    
    /**
     * Utility function that allows to fill list of atributes accepting varargs
     * 
     * @param spec -PropertySpec to be filled
     * @param attrs - Attribute list or array; null entries are skipped
     */
    private void fillPropertySpecAttributes(PropertySpec spec, Object... attrs) {    	
    	for (Object o : attrs) {
    		if (o != null)
    			spec.getPathSet().add(o.toString());
    	}
    }
    
    
    /**
     * Utility function that allows to fill list of property specs accepting varargs
     * 
     * @param spec -PropertyFilterSpec to be filled
     * @param attrs - PropertySpec list or array
     */
    private void fillPropertyFilterSpecAttributes(PropertyFilterSpec spec, PropertySpec... attrs) {    
    	for (PropertySpec o : attrs) {
			spec.getPropSet().add(o);
    	}
    }	
    

	
}
