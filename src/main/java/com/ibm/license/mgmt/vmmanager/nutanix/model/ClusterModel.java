/*
 * Parses the clusters response, whose top-level entities array holds one object per cluster, into
 * a map from cluster id to Cluster. Server uses that map to place each host under its cluster.
 */
package com.ibm.license.mgmt.vmmanager.nutanix.model;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.util.rest.AbstractJSONConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ClusterModel {

	public final static String RESOURCE_NAME = "clusters";

	private static final String NAME = "name";

	private static final String CLUSTER_UUID = "cluster_uuid";
	private static final String UUID = "uuid";

	public static Map<String, Cluster> processResourceStream(InputStream entityInputStream) throws IOException {

		JSONObject json_server_output = JSONObject.parse(entityInputStream);

		JSONArray clusters = (JSONArray) json_server_output.get("entities");

		Map<String, Cluster> clusterMap = new HashMap<>();
		for (Object o : clusters) {
			JSONObject clusterJSON = (JSONObject) o;

			String name = AbstractJSONConverter.getStringFromObject(clusterJSON.get(NAME));
			// A missing name does not drop the entry; the name becomes Default instead.
			if (name == null) {
				LT.warning("cluster name is not set, setting to 'Default'");
				name = "Default";
			}
			String uuid = AbstractJSONConverter.getStringFromObject(clusterJSON.get(UUID));
			// The id comes from uuid and falls back to cluster_uuid, so an entry with only
			// cluster_uuid c1 is keyed by c1 and gets c1 as its ExtId.
			if (uuid == null) {
				LT.warning("cluster's 'uuid' is not set maybe 'cluster_uuid' is set");
				uuid = AbstractJSONConverter.getStringFromObject(clusterJSON.get(CLUSTER_UUID));
				if (uuid == null) {
					LT.warning("cluster's 'cluster_uuid' is also not set");
				}
			}

			// Entries with neither id are left out, and a repeated id keeps the last entry read.
			if (uuid != null) {
				Cluster cluster = new Cluster();
				cluster.setName(name);
				cluster.setExtId(uuid);
				clusterMap.put(uuid, cluster);
			}
		}
		return clusterMap;
	}
}
