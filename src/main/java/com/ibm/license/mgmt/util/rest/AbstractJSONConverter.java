/*
 * Converts between beans of type E and JSON objects and arrays: subclasses supply the
 * single-object mappings, and the list methods apply them element by element, keeping the original
 * order. Static helpers coerce loosely typed JSON values (Long, Integer, String, Boolean and
 * others) into Java types, falling back to 0, false or null instead of throwing when the value is
 * absent or unreadable. The getAndCheck methods build on those helpers: they require the key to be
 * present and, for numbers, to fall within optional bounds, throwing ParseException (offset 0)
 * otherwise.
 */
package com.ibm.license.mgmt.util.rest;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.copyright.Copyright;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class for converter JSON objects to Java Beans
 * 
 */
public abstract class AbstractJSONConverter<E> implements ConstantsForJSONConverters{
    
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    public abstract JSONObject beanToJSONObject(E bean);
    
    public abstract E jsonObjectToBean(JSONObject jo);
    
    public JSONArray listToJSONArray(List<E> list){
        JSONArray jsonArray = new JSONArray();
        // Walks the list in order, so index i of the array holds bean i; a null list throws
        // NullPointerException here.
        for (Iterator<E> iterator = list.iterator(); iterator.hasNext();) {
            E r = iterator.next();
            jsonArray.add(beanToJSONObject(r));
        }
        
        return jsonArray;
    }
    
    public List<E> jsonArrayToList(JSONArray jsonArray){
        List<E> list = new ArrayList<E>();
        
        for (Object o : jsonArray) {
            // Each element is cast to JSONObject, so an array holding any other value type throws
            // ClassCastException.
            list.add(jsonObjectToBean((JSONObject) o));
        }
        
        return list;
    }
    
    /*
     * This function gets proper Long value from JSONObject
     */
    public static long getLongFromObject(Object object){
        // Only Long and String inputs are read; null, any other type, or an unparseable string
        // such as "12a" all leave the default 0, so a result of 0 cannot be told apart from a
        // missing value.
        long result = 0;
        
        if(object != null){
            if(object instanceof Long){
                result = ((Long)object).longValue();
            }
            else if(object instanceof String){
                String s = (String) object;
                try{
                    result = Long.parseLong(s);
                }
                catch (NumberFormatException nfe) {
                    
                }
            }
        }
        return result;
    }
    
    /*
     * This function gets proper Double value from JSONObject
     */
    public static double getDoubleFromObject(Object object){
        double result = 0;
        
        if(object != null){
            // Matching Number rather than one class accepts Integer, Long and Double alike, so 3L
            // gives 3.0.
            if(object instanceof Number){
                result = ((Number)object).doubleValue();
            }
            else if(object instanceof String){
                String s = (String) object;
                try{
                    result = Double.parseDouble(s);
                }
                catch (NumberFormatException nfe) {
                    
                }
            }
        }
        return result;
    }
    
    /*
     * This function gets proper Integer value from JSONObject
     */
    public static int getIntegerFromObject(Object object){
        int result = 0;
        if(object != null){
            if(object instanceof Integer){
                result = ((Integer)object).intValue();
            }
            else if(object instanceof Long){
                // The narrowing cast keeps only the low 32 bits, so 4294967297L becomes 1.
                result = (int) ((Long)object).longValue();
            }
            
            else if(object instanceof String){
                String s = (String) object;
                try{
                    result = Integer.parseInt(s);
                }
                catch (NumberFormatException nfe) {
                    
                }
            }
        }
        return result;
    }
    
    /*
     * This function gets proper Short value from JSONObject
     */
    public static Short getShortFromObject(Object object){
        // Starts as null, unlike the int, long and double helpers, so callers can detect a missing
        // or unreadable value.
        Short result = null;
        
        if(object != null){
            if(object instanceof Short){
                result = (Short)object;
            }
            else if(object instanceof Integer){
                result = ((Integer)object).shortValue();
            }
            else if(object instanceof Long){
                // shortValue keeps only the low 16 bits, so 65537L becomes 1.
                result = ((Long)object).shortValue();
            }
            else if(object instanceof String){
                String s = (String) object;
                try{
                    result = Short.valueOf(s);
                }
                catch (NumberFormatException nfe) {
                    
                }
            }
        }
        return result;
    }
    
    
    /*
     * This function gets ID-like value from JSONObject
     */
    public static Long getLongObjectFromObject(Object object){
        // Returns null rather than 0 when the value is absent, of another type, or unparseable, so
        // a real 0 ID stays distinct from no ID.
        Long result = null;
        
        if(object != null){
            if(object instanceof Long){
                result = (Long)object;
            }
            else if(object instanceof String){
                String s = (String) object;
                try{
                    result = Long.valueOf(s);
                }
                catch (NumberFormatException nfe) {
                    
                }
            }
        }
        return result;
    }
    
