package com.ibm.license.mgmt.vmmanager.oracleVM.model;

import com.ibm.ilmt.core.util.vmmanager.model.Guest;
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

/**
 * The virtual machines of Oracle VM, as the <code>Vm</code> resource lists them.
 */
public class Vm extends AbstractRESTResource {

	private static final String RUN_STATE = "vmRunState";
	private static final String CPU_COUNT = "cpuCount";

	/**
	 * Reads the running VMs.
	 * 
	 * @param collectingHostnames whether the VM's name is kept as its host name
	 * @return the guests by their UUID
	 */
	public static Map<String, Guest> processResourceStream(boolean collectingHostnames, InputStream entityInputStream)
			throws IOException {
		Map<String, Guest> vms = new HashMap<String, Guest>();
		for (Object o : JSONArray.parse(entityInputStream)) {
			JSONObject vm = (JSONObject) o;
			Optional<String> uuid = getUUIDFromAbstractOVMJSONObject(vm, "id");
			String state = AbstractJSONConverter.getStringFromObject(vm.get(RUN_STATE));
			if (!uuid.isPresent() || !"RUNNING".equals(state)) {
				LT.debug("Oracle VM guest " + uuid.orElse(null) + " in state " + state + " is skipped");
				continue;
			}
			Guest guest = new Guest();
			guest.setExtId(uuid.get());
			guest.setCPUNum(AbstractJSONConverter.getIntegerFromObject(vm.get(CPU_COUNT)));
			if (collectingHostnames) {
				guest.setHostname(AbstractJSONConverter.getStringFromObject(vm.get("name")));
			}
			guest.setType(VirtualizationType.ORACLE_VM);
			vms.put(uuid.get(), guest);
		}
		return vms;
	}
}
