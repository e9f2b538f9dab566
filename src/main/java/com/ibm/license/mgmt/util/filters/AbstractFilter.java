package com.ibm.license.mgmt.util.filters;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Abstract filter class
 */
public abstract class AbstractFilter
{
	private String columnName = ""; //$NON-NLS-1$

	/**
	 * Filter parameter operator, e.g. = | <> | > | >= | < | <= | in | not in.
	 */
	protected String operator = ""; //$NON-NLS-1$

	int selectedValue = 0;

	static final int VALUE_STRING = 1;

	static final int VALUE_DATE = 2;

	static final int VALUE_LONG = 3;

	static final int VALUE_INT = 4;

	static final int VALUE_DOUBLE = 5;

	/** AND connector (String constant "AND")*/
	public static final String AND = "AND"; //$NON-NLS-1$

	/** OR connector (String constant "OR")*/
	public static final String OR = "OR"; //$NON-NLS-1$

	/**
	 * AND/OR connector. By default "AND".
	 */
	protected String connector = AND;

	/**
	 * Constructs a filter with given column name and operator and default connector "AND".
	 * 
	 * @param columnName The column name for which the filter will be applied.
	 * @param operator The operator which will be used for filtering (=, <>, >, >=, <, <=, ...).
	 */
	AbstractFilter(String columnName, String operator)
	{
		this.columnName = columnName;
		this.operator = operator;
	}

	/**
	 * Constructs a filter with given column name, operator and connector.
	 * 
	 * @param columnName The column name for which the filter will be applied.
	 * @param operator The operator which will be used for filtering.
	 * @param connector The connector used for grouping conditions into logical groups ("and", "or").
	 */
	protected AbstractFilter(String columnName, String operator, String connector)
	{
		this.columnName = columnName;
		this.operator = operator;
		this.connector = connector;
	}

	/**
	 * Returns the column name.
	 * 
	 * @return The column name.
	 */
	public String getColumnName()
	{
		return columnName;
	}

	/**
	 * Sets the column name.
	 * 
	 * @param columnName The column name to set.
	 */
	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	/**
	 * Returns the logical operator used for grouping the conditions
	 * 
	 * @return The logical operator
	 */
	public String getConnector()
	{
		return connector;
	}

	/**
	 * Sets the logical operator used for grouping the conditions (OR |AND).
	 * 
	 * @param combiningOperator The combining operator to set.
	 */
	public void setConnector(String combiningOperator)
	{
		this.connector = combiningOperator;
	}

	/**
	 * Returns the operator.
	 * 
	 * @return String The operator (=, >, ...)
	 */
	public String getOperator()
	{
		return operator;
	}

	/**
	 * Sets the operator.
	 * 
	 * @param operator The operator to set.
	 */
	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	/**
	 * Escapes single quotation marks.
	 * 
	 * @param string String to be escaped
	 * @return String with escaped single quotation marks
	 */
	static String getEscapedString(String string)
	{
		String escapedString = string.replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
		return escapedString;
	}

	/**
	 * Gets the single parameter value.
	 * 
	 * @return The parameter value
	 */
	public abstract Object getValue();

	/**
	 * Gets the single parameter value converted with toString and with single quotation marks escaped.
	 * 
	 * @return The escaped string, or null if there is no value
	 */
	public String getEscapedValue()
	{
		Object primitive = getValue();

		if (primitive == null)
		{
			return null;
		}

		return getEscapedString(primitive.toString());
	}

	/**
	 * Returns the single quoted parameter value. A value of string type is returned escaped and single quoted. Numbers are returned without quotation marks.
	 * 
	 * @return The single quoted parameter value
	 */
	public abstract Object getSQLQuotedValue();

	private static final DateFormat GMT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US); //$NON-NLS-1$

	static
	{
		GMT_DATE_FORMAT.setCalendar(new GregorianCalendar(TimeZone.getTimeZone("UTC"))); //$NON-NLS-1$
	}

	/**
	 * Converts a Date object value into the String using the format "yyyy-MM-dd HH:mm:ss.SSS" and UTC timezone.
	 * 
	 * @param date Date object to be formatted.
	 * @return Formatted string
	 */
	static synchronized String formatDate(Date date)
	{
		return date == null ? null : GMT_DATE_FORMAT.format(date);
	}
}
