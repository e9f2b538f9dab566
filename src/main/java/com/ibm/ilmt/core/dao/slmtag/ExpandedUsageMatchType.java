/*
 * Numeric kinds of persistent id mapping; the link DAO embeds PRODUCT's code to join only
 * product-level mappings.
 */
package com.ibm.ilmt.core.dao.slmtag;

import java.util.Arrays;

public enum ExpandedUsageMatchType {

    COMPONENT((short) 0),
    RELEASE((short)1),
    VERSION((short)2),
    PRODUCT((short)3);

    private final short num;

    private ExpandedUsageMatchType(short num) {
        this.num = num;
    }

    public short getNum() {
        return num;
    }

    /**
     * Returns the first constant whose code matches, and throws IllegalStateException when none
     * does.
     */
    public static ExpandedUsageMatchType getInstanceByNum(short value) {
        return Arrays.stream(ExpandedUsageMatchType.values())
                .filter((x) -> x.getNum() == value).findFirst()
                .orElseThrow(
                        () -> new IllegalStateException("There is no enum instance wrapping given code: " + value)
                );
    }

}
