/*
 * Finds VM manager configurations that clash and flags them in place. checkUniquenessOfIDs groups
 * configurations by id and marks every member of a shared-id group. checkUniquenessOfURLs groups
 * them by resolved IP, port and manager type and marks all but the first of each group; it is
 * skipped when a non-null MainConfiguration disables uniqueness checks. Neither method returns a
 * result or clears flags on configurations in a group of one, so callers read the flags
 * afterwards.
 */
package com.ibm.license.mgmt.datacollector.configuration;

import com.ibm.license.mgmt.util.NetworkUtility;
import com.ibm.license.mgmt.util.logging.LT;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VmConfigurationsUniquenessValidator {

	private static final String CLASS_NAME = VmConfigurationsUniquenessValidator.class
			.getName();

	/**
	 * mainConf is not read here. Example: ids 5, 5 and 7 in files a, b and c give a and b
	 * duplcatedID true and the text (a, b), while c is untouched.
	 */
	public static void checkUniquenessOfIDs(MainConfiguration mainConf, List<VMConfiguration> vmConfigurations) {
		Map<Long, List<VMConfiguration>> managersMap = groupManagersPerID(vmConfigurations);
		for (List<VMConfiguration> list : managersMap.values()) {
			if (list.size() > 1) {
				StringBuilder sb = new StringBuilder();
				sb.append("(");
				// Empty before the first name and a comma separator after it, so the list has no
				// leading or trailing comma.
				String prefix = "";
				for (VMConfiguration vmManager : list) {
					sb.append(prefix);
					prefix = ", ";
					sb.append(vmManager.getFileName());
				}
				sb.append(")");
				for (VMConfiguration vmManager : list) {
					vmManager.setDuplicatedID(true);
					vmManager.setFileNameOfDuplicatedConfig(sb.toString());
				}
			}
		}
	}
	
	public static void checkUniquenessOfURLs(MainConfiguration mainConf, List<VMConfiguration> vmConfigurations) {
		// A null mainConf does not skip the check.
		if (mainConf != null && !mainConf.isCheckUniquenessEnabled()) {
			return;
		}
		Map<String, List<VMConfiguration>> managersMap = groupManagersPerIPAndType(vmConfigurations);
		Iterator<String> keys = managersMap.keySet().iterator();
		while (keys.hasNext()) {
			List<VMConfiguration> managers = managersMap.get(keys.next());
			if (managers.size() > 1) {
				LT.info(CLASS_NAME, "checkUniquenessOfVmConfigurations",
						"marked " + (managers.size() - 1)
								+ " manager(s) as duplicate(s) of "
								+ managers.get(0).getUrl());
				// Flags the whole group and then reverts the first entry, which is the earliest in
				// the input list because groups append in iteration order. Example: three managers
				// that resolve to one key log 2 duplicates, and the second and third get the first
				// one's file name and URL.
				for(VMConfiguration vmManager:managers){
					vmManager.setDuplicate(true);
					vmManager.setFileNameOfDuplicatedConfig(managers.get(0).fileName);
					vmManager.setDuplicatedAddress(managers.get(0).getUrl());
				}
				managers.get(0).setDuplicate(false);
				managers.get(0).setFileNameOfDuplicatedConfig(null);
				managers.get(0).setDuplicatedAddress(null);
			}
		}
	}
	
	/**
	 * Joins the parts as ip:port-type. The char literals are appended as text because ip is a
	 * String, and type is appended in decimal.
	 */
	private static String createKey(String ip, String port, int type) {
		return ip + ':' + port + '-' + type;
	}
	
	private static Map<Long, List<VMConfiguration>> groupManagersPerID(List<VMConfiguration> vmConfigurations) {
		Map<Long, List<VMConfiguration>> managersMap = new HashMap<Long, List<VMConfiguration>>();
		for (VMConfiguration vmManagerConfiguration : vmConfigurations) {
			if (managersMap.containsKey(vmManagerConfiguration.getId())) {
				managersMap.get(vmManagerConfiguration.getId()).add(vmManagerConfiguration);
			
			} else {
				List<VMConfiguration> managers = new ArrayList<VMConfiguration>();
				managers.add(vmManagerConfiguration);
				managersMap.put(vmManagerConfiguration.getId(), managers);
			}
		}
		return managersMap;
	}
	
	private static Map<String, List<VMConfiguration>> groupManagersPerIPAndType(List<VMConfiguration> vmConfigurations) {
		// Configurations whose address resolves to null, or whose URL throws either caught
		// exception, are left out of every group, so they are never flagged. Only the exceptions
		// are logged.
		NetworkUtility networkUtility = new NetworkUtility();
		Map<String, List<VMConfiguration>> managersMap = new HashMap<String, List<VMConfiguration>>();
		for (VMConfiguration vmManagerConfiguration : vmConfigurations) {
			try {
				String ipAddress = networkUtility.resolveIPFromURL(vmManagerConfiguration.getUrl());
				String port = networkUtility.resolvePortFromURL(vmManagerConfiguration.getUrl());
				if (ipAddress != null) {
					// Including the manager type number means two managers of different types at
					// the same address and port are not treated as duplicates.
					String key = createKey(ipAddress, port, vmManagerConfiguration.getManagerType().getNum());
					if (managersMap.containsKey(key)) {
						List<VMConfiguration> managers = managersMap.get(key);
						managers.add(vmManagerConfiguration);
					
					} else {
						List<VMConfiguration> managers = new ArrayList<VMConfiguration>();
						managers.add(vmManagerConfiguration);
						managersMap.put(key, managers);
					}
				}
			} catch (MalformedURLException e) {
				LT.error(CLASS_NAME, "groupManagersPerIPAndType()", e);
			} catch (UnknownHostException e) {
				LT.error(CLASS_NAME, "groupManagersPerIPAndType()", e);
			}
		}
		return managersMap;
	}
}
