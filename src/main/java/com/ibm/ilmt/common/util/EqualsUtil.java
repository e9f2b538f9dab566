/*
 * Static null-safe equality checks, one overload per primitive kind plus Object and
 * case-insensitive String, for use in equals methods.
 */
package com.ibm.ilmt.common.util;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Null-safe equality for use in <code>equals</code> methods.
 */
public final class EqualsUtil {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private EqualsUtil() {
    }

    public static boolean areEqual(long first, long second) {
        return first == second;
    }

    public static boolean areEqual(double first, double second) {
        // Comparing the bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, unlike ==.
        return Double.doubleToLongBits(first) == Double.doubleToLongBits(second);
    }

    public static boolean areEqual(boolean first, boolean second) {
        return first == second;
    }

    public static boolean areEqual(Object first, Object second) {
        // Null equals only null; otherwise the first value's equals decides.
        return first == null ? second == null : first.equals(second);
    }

    public static boolean areEqualIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }
}
