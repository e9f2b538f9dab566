/*
 * Provides the current time as milliseconds or a Date, and builds UTC calendars set to a given
 * time of day and shifted by whole days, such as the first and last millisecond of the previous
 * day.
 */
package com.ibm.license.mgmt.util.date;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeManager {
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	/**
	 * 60 seconds times 1000 milliseconds.
	 */
	public static final long ONE_MINUTE_MS = 60000;
	
	public static long getTime(){
		return System.currentTimeMillis();
	}
	
	public static Date getDate(){
		return new Date();
	}
	
	public static Calendar getGmtCalendar(){
		return new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * The fields are set in UTC, so the result follows the UTC day of date whatever the JVM zone
	 * is; the day shift comes last and rolls over months, so a date on the 1st with dayDelta -1
	 * ends on the last day of the prior month.
	 */
	public static Calendar getTimeInDay(Date date, int hour, int minute, int second, int millisecond, int dayDelta){
		Calendar ret = TimeManager.getGmtCalendar();
		ret.setTime(date);
		ret.set(Calendar.HOUR_OF_DAY, hour);
		ret.set(Calendar.MINUTE, minute);
		ret.set(Calendar.SECOND, second);
		ret.set(Calendar.MILLISECOND, millisecond);
		ret.add(Calendar.DAY_OF_MONTH, dayDelta);
		return ret;
	}

	public static Calendar getStartOfThePreviousDay(Date date) {
		return getTimeInDay(date, 0, 0, 0, 0, -1);
	}

	public static Calendar getEndOfThePreviousDay(Date date) {
		return getTimeInDay(date, 23, 59, 59, 999, -1);
		
	}

}
