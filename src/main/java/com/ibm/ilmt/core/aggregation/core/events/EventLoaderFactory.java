/*
 * Builds the list of EventLoader instances an aggregation run uses, chosen by the type in
 * AggregationParameters. There are three entry points: one for the full loader set, one for ICP
 * loaders only, and one for reaggregation, which pairs new-ICP loaders with loaders of already
 * aggregated data. Each call returns a new list in a fixed order. A type with no matching case
 * gives an empty list and a log message.
 */
package com.ibm.ilmt.core.aggregation.core.events;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;

import java.util.ArrayList;
import java.util.List;

public class EventLoaderFactory {

    private static final String CLASSNAME = EventLoaderFactory.class.getName();

    /**
     * Produce a set of loaders required by the aggregation process.
     * @param aggrDate Target date
     * @param params defines type of the aggregation to be processed
     * @return list of loaders required for the aggregation of the given type
     */
    public static List<EventLoader> getLoaders(DateValue aggrDate, AggregationParameters params) {

        // METHOD is used only to tag log output.
        String METHOD = "getLoaders";

        List<EventLoader> result = new ArrayList<>();
        // A null type throws NullPointerException here, because a switch on a null enum fails.
        switch (params.getType()) {
            case PVU:
                result.add(new PvuEventLoader(params));
                result.add(new IcpPvuEventLoader(aggrDate, params));
                break;
            // For VPC the result is [IcpVpcEventLoader, RvuEventLoader], in that order. RVU alone
            // gives [RvuEventLoader], and PVU gives [PvuEventLoader, IcpPvuEventLoader].
            case VPC:
                result.add(new IcpVpcEventLoader(aggrDate, params));
                // no break: VPC also gets the RVU loader
            case RVU:
                result.add(new RvuEventLoader(params));
                break;
            // Other types do not fail; the caller gets an empty list and a warning is logged.
            default:
                LT.warning(CLASSNAME, METHOD, "No loader for " + params.getType() + ".");
                break;
        }
        return result;
    }

    public static List<EventLoader> getIcpLoaders(DateValue aggrDate, AggregationParameters params) {

        String METHOD = "getIcpLoaders";

        List<EventLoader> result = new ArrayList<>();
        // RVU has no case here, unlike in getLoaders. It falls to default and returns an empty
        // list, logged only at debug level.
        switch (params.getType()) {
            case PVU:
                result.add(new IcpPvuEventLoader(aggrDate, params));
                break;
            case VPC:
                result.add(new IcpVpcEventLoader(aggrDate, params));
                break;
            default:
                LT.debug(CLASSNAME, METHOD, "No loader for " + params.getType() + ".");
                break;
        }
        return result;
    }

    public static List<EventLoader> getIcpReaggregationLoaders(DateValue aggrDate, AggregationParameters params) {

        String METHOD = "getIcpReaggregationLoaders";

        List<EventLoader> result = new ArrayList<>();
        switch (params.getType()) {
            case PVU:
                // The new-ICP loader is placed before the loader of already aggregated PVU data;
                // the VPC case uses the same order.
                result.add(new NewIcpPvuEventLoader(aggrDate, params));
                result.add(new AggregatedPvuEventLoader(params));
                break;
            case VPC:
                result.add(new NewIcpVpcEventLoader(aggrDate, params));
                result.add(new AggregatedVpcEventLoader(params));
                break;
            default:
                LT.debug(CLASSNAME, METHOD, "No loader for " + params.getType() + ".");
                break;
        }
        return result;
    }

}
