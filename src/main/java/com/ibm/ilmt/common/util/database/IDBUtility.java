package com.ibm.ilmt.common.util.database;

import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public interface IDBUtility {

	/**
	 * A method to test the existence of the provided table name in the DB
	 * returns true if table exists.
	 */
	boolean checkTableExistence(String tableName, Connection connection) throws SQLException;

	/**
	 * A method to test the existence of the provided view name in the DB
	 * returns true if view exists.
	 */
	boolean checkViewExistence(String viewName, Connection connection) throws SQLException;

	/**
	 * A method to test the existence of the provided index name in the DB
	 * returns true if index exists.
	 */
	boolean checkIndexExistence(String indexName, Connection connection) throws SQLException;

	/**
	 * Locks a table in exclusive mode.
	 * 
	 * @param connection
	 * @param tableName
	 * @throws SQLException
	 */
	void lockTable(Connection connection, String tableName) throws SQLException;

	/**
	 * Locks a table in share mode.
	 * 
	 * @param connection
	 * @param tableName
	 * @throws SQLException
	 */
	void lockTableShare(Connection connection, String tableName) throws SQLException;

	/**
	 * Returns the current GMT timestamp from DB.
	 * 
	 * @param connection
	 * @return
	 * @throws SQLException
	 * @throws IBMSlmException
	 */
	Timestamp getCurrentGmtTimestamp(Connection connection) throws SQLException, IBMSlmException;

	/**
	 * Runs statistics on the specified table.
	 * 
	 * @param connection
	 * @param tableName
	 * @throws SQLException
	 */
	void runRunstatsOnTable(Connection connection, String tableName) throws SQLException;

	void runAdvancedRunstatsOnTable(Connection connection, String tableName) throws SQLException;

	void revalidateObjects(Connection connection, String objectType, String objectSchema, String objectName) throws SQLException;

	void deleteColumn(Connection connection, String tableName, String columnName) throws SQLException;

	void addColumn(Connection connection, String tableName, String columnName, String columnType) throws SQLException;

	void renameIndex(Connection connection, String tableName, String schemaName, String oldName, String newName) throws SQLException;

	void renameTable(Connection connection, String oldName, String newName) throws SQLException;

	void disableLockEscalationOnTable(Connection connection, String tableName) throws SQLException;

	void enableLockEscalationOnTable(Connection connection, String tableName) throws SQLException;

}
