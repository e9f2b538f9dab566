/*
 * Aggregates a day using only IcpNodesAggregator, over the union of ICP bundles and the bundles
 * that AggregatedMetricTempDAO reports for the group's computer group on that day. Pending state
 * is updated during ICP reaggregation and committed at once. Completion of internal PVU fans out
 * to PVU full and sub capacity; RVU metrics get no such fan-out here.
 */
package com.ibm.ilmt.core.aggregation.tasks;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.dao.AggregatedMetricTempDAO;
import com.ibm.ilmt.core.aggregation.steps.IcpNodesAggregator;
import com.ibm.ilmt.core.aggregation.utils.IBMAggregationStatistics;
import com.ibm.ilmt.core.bl.aggregation.AggrPendingBO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.AggregationType;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.SQLException;
import java.util.Date;
import java.util.Set;

public class SubcapacitySimplifiedAggregationTask extends AbstractAggregationTask {

	static final String COPYRIGHT = Copyright.COPYRIGHT;


	public SubcapacitySimplifiedAggregationTask(DateValue groupFirstToAggregateDay, Date groupCurrentTime,
			IBMAggregationGroup agGroup, AggregationType aggregationType, Set<Long> customProducts,
			IBMAggregationStatistics statistics, String logPrefix,
			boolean reAggregationOnDemand,
			Object constructorMutex) {

		super(groupFirstToAggregateDay, groupCurrentTime, agGroup, aggregationType, customProducts, statistics,
				logPrefix, reAggregationOnDemand, constructorMutex);
	}

	@Override
	protected void aggregateDay(DateValue dayToAggregate) throws IBMSlmException {

		// Relies on getIcpBundles returning a fresh mutable set, because the next line adds to it.
		Set<Long> icpBundleIdsToAggregate = SubcapacityAggregationTask.getIcpBundles(dayToAggregate, params);
		// Both sources are merged into one set, so a bundle reported by both is aggregated only
		// once.
		icpBundleIdsToAggregate.addAll(DAOFactory.getOrCreate(AggregatedMetricTempDAO.class).getBundleIdsToAggregate(params.getGroup().getComputerGroupId(), dayToAggregate.getGmtLastMidNightDate(), dayToAggregate.getGmtNextMidNightDate()));

		for (Long bundleId : icpBundleIdsToAggregate) {

			// params is shared with the aggregator, so the bundle id must be set before it is
			// constructed.
			params.setBundleId(bundleId);

			LT.performanceInfo(logPrefix + "Start IcpNodesAggregator: " + dayToAggregate + " for bundleId: " + bundleId + " (only ICP).");
			IcpNodesAggregator nodesAggregator = new IcpNodesAggregator(dayToAggregate, this.params, this.logPrefix);
			nodesAggregator.run();
			LT.performanceInfo(logPrefix + "End IcpNodesAggregator: " + dayToAggregate + " for bundleId: " + bundleId + " (only ICP).");
		}
	}

	@Override
	protected void updateAggrPending(DateValue dayToAggregate) throws IBMSlmException {

		// Passes the next GMT midnight and the metric type id of the current aggregation type, so
		// pending entries either move their start to the following day or are deleted.
		AggrPendingBO.updateStartDateOrDeleteDuringIcpReaggregation(params.getGroup().getComputerGroupId(), params.getReaggrTempIdsTableName(),
				dayToAggregate.getGmtNextMidNightDate(), params.getType().getMetricType().getId());
		try {
			// Commits straight away on the current connection; an SQLException becomes an
			// IBMSlmException.
			DbAccess.getConnection().commit();
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		}
	}

	@Override
	protected void setAggregationComplete(DateValue dayToAggregate, MetricType metricType) throws IBMSlmException {

		super.setAggregationComplete(dayToAggregate, metricType);
		// Only PVU fans out; every other metric, RVU included, marks just itself.
		if (metricType.equals(MetricType.INTERNAL_PVU)) {
			super.setAggregationComplete(dayToAggregate, MetricType.PVU_FULL_CAP);
			super.setAggregationComplete(dayToAggregate, MetricType.PVU_SUB_CAP);
		}
	}

	@Override
	protected void freeMemory() {

		// No fields of its own to release beyond the base class.
		super.freeMemory();
	}

}
