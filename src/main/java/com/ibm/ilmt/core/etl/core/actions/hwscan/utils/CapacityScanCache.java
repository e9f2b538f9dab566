/*
 * Keeps per-day value-units table handlers built from the cached master table, keyed by the
 * GMT-midnight time in milliseconds. The constructor fills the map for four days around the
 * database's current date, then the map is only read. Lookups trim the caller's date to the same
 * midnight key and, on a miss, build a handler from the master table without storing it. The
 * constructor reuses a caller's transaction if one is active and otherwise opens, commits and ends
 * its own.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils;

import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.vut.IPLAValueUnitsTableHandler;
import com.ibm.ilmt.core.bl.vut.MasterVUT;
import com.ibm.ilmt.core.bl.vut.VUTBO;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapacityScanCache {

	static final String COPYRIGHT = Copyright.COPYRIGHT;//$NON-NLS-1$
	
	private static final String CLASS_NAME = CapacityScanCache.class.getName();

	private Map<Long, IPLAValueUnitsTableHandler> map = null;
	private MasterVUT masterVUT;
	
	/**
	 * Z linux machine types mapped to their model names.
	 */
	public Map<String, String> zLinuxMachinesTypesMap = new HashMap<String, String>() {
		{
			put("2828", "zEnterprise BC12");
			put("2827", "zEnterprise EC12"); 
			put("2818", "zEnterprise z114"); 
			put("2817", "System z196"); 
			put("2098", "System z10"); 
			put("2097", "System z10"); 
			put("2096", "System z9, z990, S/390"); 
			put("2094", "System z9, z990, S/390"); 
			put("2086", "System z9, z990, S/390"); 
			put("2084", "System z9, z990, S/390"); 
			put("2066", "System z9, z990, S/390"); 
			put("2064", "System z9, z990, S/390");
		}
	};
	/**
	 * constructor. creates a cache for PVU
	 * @throws IBMSlmException if the database access or the transaction fails
	 */
	public CapacityScanCache() throws IBMSlmException {
		LT.enter(CLASS_NAME, "CapacityScanCache()");//$NON-NLS-1$

		ITransactionManager txMgr = TransactionManagerFactory.getTransactionManager();
		ITransaction transaction = null;

		try {
			transaction = txMgr.getTransaction();
			// The same null check later decides commit and end, so a caller's transaction is never
			// committed or ended here.
			if (transaction == null) {
				txMgr.begin();
			}
			
			// Get masterVut
			masterVUT = VUTBO.getCachedMasterVUT();
	
			this.map = new HashMap<Long, IPLAValueUnitsTableHandler>();
			// The day comes from the database's GMT clock rather than the JVM clock, read through
			// the active transaction's connection.
			Date currentDate = new Date(DBUtility.getCurrentGmtTimestamp(((DatabaseTransaction) txMgr.getTransaction()).getConnection())
                    .getTime());
			
		    // The trimmed date becomes the map key, so lookups must trim the same way to hit.
		    DateUtil.trimHoursGMTCalendar(currentDate);

			List<ProcessorValue> processors = null;

			// Fill the cache for today, tomorrow, yesterday and the day before yesterday
			processors = masterVUT.getProcessorsForDate(currentDate);
			this.map.put(currentDate.getTime(), new IPLAValueUnitsTableHandler(processors));

			// currentDate is moved in place: with today D, the steps +1, -2, -1 give keys D, D+1,
			// D-1 and D-2.
			DateUtil.addDays(currentDate, 1);
			processors = masterVUT.getProcessorsForDate(currentDate);
			this.map.put(currentDate.getTime(), new IPLAValueUnitsTableHandler(processors));

			DateUtil.addDays(currentDate, -2);
			processors = masterVUT.getProcessorsForDate(currentDate);
			this.map.put(currentDate.getTime(), new IPLAValueUnitsTableHandler(processors));

			DateUtil.addDays(currentDate, -1);
			processors = masterVUT.getProcessorsForDate(currentDate);
			this.map.put(currentDate.getTime(), new IPLAValueUnitsTableHandler(processors));


			if (transaction == null) {
				txMgr.commit();
			}
			
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} catch (TransactionException e) {
			// Transaction failures are reported under this message code, while SQL errors are
			// converted separately.
			throw new IBMSlmException("CODDB2005E", e); //$NON-NLS-1$
		} finally {
			// Runs after a failure too, so a transaction opened here is always ended.
			if (transaction == null) {
				txMgr.end();
			}
		}

		LT.exit(CLASS_NAME, "CapacityScanCache()");//$NON-NLS-1$
	}

	/**
	 * 
	 * @param date time stamp of date to get the machines list
	 * @return the value units table handler for that day.
	 */
	public synchronized IPLAValueUnitsTableHandler getValueUnitsTableHandlerForDate(Date date) {
		IPLAValueUnitsTableHandler result = null;
		List<ProcessorValue> list = null;
		
		// The return value is not used, so the given Date itself is trimmed to produce a key
		// matching the cache.
		DateUtil.trimHoursGMTCalendar(date);

		result = this.map.get(date.getTime());
		// Dates outside the four cached days are computed on every call and never added to the
		// map.
		if (result == null) {
			list = this.masterVUT.getProcessorsForDate(date);
			result = new IPLAValueUnitsTableHandler(list);
		}
		return result;
	}

	public MasterVUT getMasterVUT() {
		return masterVUT;
	}
}
