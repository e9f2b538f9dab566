/*
 * Holds two values of any types, neither changed after creation. Equality compares each side
 * null-safely through EqualsUtil, and the hash chains both sides through HashCodeUtil.
 */
package com.ibm.ilmt.common.util;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Two values held together, equal when both sides are equal.
 */
public final class Pair<L, R> {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private final L left;
    private final R right;

    private Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<L, R>(left, right);
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return EqualsUtil.areEqual(left, other.left) && EqualsUtil.areEqual(right, other.right);
    }

    @Override
    public int hashCode() {
        // The left side is hashed first, so swapping sides usually changes the result. Null counts
        // as 0: with both sides null, 37 * 23 = 851, then 37 * 851 = 31,487.
        return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.SEED, left), right);
    }

    @Override
    public String toString() {
        return "(" + left + "," + right + ")";
    }
}
