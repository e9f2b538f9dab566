package com.ibm.ilmt.core.aggregation.core.events;

import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.util.List;

abstract public class EventLoader {

    protected final long bundleId;
    protected final AggregationType aggrType;
    protected final IBMAggregationGroup aggrGroup;
    protected final boolean isReaggregation;

    public EventLoader(AggregationParameters params) {
        this.bundleId = params.getBundleId();
        this.aggrType = params.getType();
        this.aggrGroup = params.getGroup();
        this.isReaggregation = params.isReaggregation();
    }
    
    /**
     * Populates products that are to be processed in the aggregation.
     * @return list of Product IDs
     * @throws IBMSlmException
     */
    abstract public List<Long> loadProducts() throws IBMSlmException;

    /** 
     * Populates events that belong to the given product, as defined by the
     * loader implementation.
     * 
     * @param productId used to filter events for a certain product
     * @return a list of aggregation events
     * @throws IBMSlmException
     */
    abstract public List<AggregationEvent> loadEvents(long productId) throws IBMSlmException;
}
