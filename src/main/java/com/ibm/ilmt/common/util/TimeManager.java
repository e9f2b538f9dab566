/*
 * Static helpers that give the current time, either as a Date or as a new Gregorian calendar set
 * to UTC.
 */
package com.ibm.ilmt.common.util;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This class will be used to generate Date-objects.
 */
public class TimeManager {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    public static Date getDate() {
        return new Date();
    }
    
    public static Calendar getGmtCalendar() {
        // Each call builds a fresh calendar at the current instant, so callers can change it
        // without affecting others.
        Calendar calendar = new GregorianCalendar(TimeZone        
                .getTimeZone("UTC"));
        return calendar;
    }
}
