/*
 * Each command forwards to the ServerController given at construction. JSON_RMI invokes these
 * methods by reflection, choosing the RMIInterface method whose name and argument count match the
 * request.
 */
package com.ibm.license.mgmt.datacollector.rmi;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * The service's side of the commands: each is handed to the server controller.
 */
public class RMIImplementation implements RMIInterface {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private final ServerController controller;

	public RMIImplementation(ServerController controller) {
		this.controller = controller;
	}

	public String reloadConfiguration(String jsonFilePath) {
		return controller.reloadConfiguration(jsonFilePath);
	}

	public String stopService() {
		return controller.stop();
	}

	/**
	 * Answers success while the controller's flag is set, and failure once stop() has cleared it.
	 */
	public String checkStatus() {
		return controller.isActing() ? ServerController.SUCCESS : ServerController.FAILURE;
	}
}
