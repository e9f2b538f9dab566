package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Filter with an array of parameters and In/Not In operators.
 */
public class ArrayFilter extends AbstractFilter
{
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Represents the return value of the string type
	 */
	private String[] stringArrValue = null;

	/**
	 * Represents the return value of the java.util.Date type
	 */
	private Long[] dateArrValue = null;

	/**
	 * Represents the return value of the Long type
	 */
	private Long[] longArrValue = null;

	/**
	 * Represents the return value of the Integer type
	 */
	private Integer[] intArrValue = null;

	/**
	 * In operator
	 */
	public static final String FILTER_IN = "in"; //$NON-NLS-1$

	/**
	 * Not In operator
	 */
	public static final String FILTER_NOT_IN = "not in"; //$NON-NLS-1$

	/**
	 * True if the array contained nulls, and false otherwise
	 * */
	private boolean isNullIncluded;

	/**
	 * Checks if the operator is IN or NOT IN
	 * @param operator The string operator to check.
	 * @return boolean If the operator is array type, true is returned, otherwise false is retruned.
	 */
	public static boolean isArrayOperator(String operator)
	{
		// Locale.US keeps the case mapping independent of the default locale, so "IN" always
		// lowercases to "in". A null operator throws NullPointerException.
		String lower = operator.toLowerCase(Locale.US);
		return FILTER_IN.equals(lower) || FILTER_NOT_IN.equals(lower);
	}

	/**
	 * Constructor for the filter.
	 * 
	 * @param columnName The column name to filter by.
	 * @param operator The operator for the filter (IN|NOT IN).
	 * @param strings The string values array.
	 * @param connector The connector for the filters (AND | OR).
	 */
	public ArrayFilter(String columnName, String operator, String[] strings, String connector)
	{
		super(columnName, operator, connector);
		setStringArrayValue(strings);
	}

	/**
	 * Constructor for the filter.
	 * 
	 * @param columnName The column name to filter by.
	 * @param operator The operator for the filter (IN|NOT IN).
	 * @param date The date values array.
	 * @param connector The connector for the filters (AND | OR).
	 */
	public ArrayFilter(String columnName, String operator, Date[] date, String connector)
	{
		super(columnName, operator, connector);
		setDateArrayValue(date);
	}

	/**
	 * Constructor for the filter.
	 * 
	 * @param columnName The column name to filter by.
	 * @param operator The operator for the filter (IN|NOT IN).
	 * @param longs The long values array.
	 * @param connector The connector for the filters (AND | OR).
	 */
	public ArrayFilter(String columnName, String operator, Long[] longs, String connector)
	{
		super(columnName, operator, connector);
		setLongArrayValue(longs);
	}

	/**
	 * Constructor for the filter.
	 * 
	 * @param columnName The column name to filter by.
	 * @param operator The operator for the filter (IN|NOT IN).
	 * @param ints The integer values array.
	 * @param connector The connector for the filters (AND | OR).
	 */
	public ArrayFilter(String columnName, String operator, Integer[] ints, String connector)
	{
		super(columnName, operator, connector);
		setIntArrayValue(ints);
	}

	/**
	 * Sets the array of string values.
	 * 
	 * @param strings The string values array.
	 */
	public void setStringArrayValue(String[] strings)
	{
		// Null elements are dropped from the stored array and only recorded in isNullIncluded. No
		// setter resets that flag to false, so it stays true once any setter has seen a null.
		List<String> values = new ArrayList<String>(); 
		for (int i = 0; i < strings.length; i++)
		{
			if (null == strings[i])
			{
				isNullIncluded = true;
			}
			else 
			{
				values.add(strings[i]);
			}
		}
		// With an empty or all-null input this stores a zero-length array, which getSQLQuotedValue
		// renders as "()".
		stringArrValue = values.toArray(new String[0]);
		// selectedValue decides which array getArray and getSQLQuotedValue read, so the last
		// setter called wins.
		selectedValue = VALUE_STRING;
	}

	/**
	 * Sets the array of long values
	 * 
	 * @param longs The long values array.
	 */
	public void setLongArrayValue(Long[] longs)
	{
		List<Long> values = new ArrayList<Long>(); 
		for (int i = 0; i < longs.length; i++)
		{
			if (null == longs[i])
			{
				isNullIncluded = true;
			}
			else 
			{
				values.add(longs[i]);
			}
		}
		longArrValue = values.toArray(new Long[0]);
		selectedValue = VALUE_LONG;
	}

