package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.SQLException;

/**
 * SQL utility class.
 *
 */
public class SqlUtility {
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String JDBC_NO_ROWS_SQL_STATE_ERROR_CODE = "02000";
    private static final String JDBC_BL_POOLER_EMPTY              = "POOLER_EMPTY";
    private static final String JDBC_BL_POOLER_FULL               = "POOLER_FULL";
    private static final String JDBC_SQL_STATE_UNIQUE_ERROR       = "70001";
    private static final String JDBC_SQL_STATE_CONNECTION_LOST    = "40003";
    private static final String JDBC_SQL_STATE_CANCELED_BY_INTR   = "57014";

    /**
     * Traces the information about a SQL exception.
     *
     * @param sqle the exception, optional
     * @param message the message to be logged
     * @param logToImportLog log with LT.error if true, otherwise into the application logs
     */
    public static void traceSQLException(SQLException sqle, String message, boolean logToImportLog) {
        if (sqle != null) {
            String msg = "SQLException -> " + "Message       : " + message + "\n             -> "
                    + "SQL Message   : " + sqle.getLocalizedMessage() + "\n             -> "
                    + "SQL ErrorCode : " + sqle.getErrorCode() + "\n             -> "
                    + "SQL State     : " + sqle.getSQLState() + "\n";

            if (logToImportLog) {
                LT.error(msg, sqle);
            } else {
                LT.errorIntoApplicationLogs(msg, sqle);
            }
        }
    }


    /**
     * Gets a slm exception from a SQL exception. It traces the information about
     * this SQL exception.
     *
     * @param e the SQL exception
     *
     * @return the IBMSlmException
     */
    public static IBMSlmException sqlToIBMSlmException(SQLException e, boolean logTrace) {
        SqlUtility.traceSQLException(e, "mainException", logTrace);
        SQLException ne;
        String sqlState = e.getSQLState();
        int errorCode = e.getErrorCode();

        // check the error
        switch (errorCode) {
            case 0:
                if (sqlState != null && !sqlState.equals(JDBC_BL_POOLER_FULL)) {
                    if (sqlState.equals(JDBC_BL_POOLER_EMPTY)) {
                        return new IBMSlmException("CODIF2805E", e);
                    } else {
                        if (sqlState.equals(JDBC_NO_ROWS_SQL_STATE_ERROR_CODE)) {
                            return new IBMSlmException("CODDB2002E", e);
                        } else {
                            if (sqlState.equals(JDBC_SQL_STATE_UNIQUE_ERROR)) {
                                return new IBMSlmException("CODDB2003E", e);
                            }
                        }
                    }
                } else {
                    // pooler full or no SQL state
                    return new IBMSlmException("CODIF6006E", e);
                }
                break;

            case -803:
                // unique constraint
                return new IBMSlmException("CODDB2003E", e);

            case -1476:
                // deadlock or timeout reported inside the message
                String msg = e.getMessage();
                if (msg != null) {
                    if (msg.contains("-911")) {
                        return new IBMSlmException("CODDB3021E", e);
                    }
                }
                break;

            case -4229:
                // the cause is in the chained exception
                ne = e.getNextException();
                if (ne != null) {
                	if (logTrace) {
                		return sqlToIBMSlmException(ne);
                	}
                    return sqlToIBMSlmException(ne, logTrace);
                }
                break;
            case -952:
                // execution canceled due to a user request (as triggered by a statement timeout)
                if (sqlState != null && sqlState.equals(JDBC_SQL_STATE_CANCELED_BY_INTR)) {
                    return new IBMSlmException("CODDB2009E", e);
                }
                break;
            case -911:
            case 1205:
                return new IBMSlmException("CODDB3021E", e);

            case -1224:
                // connection is lost
                return new IBMSlmException("CODIF6007E", e);
            case -4499:
                // connection is lost
                return new IBMSlmException("CODIF6007E", e);
            case -30081:
                // connection is lost
                return new IBMSlmException("CODIF6007E", e);
            case -99999:
                if (sqlState != null && sqlState.equals(JDBC_SQL_STATE_CONNECTION_LOST)) {
                    return new IBMSlmException("CODIF6007E", e);
                }

                ne = e.getNextException();
                if (ne != null) {
                	if (logTrace) {
                		return sqlToIBMSlmException(ne);
                	}
                    return sqlToIBMSlmException(ne, logTrace);
                }
                break;
            case -302:
                // length of a string argument is too long
                return new IBMSlmException("CODDB3018E", e);
            default:
        }
        Object[] msgParams = new Object[] { e.getMessage(), new Integer(e.getErrorCode())};
        return new IBMSlmException("CODDB2001E", msgParams, e);
    }
    
    public static IBMSlmException sqlToIBMSlmException(SQLException e) {
    	return sqlToIBMSlmException(e, true);
    }
}
