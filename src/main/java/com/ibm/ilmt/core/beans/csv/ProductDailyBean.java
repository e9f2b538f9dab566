/*
 * Holds a product's identifying strings, its metric name and a list of per-day quantities. The
 * outer bean is mutable through its setters. Each day entry cannot be changed once it is built.
 */
package com.ibm.ilmt.core.beans.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.time.LocalDate;
import java.util.List;

/**
 * A product with its metric and the quantity of each day of a period, for the products daily
 * report.
 */
public class ProductDailyBean {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private String guid;
    private String name;
    private String metricName;
    /**
     * The list is stored as given, not copied, so later changes by the caller show here. It is
     * null until set.
     */
    private List<ProductDailyHistory> history;

    /**
     * The quantity of one day.
     */
    public static class ProductDailyHistory {
        private final LocalDate date;
        /**
         * This is a boxed Long, so a day may carry null instead of a quantity.
         */
        private final Long metricQuantity;

        /**
         * Neither argument is checked, so a null date or quantity is kept as passed.
         */
        public ProductDailyHistory(LocalDate date, Long metricQuantity) {
            this.date = date;
            this.metricQuantity = metricQuantity;
        }

        public LocalDate getDate() {
            return date;
        }

        public Long getMetricQuantity() {
            return metricQuantity;
        }
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public List<ProductDailyHistory> getHistory() {
        return history;
    }

    public void setHistory(List<ProductDailyHistory> history) {
        this.history = history;
    }
}
