/*
 * Helpers that turn a VM manager License into SLM tag output. They read configuration and file
 * timestamps to decide whether tags are due, and build the output path as a sibling "SLM"
 * directory of the base directory. They also derive the host id, instance path and MD5-based
 * persistent id for a SoftwareIdentity. Metrics are CAPACITY and USED values covering the whole
 * day before the scan date. createMetricLogger sets the debug logger and configuration through
 * static LicenseMetricLogger setters after obtaining the logger.
 */
package com.ibm.license.mgmt.datacollector.license;

import com.ibm.license.metric.DebugLogger;
import com.ibm.license.metric.InstanceDetails;
import com.ibm.license.metric.LicenseMetricLogger;
import com.ibm.license.metric.LoggerConfiguration;
import com.ibm.license.metric.Metric;
import com.ibm.license.metric.MetricPersistenceException;
import com.ibm.license.metric.SoftwareIdentity;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationManager;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.license.mgmt.util.date.TimeManager;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.util.bfi.vmmanager.model.License;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseUtils {

	private static final String CLASS_NAME = LicenseUtils.class.getName();

	private static final String slmTagsSubdir = ".." + File.separator + "SLM";

	private static final String metricSubtypeCapacity = "CAPACITY";
	private static final String metricSubtypeUsed = "USED";

	private static final String HOST_AGENT_MANAGER_TYPE = "HostAgent";

	private static final String HOST_AGENT_HUMAN_NAME = "ESXBox";

	private static final int maxFileSize = 10 * 1024;

	private static final int maxFilesNumber = 10;

	public static boolean isGenerateSlmTags() {

		// Defaults to true, so tags are still generated when the configuration cannot be read.
		boolean generateSlmTags = true;

		try {
			generateSlmTags = ConfigurationManager.getConfiguration().getMainConfiguration().isSlmTagsEnabled();
		} catch (DataCollectorException e) {
			LT.warning(CLASS_NAME, "isGenerateSlmTags()", "Unable to read license data retrieval configuration");
		}
		return generateSlmTags;
	}

	public static boolean isSlmTagAlreadyGenerated(String baseDir, String subDir, Date date) {

		boolean alreadyGenerated = false;
		// Any file modified after the end of the day before the given date counts as already
		// generated for that date.
		long cutoffDate = TimeManager.getEndOfThePreviousDay(date).getTimeInMillis();
		String path;
		try {
			path = slmTagsOutputSubdir(baseDir, subDir);
			File parent = new File(path);
			File[] items = parent.listFiles();
			// listFiles returns null when the path does not exist or is not a directory.
			if (items == null) {
				LT.debug(CLASS_NAME, "isSlmTagAlreadyGenerated()", "SLM Tags directory path is not a directory");
				return false;
			}
			for (File file : items) {
				if (file.lastModified() > cutoffDate) {
					alreadyGenerated = true;
					break;
				}
			}
		} catch (Exception e) {
			LT.warning(CLASS_NAME, "isSlmTagAlreadyGenerated()", "Unable to check last modified date of SLM tags");
		}
		return alreadyGenerated;

	}

	/**
	 * Joins the manager name and the URL host with an underscore; for example a manager named
	 * "HostAgent" and host h gives "ESXBox_h".
	 */
	public static String generateHostId(ManagerInfo info, String url) {
		String host = url;

		try {
			URI uri = new URI(url);
			// getHost returns null when the URI has no host part; that case becomes an empty
			// string in the return.
			host = uri.getHost();
		} catch (Exception e) {
			LT.warning(CLASS_NAME, "generateHostId()",
					String.format("URL %s could not be parsed, using full URL instead of host", url));
		}

		// A null info yields an empty name, giving a result such as "_h".
		String humanName = info == null ? "" : info.getManagerName();
		if (HOST_AGENT_MANAGER_TYPE.equals(humanName)) {
			humanName = HOST_AGENT_HUMAN_NAME;
		}

		return (humanName == null ? "" : humanName) + "_" + (host == null ? "" : host);
	}
	
	public static LoggerConfiguration getLoggerConfiguration(String baseDir, String subDir) {
		
		int fileSize;
		int filesNumber;
		try {
			fileSize = ConfigurationManager.getConfiguration().getMainConfiguration().getSlmTagsFileSizeLimit();
			filesNumber = ConfigurationManager.getConfiguration().getMainConfiguration().getSlmTagsFilesPerSoftware();
		} catch (DataCollectorException e) {
			LT.warning(CLASS_NAME, "getLoggerConfiguration()", "Unable to read SLM logger configuration");
			// Fallback limits are 10 KB per file and 10 files.
			fileSize = maxFileSize;
			filesNumber = maxFilesNumber;
		}
		return new LoggerConfiguration(LicenseUtils.slmTagsOutputSubdir(baseDir, subDir), fileSize, filesNumber);
		
	}
	
	public static List<Metric> createMetrics(License license, Date scanDate) {
		
		// Both bounds come from the day before the scan date, so metrics describe that whole day.
		Date startTime = TimeManager.getStartOfThePreviousDay(scanDate).getTime();
		Date endTime = TimeManager.getEndOfThePreviousDay(scanDate).getTime();
		List<Metric> metrics = new ArrayList<Metric>(2);
		String metric = null;
		
		switch (license.getMetricType()) { 
		case SOCKET: 
			metric = "SOCKET";
			break;
		case INSTANCE:
			metric = "INSTANCE";
			break;
		default:
			break;
		}
		
		// Metric types other than SOCKET and INSTANCE produce an empty list.
		if (metric != null) {
			metrics.add(new Metric(metric, metricSubtypeCapacity, license.getTotal(), startTime, endTime));
			metrics.add(new Metric(metric, metricSubtypeUsed, license.getUsed(), startTime, endTime));
		}
		return metrics;
	}
	
	public static LicenseMetricLogger createMetricLogger(License license, String hostId, DebugLogger debugLogger, LoggerConfiguration config) throws MetricPersistenceException {
		// The license external id becomes the instance path, for example "abc" gives "/abc".
		InstanceDetails details = new InstanceDetails(instancePath(license.getExtId()));
		details.setName(hostId);
		SoftwareIdentity software = new SoftwareIdentity(persistentId(license.getEdition()), license.getName(), details);

    	LicenseMetricLogger metricLogger = LicenseMetricLogger.getLogger(software);
        // These setters are static and are applied after the logger has been fetched.
        LicenseMetricLogger.setDebugLogger(debugLogger);
        LicenseMetricLogger.setLoggerConfiguration(config);
		return metricLogger;
	}
	
	public static String instancePath(String instanceId) {
		return "/" + (instanceId == null ? "" : instanceId);
	}

	public static String persistentId(String edition) {
		// Null editions hash the empty string, so they all share one persistent id.
		return EncryptionUtils.hexStringFromBytes(EncryptionUtils.md5Hash(edition == null ? "" : edition));
	}
	
	public static String slmTagsOutputSubdir(String baseDir, String subDir) {
		// For base "b" and sub "s" on Unix this gives "b/../SLM/s"; null parts become empty
		// strings.
		return (baseDir == null ? "" : baseDir) + File.separator + slmTagsSubdir + File.separator + (subDir == null ? "" : subDir);
	}

	
}
