/*
 * Holds a process-wide map of current virtual machines keyed by UUID, loaded in one query by
 * initCache and dropped by cleanupCache. Lookups and updates lowercase the UUID with Locale.US, so
 * initCache must have run first; between cleanupCache and the next initCache the map is null.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.utils;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.util.ITransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.hwinventory.VMDAO;

import java.util.Locale;
import java.util.Map;

public class VirtualUUIDsCache {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static Map<String, VMDAO.VMCacheData> cache;

	/**
	 * Joins the caller's transaction when one is open; only when none exists does it begin, commit
	 * or roll back, and end its own, so an outer transaction stays under its owner's control.
	 */
	public static void initCache() throws IBMSlmException {
		LT.entry(VirtualUUIDsCache.class.getSimpleName(), "initCache");
		ITransactionManager tx_mgr = TransactionManagerFactory
				.getTransactionManager();
		ITransaction tr = null;
		try {
			tr = tx_mgr.getTransaction();
			if (tr == null) {
				tx_mgr.begin();
			}
			cache = DAOFactory.getOrCreate(VMDAO.class).findAllCurrentVMsCache();
			if (tr == null) {
				tx_mgr.commit();
			}
		} catch (TransactionException e) {
			if (tr == null) {
				tx_mgr.rollback();
			}
			LT.error("initCache", e); //$NON-NLS-1$
			// The TransactionException is logged and replaced by an IBMSlmException carrying a
			// message code.
			throw new IBMSlmException("CODDB2005E"); //$NON-NLS-1$
		} finally {
			if (tr == null) {
				tx_mgr.end();
			}
		}
		LT.debug("Virtual machines UUIDs cache initalizaed sucessfully, number of uuid cached: " + cache.size());
	}

	public static void cleanupCache() {
		cache = null;
	}

	public static boolean isUUIDPresent(String UUID) {
		if (UUID == null)
			return false;
		return cache.containsKey(UUID.toLowerCase(Locale.US));
	}

	public static VMDAO.VMCacheData getVMCacheData(String UUID) {
		synchronized (cache) {
		return cache.get(UUID.toLowerCase(Locale.US));
		}
	}

	public static void updateVMCacheData(String UUID, VMDAO.VMCacheData date) {
		synchronized (cache) {
			cache.put(UUID.toLowerCase(Locale.US), date);
		}
	}

}
