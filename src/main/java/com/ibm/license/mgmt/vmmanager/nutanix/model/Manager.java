/*
 * Describes how Nutanix manager information is read: one shared Manager names the cluster resource
 * and parses its JSON into a ManagerInfo holding the cluster name and full_version.
 */
package com.ibm.license.mgmt.vmmanager.nutanix.model;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.util.rest.AbstractJSONConverter;
import com.ibm.license.mgmt.vmmanager.rest.RestManager;

import java.io.IOException;
import java.io.InputStream;

public class Manager implements RestManager {

	@Override
	public String getResourceName() {
		return "cluster";
	}

	private static final String NAME = "name";

	private static final String VERSION = "full_version";

	private static Manager single_instance = null;

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static Manager getInstance() {

		// To ensure only one instance is created
		if (single_instance == null) {
			single_instance = new Manager();
		}

		return single_instance;
	}

	private Manager() {
	}

	@Override
	public ManagerInfo processResourceStreamAndReturnManagerInfo(InputStream entityInputStream)
			throws IOException, VmManagerException {

		JSONObject cluster_output = JSONObject.parse(entityInputStream);

		// An empty JSON object is treated as a manager that is not yet ready and ends in
		// VmManagerException CODVM0002E. Any non-empty object is accepted, even when name or
		// full_version is absent.
		if (cluster_output.size() > 0) {
			ManagerInfo info = new ManagerInfo();

			String name = AbstractJSONConverter.getStringFromObject(cluster_output.get(NAME));
			String managerVersion = AbstractJSONConverter.getStringFromObject(cluster_output.get(VERSION));

			RestManager.logManagerData("Nutanix", name, managerVersion);

			// full_version serves as both the API version and the version.
			info.setApiVersion(managerVersion);
			info.setManagerName(name);
			info.setVersion(managerVersion);
			return info;
		}
		LT.warning(
				"For some reason it was not possible to get manager information - maybe it still initializes?");
		throw new VmManagerException("CODVM0002E");
	}

}
