/*
 * One scheduled task per VM manager configuration. process records each run's start and end times
 * and counts finished runs across all tasks, while collect does the work. collect loads the stored
 * status and builds a report with its fixed fields. It then either marks the report duplicate or
 * suspended without connecting, or connects, reads the hierarchy, preprocesses it and filters it.
 * Whatever the outcome, the status and comment go into both the report and the store. The report
 * is written before the store is saved, so the store records the new report file name.
 */
package com.ibm.license.mgmt.datacollector.tasks;

import com.ibm.ilmt.core.datacollector.dto.converter.ConverterUtils;
import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;
import com.ibm.ilmt.core.datacollector.dto.model.ReportType;
import com.ibm.ilmt.core.datacollector.dto.model.Source;
import com.ibm.ilmt.core.datacollector.dto.model.Status;
import com.ibm.ilmt.core.datacollector.dto.resource.JaxbValidator;
import com.ibm.ilmt.core.datacollector.dto.resource.Parser;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerType;
import com.ibm.ilmt.core.util.vmmanager.exception.VmErrorCodes;
import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.metric.Metric;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationHelper;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationManager;
import com.ibm.license.mgmt.datacollector.configuration.DataCollectorProperties;
import com.ibm.license.mgmt.datacollector.configuration.MainConfiguration;
import com.ibm.license.mgmt.datacollector.configuration.VMConfiguration;
import com.ibm.license.mgmt.datacollector.license.LicenseUtils;
import com.ibm.license.mgmt.datacollector.security.impl.DataCollectorSecurityServiceImpl;
import com.ibm.license.mgmt.datacollector.status.VMManagerStatus;
import com.ibm.license.mgmt.datacollector.status.impl.XmlPersistenceStatusManager;
import com.ibm.license.mgmt.datacollector.util.CLILogger;
import com.ibm.license.mgmt.scheduler.Task;
import com.ibm.license.mgmt.util.TextTools;
import com.ibm.license.mgmt.util.bfi.vmmanager.model.License;
import com.ibm.license.mgmt.util.bfi.vmmanager.model.LicensesInfo;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.ConnectionParameters;
import com.ibm.license.mgmt.vmmanager.Connector;
import com.ibm.license.mgmt.vmmanager.ConnectorFactory;
import com.ibm.license.mgmt.vmmanager.preprocessing.PreprocessingDetails;
import com.ibm.license.mgmt.vmmanager.preprocessing.PreprocessorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects one VM manager: connects through the connector of its type, reads its
 * hierarchy of clusters, hosts and guests, applies the preprocessing and the UUID filter,
 * and writes the capacity report <code>vmman_scan_&lt;id&gt;_&lt;epochSeconds&gt;.xml</code>
 * to the scan output folder, which the ILMT server imports. A failure is written as a report
 * too, with the status and comment the server records. The status store keeps each run's
 * outcome. For VMware the licences are also written as SLM tags, once a day.
 */
public class VMCollectorTask extends Task {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = VMCollectorTask.class.getName();

	private static final int PROTOCOL_VERSION = 1;

	/**
	 * finishedRuns and taskCount are shared by all tasks. finishedRuns counts task runs since
	 * setupStaticFields; taskCount is used only in the log line, for example "3 of 5 task runs
	 * done."
	 */
	private static final AtomicInteger finishedRuns = new AtomicInteger();

	private static volatile int taskCount;

	protected final VMConfiguration vmConfiguration;

	protected final String scanOutputDir;

	private final int poolingMinutes;

	/**
	 * firstExecutionTime is set once, on the first run. startTime and endTime change on each run,
	 * and endTime is null while a run is in progress; the getters read all three under this
	 * object's lock.
	 */
	private Date firstExecutionTime;

	private Date startTime;

	private Date endTime;

	public VMCollectorTask(VMConfiguration vmConfiguration, String scanOutputDir, int poolingMinutes) {
		this.vmConfiguration = vmConfiguration;
		this.scanOutputDir = scanOutputDir;
		this.poolingMinutes = poolingMinutes;
	}

	/**
	 * Sets the number of tasks of a run and resets its count of finished task runs.
	 */
	public static void setupStaticFields(int numberOfTasks) {
		taskCount = numberOfTasks;
		finishedRuns.set(0);
	}

