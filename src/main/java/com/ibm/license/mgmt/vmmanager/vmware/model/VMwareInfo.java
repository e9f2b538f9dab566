/*
 * Describes a manager from its name, version, description and API version, and derives
 * shortVersion from the version string. The constructor accepts a version only if the whole string
 * is two or three dot-separated numeric parts, such as 6.7 or 6.7.0. Anything else is logged with
 * the name and version and rejected with a VmManagerException.
 */
package com.ibm.license.mgmt.vmmanager.vmware.model;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VMwareInfo extends ManagerInfo {
	
	final static String COPYRIGHT = Copyright.COPYRIGHT;
	private static final String CLASS_NAME = VMwareInfo.class.getName();
	/**
	 * Group 1 captures major.minor and optional group 2 the third part, so "6.7.3" gives
	 * shortVersion "6.7".
	 */
	private static final String VERSION_REGEX = "(\\d+\\.\\d+)(\\.\\d+)?";

	public VMwareInfo(String name, String version, String description,
			String apiVersion) throws VmManagerException {
		this.managerName = name;
		this.version = version;
		this.description = description;
		this.apiVersion = apiVersion;
		Pattern pattern = Pattern.compile(VERSION_REGEX);
		Matcher matcher = pattern.matcher(version);
		if (!matcher.matches()) {
			LT.info(
					CLASS_NAME,
					"getShortVersion",
					String.format("Unable to match version string. Info retrieved from VM manager: name=%s, version=%s",
							managerName,
							version));
			throw new VmManagerException("CODVM0001E");
		}
		this.shortVersion = matcher.group(1);
	}
	


}
