/*
 * Builds a Hyper-V inventory tree on one Root. The constructor tags the root's virtualization
 * type, and callers then attach clusters, hosts and guests. Only addCluster sets a parent link;
 * the host and guest methods just call add on the container they are given.
 */
package com.ibm.license.mgmt.vmmanager.hyperv;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.Map;

public class HierarchyBuilder {

	private static final String CLASS_NAME = HierarchyBuilder.class.getName();
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private Root root;
	
	public HierarchyBuilder(Root root) {
		this.root = root;
		root.setType(VirtualizationType.MICROSOFT_HYPER_V);
	}

	public void addCluster(Cluster cluster) {
		root.add(cluster);
		cluster.setParent(root);
	}

	public void addClusterHost(Cluster cluster, Host host) {
		cluster.add(host);
	}
	
	public void addStandaloneHost(Host host) {
		root.add(host);
	}
	
	/**
	 * Map keys are ignored, and each guest value is added in the map's iteration order.
	 */
	public void addHostGuests(Host host, Map<String, Guest> guests) {
		LT.entry(CLASS_NAME, "addHostGuests");
		
		for(Map.Entry<String, Guest> entry : guests.entrySet()) {
			host.add(entry.getValue());
		}
		
		LT.exit(CLASS_NAME, "addHostGuests");
	}
}
