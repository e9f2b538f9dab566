/*
 * Hands out unique ids per table from blocks reserved in the adm.oid table. A lazily created
 * singleton loads every row of adm.oid into a cache keyed by lower-cased table name, and getNextId
 * returns the next id from that table's cached block. When a block is used up, the entry reserves
 * another by adding block_size to last_id in its own short transaction. Any transaction the caller
 * has bound is suspended during that work and resumed afterwards. Only table names starting with
 * "adm" can reserve new blocks.
 */
package com.ibm.ilmt.common.dao;

import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;

public class OidGenerator {
    /**
     * Assigned only in getInstance, so adm.oid is read once per loaded class unless construction
     * fails.
     */
    private static OidGenerator instance = null;
    /**
     * Filled only by the constructor; rows added to adm.oid later are not seen, and getNextId
     * rejects them.
     */
    private HashMap<String, CacheEntry> cache;

    private static final String SQL_GET_ALL = "select last_id, table_name, block_size from adm.oid "; //$NON-NLS-1$
    private static final String SQL_GET_LAST_ID_ADM = "select last_id from adm.oid where table_name = ?"; //$NON-NLS-1$
    /**
     * Adding the block size in the database, not writing a computed value, lets separate
     * generators reserve distinct ranges from the same row.
     */
    private static final String SQL_UPDATE_LAST_ID_ADM = "update adm.oid set last_id = last_id + ? where table_name = ?"; //$NON-NLS-1$

    /**
     * If the constructor throws, instance stays null and the next call tries the load again.
     */
    public static OidGenerator getInstance() throws SQLException {
        if (instance == null) {
            synchronized (OidGenerator.class) {
                if (instance == null) {
                    LT.debug("Instancing OidGenerator"); //$NON-NLS-1$
                    instance = new OidGenerator();
                }
            }
        }
        return instance;
    }

    public long getNextId(String entityName) throws SQLException {
        // Lower-casing with Locale.US matches the keys built in the constructor, so "ADM.FOO" and
        // "adm.foo" find the same entry whatever the default locale.
        String tableName = entityName.toLowerCase(Locale.US);
        CacheEntry entry = cache.get(tableName);
        if (entry == null) {
            LT.debug("not valid entityName " + entityName + " in input"); //$NON-NLS-1$
            throw new IllegalArgumentException("not valid entityName " + entityName + " in input");
        }
        return entry.getNextOid();
    }

    private OidGenerator() throws SQLException {
        cache = new HashMap<String, CacheEntry>();
        ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
        Connection connection = null;
        ITransaction tx = null;
        ResultSet resultSet = null;
        Statement stmt = null;
        // first of all suspend the current transaction, if any. It is resumed
        // when the loading is completed
        if (tx_mgr.getTransaction() != null) {
            // Suspending keeps the commit below from committing the caller's pending work on its
            // connection.
            tx = tx_mgr.suspend();
        }
        try {
            // then ask for a new one
            tx_mgr.begin();
            connection = ((DatabaseTransaction) tx_mgr.getTransaction()).getConnection();
            stmt = connection.createStatement();
            resultSet = stmt.executeQuery(SQL_GET_ALL);
            while (resultSet.next()) {
                CacheEntry entry = new CacheEntry(resultSet.getString("table_name"), //$NON-NLS-1$
                        resultSet.getLong("last_id"), //$NON-NLS-1$
                        resultSet.getInt("block_size")); //$NON-NLS-1$
                // The key is lower-cased, but the entry keeps the name as stored, and that name is
                // later bound in the update and select where clauses.
                cache.put(resultSet.getString("table_name").toLowerCase(Locale.US), entry); //$NON-NLS-1$
            }
            tx_mgr.commit();
            LT.debug("intial Cache=" + cache); //$NON-NLS-1$
        } catch (SQLException sqle) {
            // A failed load rolls back the private transaction and rethrows, leaving the cache
            // partly filled inside an instance that is never published.
            tx_mgr.rollback();
            LT.debug("Error when instancing OidGenerator");
            throw sqle;
        } catch (TransactionException te) {
            tx_mgr.rollback();
            throw new SQLException(te.getMessage());
        } finally {
            DBUtility.close(stmt);
            DBUtility.close(resultSet);
            // end runs after either commit or rollback, and before resume, so the caller's
            // transaction is rebound only once the private one is closed.
            tx_mgr.end();
            // need to re-bind the saved transaction. We don't want to modify the state of the
            // initial transaction.
            if (tx != null) {
                tx_mgr.resume(tx);
            }
        }
    }

