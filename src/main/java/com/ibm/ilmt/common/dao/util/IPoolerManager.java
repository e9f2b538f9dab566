package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.exceptions.TransactionException;

import java.sql.Connection;

public interface IPoolerManager {
	/**
	 * Gets the connection.
	 */
	public Connection getConnection()
		throws TransactionException;


	/**
	 * Release the connection.
	 * 
	 * @param con connection to release
	 */
	public void releaseConnection(Connection con);

}
