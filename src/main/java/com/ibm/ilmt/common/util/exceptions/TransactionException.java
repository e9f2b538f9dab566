package com.ibm.ilmt.common.util.exceptions;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Handles transaction exceptions.
 */
public class TransactionException extends LmtException {

    private static final long serialVersionUID = -7134731628089957491L;

    /**
     * Holds a copyright statement.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Creates an exception based on a message identifier and an array of message parameters.
     * 
     * @param blError
     *            single TMSID error code for the exception
     * @param msgParms
     *            array of replacement parameter for the exception message
     */
    public TransactionException(String blError, Object[] msgParms) {

        super(blError, msgParms);

    }

    /**
     * Creates an exception based on a particular message identifier.
     * 
     * @param message
     *            single TMSID string for the exception
     */
    public TransactionException(String message) {

        super(message);

    }

}