    /*
     * This function gets proper Date value from JSONObject
     */
    public static Date getDateFromObject(Object object){
        Date result = null;
        
        // Only values that are already Date instances pass; date strings are not parsed and yield
        // null.
        if(object != null && object instanceof Date){
            result = (Date) object;
        }
        return result;
    }
    
    /*
     * This function gets proper String value from JSONObject
     */
    public static String getStringFromObject(Object object){
        if(object != null && object instanceof String){
            return (String) object;
        }else{        	
        	// Booleans become "true" or "false"; numbers and every other type yield null.
        	if(object != null && object instanceof Boolean){
        		return object.toString();
        	}        	
        }
        return null;
    }
    /*
     * This function gets the String values of a JSONArray as Java ArrayList.
     */
    public static ArrayList <String> getStringArrayFromObject(Object jsonObj){
    	
    	ArrayList <String> values = new ArrayList<String>();
    	
        // A null or non-array argument yields an empty list, never null.
        if(jsonObj != null && jsonObj instanceof JSONArray){
            JSONArray jsonArray = (JSONArray) jsonObj;
            for(int i = 0; i<jsonArray.size();i++){
            	// Each element is cast to String, so a numeric element throws ClassCastException,
            	// while a null element is added as null.
            	String val = (String)jsonArray.get(i);
            	values.add(val);
            }
        }
        return values;
    }
    
    /*
     * This function gets proper Boolean value from JSONObject
     */
    public static boolean getBooleanFromObject(Object object){
        if(object != null){
            if(object instanceof Boolean){
                return ((Boolean)object).booleanValue();
            }
            else if(object instanceof String){
                // Trimmed and case-insensitive, so " TRUE " yields true; any other string,
                // including "1" or "yes", yields false.
                String s = ((String) object).trim();
                if(s.equalsIgnoreCase("true")){
                    return true;
                }
            }
        }
        return false;
    }

	public Integer getAndCheckIntegerFromObject(JSONObject o, String key,
			Integer min, Integer max) throws ParseException {

		Integer result = 0;

		// A key mapped to null counts as missing; a present but unconvertible value becomes 0 and
		// then faces the range check.
		if ((o != null) && (o.get(key) != null)) {
			result = getIntegerFromObject(o.get(key));
		} else {
			throw new ParseException("The required filed " + key
					+ " is missing", 0);
		}

		// A null bound skips that side; with min 1 and max 10, "15" fails as 15 > 10, and "abc"
		// fails as 0 < 1.
		if (((min != null) && (result < min))
				|| ((max != null) && (result > max)))  {
			throw new ParseException("The value of " + key
					+ " filed is out of range: " + result, 0);
		}

		return result;
	}
	
	public Long getAndCheckLongFromObject(JSONObject o, String key,
			Long min, Long max) throws ParseException {

		Long result = 0L;

		// Same flow as the Integer variant, but a value that is neither Long nor String (for
		// example an Integer) converts to 0 before the bounds check.
		if ((o != null) && (o.get(key) != null)) {
			result = getLongFromObject(o.get(key));
		} else {
			throw new ParseException("The required filed " + key
					+ " is missing", 0);
		}

		if (((min != null) && (result < min))
				|| ((max != null) && (result > max)))  {
			throw new ParseException("The value of " + key
					+ " filed is out of range: " + result, 0);
		}

		return result;
	}
	
	public Boolean getAndCheckBooleanFromObject(JSONObject o, String key)
			throws ParseException {

		if ((o != null) && (o.get(key) != null)) {
			// Only presence is checked; a present value that is neither Boolean nor "true" returns
			// false instead of throwing.
			return getBooleanFromObject(o.get(key));
		} else {
			throw new ParseException("The required filed " + key
					+ " is missing", 0);
		}
	}
	
	public String getAndCheckStringFromObject(JSONObject o, String key)
			throws ParseException {

		if ((o != null) && (o.get(key) != null)) {
			// A present value of a non-String, non-Boolean type, such as a number, returns null
			// rather than raising ParseException.
			return getStringFromObject(o.get(key));
		} else {
			throw new ParseException("The required filed " + key
					+ " is missing", 0);
		}
	}
}
