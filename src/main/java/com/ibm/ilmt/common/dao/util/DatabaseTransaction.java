package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.DB2TransactionException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This object represents a transaction boundary and owns a connection object. Its constructor
 * acquires a connection from the DBResourceManager.
 * 
 * 
 */
public class DatabaseTransaction implements ITransaction {

    /** Copyright string */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /* Qualified class name */
    public static final String CLASSNAME = DatabaseTransaction.class.getName();

    private DBResourceManager resourceManager = null;
    private Connection connection = null;
    private final int TRANSACTION_LEVEL_NOT_CHANGED = Integer.MIN_VALUE;
    /**
     * The original transaction isolation.
     * 
     * If the transaction level was changed, it is set to the original value after use. If it was not
     * changed, this field has <code>TRANSACTION_LEVEL_NOT_CHANGED</code> as value, meaning that no
     * transaction level swap is needed.
     */
    private int originalIsolationLevel = TRANSACTION_LEVEL_NOT_CHANGED;

    /**
     * Instantiate a new Transaction using the default pooler.
     * 
     * @throws TransactionException
     */
    public DatabaseTransaction() throws TransactionException {
        resourceManager = DBResourceManager.getInstance();
        connection = resourceManager.getConnection();
    }

    /**
     * Instantiate a new Transaction using the given pooler.
     * 
     * @param poolerName -
     *            the name of the pooler that will provide connections for the transaction.
     *            
     * @throws TransactionException 
     */
    public DatabaseTransaction(String poolerName) throws TransactionException {
        resourceManager = DBResourceManager.getInstance();
        connection = resourceManager.getConnection(poolerName);
    }

    public Connection getConnection() {
        return connection;
    }

    public void releaseConnection() {
        final String METHOD = "releaseConnection";
        try {
            if (originalIsolationLevel != TRANSACTION_LEVEL_NOT_CHANGED) {
                connection.setTransactionIsolation(originalIsolationLevel);
            }
        } catch (SQLException e) {
            LT.error(CLASSNAME, METHOD, e);
        }
        resourceManager.releaseConnection(connection);
    }

    /**
     * Release connection on specified pooler
     * 
     * @param poolerName -
     *            the name of the pooler used to acquire the connection
     */
    public void releaseConnection(String poolerName) {
        final String METHOD = "releaseConnection(String)";
        try {
            if (originalIsolationLevel != TRANSACTION_LEVEL_NOT_CHANGED) {
                connection.setTransactionIsolation(originalIsolationLevel);
            }
        } catch (SQLException e) {
            LT.error(CLASSNAME, METHOD, e);
        }
        resourceManager.releaseConnection(connection, poolerName);
    }

    /**
     * Try to commit the connection. If we cannot, then something has gone wrong and so we throw a
     * new transaction exception to indicate this.
     * 
     * @see com.ibm.ilmt.common.dao.util.ITransaction#commit()
     */
    @Override
    public void commit() throws TransactionException {
        try {
            connection.commit();
        } catch (SQLException sqle) {
            throw new DB2TransactionException(sqle);
        }
    }

    /**
     * Rollback the transaction. Here we simply try to roll it back, and ignore the exception.
     * 
     * @see com.ibm.ilmt.common.dao.util.ITransaction#rollback()
     */
    @Override
    public void rollback() {
        try {
            connection.rollback();
        } catch (SQLException e) {
        }
    }

    /**
     * Return the connection's isolation level.
     * 
     * @see com.ibm.ilmt.common.dao.util.ITransaction#getIsolation()
     */
    @Override
    public int getIsolation() throws TransactionException {
        try {
            return connection.getTransactionIsolation();
        } catch (SQLException sqle) {
            throw new DB2TransactionException(sqle);
        }
    }

    /**
     * This will set the isolation level, but cache the original isolation level so that the
     * connection is returned in the same state that it was obtained.
     * 
     * @see com.ibm.ilmt.common.dao.util.ITransaction#setIsolation(int)
     */
    @Override
    public void setIsolation(int isolationLevel) throws TransactionException {
        try {
            // cache the original value, if necessary
            if (originalIsolationLevel == TRANSACTION_LEVEL_NOT_CHANGED) {
                originalIsolationLevel = connection.getTransactionIsolation();
            }
            connection.setTransactionIsolation(isolationLevel);
        } catch (SQLException sqle) {
            throw new DB2TransactionException(sqle);
        }

    }

    public DBType getDBType() {
        return resourceManager.getDbType();
    }
}
