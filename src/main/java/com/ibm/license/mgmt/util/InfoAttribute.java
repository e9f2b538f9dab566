/*
 * Serializable name and value holder that keeps a string form of the value and, when built from an
 * object, the object itself.
 */
package com.ibm.license.mgmt.util;

import java.io.Serializable;

/**
 * Holds values for attributes.
 */
public class InfoAttribute implements Serializable
{
    private static final long serialVersionUID = -5262881311536818210L;

    public String name = null;

    public String strVal = null;

    public Object val = null;

    public InfoAttribute(String nm)
    {
        name = nm;
    }

    public InfoAttribute(String nm, String val)
    {
        name = nm;
        strVal = val;
    }

    public InfoAttribute(String nm, Object val)
    {
        name = nm;
        this.val = val;
        // A null object yields an empty string here, whereas the name-only constructor leaves
        // strVal null; a String argument selects the constructor above, leaving val null.
        strVal = (val != null) ? val.toString() : "";
    }

    public String getStringValue()
    {
        return strVal;
    }

    public Object getObject()
    {
        return val;
    }

    public String getName()
    {
        return name;
    }
}
