/*
 * Prints a block of labelled lines for each VM manager of the configuration. The file name, URL
 * and login come from the configuration; the status, dates and comment come from the status store.
 * A manager with no stored status gets a fresh one, so those lines print as bare labels.
 */
package com.ibm.license.mgmt.datacollector.status;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.configuration.Configuration;
import com.ibm.license.mgmt.datacollector.configuration.VMConfiguration;
import com.ibm.license.mgmt.datacollector.status.impl.XmlPersistenceStatusManager;
import com.ibm.license.mgmt.datacollector.util.CLILogger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Prints the status of each configured VM manager.
 */
public class StatusUtils {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static void printStatus(Configuration configuration) {
		for (VMConfiguration vmConfiguration : configuration.getVmConfiguraions()) {
			VMManagerStatus status = XmlPersistenceStatusManager.getStatus(vmConfiguration.getId());
			System.out.println();
			print(CollectorCodes.CLI_STATUS_VMMANAGER, vmConfiguration.getFileName());
			print(CollectorCodes.CLI_STATUS_STATUS, status.getStatus());
			print(CollectorCodes.CLI_STATUS_URL, vmConfiguration.getUrl());
			print(CollectorCodes.CLI_STATUS_LOGIN, vmConfiguration.getLogin());
			print(CollectorCodes.CLI_STATUS_LAST_SUCCESSFUL_SCAN, format(status.getLastSuccessfulScan()));
			print(CollectorCodes.CLI_STATUS_LAST_SCAN_ATTEMPT, format(status.getLastScanAttempt()));
			print(CollectorCodes.CLI_STATUS_LAST_TRANSFER_DATE, format(status.getLastTransferDate()));
			print(CollectorCodes.CLI_STATUS_COMMENT, status.getComment());
		}
	}

	private static void print(String label, String value) {
		// A null value prints as just the label and a space, so every manager always shows all
		// eight lines.
		System.out.println(CLILogger.getLabelString(label) + " " + (value != null ? value : ""));
	}

	private static String format(Date date) {
		// A new formatter is made on each call. Dates are shown to the second, in the JVM's
		// default time zone.
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
