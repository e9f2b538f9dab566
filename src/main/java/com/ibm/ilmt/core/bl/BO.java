package com.ibm.ilmt.core.bl;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Base class of the business objects, each of which wraps the value object of a DAO.
 */
public abstract class BO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * @return the first <code>max</code> characters of the string, or the string itself when
     *         shorter or null
     */
    protected static String subsrt(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, max);
    }
}
