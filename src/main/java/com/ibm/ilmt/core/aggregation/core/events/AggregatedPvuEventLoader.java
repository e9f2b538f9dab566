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
 * This is a special EventLoader just to load aggregated PVU values from the
 * cache in a form of synthetic events that are not bound to any node.
 */
public class AggregatedPvuEventLoader extends EventLoader {

    public AggregatedPvuEventLoader(AggregationParameters params) {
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
     * Builds a list of events. In case both values share the same timestamp,
     * generates a single event, in another case generates a separate event
     * for each value, full capacity first.
     * @param productId to load PVU value for.
     * @return list of synthetic AggregationEvents containing required PVU values.
     * @throws IBMSlmException 
     */
    @Override
    public List<AggregationEvent> loadEvents(long productId) throws IBMSlmException {
        Cache cache = Cache.getInstance();
        Pair<Integer, Timestamp> fullCap =
                cache.getQuantity(productId, MetricType.PVU_FULL_CAP.getId());
        Pair<Integer, Timestamp> subCap =
                cache.getQuantity(productId, MetricType.PVU_SUB_CAP.getId());
        
        List<AggregationEvent> result = new ArrayList<>();
        if (null != fullCap && null != subCap && fullCap.getRight().equals(subCap.getRight())) {
            // Both sub-cap and full-cap values belong to the same timestamp,
            // so a single event carries both of them.
            AggregationEvent.Builder builder =
                    new AggregationEvent.Builder(-1L, fullCap.getRight());
            builder.pvuFull(fullCap.getLeft());
            builder.pvuSub(subCap.getLeft());
            result.add(builder.build());
        } else {
        
            if (null != fullCap) {
                AggregationEvent.Builder builder =
                        new AggregationEvent.Builder(-1L, fullCap.getRight());
                builder.pvuFull(fullCap.getLeft());
                result.add(builder.build());
            }
            if (null != subCap) {
                AggregationEvent.Builder builder =
                        new AggregationEvent.Builder(-1L, subCap.getRight());
                builder.pvuSub(subCap.getLeft());
                result.add(builder.build());
            }
        }
        return result;
    }

}
