/*
 * Gathers static JDBC helpers used by the rest of the program: typed getters and setters that map
 * SQL NULL to Java null and back, builders for SQL text fragments, statement execution with
 * logging, and batch-result counting. Schema and locking work that differs between databases is
 * passed to an IDBUtility provider, looked up on every call in a static map by the type that
 * DbAccess.getDBType() reports. Timestamps and dates are read and written through the GMT_CAL
 * calendar inherited from DBDateUtility, so stored values are interpreted as GMT. SQLExceptions
 * are either rethrown as they are, turned into IBMSlmException through SqlUtility, or logged and
 * swallowed, depending on the method.
 */
package com.ibm.ilmt.common.util.database;

import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.DBType;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// This is generic DB utiltity including MSSQL.
public class DBUtility extends DBDateUtility {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASSNAME = DBUtility.class.getName();

	/**
	 * Holds one provider per database type; the static block registers only DB2 and MSSQL, and
	 * every delegating method below looks up DbAccess.getDBType() here on each call.
	 */
	private static Map<DBType, IDBUtility> providers;

	static {
		providers = new HashMap<DBType, IDBUtility>();
		providers.put(DBType.DB2, DB2Utility.getInstance());
		providers.put(DBType.MSSQL, MSSQLUtility.getInstance());
	}

	/**
	 * Single quote character that printString doubles when escaping text for a SQL literal.
	 */
	private static final char APO = '\'';

	/**
	 * SQLState for "no data"; forceNextResultSet raises it, and sendBatchUpdate treats a batch
	 * failure carrying it as a batch that changed nothing.
	 */
	private static final String JDBC_NO_ROWS_SQL_STATE_ERROR_CODE = "02000"; //$NON-NLS-1$

	/**
	 * SQLState for success; sendBatchUpdate also accepts it from a BatchUpdateException as
	 * "nothing modified".
	 */
	private static final String JDBC_SQL_STATE_OK = "00000"; //$NON-NLS-1$

	/**
	 * Get the maximum ID of a table given the table name
	 *
	 * @param con
	 * @param tableName
	 * @return long
	 * @throws IBMSlmException
	 */
	public static long getMaxIdFromTable(Connection con, String tableName)
	        throws IBMSlmException {
		// Runs "select max(id)" on the named table; on an empty table max returns SQL NULL, which
		// JDBC getLong reads as 0, so the result is then 0. Closing the statement through the
		// try-with-resources also closes its result set. Any SQLException is logged and converted
		// to IBMSlmException.
		Statement stmt;
		ResultSet rs;
		long maxId = 0;
		try {
			// Get the maximum id in the table
			stmt = con.createStatement();
			try (Statement ignoredStmt = stmt) {
				rs = stmt.executeQuery("select max(id) from " + tableName); //$NON-NLS-1$
				rs.next();
				maxId = getLong(rs, 1);
			}
		} catch (SQLException sqle) {
			LT.error("getMaxIdFromTable", sqle); //$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(sqle);
		}

		return maxId;
	}

	/**
	 * Buiid an IN clause from an array of shorts. This
	 * returns " in (value1,value2,...)", or " in (-1)" for an empty array
	 *
	 * @param x
	 *            array of primitive types
	 * @return String
	 */
	public static final String buildInClause(short[] x) {
		// A null array gives null rather than a clause, so callers must check before
		// concatenating.
		if (x == null) {
			return null;
		}
		// An empty array gives " in (-1)", which keeps the SQL valid while matching no row that
		// uses -1 as an id.
		if (x.length == 0) {
			return " in (-1)";
		}

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(" in ("); //$NON-NLS-1$
		int i;
		// Appends all but the last element with a trailing comma, then the last with the closing
		// parenthesis; for {3,5} the result is " in (3,5)".
		for (i = 0; i < x.length - 1; i++) {
			stringBuffer.append(x[i]).append(","); //$NON-NLS-1$
		}
		stringBuffer.append(x[i]).append(")"); //$NON-NLS-1$
		return stringBuffer.toString();
	}

