package com.ibm.ilmt.common.util.database;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Locale;

/**
 * SQL Server implementation of IDBUtility. It has one shared instance, so it must keep no per-call
 * state in fields.
 */
public class MSSQLUtility extends DBTransformUtility implements IDBUtility {

    /**
     * Holds a copyright notice.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Holds class name for trace entries.
     */
    private static final String CLASSNAME = MSSQLUtility.class.getName();

    /**
     * Single instance of MSSQLUtility
     */
    private static MSSQLUtility singleTon = new MSSQLUtility();

    /**
     * Constructor to prevent instantiation of the class.
     */
    private MSSQLUtility() {
        super();
    }

    /**
     * Returns one and only instance of MSSQLUtility class
     * 
     * @return One and only instance of MSSQLUtility.
     */
    protected static MSSQLUtility getInstance() {
        return singleTon;
    }

    /**
     * This method determine if a table exist or not
     * 
     * @param tableName
     *            the name of table
     * @param connection
     *            the database connection
     * @return true if the table exist or else false
     * @throws java.sql.SQLException
     *             if an SQL error occured
     */
    @Override
    public boolean checkTableExistence(String tableName, Connection connection) throws SQLException {

        final String METHOD = "checkTableExistence(String,Connection)"; //$NON-NLS-1$

        LT.enter(CLASSNAME, METHOD + " tableName=" + tableName); //$NON-NLS-1$

        String sqlCheckTable;

        boolean tmpTable = false;

        if (tableName.trim().startsWith("#")) { //$NON-NLS-1$

            // Names starting with "#" are temporary tables, which live in tempdb. object_id
            // returns one row even when the table is missing, holding NULL in that case, so
            // existence is read from the value rather than from the row count.
            sqlCheckTable = "SELECT object_id('tempdb.." + tableName.trim() + "')"; //$NON-NLS-1$ //$NON-NLS-2$

            tmpTable = true;

        } else {

            tableName = tableName.trim();

            // The name must be schema-qualified. Without a dot, dotIndex is -1 and substring(0,
            // -1) throws StringIndexOutOfBoundsException. The split is at the first dot:
            // "Dbo.Users" gives schema "dbo" and name "users", and "a.b.c" gives schema "a" and
            // name "b.c".
            final int dotIndex = tableName.indexOf('.');

            // Both parts are lowercased with Locale.US so the result does not depend on the
            // default locale's case rules.
            String tabSchema = tableName.substring(0, dotIndex);

            tabSchema = tabSchema == null ? null : tabSchema.toLowerCase(Locale.US);

            String tabName = tableName.substring(dotIndex + 1);

            tabName = tabName == null ? null : tabName.toLowerCase(Locale.US);

            sqlCheckTable = "select t.name from sys.tables t join sys.schemas s on t.schema_id = s.schema_id where " + //$NON-NLS-1$

                    "s.name = '" + DBUtility.printString(tabSchema) + "' " + //$NON-NLS-1$ //$NON-NLS-2$

                    " and t.name = '" + DBUtility.printString(tabName) + "'"; //$NON-NLS-1$ //$NON-NLS-2$

        }

        LT.debug(CLASSNAME, METHOD, sqlCheckTable);

        Statement stmt = null;

        ResultSet rs = null;

        try {

            stmt = connection.createStatement();

            rs = stmt.executeQuery(sqlCheckTable);

            boolean existsTable = false;

            if (tmpTable) {

                if (rs.next()) {
                    // A non-null object id means the temporary table exists; a missing row is also
                    // treated as absent.
                    existsTable = rs.getObject(1) != null;
                }

            } else {

                // For ordinary tables the catalog query returns a row only when schema and name
                // both match, so having any row means the table exists.
                existsTable = rs.next();

            }

            return existsTable;

        } catch (SQLException sqle) {

            LT.error(CLASSNAME, METHOD + " - Unable to check Table Existence", sqle); //$NON-NLS-1$

            // The error is logged and then rethrown, so callers still see the failure.
            throw sqle;

        } finally {

            // The result set is closed before its statement, and both are closed on every path.
            DBUtility.close(rs);

            DBUtility.close(stmt);

        }

    }

