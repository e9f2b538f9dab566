/*
 * Turns RHEV-M version 4 beans for VMs, hosts and clusters into a tree of Root, clusters, hosts
 * and guests. Callers must run createAndGroupGuestsByHostId, then createAndGroupHostsByClusterId,
 * then createClustersAndBuildHierarchy, and finally insertRemainingHostsToRoot and
 * checkRemainingGuests. The first two steps only fill two maps keyed by lowercased parent ids, and
 * the later steps pull children out of those maps. Each entry is removed once its children are
 * attached, so what is left afterwards is the set of orphans. Hosts without guests and clusters
 * without hosts are logged and left out of the tree.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Cluster;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Vm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <p>Internal use only.</p>
 */
public class HierarchyBuilderV4 {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = HierarchyBuilder.class.getName();

	/**
	 * <p>Internal use only.</p>
	 */
	public static final String HOSTS_WITHOUT_CLUSTER_PARENT_KEY = "hosts without cluster parent key";

	private Root root;

	/**
	 * Guests waiting to be attached, keyed by their host's lowercased id or by
	 * "HOST_ID_NULL_OR_EMPTY". An entry is removed when its guests move under a host, so what
	 * remains at checkRemainingGuests is only logged.
	 */
	private Map<String, Set<Guest>> guestsByHostExtId = new HashMap<String, Set<Guest>>();

	/**
	 * Hosts waiting to be attached, keyed by lowercased cluster id, "CLUSTER_ID_NULL_OR_EMPTY" or
	 * HOSTS_WITHOUT_CLUSTER_PARENT_KEY. Clusters remove their entry in insertHostHierarchy, and
	 * insertRemainingHostsToRoot empties the rest.
	 */
	private Map<String, Set<Host>> hostsByClusterExtId = new HashMap<String, Set<Host>>();

	/**
	 * <p>Internal use only.</p>
	 *
	 * @param root
	 */
	public HierarchyBuilderV4(Root root) {
		this.root = root;
		// The builder marks the root it fills, so the caller's Root object is changed at
		// construction, before any data is added.
		this.root.setType(VirtualizationType.KVM_RHEVM);
	}

	/**
	 * <p>Internal use only.</p>
	 *
	 * @param vmList
	 * @throws VmManagerException
	 */
	public void createAndGroupGuestsByHostId(List<Vm> vmList) throws VmManagerException {
		LT.entry(CLASS_NAME, "createAndGroupGuestsByHostId");
		for (Vm vmBean : vmList) {
			Guest guest = new Guest();
			// Every VM without an id gets the same placeholder extId, so these guests cannot be
			// told apart later.
			if (vmBean.getId() == null || vmBean.getId().isEmpty()) {
				guest.setExtId("GUEST_ID_NULL_OR_EMPTY");
				LT.debug(CLASS_NAME, "createAndGroupGuestsByHostId", "Guest id null or empty");
			} else {
				String extId = vmBean.getId();
				// Ids are lowercased with Locale.US, like the host and cluster keys, so that
				// matches do not depend on the default locale's casing rules.
				guest.setExtId(extId.toLowerCase(Locale.US));
			}
			guest.setType(VirtualizationType.KVM_RHEVM);

			// All four isSet checks run before any value is read, so a partial topology is treated
			// the same as a missing one.
			if (vmBean.isSetCpu() && vmBean.getCpu()
					.isSetTopology() && vmBean.getCpu()
					.getTopology()
					.isSetCores() && vmBean.getCpu()
					.getTopology()
					.isSetSockets()) {
				if (vmBean.getCpu()
						.getTopology()
						.getCores() > 0
						&& vmBean.getCpu()
								.getTopology()
								.getSockets() > 0) {
					// Guest CPU count is cores times sockets. For example, 2 cores and 4 sockets
					// gives 8.
					guest.setCPUNum(vmBean.getCpu()
							.getTopology()
							.getCores()
							* vmBean.getCpu()
									.getTopology()
									.getSockets());
				} else {
					// Reached when cores or sockets are zero or negative, not only negative,
					// despite the log text.
					guest.setCPUNum(Guest.GUEST_CPU_CORES_NOT_AVAILABLE);
					LT.debug(CLASS_NAME, "createAndGroupGuestsByHostId", "Negative values for cores or/and sockets in the guest");
				}
			} else {
				guest.setCPUNum(Guest.GUEST_CPU_CORES_NOT_AVAILABLE);
				LT.debug(CLASS_NAME, "createAndGroupGuestsByHostId", "Guest number of cpu cores not available");
			}

			if (vmBean.isSetStatus() && vmBean.getStatus()
					.value() != null) {
				// The status text is mapped through Guest.State.getInstanceByText, and a missing
				// status gets its own NULL_OR_EMPTY_STATE_RECEIVED value.
				guest.setState(Guest.State.getInstanceByText(vmBean.getStatus()
						.toString()));
			} else {
				guest.setState(Guest.State.NULL_OR_EMPTY_STATE_RECEIVED);
			}

			com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Host host = vmBean.getHost();
			if (host != null) {
				String hostId = host.getId();
				// The host id is normalized exactly as host extIds are in
				// createAndGroupHostsByClusterId, placeholder included, so the key later matches
				// host.getExtId() in hasAnyGuests.
				hostId = (hostId == null || hostId.isEmpty()) ? "HOST_ID_NULL_OR_EMPTY" : hostId.toLowerCase(Locale.US);

				// The set is created on the first guest for a host, so every stored set has at
				// least one guest.
				Set<Guest> guests = guestsByHostExtId.get(hostId);
				if (guests == null) {
					guests = new HashSet<Guest>();
					guestsByHostExtId.put(hostId, guests);
				}

				guests.add(guest);
			} else {
				// A VM with no host is never stored, so it appears neither in the tree nor in
				// checkRemainingGuests.
				LT.debug(
						CLASS_NAME,
						"createAndGroupGuestsByHostId",
						String.format("Skipping VM id: %s, state: %s. It is not assinged to any host. ", guest.getExtId(), guest.getState()));
			}
		}
		LT.exit(CLASS_NAME, "createAndGroupGuestsByHostId");
	}

