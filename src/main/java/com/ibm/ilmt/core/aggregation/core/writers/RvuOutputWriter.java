package com.ibm.ilmt.core.aggregation.core.writers;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.cache.Cache;
import com.ibm.ilmt.core.aggregation.core.hwm.HighWaterMark;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricRvuDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;

import java.util.Date;

/**
 * RVU superclass.
 * Writes RVU metric quantity from high water mark to the database.
 * 
 */
public abstract class RvuOutputWriter extends AggregationOutputWriter {

	public RvuOutputWriter(DateValue dateToAggregate, long bundleId, long productId, IBMAggregationGroup group, HighWaterMark hwm) {
		super(dateToAggregate, bundleId, productId, group, hwm);
	}

	abstract int getCores();
	
	/**
	 * Calculates the RVU value for the high water mark cores count
	 * using the VUE139 charge unit.
	 *
	 * @return RVU quantity
	 */
	int getQuantity() {
		int rvuHwmCores = getCores();
		String chargeUnit = "VUE139";
		Cache cache = Cache.getInstance();
		return (int) cache.calculateRVU(chargeUnit, rvuHwmCores);
	}

	/**
	 * Writes metric quantity from high water mark to database.
	 * @throws IBMSlmException Thrown by underlying DAO.
	 */
	@Override
	public void writeMetricQuantity() throws IBMSlmException {
		Date previousDay = dateToAggregate.getPreviousDay().getGmtLastMidNightDate();
		Date currentDay = dateToAggregate.getGmtLastMidNightDate();
		
		IBMAggregatedMetricRvuDAO dao = DAOFactory.getOrCreate(IBMAggregatedMetricRvuDAO.class);
		IBMAggregatedMetricRvuDAO.AggrMetricVO vo = dao.findLicenseUse(getMetricType().getId(), 
				previousDay, productId, bundleId, group);
		
		if (vo != null && vo.getQuantity() == getQuantity()) {
			vo.setEndTime(currentDay);
			dao.updateEndDateForId(group, vo);
		} else {
			IBMAggregatedMetricRvuDAO.AggrMetricVO actualAggrMetric = new IBMAggregatedMetricRvuDAO.AggrMetricVO(productId, 
					getMetricType().getId(), bundleId, getQuantity(), currentDay, currentDay);
			dao.insertOneFillNoID(group, actualAggrMetric);
		}
	}
}
