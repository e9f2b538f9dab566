/*
 * Keeps track of which migration script files have been applied to a database schema, in a
 * schema_migrations table holding one filename per row. Every SQL constant carries a %SCHEMA%
 * token, which prepareQuery replaces with the caller's schema name before the statement is
 * prepared; on DB2 the name is upper-cased. runSQLScrip is the main path: it makes sure the schema
 * exists, runs each statement of a script on one connection, records the given filenames through
 * insert, and then commits or rolls back. The other public methods let callers list recorded
 * files, test a single file, or check for the schema and table.
 */
package com.ibm.ilmt.migrator.dao;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to handle Schema Migrator Table
 *
 */
public class SchemaMigratorDAO extends DAO {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	public static final String CLASS_NAME = SchemaMigratorDAO.class.getName();

	/**
	 * Placeholder token in every SQL constant below; prepareQuery swaps it for the real schema
	 * name.
	 */
	private static final String SCHEMA_NAME = "%SCHEMA%";
	private static final String TABLE_NAME = SCHEMA_NAME + ".schema_migrations ";

	private static final String SQL_GET_MIGRATION_BY_FILENAME =
			" SELECT filename " + " FROM " + TABLE_NAME + " WHERE filename = ?";
	private static final String SQL_GET_MIGRATIONS =
			" SELECT filename " + " FROM " + TABLE_NAME + " ORDER by filename ASC ";
	private static final String SQL_INSERT_MIGRATION =
			" INSERT INTO " + TABLE_NAME + " (filename) VALUES( ? ) ";
	/**
	 * Filename is the primary key, so recording the same file twice makes the insert fail.
	 */
	private static final String SQL_CREATE_SCHEMA_MIGRATIONS_TABLE =
			" CREATE TABLE " + TABLE_NAME + "( filename VARCHAR(255) NOT NULL , PRIMARY KEY (filename))";

	private static final String SQL_CREATE_SCHEMA = " CREATE SCHEMA " + SCHEMA_NAME;
	/**
	 * Both existence checks return a single count row, which schemaExist compares against zero;
	 * the schema name is substituted into the quoted literal as text rather than bound as a
	 * parameter.
	 */
	private static final String SQL_SCHEMA_EXISTS_MSSQL = " SELECT COUNT(1) AS found" + " FROM sys.schemas WHERE name = '" + SCHEMA_NAME + "'";
	private static final String SQL_SCHEMA_EXISTS_DB2 = " SELECT COUNT(1) as found" + " FROM syscat.schemata WHERE SCHEMANAME = '" + SCHEMA_NAME + "'";

	/**
	 * Picked once when the class loads, so the database type is fixed for the life of the class.
	 */
	private static final String SQL_SCHEMA_EXISTS = isDB2() ? SQL_SCHEMA_EXISTS_DB2 : SQL_SCHEMA_EXISTS_MSSQL; 

	/**
	 * replace schema name into query
	 */
	private String prepareQuery(String schemaName, String q) throws IBMSlmException {
		// Example: schema ilmt on DB2 turns '%SCHEMA%.schema_migrations' into
		// 'ILMT.schema_migrations', while on other databases the name keeps its case. The token is
		// used as a regular expression, which works because % has no special meaning there.
		return q.replaceAll(SCHEMA_NAME, isDB2() ? schemaName.toUpperCase() : schemaName);
	}

	/**
	 * Checks if migration file has been already applied. 
	 * 
	 * @return true if migration has been already applied to schema
	 */
	public boolean isMigrationFileProcessed(String schemaName, String fileName) throws IBMSlmException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean result = false; // not processed by default

		try {
			Connection con = getConnection();
			String query = prepareQuery(schemaName, SQL_GET_MIGRATION_BY_FILENAME);
			LT.debug("\n" + "SQL: " + query + "\n");
			stmt = con.prepareStatement(query);
			DBUtility.setString(stmt, 1, fileName);
			rs = stmt.executeQuery();

			// Any matching row counts as processed; the filename column itself is not read.
			if(rs.next()) {
				result = true; // file already processed
			}
		} catch (SQLException e) {
			throw new IBMSlmException(SqlUtility.sqlToIBMSlmException(e));
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return result;
	}

	/**
	 * @return all migrations taken from database
	 */
	public List<SchemaMigrationVO> findAll(String schemaName) throws IBMSlmException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Rows arrive sorted by filename ascending; an empty table yields an empty list, not null.
		List<SchemaMigrationVO> result = new LinkedList<SchemaMigrationVO>();

		try {
			Connection con = getConnection();

			String query = prepareQuery(schemaName, SQL_GET_MIGRATIONS);
			LT.debug("\n" + "SQL: " + query + "\n");

			stmt = con.prepareStatement(query);
			rs = stmt.executeQuery();
			while(rs.next()) {
				SchemaMigrationVO vo = new SchemaMigrationVO(rs.getString(1));
				result.add(vo);
			}
		} catch (SQLException e) {
			throw new IBMSlmException(SqlUtility.sqlToIBMSlmException(e));
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return result;
	}
	
	public void checkAndCreateMigrator(String schemaName) throws IBMSlmException {	
		// Creates the schema only when it is missing, then always attempts to create the table.
		if(!schemaExist(schemaName)) {
			runQuery(schemaName, prepareQuery(schemaName, SQL_CREATE_SCHEMA));
		}

		// create schema migration table to check if migrations has been already processed
		try {
			// Any failure here, including a table that is already present, is reported with the
			// fixed message below, and the original cause is not attached.
			runQuery(schemaName, prepareQuery(schemaName, SQL_CREATE_SCHEMA_MIGRATIONS_TABLE));
		} catch (IBMSlmException e) {
			// creation failed, report that the table already exists
			throw new IBMSlmException("Schema or schema migration already exists");
		} 
	}

