/*
 * Numeric status codes stored for expanded usage facts; the link DAO uses OK's code to select
 * facts that are not yet fully matched.
 */
package com.ibm.ilmt.core.dao.slmtag;

import java.util.Arrays;

public enum ExpandedUsageMatchStatus {

    UNDEFINED((short) -1),
    OK((short)0),
    INSTANCE_NOT_FOUND((short)1),
    NO_CATALOG_RELATION((short)2),
    NO_CHARGE_UNIT((short)3),
    NO_VALID_BUNDLE((short)4);

    private final short num;

    private ExpandedUsageMatchStatus(short num) {
        this.num = num;
    }

    public short getNum() {
        return num;
    }

    /**
     * Linear search over the values; an unknown code throws IllegalStateException instead of
     * returning null.
     */
    public static ExpandedUsageMatchStatus getInstanceByNum(short value) {
        return Arrays.stream(ExpandedUsageMatchStatus.values())
                .filter((x) -> x.getNum() == value).findFirst()
                .orElseThrow(
                        () -> new IllegalStateException("There is no enum instance wrapping given code: " + value)
                );
    }
}
