package com.ibm.license.mgmt.datacollector.rmi;

/**
 * The commands that a running service takes over its command port. Each answers
 * <code>success</code>, <code>failure</code> or a message.
 */
public interface RMIInterface {

	/**
	 * Reloads the configuration files, first refreshed from the JSON configuration file when
	 * a path is given.
	 * 
	 * @param jsonFilePath the JSON configuration, or an empty string
	 */
	String reloadConfiguration(String jsonFilePath);

	/**
	 * Stops the service.
	 */
	String stopService();

	/**
	 * @return <code>success</code> while the service runs
	 */
	String checkStatus();
}
