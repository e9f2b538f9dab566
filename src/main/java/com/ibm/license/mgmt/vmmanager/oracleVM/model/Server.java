/*
 * Builds the Root topology from the Oracle VM Server listing. The main method keeps only running
 * x86/AMD64 servers that have an id and a known CPU model. createHost turns each such server into
 * a Host and attaches Guests from the supplied VM map. Hosts are grouped by cluster UUID through a
 * map, so getCluster builds each Cluster only once, and hosts without a cluster go directly under
 * the root. The two logging helpers write only in debug logging mode.
 */
package com.ibm.license.mgmt.vmmanager.oracleVM.model;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class Server extends AbstractRESTResource {
	public static final String RESOURCE_NAME = "Server";
	public static final String RUN_STATE = "serverRunState";
	public static final String CPU_IDS = "cpuIds";
	public static final String VM_IDS = "vmIds";
	public static final String CLUSTER_ID = "clusterId";
	public static final String SERVER_POOL_ID = "serverPoolId";
	public static final String MANUFACTURTER = "manufacturer";
	public static final String HOSTNAME = "hostname";
	public static final String PRODUCT_NAME = "productName";
	public static final String SERIAL_NUMBER = "serialNumber";
	public static final String CORES_PER_SOCKET = "coresPerProcessorSocket";
	public static final String TOTAL_CORES = "totalProcessorCores";
	public static final String THREADS_PER_CORE = "threadsPerCore";
	public static final String PROCESSOR_TYPE = "processorType";
	public static final String PROCESSOR_TYPE_X86 = "X86";
	public static final String PROCESSOR_TYPE_AMD64 = "AMD64";
	
	/**
	 * allCPUs must map CPU ids to model names and vms must map VM ids to Guests; both come from
	 * earlier requests made by the connector.
	 */
	public static Root processResourceStreamAndReturnCompleteVirtTopology(Map<String, String> allCPUs, Map<String, Guest> vms, InputStream entityInputStream, boolean collectingHostSerialNumbers) throws IOException {
		Root root = new Root();
		// Keyed by cluster UUID, so that every later host of the same cluster is added to the
		// Cluster object built for the first one.
		Map<String, Cluster> clustersMap = new HashMap<String, Cluster>();

		JSONArray serversArr = JSONArray.parse(entityInputStream);

		for (int i = 0; i < serversArr.size(); i++) {
			JSONObject server = (JSONObject) serversArr.get(i);
			String state = AbstractJSONConverter.getStringFromObject(server.get(RUN_STATE));
			// The filter below compares processor types case-insensitively: "x86_64" passes
			// through the X86 prefix and "amd64" through the exact AMD64 match, while "AMD64_V2"
			// is rejected.
			String pType = AbstractJSONConverter.getStringFromObject(server.get(PROCESSOR_TYPE));
			
			// only running x86/AMD64 hosts are taken into account
			if (state != null && state.equals("RUNNING") 
					&& pType != null 
					&& (pType.toUpperCase().startsWith(PROCESSOR_TYPE_X86) || pType.toUpperCase().equals(PROCESSOR_TYPE_AMD64))) {
				
				Optional<String> uuid = getUUIDFromAbstractOVMJSONObject(server, "id");
				// The cpuIds value is read with the same helper as the server id, and the result
				// is used as the key into allCPUs.
				Optional<String> cpuId = getUUIDFromAbstractOVMJSONObject(server, CPU_IDS);
				
				if (uuid.isPresent()) {
					String cpuModelName = allCPUs.get(cpuId.get());
					// With no model name the whole server is skipped after a warning, so neither
					// the host nor any of its guests reach the topology.
					if (cpuModelName == null) {
						LT.warning("It was not possible to retrieve correct processor information for Oracle VM Host with UUID: " + uuid);
					} else {
						logServerData(uuid.get(), server, cpuModelName);
						Host host = createHost(uuid.get(), server, cpuModelName, vms, collectingHostSerialNumbers);
						Optional<String> cUUID = getUUIDFromAbstractOVMJSONObject(server, CLUSTER_ID);

						if (cUUID.isPresent()) {
							// computeIfAbsent calls getCluster only for the first server seen with
							// this cluster UUID, so the cluster name and server pool are taken
							// from that server.
							Cluster c = clustersMap.computeIfAbsent(cUUID.get(), k -> getCluster(server, cUUID.get()));
							c.add(host);
							
							// root.add receives the same Cluster object once for every member
							// host, not once per cluster.
							root.add(c);
						} else
							root.add(host);
					}
				} else {
					LT.warning("It was not possible to retrieve UUID of one of the Oracle VM Host");
				}
			}
		}

		return root;
	}

	private static Host createHost(String uuid, JSONObject server, String cpuModelName, Map<String, Guest> vms,
			boolean collectingHostSerialNumbers) {
		Host host = new Host();

		host.setExtId(uuid);

		// When serial numbers are collected, serialNumber and hostname go to their own fields;
		// otherwise the serial number is stored as the host name and hostname is not read.
		if (collectingHostSerialNumbers) {
			host.setSerialNumber(AbstractJSONConverter.getStringFromObject(server.get(SERIAL_NUMBER)));
			host.setHostName(AbstractJSONConverter.getStringFromObject(server.get(HOSTNAME)));
		} else {
			host.setHostName(AbstractJSONConverter.getStringFromObject(server.get(SERIAL_NUMBER)));
		}
		host.setTotalCores(AbstractJSONConverter.getIntegerFromObject(server.get(TOTAL_CORES)));
		// The socket count is total cores divided by cores per socket using integer division: 24
		// total cores with 12 per socket gives 2, and 20 with 12 gives 1.
		host.setCpuNumber(host.getTotalCores() / AbstractJSONConverter.getIntegerFromObject(server.get(CORES_PER_SOCKET)));
		host.setCpuDescription(cpuModelName);
		host.setType(VirtualizationType.ORACLE_VM);
		host.setVendor(AbstractJSONConverter.getStringFromObject(server.get(MANUFACTURTER)));
		host.setModel(AbstractJSONConverter.getStringFromObject(server.get(PRODUCT_NAME)));

		// Each vmIds entry is an object whose "value" holds the VM id, which is normalized by
		// getValidUUID before the lookup. Ids missing from the map are logged and skipped, and a
		// server without vmIds ends up with no guests.
		JSONArray vmsArray = (JSONArray) server.get(VM_IDS);
		if (vmsArray != null)
			for (int i = 0; i < vmsArray.size(); i++) {
				String vmID = getValidUUID((String) ((JSONObject) vmsArray.get(i)).get("value"));
				Guest g = vms.get(vmID);
				if (g != null)
					host.add(g);
				else
					LT.warning("It was not possible to find information about VM with UUID: " + vmID
							+ " running on Host: " + uuid);
			}

		return host;
	}

	/**
	 * The name comes from the clusterId object and is prefixed with the server pool name and a
	 * colon when a pool exists: pool "Pool1" and cluster "C1" give "Pool1:C1", and without a pool
	 * the name is just "C1". The external id is the UUID passed in.
	 */
	private static Cluster getCluster(JSONObject server, String clusterUUID) {
		JSONObject clusterObject = (JSONObject) server.get(CLUSTER_ID);
		String clusterName = AbstractJSONConverter.getStringFromObject(clusterObject.get("name"));

		JSONObject spObject = (JSONObject) server.get(SERVER_POOL_ID);
		String spName = null;
		String spUUID = null;

		if (spObject != null) {
			spName = AbstractJSONConverter.getStringFromObject(spObject.get("name"));
			spUUID = getValidUUID(AbstractJSONConverter.getStringFromObject(spObject.get("value")));
		}
		logClusterData(clusterUUID, clusterName, spName, spUUID);

		Cluster newCluster = new Cluster();
		newCluster.setName((spName != null ? spName + ":" : "") + clusterName);
		newCluster.setExtId(clusterUUID);

		return newCluster;
	}

	/**
	 * Writes at info level but only in debug logging mode; the pool lines appear only when the
	 * pool name is non-empty.
	 */
	private static void logClusterData(String cUUID, String clusterName, String spName, String spUUID) {
		if (LT.isDebugLoggingMode()) {
			LT.info("OracleVM Cluster/ServerPool data:");

			LT.info("\tID: " + cUUID);
			LT.info("\tName: " + clusterName);

			if (spName != null && spName.length() > 0) {
				LT.info("\tShare Pool ID: " + spUUID);
				LT.info("\tShare Pool Name: " + spName);
			}
		}
	}

	/**
	 * clusterId and serverPoolId are logged as the raw JSON objects, while the other fields are
	 * converted to strings or integers first.
	 */
	private static void logServerData(String uuid, JSONObject server, String cpuModelName) {
		if (LT.isDebugLoggingMode()) {
			LT.info("OracleVM Host data:");
			LT.info("\tUUID: " + uuid);
			LT.info("\tManufacturer: " + AbstractJSONConverter.getStringFromObject(server.get(MANUFACTURTER)));
			LT.info("\tServerPoolId: " + server.get(SERVER_POOL_ID));
			LT.info("\tHostname: " + AbstractJSONConverter.getStringFromObject(server.get(HOSTNAME)));
			LT.info("\tModel: " + AbstractJSONConverter.getStringFromObject(server.get(PRODUCT_NAME)));
			LT.info("\tCluster ID: " + server.get(CLUSTER_ID));
			LT.info("\tSerial Number: " + AbstractJSONConverter.getStringFromObject(server.get(SERIAL_NUMBER)));
			LT.info("\tCores Per Processor Socket: " + AbstractJSONConverter.getIntegerFromObject(server.get(CORES_PER_SOCKET)));
			LT.info("\tTotal Processor Cores: " + AbstractJSONConverter.getIntegerFromObject(server.get(TOTAL_CORES)));
			LT.info("\tThreads Per Core: " + AbstractJSONConverter.getIntegerFromObject(server.get(THREADS_PER_CORE)));
			LT.info("\tProcessor Brand String: " + cpuModelName);
		}
	}
}
