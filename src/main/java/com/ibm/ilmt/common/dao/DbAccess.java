package com.ibm.ilmt.common.dao;

import com.ibm.ilmt.common.dao.util.DBDefaultPoolerManager;
import com.ibm.ilmt.common.dao.util.DBType;
import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Base class for all database access classes, providing connection fetching and some minimal helper
 * functions.
 * 
 */
public abstract class DbAccess extends DBTransformUtility {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public final static int DB_PRODUCT_NAME_UNKNOWN = 0;

    private static int dbProductName = DB_PRODUCT_NAME_UNKNOWN;
    private static String dbProductVersion = null;

    /**
     * The original transaction isolation level
     */
    private int originalIsolationLevel = -1;

    /**
     * This method is shortcut for the most typical case: a simple update with no relevant return
     * value. It prepares the update, executes it and returns number of rows affected. The
     * statement is closed at the end.
     * 
     * @param update
     *            statement to execute
     * @param params
     *            simple parameters to the statement
     * @return number of rows affected, as reported by the JDBC driver
     * @throws IBMSlmException
     *             in case of problem with the database
     */
    protected int executeUpdate(String update, Object... params) throws IBMSlmException {
        Connection conn = null;
        PreparedStatement stmt = null;
        int count = -1;
        try {
            conn = getConnection();
            stmt = conn.prepareStatement(update);
            int i = 1;
            for (Object param : params) {
                if (param instanceof Timestamp) {
                    // handle GMT timestamp that doesn't depend on the current TimeZone
                    DBUtility.setGmtTimestamp(stmt, i++, (Timestamp) param);
                } else {
                    stmt.setObject(i++, param);
                }
            }
            count = stmt.executeUpdate();
        } catch (SQLException e) {
            LT.error("executeUpdate", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
        return count;
    }

    /**
     * This Utility to query the specified statement with oid and return given Timestamp
     * formatted in Greenwich Mean Time (GMT).
     * 
     * @param query -
     *            the query to execute.
     * @param oid -
     *            the oid in WHERE clause.
     * @param connection -
     *            the sql connection.
     * @return result of the Query
     * @throws SQLException -
     *             if there was a problem when executing the query.
     */
    protected Timestamp sqlExecuteQueryGmtTimestamp(
            String query,
            Long oid,
            Connection connection) throws SQLException {
        LT.debug("getResultSetForQuery Executing statement: "
                + query
                + ", oid=" + oid);
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement(query);
            if (oid != null) {
                statement.setLong(1, oid);
            }
            resultSet = statement.executeQuery();
            DBUtility.forceNextResultSet(resultSet);
            return DBUtility.getGmtTimestamp(resultSet, 1);
        } finally {
            DBUtility.close(resultSet);
            DBUtility.close(statement);
        }
    }

    /**
     * Get the connection of the current transaction.
     * 
     * @return connection to the database
     * @throws IBMSlmException
     *             in case no transaction has been started
     */
    public final static Connection getConnection() throws IBMSlmException {
        DatabaseTransaction tr = (DatabaseTransaction) TransactionManagerFactory.getTransactionManager()
                .getTransaction();

        if (tr == null) {
            LT.error("Error. Transaction not started.");
            throw new IBMSlmException("CODDB2005E");
        }

        return tr.getConnection();
    }
    
    public static DBType databaseType = null;
    public synchronized static final DBType getDBType() {
        if (databaseType == null) {
            databaseType = getDBTypePrivate();
        }

        return databaseType;
    }
    
    public synchronized static final boolean isDB2() {
    	return getDBType() == null ? true : getDBType().equals(DBType.DB2);
    }

    /**
     * Indicates the type of database server in use
     *
     */
    private final static DBType getDBTypePrivate() {
        ITransactionManager tm = TransactionManagerFactory.getTransactionManager();
        if ( tm != null ) {
            DatabaseTransaction tr = (DatabaseTransaction) tm.getTransaction();
            if ( tr == null ) {
                if ( DBDefaultPoolerManager.globalDbType == null ) {
                    LT.error("Could not determine the database type");
                    return DBType.DB2;
                }
                else {
                    return DBDefaultPoolerManager.globalDbType;
                }
            }
            else {
                return tr.getDBType();
            }
        }
        else {
            LT.error("Could not determine the database type");
            return DBType.DB2;
        }
    }
}
