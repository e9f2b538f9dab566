package com.ibm.ilmt.common.util;

import com.ibm.ilmt.common.util.copyright.Copyright;

public class StringUtil {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static String trimAndRemoveDuplicatedSpaces(String value){
        return value.trim().replaceAll("\\s+", " "); 
    }
    
    public static String subsrt(String input, int length) {
        if (input != null) {
            if (length > 0 && length < input.length())
                return input.substring(0, length);
            else return input;
        } else {
            return null;
        }
    }

    /**
     * Check if the string is not blank (trim length > 0).
     *
     * @param str
     *          The string to check
     * @return true if the string is not blank; false otherwise
     */
    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
