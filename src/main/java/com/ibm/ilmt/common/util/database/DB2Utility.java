/*
 * Runs DB2-specific maintenance and catalog queries over a JDBC Connection that the caller
 * supplies: RUNSTATS through ADMIN_CMD, table locks, column changes followed by REORG, renames,
 * object revalidation, existence checks against the SYSCAT catalog views, and reading the server's
 * UTC time. Most methods build their SQL text by concatenating the given names, execute it, and
 * close the statements and result sets they opened through DBUtility.close or try-with-resources.
 * The connection and its transaction stay with the caller, since no method commits or closes it.
 * The class holds no per-call state and is reached as a single instance through getInstance.
 */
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

public class DB2Utility extends DBTransformUtility implements IDBUtility{

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASSNAME = DB2Utility.class.getName();

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static DB2Utility singleTon = new DB2Utility();

	/**
	 * Marker in the two RUNSTATS templates; replaceAll treats it as a regular expression and the
	 * table name as a replacement string.
	 */
	private static final String TABLE_NAME_PLACEHOLDER = "%tababalenaname%";
	/**
	 * Besides basic statistics, this form gathers distribution statistics on every column and
	 * sampled detailed statistics on all indexes, so it takes longer than the plain form below.
	 */
	private static final String SQL_RUN_ADVANCED_RUNSTATS = "call ADMIN_CMD('runstats on table " + TABLE_NAME_PLACEHOLDER + "  ON ALL COLUMNS WITH DISTRIBUTION ON ALL COLUMNS AND SAMPLED DETAILED INDEXES ALL')";
	private static final String SQL_RUN_RUNSTATS = "call ADMIN_CMD('runstats on table " + TABLE_NAME_PLACEHOLDER + "')";

	private DB2Utility() {
	}

	protected static DB2Utility getInstance() {
		return singleTon;
	}

	public void runAdvancedRunstatsOnTable(final Connection conn, final String tableName) throws SQLException {
		PreparedStatement stmt = null;

		long st = System.currentTimeMillis();
		try {
			// ADMIN_CMD lets the RUNSTATS command run as an ordinary SQL CALL over this
			// connection.
			stmt = conn.prepareStatement(SQL_RUN_ADVANCED_RUNSTATS.replaceAll(TABLE_NAME_PLACEHOLDER, tableName));
			stmt.execute();
		} finally {
			DBUtility.close(stmt);
		}
		// Elapsed milliseconds are logged only on success; if the call throws, the statement is
		// still closed but this line is skipped.
		LT.trace("Total time of running advanced runstats on table: " + tableName + " is:" + (System.currentTimeMillis() - st));
	}

	public void runRunstatsOnTable(final Connection conn, final String tableName) throws SQLException {
		PreparedStatement stmt = null;

		long st = System.currentTimeMillis();
		try {
			stmt = conn.prepareStatement(SQL_RUN_RUNSTATS.replaceAll(TABLE_NAME_PLACEHOLDER, tableName));
			stmt.execute();
		} finally {
			DBUtility.close(stmt);
		}
		LT.trace("Total time of running runstats on table: " + tableName + " is:" + (System.currentTimeMillis() - st));
	}

	public void lockTable(final Connection conn, final String tableName) throws SQLException {
		// The lock lasts until the caller's transaction commits or rolls back; exclusive mode
		// keeps other transactions from reading or changing the table.
		DBUtility.executeStatement(conn, "LOCK TABLE " + tableName + " IN EXCLUSIVE MODE");
	}

	public void lockTableShare(final Connection conn, final String tableName) throws SQLException {
		// Share mode lets other transactions read the table but not change it until this
		// transaction ends.
		DBUtility.executeStatement(conn, "LOCK TABLE " + tableName + " IN SHARE MODE");
	}

