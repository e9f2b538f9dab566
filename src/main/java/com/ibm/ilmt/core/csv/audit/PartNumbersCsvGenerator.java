/*
 * Writes the part numbers audit CSV, with four columns per part number bean for the chosen product
 * ids in the report's computer group. loadTableData gives the product ids and group id to
 * GetPartNumbersAction and runs it at read-uncommitted isolation. loadAndPrintTableData prints the
 * beans in the order the action returns them, without sorting. No audit temp table is used, so the
 * base class receives null for it.
 */
package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.actions.csv.audit.AbstractAuditReportCsvGenerator;
import com.ibm.ilmt.core.actions.csv.audit.GetPartNumbersAction;
import com.ibm.ilmt.core.beans.PartNumberBean;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Part Numbers CSV Generator
 * 
 */
public class PartNumbersCsvGenerator extends AbstractAuditReportCsvGenerator<PartNumberBean> {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASSNAME = PartNumbersCsvGenerator.class.getName();

	private static final String GENERATOR_NAME = "part_numbers";

	private static final int COLUMNS_NUMBER = 4;

	/**
	 * The empty set assigned here is replaced by the constructor argument, which goes to the
	 * action unchanged.
	 */
	private Set<Long> productIds = new HashSet<Long>();

	public PartNumbersCsvGenerator(Locale locale,
			String encoding, boolean isWindows,
			long computerGroupId, Date startDate, Date endDate, Set<Long> productIds, 
			TimeZone timeZone, Long sessionId) {
		// The last argument, the audit temp table name, is null because this report's query takes
		// only product ids and the group id.
		super(locale, encoding, GENERATOR_NAME, GENERATOR_NAME
				+ ".csv", computerGroupId, startDate, endDate,
				isWindows, timeZone, sessionId, null);
		this.productIds = productIds;
	}

	@Override
	protected String[] getColumnNames() {
		LT.entry(CLASSNAME,"getColumnNames");

		// @formatter:off
		String[] columns = new String[COLUMNS_NUMBER];
		int counter = 0;
		columns[counter++] = getLocalizedString("ColumnName.ProductName");
		columns[counter++] = getLocalizedString("ColumnName.PartNumber");
		columns[counter++] = getLocalizedString("ColumnName.IsImported");
		columns[counter++] = getLocalizedString("ColumnName.Comments");
		// @formatter:on
		
		LT.exit(CLASSNAME,"getColumnNames");
		return columns;
	}

	@Override
	public List<PartNumberBean> loadTableData() throws IBMSlmException {
		LT.entry(CLASSNAME,"loadTableData");
		GetPartNumbersAction action = new GetPartNumbersAction();
		action.setSoftwareTitleIds(productIds);
		action.setReportGroupId(computerGroupId);
		action.executeWithChosenIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
		List<PartNumberBean> beans = action.getPartNumberBeans();
		LT.exit(CLASSNAME,"loadTableData");
		return beans;
	}

	@Override
	protected void loadAndPrintTableData() throws IBMSlmException, IOException {
		LT.entry(CLASSNAME,"loadAndPrintTableData");
		// Rows keep the action's order; unlike the install report, nothing is sorted here.
		for (PartNumberBean bean : loadTableData()) {
			String[] items = new String[COLUMNS_NUMBER];
			int counter = 0;
			items[counter++] = bean.getProductName();
			items[counter++] = bean.getPartNumber();
			// The flag is rendered as localized boolean text, and the Comments column is filled
			// from the bean's description.
			items[counter++] = getBooleanText(bean.isImported());
			items[counter++] = bean.getDescription();
			printRow(items);
		}
		LT.exit(CLASSNAME,"loadAndPrintTableData");
	}

}
