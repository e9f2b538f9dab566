/*
 * Gathers the scope of a reaggregation: a date range plus the products to redo, either as bare ids
 * or as product and metric pairs. Repeated calls to updateStartDate keep the earliest date, while
 * setEndDate just overwrites. Product ids are deduplicated in a set, but pairs keep insertion
 * order and allow repeats. Getters hand out the live collections, so changes made through them
 * alter this request.
 */
package com.ibm.ilmt.core.aggregation.reaggregation;

import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ReaggregationRequest {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private Date startDate;
    private Date endDate;
    private Set<Long> productIds = new HashSet<>();
    private List<Pair<Long, Short>> productsWithMetrics = new LinkedList<>();

    public void updateStartDate(Date startDate) {
        // The first call takes any date. Later calls keep only an earlier one, so 5 March then 2
        // March leaves 2 March. A later null argument throws on before().
        if (this.startDate == null) {
            this.startDate = startDate;
        } else if (startDate.before(this.startDate)) {
            this.startDate = startDate;
        }
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void addProductId(Long productId) {
        productIds.add(productId);
    }

    public void addProductMetric(Long productId, Short metricId) {
        productsWithMetrics.add(Pair.<Long, Short> of(productId, metricId));
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Set<Long> getProductIds() {
        return productIds;
    }

    public List<Pair<Long, Short>> getProductsWithMetrics() {
        return productsWithMetrics;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ReaggregationRequest [startDate=");
        builder.append(DBUtility.formatDay(startDate));
        builder.append(", endDate=");
        builder.append(DBUtility.formatDay(endDate));
        builder.append(", productIds=");
        builder.append(productIds);
        builder.append(", productsWithMetrics=");
        builder.append(productsWithMetrics);
        builder.append("]");
        return builder.toString();
    }
}
