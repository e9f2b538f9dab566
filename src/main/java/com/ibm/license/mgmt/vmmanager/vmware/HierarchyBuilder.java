package com.ibm.license.mgmt.vmmanager.vmware;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.ModelObject;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.ObjectType;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ObjectContent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class for building tree-like structure associated with instances
 * received from VMware server.
 *
 */
public class HierarchyBuilder {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = HierarchyBuilder.class.getName();
	
	private AttributeTranslator translator = new AttributeTranslator();

    private Map<String, ModelObject> keyToMo = new LinkedHashMap<String, ModelObject>();
    private Map<String, List<String>> keyToChildren = new HashMap<String, List<String>>();
    private Root root = new Root();
    
    /**
     * Represents a data center VM group 
     */
    public static class DataCenter extends ModelObject {
    	private String name;
		private String hostFolderId;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
		public String getHostFolderId() {
			return hostFolderId;
		}

		public void setHostFolderId(String hostFolderId) {
			this.hostFolderId = hostFolderId;
		}

		@Override
		public List<? extends ModelObject> getChildren() {
			throw new UnsupportedOperationException("This operation is not permitted");
		}

		@Override
		public void setParent(ModelObject parent) {
			throw new UnsupportedOperationException("This operation is not permitted");
	
		}
    }

    public Root buildModel(List<ObjectContent> data) {

        LT.entry(CLASS_NAME, "buildModel");

        root.setType(VirtualizationType.VMWARE_V_SPHERE);

        readObjectContent(data);

        reprocessModelData();

        LT.exit(CLASS_NAME, "buildModel");

        return root;
    }

    /**
     * Takes VMware servers response converts it to model instances data.
     * 
     * @param data
     */
    private void readObjectContent(List<ObjectContent> data) {

        for (ObjectContent content : data) {
            String id = content.getObj().getValue();
            String typeString = content.getObj().getType();
            ObjectType type = null;
            
            ModelObject model = null;

            switch (type = ObjectType.getByIdentifier(typeString)) {

            case VM:
                model = new Guest();
                keyToChildren.put(id, parseParams(content.getPropSet(), type, model));
                break;
            case HOST_SYSTEM:
                model = new Host();
                root.add((Host)model);
                keyToChildren.put(id, parseParams(content.getPropSet(), type, model));
                break;
            case CLUSTER:
            	model = new Cluster();
                root.add((Cluster)model);
                keyToChildren.put(id, parseParams(content.getPropSet(), type, model));
                break;
            case FOLDER:
            	model = null;
                keyToChildren.put(id, parseParams(content.getPropSet(), type, null));
                break;
            case DATACENTER:
            	model = new DataCenter();
            	keyToChildren.put(id, parseParams(content.getPropSet(), type, model));
            	break;               	
            default:
            }

            if (model != null) {
                model.setType(VirtualizationType.VMWARE_V_SPHERE);            	
                keyToMo.put(id, model);
            }
        }

    }
  
	/**
	 * Model need to be reprocessed to recreate the structure 
	 * (as the information can be spread over multiple content objects)
	 */
    private void reprocessModelData() {
		for (Map.Entry<String, ModelObject> entry : keyToMo.entrySet()) {
			if (entry.getValue() instanceof Host) {
				// for host let's add VMs to the host
				reprocessHostItem(entry.getKey(), (Host) entry.getValue());
			} 
			else if (entry.getValue() instanceof Cluster) {
				// for cluster let's add hosts to the cluster
				reprocessClusterItem(entry.getKey(), (Cluster) entry.getValue());
			}
			else if (entry.getValue() instanceof DataCenter) {
				// for data center prefix names of contained clusters with the data center name
				reprocessDataCenterItem((DataCenter) entry.getValue());
			}

		}
	}
  
	/**
	 * Reprocess data center model instance data
	 * 
	 * @param dataCenter
	 */
    private void reprocessDataCenterItem(DataCenter dataCenter) {
    	
    	reprocessDataCenterItemRecur(dataCenter, dataCenter.getHostFolderId(), 1);
    	
	}

	/**
     * Recursive part of data center reprocessing. Recursion is limited to 100 folder nesting levels
     * 
     * @param dataCenter
     * @param groupId
     * @param recurCount
     */
    private void reprocessDataCenterItemRecur(DataCenter dataCenter, String groupId, int recurCount) {
    	if(recurCount > 100) {
    		return;
    	}
    	for (String subGroupId : getChildrenByModelId(groupId)) {
    		ModelObject mo = keyToMo.get(subGroupId);
    		if(mo == null) {
    			reprocessDataCenterItemRecur(dataCenter, subGroupId, recurCount + 1);
    		}
    		if(mo instanceof Cluster) {
    			Cluster cluster = (Cluster)keyToMo.get(subGroupId);
    			if(cluster != null) {
    				cluster.setName(dataCenter.getName() + "/" + cluster.getName());
    				cluster.setExtId(cluster.getName());
    			}
    		}
    	}
    	
	}

	/**
     * Adds guest content objects to the newly created host model object.
     *
     * @param modelId
     * @param host
     */
    private void reprocessHostItem(String modelId, Host host) {
        for (String childId : getChildrenByModelId(modelId)) {
        	Guest child = (Guest)keyToMo.get(childId);
            if (child != null) {
                host.add(child);
            } else {
                LT.info(CLASS_NAME, "buildModel", String
                        .format("VM with ID = %s was not found in VM manager (hosted on machine = %s). Account"
                                + " with limited privileges used ?", childId, host.getHostName()));
            }
        }
    }

    /**
     * Adds host content objects to the newly created cluster model object.
     *
     * @param modelId
     * @param cluster
     */
    private void reprocessClusterItem(String modelId, Cluster cluster) {
        for (String childId : getChildrenByModelId(modelId)) {
        	Host child = (Host)keyToMo.get(childId);
            if (child != null) {
                cluster.add(child);
            } else {
                LT.info(CLASS_NAME, "buildModel", String
                        .format("Host with ID = %s was not found in VM manager (member of cluster = %s). Account"
                                + " with limited privileges used ?", childId, cluster.getExtId()));
            }
        }
    }
    
    /**
     * Get models object IDs associated to parent model ID 
     * 
     * @param modelId
     * @return
     */
    private List<String> getChildrenByModelId(String modelId) {
        List<String> children = keyToChildren.get(modelId);
        return children != null ? children : Collections.<String> emptyList();
    }
    
    /**
     * Fill data of ModelObject with data from DynamicProperty list
     *
     * @param props
     * @param type
     * @param mo
     * @return list of IDs of children model elements
     */
    private List<String> parseParams(List<DynamicProperty> props, ObjectType type, ModelObject mo) {
        
    	List<String> childIDs = translator.translate(props, mo);
        return childIDs;
    }



}
