package com.ibm.ilmt.common.util;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in GMT. Methods that take a {@link Date} or a {@link Calendar} and return
 * nothing change it in place.
 */
public class DateUtil {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static Calendar gmtCalendar() {
        return TimeManager.getGmtCalendar();
    }

    public static Calendar gmtCalendar(long millis) {
        Calendar calendar = gmtCalendar();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Moves the date by the given number of days (GMT), in place.
     */
    public static void addDays(Date date, int days) {
        Calendar calendar = gmtCalendar(date.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, days);
        date.setTime(calendar.getTimeInMillis());
    }

    public static void addMinutes(Calendar calendar, int minutes) {
        calendar.add(Calendar.MINUTE, minutes);
    }

    public static Date getEarlierDate(Date first, Date second) {
        if (first == null)
            return second;
        if (second == null)
            return first;
        return first.before(second) ? first : second;
    }

    public static Date getLaterDate(Date first, Date second) {
        if (first == null)
            return second;
        if (second == null)
            return first;
        return first.after(second) ? first : second;
    }

    /**
     * @return the milliseconds of the GMT midnight that starts the day of the date
     */
    public static long getTimeInMilisFromDateWithTrimedHours(Date date) {
        Calendar calendar = gmtCalendar(date.getTime());
        trimHours(calendar);
        return calendar.getTimeInMillis();
    }

    public static Timestamp timestamp(Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }

    /**
     * Sets hours, minutes, seconds and milliseconds of the calendar to zero.
     */
    public static void trimHours(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        trimSeconds(calendar);
    }

    public static void trimSeconds(Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Moves the date to 00:00:00.000 GMT of its day, in place.
     */
    public static void trimHoursGMTCalendar(Date date) {
        date.setTime(getTimeInMilisFromDateWithTrimedHours(date));
    }

    /**
     * Sets the GMT time of day of the date, in place.
     */
    public static void setHoursGmt(Date date, int hours, int minutes, int seconds, int millis) {
        Calendar calendar = gmtCalendar(date.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, millis);
        date.setTime(calendar.getTimeInMillis());
    }
}
