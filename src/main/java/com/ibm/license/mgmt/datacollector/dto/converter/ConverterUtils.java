/*
 * Copies a virtual machine manager's tree of clusters, hosts and guests into the layer collections
 * of a capacity report. The public fill method walks the root's clusters and then its unclustered
 * hosts. Both paths build host layers through one private helper, which also nests each host's
 * guests. New layers are added to the report's existing collections rather than replacing them.
 */
package com.ibm.license.mgmt.datacollector.dto.converter;

import com.ibm.license.mgmt.datacollector.dto.model.CapacityReport;
import com.ibm.license.mgmt.datacollector.dto.model.ClusterLayer;
import com.ibm.license.mgmt.datacollector.dto.model.GuestLayer;
import com.ibm.license.mgmt.datacollector.dto.model.HostLayer;
import com.ibm.ilmt.common.util.StringUtil;
import com.ibm.license.mgmt.util.vmmanager.model.Cluster;
import com.ibm.license.mgmt.util.vmmanager.model.Guest;
import com.ibm.license.mgmt.util.vmmanager.model.Host;
import com.ibm.license.mgmt.util.vmmanager.model.Root;

public class ConverterUtils {
	
	
	/**
	 * A null root leaves the report untouched, and null cluster, host or guest collections are
	 * skipped. The report itself must be non-null whenever the root has any clusters or hosts.
	 */
	public static void fillRootIntoCapacityReport(Root root, CapacityReport capacityReport) {
		if(root!= null){
			if (root.getClusters()!= null){
				for (Cluster cluster : root.getClusters()) {
					ClusterLayer clusterLayer = new ClusterLayer();
					clusterLayer.setId(cluster.getExtId());
					clusterLayer.setName(cluster.getName());
					if (cluster.getHosts() != null) {
						for (Host host : cluster.getHosts()) {
							HostLayer hostLayer = createHostLeyer(host);
							clusterLayer.getHostLayer().add(hostLayer);
						}
					}
					capacityReport.getClusterLayer().add(clusterLayer);
				}
			}
			// Hosts held directly by the root go to the report's top-level host list, not into any
			// cluster layer.
			if (root.getHosts() != null) {
				for (Host host : root.getHosts()) {
					HostLayer hostLayer = createHostLeyer(host);
					capacityReport.getHostLayer().add(hostLayer);
				}
			}
		}
	}

	private static HostLayer createHostLeyer(Host host) {
		HostLayer hostLayer = new HostLayer();
		hostLayer.setUuid(host.getExtId());
		hostLayer.setVirtualTechnology(host.getType());
		hostLayer.setPowerState(host.getPowerState());
		hostLayer.setName(host.getHostName());
		// A blank serial number is not copied, so the layer keeps whatever value it held before.
		if (StringUtil.isNotBlank(host.getSerialNumber())) {
			hostLayer.setSerialNumber(host.getSerialNumber());
		}
		hostLayer.setCoresCount(host.getTotalCores());
		hostLayer.setActiveSocketsCount(host.getCpuNumber());
		// Active and available socket counts both come from the same CPU number.
		hostLayer.setAvailableSocketsCount(host.getCpuNumber());
		hostLayer.setCpuModel(host.getCpuDescription());
		hostLayer.setHardwareModel(host.getModel());
		hostLayer.setHardwareVendor(host.getVendor());
		hostLayer.setConnectionState(host.getConnectionState());
		if (host.getChildren() != null) {
			for (Guest guest : host.getChildren()) {
				GuestLayer guestLayer = new GuestLayer();
				guestLayer.setUuid(guest.getExtId());
				guestLayer.setState(guest.getState());
				guestLayer.setVirtualTechnology(guest.getType());
				guestLayer.setVpCount(guest.getCPUNum());
				// Blank guest hostnames are skipped, just like blank host serial numbers.
				if(StringUtil.isNotBlank(guest.getHostname())){
					guestLayer.setHostname(guest.getHostname());
				}
				hostLayer.getGuestLayer().add(guestLayer);
			}
		}
		return hostLayer;
	}

}
