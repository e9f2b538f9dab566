/*
 * An aggregation task whose per-day work merges bundle metrics through
 * IBMAggregatedMetricOtherDAO. It passes the group, the reaggregation flag and the reaggregation
 * temp ids table name taken from params. The rest of the task's flow comes from
 * AbstractAggregationTask.
 */
package com.ibm.ilmt.core.aggregation.tasks;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.utils.IBMAggregationStatistics;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricOtherDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.util.Date;
import java.util.Set;

public class BundlesAggregationTask extends AbstractAggregationTask {

    public BundlesAggregationTask(final DateValue firstToAggregateDay,
            final Date currentDate,
            final IBMAggregationGroup group,
            final AggregationType type,
            final Set<Long> productIds,
            IBMAggregationStatistics aggregationStats,
            String logPrefix, 
            boolean reaggregationOnDemand) {
        // The trailing null is passed in the mutex position, which OtherIBMAggregationTask fills
        // with a caller-supplied object.
        super(firstToAggregateDay,
                currentDate,
                group,
                type,
                productIds,
                aggregationStats, 
                logPrefix,
                reaggregationOnDemand, null);
    }

    @Override
    protected void aggregateDay(final DateValue dateToAggregate) throws IBMSlmException {
        
        // The DAO instance comes from DAOFactory.getOrCreate, and the date, group and
        // reaggregation settings come from the shared params.
        DAOFactory.getOrCreate(IBMAggregatedMetricOtherDAO.class)
                .mergeBundleMetrics(dateToAggregate, params.getGroup(), 
                        params.isReaggregation(), params.getReaggrTempIdsTableName());
    }

}