	private void runQuery(String schemaName, String query) throws IBMSlmException {
		
		Connection con = null;
		
		con = getConnection();
		PreparedStatement stmt = null;
		try {
			// Callers already pass a prepared query, so this second replacement finds no token and
			// leaves the text unchanged.
			query = prepareQuery(schemaName, query);
			stmt = con.prepareStatement(query);
			LT.debug("\n" + "SQL: " + query + "\n");
			stmt.executeUpdate();
			DBUtility.close(stmt);
		} catch (SQLException e) {
			throw new IBMSlmException(SqlUtility.sqlToIBMSlmException(e));
		} finally {
			DBUtility.close(stmt);
		}
	}
	

	public void insert(String schemaName, SchemaMigrationVO pVO) throws IBMSlmException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = getConnection();

		try {
			// Writes one tracking row; an SQLException, such as one from a duplicate filename, is
			// logged and converted before it is rethrown.
			stmt = con.prepareStatement(prepareQuery(schemaName, SQL_INSERT_MIGRATION));
			DBUtility.setString(stmt, 1, pVO.filename);
			DBUtility.executeUpdate(stmt);
			DBUtility.close(rs);
		} catch (SQLException e) {
			LT.error("doInsert", e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(rs);
		}
	}
	
	/**
	 * Check schema existence
	 * @return true if schema exist
	 */
	public boolean schemaExist(String schemaName) throws IBMSlmException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int schemaFound = 0;
		try {
			stmt = getConnection().prepareStatement(prepareQuery(schemaName, SQL_SCHEMA_EXISTS));
			rs = stmt.executeQuery();
			// COUNT returns exactly one row; the loop keeps its value, and the method reports true
			// for any count above zero.
			while (rs.next()) {
				schemaFound = DBUtility.getInteger(rs, 1);
			}
		} catch (SQLException e) {
			LT.error(CLASS_NAME, "check schema", e);
			throw new IBMSlmException(SqlUtility.sqlToIBMSlmException(e));
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return schemaFound > 0;
	}

	/**
	 * remove trailing ';' character for DB2
	 */
	private String cleanQuery(String q) {
		String sql = q.trim();
		if(isDB2()) {
			// Only one trailing semicolon is stripped, after trimming, so 'DROP TABLE t; ' becomes
			// 'DROP TABLE t' on DB2 and stays 'DROP TABLE t;' elsewhere.
			sql = sql.replaceAll(";$", "");
		}
		return sql;
	}

	public boolean checkTableExistence(String schemaName) throws IBMSlmException, SQLException {
		// Checks the schema-qualified tracking table name through the shared utility, using the
		// current connection.
		return DBUtility.checkTableExistence(prepareQuery(schemaName, TABLE_NAME), getConnection());
	}

	/**
	 * run all SQL queries from single script
	 */
	public void runSQLScrip(String schemaName, SQLScript script, List<SchemaMigrationVO> migrationsToFire) throws IBMSlmException {
		String query = "";
		Connection con = getConnection();
		try {
			// create schema if not exist
			createSchemaIfNotExist(schemaName);

			// Statements run in script order on one connection; the first failure jumps to the
			// rollback below.
			for(String q : script) {
				query = cleanQuery(q);
				LT.debug("\n" + "SQL: " + query + "\n");

				DBUtility.executeUpdate(query, con);
			} 
			// Cleared so that a failure while recording migrations or committing is not blamed on
			// the last script statement.
			query = "";

			fillMigrations(schemaName, migrationsToFire);

			// Committed only after every script statement and every migration record has run
			// without throwing.
			con.commit();

		} catch (Exception e) {

			// Every exception, not only SQL errors, triggers a rollback and is wrapped together
			// with the failing statement text.
			try {
				// on error, make rollback on transaction and throw our own exception 	
				con.rollback();
			} catch (SQLException e1) {
				LT.error("could not proceed SQL: " + query, e);
			}
			LT.error("could not proceed SQL: " + query, e);
			throw new IBMSlmException("Query execution failed: " + query, e);
		}
	}

	/**
	 * Inserts one row per filename in list order; an empty list records nothing.
	 */
	private void fillMigrations(String schemaName, List<SchemaMigrationVO> migrationsToFire) throws IBMSlmException {
		for(SchemaMigrationVO migrationFile : migrationsToFire) {
			insert(schemaName, migrationFile);
		}
	}

	public void createSchemaIfNotExist(String schemaName) throws IBMSlmException {
		// When the schema already exists, the tracking table is not created here;
		// checkAndCreateMigrator re-checks the schema before creating it and the table.
		if(!schemaExist(schemaName)) {
			checkAndCreateMigrator(schemaName);
		}
	}

	/**
	 * Value object holding one tracked migration filename; toString returns the bare filename.
	 */
	public static class SchemaMigrationVO extends PersistentVO {

		private String filename;

		public SchemaMigrationVO(String filename) {
			super();
			this.filename = filename;
		}

		public SchemaMigrationVO() {
			super();
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		@Override
		public String toString() {
			return getFilename();
		}

		@Override
		public boolean equals(Object obj) {

			if (obj == null) {
				return false;
			}

			if (obj instanceof SchemaMigrationVO) {
				return ((SchemaMigrationVO)obj).getFilename().equals(this.getFilename());
			}

			if (obj instanceof String) {
				return this.getFilename().equals((String)obj);
			}

			if ((obj instanceof SchemaMigrationVO) == false) {
				return false;
			}

			if (obj == this) 
				return true;

			return false;

		}

	}


}
