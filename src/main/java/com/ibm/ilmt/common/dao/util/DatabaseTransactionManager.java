/*
 * Keeps at most one database transaction per thread in a shared iterable thread-local and routes
 * begin, commit, rollback, isolation and release calls to the current thread's transaction. A
 * caller begins, works, commits or rolls back, then ends to release the connection and clear the
 * slot. Suspend and resume move a transaction out of and back into an empty slot. EndAll also
 * releases every other thread's registered transaction.
 */
package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;

import java.util.Iterator;

public class DatabaseTransactionManager implements ITransactionManager {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Static, so all manager instances share the same per-thread slots; entries for every thread
	 * are also visible through iteration.
	 */
	private static IterableThreadLocal<ITransaction> local = new IterableThreadLocal<ITransaction>();

	public DatabaseTransactionManager() {
	}

	
	/**
	 * Fails with a TransactionException if this thread already holds a transaction, so nested
	 * begins are not allowed; call end first.
	 */
	public void begin() throws TransactionException {
		DatabaseTransaction transaction = (DatabaseTransaction)local.get();

		if (transaction == null) {
			transaction = new DatabaseTransaction();
			local.set(transaction);

		} else {
			throw new TransactionException("CODDB3008E");
		}
	}

	
	public void begin(String poolerName) throws TransactionException {
		DatabaseTransaction transaction = (DatabaseTransaction)local.get();

		if (transaction == null) {
			transaction = new DatabaseTransaction(poolerName);
			local.set(transaction);

		} else {
			throw new TransactionException("CODDB3008E");
		}
	}

	
	/**
	 * Unlike rollback, commit without an active transaction throws IllegalStateException instead
	 * of doing nothing.
	 */
	public void commit() throws TransactionException {
		DatabaseTransaction transaction = (DatabaseTransaction)local.get();

		if (transaction == null) {
			throw new IllegalStateException("Try to commit a not existing transaction");

		} else {
			transaction.commit();
		}
	}

	
	/**
	 * Clearing the slot after release lets a later begin on this thread succeed; with no
	 * transaction this is a no-op.
	 */
	public void end() {
		DatabaseTransaction transaction = (DatabaseTransaction)local.get();

		if (transaction != null) {
			transaction.releaseConnection();
			local.set(null);
		}
	}

	
	public void end(String poolerName) {
		DatabaseTransaction transaction = (DatabaseTransaction)local.get();

		if (transaction != null) {
			transaction.releaseConnection(poolerName);
			local.set(null);
		}
	}
	
	
	/**
	 * Releases this thread's transaction first, then walks the remaining entries of all threads,
	 * releasing and removing each by value.
	 */
	public void endAll() {
		LT.info("Entering clear all");

		DatabaseTransaction trans = (DatabaseTransaction)local.get();

		if (trans != null) {
			LT.info("Clear connection for self");
			trans.releaseConnection();
    		local.set(null);
		}
		
		Iterator<ITransaction> i = local.iterator();
		while (i.hasNext()) {
			trans = (DatabaseTransaction) i.next();
			LT.info("Clear connection from collection");
			trans.releaseConnection();
			local.remove(trans);
		}
		
		LT.info("Exiting clear all");
	}
	
	
	public void rollback() {
		DatabaseTransaction transaction = (DatabaseTransaction)local.get();

		if (transaction != null) {
			transaction.rollback();
		}
	}

	
	/**
	 * Detaches and returns the current transaction, or null if there was none; the slot is left
	 * empty for a new begin or resume.
	 */
	public ITransaction suspend() {
		DatabaseTransaction transaction = (DatabaseTransaction)local.get();

		local.set(null);

		return transaction;
	}

	
	/**
	 * Resume requires an empty slot, so a transaction begun after suspend must be ended before the
	 * suspended one can be restored.
	 */
	public void resume(ITransaction transaction) {
        DatabaseTransaction tx = (DatabaseTransaction)local.get();

		if (tx != null) {
			throw new IllegalStateException("Cannot resume the transaction");

		} else {
			local.set(transaction);
		}
	}

	
	public ITransaction getTransaction() {
		return local.get();
	}

	
	public int getIsolation() throws TransactionException {
        DatabaseTransaction transaction = (DatabaseTransaction)local.get();

		if (transaction == null) {
			throw new IllegalStateException("Try to commit a not existing transaction");

		} else {
			return transaction.getIsolation();
		}
	}

	
	public void setIsolation(int isolationLevel) throws TransactionException {
        DatabaseTransaction transaction = (DatabaseTransaction)local.get();

		if (transaction == null) {
			throw new IllegalStateException("Try to commit a not existing transaction");

		} else {
			transaction.setIsolation(isolationLevel);
		}
	}

}
