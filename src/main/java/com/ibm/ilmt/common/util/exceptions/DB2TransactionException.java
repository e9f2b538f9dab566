package com.ibm.ilmt.common.util.exceptions;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.sql.SQLException;

public class DB2TransactionException extends TransactionException {

    private static final long serialVersionUID = 1607395905874194757L;

    /**
     * Holds a copyright statement.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Creates a wrapper for a DB2-specific exception.
     * 
     * @param sqle
     *            an DB2 SQL exception
     */
    public DB2TransactionException(SQLException sqle) {

        super(DB2TransactionException.sqlExceptionToMessage(sqle).getTMSID(), DB2TransactionException.sqlExceptionToMessage(sqle).getTextParameters());

    }

    /**
     * Converts an DB2 <code>SQLException</code> to an <code>IMessage</code>.
     * 
     * @param sqle
     *            an SQL exception
     * @return an object of type <code>IMessage</code> that describes the SQL excpetion
     */
    private static IMessage sqlExceptionToMessage(SQLException sqle) {

        // Determine the sqlState
        String sqlState = sqle.getSQLState();

        int errorCode = sqle.getErrorCode();

        switch (errorCode) {

        case -952:

            if (sqlState != null && sqlState.equals("57014")) { //$NON-NLS-1$

                return new MessageImpl("CODDB3015E", null); //$NON-NLS-1$

            }

            break;

        default:
            break;

        }

        Object[] msgParams = { sqle.getMessage(), new Integer(sqle.getErrorCode()) };

        return new MessageImpl("CODDB3014E", msgParams); //$NON-NLS-1$

    }

}
