/*
 * Reads and writes named string settings in the ibm.control table, one value per name. getValue
 * and setValue each take a connection from the inherited getConnection, run one parameterised
 * statement and turn any SQLException into an IBMSlmException. load wraps getValue so that a
 * lookup by oid returns a ControlVO, with the setting name standing in as the oid. setValue only
 * changes rows that already exist and never creates one.
 */
package com.ibm.ilmt.core.dao.system;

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

public class ControlDAO extends DAO {
	
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	public static final String CLASS_NAME = ControlDAO.class.getName();

	private static final String TABLE_NAME = " ibm.control " ;
	
	private static final String SQL_GET_VALUE    = 
		" select value " +
		" from " + TABLE_NAME +
		" where name = ? ";

	private static final String SQL_SET_VALUE    = 
		" update " + TABLE_NAME +
		" set value = ? " + 
		" where name = ? ";

	/**
	 * Returns the value of the first matching row, or null when no row has this name; a stored
	 * null value also comes back as null, so the two cases look the same to callers.
	 */
	public String getValue(String name) throws IBMSlmException {
		LT.debug("getValue("+name+")");
		String result = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			con = getConnection() ;
			
			stmt = con.prepareStatement(SQL_GET_VALUE) ;
			DBUtility.setString(stmt, 1, name) ;
			
			rs = stmt.executeQuery() ;
			if (rs.next()) {
				result = rs.getString(1);
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs) ;
			DBUtility.close(stmt) ;
		}
		return result;
	}
	
	/**
	 * Parameter 1 is the new value and parameter 2 the name, following the set-then-where order of
	 * SQL_SET_VALUE; when no row has the name, nothing changes and no error is raised.
	 */
	public void setValue(String name, String value) throws IBMSlmException {
		LT.debug("setValue("+name+", " + value + ")");
		PreparedStatement stmt = null;
		Connection con = null;
		try {
			con = getConnection() ;
			
			stmt = con.prepareStatement(SQL_SET_VALUE) ;
			DBUtility.setString(stmt, 1, value);
			DBUtility.setString(stmt, 2, name);
			stmt.executeUpdate() ;
		} catch (SQLException e) {
			LT.error(CLASS_NAME, "setValue", e) ;
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt) ;
		}
	}
	
	/**
	 * Name and value pair built by load; the constructor fills both fields and leaves the
	 * inherited oid untouched.
	 */
	public static class ControlVO extends PersistentVO {
		private String name;
		private String value;

		public void setValue(String param) {
			value = param;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}
		
		public String toString() {
			return "(name="+name+", value="+value+")";
		}

		public ControlVO(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * Use the name as the oid
	 */
	public PersistentVO load(String oid) throws IBMSlmException {
		LT.debug("load("+oid+")");
		PersistentVO pvo = null;
		String value = getValue(oid);
		// A name with no row still yields a ControlVO whose value is null, so callers get null
		// from getValue() rather than a null VO.
		pvo = new ControlVO(oid, value);
		return pvo;
	}
}