	/**
	 * Checks the existence of the specified table.
	 * 
	 * @param tableName
	 *            with a schema prefix.
	 * @param connection
	 * @return <code>true</code> if the table exists.
	 * 
	 * @throws SQLException
	 */
	public final boolean checkTableExistence(final String tableName, Connection connection) throws SQLException {
		final String METHOD = "checkTableExistence(String,Connection)";
		LT.enter(CLASSNAME, "checkTableExistence(String,Connection) tableName=" + tableName);
		String tabSchema;
		String tabName;

		String tabName_ = tableName.trim();
		// The name must contain a dot: otherwise indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException. Only the first dot splits it, so " myschema.Orders "
		// gives schema MYSCHEMA and name ORDERS, and "a.b.c" gives A and B.C.
		int dotIndex = tabName_.indexOf('.');
		tabSchema = tabName_.substring(0, dotIndex);
		// Upper-casing matches how the catalog stores unquoted identifiers; a table created under
		// a quoted mixed-case name would not be found.
		tabSchema = tabSchema == null ? null : tabSchema.toUpperCase(Locale.US);
		tabName = tabName_.substring(dotIndex + 1);
		tabName = tabName == null ? null : tabName.toUpperCase(Locale.US);
		String sqlCheckTable = new StringBuilder().
		//CHECKSTYLE:OFF
		append("SELECT tabname FROM syscat.tables WHERE ").
		//CHECKSTYLE:ON
		append("tabschema = ").append("'").append(DBUtility.printString(tabSchema)).append("' ")
		//CHECKSTYLE:OFF
		.append(" AND tabName = '").append(DBUtility.printString(tabName)).append("'").toString();
		//CHECKSTYLE:ON

		LT.debug(CLASSNAME, "checkTableExistence(String,Connection)", sqlCheckTable);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.prepareStatement(sqlCheckTable);
			rs = stmt.executeQuery();
			// Any returned row means the table exists; its value is never read.
			boolean existsTable = rs.next();

			return existsTable;
		} catch (SQLException sqle) {
			LT.error(CLASSNAME, "checkTableExistence(String,Connection)" + " - Unable to check Table Existence", sqle);
			// Rethrown after logging so the caller sees the original error, while the finally
			// block still closes the result set and statement.
			throw sqle;
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
	}

	public final boolean checkViewExistence(final String viewName, Connection connection) throws SQLException {
		final String METHOD = "checkViewExistence(String,Connection)";
		LT.enter(CLASSNAME, "checkViewExistence(String,Connection) tableName=" + viewName);
		String tabSchema;
		String tabName;

		// Split and upper-cased exactly as in checkTableExistence, with the same need for a dot,
		// but looked up in syscat.views through a plain Statement.
		String tabName_ = viewName.trim();
		int dotIndex = tabName_.indexOf('.');
		tabSchema = tabName_.substring(0, dotIndex);
		tabSchema = tabSchema == null ? null : tabSchema.toUpperCase(Locale.US);
		tabName = tabName_.substring(dotIndex + 1);
		tabName = tabName == null ? null : tabName.toUpperCase(Locale.US);
		String sqlCheckTable = new StringBuilder().
		//CHECKSTYLE:OFF
		append("SELECT viewname FROM syscat.views WHERE ").
		//CHECKSTYLE:ON
		append("viewschema = ").append("'").append(DBUtility.printString(tabSchema)).append("' ")
		//CHECKSTYLE:OFF
		.append(" AND viewname = '").append(DBUtility.printString(tabName)).append("'").toString();
		//CHECKSTYLE:ON

		LT.debug(CLASSNAME, "checkViewExistence(String,Connection)", sqlCheckTable);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sqlCheckTable);
			boolean existsTable = rs.next();

