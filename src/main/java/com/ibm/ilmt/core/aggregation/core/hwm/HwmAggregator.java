/*
 * Runs the high water mark step for one day's aggregation. Product ids from all event loaders are
 * merged first. For each product, its events from every loader are loaded, and for each metric the
 * parameters allow, a HighWaterMarkCalculator finds the peak, which a metric-specific writer
 * stores. An IBMSlmException during any of this clears the day's partially aggregated data and is
 * rethrown.
 */
package com.ibm.ilmt.core.aggregation.core.hwm;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;
import com.ibm.ilmt.core.aggregation.core.events.EventLoader;
import com.ibm.ilmt.core.aggregation.core.writers.AggregationOutputWriter;
import com.ibm.ilmt.core.aggregation.core.writers.AggregationOutputWriterFactory;
import com.ibm.ilmt.core.aggregation.utils.CommonAggregatorUtility;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HwmAggregator {

    private static final String CLASSNAME = HwmAggregator.class.getName();

    private final String logPrefix;

    private final DateValue dateToAggregate;

    private final AggregationParameters params;

    /**
     * Sources queried for both product ids and events; the results from all of them are combined.
     */
    private final List<EventLoader> loaders;

    public HwmAggregator(DateValue dateToAggregate,
            AggregationParameters params,
            String logPrefix,
            List<EventLoader> loaders) {

        this.logPrefix = logPrefix;
        this.dateToAggregate = dateToAggregate;
        this.params = params;
        this.loaders = loaders;
    }

    /**
     * <p>
     * Calculates high water mark.
     * </p>
     *
     * @throws IBMSlmException
     */
    public void aggregate() throws IBMSlmException {

        String METHOD = "runHwmCalculator";
        LT.performanceInfo(logPrefix + "HWM: HWM calculator step - starting. ");

        long startTime = System.currentTimeMillis();

        try {
            Set<Long> products = loadProducts(loaders);

            // With no products the step ends after a log message, with no writing and no cleanup.
            if(products.isEmpty()) {
                LT.performanceInfo(logPrefix + "HWM: No servers are found for " + dateToAggregate + " day! Can not continue computations.");

                return;
            }

            // Iterate by all products:
            for(Long productId: products) {
                long st = System.currentTimeMillis();

                List<AggregationEvent> events = loadEvents(loaders, productId);

                // Skipping empty lists also keeps the calculator from throwing, since it needs at
                // least one event to get a timestamp.
                if (events.isEmpty()) {
                    LT.trace(CLASSNAME,
                            METHOD,
                            logPrefix + "HWM: No valid events for product " + productId + ". Skipping HWM calculations.");
                    continue;
                }

                // The metric list depends on the aggregation type and bundle. Each metric reuses
                // the same event list but applies its own comparator.
                List<MetricType> metrics = params.getType().getAggregableMetrics(params.getBundleId());

                for(MetricType metric: metrics) {

                    LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: Calculating HWMs for "+ metric +" of product " + productId + ".");

                    // Each metric can pick a different peak moment, since the comparator decides
                    // which totals count as higher.
                    HighWaterMark hwm = new HighWaterMarkCalculator(events, metric).calculate();

                    AggregationOutputWriter writer = AggregationOutputWriterFactory.newInstance(
                         metric,
                         dateToAggregate,
                         params.getBundleId(),
                         productId,
                         params.getGroup(),
                         hwm
                    );

                    long wst = System.currentTimeMillis();
                    LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: Writing HWMs for "+ metric +" of product " + productId + " to aggregation output tables.");
                    // Each metric's peak is written before the next metric is calculated, so a
                    // failure leaves earlier writes in place until the cleanup below.
                    writer.writeAll();
                    LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: Finish processing HWM (all nodes) for "+ metric +" of product " + productId
                        + ".Write output in total time: " + ( System.currentTimeMillis() - wst ) + " ms.");
                }

                LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: Total processing time for productId: " + productId + " is: " + ( System.currentTimeMillis() - st)+" ms.");
            }

            long overalTime = (System.currentTimeMillis() - startTime);

            LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: Computation of HWMs is finished, overall time:" + overalTime + " ms.");
            LT.performanceInfo(logPrefix + "HWM calculator step - total execution time: " + overalTime + " ms.");
        } catch (IBMSlmException e) {
            // Only IBMSlmException triggers the cleanup. Unchecked exceptions, such as the
            // calculator's IllegalStateException, pass through without it. The exception is
            // rethrown after clearing.
            LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: There are problem with calculating HWMs for subcapacity products. Aggregated data will be partially cleared.");
            CommonAggregatorUtility.clearPartiallyAggregatedData(dateToAggregate, params.getGroup(), params.getType());
            throw e;
        }
    }

    /**
     * Merges every loader's events for the product into one list. A loader failure propagates as
     * IBMSlmException to aggregate, which then clears data.
     */
    private List<AggregationEvent> loadEvents(List<EventLoader> loaders, Long productId) throws IBMSlmException {

        String METHOD = "loadEvents";

        long st = System.currentTimeMillis();
        List<AggregationEvent> result = new ArrayList<>();
        for(EventLoader loader : loaders) {
            result.addAll(loader.loadEvents(productId));
        }
        // Orders the merged list with the comparator defined on AggregationEvent before it is
        // shared by every metric.
        Collections.sort(result, AggregationEvent.COMPARATOR);

        LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: Read events for productId: " + productId + " in total time: " + ( System.currentTimeMillis() - st)+" ms.");
        LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: There are " + result.size() + " events to process.");

        return result;
    }

    private Set<Long> loadProducts(List<EventLoader> loaders) throws IBMSlmException {

        String METHOD = "loadProducts";

        long st = System.currentTimeMillis();

        // A set removes products reported by more than one loader, so each product is processed
        // once per run.
        Set<Long> result = new HashSet<>();
        for(EventLoader loader : loaders) {
            result.addAll(loader.loadProducts());
        }

        LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: Fetched products for report group: " + params.getGroup() + " in total time: " + ( System.currentTimeMillis() - st)+" ms.");
        LT.trace(CLASSNAME, METHOD, logPrefix + "HWM: There are " + result.size() + " products to process.");

        return result;
    }

}
