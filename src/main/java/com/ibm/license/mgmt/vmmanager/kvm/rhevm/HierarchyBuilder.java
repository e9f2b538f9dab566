/*
 * Turns RHEV-M VM, host and cluster beans into a tree of the vmmanager model: Root, then clusters,
 * then hosts, then guests. Guests are first grouped by lowercased host id and hosts by lowercased
 * cluster id, in two maps the builder holds. createClustersAndBuildHierarchy then takes each
 * cluster's hosts and each host's guests out of those maps. It attaches only hosts that have
 * guests and removes each entry it uses. The intended order is: both grouping methods, then
 * createClustersAndBuildHierarchy, then insertRemainingHostsToRoot, then checkRemainingGuests. The
 * last two handle whatever is still left in the maps.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm;

import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans.Cluster;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans.VM;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HierarchyBuilder {


    final static String COPYRIGHT = Copyright.COPYRIGHT;

    private final static String CLASS_NAME = HierarchyBuilder.class.getName();

    /**
     * Map key for hosts whose bean has no cluster. Such hosts are picked up by
     * insertRemainingHostsToRoot, which adds them directly under Root if they have guests.
     */
    public static final String HOSTS_WITHOUT_CLUSTER_PARENT_KEY = "hosts without cluster parent key";

    private Root root;

    /**
     * Keys are lowercased ids, and a null id gives a null key, which HashMap allows. Entries are
     * removed once they are attached, so whatever is left after building marks hosts or guests
     * without a parent.
     */
    private Map<String, Set<Guest>> guestsByHostId = new HashMap<String, Set<Guest>>();
    private Map<String, Set<Host>> hostsByClusterId = new HashMap<String, Set<Host>>();

    public HierarchyBuilder(Root root) {
        this.root = root;
        // Sets the Root's type here, so Root is tagged KVM_RHEVM even when no cluster is added
        // later.
        this.root.setType(VirtualizationType.KVM_RHEVM);
    }

    public void createAndGroupGuestsByHostId(List<VM> vmList) throws VmManagerException {
        LT.entry(CLASS_NAME, "createAndGroupGuestsByHostId");
        for (VM vm : vmList) {
            Guest guest = new Guest();

            // Every guest with a missing id gets the same placeholder ext id. It is still grouped
            // under its host like any other guest.
            if (vm.getId() == null || vm.getId().isEmpty()) {
                guest.setExtId("GUEST_ID_NULL_OR_EMPTY");
                LT.debug(CLASS_NAME, "createAndGroupGuestsByHostId", "Guest id null or empty");
            } else {
                // Locale.US keeps lowercasing independent of the default locale (for example a
                // Turkish locale maps "I" differently). This lets ids compare equal to the map
                // keys built elsewhere in this class.
                guest.setExtId(vm.getId().toLowerCase(Locale.US));
            }
            guest.setType(VirtualizationType.KVM_RHEVM);

            if (vm.isSetCpu() && vm.getCpu().isSetTopology()
                    && vm.getCpu().getTopology().isSetCores()
                    && vm.getCpu().getTopology().isSetSockets()) {
                // The CPU count is cores times sockets, for example 4 cores and 2 sockets give 8.
                // A zero or negative value in either gives the not-available constant instead.
                if (vm.getCpu().getTopology().getCores() > 0
                        && vm.getCpu().getTopology().getSockets() > 0) {
                    //Note: do not care for data type overflow
                    guest.setCPUNum(vm.getCpu().getTopology().getCores()
                            * vm.getCpu().getTopology().getSockets());
                } else {
                    //note: handle illegal number of cores
                    guest.setCPUNum(Guest.GUEST_CPU_CORES_NOT_AVAILABLE);
                    LT.debug(CLASS_NAME, "createAndGroupGuestsByHostId"
                            , "Negative values for cores or/and sockets in the guest");
                }
            } else {
                guest.setCPUNum(Guest.GUEST_CPU_CORES_NOT_AVAILABLE);
                LT.debug(CLASS_NAME, "createAndGroupGuestsByHostId"
                        , "Guest number of cpu cores not available");
            }

            if (vm.isSetStatus() && vm.getStatus().isSetState()
                    && !vm.getStatus().getState().isEmpty()) {
                // The state text is mapped through Guest.State.getInstanceByText. An unset or
                // empty state gets the dedicated NULL_OR_EMPTY constant instead.
                guest.setState(Guest.State.getInstanceByText(vm.getStatus().getState()));
            } else {
                guest.setState(Guest.State.NULL_OR_EMPTY_STATE_RECEIVED);
            }

            com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans.Host host = vm.getHost();
            if (host != null) {
                // A host with a null id yields a null key. Hosts with a null id get the
                // placeholder ext id, which never equals null, so these guests are never found by
                // hasAnyGuests and are only reported by checkRemainingGuests.
                String hostId = host.getId() == null ? null : host.getId().toLowerCase(Locale.US);
                Set<Guest> setOfGuests = guestsByHostId.get(hostId);
                if (setOfGuests == null) {
                    setOfGuests = new HashSet<Guest>();
                    guestsByHostId.put(hostId, setOfGuests);
                }
                setOfGuests.add(guest);
            } else {
                // A VM with no host is dropped here and never reaches the tree or the leftover
                // report.
                LT.debug(CLASS_NAME, "createAndGroupGuestsByHostId",
                        String.format("Skipping VM id: %s, state: %s. It is not assinged to any host. "
                                , guest.getExtId(), guest.getState()));
            }
        }
        LT.exit(CLASS_NAME, "createAndGroupGuestsByHostId");
    }

    public void createAndGroupHostsByClusterId(List<com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans.Host> hostList)
            throws VmManagerException {
        LT.entry(CLASS_NAME, "createAndGroupHostsByClusterId");
        for (com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans.Host host : hostList) {
            Host hostNew = new Host();
            if (host.getId() == null || host.getId().isEmpty()) {
                LT.info(CLASS_NAME, "createAndGroupHostsByClusterId", "Host id null or empty");
                hostNew.setExtId("HOST_ID_NULL_OR_EMPTY");
            } else {
                hostNew.setExtId(host.getId().toLowerCase(Locale.US));
            }
            hostNew.setType(VirtualizationType.KVM_RHEVM);
            hostNew.setHostName(host.getName());

            if (host.isSetStatus() && host.getStatus().isSetState()
                    && !host.getStatus().getState().isEmpty()) {
                hostNew.setConnectionState(
                        Host.ConnectionState.getInstanceByText(host.getStatus().getState()));
            } else {
                hostNew.setConnectionState(Host.ConnectionState.NULL_OR_EMPTY_STATE_RECEIVED);
            }

            if (host.isSetType()) {
                hostNew.setModel(host.getType());
            }

            // The default stays only when the CPU or its name is unset.
            hostNew.setCpuDescription("Unknown CPU information");
            if (host.isSetCpu()) {
                if (host.getCpu().isSetName()) {
                    hostNew.setCpuDescription(host.getCpu().getName());
                }
                // Total cores are cores times sockets, for example 6 cores and 2 sockets give 12.
                // If sockets is unset, cores alone are used. The CPU number is the socket count.
                if (host.getCpu().isSetTopology()) {
                    if (host.getCpu().getTopology().isSetCores()) {
                        if (host.getCpu().getTopology().isSetSockets()) {
                            hostNew.setTotalCores(host.getCpu().getTopology().getCores() * host.getCpu().getTopology().getSockets());
                        } else {
                            hostNew.setTotalCores(host.getCpu().getTopology().getCores());
                        }
                    }
                    if (host.getCpu().getTopology().isSetSockets()) {
                        hostNew.setCpuNumber(host.getCpu().getTopology().getSockets());
                    }
                }
            }
            // This catches counts that were never set as well as zero or negative values from the
            // topology, and replaces them with the not-available constants.
            if (hostNew.getCpuNumber() <= 0) {
                //use the defaults - should not happen
                hostNew.setCpuNumber(Host.HOST_CPU_SOCKETS_NOT_AVAILABLE);
            }
            if (hostNew.getTotalCores() <= 0) {
                //use the defaults - should not happen
                hostNew.setTotalCores(Host.HOST_CPU_CORES_NOT_AVAILABLE);
            }

            String custerId;
            Cluster cluster = host.getCluster();
            if (cluster != null) {
                // A cluster with a null id yields a null key. Clusters with a missing id get the
                // placeholder ext id, so these hosts are not matched in
                // createClustersAndBuildHierarchy and end up in insertRemainingHostsToRoot.
                custerId = cluster.getId() == null ? null : cluster.getId().toLowerCase(Locale.US);
            } else {
                custerId = HOSTS_WITHOUT_CLUSTER_PARENT_KEY;
            }

            Set<Host> setOfHosts = hostsByClusterId.get(custerId);
            if (setOfHosts == null) {
                setOfHosts = new HashSet<Host>();
                hostsByClusterId.put(custerId, setOfHosts);
            }
            setOfHosts.add(hostNew);
        }
        LT.exit(CLASS_NAME, "createAndGroupHostsByClusterId");
    }

    public void createClustersAndBuildHierarchy(List<Cluster> clusterList) throws VmManagerException {
        LT.entry(CLASS_NAME, "createClustersAndBuildHierarchy");

        for (Cluster cluster : clusterList) {
            com.ibm.ilmt.core.util.vmmanager.model.Cluster clusterNew =
                    new com.ibm.ilmt.core.util.vmmanager.model.Cluster();

            if (cluster.getId() == null || cluster.getId().isEmpty()) {
                LT.info(CLASS_NAME, "createClustersAndBuildHierarchy", "Cluster id null or empty");
                clusterNew.setExtId("CLUSTER_ID_NULL_OR_EMPTY");
            } else {
                clusterNew.setExtId(cluster.getId().toLowerCase(Locale.US));
            }
            clusterNew.setType(VirtualizationType.KVM_RHEVM);
            clusterNew.setName(cluster.getName());

            // The lookup uses the lowercased ext id, the same form as the keys built in
            // createAndGroupHostsByClusterId. A cluster is added if it has any grouped hosts, even
            // when none of those hosts has guests, so it can be added with no children.
            if (hasAnyHosts(clusterNew)) {
                insertHostHierarchy(clusterNew);
                root.add(clusterNew);
            } else {
                LT.info(CLASS_NAME, "createClustersAndBuildHierarchy",
                        String.format("Cluster has no children, skipping it. Cluster data: "
                                + "id: %s, name: %s", clusterNew.getExtId(), clusterNew.getName()));
            }
        }

        LT.exit(CLASS_NAME, "createClustersAndBuildHierarchy");
    }

    /**
     * Attaches to the cluster only those hosts that own guests, filling each one via
     * insertGuestHierarchy. The whole cluster entry is then removed from hostsByClusterId, hosts
     * without guests included. A later cluster with the same ext id therefore finds no hosts and
     * is skipped.
     */
    private void insertHostHierarchy(com.ibm.ilmt.core.util.vmmanager.model.Cluster cluster) {
        LT.entry(CLASS_NAME, "insertHostHierarchy");
        Set<Host> setOfHosts = hostsByClusterId.get(cluster.getExtId());
        if (setOfHosts != null) {
            for (Iterator<Host> it = setOfHosts.iterator(); it.hasNext(); ) {
                Host host = it.next();

                if (hasAnyGuests(host)) {
                    insertGuestHierarchy(host);
                    cluster.add(host);
                } else {
                    LT.debug(CLASS_NAME, "insertHostHierarchy",
                            String.format("Host has no children, skipping it. Host data: "
                                    + "id: %s, name: %s, state: %s", host.getExtId(),
                                    host.getHostName(), host.getConnectionState()));
                }
            }
            // Removing the entry keeps these hosts out of insertRemainingHostsToRoot, so no host
            // is attached twice.
            hostsByClusterId.remove(cluster.getExtId());
        }
        LT.exit(CLASS_NAME, "insertHostHierarchy");
    }

    /**
     * Returns true only when a host set exists for the cluster's ext id and is not empty.
     */
    private boolean hasAnyHosts(com.ibm.ilmt.core.util.vmmanager.model.Cluster cluster) {
        Set<Host> setOfHosts = hostsByClusterId.get(cluster.getExtId());
        if (setOfHosts != null && !setOfHosts.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Looks up by the host's ext id. That id is lowercased, matching the keys built from VM host
     * ids.
     */
    private boolean hasAnyGuests(Host host) {
        Set<Guest> setOfGuests = guestsByHostId.get(host.getExtId());
        if (setOfGuests != null && !setOfGuests.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks hasAnyGuests again, so calling this on a host with no entry does nothing. Removing
     * the entry afterwards means checkRemainingGuests reports only guests that were never
     * attached.
     */
    private void insertGuestHierarchy(Host host) {
        LT.entry(CLASS_NAME, "insertGuestHierarchy");
        if (hasAnyGuests(host)) {
            Set<Guest> setOfGuests = guestsByHostId.get(host.getExtId());
            for (Iterator<Guest> it = setOfGuests.iterator(); it.hasNext(); ) {
                Guest guest = it.next();
                host.add(guest);
            }
            guestsByHostId.remove(host.getExtId());
        }
        LT.exit(CLASS_NAME, "insertGuestHierarchy");
    }

    /**
     * Call this after createClustersAndBuildHierarchy. At that point every remaining entry belongs
     * to a cluster id that was never seen, or to the key for hosts without a cluster.
     */
    public void insertRemainingHostsToRoot() {
        LT.entry(CLASS_NAME, "insertRemainingHostsToRoot");
        if (!hostsByClusterId.isEmpty()) {
            LT.info(CLASS_NAME, "insertRemainingHostsToRoot",
                    "Warning: remaining host not linked to a cluster (should not be"
                    + " possible in RHEV-M).");
            // The loop calls insertGuestHierarchy, which changes only guestsByHostId. The key set
            // of hostsByClusterId is not changed while it is being iterated.
            Set<String> clustersIdSet = hostsByClusterId.keySet();
            for (Iterator<String> it = clustersIdSet.iterator(); it.hasNext(); ) {
                String id = it.next();
                Set<Host> setOfHosts = hostsByClusterId.get(id);
                if (setOfHosts != null) {
                    for (Iterator<Host> it1 = setOfHosts.iterator(); it1.hasNext(); ) {
                        Host host = it1.next();
                        // Hosts without guests are logged and dropped, as they are inside
                        // clusters.
                        if (hasAnyGuests(host)) {
                            insertGuestHierarchy(host);
                            LT.info(CLASS_NAME, "insertRemainingHostsToRoot",
                                    String.format("Warning: Inserting host directly to Root, "
                                            + "host id: %s, name: %s (cluster id: %s was not"
                                            + " found)", host.getExtId(), host.getHostName(), id));
                            root.add(host);
                        } else {
                            LT.info(CLASS_NAME, "insertRemainingHostsToRoot",
                                    String.format("Host has no children, skipping it. Host data: "
                                            + "id: %s, name: %s, state: %s", host.getExtId(),
                                            host.getHostName(), host.getConnectionState()));
                        }
                    }
                }
            }
            // Clearing the map after the loop means a second call finds nothing and does no work.
            hostsByClusterId.clear();
        }
        LT.exit(CLASS_NAME, "insertRemainingHostsToRoot");
    }

    /**
     * Call this last, after insertRemainingHostsToRoot, which uses up the guests of orphaned
     * hosts. Whatever guests remain are only logged, never added to the tree, and then discarded.
     */
    public void checkRemainingGuests() {
        LT.entry(CLASS_NAME, "checkRemainingGuests");
        if (!guestsByHostId.isEmpty()) {
            LT.info(CLASS_NAME, "checkRemainingGuests", "Warning: remaining guests"
                    + " present (should not be possible in RHEV-M).");
            Set<String> hostsIdSet = guestsByHostId.keySet();
            for (Iterator<String> it = hostsIdSet.iterator(); it.hasNext(); ) {
                String id = it.next();
                Set<Guest> setOfGuests = guestsByHostId.get(id);
                if (setOfGuests != null) {
                    for (Iterator<Guest> it1 = setOfGuests.iterator(); it1.hasNext(); ) {
                        Guest guest = it1.next();
                        LT.info(CLASS_NAME, "checkRemainingGuests",
                                String.format("Guest skipped - not linked to any host, guest id: "
                                        + "%s, state: %s (host id: %s was not found)",
                                        guest.getExtId(), guest.getState(), id));
                    }
                }
            }
            // Clearing the map leaves the builder with no leftover guests, so a repeated call logs
            // nothing.
            guestsByHostId.clear();
        }
        LT.exit(CLASS_NAME, "checkRemainingGuests");
    }

}
