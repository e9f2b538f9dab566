/*
 * Builds the SQL WHERE fragment that compares a timestamp column at whole-minute precision. Every
 * branch of getSQLForOperatorAndValue rebuilds a GMT calendar from the stored value through
 * getTrimmedCalendarValue, moves it forward one minute where needed, and then emits
 * column-operator-literal terms through appendExpression, which quotes each literal with
 * getQuotedTimestamp.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.license.mgmt.copyright.Copyright;

import java.sql.Timestamp;
import java.util.Calendar;

public class DateTimeNoSecondsFilter extends AbstractFilter
{
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * This value is stored untrimmed; trimming happens each time SQL is built, and getValue
	 * returns it untouched.
	 */
	private Timestamp dateTime;

	public DateTimeNoSecondsFilter(String columnName, String operator, Timestamp dateValue)
	{
		super(columnName, operator);
		this.dateTime = dateValue;
	}
	
	/**
	 * Sets the inherited connector after the three-argument constructor has stored the other
	 * values.
	 */
	public DateTimeNoSecondsFilter(String columnName, String operator, Timestamp dateValue, String connectorParam)
	{
		this(columnName, operator, dateValue);
		this.connector = connectorParam;
	}
	
	/**
	 * Returns part of SQL, suitable for WHERE statement by combining the operator and the dateTime value
	 * compared at minute precision.
	 * 
	 * @return String that represents SQL expression for the filter, e.g. for "="
	 * <code>column_name >= '2007-06-06 10:45:00.000' and column_name < '2007-06-06 10:46:00.000'</code>
	 *  
	 */
	public String getSQLForOperatorAndValue()
	{
		StringBuilder sb = new StringBuilder();

		// For the value 10:45:30, "> " becomes ">= 10:46:00", so the whole 10:45 minute is
		// excluded.
		if (">".equals(this.operator)) //$NON-NLS-1$
		{
			Calendar calendar = getTrimmedCalendarValue();
			DateUtil.addMinutes(calendar, 1);
			appendExpression(sb, ">=", calendar); //$NON-NLS-1$
		}
		else if (">=".equals(this.operator)) //$NON-NLS-1$
		{
			Calendar calendar = getTrimmedCalendarValue();
			appendExpression(sb, ">=", calendar); //$NON-NLS-1$
		}
		else if ("<".equals(this.operator)) //$NON-NLS-1$
		{
			// "< 10:45:30" becomes "< 10:45:00", which also excludes the whole minute.
			Calendar calendar = getTrimmedCalendarValue();
			appendExpression(sb, "<", calendar); //$NON-NLS-1$
		}
		else if ("<=".equals(this.operator)) //$NON-NLS-1$
		{
			// "<= 10:45:30" becomes "< 10:46:00", so the whole minute is included.
			Calendar calendar = getTrimmedCalendarValue();
			DateUtil.addMinutes(calendar, 1);
			appendExpression(sb, "<", calendar); //$NON-NLS-1$
		}
		else if ("<>".equals(this.operator)) //$NON-NLS-1$
		{
			Calendar calendar = getTrimmedCalendarValue();
			appendExpression(sb, "<", calendar); //$NON-NLS-1$
			// The same calendar is reused, so it must move only after the first term is appended.
			DateUtil.addMinutes(calendar, 1);
			sb.append(" or ");
			appendExpression(sb, ">=", calendar); //$NON-NLS-1$
			sb.append(" or ");
			sb.append(getColumnName());
			sb.append(" is null"); // Items with null value also pass this test
		}
		else if ("=".equals(this.operator)) //$NON-NLS-1$
		{
			Calendar calendar = getTrimmedCalendarValue();
			appendExpression(sb, ">=", calendar); //$NON-NLS-1$
			DateUtil.addMinutes(calendar, 1);
			sb.append(" and ");
			appendExpression(sb, "<", calendar); //$NON-NLS-1$
		}
		else
		{
			// Any other operator, including null, is unsupported and fails here.
			throw new AssertionError();
		}

		return sb.toString();
	}

	@Override
	public Object getValue()
	{
		return dateTime;
	}

	@Override
	public Object getSQLQuotedValue()
	{
		return getQuotedTimestamp(dateTime);
	}

	/**
	 * Formats through the inherited formatDate, escapes the result, then wraps it in single
	 * quotes.
	 */
	private String getQuotedTimestamp(Timestamp timestamp)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("'"); //$NON-NLS-1$
		sb.append(getEscapedString(formatDate(timestamp)));
		sb.append("'"); //$NON-NLS-1$
		return sb.toString();
	}

	private void appendExpression(StringBuilder sb, String operator, Calendar calendar)
	{
		sb.append(getColumnName());
		sb.append(" "); //$NON-NLS-1$
		sb.append(operator);
		sb.append(" "); //$NON-NLS-1$
		sb.append(getQuotedTimestamp(new Timestamp(calendar.getTimeInMillis())));
	}

	private Calendar getTrimmedCalendarValue()
	{
		// The calendar is built in GMT, so second trimming and minute arithmetic happen in that
		// zone.
		Calendar calendar = DateUtil.gmtCalendar(dateTime.getTime());
		DateUtil.trimSeconds(calendar);
		return calendar;
	}

}
