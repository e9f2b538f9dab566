package com.ibm.license.mgmt.vmmanager.kvm.rhevm;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Cluster;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Clusters;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Host;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Hosts;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Vm;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Vms;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.List;

/**
 * 
 * The data collector class retrieves the data from RHEV-M
 * 
 */
public class DataCollectorV4 {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = DataCollector.class.getName();

	private final String SEARCH_VMS_HREF = "vms?search";
	private final String SEARCH_HOSTS_HREF = "hosts?search";
	private final String SEARCH_CLUSTERS_HREF = "clusters?search";

	// search results from RHEV-M are always performed by pagination
	private final String SEARCH_PAGE_NUMBER = "=page%20";

	// api access entry point url (available from RhevmConnectorV4 instance)
	private String restApiEntryUrl = null;

	private HierarchyBuilderV4 hierarchyBuilder = null;
	 
	private RhevmConnectorV4 rhevmConnector = null;

	/**
	 * DataCollectorV4 constructor.
	 * 
	 * @param rhevmConnector connector providing the resources and the API entry point
	 */
	public DataCollectorV4(final RhevmConnectorV4 rhevmConnector, HierarchyBuilderV4 hierarchyBuilder) {
		this.rhevmConnector = rhevmConnector;
		this.hierarchyBuilder = hierarchyBuilder;
		final String apiUrl = rhevmConnector.getApiEntryPointUrl();
		if (apiUrl.endsWith("/")) {
			restApiEntryUrl = apiUrl;
		} else {
			restApiEntryUrl = apiUrl + "/";
		}
	}

	/**
	 * This method retrieves the data for all VMs from RHEV-M
	 */
	public void retrieveVMsData() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveVMsData");
		int currentPage = 1;
		int totalEntries;
		do {
			final Vms vms = retrieveData(Vms.class, String.format("%s%s%s%d", restApiEntryUrl, SEARCH_VMS_HREF, SEARCH_PAGE_NUMBER, currentPage++));
			totalEntries = 0;
			if (vms != null) {
				final List<Vm> vmList = vms.getVms();
				if (vmList != null) {
					totalEntries = vmList.size();
					if (totalEntries > 0) {
						hierarchyBuilder.createAndGroupGuestsByHostId(vmList);
					}
				}
			}
		} while (totalEntries > 0);
		LT.exit(CLASS_NAME, "retrieveVMsData");
	}

	/**
	 * This method retrieves the data for all the hosts from RHEV-M
	 */
	public void retrieveHostsData() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveHostsData");
		int currentPage = 1;
		int totalEntries;
		do {
			final Hosts hosts = retrieveData(Hosts.class, String.format("%s%s%s%d", restApiEntryUrl, SEARCH_HOSTS_HREF, SEARCH_PAGE_NUMBER, currentPage++));
			totalEntries = 0;
			if (hosts != null) {
				final List<Host> hostList = hosts.getHosts();
				if (hostList != null) {
					totalEntries = hostList.size();
					if (totalEntries > 0) {
						hierarchyBuilder.createAndGroupHostsByClusterId(hostList);
					}
				}
			}
		} while (totalEntries > 0);
		LT.exit(CLASS_NAME, "retrieveHostsData");
	}

	/**
	 * This method retrieves the data for all clusters from RHEV-M
	 */
	public void retrieveClustersDataAndBuildHierarchy() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveClustersDataAndBuildHierarchy");
		int currentPage = 1;
		int totalEntries;
		do {
			final Clusters clusters = retrieveData(Clusters.class, String.format("%s%s%s%d", restApiEntryUrl, SEARCH_CLUSTERS_HREF, SEARCH_PAGE_NUMBER, currentPage++));
			totalEntries = 0;
			if (clusters != null) {
				final List<Cluster> clusterList = clusters.getClusters();
				if (clusterList != null) {
					totalEntries = clusterList.size();
					if (totalEntries > 0) {
						hierarchyBuilder.createClustersAndBuildHierarchy(clusterList);
					}
				}
			}
		} while (totalEntries > 0);
		// there are remaining hosts. Insert them in the root (Null cluster)
		hierarchyBuilder.insertRemainingHostsToRoot();
		// Check if things are fine. If are no remaining vms (pending to be insert in host)
		hierarchyBuilder.checkRemainingGuests();
		LT.exit(CLASS_NAME, "retrieveClustersDataAndBuildHierarchy");
	}

	/**
	 * This method contains the connectivity to RHEV-M
	 * 
	 * @param resourceURL The RHEV-M query
	 * @return A response for the query
	 */
	@SuppressWarnings("unchecked")
	private <T> T retrieveData(final Class<T> tTypeClass, final String resourceURL) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveData");
		T dataCollection = null;
		try {
			final WebResource.Builder resourceBuilder = rhevmConnector.getResourceFromURI(resourceURL);
			final ClientResponse response = resourceBuilder.get(ClientResponse.class);
			dataCollection = (T) response.getEntity(tTypeClass);
		} catch (ClassCastException e) {
			LT.info(CLASS_NAME, "retrieveData", "Wrong XML content, cannot cast to an java object");
			LT.error(CLASS_NAME, "retrieveData", e);
			throw new VmManagerException("CODVM0002E", e);
		} catch (NumberFormatException e) {
			LT.info(CLASS_NAME, "retrieveData", "Error parsing numbers. May be caused by alphabetic characters in processor information (number of cores, cpus/sockets)");
			LT.error(CLASS_NAME, "retrieveData", e);

			throw new VmManagerException("CODVM0002E", e);
		} catch (Exception e) {
			LT.error(CLASS_NAME, "retrieveData", e);
			throw new VmManagerException("CODVM0002E", e);
		}
		LT.exit(CLASS_NAME, "retrieveData");
		return dataCollection;
	}

}
