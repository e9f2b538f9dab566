/*
 * Stores each node's full-capacity PVU and core counts from a high water mark as dated rows in the
 * node details table. It also supplies the full-capacity quantity and metric type that
 * PvuOutputWriter uses for the product-level row. The previous day's rows are loaded and keyed by
 * node id. A node whose cores and PVUs are unchanged has its row's end date moved to the
 * aggregated day, while a new or changed node gets a fresh row that starts and ends on that day.
 * All writes go out as one batch insert followed by one batch end-date update.
 */
package com.ibm.ilmt.core.aggregation.core.writers;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;
import com.ibm.ilmt.core.aggregation.core.hwm.HighWaterMark;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsPvuFullDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes PvuFull aggregation output from high water mark to the database.
 * 
 */
public class PvuFullOutputWriter extends PvuOutputWriter {

	public PvuFullOutputWriter(DateValue dateToAggregate, long bundleId,
			long productId, IBMAggregationGroup group, HighWaterMark hwm) {
		super(dateToAggregate, bundleId, productId, group, hwm);
	}

	@Override
	int getQuantity() {
		// The total that PvuOutputWriter.writeMetricQuantity compares with the previous day and
		// stores.
		return hwm.getPvuFull();
	}

	@Override
	MetricType getMetricType() {
		return MetricType.PVU_FULL_CAP;
	}

	/**
	 * Writes PVU full cap node details from high water mark to database.
	 * 
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	@Override
	public void writeNodesDetails() throws IBMSlmException{
		Date previousDay = dateToAggregate.getPreviousDay().getGmtLastMidNightDate();
		Date currentDay = dateToAggregate.getGmtLastMidNightDate();
		
		IBMAggregatedNodeDetailsPvuFullDAO dao = DAOFactory.getOrCreate(IBMAggregatedNodeDetailsPvuFullDAO.class);
		// Node id to row, looked up for the previous day; a node missing from this map is treated
		// as new and inserted.
		Map<Long, IBMAggregatedNodeDetailsPvuFullDAO.AggrNodeDetailsPvuFullVO> dbNodes = 
				dao.findNodes(group, productId, bundleId, previousDay);
		
		List<IBMAggregatedNodeDetailsPvuFullDAO.AggrNodeDetailsPvuFullVO> toInsert = 
				new ArrayList<IBMAggregatedNodeDetailsPvuFullDAO.AggrNodeDetailsPvuFullVO>();
		// A set, so several events that match the same stored row extend it only once.
		Set<Long> toUpdate = new HashSet<Long>();
		for (AggregationEvent event: hwm.getEvents()) {
			// Events whose node id is -1 are skipped and produce no node row.
			if (event.getNodeId() == -1)
				continue;
			IBMAggregatedNodeDetailsPvuFullDAO.AggrNodeDetailsPvuFullVO previousNode = dbNodes.get(event.getNodeId());
			// Example: node 7 stored with 4 cores and 280 PVUs, and an event with 4 cores and 280
			// PVUs, puts its oid in toUpdate. If the PVUs become 350, a new row is inserted and
			// the old row is left as it was.
			if (previousNode != null && previousNode.getCores() == event.getCoresFull() && previousNode.getPvus() == event.getPvuFull()) {
				toUpdate.add(previousNode.getOid());
			} else {
				IBMAggregatedNodeDetailsPvuFullDAO.AggrNodeDetailsPvuFullVO newVo = new IBMAggregatedNodeDetailsPvuFullDAO.AggrNodeDetailsPvuFullVO(productId, bundleId, 
					event.getNodeId(), event.getCoresFull(), event.getPvuFull(), currentDay, currentDay);
				toInsert.add(newVo);
			}
		}
		dao.insertAllFillNoID(group, toInsert);
		dao.updateEndDateForIds(group, toUpdate, currentDay);
	}
}
