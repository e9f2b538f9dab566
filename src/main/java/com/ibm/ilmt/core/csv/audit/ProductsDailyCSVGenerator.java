/*
 * Writes a daily products CSV with one row per product per history day, using fixed English
 * headers and no row numbers. The file name holds the start day, the end day and the local host
 * name. That host name is kept in a static field and written into each row's clusterId column.
 * Data comes from GetProductDailyReportAction, run at read-uncommitted isolation.
 */
package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBDateUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.actions.csv.audit.AbstractAuditReportCsvGenerator;
import com.ibm.ilmt.core.actions.csv.audit.GetProductDailyReportAction;
import com.ibm.ilmt.core.beans.csv.ProductDailyBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ProductsDailyCSVGenerator extends AbstractAuditReportCsvGenerator<ProductDailyBean>
{

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String GENERATOR_NAME = "products_daily";

	private static final String CLASS_NAME = ProductsDailyCSVGenerator.class.getName();

	private static final int COLUMNS_NUMBER = 6;
	
	/**
	 * Static, so one value is shared by all instances; it holds the host name from the most recent
	 * generateFileName call, which runs each time a generator is constructed.
	 */
	private static String cluterId= null; 

	public ProductsDailyCSVGenerator(Locale locale,
			String encoding, boolean isWindows,
			long computerGroupId, Date startDate, Date endDate, TimeZone timeZone, Long sessionId,
			String auditTempTableName) {
		// generateFileName is static so it can run before super; it also sets cluterId, which
		// every printed row later reads.
		super(locale, encoding, GENERATOR_NAME, generateFileName(startDate, endDate),
			computerGroupId, startDate, endDate, isWindows,
			timeZone, sessionId, auditTempTableName);
		// Turns off row numbering so that each line holds only the six data columns.
		setPrintRowNumber(false);
	}
	
	private static String generateFileName(Date startDate, Date endDate) {
		try {
			cluterId = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			cluterId="UNKNOWN_HOST";
		}
		// For a host "node1", the result is "products_daily_<start day>_<end day>_node1.csv", with
		// the day text produced by DBDateUtility.formatDay.
		return GENERATOR_NAME + "_" + DBDateUtility.formatDay(startDate) + "_" + DBDateUtility.formatDay(endDate) + "_" + cluterId + ".csv";
	}

	@Override
	protected List<ProductDailyBean> loadTableData() throws IBMSlmException {
		LT.entry(CLASS_NAME, "loadTableData");
		GetProductDailyReportAction action = new GetProductDailyReportAction(computerGroupId,
			startDate, endDate, auditTempTableName); 
		action.executeWithChosenIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
		LT.exit(CLASS_NAME, "loadTableData");
		return action.getBeans();
	}

	@Override
	protected String[] getColumnNames() {
		LT.entry(CLASS_NAME, "getColumnNames()");
		// @formatter:off
		String[] columns = new String[COLUMNS_NUMBER];
		int counter = 0;
		
		// Header names are literal strings, not looked up through getLocalizedString like the
		// other reports.
		columns[counter++] = "date";
		columns[counter++] = "name";
		columns[counter++] = "id";
		columns[counter++] = "metricName";
		columns[counter++] = "metricQuantity";
		columns[counter++] = "clusterId";
		// @formatter:on
		LT.exit(CLASS_NAME, "getColumnNames()");
		return columns;
	}

	@Override
	protected void loadAndPrintTableData() throws IBMSlmException, IOException {
		LT.entry(CLASS_NAME, "loadAndPrintTableData()");
		List<ProductDailyBean> list = loadTableData();

		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		int counter = 0;
		for (ProductDailyBean bean : list) {
			// Each history entry becomes its own row, so a product with an empty history adds no
			// rows.
			for (ProductDailyBean.ProductDailyHistory h : bean.getHistory()) {
				String[] items = new String[COLUMNS_NUMBER];
				// Reset for each row because one counter is shared across all iterations.
				counter = 0;
				// @formatter:off
				items[counter++] = h.getDate().atStartOfDay().atZone(ZoneOffset.UTC).format(f);
				items[counter++] = bean.getName();
				items[counter++] = convertToStupidLicenseSerivcePseudoGUIDFormat(bean.getGuid());
				items[counter++] = bean.getMetricName();
				items[counter++] = String.valueOf(h.getMetricQuantity());
				items[counter++] = cluterId;
				// @formatter:on
				printRow(items);
			}
		}
		LT.exit(CLASS_NAME, "loadAndPrintTableData()");
	}

	private String convertToStupidLicenseSerivcePseudoGUIDFormat(String guid) {
		// Lowercases and removes hyphens; for example, "AB12-CD34" becomes "ab12cd34". The guid
		// must be non-null, since toLowerCase is called on it.
		return guid.toLowerCase().replace("-", "");
	}

}
