/*
 * Builds the PVU full-capacity audit CSV. loadAndPrintTableData fetches beans through
 * GetPvuFullCapacityDetailsAction, using the HWM table, computer group, date range and audit temp
 * table given to the constructor. It sorts them by product and then by server name, turns each
 * bean into one row of localized and formatted cells, and hands the row to printRow. The headers
 * from getColumnNames and the cells of each row are filled by position, so the two sequences must
 * list the columns in the same order.
 */
package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.actions.csv.audit.AbstractAuditReportCsvGenerator;
import com.ibm.ilmt.core.actions.csv.audit.GetPvuFullCapacityDetailsAction;
import com.ibm.ilmt.core.beans.csv.CsvServerComment;
import com.ibm.ilmt.core.beans.csv.PvuFullCapacityCsvBean;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * License breakdown by server and PVU value report generator
 * 
 */
public class PvuFullCapacityCsvGenerator extends AbstractAuditReportCsvGenerator<PvuFullCapacityCsvBean> {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String GENERATOR_NAME = "pvu_full_capacity";

	private static final String CLASS_NAME = PvuFullCapacityCsvGenerator.class.getName();
	/**
	 * Orders rows by product name, breaking ties by node name, so the rows for one product stay
	 * together with their servers in order. Both names are Strings, so the comparison is
	 * lexicographic and case-sensitive.
	 */
	private static final Comparator<PvuFullCapacityCsvBean> FULL_COMPARATOR = new Comparator<PvuFullCapacityCsvBean>() {
		@Override
		public int compare(PvuFullCapacityCsvBean o1, PvuFullCapacityCsvBean o2) {
			int result = o1.getProductName().compareTo(o2.getProductName());
			if(result == 0) {
				result = o1.getNodeName().compareTo(o2.getNodeName());
			}
			return result;
		}
	};
	
	/**
	 * Sizes both the header array and every row array. Adding or removing a column means changing
	 * getColumnNames, the row builder and this count together. Otherwise the arrays overflow with
	 * ArrayIndexOutOfBoundsException or leave trailing null cells.
	 */
	private static final int COLUMNS_NUMBER = 26;

	public PvuFullCapacityCsvGenerator(Locale locale,
			String encoding, boolean isWindows,
			String hwmTableName, long computerGroupId,
			Date startDate, Date endDate, TimeZone timeZone, Long sessionId, String auditTempTableName) {
		// GENERATOR_NAME serves as both the report name and the file base name, which gives
		// "pvu_full_capacity.csv".
		super(locale, encoding, GENERATOR_NAME, GENERATOR_NAME
				+ ".csv", hwmTableName, computerGroupId, startDate, endDate,
				isWindows, timeZone, sessionId, auditTempTableName);
	}

	@Override
	protected List<PvuFullCapacityCsvBean> loadTableData() throws IBMSlmException {
		LT.entry(CLASS_NAME, "loadTableData");
		GetPvuFullCapacityDetailsAction action = new GetPvuFullCapacityDetailsAction(
				hwmTableName, computerGroupId, startDate, endDate, auditTempTableName); 
		// Runs the query at READ_UNCOMMITTED isolation, so the data read can include changes from
		// other transactions that are not yet committed.
		action.executeWithChosenIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
		LT.exit(CLASS_NAME, "loadTableData");
		// The beans are read only after the action has executed. The caller sorts this list in
		// place.
		return action.getBeans();
	}

