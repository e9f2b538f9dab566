/*
 * Pairs an integer value with a qualifier string and compares instances only through a key built
 * by appending the qualifier and then the value, so instances can act as map or set keys.
 */
package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Composite key for Measure
 */
public class Measure
{
    /**
     * The copyright for the file.
     */
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private final Integer value;

    private final String qualfier;

    private String KEY;
    
    public Measure(Integer value, String qualifier)
    {
        this.value = value;
        this.qualfier = qualifier;
        // For qualifier "GB" and value 4 the key is "GB4"; a null part appends "null", and ("a",
        // 12) and ("a1", 2) give the same key "a12" and so are equal.
        this.KEY = new StringBuffer().append(qualfier).append(value)
            .toString();
    }

    public Integer getValue()
    {
        return this.value;
    }

    public String getQualifier()
    {
        return this.qualfier;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof Measure)
        {
            Measure compareObj = (Measure) obj;
            return KEY.equals(compareObj.KEY);
        }
        return false;
    }

    /**
     * Hashes the same key string that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode()
    {
        if (KEY != null)
        {
            return KEY.hashCode();
        }
        return 42;
    }
}
