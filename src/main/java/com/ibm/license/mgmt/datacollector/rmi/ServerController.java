/*
 * Holds the service's Configuration and SchedulerService and changes them on command. stop clears
 * a volatile flag, shuts the scheduler down and opens a throwaway connection to the configured
 * command port to wake the accept loop. reloadConfiguration rereads the configuration and
 * registers it with ConfigurationManager; only if both succeed does it cancel every scheduled task
 * and submit one VMCollectorTask for each VM manager. Both methods return a status string that the
 * RMI layer sends back to the command-line client.
 */
package com.ibm.license.mgmt.datacollector.rmi;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.configuration.Configuration;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationManager;
import com.ibm.license.mgmt.datacollector.configuration.VMConfiguration;
import com.ibm.license.mgmt.datacollector.exception.AbstractVMMANException;
import com.ibm.license.mgmt.datacollector.tasks.VMCollectorTask;
import com.ibm.license.mgmt.datacollector.util.CLILogger;
import com.ibm.license.mgmt.scheduler.SchedulerService;
import com.ibm.license.mgmt.scheduler.Task;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Controls the running service: stops it, and reloads its configuration, replacing its
 * collection tasks.
 */
public class ServerController {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = ServerController.class.getName();

	static final String SUCCESS = "success";

	static final String FAILURE = "failure";

	private final Configuration configuration;

	private final SchedulerService scheduler;

	/**
	 * Volatile because stop runs on a connection's thread while other threads read isActing.
	 */
	private volatile boolean acting = true;

	public ServerController(Configuration configuration, SchedulerService scheduler) {
		this.configuration = configuration;
		this.scheduler = scheduler;
	}

	/**
	 * @return true until the service is stopped
	 */
	public boolean isActing() {
		return acting;
	}

	/**
	 * Stops the tasks and wakes the service's accept loop, which then ends.
	 */
	public String stop() {
		LT.info(CLASS_NAME, "stop()", "Stopping the service.");
		// Cleared before the wake-up connection, so that the accept loop already sees false when
		// its accept returns.
		acting = false;
		scheduler.shutdown();
		// try-with-resources closes the socket at once; a failed connection is only logged, and
		// stop still reports success.
		try (Socket wake = new Socket(InetAddress.getLoopbackAddress(),
				configuration.getMainConfiguration().getPort())) {
			LT.debug(CLASS_NAME, "stop()", "The command port is woken.");
		} catch (IOException e) {
			LT.error(CLASS_NAME, "stop()", e);
		}
		return SUCCESS;
	}

	/**
	 * Reloads the configuration and submits a new task for each VM manager.
	 * 
	 * @return <code>success</code>, or the message of the failure
	 */
	public synchronized String reloadConfiguration(String jsonFilePath) {
		// Synchronized so that two reloads can't interleave their cancelling and submitting; on a
		// failure the method returns before the loop below, so the old tasks stay scheduled.
		try {
			configuration.reload(jsonFilePath);
			ConfigurationManager.initializeConfiguration(configuration);
		} catch (AbstractVMMANException e) {
			LT.error(CLASS_NAME, "reloadConfiguration()", e);
			// A tool exception is turned into its message text from its code and parameters; an
			// IOException is returned as its toString.
			return CLILogger.getMessage(e.getErrorCode(), e.getParameters());
		} catch (IOException e) {
			LT.error(CLASS_NAME, "reloadConfiguration()", e);
			return e.toString();
		}
		for (Task task : scheduler.getTasks()) {
			scheduler.cancelTask(task);
		}
		VMCollectorTask.setupStaticFields(configuration.getVmConfiguraions().size());
		for (VMConfiguration vmConfiguration : configuration.getVmConfiguraions()) {
			Task task = new VMCollectorTask(vmConfiguration, configuration.getMainConfiguration().getScanOutputDir(),
					configuration.getMainConfiguration().getPoolingTimeInterval());
			// A duplicate manager or duplicated ID is submitted to run once, and every other
			// manager repeats at a fixed rate. For example, with three managers of which one is a
			// duplicate, two tasks repeat and one runs once, yet the log below reports 3.
			if (vmConfiguration.isDuplicate() || vmConfiguration.isDuplicatedID()) {
				scheduler.submitTask(task);
			} else {
				scheduler.submitTaskAtFixedRate(task);
			}
		}
		LT.info(CLASS_NAME, "reloadConfiguration()", "Configuration reloaded; "
				+ configuration.getVmConfiguraions().size() + " VM manager tasks submitted.");
		return SUCCESS;
	}
}
