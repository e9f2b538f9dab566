/*
 * Hands out one lazily created DatabaseTransactionManager, stored statically and returned on every
 * later call.
 */
package com.ibm.ilmt.common.dao.util;

import com.ibm.ilmt.common.util.copyright.Copyright;

public class TransactionManagerFactory {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static ITransactionManager transactionManager = null;

	public TransactionManagerFactory() {
	}
	
	public static ITransactionManager getTransactionManager() {
		// The check and assignment are not synchronized.
		if (transactionManager == null) {
			transactionManager = new DatabaseTransactionManager();
		}

		return transactionManager;
	}

}
