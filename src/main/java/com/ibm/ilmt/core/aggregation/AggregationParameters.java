package com.ibm.ilmt.core.aggregation;

import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Specify parameters used from metric files (aggregation).
 */
public class AggregationParameters {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Group for which the aggregation is performed.
     */
    private final IBMAggregationGroup group;
    /**
     * Aggregation type.
     */
    private final AggregationType type;
    /**
     * Bundle id from the file being processed.
     */
    private long bundleId;
    /**
     * Products ids used in re-aggregation. Used only for re-aggregation. Product ids assigned to computers from
     * processed group.
     */
    private final Set<Long> productIds;
    /**
     * Products ids and metrics used in re-aggregation. Used only for re-aggregation. Product ids assigned to computers
     * from processed group.
     */
    private final List<Pair<Long, Short>> productsWithMetrics;
    /**
     * Name of the temporary table containing computer ids from which the re-aggregation has to be performed. Used only
     * for re-aggregation.
     */
    private String reaggrTempIdsTableName;

    /**
     * Constructor.
     * 
     * @param group group
     * @param type type
     * @param productIds productIds
     */
    public AggregationParameters(IBMAggregationGroup group, AggregationType type, Set<Long> productIds) {
        super();
        this.group = group;
        this.type = type;
        this.productIds = new HashSet<Long>();
        if (null != productIds) {
            this.productIds.addAll(productIds);
        }
        this.productsWithMetrics = new LinkedList<Pair<Long, Short>>();
    }

    /**
     * Constructor.
     * 
     * @param group group
     * @param type type
     * @param productsWithMetrics productsWithMetrics
     */
    public AggregationParameters(IBMAggregationGroup group, AggregationType type,
            List<Pair<Long, Short>> productsWithMetrics)
    {
        super();
        this.group = group;
        this.type = type;
        this.productIds = new HashSet<Long>();
        this.productsWithMetrics = new LinkedList<Pair<Long, Short>>();
        if (null != productsWithMetrics) {
            this.productsWithMetrics.addAll(productsWithMetrics);
        }
    }

    /**
     * Set bundle identifier.
     * 
     * @param bundleId bundle identifier
     */
    public void setBundleId(long bundleId) {
        this.bundleId = bundleId;
    }

    /**
     * Get bundle id.
     * 
     * @return bundle id
     */
    public long getBundleId() {
        return bundleId;
    }

    /**
     * Returns group for which aggregation is performed.
     * 
     * @return group
     */
    public IBMAggregationGroup getGroup() {
        return group;
    }

    /**
     * Returns type of processed file.
     * 
     * @return aggregation type
     */
    public AggregationType getType() {
        return type;
    }

    /**
     * Returns list of products ids and metric ids used in reaggregation. Used only for re-aggregation. Source of data
     * should be {@link #productIds} and metric ids assigned for them.
     * 
     * @return list of products ids and metric ids used in reaggregation, empty list if not used
     */
    public List<Pair<Long, Short>> getProductsWithMetrics() {
        return productsWithMetrics;
    }

    /**
     * Returns list of products ids used in reaggregation. Used only for re-aggregation. Empty list for aggregation, not
     * empty for reaggregation. Source of data should be {@link #productsWithMetrics}.
     * 
     * @return list of products ids used in reaggregation, empty list if not used
     */
    public Set<Long> getProductIds() {
        return productIds;
    }

    /**
     * Check if for these properties is performed re-aggregation of data (has to be performed re-aggregation of data).
     * 
     * @return re-aggregation
     */
    public boolean isReaggregation() {
        return !(productIds.isEmpty() && productsWithMetrics.isEmpty());
    }

    /**
     * Sets name of the temporary table containing computer ids from which the re-aggregation has to be performed. Used
     * only for re-aggregation.
     * 
     * @param reaggrTempIdsTableName reaggrTempIdsTableName
     */
    public void setReaggrTempIdsTableName(String reaggrTempIdsTableName) {
        this.reaggrTempIdsTableName = reaggrTempIdsTableName;
    }

    /**
     * Returns name of the temporary table containing computer ids from which the re-aggregation has to be performed.
     * Used only for re-aggregation.
     * 
     * @return reaggrTempIdsTableName
     */
    public String getReaggrTempIdsTableName() {
        return reaggrTempIdsTableName;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AggregationParameters [group=");
        builder.append(group);
        builder.append(", type=");
        builder.append(type);
        builder.append(", productIds=");
        builder.append(productIds);
        builder.append("]");
        return builder.toString();
    }

}