	/**
	 * Sets the array of Date values.
	 * 
	 * @param date The date values array.
	 */

	public void setDateArrayValue(Date[] date)
	{
		// Unlike the other setters, nulls are not skipped here. A null element throws
		// NullPointerException and isNullIncluded is left unchanged.
		int i = 0;
		// Dates are kept as epoch milliseconds, so later changes to the caller's Date objects do
		// not affect this filter.
		dateArrValue = new Long[date.length];
		for (Date value : date)
		{
			dateArrValue[i++] = value.getTime();
		}
		selectedValue = VALUE_DATE;
	}

	/**
	 * Sets the array of integer values
	 * 
	 * @param ints The integer values array.
	 */
	public void setIntArrayValue(Integer[] ints)
	{
		List<Integer> values = new ArrayList<Integer>(); 
		for (int i = 0; i < ints.length; i++)
		{
			if (null == ints[i])
			{
				isNullIncluded = true;
			}
			else 
			{
				values.add(ints[i]);
			}
		}
		intArrValue = values.toArray(new Integer[0]);
		selectedValue = VALUE_INT;
	}

	/**
	 * Not supported method - throws {@link RuntimeException}; use {@link #getArray()} instead.
	 */
	@Override
	public Object getValue()
	{
		throw new RuntimeException("The getValue is not supported for ArrayFilter");
	}

	/**
	 * Returns the filter value.
	 * 
	 * @return The value of the filter based on its type.
	 */
	public Object[] getArray()
	{
		switch (selectedValue)
		{
			case VALUE_STRING:
			{
				return stringArrValue;
			}

			case VALUE_DATE:
			{
				// A new Date is built for each element on every call, so callers cannot change the
				// stored values through the returned array.
				Date[] dateArr = new Date[dateArrValue.length];
				for (int i = 0; i < dateArrValue.length; i++)
				{
					dateArr[i] = new Date(dateArrValue[i]);
				}

				return dateArr;
			}
			case VALUE_LONG:
			{
				return longArrValue;
			}
			case VALUE_INT:
			{
				return intArrValue;
			}
			default:
			{
				// This is reached only if no setter has assigned selectedValue. getSQLQuotedValue
				// then also returns null.
				return null;
			}
		}
	}

	/**
	 * Creates a string from an array of objects.
	 * 
	 * @param array The array used to create the string.
	 * @param quote Whether each value is escaped and single quoted.
	 * @return SQL string representing the array of values. Ex. ('x','y')
	 */
	private String createSQLStringFromArray(Object[] array, boolean quote)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("("); //$NON-NLS-1$
		boolean isFirst = true;
		for (int i = 0; i < array.length; i++)
		{
			// Nulls are skipped and commas go only between written values, so ["a", null, "b"]
			// quoted gives ('a','b').
			if (null != array[i])
			{
				if (isFirst)
				{
					isFirst = false;
				}
				else
				{
					sb.append(","); //$NON-NLS-1$
				}
				if (quote)
				{
					sb.append('\'');
					sb.append(getEscapedString(array[i].toString()));
					sb.append('\'');
				}
				else
				{
					// Numeric values are written unquoted, for example (1,2,3).
					sb.append(array[i].toString());
				}
			}
		}
		sb.append(")"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Returns the filter value in a single quoted format. Example return: ('x','y')
	 * @return Object Returns the ArrayFilter value as a Quoted string.
	 */
	@Override
	public Object getSQLQuotedValue()
	{
		Object[] dataArray = getArray();

		switch (selectedValue)
		{
			case VALUE_STRING:
			{
				return createSQLStringFromArray(dataArray, true);
			}

			case VALUE_DATE:
			{
				Object[] stamps = new Object[dataArray.length];
				for (int i = 0; i < dataArray.length; i++)
				{
					// Converting to Timestamp makes toString use the JDBC timestamp escape format
					// instead of Date's default text.
					stamps[i] = new Timestamp(((Date) dataArray[i]).getTime());
				}
				return createSQLStringFromArray(stamps, true);
			}
			case VALUE_LONG:
			{
				return createSQLStringFromArray(dataArray, false);
			}
			case VALUE_INT:
			{
				return createSQLStringFromArray(dataArray, false);
			}
			default:
			{
				return null;
			}
		}
	}

	/**
	 * Check if the array of values include nulls
	 * 
	 * @return true if the array of values contain nulls, false otherwise
	 */
	public boolean isNullIncluded()
	{
		return isNullIncluded;
	}
}
