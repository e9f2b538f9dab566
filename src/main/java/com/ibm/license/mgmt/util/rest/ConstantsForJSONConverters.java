package com.ibm.license.mgmt.util.rest;

/**
 * This interface is a collection of useful constants for JSON converters
 * 
 *
 */
public interface ConstantsForJSONConverters {
    String TOTAL = "total";
    String ROWS = "rows";
    String OBJECT_START = "{";
    String ARRAY_START = "[";
}