	@Override
	public long getDelay() {
		// The pause between runs, in milliseconds: for example, 30 minutes gives 30 * 60 * 1000 =
		// 1,800,000. The long literals make the product a long.
		return poolingMinutes * 60L * 1000L;
	}

	@Override
	public synchronized Date getFirstExecutionTime() {
		return firstExecutionTime;
	}

	@Override
	public synchronized Date getStartTime() {
		return startTime;
	}

	@Override
	public synchronized Date getEndTime() {
		return endTime;
	}

	@Override
	public String getName() {
		return vmConfiguration.getFileName();
	}

	@Override
	public void process() {
		// The times are set together under the lock, so a reader never sees a new startTime paired
		// with the previous run's endTime.
		synchronized (this) {
			startTime = new Date();
			endTime = null;
			if (firstExecutionTime == null) {
				firstExecutionTime = startTime;
			}
		}
		try {
			collect();
		} catch (RuntimeException e) {
			// collect sets the inherited failed flag itself for the failures it handles, so this
			// only covers runtime exceptions that escape collect.
			failed = true;
			LT.error(CLASS_NAME, "process()", e);
		} finally {
			synchronized (this) {
				endTime = new Date();
			}
			// The count grows for failed runs too, because this finally block always runs.
			LT.info(CLASS_NAME, "process()", getName() + " finished, " + finishedRuns.incrementAndGet() + " of "
					+ taskCount + " task runs done.");
		}
	}

	private void collect() {
		final String METHOD = "collect()";
		LT.entry(CLASS_NAME, METHOD);
		Date now = new Date();
		// getStatus returns the stored object or a fresh one. Either way, the fields set below
		// reach the file only through updateStatus at the end.
		VMManagerStatus status = XmlPersistenceStatusManager.getStatus(vmConfiguration.getId());
		status.setUrl(vmConfiguration.getUrl());
		status.setLogin(vmConfiguration.getLogin());
		status.setLastScanAttempt(now);
		// This runs before the new report replaces lastScanFile, so it checks the previous run's
		// report.
		noteTransfer(status);

		CapacityReport report = newReport(now);
		Root root = null;
		// The three blocked cases are checked in this order and write a report without connecting.
		// root stays null so the report has no hierarchy, and the success date and login failure
		// count are left unchanged.
		if (vmConfiguration.isDuplicate()) {
			report.setStatus(Status.DUPLICATED_ADDRESS);
			report.setComment(CLILogger.getMessage(CollectorCodes.INFORMATION_COMMAND_DUPLICATION, new Object[] {
					vmConfiguration.getFileNameOfDuplicatedConfig(), vmConfiguration.getDuplicatedAddress() }));
		} else if (vmConfiguration.isDuplicatedID()) {
			report.setStatus(Status.DUPLICATED_ID);
			report.setComment(CLILogger.getMessage(CollectorCodes.INFORMATION_COMMAND_ID_DUPLICATION, new Object[] {
					vmConfiguration.getId(), vmConfiguration.getFileNameOfDuplicatedConfig() }));
		} else if (vmConfiguration.isCommunicationLocked()) {
			report.setStatus(Status.INVALID_CREDENTIALS_SUSPENDED);
			report.setComment(CLILogger.getMessage(CollectorCodes.INFORMATION_COMMAND_COMMUNICATION_LOCKED,
					new Object[] { vmConfiguration.getFileName() }));
		} else {
			try {
				MainConfiguration main = ConfigurationManager.getConfiguration().getMainConfiguration();
				root = retrieve(main, now);
				// Preprocessing runs before filtering, so duplicate UUIDs are judged on the
				// unfiltered guests. preprocess may also set the report's comment.
				report.setStatus(preprocess(main, root, report));
				filter(root);
				// The login failure count resets only after retrieve, preprocess and filter have
				// all succeeded.
				status.setLoginFailures(0);
				status.setLastSuccessfulScan(now);
				CLILogger.printAndLogMessage(CollectorCodes.DATA_SUCCESSFULLY_RETRIEVED_FROM_VM_MANAGER_URL,
						new Object[] { vmConfiguration.getUrl() }, METHOD);
			} catch (VmManagerException e) {
				LT.error(CLASS_NAME, METHOD, e);
				failed = true;
				// root is cleared so that a hierarchy read before the failure (for example, when
				// filter throws) is not put into the report.
				root = null;
				report.setStatus(toStatus(e, status));
				report.setComment(CLILogger.getMessage(e.getErrorCode(), e.getParams()));
				CLILogger.printAndLogMessage(e.getErrorCode(), e.getParams(), METHOD);
			} catch (Exception e) {
				LT.error(CLASS_NAME, METHOD, e);
				failed = true;
				root = null;
				report.setStatus(Status.UNKNOWN_PROBLEM);
				// These exceptions have no message code, so the comment is the exception's text
				// and nothing is printed to the console.
				report.setComment(e.toString());
			}
		}
		if (root != null) {
			ConverterUtils.fillRootIntoCapacityReport(root, report, true);
		}
		// Status and comment are copied from the report, so the store shows the same values the
		// report carries.
		status.setStatus(report.getStatus().value());
		status.setComment(report.getComment());
		// writeReport runs first because it sets lastScanFile when it succeeds.
		writeReport(report, status);
		XmlPersistenceStatusManager.updateStatus(status);
		LT.exit(CLASS_NAME, METHOD);
	}

