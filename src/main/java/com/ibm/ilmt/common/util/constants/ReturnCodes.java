/*
 * Integer return codes, where zero means no error, 511 means the file should be sent later and
 * negative values mark separate error cases.
 */
package com.ibm.ilmt.common.util.constants;

import com.ibm.ilmt.common.util.copyright.Copyright;

public interface ReturnCodes {
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static final int NO_ERROR = 0;
    public static final int SEND_FILE_LATER = 511;
    public static final int UNKNOWN_NODE = -3;
    public static final int WRONG_FILE_CONTENT = -804;
    public static final int INTERNAL_ERROR = -999;
}
