package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.TransactionException;

public interface ITransactionManager {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	void begin() throws TransactionException;

	void begin(String poolerName) throws TransactionException;

	void commit() throws TransactionException;

	void end();

	void end(String poolerName);
	
	/**
	 * Ends all transactions.
	 */
	void endAll();
	
	void rollback();

	ITransaction suspend();

	void resume(ITransaction transaction);


	ITransaction getTransaction();

	/**
	 * Gets the transaction isolation level.
	 * @return the isolation level
	 * @throws TransactionException
	 */
	public int getIsolation() throws TransactionException;


	/**
	 * Sets the transaction isolation level.
	 *
	 * @param isolationLevel new isolation level
	 * @throws TransactionException
	 */
	public void setIsolation(int isolationLevel) throws TransactionException;

}
