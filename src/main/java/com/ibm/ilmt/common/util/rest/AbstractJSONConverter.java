/*
 * Base for converters between a bean type and a com.ibm.json.java JSONObject, with static helpers
 * that coerce loosely typed JSON values into long, int, String and boolean. The coercing helpers
 * never throw: an unexpected type or unparsable text falls back to 0, null or false. The
 * getAndCheck methods add a check that the key is present, and the numeric ones also an inclusive
 * range check, reporting problems as ParseException with offset 0.
 */
package com.ibm.ilmt.common.util.rest;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.json.java.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AbstractJSONConverter<E> {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	/**
	 * Dates are read and written in UTC to match the literal Z suffix, and leniency is off, so an
	 * out-of-range field such as month 13 throws ParseException instead of rolling over.
	 */
	public static SimpleDateFormat JSON_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	static{
		JSON_DATETIME_FORMAT.setCalendar(new GregorianCalendar(TimeZone.getTimeZone("UTC")));
		JSON_DATETIME_FORMAT.setLenient(false);
	}
	
	
	public abstract com.ibm.json.java.JSONObject beanToJSONObject(E bean);
	
	public abstract E jsonObjectToBean(com.ibm.json.java.JSONObject jsonObject);
	
	
	/**
	 * Only Long and String inputs are read; null, an Integer or any other type gives 0. parseLong
	 * does not trim, so "42" gives 42 but " 42" gives 0.
	 */
	public static long getLongFromObject(Object o){
		long retBool=0;
		if (o!=null){
			if (o instanceof Long){
				retBool=(Long)o;
			}else{
				if (o instanceof String){
					String s=(String)o;
					try {
						retBool=Long.parseLong(s);
					} catch (NumberFormatException nfe) {
						//do nothing, return 0
					}
				}
			}
		}
		return retBool;
	}
	
	/**
	 * A Long is narrowed to its low 32 bits, so 4294967297L becomes 1; a string outside the int
	 * range fails parsing and gives 0.
	 */
	public static int getIntegerFromObject(Object o){
		int retBool=0;
		if (o!=null){
			if (o instanceof Integer){
				retBool=(Integer)o;
			}else{
				if (o instanceof Long){
					retBool=((Long)o).intValue();
				}else{
					if (o instanceof String){
						String s=(String)o;
						try {
							retBool=Integer.parseInt(s);
						} catch (NumberFormatException nfe) {
							//do nothing, return 0
						}
					}
				}
			}
		}
		return retBool;
	}
	
	/**
	 * Only String and Boolean inputs produce text, so Boolean.TRUE becomes "true" while a number
	 * or null gives null.
	 */
	public static String getStringFromObject(Object o){
		
		if (o!=null && o instanceof String){
			return (String)o;
		}
		if (o!=null && o instanceof Boolean){
			return o.toString();
		}
		return null;	
	}
	
	/**
	 * A string counts as true only when it equals "true" after trimming, ignoring case: " TRUE "
	 * gives true, but "yes" or "1" gives false.
	 */
	public static boolean getBooleanFromObject(Object o){
		boolean ret=false;
		if (o!=null){
			if (o instanceof Boolean){
				ret=(Boolean)o;
			}else{
				if (o instanceof String){
					String s=(String)o;
					if (s.trim().equalsIgnoreCase("true")){
						ret=true;
					}
				}
			}
		}
		return ret;	
	}
	
	
	/**
	 * Bounds are inclusive, and a null bound is unbounded. A present but unparsable value becomes
	 * 0 before the range check: with min 1, "abc" fails as out of range, but with no min it
	 * returns 0.
	 */
	public Integer getAndCheckIntegerFromObject(com.ibm.json.java.JSONObject o, String key, Integer min, Integer max) throws ParseException{
		Integer result=0; //give it a default, if not found it will thorw an exception.
		if (o!=null && o.get(key)!=null){
			result=getIntegerFromObject(o.get(key));
		}else{
			throw new ParseException("The required filed "+key+" is missing", 0);
		}
		if (min!=null && result<min || max!=null && result>max ){
			throw new ParseException("The value of "+key+" filed is out of range: "+result, 0);
		}
		return result;
	} 
	
	public Long getAndCheckLongFromObject(com.ibm.json.java.JSONObject o, String key, Long min, Long max) throws ParseException{
		Long result=0L; //give it a default, if not found it will thorw an exception.
		if (o!=null && o.get(key)!=null){
			result=getLongFromObject(o.get(key));
		}else{
			throw new ParseException("The required filed "+key+" is missing", 0);
		}
		if (min!=null && result<min || max!=null && result>max ){
			throw new ParseException("The value of "+key+" filed is out of range: "+result, 0);
		}
		return result;
	}

	/**
	 * A present value that is not boolean-like, such as 1, returns false rather than throwing.
	 */
	public Boolean getAndCheckBooleanFromObject(com.ibm.json.java.JSONObject o, String key) throws ParseException{
		if (o!=null && o.get(key)!=null){
			return getBooleanFromObject(o.get(key));
		}else{
			throw new ParseException("The required filed "+key+" is missing", 0);
		}
	} 
	
	/**
	 * A present value that is neither String nor Boolean, such as a number, returns null even
	 * though the key exists.
	 */
	public String getAndCheckStringFromObject(com.ibm.json.java.JSONObject o, String key)  throws ParseException{
		if (o!=null && o.get(key)!=null){
			return getStringFromObject(o.get(key));
		}else{
			throw new ParseException("The required filed "+key+" is missing", 0);
		}
	} 	
}
