/*
 * Filter holds one comparison for a column: the column name and operator go to AbstractFilter, and
 * the value is kept in one of five typed fields. Each setter stores its value and records a type
 * code in the inherited selectedValue field. getValue and getSQLQuotedValue both switch on that
 * code, so the last setter called decides what they return. The class also defines the operator
 * strings and key names used with filters, and groups the operators into sets by the kind of value
 * they apply to.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Filter extends AbstractFilter {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
		
	//Filter operators
	public static final String FILTER_GREATER_THAN = ">";
	public static final String FILTER_GREATER_EQUAL_THAN = ">=";
	public static final String FILTER_LOWER_THAN = "<";
	public static final String FILTER_LOWER_EQUAL_THAN = "<=";
	public static final String FILTER_DIFFERENT_THAN = "<>";
	public static final String FILTER_EQUALS = "=";
	
	/**
	 * All four relative words form relativeDateOperators, and only "starting" and "ending" also
	 * form relativeDateAheadOperators.
	 */
	public static final String FILTER_LAST = "last";
	public static final String FILTER_NEXT = "next";
	public static final String FILTER_STARTING = "starting";
	public static final String FILTER_ENDING = "ending";
	
	public static final String FILTER_STRING_STARTS_WITH = "strStartsWith";
	public static final String FILTER_STRING_ENDS_WITH = "strEndsWith";
	public static final String FILTER_STRING_CONTAINS = "strContains";
	public static final String FILTER_STRING_EQUALS = "strEquals";
	public static final String FILTER_STRING_DOES_NOT_CONTAIN = "strNotContains";
	public static final String FILTER_STRING_DOES_NOT_EQUAL = "strNotEquals";
	public static final String FILTER_STRING_DOES_NOT_START_WITH = "srtNotStartsWith";
	public static final String FILTER_STRING_DOES_NOT_END_WITH = "strNotEndWith";

	/**
	 * These operators hold their text with a space, unlike the underscore forms such as
	 * FILTER_NOT_IN_SET.
	 */
	public static final String FILTER_IS_NULL = "is null";
	public static final String FILTER_IS_NOT_NULL = "is not null";
	
	public static final String FILTER_IN_SET = "in";
	public static final String FILTER_NOT_IN_SET = "not_in";

	public static final String EQUALS = "=";
	/**
	 * "!=" is a different string from FILTER_DIFFERENT_THAN ("<>"). dateOperators and
	 * numericOperators contain both, while stringOperators contains only "!=".
	 */
	public static final String DOES_NOT_EQUAL = "!=";
	public static final String CONTAINS = "contains";
	public static final String NOT_CONTAINS = "not_contains";
	public static final String BEGINS_WITH = "begins_with";
	public static final String ENDS_WITH = "ends_with";
	public static final String NOT_ENDS_WITH = "not_ends_with";
	public static final String NOT_BEGINS_WITH = "not_begins_with";
	
	public static final String JSON = "json";
	public static final String CSV = "csv";
	
	public static final String LIMIT = "limit";
	public static final String OFFSET = "offset";
	public static final String FORMAT = "format";
	public static final String COUNT_SWITCH = "countSwitch";
	public static final String API_CALL = "api_call";
	public static final String CRITERIA = "criteria";
	public static final String TIMEZONE = "timezone";
	public static final String TYPE = "type";
	
	/**
	 * These three keys include the trailing "[]", so any lookup must use the text with the
	 * brackets.
	 */
	public static final String ORDER = "order[]";
	public static final String COLUMNS = "columns[]";
	public static final String CSV_COLUMNS = "csvColumns[]";

	//Values
	private String stringValue = null;
	private Date dateValue = null;
	private Long longValue = null;
	private Integer intValue = null;
	private Double doubleValue = null;
	/**
	 * Only the constructor with the boolean argument sets this flag, and there is no setter, so
	 * every other filter reports false.
	 */
	private boolean caseSensitive = false;
	
	/**
	 * The sets are built from the constants above. FILTER_EQUALS is listed twice in dateOperators
	 * and numericOperators, and HashSet keeps a single copy.
	 */
	static public final Set<String> stringOperators = new HashSet<String>(Arrays.asList(FILTER_STRING_STARTS_WITH, FILTER_STRING_ENDS_WITH, FILTER_STRING_CONTAINS, FILTER_STRING_EQUALS, FILTER_STRING_DOES_NOT_CONTAIN, FILTER_STRING_DOES_NOT_EQUAL, FILTER_STRING_DOES_NOT_START_WITH, FILTER_STRING_DOES_NOT_END_WITH, FILTER_IS_NULL, FILTER_IS_NOT_NULL, FILTER_EQUALS, DOES_NOT_EQUAL, FILTER_IN_SET, "not in" ));
	static public final Set<String> dateOperators = new HashSet<String>(Arrays.asList(FILTER_GREATER_THAN, FILTER_GREATER_EQUAL_THAN, FILTER_LOWER_THAN, FILTER_LOWER_EQUAL_THAN, FILTER_DIFFERENT_THAN, FILTER_EQUALS, FILTER_EQUALS, DOES_NOT_EQUAL, FILTER_LAST, FILTER_NEXT, FILTER_STARTING, FILTER_ENDING, FILTER_IS_NULL, FILTER_IS_NOT_NULL));
	/**
	 * relativeDateAheadOperators is a subset of relativeDateOperators, which is in turn a subset
	 * of dateOperators.
	 */
	static public final Set<String> relativeDateOperators = new HashSet<String>(Arrays.asList(FILTER_LAST, FILTER_NEXT, FILTER_STARTING, FILTER_ENDING));
	static public final Set<String> relativeDateAheadOperators = new HashSet<String>(Arrays.asList(FILTER_STARTING, FILTER_ENDING));
	/**
	 * Unlike dateOperators, this set has the in-set forms and none of the relative date words.
	 */
	static public final Set<String> numericOperators = new HashSet<String>(Arrays.asList(FILTER_GREATER_THAN, FILTER_GREATER_EQUAL_THAN, FILTER_LOWER_THAN, FILTER_LOWER_EQUAL_THAN, FILTER_DIFFERENT_THAN, FILTER_EQUALS, FILTER_EQUALS, DOES_NOT_EQUAL, FILTER_IN_SET, "not in", FILTER_IS_NULL, FILTER_IS_NOT_NULL));
	
	/**
	 * Every value constructor passes the column and operator to super and then calls one typed
	 * setter. A null value still sets the type code: (Date) null gives code 2, and getValue then
	 * returns null. A bare null third argument does not compile, because the String, Date, Long,
	 * Integer and Double overloads all match it.
	 */
	public Filter(String aColumnName, String aOperator, String aValue) {
		super(aColumnName, aOperator);
		setStringValue(aValue);
	}
	
	/**
	 * The constructors without a connector argument leave connector at whatever AbstractFilter
	 * sets it to.
	 */
	public Filter(String aColumnName, String aOperator, String aValue, String aConnector) {
		super(aColumnName, aOperator);
		setStringValue(aValue);
		this.connector = aConnector;
	}
	
	public Filter(String aColumnName, String aOperator, String aValue, boolean caseSensitive) {
		super(aColumnName, aOperator);
		this.caseSensitive = caseSensitive;
		setStringValue(aValue);
	}
	
	public Filter(String aColumnName, String aOperator, Date aValue) {
		super(aColumnName, aOperator);
		setDateValue(aValue);
	}
	
	public Filter(String aColumnName, String aOperator, Date aValue, String aConnector) {
		super(aColumnName, aOperator);
		setDateValue(aValue);
		this.connector = aConnector;
	}
	
	public Filter(String aColumnName, String aOperator, Long aValue) {
		super(aColumnName, aOperator);
		setLongValue(aValue);
	}
	
	public Filter(String aColumnName, String aOperator, Long aValue, String aConnector) {
		super(aColumnName, aOperator);
		setLongValue(aValue);
		this.connector = aConnector;
	}
	
	public Filter(String aColumnName, String aOperator, Integer aValue) {
		super(aColumnName, aOperator);
		setIntValue(aValue);
	}
	
	public Filter(String aColumnName, String aOperator, Integer aValue, String aConnector) {
		super(aColumnName, aOperator);
		setIntValue(aValue);
		this.connector = aConnector;
	}

	/**
	 * A Double goes through setFloatValue and is stored as code 5.
	 */
	public Filter(String aColumnName, String aOperator, Double aValue) {
		super(aColumnName, aOperator);
		setFloatValue(aValue);
	}

	public Filter(String aColumnName, String aOperator, Double aValue, String aConnector) {
		super(aColumnName, aOperator);
		setFloatValue(aValue);
		this.connector = aConnector;
	}
	

	/**
	 * No setter runs here, so selectedValue keeps AbstractFilter's starting value. getValue
	 * returns null unless that value is between 1 and 5.
	 */
	public Filter(String aColumnName, String aOperator) {
		super(aColumnName, aOperator);
	}

	// selectedValue: 1 = string, 2 = date, 3 = long, 4 = int, 5 = double
	public void setStringValue(String aValue) {
		stringValue = aValue;
		selectedValue = 1;
	}
	
	/**
	 * Calling a second setter switches the type. After setStringValue("a") and then
	 * setLongValue(5L), getValue returns 5L even though stringValue still holds "a".
	 */
	public void setLongValue(Long aValue) {
		longValue = aValue;
		selectedValue = 3;
	}
	
	public void setDateValue(Date aValue) {
		dateValue = aValue;
		selectedValue = 2;
	}
	
	public void setIntValue(Integer aValue) {
		intValue = aValue;
		selectedValue = 4;
	}
	
	public void setFloatValue(Double aValue) {
		doubleValue = aValue;
		selectedValue = 5;
	}
	
	@Override
	public Object getValue() {
		// A code outside 1 to 5 falls through to the final return null.
		switch (selectedValue) {
			case 1: {
				return stringValue;
			}
			case 2: {
				return dateValue;
			}
			case 3: {
				return longValue;
			}
			case 4: {
				return intValue;
			}
			case 5: {
				return doubleValue;
			}
		}
		return null;
	}
	
	@Override
	public Object getSQLQuotedValue() {
		// Strings, and dates after formatDate, are passed through getEscapedString and wrapped in
		// single quotes. Long, Integer and Double values come back as the boxed numbers
		// themselves, with no quotes. For example, a Long of 42 gives 42.
		switch (selectedValue) {
			case 1: {
				return '\'' + getEscapedString(stringValue) + '\'';
			}
			case 2: {
				return '\'' + getEscapedString(formatDate(dateValue)) + '\'';
			}
			case 3: {
				return longValue;
			}
			case 4: {
				return intValue;
			}
			case 5: {
				return doubleValue;
			}
		}
		return null;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}
	
}
