/*
 * Builds the Nutanix topology from the hosts response, using the guest and cluster maps already
 * read from the vms and clusters resources. Each entity whose state is NORMAL and that has a uuid
 * becomes a Host carrying hardware data and its guests. A host goes into the Cluster found under
 * its cluster_uuid, or straight into the Root when it has no cluster_uuid or the cluster is
 * unknown.
 */
package com.ibm.license.mgmt.vmmanager.nutanix.model;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.util.rest.AbstractJSONConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class Server {

	public final static String RESOURCE_NAME = "hosts";

	private static final String RUN_STATE = "state";
	private static final String STATE_RUNNING = "NORMAL";

	private static final String CLUSTER_ID = "cluster_uuid";

	private static final String HOSTNAME = "name";
	private static final String SERIAL_NUMBER = "serial";
	private static final String TOTAL_CORES = "num_cpu_cores";
	private static final String NUM_SOCKETS = "num_cpu_sockets";
	private static final String CPU_MODEL = "cpu_model";
	private static final String HARDWARE_MODEL = "block_model_name";

	private static final String VENDOR_VALUE = "IBM";

	/**
	 * @param vms              - Map of UUID_TO_VM_GUEST_MAP
	 * @param clusters         - Map of UUID_TO_CLUSTER_MAP
	 * @param entityInputStream- hosts response stream
	 * @param collectingHostSerialNumbers - whether host serial numbers are collected
	 * @param hostsToVmsUUIDSets - map of hosts to sets of vms uuid
	 * @return Complete Nutanix virtualization topology
	 * @throws IOException
	 */
	public static Root processResourceStreamAndReturnCompleteVirtTopology(Map<String, Guest> vms,
			Map<String, Cluster> clusters, InputStream entityInputStream, boolean collectingHostSerialNumbers,
			Map<String, Set<String>> hostsToVmsUUIDSets) throws IOException {

		Root root = new Root();

		JSONObject json_server_output = JSONObject.parse(entityInputStream);
		JSONArray servers = (JSONArray) json_server_output.get("entities");

		for (Object o : servers) {
			JSONObject server = (JSONObject) o;

			String state = AbstractJSONConverter.getStringFromObject(server.get(RUN_STATE));
			// The state is uppercased before the comparison, so normal and Normal also match. A
			// missing state or any other value skips the host without a warning.
			if (state != null && state.toUpperCase().equals(STATE_RUNNING)) {
				String uuid = AbstractJSONConverter.getStringFromObject(server.get("uuid"));
				// A running host without a uuid is logged and skipped, because its uuid serves
				// both as its ExtId and as the key for the guest lookup.
				if (uuid != null) {

					Host host = createHost(uuid, server, vms, collectingHostSerialNumbers, hostsToVmsUUIDSets);

					String cUUID = AbstractJSONConverter.getStringFromObject(server.get(CLUSTER_ID));
					if (cUUID != null) {
						// add hosts to appropriate cluster or to global root
						Cluster cluster = clusters.get(cUUID);
						// An unknown cluster uuid puts the host directly under root.
						if (cluster == null) {
							LT.warning(
									"Cluster with uuid: " + cUUID + " from host with uuid: " + uuid + " was not found");
							// TODO: create 'Default' cluster and place here?
							root.add(host);
						} else {
							// Cluster objects come from the shared map, so all hosts with the same
							// cluster_uuid are added to one instance, and root.add receives that
							// instance once for each such host.
							cluster.add(host);
							root.add(cluster);
						}
					} else {
						root.add(host);
					}
				} else {
					LT.warning("It was not possible to retrieve UUID of one of the Nutanix Host");
				}
			}
		}
		return root;
	}

	private static Host createHost(String uuid, JSONObject server, Map<String, Guest> vms,
			boolean collectingHostSerialNumbers, Map<String, Set<String>> hostsToVmsUUIDSets) {
		Host host = new Host();
		host.setExtId(uuid);
		// With serial collection on, the serial goes to the serial number and the name to the host
		// name. Otherwise the serial number stays unset and the serial becomes the host name.
		if (collectingHostSerialNumbers) {
			host.setSerialNumber(AbstractJSONConverter.getStringFromObject(server.get(SERIAL_NUMBER)));
			host.setHostName(AbstractJSONConverter.getStringFromObject(server.get(HOSTNAME)));
		} else {//use serial number as host name
			host.setHostName(AbstractJSONConverter.getStringFromObject(server.get( SERIAL_NUMBER)));
		}
		// Cores and sockets are read separately: a host reporting 2 sockets and 16 cores gets
		// cpuNumber 2 and totalCores 16.
		host.setTotalCores(AbstractJSONConverter.getIntegerFromObject(server.get(TOTAL_CORES)));
		host.setCpuNumber(AbstractJSONConverter.getIntegerFromObject(server.get(NUM_SOCKETS)));
		host.setCpuDescription(AbstractJSONConverter.getStringFromObject(server.get(CPU_MODEL)));
		host.setType(VirtualizationType.NUTANIX);
		host.setVendor(VENDOR_VALUE);
		host.setModel(AbstractJSONConverter.getStringFromObject(server.get(HARDWARE_MODEL)));

		// Guests are found through the host-to-vm uuid sets; a host with no entry gets no guests.
		for (String vm_uuid : hostsToVmsUUIDSets.getOrDefault(uuid, Collections.emptySet())) {
			Guest vm = vms.get(vm_uuid);
			host.add(vm);
		}

		return host;
	}
}
