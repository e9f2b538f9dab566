/*
 * Action that loads per-day product rows for one computer group and date range from the given
 * audit temp table. The constructor rejects null dates, doAction runs one IBMAuditSnapshotDAO
 * query, and getBeans returns the list, or null before the action has run.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.beans.csv.ProductDailyBean;
import com.ibm.ilmt.core.dao.reports.IBMAuditSnapshotDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

import java.util.Date;
import java.util.List;

public class GetProductDailyReportAction extends AbstractAction {

	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	public static final String CLASS_NAME = GetPvuFullCapacityDetailsAction.class
			.getName();

	private final long computerGroupId;
	private final Date startDate;
	private final Date endDate;
	private List<ProductDailyBean> beans;
	/**
	 * Not null-checked; passed to the DAO unchanged.
	 */
	private String auditTempTableName;

	public GetProductDailyReportAction(long computerGroupId, Date startDate,
			Date endDate, String auditTempTableName) {
		this.computerGroupId = computerGroupId;
		if (startDate == null) {
			throw new NullPointerException();
		}
		this.startDate = startDate;
		if (endDate == null) {
			throw new NullPointerException();
		}
		this.endDate = endDate;
		this.auditTempTableName = auditTempTableName;
	}
	@Override
	protected void doAction() throws IBMSlmException {
		LT.enter(CLASS_NAME, "doAction()");

		IBMAuditSnapshotDAO dao = DAOFactory
				.getOrCreate(IBMAuditSnapshotDAO.class);

		// Each run replaces the previous list.
		beans = dao.getProducvtsDailyReport(startDate, endDate,
				computerGroupId, auditTempTableName);

		LT.exit(CLASS_NAME, "doAction()");
	}
	public List<ProductDailyBean> getBeans() {
		return beans;
	}


}
