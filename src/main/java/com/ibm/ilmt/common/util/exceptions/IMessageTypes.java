package com.ibm.ilmt.common.util.exceptions;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Defines the interface for a set of message types.
 */
public interface IMessageTypes {

    /**
     * Holds a copyright notice.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Error message
     */
    public static final int ERROR = 0;

    /**
     * Warning message
     */
    public static final int WARNING = 1;

    /**
     * Information message
     */
    public static final int INFORMATION = 2;

    /**
     * Textual representations of the message types.
     */
    public static final String[] types = { "E", "W", "I" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

}