	/**
	 * @return a report of this VM manager with its fixed fields set
	 */
	private CapacityReport newReport(Date now) {
		CapacityReport report = new CapacityReport();
		report.setId(vmConfiguration.getId());
		report.setVirtualTechnology(VirtualizationType.getVirtualTypeFromVMManagerType(
				vmConfiguration.getManagerType()).getText());
		report.setSource(Source.VM_MANAGER_TOOL);
		report.setProtocolVersion(PROTOCOL_VERSION);
		report.setReportType(ReportType.FULL);
		report.setUrl(vmConfiguration.getUrl());
		report.setSharedCredentials(vmConfiguration.isClusterInfoWithSharedCredentials());
		// The configuration is read inside the try: if that fails, the report is still returned,
		// just without login and password.
		try {
			report.setTimestamp(now);
			if (ConfigurationManager.getConfiguration().getMainConfiguration().isTransferCredentials()) {
				report.setLogin(vmConfiguration.getLogin());
				// The password is encrypted with the built-in key shared with the server, in the
				// {default} form.
				report.setPassword(DataCollectorSecurityServiceImpl.getInstance().encryptDefault(
						vmConfiguration.getPassword()));
			}
		} catch (Exception e) {
			LT.error(CLASS_NAME, "newReport()", e);
		}
		return report;
	}

	/**
	 * @return the hierarchy read from the VM manager
	 */
	protected Root retrieve(MainConfiguration main, Date now) throws Exception {
		Connector connector = connect(main);
		try {
			ManagerInfo info = connector.retrieveInfo();
			Root root = connector.retrieveHierarchy(info);
			// the connectors change objects after adding them to hashed sets
			root.rebuild();
			// The connector's scan date is kept when it sets one; otherwise this run's time is
			// used.
			if (root.getScanDate() == null) {
				root.setScanDate(now);
			}
			// Only vSphere managers produce licence tags. They are read over the same connection,
			// before disconnect.
			if (vmConfiguration.getManagerType() == VMManagerType.VMWARE_V_SPHERE) {
				writeSlmTags(connector, info, now);
			}
			return root;
		} finally {
			connector.disconnect();
		}
	}

	/**
	 * @return a connector of the VM manager's type, connected
	 */
	protected Connector connect(MainConfiguration main) throws VmManagerException {
		// The configured timeout is in seconds: for example, 60 becomes 60000 ms for both the
		// parameters and connect.
		int timeout = main.getConnectionTimeOut() * 1000;
		String password = vmConfiguration.getPassword();
		ConnectionParameters params = new ConnectionParameters(vmConfiguration.getUrl(), vmConfiguration.getLogin(),
				password, vmConfiguration.getManagerType(), vmConfiguration.isClusterInfoWithSharedCredentials(),
				timeout);
		params.setProtocol(vmConfiguration.getCommunicationInterface());
		Connector connector = ConnectorFactory.createConnector(params, main.isTrustAllCertificates(), false, null,
				main.isCollectingHostnamesEnabled(), main.isCollectingHostSerialsEnabled());
		connector.connect(vmConfiguration.getUrl(), vmConfiguration.getLogin(), password, timeout);
		return connector;
	}