	/**
	 * <p>Internal use only.</p>
	 *
	 * @param hostList
	 * @throws VmManagerException
	 */
	public void createAndGroupHostsByClusterId(List<com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Host> hostList) throws VmManagerException {
		LT.entry(CLASS_NAME, "createAndGroupHostsByClusterId");
		for (com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Host hostBean : hostList) {
			Host host = new Host();

			if (hostBean.getId() == null || hostBean.getId().isEmpty()) {
				host.setExtId("HOST_ID_NULL_OR_EMPTY");
				LT.info(CLASS_NAME, "createAndGroupHostsByClusterId", "Host id null or empty");
			} else {
				String extId = hostBean.getId();
				host.setExtId(extId.toLowerCase(Locale.US));
			}

			host.setType(VirtualizationType.KVM_RHEVM);

			host.setHostName(hostBean.getName());

			if (hostBean.isSetStatus() && hostBean.getStatus()
					.value() != null) {
				host.setConnectionState(com.ibm.ilmt.core.util.vmmanager.model.Host.ConnectionState.getInstanceByText(hostBean.getStatus()
						.toString()));
			} else {
				host.setConnectionState(Host.ConnectionState.NULL_OR_EMPTY_STATE_RECEIVED);
			}

			if (hostBean.isSetType()) {
				host.setModel(hostBean.getType()
						.toString());
			}
			// This default stays unless the CPU bean has a name set.
			host.setCpuDescription("Unknown CPU information");

			if (hostBean.isSetCpu()) {
				if (hostBean.getCpu()
						.isSetName()) {
					host.setCpuDescription(hostBean.getCpu()
							.getName());
				}
				if (hostBean.getCpu()
						.isSetTopology())

				{

					if (hostBean.getCpu()
							.getTopology()
							.isSetCores()) {
						// Total cores is cores times sockets when both are set, otherwise cores
						// alone. For example, 6 cores and 2 sockets gives 12, and 6 cores with no
						// sockets gives 6.
						if (hostBean.getCpu()
								.getTopology()
								.isSetSockets())
							host.setTotalCores(hostBean.getCpu()
									.getTopology()
									.getCores()
									* hostBean.getCpu()
											.getTopology()
											.getSockets());
						else
							host.setTotalCores(hostBean.getCpu()
									.getTopology()
									.getCores());
					}
					if (hostBean.getCpu()
							.getTopology()
							.isSetSockets()) {
						host.setCpuNumber(hostBean.getCpu()
								.getTopology()
								.getSockets());
					}
				}

			}

			// Any socket or core count of zero or less, including one never set above, is replaced
			// by the matching "not available" constant.
			if (host.getCpuNumber() <= 0) {
				host.setCpuNumber(Host.HOST_CPU_SOCKETS_NOT_AVAILABLE);
			}

			if (host.getTotalCores() <= 0) {
				host.setTotalCores(Host.HOST_CPU_CORES_NOT_AVAILABLE);
			}

			Cluster cluster = hostBean.getCluster();
			String custerId;
			if (cluster != null) {
				// The cluster key is normalized the same way as cluster extIds in
				// createClustersAndBuildHierarchy, so the two can match.
				custerId = (cluster.getId() == null || cluster.getId().isEmpty()) ? "CLUSTER_ID_NULL_OR_EMPTY" : cluster.getId().toLowerCase(Locale.US);
			} else {
				// Hosts whose bean has no cluster go under this fixed key, which
				// insertRemainingHostsToRoot later drains.
				custerId = HOSTS_WITHOUT_CLUSTER_PARENT_KEY;
			}

			Set<Host> hosts = hostsByClusterExtId.get(custerId);
			if (hosts == null) {
				hosts = new HashSet<Host>();
				hostsByClusterExtId.put(custerId, hosts);
			}

			hosts.add(host);
		}
		LT.exit(CLASS_NAME, "createAndGroupHostsByClusterId");
	}

