package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Static class to manage the time.
 *
 */
public class TimeManager {
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * A minute lasts 60,000 milliseconds
	 */
	public static final long ONE_MINUTE_MS = 1000 * 60;
	
	/**
	 * Invokes System.currentTimeMillis to return the current time in
	 * milliseconds.
	 * 
	 * @return the current time in milliseconds
	 */
	public static long getTime() {
		return System.currentTimeMillis();
	} //end method

	/**
	 * Return Date with the current time
	 * 
	 * @return new Date with the current time
	 */
	public static Date getDate() {
		return new Date();
	} //end method

	/**
	 * Returns the Calendar object that represents UTC TimeZone.
	 * 
	 * @return Calendar object initialized for UTC Time Zone
	 */
	public static Calendar getGmtCalendar() {
		return new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	} //end getGmtCalendar
}//end class