	private Status preprocess(MainConfiguration main, Root root, CapacityReport report) {
		// Later checks override earlier ones. A partial result, from the preprocessors or from the
		// root itself, yields PARTIALLY_OK even when duplicate UUIDs were also discarded, though
		// the duplicates' comment stays in the report. With preprocessing off, only the root's own
		// flag can change OK.
		Status result = Status.OK;
		if (main.isPreprocessingEnabled()) {
			PreprocessingDetails details = new PreprocessingDetails();
			PreprocessorUtil.applyPreprocessors(root, details);
			if (details.isDuplicatedGuestUUIDs() || details.isDuplicatedHostUUIDs()) {
				result = Status.OK_DUPLICATED_UUIDS_DISCARDED;
				report.setComment(details.toString());
			}
			// Duplicate guest host names go to the log only and leave the status unchanged.
			if (details.isDuplicatedGuestHostnames()) {
				LT.info(CLASS_NAME, "preprocess()", "Duplicated guest host names: " + details.getDuplicatedGuestHostnames());
			}
			if (details.isProcessedPartially()) {
				result = Status.PARTIALLY_OK;
			}
		}
		if (root.isProcessedPartially()) {
			result = Status.PARTIALLY_OK;
		}
		return result;
	}

	/**
	 * Drops the guests whose UUID is in the filter of <code>vmmfilterconf.properties</code>.
	 */
	private void filter(Root root) throws Exception {
		Set<String> filters = ConfigurationManager.getConfiguration().getFilters();
		// Filtering runs only when it is enabled and the filter set is non-empty. Each guest's
		// UUID is passed through TextTools.normalizeUUID before lookup, so entries match only in
		// that normalized form.
		if (!ConfigurationManager.getConfiguration().getMainConfiguration().isUuidFilteringEnabled()
				|| filters == null || filters.isEmpty()) {
			return;
		}
		for (Host host : root.getHosts()) {
			// The loop walks a copy of each host's guest list because host.remove changes the list
			// during the loop. Guests without an external id are always kept.
			for (Guest guest : new ArrayList<Guest>(host.getVMs())) {
				if (guest.getExtId() != null && filters.contains(TextTools.normalizeUUID(guest.getExtId()))) {
					LT.info(CLASS_NAME, "filter()", "Guest " + guest.getExtId() + " is filtered out.");
					host.remove(guest);
				}
			}
		}
	}

	/**
	 * @return the report status of the failure; invalid credentials count towards suspending
	 *         the VM manager
	 */
	private Status toStatus(VmManagerException e, VMManagerStatus status) {
		String code = e.getErrorCode();
		// Each invalid-credentials failure adds one to the count. With a limit of 3, the first two
		// failures report ATTEMPTING; the third locks communication, writes the lock into the
		// manager's configuration file and reports SUSPENDED. A limit of 0 or less never locks.
		if (VmErrorCodes.INVALID_CREDENTIALS.equals(code)) {
			status.setLoginFailures(status.getLoginFailures() + 1);
			try {
				int limit = ConfigurationManager.getConfiguration().getMainConfiguration()
						.getMaxSubsequentLoginFailures();
				if (limit > 0 && status.getLoginFailures() >= limit) {
					vmConfiguration.setCommunicationLocked(true);
					DataCollectorProperties.writeVMConfiguration(new File(ConfigurationHelper
							.getConfigurationFolderPath(), vmConfiguration.getFileName()), vmConfiguration);
					return Status.INVALID_CREDENTIALS_SUSPENDED;
				}
			} catch (Exception ex) {
				// If reading the limit or writing the file fails, the error is logged and
				// ATTEMPTING is returned.
				LT.error(CLASS_NAME, "toStatus()", ex);
			}
			return Status.INVALID_CREDENTIALS_ATTEMPTING;
		}
		if (VmErrorCodes.HARD_TIMEOUT_ERROR.equals(code)) {
			return Status.HARD_TIMEOUT_SUSPENDED;
		}
		// Communication errors and malformed URLs both map to CONNECTION_FAILED. Every other code
		// maps to UNKNOWN_PROBLEM.
		if (VmErrorCodes.COMMUNICATION_ERROR.equals(code) || VmErrorCodes.VM_MANAGER_MALFORMED_URL.equals(code)) {
			return Status.CONNECTION_FAILED;
		}
		return Status.UNKNOWN_PROBLEM;
	}

	/**
	 * Notes the time when the last report was seen gone from the output folder.
	 */
	private void noteTransfer(VMManagerStatus status) {
		String last = status.getLastScanFile();
		// A report file missing from the output folder is taken as transferred. The date recorded
		// is when this run noticed it, and the name is cleared so the transfer is noted once.
		if (last != null && !new File(scanOutputDir, last).exists()) {
			status.setLastTransferDate(new Date());
			status.setLastScanFile(null);
		}
	}

