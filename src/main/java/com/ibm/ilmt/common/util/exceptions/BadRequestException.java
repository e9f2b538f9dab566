/*
 * Exception for bad requests that hands a message key and its argument array to IBMSlmException.
 */
package com.ibm.ilmt.common.util.exceptions;

import com.ibm.ilmt.common.util.copyright.Copyright;

public class BadRequestException extends IBMSlmException {

    private static final long serialVersionUID = 1145431201037878384L;

    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Neither argument is checked for null before going to the superclass.
     */
    public BadRequestException(String msgKey, Object[] objs) {
        super(msgKey, objs);
    }

}
