/*
 * Writes an audit CSV of product instances for one computer group and date range, with one row per
 * bean. The constructor fixes the report and file name and stores the metric. For the INSTALL
 * metric, two extra columns (imported part numbers and bundle) appear in both the header and every
 * row. loadAndPrintTableData gets beans from loadTableData, sorts them, formats each field and
 * passes the row to printRow. getColumnNames and the row loop must add columns in the same order
 * so that header and values line up.
 */
package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.actions.csv.audit.AbstractAuditReportCsvGenerator;
import com.ibm.ilmt.core.actions.csv.audit.GetOtherMetricDetailsAction;
import com.ibm.ilmt.core.beans.csv.OtherMetricCsvBean;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class InstallCsvGenerator extends AbstractAuditReportCsvGenerator<OtherMetricCsvBean> {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = InstallCsvGenerator.class.getName();
	private static final String GENERATOR_NAME = "install";
	
	private static final String GENERATOR_NAME_INSTALL_INSTANCES_PART = "_instances";

	/**
	 * Base column count shared by the header and the rows; the INSTALL metric adds 2, making 20.
	 */
	private static final int COLUMNS_NUMBER = 18;

	/**
	 * Compared with MetricType.INSTALL by calling equals on it, so it must be non-null before
	 * getColumnNames or loadAndPrintTableData runs.
	 */
	private MetricType metric;

	public InstallCsvGenerator(Locale locale,
			String encoding, boolean isWindows,
			String hwmTableName, long computerGroupId,
			Date startDate, Date endDate, TimeZone timeZone, Long sessionId,
			MetricType metric, String auditTempTableName) {
		// Report name and file name are both built from the same parts, giving "install_instances"
		// and "install_instances.csv".
		super(locale, encoding, GENERATOR_NAME + GENERATOR_NAME_INSTALL_INSTANCES_PART, GENERATOR_NAME
				+ GENERATOR_NAME_INSTALL_INSTANCES_PART + ".csv", hwmTableName,
				computerGroupId, startDate, endDate, isWindows,
				timeZone, sessionId, auditTempTableName);
		this.metric = metric;
	}

	@Override
	protected List<OtherMetricCsvBean> loadTableData() throws IBMSlmException {
		LT.entry(CLASS_NAME, "loadTableData");
		GetOtherMetricDetailsAction action = new GetOtherMetricDetailsAction(computerGroupId,
				startDate, endDate, auditTempTableName, metric); 
		// Read-uncommitted isolation reads without waiting on other transactions' locks, so rows
		// may include changes that are not yet committed.
		action.executeWithChosenIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
		LT.exit(CLASS_NAME, "loadTableData");
		return action.getBeans();
	}

	@Override
	protected String[] getColumnNames() {
		LT.entry(CLASS_NAME, "getColumnNames()");
		// @formatter:off
		String[] columns = new String[COLUMNS_NUMBER + (metric.equals(MetricType.INSTALL) ? 2 : 0)];
		int counter = 0;
		
		columns[counter++] = getLocalizedString("ColumnName.ProdInvStart");
		columns[counter++] = getLocalizedString("ColumnName.ProdInvEnd");
		columns[counter++] = getLocalizedString("ColumnName.PublisherName");
		// The part numbers column sits between publisher and product name; the row loop must put
		// the bean's part numbers at the same position.
		if (this.metric.equals(MetricType.INSTALL)) {
			columns[counter++] = getLocalizedString("ColumnName.ImportedPartNumbers");
		}
		columns[counter++] = getLocalizedString("ColumnName.ProductName");
		if (this.metric.equals(MetricType.INSTALL)) {
			columns[counter++] = getLocalizedString("ColumnName.BundleName");
		}
		columns[counter++] = getLocalizedString("ColumnName.LicensePeakValue");
		columns[counter++] = getLocalizedString("ColumnName.LicensePeakValueTime");
		columns[counter++] = getLocalizedString("ColumnName.RecalculationNeeded");
		columns[counter++] = getLocalizedString("ColumnName.CurrentServerName");
		columns[counter++] = getLocalizedString("ColumnName.Computer");
		columns[counter++] = getLocalizedString("ColumnName.ComputerDeleted");
		columns[counter++] = getLocalizedString("ColumnName.Os");
		columns[counter++] = getLocalizedString("ColumnName.Ip_Address");
		columns[counter++] = getLocalizedString("ColumnName.ProductRelease");
		columns[counter++] = getLocalizedString("ColumnName.Component");
		columns[counter++] = getLocalizedString("ColumnName.Path");
		columns[counter++] = getLocalizedString("ColumnName.UnconfirmedProductInstance");
		columns[counter++] = getLocalizedString("ColumnName.LastSeen");
		columns[counter++] = getLocalizedString("ColumnName.ExclusionComment");
		// @formatter:on
		LT.exit(CLASS_NAME, "getColumnNames()");
		return columns;
	}

	@Override
	protected void loadAndPrintTableData() throws IBMSlmException, IOException {
		LT.entry(CLASS_NAME, "loadAndPrintTableData()");
		List<OtherMetricCsvBean> list = loadTableData();

		// sort it
		Collections.sort(list, OtherMetricCsvBean.COMPARATOR);

		for (OtherMetricCsvBean bean : list) {
			// Sized the same way as the header, so every row has as many cells as there are column
			// names.
			String[] items = new String[COLUMNS_NUMBER + (metric.equals(MetricType.INSTALL) ? 2 : 0)];
			int counter = 0;

			// @formatter:off
			items[counter++] = dateTimeOutputFormatWithMs.format(bean.getProdInvStart());
			// The start date is always formatted, but a null end date leaves the cell null instead
			// of throwing.
			items[counter++] = bean.getProdInvEnd() == null ? null : dateTimeOutputFormatWithMs.format(bean.getProdInvEnd());
			items[counter++] = bean.getPublisherName();
			if (this.metric.equals(MetricType.INSTALL)) {
				items[counter++] = bean.getImportedPartNumbers();
			}
			items[counter++] = bean.getProductName();
			if (this.metric.equals(MetricType.INSTALL)) {
				// A bundle id of 0 prints the localized "none" option text instead of the bundle
				// name.
				items[counter++] = bean.getBundleId() == 0 ? getLocalizedString("FlexPoint.NoneOption") : bean.getBundleName();
			}
			items[counter++] = String.valueOf(bean.getMetricValue());
			items[counter++] = dateTimeOutputFormatWithMs.format(bean.getHwmTimestamp());
			items[counter++] = getBooleanText(bean.isRecalculationNeeded());
			items[counter++] = bean.getNodeName();
			items[counter++] = bean.getComputer();
			items[counter++] = getBooleanText(bean.isComputerDeleted());
			items[counter++] = bean.getComputerOs();
			items[counter++] = bean.getComputerIpAddress();
			items[counter++] = bean.getComputerProductRelease();
			items[counter++] = bean.getComputerComponentName();
			// A component path of "-1" is replaced by the localized not-available text.
			items[counter++] = "-1".equals(bean.getComputerComponentPath())?getLocalizedString("DataCondition.NotAvailable"):bean.getComputerComponentPath();
			items[counter++] = getBooleanText(bean.isUnconfirmedProductInstance());
			// Last seen uses the formatter without milliseconds, unlike the other timestamps; null
			// stays null.
			items[counter++] = bean.getComputerLastSeen() != null ? dateTimeOutputFormat.format(bean.getComputerLastSeen()) : null;
			// exclusion reason and comment
			short exclusionReason = bean.getComputerReason();
			String exclusionComment = bean.getComputerComment();
			// Reason -1 gives an empty cell, and any comment is then ignored. Otherwise the text
			// is looked up as "ExclusionReason.<reason>"; for example, reason 3 with comment
			// "legacy" prints the text for "ExclusionReason.3" followed by ": legacy". A blank
			// comment adds nothing.
			items[counter++] = exclusionReason==-1 ? "" : getLocalizedString("ExclusionReason." + exclusionReason) 
														+ (exclusionComment==null||exclusionComment.trim().length()==0 ? "" : ": " + exclusionComment);
			// @formatter:on
			printRow(items);
		}
		LT.exit(CLASS_NAME, "loadAndPrintTableData()");
	}
}
