package com.ibm.license.mgmt.util.filters;

import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Date;
import java.util.Locale;

/**
 * Class for encapsulating query filters related to the query of SQL view for audit trails.
 */
public class AuditTrailsFilters extends FiltersContainer
{
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/** Column name constant for filter */
	public static final String COL_USER_ID = "user_id"; //$NON-NLS-1$

	public static final String COL_USERNAME = "username"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_USER_DELETED = "deleted"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_ACTION_TYPE = "action_type"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_ACTION_TIME = "action_time"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_TARGET_ID = "target_id"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_TARGET_TYPE = "target_type"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_PARAM1 = "param1"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_PARAM2 = "param2"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_PARAM3 = "param3"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_PARAM4 = "param4"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_PARAM5 = "param5"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_PARAM6 = "param6"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_PARAM7 = "param7"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_PARAM8 = "param8"; //$NON-NLS-1$

	/** Column name constant for filter */
	public static final String COL_COMPUTER_GROUP_ID = "computer_group_id"; //$NON-NLS-1$

	/** Indicate rule has the following relation to objects: charged/not charged */
	public static final short RELATION_CHARGED = 1;

	/** Indicate rule has the following relation to objects: charged/not charged */
	public static final short RELATION_NOT_CHARGED = 2;

	/**
	 * Add filters for recording time for the audit trail.
	 * 
	 * @param startDate minimum time of recording the trail.
	 * @param endDate maximum time of recording the trail.
	 */
	public void setTimeWindow(Date startDate, Date endDate)
	{
		if (startDate != null)
		{
			// Format to midnight of GMT zone
			DateUtil.trimHoursGMTCalendar(startDate);
		}
		if (endDate != null)
		{
			// Set end of day for GMT zone
			DateUtil.setHoursGmt(endDate, 23, 59, 59, 997);
		}

		this.addFilter(new Filter(COL_ACTION_TIME, ">=", startDate)); //$NON-NLS-1$
		this.addFilter(new Filter(COL_ACTION_TIME, "<=", endDate)); //$NON-NLS-1$
	}

	/**
	 * Restricts the audit trail to the given computer group.
	 * 
	 * @param computerGroupId the computer group id for filtering. Audit trails for general operations are included.
	 */
	public void scopeTrail(Long computerGroupId)
	{
		this.addFilter(new ArrayFilter(COL_COMPUTER_GROUP_ID, ArrayFilter.FILTER_IN, new Long[] { -1L, computerGroupId },
				AbstractFilter.AND.toLowerCase(Locale.US)));
	}

}
