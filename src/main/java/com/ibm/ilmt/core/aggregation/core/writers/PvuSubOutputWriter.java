/*
 * Stores each node's subcapacity PVU and core counts from a high water mark as dated rows in the
 * node details table. It also supplies the subcap quantity and metric type that PvuOutputWriter
 * uses for the product-level row. The previous day's rows are keyed by node id. When a node's
 * subcap cores and PVUs match, its row's end date is moved to the aggregated day. Otherwise a new
 * row starting and ending on that day is inserted. Inserts are written in one batch and end-date
 * updates in a second.
 */
package com.ibm.ilmt.core.aggregation.core.writers;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;
import com.ibm.ilmt.core.aggregation.core.hwm.HighWaterMark;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsPvuSubDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes PvuSub aggregation output from high water mark to the database.
 * 
 */
public class PvuSubOutputWriter extends PvuOutputWriter {

	public PvuSubOutputWriter(DateValue dateToAggregate, long bundleId,
			long productId, IBMAggregationGroup group, HighWaterMark hwm) {
		super(dateToAggregate, bundleId, productId, group, hwm);
	}

	@Override
	int getQuantity() {
		// The subcap total that PvuOutputWriter.writeMetricQuantity compares and stores.
		return hwm.getPvuSub();
	}

	@Override
	MetricType getMetricType() {
		return MetricType.PVU_SUB_CAP;
	}

	/**
	 * Writes PVU subcap node details from high water mark to database.
	 * 
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	@Override
	public void writeNodesDetails() throws IBMSlmException{
		Date previousDay = dateToAggregate.getPreviousDay().getGmtLastMidNightDate();
		Date currentDay = dateToAggregate.getGmtLastMidNightDate();
		
		IBMAggregatedNodeDetailsPvuSubDAO dao = DAOFactory.getOrCreate(IBMAggregatedNodeDetailsPvuSubDAO.class);
		Map<Long, IBMAggregatedNodeDetailsPvuSubDAO.AggrNodeDetailsPvuSubVO> dbNodes =
				dao.findNodes(group, productId, bundleId, previousDay);
		
		List<IBMAggregatedNodeDetailsPvuSubDAO.AggrNodeDetailsPvuSubVO> toInsert = 
				new ArrayList<IBMAggregatedNodeDetailsPvuSubDAO.AggrNodeDetailsPvuSubVO>();
		Set<Long> toUpdate = new HashSet<Long>();
		for (AggregationEvent event: hwm.getEvents()) {
			// Events whose node id is -1 are skipped and produce no node row.
			if (event.getNodeId() == -1)
				continue;
			IBMAggregatedNodeDetailsPvuSubDAO.AggrNodeDetailsPvuSubVO previousNode = dbNodes.get(event.getNodeId());
			// Only the subcap cores and PVUs decide whether a row is reused. A change in the
			// full-capacity values alone still extends the old row, so the full values stored in
			// it stay as first written.
			if (previousNode != null && previousNode.getCores() == event.getCoresSub() && previousNode.getPvus() == event.getPvuSub()) {
				toUpdate.add(previousNode.getOid());
			} else {
				// New rows carry the full-capacity cores and PVUs next to the subcap ones.
				IBMAggregatedNodeDetailsPvuSubDAO.AggrNodeDetailsPvuSubVO newVo = new IBMAggregatedNodeDetailsPvuSubDAO.AggrNodeDetailsPvuSubVO(productId, bundleId,
					event.getNodeId(), event.getCoresSub(), event.getCoresFull(), event.getPvuSub(), event.getPvuFull(), currentDay, currentDay);
				toInsert.add(newVo);
			}
		}
		dao.insertAllFillNoID(group, toInsert);
		dao.updateEndDateForIds(group, toUpdate, currentDay);
	}
}