	/**
	 * Writes the report under a temporary name, then renames it.
	 */
	private void writeReport(CapacityReport report, VMManagerStatus status) {
		File dir = new File(scanOutputDir);
		// If the folder can't be made, no report is written and the status keeps the previous
		// lastScanFile.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			CLILogger.printAndLogMessage(CollectorCodes.ERROR_WHEN_ACCESSING_SCAN_OUTPUT_DIR,
					new Object[] { scanOutputDir }, "writeReport()");
			return;
		}
		// The name carries the id and the timestamp in whole seconds: for example, a timestamp of
		// 5,500 ms gives 5 after integer division by 1000.
		String name = CollectorCodes.SCAN_FILE_NAME_PREFIX + vmConfiguration.getId() + "_"
				+ report.getTimestampAsDate().getTime() / 1000 + CollectorCodes.SCAN_FILE_NAME_SUFFIX;
		// Writing to a .tmp name and then renaming it means the final name never shows a
		// half-written report.
		File temp = new File(dir, name + ".tmp");
		try {
			// Validation runs before anything is written, so a report that lacks required fields
			// leaves no file.
			JaxbValidator.validateRequiredRecursive(report);
			try (OutputStream out = new FileOutputStream(temp)) {
				new Parser().marshallCapacityReport(report, out);
			}
			File target = new File(dir, name);
			if (!temp.renameTo(target)) {
				throw new java.io.IOException("Cannot rename " + temp + " to " + target);
			}
			status.setLastScanFile(name);
			LT.info(CLASS_NAME, "writeReport()", "Report written: " + target.getAbsolutePath());
		} catch (Exception e) {
			LT.error(CLASS_NAME, "writeReport()", e);
			// On any failure the temporary file is removed and lastScanFile keeps its old value.
			temp.delete();
			CLILogger.printAndLogMessage(CollectorCodes.ERROR_WHEN_SAVING_CAPACITY_REPORT_FILE, new Object[] { name },
					"writeReport()");
		}
	}

	/**
	 * Writes the VMware licences as SLM tags, once a day; failures here don't fail the scan.
	 */
	private void writeSlmTags(Connector connector, ManagerInfo info, Date now) {
		final String METHOD = "writeSlmTags()";
		if (!LicenseUtils.isGenerateSlmTags()) {
			LT.info(CLASS_NAME, METHOD, CLILogger.getMessage(CollectorCodes.INFORMATION_LICENSE_DATA_DISABLED, null));
			return;
		}
		// The host id, built from the manager info and URL, is the key for both the daily check
		// and the tag logger's configuration.
		String hostId = LicenseUtils.generateHostId(info, vmConfiguration.getUrl());
		if (LicenseUtils.isSlmTagAlreadyGenerated(scanOutputDir, hostId, now)) {
			LT.info(CLASS_NAME, METHOD, CLILogger.getMessage(CollectorCodes.INFORMATION_LICENSE_DATA_ALREADY_RETRIEVED,
					null));
			return;
		}
		LicensesInfo licenses;
		try {
			// A failure to read the licences is logged and the method returns, so the scan itself
			// still succeeds.
			licenses = connector.retrieveLicensesInfo(hostId);
		} catch (Exception e) {
			LT.error(CLASS_NAME, METHOD, e);
			LT.error(CLASS_NAME, METHOD, CLILogger.getMessage(CollectorCodes.ERROR_LICENSE_RETRIEVAL_FAILED, null));
			return;
		}
		for (License license : licenses.getChildren()) {
			// Each licence has its own try, so one failing licence does not stop the others.
			try {
				List<Metric> metrics = LicenseUtils.createMetrics(license, now);
				LicenseUtils.createMetricLogger(license, hostId, message -> LT.debug(CLASS_NAME, METHOD, message),
						LicenseUtils.getLoggerConfiguration(scanOutputDir, hostId)).log(metrics);
			} catch (Exception e) {
				LT.error(CLASS_NAME, METHOD, e);
				LT.error(CLASS_NAME, METHOD, CLILogger.getMessage(CollectorCodes.ERROR_SLM_TAG_CREATION_FAILED, null));
			}
		}
	}
}
