package com.ibm.ilmt.core.etl.core.actions.hwscan;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.util.ITransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.ilmt.common.util.TimeManager;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.dao.aggregation.LastDatesDAO;

import java.util.Calendar;
import java.util.Date;

/**
 * Utils class to manage the date to re-aggregates.
 * 
 */
public class ReaggregateLateHardwareDataUtils {
	
	/**
	 * This state is static and shared by every caller until the next prepare().
	 */
	private static Date firstToRecalculateDate = null;
	private static Date maxLastAggregateDate = null;
	private static Date lastAllowedDate = null; 
	private static Date lastAllowedDateForDisconnected = null;
	
	/**
	 * Computes the last aggregated date and the last allowed dates
	 * 
	 * @throws IBMSlmException
	 */
	public static void prepare() throws IBMSlmException {
		firstToRecalculateDate = null;
		maxLastAggregateDate = null;
		lastAllowedDate = null;
		ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
		ITransaction tr = null;
		// A transaction that is already open is joined. Only a transaction begun here is committed
		// and ended here.
		try {
			tr = tx_mgr.getTransaction();
			if (tr==null){
				tx_mgr.begin();
			}
			LastDatesDAO lastDatesDao = DAOFactory.getOrCreate(LastDatesDAO.class);
			maxLastAggregateDate = lastDatesDao.findMaxLastDateForHardwareMetrics();
			//fall back to the DB creation day
			if (maxLastAggregateDate==null){
				maxLastAggregateDate = ILMTCoreSettings.getInstance().getDbCreationDay();
			}
			// If there is no aggregated hardware date, the DB creation day is used.
			DateUtil.trimHoursGMTCalendar(maxLastAggregateDate);
			int maxDayOld = ILMTCoreSettings.getInstance().getProperty("maxWaitingForHardwareData", 0);
			Calendar lastCalendar = TimeManager.getGmtCalendar();
			lastCalendar.setTimeInMillis(maxLastAggregateDate.getTime());
			// The cutoff is the max aggregated day minus maxWaitingForHardwareData days (default
			// 0), at 00:01 GMT.
			lastCalendar.add(Calendar.DAY_OF_YEAR, -maxDayOld);
			DateUtil.trimHours(lastCalendar);
			lastCalendar.set(Calendar.MINUTE, 1);
			lastAllowedDate = lastCalendar.getTime();
			
			//calculate the max allowed date for the disconnected scanner.
			maxDayOld = ILMTCoreSettings.getInstance().getProperty("maxWaitingForHardwareDataFromDisconnected", 7);
			lastCalendar = TimeManager.getGmtCalendar();
			lastCalendar.setTimeInMillis(maxLastAggregateDate.getTime());
			lastCalendar.add(Calendar.DAY_OF_YEAR, -maxDayOld);
			DateUtil.trimHours(lastCalendar);
			lastCalendar.set(Calendar.MINUTE, 1);
			lastAllowedDateForDisconnected = lastCalendar.getTime();
			
			if (tr==null){
				tx_mgr.commit();
			}
		} catch (TransactionException tex) {
			LT.error("", tex);
		} finally {
			if (tr==null){
				tx_mgr.end();
			}
		}
	}

	/**
	 * update the first to recalculate date if needed
	 * @param scanDate 
	 */
	public static synchronized void updateFirstToRecalculateDateIfNeeded(Date scanDate) {
		// Only scans strictly older than the max aggregated date trigger a recalculation, and the
		// earliest such date is kept. A null scanDate throws.
		if (maxLastAggregateDate!=null && maxLastAggregateDate.getTime()>scanDate.getTime()){
			firstToRecalculateDate = getMinBetweenFirstToRecalculateAnd(scanDate);
		}
	}

	/**
	 * Min between the first to recalculate date and the given date
	 * @param date 
	 * @return the min
	 */
	public static Date getMinBetweenFirstToRecalculateAnd(Date date) {
		// On equal times the stored date is returned.
		return (firstToRecalculateDate!=null && firstToRecalculateDate.getTime()<=date.getTime())?firstToRecalculateDate:date;
	}
	
	/**
	 * get the last allowed date
	 * @return the last allowed date
	 */
	public static Date getLastAllowedDate(){
		return lastAllowedDate;
	}

	/**
	 * get the last allowed date for virtual machine collected from disconnected scanner
	 * @return the last allowed date for the disconnected scanner
	 */
	public static Date lastAllowedDateForDisconnected(){
		return lastAllowedDateForDisconnected;
	}

	/**
	 * Get the first to recalculate date. 
	 * @return the first to recalculate date or null if not present
	 */
	public static Date getFirstToRecalculateDate() {
		return firstToRecalculateDate;
	}

	/**
	 * move back the first to aggregate date for metric in a transaction
	 */
	public static void moveBackTheFirstToAggregateDates() throws IBMSlmException {
		// Nothing is moved back unless a late scan was recorded. Unlike prepare(), a transaction
		// failure here is rethrown.
		if (firstToRecalculateDate!=null){
			ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
			ITransaction tr = null;
			try {
				tr = tx_mgr.getTransaction();
				if (tr==null){
					tx_mgr.begin();
				}
				Calendar cal = TimeManager.getGmtCalendar();
				cal.setTime(firstToRecalculateDate);
				//Go back to the start of the day
				DateUtil.trimHours(cal);
				Date newLastAggregatedDay = cal.getTime();
				LastDatesDAO lastDatesDao = DAOFactory.getOrCreate(LastDatesDAO.class);
				lastDatesDao.moveBackToDateForHardwareRelatedMetrics(newLastAggregatedDay);
				if (tr==null){
					tx_mgr.commit();
				}
			} catch (TransactionException tex) {
				LT.error("", tex);
				throw new IBMSlmException(tex);
			} finally {
				if (tr==null){
					tx_mgr.end();
				}
			}
		}
		
	}

}
