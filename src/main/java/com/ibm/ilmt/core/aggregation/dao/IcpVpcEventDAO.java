/*
 * Supplies the virtual processor core parts of the event lookup inherited from
 * IcpAbstractEventDAO. The same metric id serves as the external, internal and sub-capacity
 * metric. Sub-capacity data is read from the RVU sub table. Each row becomes a builder whose full
 * and sub core counts are both set to the row's value.
 */
package com.ibm.ilmt.core.aggregation.dao;

import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsRvuSubDAO;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class IcpVpcEventDAO extends IcpAbstractEventDAO {

    @Override
    protected String getExternalMetrics() {
        return MetricType.VIRTUAL_PROCESSOR_CORE.getId() + "";
    }


    @Override
    protected String getInternalMetrics() {
        return MetricType.VIRTUAL_PROCESSOR_CORE.getId() + "";
    }


    @Override
    protected void updateEvents(Timestamp eventTime, Map<Long, com.ibm.ilmt.core.aggregation.core.events.AggregationEvent.Builder> events, long nodeId, short metricId,
            int value) {
        // put replaces any earlier builder for the node, so when several rows share a node id,
        // only the last row processed survives.
        AggregationEvent.Builder b = new AggregationEvent.Builder(nodeId, eventTime, 1);
        b.coresFull(value);
        b.coresSub(value);
        events.put(nodeId, b);
    }


    @Override
    protected String getSubCapMetric() {
        return MetricType.VIRTUAL_PROCESSOR_CORE.getId() + "";
    }

    @Override
    protected String getSubCapTableName(Long computerGroupId) {
        return IBMAggregatedNodeDetailsRvuSubDAO.getTableNameStatic(computerGroupId);
    }

    @Override
    protected String getOptionalFeatchNewEventsJoins(Long computerGroupId) {
        // The fragment begins with AND, so it can only be appended after an existing join or
        // filter condition. It limits metric_sub rows to the virtual processor core metric.
        return "   AND metric_sub.metric_type_id = " + MetricType.VIRTUAL_PROCESSOR_CORE.getId();
    }


    @Override
    protected String getOptionalFeatchNewEventsWherePart() {
        // No extra filter is needed for this metric.
        return "";
    }


    @Override
    protected List<AggregationEvent> convertEventsBuildersMapToEventsList(Map<Long, com.ibm.ilmt.core.aggregation.core.events.AggregationEvent.Builder> events) {
        return events.values().stream()
                .map(com.ibm.ilmt.core.aggregation.core.events.AggregationEvent.Builder::build)
                .collect(Collectors.toList());
    }

}