	/**
	 * <p>Internal use only.</p>
	 *
	 * @param clusterList
	 * @throws VmManagerException
	 */
	public void createClustersAndBuildHierarchy(List<Cluster> clusterList) throws VmManagerException {
		LT.entry(CLASS_NAME, "createClustersAndBuildHierarchy");
		for (Cluster clusterBean : clusterList) {
			com.ibm.ilmt.core.util.vmmanager.model.Cluster cluster = new com.ibm.ilmt.core.util.vmmanager.model.Cluster();

			if (clusterBean.getId() == null || clusterBean.getId().isEmpty()) {
				cluster.setExtId("CLUSTER_ID_NULL_OR_EMPTY");
				LT.info(CLASS_NAME, "createClustersAndBuildHierarchy", "Cluster id null or empty");
			} else {
				String extId = clusterBean.getId();
				cluster.setExtId(extId.toLowerCase(Locale.US));
			}

			cluster.setType(VirtualizationType.KVM_RHEVM);

			cluster.setName(clusterBean.getName());

			// A cluster joins the root only when at least one host was grouped under its id. It
			// does not check whether those hosts have guests.
			if (hasAnyHosts(cluster)) {
				insertHostHierarchy(cluster);
				root.add(cluster);
			} else {
				LT.info(
						CLASS_NAME,
						"createClustersAndBuildHierarchy",
						String
								.format("Cluster has no children, skipping it. Cluster data: id: %s, name: %s", cluster.getExtId(), cluster.getName()));
			}
		}

		LT.exit(CLASS_NAME, "createClustersAndBuildHierarchy");
	}

	/**
	 * Attaches to the cluster each of its grouped hosts that has guests, filling each one with its
	 * guests first.
	 */
	private void insertHostHierarchy(com.ibm.ilmt.core.util.vmmanager.model.Cluster cluster) {
		LT.entry(CLASS_NAME, "insertHostHierarchy");
		Set<Host> hosts = hostsByClusterExtId.get(cluster.getExtId());
		if (hosts != null) {
			for (Iterator<Host> i = hosts.iterator(); i.hasNext();) {
				Host host = i.next();
				if (hasAnyGuests(host)) {
					insertGuestHierarchy(host);
					cluster.add(host);
				} else {
					LT.debug(
							CLASS_NAME,
							"insertHostHierarchy",
							String.format(
									"Host has no children, skipping it. Host data: id: %s, name: %s, state: %s",
									host.getExtId(),
									host.getHostName(),
									host.getConnectionState()));
				}
			}

			// The whole entry is removed, including hosts skipped for having no guests, so those
			// hosts do not come back in insertRemainingHostsToRoot.
			hostsByClusterExtId.remove(cluster.getExtId());
		}
		LT.exit(CLASS_NAME, "insertHostHierarchy");
	}

