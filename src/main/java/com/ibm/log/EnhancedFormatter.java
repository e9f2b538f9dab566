package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * <code>EnhancedFormatter</code> writes a record with the date and time of
 * the event (each when turned on), its level, the organization, product and
 * component, the logging class and method, the thread and the text.
 * Fields that are not set are left out.
 */

public class EnhancedFormatter extends Formatter {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

/**
 * serialVersionUID for this class.
 */
private static final long serialVersionUID = 1L;

/** The date pattern used by {@link #setDateFormat()}. */
public static final String DEFAULT_DATE_FORMAT = "yyyy.MM.dd";

/** The time pattern used by {@link #setTimeFormat()}. */
public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss.SSS";

private String dateFormat = null;

private String timeFormat = null;

/**
 * Constructs an EnhancedFormatter with a system generated name, without
 * date and time.
 */

public EnhancedFormatter() {
	super();
}	// end of default ctor

/**
 * Constructs an EnhancedFormatter with the specified name.
 * @param name the ID of this formatter
 */

public EnhancedFormatter(String name) {
	super(name);
}	// end of (String) ctor

@Override
public Properties getConfig() {
	Properties props = super.getConfig();
	if (dateFormat != null) props.put("dateFormat", dateFormat);
	if (timeFormat != null) props.put("timeFormat", timeFormat);
	return props;
}	// end of getConfig

/**
 * Initializes this formatter from the specified configuration: the
 * patterns <code>dateFormat</code> and <code>timeFormat</code>.
 * @param props  Configuration properties
 */

@Override
public void setConfig(Properties props) {
	super.setConfig(props);

	String prop;

	if ((prop = props.getProperty("dateFormat")) != null) {
		dateFormat = prop.trim();
	}	// end of if
	if ((prop = props.getProperty("timeFormat")) != null) {
		timeFormat = prop.trim();
	}	// end of if
}	// end of setConfig

/**
 * Turns on the date, in the default pattern.
 */

public void setDateFormat() {
	dateFormat = DEFAULT_DATE_FORMAT;
}	// end of setDateFormat

/**
 * Turns on the time of day, in the default pattern.
 */

public void setTimeFormat() {
	timeFormat = DEFAULT_TIME_FORMAT;
}	// end of setTimeFormat

@Override
public String format(LogEvent event) {
	String sep = getSeparator();
	StringBuffer bfr = new StringBuffer(256);
	Date date = new Date(event.getTimeStamp());

	if (dateFormat != null) {
		bfr.append(new SimpleDateFormat(dateFormat).format(date)).append(sep);
	}	// end of if
	if (timeFormat != null) {
		bfr.append(new SimpleDateFormat(timeFormat).format(date)).append(sep);
	}	// end of if
	if (event.getLevel() != Level.ALL) {
		bfr.append(LogUtil.getLogMsg(event.getLevel().getLabelKey())).append(sep);
	}	// end of if
	String[] fields = {event.getOrganization(), event.getProduct(), event.getComponent()};
	for (int i = 0; i < fields.length; i++) {
		if (fields[i] != null) {
			bfr.append(fields[i]).append(sep);
		}	// end of if
	}	// end of for
	if (event.getLoggingClass() != null) {
		bfr.append(event.getLoggingClass());
		if (event.getLoggingMethod() != null) {
			bfr.append('.').append(event.getLoggingMethod());
		}	// end of if
		bfr.append(sep);
	}	// end of if
	bfr.append(event.getThreadName()).append(sep);
	bfr.append(getText(event));
	return bfr.toString();
}	// end of format

}  // end of class EnhancedFormatter
