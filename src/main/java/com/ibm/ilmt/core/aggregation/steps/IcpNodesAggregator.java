/*
 * Aggregates usage for ICP nodes for one day and bundle. It first loads metrics into the cache for
 * the group's computer group and bundle. It then gets the ICP reaggregation event loaders and runs
 * HwmAggregator over them, logging elapsed times along the way. Finally it deletes the cache.
 */
package com.ibm.ilmt.core.aggregation.steps;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.cache.Cache;
import com.ibm.ilmt.core.aggregation.cache.CacheLoader;
import com.ibm.ilmt.core.aggregation.core.events.EventLoader;
import com.ibm.ilmt.core.aggregation.core.events.EventLoaderFactory;
import com.ibm.ilmt.core.aggregation.core.hwm.HwmAggregator;

import java.util.List;

/**
 * This class is used to aggregate the usage data for ICP nodes.
 */
public class IcpNodesAggregator extends AbstractAggregator {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/** Aggregation Bundle parameters */
	private final AggregationParameters params;

	public IcpNodesAggregator(DateValue dateToAggregate, AggregationParameters params, String logPrefix) {
		super(dateToAggregate, logPrefix);
		this.params = params;
	}

	@Override
	public void aggregate() throws IBMSlmException {
		// One start time serves both performance logs.
		long startTime = System.currentTimeMillis();

		final CacheLoader cacheLoader = new CacheLoader(dateToAggregate);
		cacheLoader.loadMetrics(params.getGroup().getComputerGroupId(), params.getBundleId());
		LT.performanceInfo(
				logPrefix + "Loading cache total execution time: " + (System.currentTimeMillis() - startTime) + " ms.");

		// The factory chooses the ICP reaggregation loaders for this day and these parameters, and
		// HwmAggregator reads its events through them.
		final List<EventLoader> loaders = EventLoaderFactory.getIcpReaggregationLoaders(dateToAggregate, params);

		final HwmAggregator hwmAggregator = new HwmAggregator(dateToAggregate, params, logPrefix, loaders);
		hwmAggregator.aggregate();

		// Measured from the same startTime, so this total includes the cache-load time logged
		// above.
		LT.performanceInfo(
				logPrefix + "Aggregating nodes total execution time: " + (System.currentTimeMillis() - startTime)
						+ " ms.");
		// Reached only when loading and aggregation finish without an exception; on failure the
		// method exits before this call.
		Cache.deleteCache();
	}

}
