/*
 * Defines a fixed set of exclusion reason constants, each pairing an integer code with a lowercase
 * name, as a type-safe enumeration built from a class with a private constructor. The two valueOf
 * overloads scan the allReasons array for a matching code or name and return null when nothing
 * matches. Equality and hashing use only the integer code.
 */
package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Stores reasons for manually excluding IDs from WCA.
 */
public class ExclusionReason
{
    /**
     * The copyright for the file.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static final ExclusionReason evaluation =
        new ExclusionReason(0, "evaluation");
    public static final ExclusionReason backup =
        new ExclusionReason(1, "backup");
    public static final ExclusionReason beta = new ExclusionReason(2, "beta");
    public static final ExclusionReason component =
        new ExclusionReason(3, "component");
    public static final ExclusionReason no_licensing =
        new ExclusionReason(4, "no_licensing");
    public static final ExclusionReason not_compatible =
        new ExclusionReason(5, "not_compatible");
    public static final ExclusionReason other = new ExclusionReason(6, "other");
    public static final ExclusionReason incompleteWCA =
        new ExclusionReason(7, "incomplete_wca");
    public static final ExclusionReason fake_reason_vms_excluded =
        new ExclusionReason(99, "fake_reason_vms_excluded");
    public static final ExclusionReason fake_reason_included =
        new ExclusionReason(100, "fake_reason_included");
    public static final ExclusionReason maintenance =
        new ExclusionReason(101, "maintenance");
    /**
     * Every constant must be listed here or valueOf cannot find it; the array must be declared
     * after the constants, because static fields initialise in textual order and earlier entries
     * would otherwise be null.
     */
    private static final ExclusionReason allReasons[] = {
        evaluation, backup, beta, component, no_licensing, not_compatible,
        other, fake_reason_vms_excluded, fake_reason_included, maintenance,
        incompleteWCA
    };
    // convenience
    public static final Short REASON_INCOMPLETE_WCA =
        incompleteWCA.shortValue();
    /**
     * Autoboxed copies of the codes, which also depend on the constants above being initialised
     * first.
     */
    public static final Short FAKE_REASON_INCLUDED =
        fake_reason_included.shortValue();
    private final int dbValue;
    private final String enumName;

    private ExclusionReason(int i, String s)
    {
        dbValue = i;
        enumName = s;
    }

    public int intValue()
    {
        return dbValue;
    }

    public short shortValue()
    {
        // The narrowing cast keeps the value intact because every defined code lies between 0 and
        // 101.
        return (short) dbValue;
    }

    public String name()
    {
        return enumName;
    }

    public static ExclusionReason valueOf(int reasonInt)
    {
        // Linear scan, for example valueOf(7) returns incompleteWCA while valueOf(8) returns null.
        for (int i = 0; i < allReasons.length; i++)
        {
            ExclusionReason reason = allReasons[i];
            if (reason.dbValue == reasonInt)
            {
                return reason;
            }
        }
        return null;
    }

    public static ExclusionReason valueOf(String reasonString)
    {
        // Matching is exact and case-sensitive against the stored name, so "incomplete_wca"
        // matches incompleteWCA but "incompleteWCA" does not.
        if (reasonString == null)
        {
            return null;
        }

        for (int i = 0; i < allReasons.length; i++)
        {
            ExclusionReason reason = allReasons[i];
            if (reason.enumName.equals(reasonString))
            {
                return reason;
            }
        }
        return null;
    }

    @Override
    public int hashCode()
    {
        // The code alone drives hashing, consistent with equals below.
        return dbValue;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ExclusionReason)
        {
            return dbValue == ((ExclusionReason) obj).dbValue;
        }
        return false;
    }

    @Override
    public String toString()
    {
        return name();
    }
}
