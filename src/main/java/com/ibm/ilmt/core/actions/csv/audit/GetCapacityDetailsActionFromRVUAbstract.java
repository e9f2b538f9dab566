/*
 * Template action for capacity detail reports that yield RvuSubCapacityCsvBean rows. The
 * constructor fixes the group and a non-null date range, plus the high-water-mark and audit temp
 * table names, which are not checked. doAction stores whatever the subclass's getLicenseForReport
 * returns so getBeans can hand it out.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.beans.csv.RvuSubCapacityCsvBean;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

import java.util.Date;
import java.util.List;

public abstract class GetCapacityDetailsActionFromRVUAbstract extends
		AbstractAction {

	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	public static final String CLASS_NAME = GetRvuSubCapacityDetailsAction.class
			.getName();

	protected final long computerGroupId;
	protected final Date startDate;
	protected final Date endDate;
	protected final String hwmTableName;
	/**
	 * Null until doAction has run, so getBeans returns null before then.
	 */
	private List<RvuSubCapacityCsvBean> beans;
	protected String auditTempTableName;

	public GetCapacityDetailsActionFromRVUAbstract(String hwmTableName,
			long computerGroupId, Date startDate, Date endDate,
			String auditTempTableName) {
		this.computerGroupId = computerGroupId;
		if (startDate == null) {
			throw new NullPointerException();
		}
		this.startDate = startDate;
		if (endDate == null) {
			throw new NullPointerException();
		}
		this.endDate = endDate;
		this.hwmTableName = hwmTableName;
		this.auditTempTableName = auditTempTableName;
	}

	/**
	 * Package-private hook that subclasses implement using the protected fields; the returned list
	 * is stored as is.
	 */
	abstract List<RvuSubCapacityCsvBean> getLicenseForReport() throws IBMSlmException;

	@Override
	protected void doAction() throws IBMSlmException {
		LT.enter(CLASS_NAME, "doAction()");

		beans = getLicenseForReport();
		LT.exit(CLASS_NAME, "doAction()");
	}

	public List<RvuSubCapacityCsvBean> getBeans() {
		return beans;
	}
}
