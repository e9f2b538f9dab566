/*
 * Collects aggregation statistics from concurrent tasks through synchronized mutators and builds a
 * summary message from them. Each mutator finds or lazily creates the Stat for the params'
 * computer group and aggregation type. printStats looks up group names in a transaction,
 * beginning, committing and ending one only when no transaction is already active.
 */
package com.ibm.ilmt.core.aggregation.utils;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.util.ITransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.dao.forlmt.ComputerGroupDAO;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * This class is used to gather aggregation statistics and generate the final message.
 * Statistics are stored per computer group and aggregation type.
 */
public class IBMAggregationStatistics {

	/**
	 * Maps computer group id to aggregation type to Stat; entries are created on demand by
	 * findStat.
	 */
	private Map<Long, Map<AggregationType, Stat>> stats = new HashMap<>();

	/**
	 * A day is counted once per group and type, so the same day aggregated under two types counts
	 * twice.
	 */
	private int aggregatedDays = 0;

	public synchronized void setStartDate(AggregationParameters params, Date startDate) {
		Stat stat = findStat(params);
		// Keeps the earliest start; for example, a stored start of day 5 and a new one of day 3
		// leave day 3.
		stat.startDate = (stat.startDate == null || stat.startDate.after(startDate)) ? startDate : stat.startDate;
	}

	public synchronized void setEndDate(AggregationParameters params, Date endDate) {
		Stat stat = findStat(params);
		// Keeps the latest end, mirroring setStartDate.
		stat.endDate = (stat.endDate == null || stat.endDate.before(endDate)) ? endDate : stat.endDate;
	}

	public synchronized void setNumberOfProducts(AggregationParameters params) {
		Stat stat = findStat(params);
		// Products are recorded only during reaggregation; otherwise the sets stay empty and the
		// counts in the message are zero.
		if (params.isReaggregation()) {
			stat.products.addAll(params.getProductIds());
			stat.productsWithMetrics.addAll(params.getProductsWithMetrics());
		}
	}

	public synchronized void addAggregatedDay(AggregationParameters params, long dateInMillis) {
		Stat stat = findStat(params);
		// the same day can be aggregated multiple times for the same aggregation group,
		// so it has to be counted only once
		this.aggregatedDays += stat.aggrDates.contains(Long.valueOf(dateInMillis)) ? 0 : 1;
		stat.aggrDates.add(dateInMillis);
	}

	/**
	 * Not synchronized, unlike the mutators.
	 */
	public int getDaysToAggregate() {
		return this.aggregatedDays;
	}

	/**
	 * Returns string with logged statistics.
	 */
	public String printStats(boolean withProducts) throws IBMSlmException {
		// With no statistics, returns an empty string without touching the database.
		if (this.stats.keySet().size() > 0) {
			Map<Long, String> groupNames;
			ITransactionManager tm = TransactionManagerFactory.getTransactionManager();
			ITransaction transaction = tm.getTransaction();
			try {
				// An already active transaction is reused and left to its owner.
				if (transaction == null) tm.begin();
				groupNames = DAOFactory.getOrCreate(ComputerGroupDAO.class).getComputerGroupNames(this.stats.keySet());
				if (transaction == null) { tm.commit(); tm.end(); }
			} catch (TransactionException e) {
				LT.error(IBMAggregationStatistics.class.getName(), "printStats", e);
				if (transaction == null) tm.rollback();
				// The TransactionException is logged and then replaced by an IBMSlmException with
				// a message code.
				throw new IBMSlmException("CODDB2005E");
			} finally {
				if (transaction == null) tm.end();
			}
			return getStats(withProducts, groupNames);
		}
		return "";
	}

	private String getStats(boolean withReaggr, Map<Long, String> groupNames) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Long, Map<AggregationType, Stat>> entry: this.stats.entrySet()) {
			// A group without a name falls back to its id in the message.
			String cgName = groupNames.get(entry.getKey());
			// build message for one group
			sb.append("\n");
			sb.append(withReaggr ? "IBM Reaggregation " : "IBM Aggregation ");
			sb.append("is completed for group ");
			sb.append(cgName == null ? "withId= " + entry.getKey() : cgName);
			sb.append(" : ");

			boolean isFirst = true;
			// add message for all aggregation types
			for (AggregationType type: AggregationType.values()) {
				Stat s = entry.getValue().get(type);
				if (s != null) {
					if (!isFirst) {
						sb.append(", ");
					}
					sb.append(type.toString());
					if (withReaggr) {
						sb.append(" for ");
						// Counts plain product ids and product/short pairs together.
						int prods = s.products.size() + s.productsWithMetrics.size();
						sb.append(prods);
						sb.append(prods == 1 ? " product" : " products");
					}
					sb.append(" from ");
					sb.append(DBUtility.formatDay(s.startDate));
					sb.append(" to ");
					sb.append(DBUtility.formatDay(s.endDate));
					sb.append(" - ");
					// The day count is the number of distinct day values recorded.
					sb.append(s.aggrDates.size());
					sb.append(" ");
					sb.append(s.aggrDates.size() == 1 ? "day " : "days ");
					sb.append("processed");
					isFirst = false;
				}
			}
		}

		return sb.toString();
	}

	private Stat findStat(AggregationParameters params) {
		Long computerGroupId = params.getGroup().getComputerGroupId();
		AggregationType type = params.getType();
		Map<AggregationType, Stat> map = this.stats.get(computerGroupId);
		if (map == null) {
			map = new HashMap<>();
			this.stats.put(computerGroupId, map);
		}

		Stat stat = map.get(type);
		if (stat == null) {
			stat = new Stat();
			map.put(type, stat);
		}

		return stat;
	}

	/**
	 * startDate and endDate stay null until the first setStartDate or setEndDate call for this
	 * group and type.
	 */
	private static class Stat {
        Date startDate;           // first aggregated day
        Date endDate;             // last aggregated day
        Set<Long> aggrDates = new HashSet<>();                 // aggregated days
        Set<Long> products = new HashSet<>();
        Set<Pair<Long, Short>> productsWithMetrics = new HashSet<>();
	}
}
