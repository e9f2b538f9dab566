/*
 * Reuses the collector's connection setup to check one VM manager's settings. It connects, asks
 * the manager for its own info, disconnects, and prints a success or error message. A failure
 * clears a shared static flag that callers can read after all tests; nothing here sets it back to
 * true.
 */
package com.ibm.license.mgmt.datacollector.tasks;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationManager;
import com.ibm.license.mgmt.datacollector.configuration.VMConfiguration;
import com.ibm.license.mgmt.datacollector.util.CLILogger;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.Connector;

/**
 * Tests the connection to one VM manager: connects and reads what the manager says of
 * itself, then prints CODUI0046I or the failure. No report is written.
 */
public class TestVMCollectorTask extends VMCollectorTask {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = TestVMCollectorTask.class.getName();

	/** False once any test has failed. */
	public static volatile boolean connectionSuccess = true;

	public TestVMCollectorTask(VMConfiguration vmConfiguration, String scanOutputDir, int poolingMinutes) {
		super(vmConfiguration, scanOutputDir, poolingMinutes);
	}

	@Override
	public void process() {
		final String METHOD = "process()";
		try {
			Connector connector = connect(ConfigurationManager.getConfiguration().getMainConfiguration());
			// disconnect runs in finally, so a failed retrieveInfo still closes the session. If
			// connect itself throws, there is nothing to disconnect.
			try {
				connector.retrieveInfo();
			} finally {
				connector.disconnect();
			}
			CLILogger.printAndLogMessage(CollectorCodes.TEST_CONNECTION_SUCCESSFUL,
					new Object[] { vmConfiguration.getUrl() }, METHOD);
		} catch (VmManagerException e) {
			LT.error(CLASS_NAME, METHOD, e);
			// A VM manager failure prints its own error code and parameters. Any other exception
			// prints the internal error with the exception's text.
			connectionSuccess = false;
			CLILogger.printAndLogMessage(e.getErrorCode(), e.getParams(), METHOD);
		} catch (Exception e) {
			LT.error(CLASS_NAME, METHOD, e);
			connectionSuccess = false;
			CLILogger.printAndLogMessage(CollectorCodes.INTERNAL_ERROR, new Object[] { e.toString() }, METHOD);
		}
	}
}
