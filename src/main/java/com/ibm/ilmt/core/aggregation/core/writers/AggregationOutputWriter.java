package com.ibm.ilmt.core.aggregation.core.writers;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.core.hwm.HighWaterMark;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedHWMTimeDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.MetricType;

/**
 * Common superclass for all classes intended to write aggregation output
 * 
 */
public abstract class AggregationOutputWriter {
	
	protected final long productId;
	protected final DateValue dateToAggregate;
	protected final long bundleId;
	protected final IBMAggregationGroup group;
	protected final HighWaterMark hwm;

	/**
	 * Creates new aggregation output writer. 
	 * @param dateToAggregate
	 * @param bundleId
	 * @param productId
	 * @param group
	 * @param hwm
	 */
	public AggregationOutputWriter(DateValue dateToAggregate, long bundleId, long productId, IBMAggregationGroup group, HighWaterMark hwm) {
		this.dateToAggregate = dateToAggregate;
		this.bundleId = bundleId;
		this.productId = productId;
		this.group = group;
		this.hwm = hwm;
	}
	
	abstract MetricType getMetricType();

	/**
	 * Writes metric quantity from high water mark to database.
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	abstract public void writeMetricQuantity() throws IBMSlmException;

	/**
	 * Writes node details from high water mark to database.
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	abstract public void writeNodesDetails() throws IBMSlmException;

	/**
	 * Writes new timestamp taken from high water mark to database.
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	public void writeHwmTimestamp() throws IBMSlmException{
		IBMAggregatedHWMTimeDAO dao = DAOFactory.getOrCreate(IBMAggregatedHWMTimeDAO.class);
		IBMAggregatedHWMTimeDAO.AggrHWMTimeVO dbTime = dao.findHwmTime(group, productId, getMetricType(), bundleId, hwm.getTimestamp());
		
		if (dbTime == null) {
			// Time not present, write the new one. 
			IBMAggregatedHWMTimeDAO.AggrHWMTimeVO hwmTime = new IBMAggregatedHWMTimeDAO.AggrHWMTimeVO(productId, 
					getMetricType().getId(), bundleId, hwm.getTimestamp());
			dao.insertOneFillNoID(group, hwmTime);
		}
		else if (!dbTime.getHwmTimestamp().equals(hwm.getTimestamp())) {
			// Timestamp present in the db are different than those in hwm, update the db entry
			dao.updateHWMTimeForID(group, dbTime.getOid(), hwm.getTimestamp());
		}
		// else row already exists and is ok - nothing to do here
	}

	/**
	 * Writes metric quantity and node details from high water mark to database.
	 * Also updates the hwm timestamp for the metric type.
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	public void writeAll() throws IBMSlmException {
		writeMetricQuantity();
		writeNodesDetails();
		writeHwmTimestamp();
	}
}
