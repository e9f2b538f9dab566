/*
 * Shared constants for time-period unit names, day and millisecond conversions, and database and
 * authentication names.
 */
package com.ibm.license.mgmt.util.constants;

import com.ibm.license.mgmt.copyright.Copyright;

public class TLCMConstants {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static final String DAYS = "DAYS";
	public static final String MONTHS = "MONTHS";
	public static final String WEEKS = "WEEKS";
	
	public static final int MAX_PERIOD_IN_DAYS = 90;
	
	public static final int DAYS_IN_WEEK = 7;
	/**
	 * A month is counted as a fixed 30 days, not by calendar length.
	 */
	public static final int DAYS_IN_MONTH = 30;
	
	public static final String DB_NAME = "TLMA";
	public static final String DB_USER = "tlmsrv";
	
    public static final String JAAS_AUTH_Alias = "LMT_JAAS_Auth";
	
	public static final long MILIS_IN_DAY = 86400000;
	public static final long MILIS_IN_HOUR = 3600000;
	public static final long MILIS_IN_MINUTE = 60000;
	/**
	 * Equals DAYS_IN_WEEK times MILIS_IN_DAY: 7 × 86400000 = 604800000.
	 */
	public static final long MILIS_IN_WEEK = 604800000;

}
