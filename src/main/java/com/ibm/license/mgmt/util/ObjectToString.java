package com.ibm.license.mgmt.util;

import java.util.Date;

/**
 * Utility converts objects to a string form acceptable for inserting into
 * soap/xml Generally add the logic for converting objects to strings here
 * 
 */
public class ObjectToString
{
    public static String asString(Object o)
    {
        if (o == null)
        {
            return "null";
        }
        if (o instanceof Long)
        {
            return Long.toString((Long) o);
        }
        if (o instanceof Boolean)
        {
            return Boolean.toString((Boolean) o);
        }
        if (o instanceof Integer)
        {
            return Integer.toString((Integer) o);
        }
        if (o instanceof Date)
        {
            return ((Date) o).toString();
        }
        return o.toString();
    }
}