	/**
	 * Build an IN clause from a collection of longs
	 *
	 * @param x
	 * @return String
	 */
	public final static String buildInClause(Collection<Long> x)
	        throws IBMSlmException {
		// Unlike the short[] overload, this one rejects null or empty input with an exception and
		// emits only the parenthesised list without the "in" keyword; for [1,2] it returns " ( 1,2
		// ) ".
		if (x == null || x.size() == 0) {
			throw new IBMSlmException(
			        "Param to buildInClause method should not be empty");
		}

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(" ( "); //$NON-NLS-1$
		// The separator starts empty and becomes a comma after the first element, so no leading or
		// trailing comma appears.
		String prefix = ""; //$NON-NLS-1$
		for (Number n : x) {
			stringBuffer.append(prefix);
			prefix = ","; //$NON-NLS-1$
			stringBuffer.append(n);
		}
		stringBuffer.append(" ) "); //$NON-NLS-1$

		return stringBuffer.toString();
	}

	public static final String buildGmtExtendedBetweenClause(String tableName, String startTimestampField, String endTimestampField, Date startDate, Date endDate) {
		// Builds an overlap test between the interval [startDate, endDate] and a row's [start
		// field, end field]: a row matches when its end is not before startDate and its start is
		// not after endDate, with both dates rendered as GMT literals by the inherited
		// printGmtDate.
		return "(" + printGmtDate(startDate) + " <=" + tableName + "." + endTimestampField + " and " +
		       printGmtDate(endDate) + " >= " + tableName + "." + startTimestampField + ") ";
	}