    private String getUpdateStatement(String tableName) {
        if (tableName.toLowerCase(Locale.US).startsWith("adm")) { //$NON-NLS-1$
            return SQL_UPDATE_LAST_ID_ADM;
        } else {
            throw new IllegalArgumentException("Oid generation for relations in given schema not supported"); //$NON-NLS-1$
        }
    }

    private String getSelectStatement(String tableName) {
        if (tableName.toLowerCase(Locale.US).startsWith("adm")) { //$NON-NLS-1$
            return SQL_GET_LAST_ID_ADM;
        } else {
            throw new IllegalArgumentException("Oid generation for relations in given schema not supported"); //$NON-NLS-1$
        }
    }

    private class CacheEntry {
        private String tableName;
        private long currentOid;
        private long lastOid;
        private int blockSize;

        CacheEntry(String name, long id, int blockSize) {
            tableName = name;
            // Starting with currentOid above lastOid means no block is cached yet. For example,
            // with last_id 100 and block size 20, the first call reserves up to 120 and returns
            // 101. Later calls return 102 through 120, and the call after that reserves again.
            currentOid = id + 1;
            lastOid = id;
            this.blockSize = blockSize;
        }

        /**
         * Synchronized per entry, so threads asking for the same table never get the same id,
         * while different tables do not block each other.
         */
        synchronized long getNextOid() throws SQLException {
            // reserve a new block of ids in the database once the cached block is used up
            if (currentOid > lastOid) {
                lastOid = getNextDbId(tableName, blockSize);
                // The new block is the blockSize ids ending at the database's last_id. If another
                // generator reserved in between, this block starts after that generator's range,
                // not right after this entry's previous block.
                currentOid = lastOid - blockSize + 1;
            }
            return currentOid++;
        }

        @Override
        public String toString() {
            return "{tableName=" + tableName + ", currentOid=" + currentOid + ", lastOid=" + lastOid + ", blockSize="
                    + blockSize + "}"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        /**
         * The update runs before the select in one transaction, so the select reads the total this
         * update produced. Committing before returning makes the reservation permanent even if the
         * caller's own transaction later rolls back.
         */
        long getNextDbId(
                String tableName,
                long blockSize) throws SQLException {
            LT.debug("Accessing the database to get new ids for table " + tableName); //$NON-NLS-1$
            PreparedStatement pstmtUpdate = null;
            PreparedStatement pstmtSelect = null;
            ResultSet resultSet = null;
            ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
            Connection connection = null;
            ITransaction tx = null;
            // first of all suspend the current transaction, if any. It is resumed
            // when the new ids have been obtained
            if (tx_mgr.getTransaction() != null) {
                // Same suspend and resume pattern as the constructor, so ids are reserved in their
                // own transaction and outside the caller's.
                tx = tx_mgr.suspend();
            }
            try {
                // then ask for a new one
                tx_mgr.begin();
                connection = ((DatabaseTransaction) tx_mgr.getTransaction()).getConnection();
                // update last id in ADM.OID table
                pstmtUpdate = connection.prepareStatement(getUpdateStatement(tableName));
                pstmtUpdate.setLong(1, blockSize);
                pstmtUpdate.setString(2, tableName);
                DBUtility.executeUpdate(pstmtUpdate);
                // get last id from ADM.OID table
                pstmtSelect = connection.prepareStatement(getSelectStatement(tableName));
                pstmtSelect.setString(1, tableName);
                resultSet = pstmtSelect.executeQuery();
                DBUtility.forceNextResultSet(resultSet);
                long lastOid = resultSet.getLong(1);
                LT.debug("new oid in database=" + lastOid); //$NON-NLS-1$
                tx_mgr.commit();
                return lastOid;
            } catch (SQLException sqle) {
                tx_mgr.rollback();
                // toString adds the table name and current counters to the log message.
                LT.error("SQLException while requesting OID for: " + toString());
                throw sqle;
            } catch (TransactionException te) {
                tx_mgr.rollback();
                LT.error("TransactionException while requesting OID for: " + toString());
                throw new SQLException(te.getMessage());
            } finally {
                DBUtility.close(resultSet);
                DBUtility.close(pstmtUpdate);
                DBUtility.close(pstmtSelect);
                tx_mgr.end();
                // need to re-bind the saved transaction. We don't want to modify the state of the
                // initial transaction.
                if (tx != null) {
                    tx_mgr.resume(tx);
                }
            }
        }
    }

}
