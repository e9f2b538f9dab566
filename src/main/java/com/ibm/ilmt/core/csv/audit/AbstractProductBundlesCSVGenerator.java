/*
 * Builds the product-bundle audit CSV. loadAndPrintTableData fetches beans through
 * GetProductBundleReportAction, filtered by the dates, computer group, bundle type and product ids
 * given to the constructor. It prints one row per bean, with headers taken from COLUMN_NAMES in
 * the same order. A subclass such as FlexpointsCSVGenerator supplies the generator name and bundle
 * type.
 */
package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.actions.csv.AbstractCsvGenerator;
import com.ibm.ilmt.core.actions.csv.audit.AbstractAuditReportCsvGenerator;
import com.ibm.ilmt.core.actions.csv.audit.GetProductBundleReportAction;
import com.ibm.ilmt.core.beans.csv.ProductBundleReportBean;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundleType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public abstract class AbstractProductBundlesCSVGenerator extends AbstractAuditReportCsvGenerator<ProductBundleReportBean> {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = AbstractProductBundlesCSVGenerator.class.getName();

	private final ProductBundleType productBundleType;
	private final Set<Long> bundleProductIds;

	/**
	 * Localization keys for the headers; their order must match the items array built per bean, or
	 * values land under the wrong headers.
	 */
	protected static final String[] COLUMN_NAMES = {
		"ColumnName.PublisherName",
		"ColumnName.ProductName",
		"ColumnName.BundleName",
		"ColumnName.ProductMetric",
		"ColumnName.LicensePeakValue",
		"ColumnName.LicensePeakDate",
		"ColumnName.FlexpointQuantity",
		"ColumnName.ImportedPartNumbers",
		"ColumnName.RecalculationNeeded"
	};

	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public AbstractProductBundlesCSVGenerator(Locale locale, final String encoding,  final String generatorName, ProductBundleType productBundleType,
			boolean isWindows, long computerGroupId, Date startDate, Date endDate, Set<Long> bundleProductIds, TimeZone timeZone, Long sessionId) {
		// The report file is named after the generator, so "flexpoints" gives "flexpoints.csv".
		super(locale, encoding, generatorName, generatorName + ".csv", computerGroupId, startDate, endDate, isWindows, timeZone, sessionId, null);
		this.bundleProductIds = bundleProductIds;
		this.productBundleType = productBundleType;
	}

	@Override
	protected List<ProductBundleReportBean> loadTableData() throws IBMSlmException {
		LT.entry(CLASS_NAME, "loadTableData");
		GetProductBundleReportAction action = new GetProductBundleReportAction();
		action.setStartDate(startDate);
		action.setEndDate(endDate);
		action.setReportGroupId(computerGroupId);
		action.setProductBundleType(productBundleType);
		action.setBundleProductIds(bundleProductIds);
		// The beans are read only after execution, so this call must come before getBeans.
		action.executeWithChosenIsolationLevel(1);
		LT.exit(CLASS_NAME, "loadTableData");
		return action.getBeans();
	}

	@Override
	protected String[] getColumnNames() {
		LT.entry(CLASS_NAME, "getColumnNames()");
		// Each key is turned into display text by the shared localizer, keeping the length and
		// order of COLUMN_NAMES.
		return Arrays.stream(COLUMN_NAMES).map(AbstractCsvGenerator::getLocalizedString).toArray(String[]::new);
	}

	@Override
	protected void loadAndPrintTableData() throws IBMSlmException, IOException {
		LT.entry(CLASS_NAME, "loadAndPrintTableData()");

		List<ProductBundleReportBean> list = loadTableData();

		for (ProductBundleReportBean bean: list) {
			// A bundle id of 0 shows the localized none option instead of a name, quantities of -1
			// become null cells rather than "-1", and a missing peak date stays null; other dates
			// are written as year-month-day.
			String[] items = new String[] {
					bean.getPublisherName(),
					bean.getProductName(),
					bean.getBundleId() == 0 ? getLocalizedString("FlexPoint.NoneOption") : bean.getBundleName(),
					getLocalizedString("DataCondition.MetricName." + bean.getMetricType()),
					bean.getQuantity() == -1 ? null : String.valueOf(bean.getQuantity()),
					bean.getQuantityPeakDate() != null ? sdf.format(bean.getQuantityPeakDate()) : null,
					bean.getFlexpointQuantity() == -1 ? null : String.valueOf(bean.getFlexpointQuantity()),
					bean.getImportedPartNumbers(),
					getBooleanText(bean.isRecalcNeeded())
			};

			printRow(items);
		}

		LT.exit(CLASS_NAME, "loadAndPrintTableData()");
	}
}
