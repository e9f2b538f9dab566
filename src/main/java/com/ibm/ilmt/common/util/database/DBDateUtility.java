package com.ibm.ilmt.common.util.database;

import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.ilmt.common.util.TimeManager;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilitaries regarding translations between DB dates and Java dates. Moreover, helps to form the specified representations of date values used in DB statements
 * Also this class offers GMT Timezone utils helping using GMT date values in DB.
 */
public class DBDateUtility 
{
	private static final String CLASSNAME = DBDateUtility.class.getName();
	
	/**
	 * MAX date value in UTC representation 
	 */
	public final static String MAX_DATE_STRING = "9999-12-31 23:59:59.997";
	private final static String MIN_DATE_STRING = "1970-01-01 00:00:00.000";

	public final static String dbDayFormat = "yyyy-MM-dd";
	public final static String dbDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
	public final static String csvDateFormat = "yyyyMMddHHmmss";
	public final static String dbDateFormatWithoutMs = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Timestamp which is considered a MAX value.
	 */
	public final static Timestamp GMT_MAX_END_TIMESTAMP;
	/**
	 * Timestamp which is considered a MIN value.
	 */
	public final static Timestamp GMT_MIN_END_TIMESTAMP;
	//*******************************************************
	//--- Attributes ---
	//*******************************************************
	
	protected static final Calendar GMT_CAL;
	protected static final DateFormat GMT_DATE_FORMAT;
	protected static final DateFormat GMT_DATE_TIME_FORMAT;
	protected static final DateFormat GMT_DAY_FORMAT;
	protected static final DateFormat GMT_TIME_FORMAT;
	protected static final DateFormat CSV_GMT_DATE_FORMAT;
	
	public final static TimeZone TZ = TimeZone.getTimeZone("UTC");
	static{
		GMT_CAL = new GregorianCalendar(TZ);
		GMT_DAY_FORMAT = new SimpleDateFormat(dbDayFormat, Locale.US);
		GMT_DATE_FORMAT = new SimpleDateFormat(dbDateFormat, Locale.US);
		CSV_GMT_DATE_FORMAT = new SimpleDateFormat(csvDateFormat, Locale.US);
		GMT_DATE_TIME_FORMAT = new SimpleDateFormat(dbDateFormatWithoutMs, Locale.US);
		GMT_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
		
		GMT_DAY_FORMAT.setCalendar(GMT_CAL);
		GMT_DATE_FORMAT.setCalendar(GMT_CAL);
		GMT_DATE_TIME_FORMAT.setCalendar(GMT_CAL);
		GMT_TIME_FORMAT.setCalendar(GMT_CAL);
		CSV_GMT_DATE_FORMAT.setCalendar(GMT_CAL);
		
		GMT_MAX_END_TIMESTAMP = new Timestamp(parseDate(MAX_DATE_STRING).getTime());
		Timestamp tmp = new Timestamp(GMT_MAX_END_TIMESTAMP.getTime());
		DateUtil.trimHoursGMTCalendar(tmp);
		GMT_MIN_END_TIMESTAMP = new Timestamp(parseDate(MIN_DATE_STRING).getTime());
	}
	
	public final static Timestamp getTime12(final Timestamp t) {
		if(t == null)
			return null;
		Calendar cal = TimeManager.getGmtCalendar();
		cal.setTimeInMillis(t.getTime());
		cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MILLISECOND, 0);
		return new Timestamp(cal.getTimeInMillis());
		
	}
	
	public synchronized static Date parseDate(final String dateString){
		try {
			return GMT_DATE_FORMAT.parse(dateString);
		} catch (ParseException pe) {
			LT.error(CLASSNAME, "parseDate", pe);
			throw new IllegalArgumentException("input not valid " + dateString);
		}
	}
	
	/**
	 * Print the date in the format supported by DB
	 * @param date
	 * @return 
	 */
	public static String printGmtDate(final Date date){
		return "'" + formatDate(date) + "'";
	}
	
	public synchronized static String formatDate(final Date date){
		return date == null ? null : GMT_DATE_FORMAT.format(date);
	}
	
	public synchronized static String formatDateTime(final Date date){
		return date == null ? null : GMT_DATE_TIME_FORMAT.format(date);
	}
	
	public synchronized static String formatDay(final Date date){
		return date == null ? null : GMT_DAY_FORMAT.format(date);
	}
	
	/**
	 * Parse input GMT timestamp string to Timestamp object, GMT timezone is used.
	 * @param dateString String representation of the GMT timestamp.
	 * @return
	 */
	public synchronized static Timestamp parseTimestamp(final String dateString){
		try {
			int secIndex = dateString.lastIndexOf('.');
			String dateSec = dateString.substring(0, secIndex);
			String nano = dateString.substring(secIndex + 1, dateString.length()) ;
			for(int i = nano.length(); i < 9; ++i){
				nano += '0';
			}
			Timestamp res = new Timestamp(GMT_DATE_TIME_FORMAT.parse(dateSec).getTime());
			res.setNanos(Integer.parseInt(nano));
			return res;
		} catch (ParseException pe) {
			LT.error(CLASSNAME, "parseTimestamp", pe);
			throw new IllegalArgumentException("input not valid " + dateString);
		}
	}
	
	/**
	 * Parse input GMT day date into java.util.Date object. GMT timezone is used.
	 * The result date will be for example like this: Sat Dec 12 00:00:00 UTC 2009
	 * @param dateString
	 * @return
	 */
	public synchronized static Date parseDay(final String dateString){
		try {
			return GMT_DAY_FORMAT.parse(dateString);
		} catch (ParseException pe) {
			LT.error(CLASSNAME, "parseDay", pe);
			throw new IllegalArgumentException("input not valid " + dateString);
		}
	}
	
	/**
	 * Print the date in the GMT format supported by DB
	 * @param date
	 * @return date formatted to string
	 */
	public final static String printDay(final Date date){
		return "'" + formatDay(date) + "'";
	}
	
	public final static Date addTime(final Date date, final int days, final int hours, final int minutes){
		final GregorianCalendar calendar = new GregorianCalendar(TZ);
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		calendar.add(Calendar.HOUR, hours);
		calendar.add(Calendar.MINUTE, minutes);
		return calendar.getTime();
	}
	
	public final static Date addTime(final Date date, final int years, final int months, final int days, final int hours, final int minutes){
		final GregorianCalendar calendar = new GregorianCalendar(TZ);
		calendar.setTime(date);
		calendar.add(Calendar.YEAR, years);
		calendar.add(Calendar.MONTH, months);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		calendar.add(Calendar.HOUR, hours);
		calendar.add(Calendar.MINUTE, minutes);
		return calendar.getTime();
	}
}
