package com.ibm.ilmt.core.actions.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class for the CSV generator.
 */
public class CsvGeneratorHelper {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * File csv extension.
     */
    public static final String CSV_FILE_EXTENSION = ".csv";

    /**
     * Get the date time format with specific locale and time zone.
     *
     * @param locale The date time format locale.
     * @param timeZone The time format time zone.
     * @param format The client side date time format.
     *
     * @return The date time format.
     */
    private static DateFormat getDateTimeFormat(final Locale locale, final TimeZone timeZone, final String format) {

        DateFormat dateFormat = new SimpleDateFormat(format, locale);

        dateFormat.setTimeZone(timeZone);

        return dateFormat;
    }

    /**
     * Get the table date time format with millisecond.
     *
     * @param locale The date time format locale.
     * @param timeZone The time format time zone.
     *
     * @return The date time format.
     */
    public static DateFormat getTableDateTimeFormatWithMs(final Locale locale, final TimeZone timeZone) {
        return getDateTimeFormat(locale, timeZone, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Get the table date time format.
     *
     * @param locale The date time format locale.
     * @param timeZone The time format time zone.
     *
     * @return The date time format.
     */
    public static DateFormat getTableDateTimeFormat(final Locale locale, final TimeZone timeZone) {
        return getDateTimeFormat(locale, timeZone, "yyyy-MM-dd HH:mm:ss");
    }

}
