/*
 * Aggregates one day of subcapacity data, bundle by bundle. For each bundle from the product
 * inventory, a PreInventoryMoveDataStep prepares that bundle's data in temporary tables. A
 * NodesAggregator then runs if the step found records or the bundle has ICP data. Bundles that
 * have only ICP data are handled afterwards, in ICP-only mode. The shared params object carries
 * the current bundle id, so it is set before each step runs. Marking an internal PVU or RVU metric
 * complete also marks the matching full-capacity and sub-capacity metrics.
 */
package com.ibm.ilmt.core.aggregation.tasks;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.steps.NodesAggregator;
import com.ibm.ilmt.core.aggregation.steps.PreInventoryMoveDataStep;
import com.ibm.ilmt.core.aggregation.utils.IBMAggregationStatistics;
import com.ibm.ilmt.core.aggregation.utils.ProdInventoryUtils;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.dao.slmtag.ExpandedUsageIcpRelDAO;
import com.ibm.ilmt.core.util.aggregation.AggregationType;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SubcapacityAggregationTask extends AbstractAggregationTask {

	static final String COPYRIGHT = Copyright.COPYRIGHT;


	// Nodes bucket size
	private Integer nodesBucketSize;

	public SubcapacityAggregationTask(DateValue groupFirstToAggregateDay, Date groupCurrentTime,
			IBMAggregationGroup agGroup, AggregationType aggregationType, Set<Long> customProducts,
			IBMAggregationStatistics statistics, int nodesBucketSize, String logPrefix,
			boolean reAggregationOnDemand, Object constructorMutex) {
		
		super(groupFirstToAggregateDay, groupCurrentTime, agGroup, aggregationType, customProducts, statistics,
				logPrefix, reAggregationOnDemand, constructorMutex);
		this.nodesBucketSize = nodesBucketSize;


	}

	@Override
	protected void aggregateDay(DateValue dayToAggregate) throws IBMSlmException {

		// Declared outside the try so the finally block can drop the temporary tables of the step
		// that was running when an exception escaped.
		PreInventoryMoveDataStep preInventoryMdStep = null;
		try {
			// Calculate bundle ids to aggregate
			Set<Long> bundleIdsToAggregate = new HashSet<Long>(ProdInventoryUtils.getBundleIdsToAggregate(params, dayToAggregate));

			// Get ICP bundle IDs (these can have data without expanded usage).
			Set<Long> icpBundleIdsToAggregate = getIcpBundles(dayToAggregate, params);

			// for all bundles
			for (Long bundleId : bundleIdsToAggregate) {

				// Set bundle Id
				params.setBundleId(bundleId);

				// Copy or clone the inventory
				LT.performanceInfo(logPrefix + "Start PreInventoryMoveDataStep: " + dayToAggregate + " for bundleId: " + bundleId);
				// A new step is created for each bundle, so the record count checked below belongs
				// only to the current bundle.
				preInventoryMdStep = new PreInventoryMoveDataStep(dayToAggregate, params, logPrefix);
				preInventoryMdStep.run();
				LT.performanceInfo(logPrefix + "End PreInventoryMoveDataStep: " + dayToAggregate + " for bundleId: " + bundleId);

				 // Run the NodesAggregator in 2 cases: there is expanded usage for the bundle, or the
				 // bundle has ICP data.
				if (preInventoryMdStep.getNumberOfRecords() > 0 || icpBundleIdsToAggregate.contains(bundleId)) {

					LT.performanceInfo(logPrefix + "Start NodesAggregator: " + dayToAggregate + " for bundleId: " + bundleId);
					// The last argument is true only when the pre-inventory step found zero
					// records, which means the bundle got here only through the ICP set.
					NodesAggregator nodesAggregator = new NodesAggregator(dayToAggregate, this.nodesBucketSize, this.params, this.logPrefix,
							preInventoryMdStep.getNumberOfRecords() == 0); // Only ICP if no expanded usage.
					nodesAggregator.run();
					LT.performanceInfo(logPrefix + "End NodesAggregator: " + dayToAggregate + " for bundleId: " + bundleId);
				}

				// Drop temporary tables for the pre inventory task
				preInventoryMdStep.dropTemporaryTables();
				// Reset after the normal drop so the finally block does not drop the same tables a
				// second time.
				preInventoryMdStep = null;
			}

			// Process remaining ICP bundles (ones without expanded usage).
			icpBundleIdsToAggregate.removeAll(bundleIdsToAggregate);
			// The removeAll above leaves only ICP bundles that the first loop did not handle; for
			// example, with inventory bundles {1,2} and ICP bundles {2,3}, only bundle 3 is
			// processed here.
			for (Long bundleId : icpBundleIdsToAggregate) {

				params.setBundleId(bundleId);

				LT.performanceInfo(logPrefix + "Start NodesAggregator: " + dayToAggregate + " for bundleId: " + bundleId + " (only ICP).");
				NodesAggregator nodesAggregator = new NodesAggregator(dayToAggregate, this.nodesBucketSize, this.params, this.logPrefix, true);
				nodesAggregator.run();
				LT.performanceInfo(logPrefix + "End NodesAggregator: " + dayToAggregate + " for bundleId: " + bundleId + " (only ICP).");
			}

		} finally {
			// Non-null only when an exception was thrown after a step was created but before it
			// was reset at the end of its iteration.
			if (preInventoryMdStep != null) {
				// Drop temporary tables, if they were not dropped
				preInventoryMdStep.dropTemporaryTables();
			}
		}
	}

	/**
	 * Chooses the reaggregation query, which is limited by the temporary ids table, or the normal
	 * query, in both cases over the window from the day's GMT midnight to the next one; the result
	 * is a new mutable HashSet, so callers may add to it or remove from it.
	 */
	static Set<Long> getIcpBundles(DateValue dayToAggregate, AggregationParameters params) throws IBMSlmException {

		Set<Long> result = new HashSet<>();
		Date aggrFromTime = dayToAggregate.getGmtLastMidNightDate();
		Date aggrToTime = dayToAggregate.getGmtNextMidNightDate();

		if (params.isReaggregation()) {
			result.addAll(DAOFactory.getOrCreate(ExpandedUsageIcpRelDAO.class).getBundleIdsToReaggregate(aggrFromTime, aggrToTime,
					params.getReaggrTempIdsTableName()));
		} else {
			result.addAll(DAOFactory.getOrCreate(ExpandedUsageIcpRelDAO.class).getBundleIdsToAggregate(aggrFromTime, aggrToTime));
		}

		return result;
	}

	@Override
	protected void setAggregationComplete(DateValue dayToAggregate, MetricType metricType) throws IBMSlmException {
		super.setAggregationComplete(dayToAggregate, metricType);
		// Internal PVU completion also marks PVU full and sub capacity, and internal RVU MAPC also
		// marks RVU full and sub capacity; any other metric marks only itself.
		if (metricType.equals(MetricType.INTERNAL_PVU)) {
			super.setAggregationComplete(dayToAggregate, MetricType.PVU_FULL_CAP);
			super.setAggregationComplete(dayToAggregate, MetricType.PVU_SUB_CAP);
		} else if (metricType.equals(MetricType.INTERNAL_RVU_MAPC)) {
			super.setAggregationComplete(dayToAggregate, MetricType.RVU_FULL_CAP);
			super.setAggregationComplete(dayToAggregate, MetricType.RVU_SUB_CAP);
		}
	}


	@Override
	protected void freeMemory() {

		super.freeMemory();
		// Nulls the bucket size so a finished task no longer holds the value.
		nodesBucketSize = null;
	}

}
