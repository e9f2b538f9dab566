/*
 * Base for the PVU writers that stores the product-level PVU quantity as a dated row under the
 * metric id the subclass supplies. Subclasses choose which high water mark total counts through
 * getQuantity and getMetricType, and they write their own node details.
 */
package com.ibm.ilmt.core.aggregation.core.writers;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.core.hwm.HighWaterMark;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricPvuDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;

import java.util.Date;

/**
 * PVU superclass. 
 * Writes PVU metric quantity from high water mark to the database.
 * 
 */
public abstract class PvuOutputWriter extends AggregationOutputWriter { 

	public PvuOutputWriter(DateValue dateToAggregate, long bundleId,
			long productId, IBMAggregationGroup group, HighWaterMark hwm) {
		super(dateToAggregate, bundleId, productId, group, hwm);
	}
	
	/**
	 * High water mark total stored as the row's PVUs and compared against the previous day's
	 * value.
	 */
	abstract int getQuantity();
	
	/**
	 * Writes metric quantity from high water mark to database.
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	@Override
	public void writeMetricQuantity() throws IBMSlmException {
		Date previousDay = dateToAggregate.getPreviousDay().getGmtLastMidNightDate();
		Date currentDay = dateToAggregate.getGmtLastMidNightDate();
		
		IBMAggregatedMetricPvuDAO dao = DAOFactory.getOrCreate(IBMAggregatedMetricPvuDAO.class);
		// A null result means no row was found for the previous day, which leads to an insert.
		IBMAggregatedMetricPvuDAO.AggrMetricPvuVO vo = dao.findAggrMetricPvu(getMetricType().getId(), 
				previousDay, productId, bundleId, group);
		
		// Example: with 500 PVUs yesterday and 500 today, the row's end time moves to today. With
		// 520 today, a new row is inserted whose start and end are both today.
		if (vo != null && vo.getPvus() == getQuantity()) {
			vo.setEndTime(currentDay);
			dao.updateEndDateForId(vo, group);
		} else {
			IBMAggregatedMetricPvuDAO.AggrMetricPvuVO actualAggrMetric = new IBMAggregatedMetricPvuDAO.AggrMetricPvuVO(productId, 
					getMetricType().getId(), bundleId, getQuantity(), currentDay, currentDay);
			dao.insertOneFillNoID(actualAggrMetric, group);
		}
	}
	
}
