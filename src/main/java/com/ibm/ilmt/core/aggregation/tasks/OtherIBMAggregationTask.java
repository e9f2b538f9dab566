/*
 * An aggregation task for other metrics that identifies its scope by product and metric pairs
 * instead of product ids. The constructor replaces the parent's params with parameters that carry
 * those pairs. For reaggregation, createReaggrTempTable fills a temp table with the pairs and
 * records its name in params. aggregateDay then passes that name to
 * IBMAggregatedMetricOtherDAO.mergeOtherMetrics for each day.
 */
package com.ibm.ilmt.core.aggregation.tasks;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.cache.CacheLoader;
import com.ibm.ilmt.core.aggregation.utils.IBMAggregationStatistics;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricOtherDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.util.Date;
import java.util.List;

public class OtherIBMAggregationTask extends AbstractAggregationTask {

    public OtherIBMAggregationTask(final DateValue firstToAggregateDay,
            final Date currentDate,
            final IBMAggregationGroup group,
            final AggregationType type,
            final List<Pair<Long, Short>> productsWithMetrics,
            final IBMAggregationStatistics aggregationStats,
            final String logPrefix,
            final boolean reaggregationOnDemand,
            final Object mutex) {
        // Products are passed as null because scope is carried by productsWithMetrics, and the
        // mutex is forwarded unchanged to the parent.
        super(firstToAggregateDay,
                currentDate,
                group,
                type,
                null /* Use null for products. */,
                aggregationStats,
                logPrefix,
                reaggregationOnDemand,
                mutex);
        // Override the default value that was set in the parent class, such
        // that the productsWithMetrics can be stored in the parameters.
        params = new AggregationParameters(group, type, productsWithMetrics);
    }

    @Override
    protected void aggregateDay(final DateValue dateToAggregate) throws IBMSlmException {

        // The temp ids table name read here is the one stored by createReaggrTempTable, when
        // reaggregation is on.
        DAOFactory.getOrCreate(IBMAggregatedMetricOtherDAO.class)
                .mergeOtherMetrics(dateToAggregate, params.getGroup(), 
                        params.isReaggregation(), params.getReaggrTempIdsTableName());
    }

    @Override
    protected void createReaggrTempTable() throws IBMSlmException {
        // Without reaggregation no table is created and the temp ids table name in params is left
        // unchanged.
        if (params.isReaggregation()) {
            // The name is derived from the base name plus group, type and reaggregation flag, so
            // different groups and types get separate tables.
            String tableName = IBMAggregatedDAO
                    .getTableNameForAggregation(TMP_REAGGR_IDS_TABLE_NAME,
                            params.getGroup(), params.getType(), params
                                    .isReaggregation());

            // Any table of the same name is dropped first so the pair table is built from scratch.
            DBUtility.dropTable(tableName, DbAccess.getConnection(),
                    true);

            // The table is filled from the product and metric pairs stored in params by the
            // constructor.
            CacheLoader.createTmpIdsPairTable(tableName,
                    params.getProductsWithMetrics());
            // Recording the name is what lets aggregateDay pass this table to the merge.
            params.setReaggrTempIdsTableName(tableName);
        }
    }

}
