/*
 * Represents one GMT calendar day as the millisecond value of its starting midnight. It derives
 * the next midnight, the previous day and the Date, Timestamp and SQL date views from that one
 * field. Equality, ordering and hashing all use that field alone, so two instants on the same GMT
 * day give equal values.
 */
package com.ibm.ilmt.common.util;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * One day in GMT. Its last midnight is 00:00:00.000 GMT of the day that holds the
 * given instant, its next midnight the same time one day later. Immutable.
 */
public class DateValue implements Comparable<DateValue> {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * 86,400,000 milliseconds; GMT has no daylight saving, so every day has this length.
     */
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final long lastMidNightMillis;

    public DateValue(long millis) {
        // floorDiv rounds toward negative infinity, so instants before 1970 land on their own day:
        // -1 ms gives -86,400,000 (the day before), where plain division would give 0. For
        // 90,000,000 ms the result is 86,400,000.
        this.lastMidNightMillis = Math.floorDiv(millis, DAY_MILLIS) * DAY_MILLIS;
    }

    public DateValue(Calendar calendar) {
        this(calendar.getTimeInMillis());
    }

    public long getGmtLastMidNightMillis() {
        return lastMidNightMillis;
    }

    public Date getGmtLastMidNightDate() {
        return new Date(lastMidNightMillis);
    }

    public Timestamp getGmtLastMidNightTimestamp() {
        return new Timestamp(lastMidNightMillis);
    }

    public long getGmtNextMidNightMillis() {
        return lastMidNightMillis + DAY_MILLIS;
    }

    public Date getGmtNextMidNightDate() {
        return new Date(getGmtNextMidNightMillis());
    }

    public Timestamp getGmtNextMidNightTimestamp() {
        return new Timestamp(getGmtNextMidNightMillis());
    }

    /**
     * @return the day as an SQL date whose millisecond value is the GMT midnight
     */
    public java.sql.Date getGmtSqlDate() {
        return new java.sql.Date(lastMidNightMillis);
    }

    public java.sql.Date getGmtNextDaySqlDate() {
        return new java.sql.Date(getGmtNextMidNightMillis());
    }

    public DateValue getPreviousDay() {
        // Subtracting a whole day from a midnight gives that earlier midnight, which the
        // constructor leaves unchanged.
        return new DateValue(lastMidNightMillis - DAY_MILLIS);
    }

    public int compareTo(DateValue other) {
        return Long.compare(lastMidNightMillis, other.lastMidNightMillis);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DateValue && ((DateValue) obj).lastMidNightMillis == lastMidNightMillis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(lastMidNightMillis);
    }

    @Override
    public String toString() {
        // Takes the first ten characters of the ISO-8601 instant, the yyyy-MM-dd date part.
        return java.time.Instant.ofEpochMilli(lastMidNightMillis).toString().substring(0, 10);
    }
}
