/*
 * Turns the Oracle VM manager listing into ManagerInfo and is exposed as one lazily created
 * instance that the connector passes to the shared retrieval code. Only the first entry of the
 * JSON array is examined, and only when its run state is RUNNING; in every other case a warning is
 * logged and CODVM0002E is thrown.
 */
package com.ibm.license.mgmt.vmmanager.oracleVM.model;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.util.rest.AbstractJSONConverter;
import com.ibm.license.mgmt.vmmanager.rest.RestManager;

import java.io.IOException;
import java.io.InputStream;

public class Manager extends AbstractRESTResource implements RestManager {
	private static final String VERSION = "managerVersion";
	private static final String RUN_STATE = "managerRunState";

	@Override
	public String getResourceName() {
		return "Manager";
	}

	private static Manager single_instance = null;

	/**
	 * The instance is created on the first call and reused afterwards; the private constructor
	 * prevents other code from creating more.
	 */
	public static Manager getInstance() {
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
		JSONArray managersArr = JSONArray.parse(entityInputStream);

		// An empty array and a first manager that is not RUNNING both fall through to the warning
		// and exception below; entries after index 0 are never read.
		if (managersArr.size() > 0) {
			JSONObject manager = (JSONObject) managersArr.get(0);
			String state = AbstractJSONConverter.getStringFromObject(manager.get(RUN_STATE));

			if (state != null && state.equals("RUNNING")) {
				ManagerInfo info = new ManagerInfo();
				String name = AbstractJSONConverter.getStringFromObject(manager.get("name"));
				String managerVersion = AbstractJSONConverter.getStringFromObject(manager.get(VERSION));

				RestManager.logManagerData("oracleVM", name, managerVersion);
				
				// Only managerVersion is read from the response, so it fills both the API version
				// and the version fields.
				info.setApiVersion(managerVersion);
				info.setManagerName(name);
				info.setVersion(managerVersion);

				return info;
			}
		}

		LT.warning("For some reason it was not possible to get manager information - maybe it still initializes?");
		throw new VmManagerException("CODVM0002E");
	}

}
