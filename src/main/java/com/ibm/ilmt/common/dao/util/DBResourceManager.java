package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.util.TreeMap;

/**
 * This object is used to hold database connection managers, and acts as a way
 * to get a connection. Connection managers are registered by JNDI name; a
 * default one is created with the singleton and serves connections when no
 * JNDI name is given.
 * 
 * This class is a singleton.
 * 
 * 
 */
public class DBResourceManager {

    /** Copyright string */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /* Qualified class name */
    public static final String CLASSNAME = DBResourceManager.class.getName();

    private static DBResourceManager instance = null;

    /**
     * <code>poolers</code> Holds the database transaction pooler managers, indexed by
     * JNDI name
     * 
     * @see IPoolerManager
     */
    private TreeMap<String, IPoolerManager> poolers = null;

    private IPoolerManager defaultPoolerManager = null;

    /**
     * Returns the singleton instance, which must have been created with createIntance.
     * 
     */
    public static DBResourceManager getInstance() throws TransactionException {
        if (instance == null) {
            throw new TransactionException("DBResourceManager was not initalized with correct JNDI connection name");
        }
        return instance;
    }

    /**
     * Creates the singleton instance for the given JNDI name, if not created yet.
     * 
     */
    public static void createIntance(String jndiName) {
        synchronized (DBResourceManager.class) {
            if (instance == null) {
                instance = new DBResourceManager(jndiName);
            }
        }
    }

    /**
     * Register a new DB pooler manager that handles connection pooling. The pooler managers are
     * retrieved from the JNDI registry using the given jndiName. If the pooler is already
     * registered, nothing will happen
     * 
     * @param jndiName -
     *            the JNDI name used for retrieving the pooler from the JNDI registry.
     * 
     */
    public void registerPooler(String jndiName) {
        if (!poolers.containsKey(jndiName)) {
            poolers.put(jndiName, new DBDefaultPoolerManager(jndiName));
        } else {
            LT.debug(
                    CLASSNAME,
                    "registerPooler()",
                    "Pooler with JNDI: "
                            + jndiName
                            + " is already registered. Skipping registration.");
        }
    }

    public synchronized Connection getConnection() throws TransactionException {
        return defaultPoolerManager.getConnection();
    }

    public void releaseConnection(Connection conn) {
        defaultPoolerManager.releaseConnection(conn);
    }

    /**
     * Get a connection from the pooler registered under the given JNDI name.
     * 
     * @return a connection from the pooler
     * @throws TransactionException
     *             if no pooler is registered under the given name
     * 
     */
    public synchronized Connection getConnection(String jndiName) throws TransactionException {
        IPoolerManager poolerManager = poolers.get(jndiName);
        if (null == poolerManager) {
            LT.warning(
                    CLASSNAME
                            + "::getConnection :Pooler "
                            + jndiName
                            + " cannot be found!");
            throw new TransactionException(jndiName);

        }
        return poolerManager.getConnection();
    }

    public void releaseConnection(Connection conn, String jndiName) {
        IPoolerManager poolerManager = poolers.get(jndiName);
        if (null != poolerManager) {
            poolerManager.releaseConnection(conn);
        } else {
            LT.warning(
                    CLASSNAME
                            + "::releaseConnection : Pooler "
                            + jndiName
                            + " cannot be found!");
        }
    }

    /**
     * This constructor is private because this class implements the singleton pattern. It
     * creates the default pooler manager for the given JNDI name.
     * 
     * 
     */
    private DBResourceManager(String jndiName) {
        poolers = new TreeMap<String, IPoolerManager>();
        defaultPoolerManager = new DBDefaultPoolerManager(jndiName);
        dbType = ((DBDefaultPoolerManager) defaultPoolerManager).getDbType();
        poolers.put(jndiName, defaultPoolerManager);
    }

    public DBType getDbType() {
        return dbType;
    }
    
    /**
     * Database type could be null: unavailable, unsupported, unidentifiable.
     */
    private DBType dbType = null;
}
