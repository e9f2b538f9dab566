package com.ibm.ilmt.common.util;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Small string helpers.
 */
public final class UTIL {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private UTIL() {
    }

    /**
     * @return true when the string is null or holds only white space
     */
    public static boolean isNull(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean notNull(String value) {
        return !isNull(value);
    }

    /**
     * The hash code of a string, the same in every run and on every machine: metric type
     * ids are made from it and stored in the database (a SMALLINT column, hence short).
     */
    public static short hashCodeImpl(String value) {
        return value == null ? 0 : (short) value.hashCode();
    }
}
