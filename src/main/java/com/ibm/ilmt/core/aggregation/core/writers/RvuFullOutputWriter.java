/*
 * Stores each node's full-capacity core count from a high water mark as dated rows in the RVU full
 * node details table. getCores passes the full-capacity core total to RvuOutputWriter. Rows loaded
 * for the previous day are keyed by node id. A node with an unchanged core count has its row's end
 * date moved to the aggregated day. A new node, or one whose count changed, gets a row whose start
 * and end are that day. Writes go out as one batch insert, then one batch end-date update.
 */
package com.ibm.ilmt.core.aggregation.core.writers;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;
import com.ibm.ilmt.core.aggregation.core.hwm.HighWaterMark;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsRvuFullDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes RvuFull aggregation output from high water mark to the database.
 * 
 */
public class RvuFullOutputWriter extends RvuOutputWriter {

	public RvuFullOutputWriter(DateValue dateToAggregate, long bundleId,
			long productId, IBMAggregationGroup group, HighWaterMark hwm) {
		super(dateToAggregate, bundleId, productId, group, hwm);
	}

	@Override
	int getCores() {
		// Full-capacity core total taken from the high water mark.
		return hwm.getCoresFull();
	}

	@Override
	MetricType getMetricType() {
		return MetricType.RVU_FULL_CAP;
	}

	/**
	 * Writes RVU full cap node details from high water mark to database.
	 * 
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	@Override
	public void writeNodesDetails() throws IBMSlmException{
		Date previousDay = dateToAggregate.getPreviousDay().getGmtLastMidNightDate();
		Date currentDay = dateToAggregate.getGmtLastMidNightDate();
		
		IBMAggregatedNodeDetailsRvuFullDAO dao = DAOFactory.getOrCreate(IBMAggregatedNodeDetailsRvuFullDAO.class);
		Map<Long, IBMAggregatedNodeDetailsRvuFullDAO.AggrNodeDetailsRvuFullVO> dbNodes = 
				dao.findNodes(group, productId, bundleId, previousDay);
		
		List<IBMAggregatedNodeDetailsRvuFullDAO.AggrNodeDetailsRvuFullVO> toInsert = 
				new ArrayList<IBMAggregatedNodeDetailsRvuFullDAO.AggrNodeDetailsRvuFullVO>();
		Set<Long> toUpdate = new HashSet<Long>();
		for (AggregationEvent event: hwm.getEvents()) {
			// Events whose node id is -1 are skipped and produce no node row.
			if (event.getNodeId() == -1)
				continue;
			IBMAggregatedNodeDetailsRvuFullDAO.AggrNodeDetailsRvuFullVO previousNode = dbNodes.get(event.getNodeId());
			// Only cores are compared, because RVU rows hold no PVUs. Example: a node stored with
			// 8 cores and an event with 8 cores is extended; with 6 cores a new row is inserted
			// and the old one is left unchanged.
			if (previousNode != null && previousNode.getCores() == event.getCoresFull()) {
				toUpdate.add(previousNode.getOid());
			} else {
				IBMAggregatedNodeDetailsRvuFullDAO.AggrNodeDetailsRvuFullVO newVo = new IBMAggregatedNodeDetailsRvuFullDAO.AggrNodeDetailsRvuFullVO(productId, bundleId, 
					event.getNodeId(), event.getCoresFull(), currentDay, currentDay);
				toInsert.add(newVo);
			}
		}
		dao.insertAllFillNoID(group, toInsert);
		dao.updateEndDateForIds(group, toUpdate, currentDay);
	}

}