	/**
	 * Method to close a statement object
	 *
	 * @param stmt
	 */
	public static void close(Statement stmt) {
		// Null-tolerant close that swallows any SQLException, so it can sit in finally blocks
		// without hiding the original error.
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * Method to close a resultSet
	 *
	 * @param rs
	 */
	public static void close(ResultSet rs) {
		// Same null check and silent failure as the Statement overload.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException sqle) {
			}
		}
	}

	public final static void forceNextResultSet(ResultSet rs)
	        throws SQLException {
		// Advances the cursor and fails with SQLState 02000 when no row is left, so callers can
		// read columns right after this call without their own next() check.
		if (!rs.next()) {
			throw new SQLException("ResultSet has no more elements", //$NON-NLS-1$
			        JDBC_NO_ROWS_SQL_STATE_ERROR_CODE);
		}
	}

	/**
	 * Does nothing for a null exception; otherwise logs the caller's message together with the SQL
	 * message, vendor error code and SQLState on separate lines.
	 */
	public static void traceSQLException(SQLException sqle, String message) {
		if (sqle != null) {
			String msg = "SQLException -> Message       : " + message + //$NON-NLS-1$
			        "\n             -> SQL message   : " + sqle.getMessage() + //$NON-NLS-1$
			        "\n             -> SQL errorcode : " + sqle.getErrorCode() + //$NON-NLS-1$
			        "\n             -> SQL state     : " + sqle.getSQLState(); //$NON-NLS-1$
			LT.error(msg, sqle);
		}
	}

	public static int executeUpdate(String query, Connection connection)
	        throws SQLException {
		Statement stmt = null;
		final String METHOD = "executeUpdate"; //$NON-NLS-1$
		try {
			// Measures the wall-clock time of statement creation and execution for the trace line;
			// the statement is closed in finally whether the update succeeds or throws.
			long time1 = System.currentTimeMillis();
			stmt = connection.createStatement();
			int returnValue = stmt.executeUpdate(query);
			long time2 = System.currentTimeMillis();

			LT.trace(CLASSNAME, METHOD,
			        "query: " + query + "\n took: " + (time2 - time1) //$NON-NLS-1$ //$NON-NLS-2$
			                + " milliseconds"); //$NON-NLS-1$
			return returnValue;
		} finally {
			close(stmt);
		}
	}

	public final static void executeStatement(Connection conn, String sqlString)
	        throws SQLException {
		final String METHOD = "executeStatement(Connection,String)"; //$NON-NLS-1$
		// The exit trace is reached only on success; an exception from execute skips it after the
		// try-with-resources closes the statement.
		LT.enter(CLASSNAME, METHOD + " sql=" + sqlString); //$NON-NLS-1$

		try (Statement stmt = conn.createStatement()) {
			stmt.execute(sqlString);
		}

		LT.exit(CLASSNAME, METHOD);
	}

	public final static int executeUpdate(PreparedStatement stmt)
	        throws SQLException {

		// Runs an already bound prepared statement and returns the driver's row count; the
		// statement is not closed here and stays owned by the caller.
		int count = stmt.executeUpdate();

		return count;
	}

	public static void createTable(String createSql, Connection conToUse)
	        throws SQLException {
		final String METHOD = "createTable(String,Connection)"; //$NON-NLS-1$
		LT.enter(CLASSNAME, METHOD);

		Statement stmt = null;

		// The debug checks keep the SQL text from being concatenated unless debug logging is on.
		if (LT.isDebugLoggingMode())
			LT.debug(CLASSNAME, METHOD, "Create sql: " + //$NON-NLS-1$
			        createSql);

		try {
			stmt = conToUse.createStatement();
			stmt.executeUpdate(createSql);
			if (LT.isDebugLoggingMode())
				LT.debug(CLASSNAME, METHOD, "created table");
		} catch (SQLException sqle) {
			// Logs the failure and rethrows the same SQLException; the finally block still closes
			// the statement.
			LT.error(CLASSNAME, METHOD + " - Unable to create table", sqle); //$NON-NLS-1$
			throw sqle;
		} finally {
			close(stmt);
		}
		LT.exit(CLASSNAME, METHOD);
	}

	public final static Byte getByte(ResultSet rs, int paramIndex)
	        throws SQLException {
		// JDBC getByte reads SQL NULL as 0, so a NULL column yields the Byte 0, not null.
		return new Byte(rs.getByte(paramIndex));
	}

	public final static void setObject(PreparedStatement statement, int position, Object value)
	        throws SQLException {
		statement.setObject(position, value);
	}

	// TODO Maybe we can use Boolean instead of short to represent booleans in DB
	public final static void setBoolean(PreparedStatement statement, int position, boolean value)
	        throws SQLException {
		// Booleans are stored as a short: true becomes 1 and false becomes 0, which matches
		// getBoolean below.
		short booleanValue = value ? (short) 1 : (short) 0;
		statement.setShort(position, booleanValue);
	}

	// TODO Maybe we can use Boolean instead of short to represent booleans in DB
	public final static Boolean getBoolean(ResultSet rs, int paramIndex)
	        throws SQLException {
		// Only a stored 1 reads as true; 0, any other number, and SQL NULL (read by getShort as 0)
		// all give false.
		return new Boolean(rs.getShort(paramIndex) == 1);
	}

	public static int getInteger(ResultSet rs, int paramIndex) throws SQLException {
		return rs.getInt(paramIndex);
	}

	public static Integer getOptInteger(ResultSet rs, int paramIndex) throws SQLException {
		// getInt returns 0 for SQL NULL, so wasNull must be checked right after reading this
		// column to tell a stored 0 apart from NULL.
		int ret = rs.getInt(paramIndex);
		if (rs.wasNull()) {
			return null;
		}
		return new Integer(ret);
	}

	public final static long getLong(ResultSet rs, int i) throws SQLException {
		return rs.getLong(i);
	}

	public static Long getOptLong(ResultSet rs, int paramIndex) throws SQLException {
		// Same NULL detection as getOptInteger, using wasNull straight after the read.
		long ret = rs.getLong(paramIndex);
		if (rs.wasNull()) {
			return null;
		}
		return ret;
	}

	public static Short getShort(ResultSet rs, int paramIndex) throws SQLException {
		// Unlike getOptShort, SQL NULL comes back as 0 here because getShort does not report NULL.
		return rs.getShort(paramIndex);
	}

	public static Short getOptShort(ResultSet rs, int paramIndex) throws SQLException {
		short ret = rs.getShort(paramIndex);
		if (rs.wasNull()) {
			return null;
		}
		return ret;
	}

	public static String getString(ResultSet rs, int paramIndex)
	        throws SQLException {
		return rs.getString(paramIndex);
	}

	/**
	 * Method to manage NULL on String
	 */
	public static String getOptString(ResultSet rs, int paramIndex) throws SQLException {
		// JDBC getString already returns null for SQL NULL, so this reads the column with no extra
		// check.
		return rs.getString(paramIndex);
	}

	/**
	 * Reads a character column, returning null when the value is SQL NULL
	 */
	public static String getOptCString(ResultSet rs, int paramIndex) throws SQLException {
		// The wasNull check gives the same result as getOptString, since getString already yields
		// null for SQL NULL.
		String ret = rs.getString(paramIndex);
		if (rs.wasNull())
			return null;
		else
			return ret;
	}

	/**
	 * generic calls on PreparedStatement
	 */
	public final static void setNull(PreparedStatement stmt, int position, int typeName)
	        throws SQLException {
		stmt.setNull(position, typeName);
	}

	public final static void setLong(PreparedStatement stmt, int position, long value)
	        throws SQLException {
		stmt.setLong(position, value);
	}

	public final static void setOptLong(PreparedStatement stmt, int position, Long value)
	        throws SQLException {

		// A null value is bound as a typed BIGINT NULL; a non-null value is unboxed and bound as a
		// long.
		if (value == null)
			setNull(stmt, position, Types.BIGINT);
		else
			setLong(stmt, position, value.longValue());
	}

	public final static void setInteger(PreparedStatement stmt, int position, int value)
	        throws SQLException {
		stmt.setInt(position, value);
	}

	public final static void setOptInteger(PreparedStatement stmt, int position, Integer value)
	        throws SQLException {
		// A null value is bound as an INTEGER NULL, otherwise the int value is bound.
		if (value == null)
			setNull(stmt, position, Types.INTEGER);
		else
			setInteger(stmt, position, value.intValue());
	}

	/**
	 * The binding method depends on the database type reported by DbAccess at call time.
	 */
	public final static void setString(PreparedStatement stmt, int position,
	        String value) throws SQLException {
		// DB2 uses setString, other databases use setNString.
		if (DbAccess.isDB2()) {
			stmt.setString(position, value);
		} else {
			stmt.setNString(position, value);
		}
	}

	public final static void setOptString(PreparedStatement stmt, int position, String value)
	        throws SQLException {
		// A null value is bound as a VARCHAR NULL; otherwise setString picks setString or
		// setNString by database type.
		if (value == null)
			setNull(stmt, position, Types.VARCHAR);
		else
			setString(stmt, position, value);
	}

	public final static Timestamp getGmtTimestamp(ResultSet rs, int paramIndex)
	        throws SQLException {
		// read the timestamp using the GMT calendar
		Timestamp timestamp = rs.getTimestamp(paramIndex, GMT_CAL);
		// wasNull decides whether the column was SQL NULL, and null is then returned whatever the
		// driver produced.
		if (rs.wasNull())
			return null;
		return timestamp;
	}

	public final static void setGmtTimestamp(PreparedStatement stmt, int position, Timestamp value)
	        throws SQLException {
		// Non-null values are bound with the GMT calendar, so the stored wall-clock time is the
		// GMT rendering of the instant.
		if (value == null)
			setNull(stmt, position, Types.TIMESTAMP);
		else
			stmt.setTimestamp(position, value, GMT_CAL);
	}

	/**
	 * implement getGmtTimeStamp so that it returns a Date
	 */
	public final static Date getGmtTimestampAsDate(ResultSet rs, int i) throws SQLException {
		// Reads through getGmtTimestamp and copies only the millisecond time into a
		// java.util.Date, so sub-millisecond nanos are dropped.
		Timestamp ret = getGmtTimestamp(rs, i);
		if (ret == null)
			return null;
		else
			return new Date(ret.getTime());
	}

	public final static void setGmtTimestamp(PreparedStatement statement,
	        int position, Date value) throws SQLException {
		// Converts a non-null Date into a Timestamp with the same milliseconds; null stays null
		// and is bound as a TIMESTAMP NULL by the other overload.
		Timestamp tsmp = null;
		if (value != null)
			tsmp = new Timestamp(value.getTime());
		setGmtTimestamp(statement, position, tsmp);
	}

	public final static Date getDate(ResultSet rs, int i) throws SQLException {
		// The date is read with the GMT calendar; a NULL column gives null, otherwise a plain
		// java.util.Date with the same milliseconds.
		java.sql.Date ret = rs.getDate(i, GMT_CAL);
		return ret == null ? null : new Date(ret.getTime());
	}

	public final static void setDate(PreparedStatement statement, int position, Date value)
	        throws SQLException {
		// Null binds a DATE NULL; otherwise the value is converted to java.sql.Date and bound with
		// the GMT calendar, mirroring getDate.
		if (value == null)
			statement.setNull(position, Types.DATE);
		else {
			java.sql.Date date = new java.sql.Date(value.getTime());
			statement.setDate(position, date, GMT_CAL);
		}
	}

	public final static void setShort(PreparedStatement stmt, int position, Short value)
	        throws SQLException {
		// The value must not be null because it is unboxed directly; use setOptShort when NULL is
		// possible.
		stmt.setShort(position, value.shortValue());
	}

	public final static void setOptShort(PreparedStatement stmt, int position, Short value)
	        throws SQLException {
		// A null value is bound as SMALLINT NULL, otherwise the unboxed short is bound.
		if (value == null)
			setNull(stmt, position, Types.SMALLINT);
		else
			stmt.setShort(position, value.shortValue());

	}

	// doubles every apostrophe in the string
	static final String printString(String s) {
		// Returns the input unchanged when it contains no apostrophe, so the buffer is built only
		// when escaping is needed.
		int index = s.indexOf(APO);
		if (index == -1)
			return s;
		StringBuffer buffer = new StringBuffer(s.length() + 1);
		int offset = 0;
		// Each pass copies the text up to the next apostrophe, adds one extra apostrophe, and sets
		// offset to that apostrophe so it is copied again in the next chunk; for "a'b" the result
		// is "a''b".
		for (; index != -1; index = s.indexOf(APO, index + 1)) {
			buffer.append(s.substring(offset, index));
			buffer.append(APO);
			offset = index;
		}
		// Appends the remainder, which starts at the last apostrophe found, completing its
		// doubling.
		buffer.append(s.substring(offset));
		return buffer.toString();
	}

	public static final String printMaxTimestamp() {
		// Returns a quoted timestamp literal ready to embed directly in SQL text as an upper
		// bound.
		return "'9999-12-31 23:59:59.997'"; //$NON-NLS-1$
	}

	public final static String getChar(ResultSet rs, int i) throws SQLException {
		// The column must not be SQL NULL, since the string is trimmed directly; trimming removes
		// the padding of fixed-width character columns.
		return rs.getString(i).trim();
	}

	public static void addBatchUpdate(PreparedStatement statement)
	        throws SQLException {
		// Queues the currently bound parameters; sendBatchUpdate later executes everything queued
		// on this statement.
		statement.addBatch();
	}

	/**
	 * Sums positive per-statement counts as rows updated and counts zero, SUCCESS_NO_INFO and
	 * EXECUTE_FAILED entries separately for the debug line; for [3, 0, SUCCESS_NO_INFO] it logs
	 * updates=3, nothing=1, Unknown=1, wrong=0 and returns 3.
	 */
	private static int logBatchUpdate(int[] batchResult) {

		int countUpdate = 0;
		int countWrong = 0;
		int countNothing = 0;
		int countUnknown = 0;

		for (int i = 0; i < batchResult.length; i++) {
			if (batchResult[i] > 0) {
				countUpdate += batchResult[i];
			} else if (batchResult[i] == 0) {
				countNothing++;
			} else if (batchResult[i] == Statement.SUCCESS_NO_INFO) {
				countUnknown++;
			} else if (batchResult[i] == Statement.EXECUTE_FAILED) {
				countWrong++;
			}
		}

		if (LT.isDebugLoggingMode()) {
			LT.debug(CLASSNAME, "logBatchUpdate", "Batch result: updates=" //$NON-NLS-1$ //$NON-NLS-2$
			        + countUpdate + ", nothing=" + countNothing + //$NON-NLS-1$
			        ", Unknown=" + countUnknown + ", wrong=" + countWrong); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return countUpdate;

	}

	/**
	 * Lock strength for lockTableTryMultipleTimes: SHARE calls the provider's lockTableShare,
	 * EXCLUSIVE its lockTable.
	 */
	public enum LockMode {
		SHARE,
		EXCLUSIVE
	}

	/**
	 * Convenience overload that always requests an EXCLUSIVE lock.
	 */
	public static final void lockTableTryMultipleTimes(Connection conn, String tableName, int triesNumber, boolean ignoreIfFailed) throws IBMSlmException {
		lockTableTryMultipleTimes(conn, tableName, triesNumber, ignoreIfFailed, LockMode.EXCLUSIVE);
	}

	public final static void lockTableTryMultipleTimes(Connection conn, String tableName, int triesNumber, boolean ignoreIfFailed, LockMode mode)
	        throws IBMSlmException {
		final String METHOD = "lockTableTryMultipleTimes(Connection,String,int,boolean)"; //$NON-NLS-1$

		int currentTryNumber = 0;

		boolean success = false;
		// Retries until a lock is obtained or the tries run out; with triesNumber 3, attempts 1
		// and 2 fail, sleep one second each, and a third failure ends the loop. A triesNumber of 1
		// or less allows a single attempt.
		while (!success) {
			currentTryNumber++;
			try {
				switch (mode) {
					case SHARE:
						providers.get(DbAccess.getDBType()).lockTableShare(conn, tableName);
						break;
					case EXCLUSIVE:
						providers.get(DbAccess.getDBType()).lockTable(conn, tableName);
						break;
					default:
						throw new AssertionError("Not known lock mode: " + mode);
				}
				success = true;
			} catch (SQLException e) {
				if (triesNumber > currentTryNumber) {
					if (LT.isDebugLoggingMode())
						LT.debug(
						        CLASSNAME,
						        METHOD,
						        "Attempt to lock the table " + tableName + " failed at the " + currentTryNumber + ". time");
					//try again in one second
					try {
						Thread.sleep(1000);
					} catch (Exception ex) {
					}
				} else {
					// After the final failure the error is converted and thrown, unless
					// ignoreIfFailed is set, in which case the loop ends as if it had succeeded
					// and the caller proceeds without the lock.
					if (!ignoreIfFailed) {
						throw SqlUtility.sqlToIBMSlmException(e);
					} else {
						success = true;
					}
				}
			}
		}
	}

	/**
	 * drops the specified table.
	 *
	 * @param tableName
	 *            name of the table to drop.
	 * @param connection
	 *            Connection object.
	 * @throws IBMSlmException
	 */
	public static void dropTable(String tableName, Connection connection, boolean ifCheckExistence) throws IBMSlmException {
		LT.enter(CLASSNAME, "dropTable(String,Connection,boolean)"); //$NON-NLS-1$
		if (LT.isDebugLoggingMode())
			LT.debug(CLASSNAME, "dropTable(String,Connection,boolean)", //$NON-NLS-1$
			        "tableName=" + tableName); //$NON-NLS-1$

		Statement stmt = null;
		try {
			boolean tableExist = true;

			// When the existence check is skipped the table is dropped unconditionally, so a
			// missing table makes the drop fail and surfaces as IBMSlmException.
			if (ifCheckExistence) {
				tableExist = checkTableExistence(tableName, connection);
			}
			if (LT.isDebugLoggingMode()) {
				LT.debug(CLASSNAME, "dropTable", "tableExistence=" + tableExist);
			}
			if (tableExist) {
				stmt = connection.createStatement();
				stmt.executeUpdate("drop table " + tableName); //$NON-NLS-1$
			}

			if (LT.isDebugLoggingMode()) {
				LT.debug(CLASSNAME,
				        "dropTable(String,Connection,boolean)", "table dropped"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// The exit trace is written only when no SQLException occurred; failures are converted
			// through SqlUtility and the statement is closed in finally.
			LT.exit(CLASSNAME, "dropTable(String,Connection,boolean)"); //$NON-NLS-1$
		} catch (SQLException sqle) {
			throw SqlUtility.sqlToIBMSlmException(sqle);
		} finally {
			close(stmt);
		}
	}

	/**
	 * drops the specified View.
	 *
	 * @param viewName
	 *            name of the View to drop.
	 * @param connection
	 *            Connection object.
	 * @throws SQLException
	 */
	public static void dropView(String viewName, Connection connection, boolean ifCheckExistence) throws SQLException {
		LT.enter(CLASSNAME, "dropView(String,Connection,boolean)"); //$NON-NLS-1$
		if (LT.isDebugLoggingMode()) {
			LT.debug(CLASSNAME, "dropView(String,Connection,boolean)", "viewName=" + viewName);
		}

		Statement stmt = null;
		try {
			boolean viewExist = true;

			// Same flow as dropTable, but failures are logged and rethrown as the original
			// SQLException instead of being converted.
			if (ifCheckExistence) {
				viewExist = checkViewExistence(viewName, connection);
			}
			if (LT.isDebugLoggingMode()) {
				LT.debug(CLASSNAME, "dropView", "viewExistence=" + viewExist);
			}
			if (viewExist) {
				stmt = connection.createStatement();
				stmt.executeUpdate("drop view " + viewName); //$NON-NLS-1$
			}

			if (LT.isDebugLoggingMode()) {
				LT.debug(CLASSNAME,
				        "dropView(String,Connection,boolean)", "view dropped");
			}

			LT.exit(CLASSNAME, "dropView(String,Connection,boolean)"); //$NON-NLS-1$
		} catch (SQLException sqle) {
			LT.error("dropView(String,Connection,boolean)", sqle); //$NON-NLS-1$
			throw sqle;
		} finally {
			close(stmt);
		}
	}

	public static int sendBatchUpdate(PreparedStatement statement)
	        throws SQLException {

		int[] countedRows = null;

		try {
			// A BatchUpdateException whose SQLState is 02000 or 00000 is treated as a batch that
			// modified nothing and its partial update counts are used; any other state is
			// rethrown.
			countedRows = statement.executeBatch();
		} catch (BatchUpdateException bue) {
			String sqlState = bue.getSQLState();
			if (sqlState != null && (sqlState.equals(JDBC_NO_ROWS_SQL_STATE_ERROR_CODE) || sqlState.equals(JDBC_SQL_STATE_OK))) {
				if (LT.isDebugLoggingMode())
					LT.debug(CLASSNAME, "sendBatchUpdate", //$NON-NLS-1$ 
					        " A batch update with no modification has been performed"); //$NON-NLS-1$
				countedRows = bue.getUpdateCounts();
			} else
				throw bue;
		}

		// Returns the total of positive update counts as computed by logBatchUpdate.
		return logBatchUpdate(countedRows);
	}

	public final static boolean checkViewExistence(String viewName, Connection connection) throws SQLException {
		// The existence checks and the operations below hold no logic of their own; each forwards
		// to the provider registered for the current database type.
		return providers.get(DbAccess.getDBType()).checkViewExistence(viewName, connection);
	}

	public final static boolean checkTableExistence(String tableName, Connection connection) throws SQLException {
		return providers.get(DbAccess.getDBType()).checkTableExistence(tableName, connection);
	}

	public final static boolean checkIndexExistence(String indexName, Connection connection) throws SQLException {
		return providers.get(DbAccess.getDBType()).checkIndexExistence(indexName, connection);
	}

	/**
	 * Returns the current GMT timestamp from DB.
	 * 
	 * @param conn
	 * @return
	 * @throws SQLException
	 * @throws IBMSlmException
	 */
	public static Timestamp getCurrentGmtTimestamp(Connection conn) throws SQLException, IBMSlmException {
		return providers.get(DbAccess.getDBType()).getCurrentGmtTimestamp(conn);
	}

	/**
	 * Runs RUNSTATS on the specified table.
	 *
	 * @param conn
	 * @param tableName
	 */
	public static void runRunstatsOnTable(Connection conn, String tableName) {
		try {
			// A failure to collect statistics is only logged at info level and never stops the
			// caller.
			providers.get(DbAccess.getDBType()).runRunstatsOnTable(conn, tableName);
		} catch (SQLException e) {
			LT.info(CLASSNAME,
			        "runRunstatsOnTable","Running statistics on table: "+tableName+"failed due to exception: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static void revalidateObjects(Connection conn, String objectType, String objectSchema, String objectName) throws SQLException {
		providers.get(DbAccess.getDBType()).revalidateObjects(conn, objectType, objectSchema, objectName);
	}

	public static void deleteColumn(Connection conn, String tableName, String columnName) throws SQLException {
		providers.get(DbAccess.getDBType()).deleteColumn(conn, tableName, columnName);
	}

	public static void addColumn(Connection conn, String tableName, String columnName, String columnType) throws SQLException {
		providers.get(DbAccess.getDBType()).addColumn(conn, tableName, columnName, columnType);
	}

	public static void renameIndex(Connection conn, String tableName, String schemaName, String oldName, String newName) throws SQLException {
		providers.get(DbAccess.getDBType()).renameIndex(conn, tableName, schemaName, oldName, newName);
	}

	public static void renameTable(Connection con, String oldName, String newName) throws SQLException {
		providers.get(DbAccess.getDBType()).renameTable(con, oldName, newName);
	}

	public static void disableLockEscalationOnTable(Connection con, String tableName) throws SQLException {
		providers.get(DbAccess.getDBType()).disableLockEscalationOnTable(con, tableName);
	}

	public static void enableLockEscalationOnTable(Connection con, String tableName) throws SQLException {
		providers.get(DbAccess.getDBType()).enableLockEscalationOnTable(con, tableName);
	}
}
