/*
 * Tests that DateValue and DateUtil.trimHoursGMTCalendar cut times to midnight UTC, whatever the
 * default time zone.
 */
package com.ibm.ilmt.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class DateValueTest {

    private static long millis(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }

    @Test
    void dayBoundsAreGmtMidnights() {
        // The last millisecond of the leap day still belongs to 29 February; its next midnight is
        // 1 March and its previous day is 28 February.
        DateValue day = new DateValue(millis("2024-02-29T23:59:59.999Z"));
        assertEquals(millis("2024-02-29T00:00:00Z"), day.getGmtLastMidNightMillis());
        assertEquals(millis("2024-03-01T00:00:00Z"), day.getGmtNextMidNightMillis());
        assertEquals(millis("2024-02-28T00:00:00Z"), day.getPreviousDay().getGmtLastMidNightMillis());
        // Two values on the same UTC day are expected to be equal even though their milliseconds
        // differ.
        assertEquals(day, new DateValue(millis("2024-02-29T00:00:00Z")));
    }

    @Test
    void daysBefore1970RoundDown() {
        // Noon on 1969-12-31 is -43,200,000 ms. Truncating toward zero would give 0, which is
        // 1970-01-01, so the day must round down to -86,400,000.
        DateValue day = new DateValue(millis("1969-12-31T12:00:00Z"));
        assertEquals(millis("1969-12-31T00:00:00Z"), day.getGmtLastMidNightMillis());
    }

    @Test
    void trimHoursGmtIgnoresTheDefaultTimeZone() {
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        try {
            // Kiritimati is UTC+14, so 22:30 UTC is already 2 May there. A trim in the default
            // zone would land on the wrong day.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Pacific/Kiritimati"));
            java.util.Date date = new java.util.Date(millis("2024-05-01T22:30:00Z"));
            // The Date is trimmed in place, so the assertion reads the same object.
            DateUtil.trimHoursGMTCalendar(date);
            assertEquals(millis("2024-05-01T00:00:00Z"), date.getTime());
        } finally {
            java.util.TimeZone.setDefault(saved);
        }
    }
}
