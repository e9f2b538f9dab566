package com.ibm.ilmt.core.aggregation.core.events;

import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.cache.Cache;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a special EventLoader just to load aggregated VPC values from the
 * cache in a form of a synthetic event that is not bound to any node.
 */
public class AggregatedVpcEventLoader extends EventLoader {

    public AggregatedVpcEventLoader(AggregationParameters params) {
        super(params);
    }

    /**
     * Reads the products from the cache.
     * @return sub-capacity products stored in the cache.
     * @throws IBMSlmException
     */
    @Override
    public List<Long> loadProducts() throws IBMSlmException {
        return Cache.getInstance().getSubCapProducts();
    }

    /**
     * Builds a list with a single event holding the cached VPC value as both
     * sub-capacity and full-capacity cores, or an empty list if none is cached.
     * @param productId to load VPC value for.
     * @return list of synthetic AggregationEvents containing required VPC values.
     * @throws IBMSlmException 
     */
    @Override
    public List<AggregationEvent> loadEvents(long productId) throws IBMSlmException {

        Cache cache = Cache.getInstance();
        
        Pair<Integer, Timestamp> subCap =
                cache.getQuantity(productId, MetricType.VIRTUAL_PROCESSOR_CORE.getId());
        
        List<AggregationEvent> result = new ArrayList<>();
        if (null != subCap) {
            AggregationEvent.Builder builder =
                new AggregationEvent.Builder(-1L, subCap.getRight());
            builder.coresSub(subCap.getLeft());
            builder.coresFull(subCap.getLeft());
            result.add(builder.build());
        }
        return result;
    }

}
