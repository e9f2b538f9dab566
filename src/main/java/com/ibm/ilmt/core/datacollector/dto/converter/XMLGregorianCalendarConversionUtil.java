/*
 * Converts between java.util.Date and XMLGregorianCalendar, passing null through unchanged in both
 * directions.
 */
package com.ibm.ilmt.core.datacollector.dto.converter;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Conversions between dates and the XML date-times of the reports, which are written in GMT.
 */
public class XMLGregorianCalendarConversionUtil {

	public static XMLGregorianCalendar asXMLGregorianCalendar(Date date) throws DatatypeConfigurationException {
		if (date == null) {
			return null;
		}
		// A GMT calendar gives the XML value a zero offset; the instant itself is unchanged.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
	}

	public static Date asDate(XMLGregorianCalendar calendar) {
		// toGregorianCalendar keeps the offset of the XML value, so getTime returns the same
		// instant in whatever zone it was written.
		return calendar == null ? null : calendar.toGregorianCalendar().getTime();
	}
}
