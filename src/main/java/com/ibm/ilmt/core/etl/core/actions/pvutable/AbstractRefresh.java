/*
 * Base for refresh steps that subclasses implement through execute, with a helper that commits the
 * current transaction through the shared transaction manager.
 */
package com.ibm.ilmt.core.etl.core.actions.pvutable;

import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;

public abstract class AbstractRefresh {
	public abstract void execute(boolean aggressiveCommits)
			throws IBMSlmException;

	/**
	 * Manually commits data
	 * 
	 */
	protected void commitData() throws IBMSlmException {
		try {
			TransactionManagerFactory.getTransactionManager().commit();
		} catch (TransactionException exc) {
			// A TransactionException is rethrown as IBMSlmException, keeping its error code and
			// text parameters.
			throw new IBMSlmException(exc.getErrorCode(),
					exc.getImplementation().getTextParameters());
		}

	}
}
