/*
 * Supplies the PVU-specific parts of the event lookup inherited from IcpAbstractEventDAO. These
 * are the metric id lists, the sub-capacity table name, an extra LEFT JOIN against the
 * full-capacity PVU table, and a WHERE filter that keeps only rows with no overlapping
 * full-capacity record. It also folds per-node metric values into one AggregationEvent builder per
 * node. Because the builders map is keyed by node id, full and sub PVU values for the same node
 * land on one builder before the map is turned into a list.
 */
package com.ibm.ilmt.core.aggregation.dao;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsPvuFullDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsPvuSubDAO;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class IcpPvuEventDAO extends IcpAbstractEventDAO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Left join with the full capacity PVU data overlapping the queried time window. The table name and the
     * time placeholders are substituted before the query is executed.
     */
    private static final String SQL_FIND_NEW_NODES_FULLCAP_JOIN_PART = new StringBuilder()
            .append(" LEFT JOIN %TABLE_CLAUSE_FULL% pvu_full")
            .append(" ON    pvu_full.bundle_id = pi.bundle_id")
            .append("    AND pvu_full.product_id = euir.product_id")
            .append("    AND pvu_full.node_id = euir.node_id")
            .append("    AND euir.metric_id = ").append(MetricType.PVU_FULL_CAP.getId())
            .append("   AND pvu_full.start_time < ").append("%QUERY_PLACEHOLDER_0%")
            .append("   AND pvu_full.end_time >= ").append("%QUERY_PLACEHOLDER_1%")
            .toString();

    @Override
    protected String getExternalMetrics() {
        // Both metric ids are joined into one string separated by ", ".
        return MetricType.PVU_FULL_CAP.getId() + ", " + MetricType.PVU_SUB_CAP.getId();
    }

    @Override
    protected String getInternalMetrics() {
        return MetricType.INTERNAL_PVU.getId() + "";
    }

    @Override
    protected String getSubCapMetric() {
        return MetricType.PVU_SUB_CAP.getId() + "";
    }

    @Override
    protected void updateEvents(Timestamp eventTime, Map<Long, AggregationEvent.Builder> events, long nodeId, short metricId, int pvus) {
        // putIfAbsent keeps any builder already stored for the node, so a later row for the same
        // node adds its value to that builder. The event time comes from the first row seen for
        // that node.
        events.putIfAbsent(nodeId, new AggregationEvent.Builder(nodeId, eventTime, 1));

        // Every metric other than PVU_FULL_CAP, including the internal PVU metric, is recorded as
        // sub-capacity PVU.
        if(metricId == MetricType.PVU_FULL_CAP.getId()) {
            events.get(nodeId).pvuFull(pvus);
        } else {
            events.get(nodeId).pvuSub(pvus);
        }
    }

    @Override
    protected String getSubCapTableName(Long computerGroupId) {
        return IBMAggregatedNodeDetailsPvuSubDAO.getTableNameStatic(computerGroupId);
    }

    @Override
    protected String getOptionalFeatchNewEventsJoins(Long computerGroupId) {
        // Only the table name is substituted here. The two time placeholders are left in the
        // string and still have to be replaced before execution.
        return SQL_FIND_NEW_NODES_FULLCAP_JOIN_PART.replace("%TABLE_CLAUSE_FULL%", IBMAggregatedNodeDetailsPvuFullDAO.getTableNameStatic(computerGroupId));
    }


    @Override
    protected String getOptionalFeatchNewEventsWherePart() {
        // pvu_full.id is null only when the LEFT JOIN found no full-capacity row for the node in
        // the time window, so only nodes without such data pass.
        return " AND pvu_full.id IS NULL ";
    }


    @Override
    protected List<AggregationEvent> convertEventsBuildersMapToEventsList(Map<Long, AggregationEvent.Builder> events) {
        // The list order follows the iteration order of the map that was passed in.
        return events.values().stream()
                                .map(AggregationEvent.Builder::build)
                                .collect(Collectors.toList());
    }


}