    /**
     * Check if a view exists
     * 
     * @param viewName
     *            view name
     * @param connection
     *            database connection
     * @return whether the view exists
     * @throws java.sql.SQLException
     *             if an SQL error occurs
     */
    @Override
    public final boolean checkViewExistence(String viewName, Connection connection) throws SQLException {

        final String METHOD = "checkViewExistence(String,Connection)"; //$NON-NLS-1$

        LT.enter(CLASSNAME, METHOD + " viewName=" + viewName); //$NON-NLS-1$

        viewName = viewName.trim();

        // Same precondition as for tables: the name needs a dot, or substring throws. "Dbo.MyView"
        // gives schema "dbo" and name "myview".
        final int dotIndex = viewName.indexOf('.');

        String tabSchema = viewName.substring(0, dotIndex);

        tabSchema = tabSchema == null ? null : tabSchema.toLowerCase(Locale.US);

        String tabName = viewName.substring(dotIndex + 1);

        tabName = tabName == null ? null : tabName.toLowerCase(Locale.US);

        String sqlCheckTable = "select v.name from sys.views v join sys.schemas s on v.schema_id = s.schema_id where " + //$NON-NLS-1$

                "s.name = '" + DBUtility.printString(tabSchema) + "' " + //$NON-NLS-1$ //$NON-NLS-2$

                " and v.name = '" + DBUtility.printString(tabName) + "'"; //$NON-NLS-1$ //$NON-NLS-2$

        LT.debug(CLASSNAME, METHOD, sqlCheckTable);

        Statement stmt = null;

        ResultSet rs = null;

        try {

            stmt = connection.createStatement();

            rs = stmt.executeQuery(sqlCheckTable);

            boolean existsTable = rs.next();

            return existsTable;

        } catch (SQLException sqle) {

            LT.error(CLASSNAME, METHOD + " - Unable to check View Existence", sqle); //$NON-NLS-1$

            throw sqle;

        } finally {

            DBUtility.close(rs);

            DBUtility.close(stmt);

        }

    }

