/*
 * Chooses the concrete output writer for a metric type and passes it the day, bundle, product,
 * group and high water mark it will write from. Each of the five handled metric types has its own
 * writer class. VIRTUAL_PROCESSOR_CORE gets VpcOutputWriter, which reuses the RVU subcap node
 * logic under its own metric id.
 */
package com.ibm.ilmt.core.aggregation.core.writers;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.core.hwm.HighWaterMark;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.MetricType;

public class AggregationOutputWriterFactory {

	/**
	 * Class name passed to the logger as the source of error messages.
	 */
	private static final String CLASSNAME = AggregationOutputWriterFactory.class.getName();

	/**
	 * Creates AggregationOutputWriter for the given metric type.
	 * 
	 * @param metricType metric type of the aggregation output writer.
	 * @param dateToAggregate
	 * @param bundleId
	 * @param productId
	 * @param group
	 * @param hwm
	 * @return new AggregationOutputWriter
	 * @throws IBMSlmException
	 */
	public static AggregationOutputWriter newInstance(MetricType metricType, DateValue dateToAggregate,
			long bundleId, long productId, IBMAggregationGroup group,
			HighWaterMark hwm) throws IBMSlmException {
		AggregationOutputWriter result = null;
		// Switching on a null metricType throws NullPointerException before any case is reached,
		// because a Java switch on an enum dereferences it.
		switch(metricType) {
		case PVU_FULL_CAP:
			result = new PvuFullOutputWriter(dateToAggregate, bundleId, productId, group, hwm);
			break;
		case PVU_SUB_CAP:
			result = new PvuSubOutputWriter(dateToAggregate, bundleId, productId, group, hwm);
			break;
		case RVU_FULL_CAP:
			result = new RvuFullOutputWriter(dateToAggregate, bundleId, productId, group, hwm);
			break;
		case RVU_SUB_CAP:
			result = new RvuSubOutputWriter(dateToAggregate, bundleId, productId, group, hwm);
			break;
		case VIRTUAL_PROCESSOR_CORE:
			result = new VpcOutputWriter(dateToAggregate, bundleId, productId, group, hwm);
			break;
		// Any other metric type is logged and rejected with the CODDB2102E exception, so a
		// returned writer is never null.
		default:
			LT.error(CLASSNAME, "newInstance", "Unsupported metric type " + metricType + "."); //$NON-NLS-1$ //$NON-NLS-2$
			throw new IBMSlmException("CODDB2102E"); //$NON-NLS-1$
		}
		return result;
	}
	
}
