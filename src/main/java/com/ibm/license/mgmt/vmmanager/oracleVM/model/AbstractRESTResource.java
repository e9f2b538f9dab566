package com.ibm.license.mgmt.vmmanager.oracleVM.model;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.util.rest.AbstractJSONConverter;

import java.util.Optional;

/**
 * The base of the Oracle VM Manager REST resources. Oracle VM refers to an object by an ID
 * object, <code>{"type":..., "value":..., "name":..., "uri":...}</code>, whose value is the
 * object's UUID, in Oracle VM's own form.
 */
public abstract class AbstractRESTResource {

	private static final String VALUE = "value";

	/**
	 * @return the name of the resource in the REST API
	 */
	public String getResourceName() {
		return getClass().getSimpleName();
	}

	/**
	 * Reads the UUID of an ID object, or of the first of an array of them.
	 * 
	 * @param object an Oracle VM object
	 * @param key the key of the ID object in it
	 * @return the UUID in the usual form, if the object has one
	 */
	protected static Optional<String> getUUIDFromAbstractOVMJSONObject(JSONObject object, String key) {
		Object id = object.get(key);
		if (id instanceof JSONArray) {
			id = ((JSONArray) id).isEmpty() ? null : ((JSONArray) id).get(0);
		}
		if (!(id instanceof JSONObject)) {
			return Optional.empty();
		}
		return Optional.ofNullable(getValidUUID(AbstractJSONConverter.getStringFromObject(((JSONObject) id).get(VALUE))));
	}

	/**
	 * Writes a UUID in the usual form, lower case with its hyphens: Oracle VM writes the IDs of
	 * VMs as 32 hexadecimal digits. Other IDs are returned as they are.
	 */
	protected static String getValidUUID(String id) {
		if (id == null) {
			return null;
		}
		String hex = id.replace("-", "").toLowerCase();
		if (!hex.matches("[0-9a-f]{32}")) {
			return id;
		}
		return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
				+ hex.substring(16, 20) + "-" + hex.substring(20);
	}
}
