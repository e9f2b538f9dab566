/*
 * Base for audit report CSV generators. It holds the report scope for subclasses: computer group,
 * start and end date, an optional high-water-mark table name and the audit temp table name. It
 * also builds two table date-time formats bound to the caller's locale and time zone. Both
 * constructors first pass the common settings to AbstractCsvGenerator. A static helper renders
 * numbers for CSV cells and swaps large values for a localized label.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.actions.csv.AbstractCsvGenerator;
import com.ibm.ilmt.core.actions.csv.CsvGeneratorHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AbstractAuditReportCsvGenerator<E> extends AbstractCsvGenerator<E> {

    /**
     * Copyright
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Stays null when the constructor without an hwmTableName argument is used, so subclasses
     * built that way see null here.
     */
    protected String hwmTableName = null;
    protected long computerGroupId;
    protected Date startDate;
    protected Date endDate;
    /**
     * Both formats come from CsvGeneratorHelper with the same locale and time zone; only this one
     * includes milliseconds.
     */
    protected DateFormat dateTimeOutputFormatWithMs;
    protected DateFormat dateTimeOutputFormat;
    protected String auditTempTableName = null;

    protected AbstractAuditReportCsvGenerator(Locale locale, String encoding, String generatorName,
            String fileName, String hwmTableName, long computerGroupId, Date startDate, Date endDate,
            boolean isWindows, TimeZone timezone, Long sessionId, String auditTempTableName) {
        super(locale, encoding, generatorName, fileName, isWindows, sessionId);
        this.hwmTableName = hwmTableName;
        this.auditTempTableName = auditTempTableName;
        this.computerGroupId = computerGroupId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.dateTimeOutputFormatWithMs = CsvGeneratorHelper.getTableDateTimeFormatWithMs(locale,
                timezone);
        this.dateTimeOutputFormat = CsvGeneratorHelper.getTableDateTimeFormat(locale, timezone);
    }

    /**
     * Same as the other constructor except that hwmTableName is not assigned and keeps its null
     * default.
     */
    protected AbstractAuditReportCsvGenerator(Locale locale, String encoding, String generatorName,
            String fileName, long computerGroupId, Date startDate, Date endDate, boolean isWindows, TimeZone timezone,
            Long sessionId, String auditTempTableName) {
        super(locale, encoding, generatorName, fileName, isWindows, sessionId);
        this.auditTempTableName = auditTempTableName;
        this.computerGroupId = computerGroupId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.dateTimeOutputFormatWithMs = CsvGeneratorHelper.getTableDateTimeFormatWithMs(locale,
                timezone);
        this.dateTimeOutputFormat = CsvGeneratorHelper.getTableDateTimeFormat(locale, timezone);
    }

    /**
     * Only values strictly above 9990 become the localized VCPU_UNLIMITED label: 9990 itself
     * prints as "9990", while 9990.5 prints the label. Smaller values go through formatDouble.
     */
    public static String formatDoubleWithUnlimited(double value) {
        if (value > 9990)
            return getLocalizedString("ColumnName.VCPU_UNLIMITED");
        else
            return formatDouble(value);
    }

    private static String formatDouble(double value) {
        // Whole numbers lose the fraction: 4.0 casts to 4, compares equal and prints "4". 2.5
        // casts to 2, differs, and prints "2.5" through the double's string form. NaN fails the
        // comparison and prints "NaN".
        if (value == (long) value)
            return String.format("%d", (long) value);
        else
            return String.format("%s", value);
    }

}