	private boolean hasAnyHosts(com.ibm.ilmt.core.util.vmmanager.model.Cluster cluster) {
		Set<Host> hosts = hostsByClusterExtId.get(cluster.getExtId());

		return hosts != null && !hosts.isEmpty();
	}

	private boolean hasAnyGuests(Host host) {
		Set<Guest> guests = guestsByHostExtId.get(host.getExtId());

		return guests != null && !guests.isEmpty();
	}

	private void insertGuestHierarchy(Host host) {
		LT.entry(CLASS_NAME, "insertGuestHierarchy");
		// The check repeats the caller's hasAnyGuests test, so calling this directly on a host
		// with no guests does nothing.
		if (hasAnyGuests(host)) {
			Set<Guest> guests = guestsByHostExtId.get(host.getExtId());
			for (Iterator<Guest> j = guests.iterator(); j.hasNext();) {
				Guest guest = j.next();
				host.add(guest);
			}

			// Removing the entry means a second host with the same extId, for example two hosts
			// with the null-id placeholder, finds no guests and is skipped.
			guestsByHostExtId.remove(host.getExtId());
		}
		LT.exit(CLASS_NAME, "insertGuestHierarchy");
	}

	/**
	 * <p>Internal use only.</p>
	 */
	public void insertRemainingHostsToRoot() {
		LT.entry(CLASS_NAME, "insertRemainingHostsToRoot");
		// Leftovers are hosts with no cluster bean and hosts whose cluster id matched no cluster
		// in the list. The loop variable holds that cluster key, which is logged as the missing
		// cluster id.
		if (!hostsByClusterExtId.isEmpty()) {
			LT.info(CLASS_NAME, "insertRemainingHostsToRoot", "Warning: remaining host not linked to a cluster (should not be possible in RHEV-M).");
			for (String hostId : hostsByClusterExtId.keySet()) {
				Set<Host> hosts = hostsByClusterExtId.get(hostId);
				if (hosts == null) {
					continue;
				}
				for (Iterator<Host> i = hosts.iterator(); i.hasNext();) {
					Host host = i.next();
					if (hasAnyGuests(host)) {
						insertGuestHierarchy(host);
						LT.info(
								CLASS_NAME,
								"insertRemainingHostsToRoot",
								String
										.format(
												"Warning: Inserting host directly to Root, host id: %s, name: %s (cluster id: %s was not found)",
												host.getExtId(),
												host.getHostName(),
												hostId));
						// An orphan host with guests becomes a direct child of the root, beside
						// the clusters.
						root.add(host);
					} else {
						LT.info(
								CLASS_NAME,
								"insertRemainingHostsToRoot",
								String.format(
										"Host has no children, skipping it. Host data: id: %s, name: %s, state: %s",
										host.getExtId(),
										host.getHostName(),
										host.getConnectionState()));
					}
				}
			}
			// Clearing makes a second call do nothing.
			hostsByClusterExtId.clear();
		}
		LT.exit(CLASS_NAME, "insertRemainingHostsToRoot");
	}

	/**
	 * <p>Internal use only.</p>
	 */
	public void checkRemainingGuests() {
		LT.entry(CLASS_NAME, "checkRemainingGuests");
		// Guests left here had a host id that matched no host attached through a cluster or the
		// root.
		if (!guestsByHostExtId.isEmpty()) {
			LT.info(CLASS_NAME, "checkRemainingGuests", "Warning: remaining guests present (should not be possible in RHEV-M).");
			for (String hostId : guestsByHostExtId.keySet()) {
				Set<Guest> guests = guestsByHostExtId.get(hostId);
				if (guests == null) {
					continue;
				}
				for (Iterator<Guest> i = guests.iterator(); i.hasNext();) {
					Guest guest = i.next();
					LT.info(
							CLASS_NAME,
							"checkRemainingGuests",
							String.format(
									"Guest skipped - not linked to any host, guest id: %s, state: %s (host id: %s was not found)",
									guest.getExtId(),
									guest.getState(),
									hostId));
				}
			}
			// Guests left over are only logged and then dropped; they never enter the tree.
			guestsByHostExtId.clear();
		}
		LT.exit(CLASS_NAME, "checkRemainingGuests");
	}
}
