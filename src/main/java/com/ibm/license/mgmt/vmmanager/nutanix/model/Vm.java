package com.ibm.license.mgmt.vmmanager.nutanix.model;

import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.util.rest.AbstractJSONConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The virtual machines of a Nutanix cluster, as the <code>vms</code> resource lists them.
 */
public final class Vm {

	public final static String RESOURCE_NAME = "vms";
	private static final String HOST_ID = "host_uuid";
	private static final String NAME = "name";
	private static final String VCPUS = "num_vcpus";
	private static final String CORES_PER_VCPU = "num_cores_per_vcpu";

	private Vm() {
	}

	/**
	 * Reads the VMs that run on a host (VMs without a host are powered off).
	 * 
	 * @param collectingHostnames whether the VM's name is kept as its host name
	 * @param hostsToVmsUUIDSets filled with the UUIDs of the VMs of each host
	 * @return the guests by their UUID, in lower case
	 */
	public static Map<String, Guest> processResourceStream(boolean collectingHostnames, InputStream responseStream,
			Map<String, Set<String>> hostsToVmsUUIDSets) throws IOException {
		Map<String, Guest> vms = new HashMap<String, Guest>();
		JSONObject output = JSONObject.parse(responseStream);
		JSONArray entities = (JSONArray) output.get("entities");
		if (entities == null) {
			return vms;
		}
		for (Object o : entities) {
			JSONObject vm = (JSONObject) o;
			String uuid = AbstractJSONConverter.getStringFromObject(vm.get("uuid"));
			String hostUuid = AbstractJSONConverter.getStringFromObject(vm.get(HOST_ID));
			if (uuid == null || hostUuid == null) {
				LT.debug("Nutanix VM " + uuid + " runs on no host and is skipped");
				continue;
			}
			uuid = uuid.toLowerCase();
			Guest guest = new Guest();
			guest.setExtId(uuid);
			int cores = AbstractJSONConverter.getIntegerFromObject(vm.get(CORES_PER_VCPU));
			guest.setCPUNum(AbstractJSONConverter.getIntegerFromObject(vm.get(VCPUS)) * Math.max(cores, 1));
			if (collectingHostnames) {
				guest.setHostname(AbstractJSONConverter.getStringFromObject(vm.get(NAME)));
			}
			guest.setType(VirtualizationType.NUTANIX);
			vms.put(uuid, guest);
			hostsToVmsUUIDSets.computeIfAbsent(hostUuid, k -> new HashSet<String>()).add(uuid);
		}
		return vms;
	}
}