    /**
     * This method determine if an index exist or not <br>
     * 
     * @param indexName
     *            the name of index
     * @param con
     *            the database connection
     * @return true if the index exist or else false
     * @throws SQLException
     *             if an SQL error occured
     */
    @Override
    public boolean checkIndexExistence(String indexName, Connection con) throws SQLException {

        final String METHOD = "checkIndexExistence(String, Connection)"; //$NON-NLS-1$

        LT.enter(CLASSNAME, METHOD + " indexName=" + indexName); //$NON-NLS-1$

        String query;

        boolean existsIndex;

        // The match is case-insensitive and searches sys.indexes across every table in the
        // database. An index of the same name on any table counts as existing.
        query = "select count(*) from sys.indexes where lower(name) = '" + //$NON-NLS-1$

                DBUtility.printString(indexName.trim().toLowerCase(Locale.US)) + "'"; //$NON-NLS-1$

        LT.debug(CLASSNAME, METHOD, query);

        try (Statement stmt = con.createStatement()) {

            try (ResultSet rs = stmt.executeQuery(query)) {

                DBUtility.forceNextResultSet(rs);

                // count(*) always yields exactly one row, so zero means the index was not found.
                existsIndex = DBUtility.getInteger(rs, 1) > 0;

            }

        } catch (SQLException sqle) {

            LT.error(CLASSNAME, METHOD + " - Unable to check index existence", sqle); //$NON-NLS-1$

            throw sqle;

        }

        return existsIndex;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void lockTable(Connection conn, String tableName) throws SQLException {
        // tablockx takes an exclusive table lock, and holdlock keeps it until the transaction
        // ends. "top 1" reads only one row, just enough to take the lock. With auto-commit on, the
        // lock is released as soon as the statement completes, so callers need an open
        // transaction.
        DBUtility.executeStatement(conn, "select top 1 * from " + tableName + " with (tablockx, holdlock)"); //$NON-NLS-1$ //$NON-NLS-2$        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void lockTableShare(Connection conn, String tableName) throws SQLException {
        // NOP
    }

    /**
     * {@inheritDoc}
     * 
     * @throws IBMSlmException
     */
    @Override
    public Timestamp getCurrentGmtTimestamp(Connection conn) throws SQLException, IBMSlmException {

        Timestamp timestamp = null;

        Statement statement = null;

        ResultSet result = null;

        final String query = "select " + currentUTCTimestamp(); //$NON-NLS-1$

        try {

            statement = conn.createStatement();

            result = statement.executeQuery(query);

            result.next();

            timestamp = DBUtility.getGmtTimestamp(result, 1);

        } finally {

            DBUtility.close(result);

            DBUtility.close(statement);

        }

        return timestamp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void runAdvancedRunstatsOnTable(Connection conn, String tableName) throws SQLException {
        // SQL Server has no separate advanced mode here, so this runs the same plain "update
        // statistics".
        runRunstatsOnTable(conn, tableName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void runRunstatsOnTable(Connection conn, String tableName) throws SQLException {

        Statement statement = null;

        try {

            statement = conn.createStatement();

            // tableName is placed into the SQL as given, so it must already be a valid identifier.
            statement.executeUpdate("update statistics " + tableName); //$NON-NLS-1$

        } finally {

            DBUtility.close(statement);

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void revalidateObjects(Connection conn, String objectType, String objectSchema, String objectName) {
        // NOP
    }

    /**
     * Delete this column.
     * 
     * @param tableName
     *            table name for the column to be deleted
     * @param columnName
     *            the name of the column to be deleted
     * @param conn
     *            the database connection
     * @throws java.sql.SQLException
     *             if an SQL error occured
     */
    @Override
    public void deleteColumn(Connection conn, String tableName, String columnName) throws SQLException {

        PreparedStatement stmt = null;

        try {

            // Names are concatenated, not bound as parameters, because identifiers cannot be JDBC
            // parameters.
            stmt = conn.prepareStatement("alter table " + tableName + " drop column " + columnName); //$NON-NLS-1$ //$NON-NLS-2$

            stmt.execute();

        } finally {

            DBUtility.close(stmt);

        }

    }

    /**
     * Add this column.
     * 
     * @param tableName
     *            the table name for the column to be added
     * @param columnName
     *            the name of the column to be added
     * @param columnType
     *            the column type to be added
     * @param conn
     *            the database connection
     * @throws java.sql.SQLException
     *             if an SQL error occured
     */
    @Override
    public void addColumn(Connection conn, String tableName, String columnName, String columnType) throws SQLException {

        PreparedStatement stmt = null;

        try {

            stmt = conn.prepareStatement("alter table " + tableName + " add " + columnName + " " + columnType); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            stmt.execute();

        } finally {

            DBUtility.close(stmt);

        }

    }

    /**
     * Rename index.
     */
    @Override
    public void renameIndex(Connection conn, String tableName, String schemaName, String oldName, String newName) throws SQLException {

        PreparedStatement stmt = null;

        try {

            // For the 'index' type, sp_rename takes the old name as schema.table.index and the new
            // name bare. With schema dbo, table t, old ix_a and new ix_b, this runs: exec
            // sp_rename 'dbo.t.ix_a', 'ix_b', 'index'.
            stmt = conn.prepareStatement("exec sp_rename '" + schemaName + "." + tableName + "." + oldName + "', '" + newName + "', 'index'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

            stmt.execute();

            DBUtility.close(stmt);

        } finally {

            DBUtility.close(stmt);

        }

    }

    /**
     * Rename table.
     */
    @Override
    public void renameTable(Connection con, String oldName, String newName) throws SQLException {

        PreparedStatement stmt = null;

        try {

            stmt = con.prepareStatement("exec sp_rename '" + oldName + "', '" + newName + "'"); //$NON-NLS-1$ //$NON-NLS-2$

            stmt.execute();

            DBUtility.close(stmt);

        } finally {

            DBUtility.close(stmt);

        }

    }

    /**
     * Disable lock escalation on table.
     */
    @Override
    public void disableLockEscalationOnTable(Connection con, String tableName) throws SQLException {

        PreparedStatement stmt = null;

        try {

            // Keeps row and page locks from being escalated to a full table lock on this table.
            stmt = con.prepareStatement("alter table " + tableName + " set (LOCK_ESCALATION = DISABLE)"); //$NON-NLS-1$ //$NON-NLS-2$

            stmt.execute();

            DBUtility.close(stmt);

        } finally {

            DBUtility.close(stmt);

        }

    }

    /**
     * Enable lock escalation on table.
     */
    @Override
    public void enableLockEscalationOnTable(Connection con, String tableName) throws SQLException {

        PreparedStatement stmt = null;

        try {

            // Restores escalation to a table-level lock.
            stmt = con.prepareStatement("alter table " + tableName + " set (LOCK_ESCALATION = TABLE)"); //$NON-NLS-1$ //$NON-NLS-2$

            stmt.execute();

            DBUtility.close(stmt);

        } finally {

            DBUtility.close(stmt);

        }

    }

}
