package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Works around the logic of the TimeStamp class, which is not compatible
 * with JavaDB.
 * 
 * Performs a trivial wrapper for the standard Date class that operates on an
 * equivalent date in the local timezone
 */
public class LocalDate
{
    /**
     * The copyright for the file.
     */
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    private static String dbDateFormatStore = "yyyy-MM-dd-HH.mm.ss.000";
    private static String dbDateFormatParse = "yyyy-MM-dd-HH.mm.ss";
    private static String dbDateFormatParseWithoutSeconds = 
        "yyyy-MM-dd-HH.mm";
    private long time;

    /**
     * Private constructor
     */
    private LocalDate()
    {

    }

    /**
     * Copy constructor.
     * 
     * @param ld
     */
    public LocalDate(LocalDate ld)
    {
        this.time = ld.time;
    }

    /**
     * Convenience constructor taking specified time
     */
    public LocalDate(long time)
    {
        this.time = time;
    }

    /**
     * Loads a date that has been stored as following: offset Y/M/D H:M:S
     * Should normally mean UTC storage, if we consistently store as UTC, but
     * this gives flexibility.
     */
    public static LocalDate parseDateAsLocal(Date d)
    {
        if (d == null) return null;
        LocalDate ld = new LocalDate();
        ld.setLocalDate(d);
        return ld;
    }

    /**
     * Parses a database string; anything past the parse format, such as
     * milliseconds, is ignored.
     */
    public static LocalDate parseDBString(String s) throws ParseException
    {
        if (s == null) return null;

        String parseFormat = dbDateFormatParse;
        if (s.length() == dbDateFormatParseWithoutSeconds.length())
        {
            parseFormat = dbDateFormatParseWithoutSeconds;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(
            parseFormat, Locale.US);

        String parsedString = s.trim();
        if (parsedString.length() > parseFormat.length())
        {
            parsedString = parsedString.substring(0, parseFormat.length());

        }
        try
        {
            Date d = sdf.parse(parsedString);
            LocalDate ld = LocalDate.parseDateAsLocal(d);
            return ld;
        }
        catch (ParseException pe)
        {
            throw pe;
        }
    }

    /**
     * Converts the date to a local date, so that the year, month, day hours
     * minutes and seconds correspond with the current time zone
     */
    public Date getDateAsLocal()
    {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time - cal.getTimeZone().getOffset(time));
        return cal.getTime();
    }

    /**
     * Converts the date to a local calendar, on which year, month, day etc
     * methods will work.
     */
    public Calendar getDateAsLocalCalendar()
    {
        Date d = getDateAsLocal();
        Calendar cal = new GregorianCalendar();
        cal.setTime(d);
        return cal;
    }

    /**
     * Stores a database string.
     */
    public String getDateAsDBString()
    {
        SimpleDateFormat sdf = new SimpleDateFormat(
            dbDateFormatStore, Locale.US);
        Date dateAsLocal = this.getDateAsLocal();
        String s = sdf.format(dateAsLocal);
        return s;
    }

    private void setLocalDate(Date d)
    {
        time = d.getTime() - d.getTimezoneOffset() * 60l * 1000l;
    }

    /**
     * Get the stored time in milliseconds
     */
    public long getTime()
    {
        return time;
    }

    /**
     * Equals will accept other LocalDates or Dates, so long as the time they
     * represent is the same
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof LocalDate)
        {
            if (time == ((LocalDate) o).time)
            {
                return true;
            }
        }
        else if (o instanceof Date)
        {
            LocalDate otherLD = LocalDate.parseDateAsLocal((Date) o);
            return equals(otherLD);
        }
        return false;
    }

    /**
     * Returns the db string
     */
    @Override
    public String toString()
    {
        return getDateAsDBString();
    }

    /**
     * If two date represent equal time, they will have the same hash code;
     */
    @Override
    public int hashCode()
    {
        return (int) time;
    }
}
