/*
 * Reads RVU products and events from a table whose name is resolved on each call from the
 * inherited aggregation group, type and reaggregation flag. That name is passed to RvuEventDAO.
 * loadProducts lists product ids, and loadEvents fetches the events of one of them from the same
 * table.
 */
package com.ibm.ilmt.core.aggregation.core.events;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.IBMAggregationHandler;
import com.ibm.ilmt.core.aggregation.dao.RvuEventDAO;
import com.ibm.ilmt.core.dao.aggregation.PrdNodeAggrEventDAO;

import java.util.List;

public class RvuEventLoader extends EventLoader {

    public RvuEventLoader(AggregationParameters params) {
        super(params);
    }
    
    @Override
    public List<Long> loadProducts() throws IBMSlmException {

        return DAOFactory.getOrCreate(RvuEventDAO.class).fetchProducts(tableName());
    }

    @Override
    public List<AggregationEvent> loadEvents(long productId) throws IBMSlmException {

        return DAOFactory.getOrCreate(RvuEventDAO.class).fetchEvents(tableName(), productId);
    }

    /**
     * The name is derived from PrdNodeAggrEventDAO.TEMP_NODE_AGGR_EVENT on every call. Both loads
     * therefore use the same table as long as the inherited fields stay unchanged between calls.
     */
    private String tableName() {
        return IBMAggregationHandler
            .getAggregatedTableName(PrdNodeAggrEventDAO.TEMP_NODE_AGGR_EVENT, aggrGroup, aggrType, isReaggregation);
    }
}
