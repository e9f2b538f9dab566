package com.ibm.license.mgmt.vmmanager.oracleVM.model;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.util.rest.AbstractJSONConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The processors of the Oracle VM servers, as the <code>Cpu</code> resource lists them.
 */
public class Cpu extends AbstractRESTResource {

	private static final String MODEL_NAME = "modelName";

	/**
	 * @return the model name of each processor, by the processor's ID
	 */
	public static Map<String, String> processResourceStream(InputStream entityInputStream) throws IOException {
		Map<String, String> cpus = new HashMap<String, String>();
		for (Object o : JSONArray.parse(entityInputStream)) {
			JSONObject cpu = (JSONObject) o;
			Optional<String> id = getUUIDFromAbstractOVMJSONObject(cpu, "id");
			if (id.isPresent()) {
				cpus.put(id.get(), AbstractJSONConverter.getStringFromObject(cpu.get(MODEL_NAME)));
			}
		}
		return cpus;
	}
}
