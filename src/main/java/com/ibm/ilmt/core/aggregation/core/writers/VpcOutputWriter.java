/*
 * Writes node details through RvuSubOutputWriter under the VIRTUAL_PROCESSOR_CORE metric id, which
 * keeps its rows apart from RVU subcap rows in the same table. getQuantity reports the subcap core
 * total.
 */
package com.ibm.ilmt.core.aggregation.core.writers;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.core.aggregation.core.hwm.HighWaterMark;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.MetricType;

/**
 * Writes virtual processor core aggregation output from high water mark to the database.
 * 
 */
public class VpcOutputWriter extends RvuSubOutputWriter {

	public VpcOutputWriter(DateValue dateToAggregate, long bundleId,
			long productId, IBMAggregationGroup group, HighWaterMark hwm) {
		super(dateToAggregate, bundleId, productId, group, hwm);
	}

	@Override
	int getQuantity() {
		return hwm.getCoresSub();
	}

	@Override
	MetricType getMetricType() {
		return MetricType.VIRTUAL_PROCESSOR_CORE;
	}
}