			return existsTable;
		} catch (SQLException sqle) {
			LT.error(CLASSNAME, "checkViewExistence(String,Connection)" + " - Unable to check View Existence", sqle);
			throw sqle;
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
	}

	public final boolean checkIndexExistence(String indexName, Connection con) throws SQLException {
		//CHECKSTYLE:OFF
		final String METHOD = "checkIndexExistence(String, Connection)";
		//CHECKSTYLE:ON
		LT.enter(CLASSNAME, "checkIndexExistence(String, Connection) indexName=" + indexName);

		// Only the index name is compared, lower-cased on both sides, so a match in any schema
		// counts. count(*) always returns one row, holding 0 when nothing matches.
		String query = "select count(*) as records_count from syscat.indexes " + "where " + "lower(indname) = '" + DBUtility.printString(indexName.trim().toLowerCase(Locale.US)) + "'";
		LT.debug(CLASSNAME, "checkIndexExistence(String, Connection)", query);

		try (
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(query);	
		) {
			
			DBUtility.forceNextResultSet(rs);
			// Column 1 is the count; for example, the same index name in two schemas gives 2 and
			// so true.
			return (DBUtility.getInteger(rs, 1) > 0);
			
		} catch (SQLException sqle) {
			LT.error(CLASSNAME, "checkIndexExistence(String, Connection) - Unable to check index existence", sqle);
			throw sqle;
		}
	}

	public Timestamp getCurrentGmtTimestamp(final Connection conn) throws SQLException, IBMSlmException {
		Timestamp timestamp = null;
		Statement statement = null;
		ResultSet result = null;

		// sysibm.sysdummy1 has exactly one row, so the query yields one value, computed by the
		// inherited currentUTCTimestamp expression.
		String query = "SELECT " + currentUTCTimestamp() + " FROM sysibm.sysdummy1";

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

	//CHECKSTYLE:OFF
	public void revalidateObjects(final Connection conn, final String objectType, final String objectSchema, final String objectName) throws SQLException {
		//CHECKSTYLE:ON
		PreparedStatement stmt = null;
		try {
			// Each null argument becomes an unquoted SQL NULL; for example ("VIEW", null, null)
			// yields CALL SYSPROC.ADMIN_REVALIDATE_DB_OBJECTS('VIEW',NULL,NULL).
			String query = "CALL SYSPROC.ADMIN_REVALIDATE_DB_OBJECTS("
					+ (objectType == null ? "NULL" : "'" + objectType + "'") + ","
					+ (objectSchema == null ? "NULL" : "'" + objectSchema + "'") + ","
					+ (objectName == null ? "NULL" : "'" + objectName + "'")
					+ ")";
			stmt = conn.prepareStatement(query);
			stmt.execute();
		} finally {
			DBUtility.close(stmt);
		}
	}

	public void deleteColumn(final Connection conn, final String tableName, final String columnName) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// DB2 can leave a table in reorg-pending state after a column is dropped, so the REORG
			// below runs straight after it in the same call.
			stmt = conn.prepareStatement("alter table " + tableName + " drop column " + columnName);
			stmt.execute();
			// Closed before the variable is reused for the REORG; the finally block covers an
			// exception thrown in either step.
			DBUtility.close(stmt);

			stmt = conn.prepareStatement("CALL SYSPROC.ADMIN_CMD( 'REORG TABLE " + tableName + "' )");
			stmt.execute();
			DBUtility.close(stmt);
		} finally {
			DBUtility.close(stmt);
		}

	}

	public void addColumn(final Connection conn, final String tableName, final String columnName, final String columnType) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// columnType is appended verbatim, so it must be a complete DB2 column definition such
			// as VARCHAR(64) or INTEGER NOT NULL.
			stmt = conn.prepareStatement("alter table " + tableName + " add column " + columnName + " " + columnType);
			stmt.execute();
			DBUtility.close(stmt);

			stmt = conn.prepareStatement("CALL SYSPROC.ADMIN_CMD( 'REORG TABLE " + tableName + "' )");
			stmt.execute();
			DBUtility.close(stmt);
		}finally {
			DBUtility.close(stmt);
		}
	}

	public void renameIndex(final Connection conn, final String tableName, final String schemaName, final String oldName, final String newName) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// The old index name is qualified with schemaName, while newName is inserted exactly
			// as given.
			stmt = conn.prepareStatement("rename index " + schemaName + "." + oldName + " to " + newName);
			stmt.execute();
			DBUtility.close(stmt);			
		} finally {
			DBUtility.close(stmt);
		}
		
	}

	public void renameTable(final Connection con, final String oldName, final String newName) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// Both names are inserted exactly as given; the rename runs inside the caller's
			// transaction.
			stmt = con.prepareStatement("rename table " + oldName + " to " + newName);
			stmt.execute();
			DBUtility.close(stmt);
		}finally {
			DBUtility.close(stmt);
		}	
		
	}
	
	public void disableLockEscalationOnTable(final Connection con, final String tableName) { }
	
	public void enableLockEscalationOnTable(final Connection con, final String tableName) throws SQLException{ }
	
	
}
