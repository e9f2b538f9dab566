package com.ibm.ilmt.common.util;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.lang.reflect.Array;

/**
 * Builds <code>hashCode</code> values field by field: start with {@link #SEED} and pass the
 * result of each call to the next.
 */
public final class HashCodeUtil {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static final int SEED = 23;

    private static final int ODD_PRIME_NUMBER = 37;

    private HashCodeUtil() {
    }

    public static int hash(int seed, boolean value) {
        return firstTerm(seed) + (value ? 1 : 0);
    }

    public static int hash(int seed, char value) {
        return firstTerm(seed) + value;
    }

    public static int hash(int seed, int value) {
        return firstTerm(seed) + value;
    }

    public static int hash(int seed, long value) {
        return firstTerm(seed) + (int) (value ^ (value >>> 32));
    }

    public static int hash(int seed, double value) {
        return hash(seed, Double.doubleToLongBits(value));
    }

    /**
     * Hashes an object: null counts as 0, arrays are hashed item by item.
     */
    public static int hash(int seed, Object value) {
        int result = seed;
        if (value == null) {
            result = hash(result, 0);
        } else if (!value.getClass().isArray()) {
            result = hash(result, value.hashCode());
        } else {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                result = hash(result, Array.get(value, i));
            }
        }
        return result;
    }

    private static int firstTerm(int seed) {
        return ODD_PRIME_NUMBER * seed;
    }
}