	@Override
	protected String[] getColumnNames() {
		LT.entry(CLASS_NAME, "getColumnNames()");
		// @formatter:off
		String[] columns = new String[COLUMNS_NUMBER];
		int counter = 0;
		columns[counter++] = getLocalizedString("ColumnName.PublisherName");
		columns[counter++] = getLocalizedString("ColumnName.ImportedPartNumbers");
		columns[counter++] = getLocalizedString("ColumnName.ProductName");
		columns[counter++] = getLocalizedString("ColumnName.BundleName");
		columns[counter++] = getLocalizedString("ColumnName.LicensePeakValue");
		columns[counter++] = getLocalizedString("ColumnName.LicensePeakValueTime");
		columns[counter++] = getLocalizedString("ColumnName.RecalculationNeeded");
		columns[counter++] = getLocalizedString("ColumnName.ServerName");
		columns[counter++] = getLocalizedString("ColumnName.Processor");
		columns[counter++] = getLocalizedString("ColumnName.ProcessorBrandString");
		columns[counter++] = getLocalizedString("ColumnName.PvuPerCore");
		columns[counter++] = getLocalizedString("ColumnName.CustomPvuPerCore");
		columns[counter++] = getLocalizedString("ColumnName.CpuCoreFullCapacity");
		columns[counter++] = getLocalizedString("ColumnName.PvuFullCapacity");
		columns[counter++] = getLocalizedString("ColumnName.ServerComment");
		columns[counter++] = getLocalizedString("ColumnName.VirtualizationLayerId");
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
		List<PvuFullCapacityCsvBean> list = loadTableData();

		// sort it
		Collections.sort(list, FULL_COMPARATOR);

		for (PvuFullCapacityCsvBean bean : list) {
			String[] items = new String[COLUMNS_NUMBER];
			int counter = 0;
			// @formatter:off
			items[counter++] = bean.getPublisherName();
			items[counter++] = bean.getImportedPartNumbers();
			items[counter++] = bean.getProductName();
			// A bundle id of 0 means no bundle, so the cell shows the localized "none" option
			// instead of a bundle name.
			items[counter++] = (bean.getBundleId() == 0 ? getLocalizedString("FlexPoint.NoneOption") : bean.getBundleName());
			items[counter++] = String.valueOf(bean.getProductPvus());
			// The peak time keeps milliseconds. The last-seen cell below uses dateTimeOutputFormat
			// instead and stays null when no date exists.
			items[counter++] = dateTimeOutputFormatWithMs.format(bean.getHwmTimestamp());
			items[counter++] = getBooleanText(bean.isRecalculationNeeded());
			items[counter++] = bean.getNodeName();
			items[counter++] = bean.getProcessor();
			items[counter++] = bean.getProcessorBrandString();
			items[counter++] = String.valueOf(bean.getPvuPerCore());
			items[counter++] = getBooleanText(bean.isCustomPvuPerCore());
			items[counter++] = String.valueOf(bean.getNodeCpuCoreFullCap());
			items[counter++] = String.valueOf(bean.getNodePvuFullCap());
			String serverComment = "";
			// Only ALL_EXCLUDED and INCOMPLETE map to text. Any other value, null included, leaves
			// the cell empty. Calling equals on the constant also keeps a null comment from
			// throwing.
			if (CsvServerComment.ALL_EXCLUDED.equals(bean.getServerComment())) {
				serverComment = getLocalizedString("ServerComment.AllExcluded");
			} else if (CsvServerComment.INCOMPLETE.equals(bean.getServerComment())) {
				serverComment = getLocalizedString("ServerComment.Incomplete");
			}
			items[counter++] = serverComment;
			items[counter++] = String.valueOf(bean.getVmId());
			items[counter++] = bean.getComputer();
			items[counter++] = getBooleanText(bean.isComputerDeleted());
			items[counter++] = bean.getComputerOs();
			items[counter++] = bean.getComputerIpAddress();
			items[counter++] = bean.getComputerProductRelease();
			items[counter++] = bean.getComputerComponentName();
			items[counter++] = bean.getComputerComponentPath();
			items[counter++] = getBooleanText(bean.isUnconfirmedProductInstance());
			items[counter++] = bean.getComputerLastSeen() != null ? dateTimeOutputFormat.format(bean.getComputerLastSeen()) : null;
			// exclusion reason and comment
			short exclusionReason = bean.getComputerReason();
			String exclusionComment = bean.getComputerComment();
			// A reason of -1 gives an empty cell. Any other reason looks up the key
			// "ExclusionReason." plus its number, so reason 2 reads "ExclusionReason.2". A comment
			// that is not blank is then appended after ": ". For example, the comment "moved"
			// gives "<reason text>: moved", while a comment of only spaces adds nothing.
			items[counter++] = exclusionReason==-1 ? "" : getLocalizedString("ExclusionReason." + exclusionReason) 
														+ (exclusionComment==null||exclusionComment.trim().length()==0 ? "" : ": "+exclusionComment);
			// @formatter:on
			printRow(items);
		}
		LT.exit(CLASS_NAME, "loadAndPrintTableData()");
	}

}
