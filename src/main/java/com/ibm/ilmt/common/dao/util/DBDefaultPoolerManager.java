package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.DB2TransactionException;
import com.ibm.ilmt.common.util.exceptions.ETLException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * This class provides a simple implementation of the connection manager.
 * It simply adapts data sources to the IPoolerManager interface.
 * 
 * This implementation only supports a single datasource.
 * 
 * 
 */
public class DBDefaultPoolerManager implements IPoolerManager {
    /**
     * Class copyright string.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Qualified class name.
     */
    public static final String CLASSNAME = DBDefaultPoolerManager.class.getName();

    /**
     * The name of the datasource
     */
    public String jndiName = null;

    /**
     * The datasource
     */
    private DataSource ds = null;
    
    /** This will hold the dbType deduced from the first datasource.
     * It is assumed to be the same for other datasources.
     */
    public static DBType globalDbType = null;
    
    /**
     * This will hold the dbType for the particular datasource
     */
    public DBType dbType = null;

    /**
     * Constructor.
     */
    public DBDefaultPoolerManager(String _jndiName) {
        jndiName = _jndiName;
        init();
    }

    /**
     * Lookup the datasource
     *  
     *  
     */
    private void init() {
        final String METHOD = "init";
        LT.enter(CLASSNAME, "init jndiName is " + jndiName);

        Connection conn = null;

        try {

            // Lookup the datasource using the DatabaseJndiLookup object, which
            // maintains a hashtable cache of the looked up objects.
            ds = (DataSource) DatabaseJndiLookup.getInstance().getService(jndiName);
            conn = ds.getConnection();
            String type = conn.getMetaData().getDatabaseProductName();
            if (type.startsWith("DB2")) {
                dbType = DBType.DB2;
            } else if (type.startsWith("MSSQL") || type.startsWith("Microsoft")) {
                dbType = DBType.MSSQL;
            } else {
                LT.error(CLASSNAME, "init", "Unable to identify type of data source: " + jndiName);
                ds = null;
            }
            
            if (globalDbType == null) {
                globalDbType = dbType;
            }            
            LT.debug(CLASSNAME, "init", "Got Datasource  " + jndiName);

        } catch (ETLException exception) {
            // Could not lookup datasource
            ds = null;
            LT.error(CLASSNAME, "init", "Unable to find the data source for " + jndiName);
        } catch (SQLException e) {
            ds = null;
            LT.error(CLASSNAME, "init", "Unable to initialize datasource " + jndiName);
        } finally {
            // Close the connection we borrowed
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    // Ignore
                }
            }

        }
    }

    /**
     * This just returns a java.sql.Connection from the datasource, with auto-commit disabled.
     * 
     * @see com.ibm.ilmt.common.dao.util.IPoolerManager#getConnection()
     */
    @Override
    public Connection getConnection() throws TransactionException {
        final String METHOD = "getConnection";
        Connection conn = null;
        Statement stmt = null;
        try {
            if (ds == null) {
                LT.error(CLASSNAME, METHOD, "The datasource is not available");
                throw new TransactionException("CODDB3008E");
            }

            conn = ds.getConnection();
            conn.setAutoCommit(false);
            if (dbType == DBType.MSSQL) {
                stmt = conn.createStatement();
                stmt.execute("IF @@LANGID!=0 SET LANGUAGE us_english");
            }
            LT.debug(CLASSNAME, METHOD, "DB Connection successfully retrieved for " + jndiName);
            return conn;
        } catch (SQLException sqle) {
            String msg = "Caught exceptions: " + sqle.getLocalizedMessage();
            LT.error(CLASSNAME, METHOD, msg);
            throw new DB2TransactionException(sqle);
        } finally {
            if (dbType == DBType.MSSQL && stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    // ignore here, the connection will be returned to the pool
                }
            }
        }
    }

    /**
     * Release a connection back to the pool. Here we just close the connection.
     * 
     * 
     * @see com.ibm.ilmt.common.dao.util.IPoolerManager#releaseConnection(java.sql.Connection)
     */
    @Override
    public void releaseConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            // Not much that we can do here.
        }
    }

    /**
     * Returns the database type, or null if it could not be identified.
     * 
     */
    public DBType getDbType() {
        return dbType;
    }
}
