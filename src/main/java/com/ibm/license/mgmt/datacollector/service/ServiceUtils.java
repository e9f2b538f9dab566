/*
 * Registers the tool with the operating system so that its -run command starts with the system,
 * and removes that registration again. Each public method branches on OS.getOs(). On Linux it
 * writes or deletes a systemd unit file, and calls systemctl only when the unit lives in the
 * default folder. On Windows it calls sc and reads its exit code. Every external command goes
 * through run, and any other operating system gets the unsupported-system error.
 */
package com.ibm.license.mgmt.datacollector.service;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationHelper;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.datacollector.util.CLILogger;
import com.ibm.license.mgmt.datacollector.util.OS;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installs and removes the tool as an operating system service that runs the
 * <code>-run</code> command: a systemd unit on Linux (in the folder that the system property
 * {@link #SERVICE_DIR_PROPERTY} names, <code>/etc/systemd/system</code> by default) and a
 * Windows service made with <code>sc.exe</code>.
 */
public class ServiceUtils {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = ServiceUtils.class.getName();

	/** The name of the service. */
	public static final String SERVICE_NAME = "vmmansrv";

	/** The system property that names the folder of the systemd unit. */
	public static final String SERVICE_DIR_PROPERTY = "com.ibm.license.mgmt.datacollector.service.dir";

	private static final String SYSTEMD_DIR = "/etc/systemd/system";

	/**
	 * On Linux the unit file's presence is the test, so a unit in an overridden folder also counts
	 * as installed. On Windows a zero exit code from sc query is taken as installed; mustSucceed
	 * is false, so a non-zero code means not installed rather than an error.
	 */
	public static boolean isServiceInstalled() throws DataCollectorException {
		switch (OS.getOs()) {
		case linux:
			return getUnitFile().exists();
		case windows:
			return run(false, "sc", "query", SERVICE_NAME) == 0;
		default:
			throw unsupported();
		}
	}

	public static void createService() throws DataCollectorException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String home = ConfigurationHelper.getHomePath();
		String classPath = home + File.separator + "lib" + File.separator + "*";
		String runner = "com.ibm.license.mgmt.datacollector.Runner";
		switch (OS.getOs()) {
		case linux:
			File unit = getUnitFile();
			// ExecStop runs the same runner with -stop. The home path is passed as a system
			// property, so both commands find the same configuration.
			List<String> lines = Arrays.asList("[Unit]",
					"Description=" + CLILogger.getLabelString(CollectorCodes.VMMAN_SERVICE_DESCRIPTION),
					"After=network.target", "", "[Service]", "Type=simple", "WorkingDirectory=" + home,
					"ExecStart=" + java + " -Dcom.ibm.license.mgmt.datacollector.home.path=" + home + " -cp \""
							+ classPath + "\" " + runner + " -run",
					"ExecStop=" + java + " -Dcom.ibm.license.mgmt.datacollector.home.path=" + home + " -cp \""
							+ classPath + "\" " + runner + " -stop",
					"", "[Install]", "WantedBy=multi-user.target");
			try {
				// Files.write creates or overwrites the unit, so running this again replaces an
				// older unit.
				Files.write(unit.toPath(), lines, StandardCharsets.UTF_8);
			} catch (IOException e) {
				LT.error(CLASS_NAME, "createService()", e);
				throw new DataCollectorException(CollectorCodes.ERROR_SERVICE_UNEXPECTED);
			}
			// daemon-reload must come before enable so that systemd sees the new or changed unit;
			// a non-zero exit from either is an error here.
			if (isSystemd()) {
				run(true, "systemctl", "daemon-reload");
				run(true, "systemctl", "enable", SERVICE_NAME);
			}
			break;
		case windows:
			// Each path is quoted because install paths may contain spaces. sc takes binPath= and
			// its value as separate arguments.
			String binPath = "\"" + java + "\" -Dcom.ibm.license.mgmt.datacollector.home.path=\"" + home
					+ "\" -cp \"" + classPath + "\" " + runner + " -run";
			// Any non-zero exit from sc create is reported as denied creation, whatever sc's own
			// reason.
			if (run(false, "sc", "create", SERVICE_NAME, "binPath=", binPath, "start=", "auto") != 0) {
				throw new DataCollectorException(CollectorCodes.ERROR_SERVICE_ACCESS_DENIED_CREATION);
			}
			// The description is optional: its exit code is ignored, so a failure here still
			// leaves the service installed.
			run(false, "sc", "description", SERVICE_NAME,
					CLILogger.getLabelString(CollectorCodes.VMMAN_SERVICE_DESCRIPTION));
			break;
		default:
			throw unsupported();
		}
	}

	public static void removeService() throws DataCollectorException {
		switch (OS.getOs()) {
		case linux:
			// The unit is disabled while its file still exists, before the file is deleted.
			if (isSystemd()) {
				run(true, "systemctl", "disable", SERVICE_NAME);
			}
			// A false return from delete is reported as an unexpected error, and that includes the
			// case where no unit file exists.
			if (!getUnitFile().delete()) {
				throw new DataCollectorException(CollectorCodes.ERROR_SERVICE_UNEXPECTED);
			}
			break;
		case windows:
			if (run(false, "sc", "delete", SERVICE_NAME) != 0) {
				throw new DataCollectorException(CollectorCodes.ERROR_SERVICE_ACCESS_DENIED_DELETION);
			}
			break;
		default:
			throw unsupported();
		}
	}

	private static File getUnitFile() {
		// The folder defaults to /etc/systemd/system when the property is unset. The file name is
		// the service name plus .service, which matches the name passed to systemctl.
		return new File(System.getProperty(SERVICE_DIR_PROPERTY, SYSTEMD_DIR), SERVICE_NAME + ".service");
	}

	/**
	 * @return true when the unit goes to the system's own folder, which systemd reads
	 */
	private static boolean isSystemd() {
		return System.getProperty(SERVICE_DIR_PROPERTY) == null;
	}

	private static DataCollectorException unsupported() {
		return new DataCollectorException(CollectorCodes.ERROR_SERVICE_UNSUPPORTED_OPERATING_SYSTEM, OS.getOsName());
	}

	/**
	 * Runs a command and waits for it.
	 * 
	 * @param mustSucceed a non-zero exit code is then CODSV0012E
	 * @return the exit code
	 */
	private static int run(boolean mustSucceed, String... command) throws DataCollectorException {
		List<String> commandLine = new ArrayList<String>(Arrays.asList(command));
		try {
			// Standard error is merged into standard output, and all of it is read before waitFor,
			// so a command with a lot of output can't block on a full pipe.
			Process process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
			process.getInputStream().readAllBytes();
			int code = process.waitFor();
			if (mustSucceed && code != 0) {
				// The message carries the whole command line and its code, for example systemctl
				// enable vmmansrv with code 1.
				throw new DataCollectorException(CollectorCodes.ERROR_COMMAND_NOT_ZERO_RETURN_CODE,
						String.join(" ", commandLine), code);
			}
			return code;
		} catch (IOException | InterruptedException e) {
			LT.error(CLASS_NAME, "run()", e);
			throw new DataCollectorException(CollectorCodes.ERROR_SERVICE_UNEXPECTED);
		}
	}
}
