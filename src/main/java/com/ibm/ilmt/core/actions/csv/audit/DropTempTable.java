/*
 * Action that drops one table, by the exact name given, using the connection of the current
 * database transaction.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

public class DropTempTable extends AbstractAction {

	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	public static final String CLASS_NAME = CreateHwmTempTable.class.getName();

	private final String tableName;
	/**
	 * The name is stored before the null check, but a null still aborts construction with
	 * NullPointerException.
	 */
	public DropTempTable(String tableName) {
		this.tableName = tableName;
		if (tableName == null) {
			throw new NullPointerException();
		}
	}

	@Override
	protected void doAction() throws IBMSlmException {
		LT.enter(CLASS_NAME, "doAction()");

		// The connection comes from the transaction currently returned by the transaction manager;
		// the cast requires that transaction to be a DatabaseTransaction.
		DatabaseTransaction tr = (DatabaseTransaction) TransactionManagerFactory
			.getTransactionManager().getTransaction();
		DBUtility.dropTable(tableName, tr.getConnection(), false);
		LT.exit(CLASS_NAME, "doAction()");
	}

	public String getTableName() {
		return this.tableName;
	}
}
