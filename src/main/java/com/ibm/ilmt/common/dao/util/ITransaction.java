/*
 * Contract for a transaction that commits, rolls back, and reads or sets its isolation level.
 */
package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.exceptions.TransactionException;

public interface ITransaction {

	void commit() throws TransactionException;

	void rollback();

	/**
	 * The four isolation constants are distinct powers of two.
	 */
	public static final int ISOLATION_READ_UNCOMMITTED = 1;

	public static final int ISOLATION_READ_COMMITTED = 2;

	public static final int ISOLATION_REPEATABLE_READ = 4;

	public static final int ISOLATION_SERIALIZABLE = 8;


	public int getIsolation() throws TransactionException;


	public void setIsolation(int isolationLevel) throws TransactionException;

}
