/*
 * Stores each node's subcapacity and full-capacity core counts from a high water mark as dated
 * rows in the RVU subcap node details table. Lookups and inserts also carry the metric id from
 * getMetricType, so VpcOutputWriter shares this table through its own override while keeping its
 * own rows. When a node's subcap cores match the previous day's row, that row's end date is moved
 * to the aggregated day. Otherwise a row starting and ending on that day is inserted. Inserts are
 * written in one batch, then end-date updates in another.
 */
package com.ibm.ilmt.core.aggregation.core.writers;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;
import com.ibm.ilmt.core.aggregation.core.hwm.HighWaterMark;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsRvuSubDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes RvuSub aggregation output from high water mark to the database.
 * 
 */
public class RvuSubOutputWriter extends RvuOutputWriter {

	public RvuSubOutputWriter(DateValue dateToAggregate, long bundleId,
			long productId, IBMAggregationGroup group, HighWaterMark hwm) {
		super(dateToAggregate, bundleId, productId, group, hwm);
	}

	@Override
	int getCores() {
		// Subcap core total taken from the high water mark.
		return hwm.getCoresSub();
	}

	@Override
	MetricType getMetricType() {
		return MetricType.RVU_SUB_CAP;
	}

	/**
	 * Writes RVU subcap node details from high water mark to database.
	 * 
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	@Override
	public void writeNodesDetails() throws IBMSlmException{
		Date previousDay = dateToAggregate.getPreviousDay().getGmtLastMidNightDate();
		Date currentDay = dateToAggregate.getGmtLastMidNightDate();
		
		IBMAggregatedNodeDetailsRvuSubDAO dao = DAOFactory.getOrCreate(IBMAggregatedNodeDetailsRvuSubDAO.class);
		Map<Long, IBMAggregatedNodeDetailsRvuSubDAO.AggrNodeDetailsRvuSubVO> dbNodes = 
				dao.findNodes(group, productId, getMetricType().getId(), bundleId, previousDay);
		
		List<IBMAggregatedNodeDetailsRvuSubDAO.AggrNodeDetailsRvuSubVO> toInsert = 
				new ArrayList<IBMAggregatedNodeDetailsRvuSubDAO.AggrNodeDetailsRvuSubVO>();
		Set<Long> toUpdate = new HashSet<Long>();
		for (AggregationEvent event: hwm.getEvents()) {
			if (event.getNodeId() == -1)
				continue;
			IBMAggregatedNodeDetailsRvuSubDAO.AggrNodeDetailsRvuSubVO previousNode = dbNodes.get(event.getNodeId());
			// Only subcap cores decide reuse. A change in full-capacity cores alone still extends
			// the old row.
			if (previousNode != null && previousNode.getCores() == event.getCoresSub()) {
				toUpdate.add(previousNode.getOid());
			} else {
				// The metric id is stored with each new row so that later lookups under the same
				// id find it.
				IBMAggregatedNodeDetailsRvuSubDAO.AggrNodeDetailsRvuSubVO newVo = 
						new IBMAggregatedNodeDetailsRvuSubDAO.AggrNodeDetailsRvuSubVO(productId, getMetricType().getId(), bundleId, event.getNodeId(), 
					event.getCoresSub(), event.getCoresFull(), currentDay, currentDay);
				toInsert.add(newVo);
			}
		}
		dao.insertAllFillNoID(group, toInsert);
		dao.updateEndDateForIds(group, toUpdate, currentDay);
	}
}
