/*
 * Action that loads licence-use rows for a single metric, for a computer group and date range,
 * reading from the given audit temp table. The constructor rejects null dates, doAction makes a
 * single IBMAuditSnapshotDAO call, and getBeans returns its list.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.beans.csv.OtherMetricCsvBean;
import com.ibm.ilmt.core.dao.reports.IBMAuditSnapshotDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.Date;
import java.util.List;

public class GetOtherMetricDetailsAction extends AbstractAction {

	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	public static final String CLASS_NAME = GetOtherMetricDetailsAction.class
			.getName();

	private final long computerGroupId;
	private final Date startDate;
	private final Date endDate;
	/**
	 * Not null-checked, unlike the dates; it is passed to the DAO as given.
	 */
	private final MetricType metric;
	private List<OtherMetricCsvBean> beans;
	/**
	 * Table name passed through to the DAO unchanged; it may be null since it is not checked.
	 */
	private String auditTempTableName;

	public GetOtherMetricDetailsAction(long computerGroupId, Date startDate,
			Date endDate, String auditTempTableName, MetricType metric) {
		this.computerGroupId = computerGroupId;
		if (startDate == null) {
			throw new NullPointerException();
		}
		this.startDate = startDate;
		if (endDate == null) {
			throw new NullPointerException();
		}
		this.endDate = endDate;
		this.metric = metric;
		this.auditTempTableName = auditTempTableName;
	}

	@Override
	protected void doAction() throws IBMSlmException {
		LT.enter(CLASS_NAME, "doAction()");

		/* Execute DAO Method */

		IBMAuditSnapshotDAO dao = DAOFactory
				.getOrCreate(IBMAuditSnapshotDAO.class);

		// Replaces beans on each run; before doAction, getBeans returns null.
		beans = dao.getLicenseUseForOtherMetricReport(startDate, endDate,
				computerGroupId, auditTempTableName, metric);

		LT.exit(CLASS_NAME, "doAction()");
	}

	public List<OtherMetricCsvBean> getBeans() {
		return beans;
	}
}
