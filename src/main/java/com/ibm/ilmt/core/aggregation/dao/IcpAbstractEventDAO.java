/*
 * Finds, for one bundle, computer group and aggregation day, which products have usage and what
 * each node's peak usage per metric was, and turns those usage rows into aggregation events. Each
 * public fetch method fills a SQL template by plain text replacement. The placeholder tokens
 * become the day's GMT midnight bounds, numeric ids, and metric lists or clauses returned by
 * abstract hooks that a subclass supplies. The method then runs the SQL on a Statement from
 * DbAccess and closes the statement and result set in finally. Event rows go through
 * getAggregationEventsFromResultSet, which scales each value and passes it to the subclass's
 * updateEvents before the subclass converts the builders into the returned list. SQL failures are
 * traced and rethrown as IBMSlmException.
 */
package com.ibm.ilmt.core.aggregation.dao;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBDateUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared query templates and row handling for event DAOs. A subclass decides which metrics, which
 * sub-capacity table and which extra clauses apply, and how rows merge into AggregationEvent
 * builders.
 */
public abstract class IcpAbstractEventDAO extends DAO {

    /**
     * Replaced with getInternalMetrics(). It follows "icp.metric_id =", so the hook's text must
     * form a single value expression.
     */
    private static final String QUERY_PLACEHOLDER_INTERNAL_METRICS = "%QUERY_PLACEHOLDER_INTERNAL_METRICS%";
    /**
     * Replaced with getExternalMetrics(). It sits inside "IN ( )", so the hook's text must be a
     * comma-separated list of metric ids.
     */
    private static final String QUERY_PLACEHOLDER_EXTERNAL_METRICS = "%QUERY_PLACEHOLDER_EXTERNAL_METRICS%";
    /**
     * Replaced with getSubCapMetric(). It follows "euir.metric_id =" inside the sub-capacity LEFT
     * JOIN condition.
     */
    private static final String QUERY_PLACEHOLDER_SUBCAP_METRICS = "%QUERY_PLACEHOLDER_SUBCAP_METRICS%";
    protected static final String TABLE_CLAUSE_FULL = "%TABLE_CLAUSE_FULL%";
    /**
     * Replaced with the table name from getSubCapTableName(computerGroupId). That table is joined
     * under the alias metric_sub.
     */
    protected static final String TABLE_CLAUSE_SUB = "%TABLE_CLAUSE_SUB%";
    
    /**
     * Replaced with getOptionalFeatchNewEventsJoins(). The text lands between the metric_sub join
     * and the excluded_targets join, so it must be empty or start with a JOIN clause.
     */
    private static final String QUERY_PLACEHOLDER_JOINS = "%QUERY_PLACEHOLDER_JOINS%";
    /**
     * Replaced with getOptionalFeatchNewEventsWherePart(). The text lands between "metric_sub.id
     * IS NULL" and "AND pi.bundle_id", so it must be empty or start with a connective such as AND.
     */
    private static final String QUERY_PLACEHOLDER_WHERE = "%QUERY_PLACEHOLDER_WHERE%";
    
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    private static final String CLASSNAME
            = IcpAbstractEventDAO.class.getName();

    /**
     * Selects distinct product ids with usage on the bundle's inventory in the group that overlaps
     * the day. Token 0 (next midnight) is the upper bound and token 1 (last midnight) the lower.
     * The inner join to adm.aggr_pending_icp keeps only products with a pending row for the same
     * group, product and internal metric. That row's start_date/end_date range must overlap the
     * usage interval.
     */
    private static final String SQL_FIND_NEW_PRODUCTS_BY_BUNDLE_AND_COMPUTER_GROUP
            = " SELECT DISTINCT euir.product_id "
            + " FROM forlmt.expanded_usage_icp_rels_v euir "
            + " JOIN forlmt.expanded_usage_inventory_rels_v irel ON irel.fact_id = euir.fact_id "
            + " JOIN forlmt.expanded_usage_values_v euv ON euv.fact_id = euir.fact_id "
            + " JOIN forlmt.computer_membership_v cm ON cm.computer_id = euir.computer_id "
            + " JOIN  adm.aggr_pending_icp  icp ON    icp.report_group_id = cm.computer_group_id AND    icp.product_id = euir.product_id AND    icp.metric_id = " + QUERY_PLACEHOLDER_INTERNAL_METRICS + " AND    icp.start_date < euv.end_time AND    icp.end_date > euv.start_time "
            + " JOIN forlmt.software_inventory pi ON pi.instance_hash = irel.instance_hash "
            + " WHERE "
            + "    pi.bundle_id = " + "%QUERY_PLACEHOLDER_2%"
            + "   AND cm.computer_group_id = " + "%QUERY_PLACEHOLDER_3%"
            + "   AND euir.metric_id IN (" + QUERY_PLACEHOLDER_EXTERNAL_METRICS + ") "
            + "   AND euv.start_time < " + "%QUERY_PLACEHOLDER_0%"
            + "   AND euv.end_time > " + "%QUERY_PLACEHOLDER_1%"
            ;
    /**
     * Same product search as the pending-ICP query but without the adm.aggr_pending_icp join, so
     * it needs only the external metrics and ids.
     */
    private static final String SQL_FIND_PRODUCTS_BY_BUNDLE_AND_DATE
            = " SELECT DISTINCT euir.product_id "
            + " FROM forlmt.expanded_usage_icp_rels_v euir "
            + " JOIN forlmt.expanded_usage_inventory_rels_v irel ON irel.fact_id = euir.fact_id "
            + " JOIN forlmt.expanded_usage_values_v euv ON euv.fact_id = euir.fact_id "
            + " JOIN forlmt.computer_membership_v cm ON cm.computer_id = euir.computer_id "
            + " JOIN forlmt.software_inventory pi ON pi.instance_hash = irel.instance_hash "
            + " WHERE "
            + "    pi.bundle_id = " + "%QUERY_PLACEHOLDER_2%"
            + "   AND cm.computer_group_id = " + "%QUERY_PLACEHOLDER_3%"
            + "   AND euir.metric_id IN (" + QUERY_PLACEHOLDER_EXTERNAL_METRICS + ") "
            + "   AND euv.start_time < " + "%QUERY_PLACEHOLDER_0%"
            + "   AND euv.end_time > " + "%QUERY_PLACEHOLDER_1%"
            ;
    /**
     * Returns one row per node and metric with the maximum usage value. Values from a computer
     * listed in excluded_targets for the inventory's release count as 0, because the LEFT JOIN
     * leaves et.id null only for computers that are not excluded. The software inventory row must
     * itself overlap the day. Column order (node, metric, value) is what
     * getAggregationEventsFromResultSet reads by position.
     */
    private static final String SQL_FIND_NODES_BY_BUNDLE_PRODUCT_AND_DATE
            = " SELECT "
            + "    euir.node_id, "
            + "    euir.metric_id, "
            + "    MAX(case when et.id is null then euv.value else 0 end) "
            + " FROM forlmt.expanded_usage_icp_rels_v euir "
            + " JOIN forlmt.expanded_usage_inventory_rels_v irel ON irel.fact_id = euir.fact_id "
            + " JOIN forlmt.software_inventory pi ON "
            + "		pi.instance_hash = irel.instance_hash "
            + "		AND pi.start_time < " + "%QUERY_PLACEHOLDER_0%"
            + "		AND pi.end_time > " + "%QUERY_PLACEHOLDER_1%"
            + " JOIN forlmt.expanded_usage_values_v euv ON euv.fact_id = euir.fact_id "
            + " JOIN forlmt.computer_membership_v cm ON cm.computer_id = euir.computer_id "
            + " LEFT JOIN forlmt.excluded_targets et ON et.computer_id = euir.computer_id and et.release_id = pi.release_id "
            + " WHERE "
            + "    pi.bundle_id = " + "%QUERY_PLACEHOLDER_2%"
            + "   AND cm.computer_group_id = " + "%QUERY_PLACEHOLDER_3%"
            + "   AND euir.product_id = " + "%QUERY_PLACEHOLDER_4%"
            + "   AND euir.metric_id IN (" + QUERY_PLACEHOLDER_EXTERNAL_METRICS + ") "
            + "   AND euv.start_time < " + "%QUERY_PLACEHOLDER_0%"
            + "   AND euv.end_time > " + "%QUERY_PLACEHOLDER_1%"
            + " GROUP BY euir.node_id, euir.metric_id "
            + " ORDER BY euir.node_id, euir.metric_id ";
    /**
     * Like the node query for all usage, but the LEFT JOIN on metric_sub with "metric_sub.id IS
     * NULL" keeps only rows that have no overlapping sub-capacity record for the same bundle,
     * product and node. The sub-capacity metric test sits in the ON clause, so rows with any other
     * metric never match and are always kept. The sub-capacity end bound is inclusive (>=), while
     * the other day bounds are strict.
     */
    private static final String SQL_FIND_NEW_NODES_BY_BUNDLE_PRODUCT_AND_COMPUTER_GROUP
            = " SELECT "
            + "    euir.node_id, "
            + "    euir.metric_id, "
            + "    MAX(case when et.id is null then euv.value else 0 end) "
            + " FROM forlmt.expanded_usage_icp_rels_v euir "
            + " JOIN forlmt.expanded_usage_inventory_rels_v irel ON irel.fact_id = euir.fact_id "
            + " JOIN forlmt.software_inventory pi ON "
            + "		pi.instance_hash = irel.instance_hash "
            + "		AND pi.start_time < " + "%QUERY_PLACEHOLDER_0%"
            + "		AND pi.end_time > " + "%QUERY_PLACEHOLDER_1%"
            + " JOIN forlmt.expanded_usage_values_v euv ON euv.fact_id = euir.fact_id "
            + " JOIN forlmt.computer_membership_v cm ON cm.computer_id = euir.computer_id "
            + " LEFT JOIN " + TABLE_CLAUSE_SUB + " metric_sub ON "
            + "    metric_sub.bundle_id = pi.bundle_id "
            + "    AND metric_sub.product_id = euir.product_id "
            + "    AND metric_sub.node_id = euir.node_id "
            + "     AND euir.metric_id = " + QUERY_PLACEHOLDER_SUBCAP_METRICS
            + "   AND metric_sub.start_time < " + "%QUERY_PLACEHOLDER_0%"
            + "   AND metric_sub.end_time >= " + "%QUERY_PLACEHOLDER_1%"
            +  QUERY_PLACEHOLDER_JOINS
            + " LEFT JOIN forlmt.excluded_targets et ON et.computer_id = euir.computer_id AND et.release_id = pi.release_id "
            + " WHERE "
            + "    metric_sub.id IS NULL "
            + QUERY_PLACEHOLDER_WHERE
            + "   AND pi.bundle_id = " + "%QUERY_PLACEHOLDER_2%"
            + "   AND cm.computer_group_id = " + "%QUERY_PLACEHOLDER_3%"
            + "   AND euir.product_id = " + "%QUERY_PLACEHOLDER_4%"
            + "   AND euir.metric_id IN (" + QUERY_PLACEHOLDER_EXTERNAL_METRICS + ") "
            + "   AND euv.start_time < " + "%QUERY_PLACEHOLDER_0%"
            + "   AND euv.end_time > " + "%QUERY_PLACEHOLDER_1%"
            + " GROUP BY euir.node_id, euir.metric_id "
            + " ORDER BY euir.node_id, euir.metric_id ";
    
    
    /**
     * Reads per-node events for one product, leaving out nodes already covered in the sub-capacity
     * table. The subclass can narrow the rows further through its optional join and where hooks.
     */
    public List<AggregationEvent> fetchNewEvents(
            long bundleId,
            long computerGroupId,
            long productId,
            DateValue aggrDate)
            throws IBMSlmException {

        final String METHOD = "fetchNewEvents";
        
        Statement stmt = null;
        ResultSet rs = null;
        long st = System.currentTimeMillis();
        List<AggregationEvent> result = new ArrayList<>();
        try {
            // The hook clauses are substituted first, so any of the shared tokens (dates, ids,
            // metric lists) they contain are filled by the later replacements. Moving those
            // replacements earlier would leave such tokens unreplaced.
            String sql = SQL_FIND_NEW_NODES_BY_BUNDLE_PRODUCT_AND_COMPUTER_GROUP
                    .replace(QUERY_PLACEHOLDER_JOINS, 
                            getOptionalFeatchNewEventsJoins(computerGroupId))
                    .replace(QUERY_PLACEHOLDER_WHERE, 
                            getOptionalFeatchNewEventsWherePart())
                    .replace("%QUERY_PLACEHOLDER_0%", 
                            DBDateUtility.printGmtDate(aggrDate.getGmtNextMidNightDate()))
                    .replace("%QUERY_PLACEHOLDER_1%", 
                            DBDateUtility.printGmtDate(aggrDate.getGmtLastMidNightDate()))
                    .replace("%QUERY_PLACEHOLDER_2%", 
                            String.valueOf(bundleId))
                    .replace("%QUERY_PLACEHOLDER_3%", 
                            String.valueOf(computerGroupId))
                    .replace("%QUERY_PLACEHOLDER_4%", 
                            String.valueOf(productId))
                    .replace(TABLE_CLAUSE_SUB, 
                            getSubCapTableName(computerGroupId))
                    .replace(QUERY_PLACEHOLDER_INTERNAL_METRICS, 
                            getInternalMetrics())
                    .replace(QUERY_PLACEHOLDER_EXTERNAL_METRICS, 
                            getExternalMetrics())
                    .replace(QUERY_PLACEHOLDER_SUBCAP_METRICS,
                            getSubCapMetric());
            // Only the statement and result set are closed in finally; the connection is left to
            // DbAccess.
            stmt = DbAccess.getConnection().createStatement();
            rs = stmt.executeQuery(sql);
            
            // Every event built from this query is stamped with the start of the aggregation day
            // (last GMT midnight).
            result = getAggregationEventsFromResultSet(rs, aggrDate.getGmtLastMidNightTimestamp());
            
            LT.trace(CLASSNAME, METHOD, "Read events for product: " 
                    + productId + " in total time: " + (System.currentTimeMillis() - st) + " ms."); //NOI18N
        } catch (SQLException e) {
            // The SQLException is logged with context and then converted, so callers only see
            // IBMSlmException.
            DBUtility.traceSQLException(e,
                    "Error when fetching events for HWM calculations."); //NOI18N
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
            DBUtility.close(rs);
        }
        return result;
    }
    /**
     * Returns the distinct ids of products with usage that day and a matching adm.aggr_pending_icp
     * row. The SQL has no ORDER BY, so the list order is whatever the database returns.
     */
    public List<Long> fetchNewProducts(
            long bundleId,
            long computerGroupId,
            DateValue aggrDate)
            throws IBMSlmException {

        final String METHOD = "fetchNewProducts";
        
        Statement stmt = null;
        ResultSet rs = null;
        long st = System.currentTimeMillis();
        List<Long> result = new ArrayList<>();
        try {
            String sql = SQL_FIND_NEW_PRODUCTS_BY_BUNDLE_AND_COMPUTER_GROUP.replace("%QUERY_PLACEHOLDER_0%", DBDateUtility.printGmtDate(aggrDate.getGmtNextMidNightDate()))
                    .replace("%QUERY_PLACEHOLDER_1%", DBDateUtility.printGmtDate(aggrDate.getGmtLastMidNightDate()))
                    .replace("%QUERY_PLACEHOLDER_2%", String.valueOf(bundleId))
                    .replace("%QUERY_PLACEHOLDER_3%", String.valueOf(computerGroupId))
                    .replace(QUERY_PLACEHOLDER_INTERNAL_METRICS, getInternalMetrics())
                    .replace(QUERY_PLACEHOLDER_EXTERNAL_METRICS, getExternalMetrics());
            stmt = DbAccess.getConnection().createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                // Column 1 is the only selected column, the product id.
                result.add(DBUtility.getLong(rs, 1));
            }
            LT.trace(CLASSNAME, METHOD, "Read products in total time: " + (System.currentTimeMillis() - st) + " ms."); //NOI18N
        } catch (SQLException e) {
            DBUtility.traceSQLException(e,
                    "Error when fetching products for HWM calculations."); //NOI18N
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
            DBUtility.close(rs);
        }
        return result;
    }

    /**
     * Returns every product with usage in the group that day for the bundle and external metrics,
     * regardless of pending ICP rows. Order is not defined.
     */
    public List<Long> fetchProducts(
            long bundleId,
            long computerGroupId,
            DateValue aggrDate)
            throws IBMSlmException {

        final String METHOD = "fetchProducts";
        
        Statement stmt = null;
        ResultSet rs = null;
        long st = System.currentTimeMillis();
        List<Long> result = new ArrayList<>();
        try {
            String sql = SQL_FIND_PRODUCTS_BY_BUNDLE_AND_DATE.replace("%QUERY_PLACEHOLDER_0%", DBDateUtility.printGmtDate(aggrDate.getGmtNextMidNightDate()))
                    .replace("%QUERY_PLACEHOLDER_1%", DBDateUtility.printGmtDate(aggrDate.getGmtLastMidNightDate()))
                    .replace("%QUERY_PLACEHOLDER_2%", String.valueOf(bundleId))
                    .replace("%QUERY_PLACEHOLDER_3%", String.valueOf(computerGroupId))
                    .replace(QUERY_PLACEHOLDER_EXTERNAL_METRICS, getExternalMetrics());
            stmt = DbAccess.getConnection().createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                result.add(DBUtility.getLong(rs, 1));
            }
            LT.trace(CLASSNAME, METHOD, "Read products in total time: " + (System.currentTimeMillis() - st) + " ms."); //NOI18N
        } catch (SQLException e) {
            DBUtility.traceSQLException(e,
                    "Error when fetching products for HWM calculations."); //NOI18N
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
            DBUtility.close(rs);
        }
        return result;
    }
    
    /**
     * Reads per-node maximum usage for one product over the whole day, with no sub-capacity
     * exclusion and no subclass join or where hooks.
     */
    public List<AggregationEvent> fetchEvents(
            long bundleId,
            long computerGroupId,
            long productId,
            DateValue aggrDate)
            throws IBMSlmException {

        final String METHOD = "fetchEvents";
        
        Statement stmt = null;
        ResultSet rs = null;
        long st = System.currentTimeMillis();
        List<AggregationEvent> result = new ArrayList<>();
        try {
            String sql = SQL_FIND_NODES_BY_BUNDLE_PRODUCT_AND_DATE
                    .replace("%QUERY_PLACEHOLDER_0%", DBDateUtility.printGmtDate(aggrDate.getGmtNextMidNightDate()))
                    .replace("%QUERY_PLACEHOLDER_1%", DBDateUtility.printGmtDate(aggrDate.getGmtLastMidNightDate()))
                    .replace("%QUERY_PLACEHOLDER_2%", String.valueOf(bundleId))
                    .replace("%QUERY_PLACEHOLDER_3%", String.valueOf(computerGroupId))
                    .replace("%QUERY_PLACEHOLDER_4%", String.valueOf(productId))
                    .replace(QUERY_PLACEHOLDER_INTERNAL_METRICS, getInternalMetrics())
                    .replace(QUERY_PLACEHOLDER_EXTERNAL_METRICS, getExternalMetrics());
            stmt = DbAccess.getConnection().createStatement();
            rs = stmt.executeQuery(sql);
            
            // Rows come back sorted by node and metric, but grouping into events is done through
            // the builder map, so correctness does not rely on that order.
            result = getAggregationEventsFromResultSet(rs, aggrDate.getGmtLastMidNightTimestamp());
            
            LT.trace(CLASSNAME, METHOD, "Read events for product: " 
                    + productId + " in total time: " + (System.currentTimeMillis() - st) + " ms."); //NOI18N
        } catch (SQLException e) {
            DBUtility.traceSQLException(e,
                    "Error when fetching events for HWM calculations."); //NOI18N
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
            DBUtility.close(rs);
        }
        return result;
    }
    
    /**
     * Reads rows of node id, metric id and raw value, in that column order, and scales each value
     * down by 1000. Each surviving row is handed to updateEvents with the same eventTime. Rows
     * whose scaled value does not fit in an int are logged and dropped rather than cast.
     */
    protected List<AggregationEvent> getAggregationEventsFromResultSet(ResultSet rs, Timestamp eventTime) throws SQLException {
        final String METHOD = "getAggregationEventsFromResultSet";
        
        // Builders shared across all rows. The subclass's updateEvents decides how a row creates
        // or updates an entry.
        Map<Long, AggregationEvent.Builder> events = new HashMap<>();
        while (rs.next()) {
            int i = 1;
            long nodeId = DBUtility.getLong(rs, i++);
            short metricId = DBUtility.getShort(rs, i++);
            long longValues = DBUtility.getLong(rs, i++);
            // divide by 1000, rounding up
            longValues = (longValues / 1000) + (longValues % 1000 == 0 ? 0 : 1);
            // Checked before the int cast at the next step so a huge value is skipped instead of
            // wrapping. For example, a raw value of 3,000,000,000,000 scales to 3,000,000,000,
            // which exceeds 2,147,483,647 and is skipped.
            if (longValues > Integer.MAX_VALUE) {
                LT.warning(CLASSNAME, METHOD, "Skip ICP event with enormous metric value for nodeId= " //NOI18N
                        + nodeId + ", metricId= " + metricId + ", value=" + longValues + ", time=" + eventTime); //NOI18N
                continue;
            }
            int value = (int)longValues;
            
            updateEvents(eventTime, events, nodeId, metricId, value);
        }
        
        // The subclass turns the accumulated builders into the returned events. An empty result
        // set yields whatever the subclass builds from an empty map.
        return convertEventsBuildersMapToEventsList(events);
    }

    /**
     * Builds the final event list from the builders accumulated over all rows of one query.
     */
    protected abstract List<AggregationEvent> convertEventsBuildersMapToEventsList(
            Map<Long, AggregationEvent.Builder> builders);

    /**
     * Merges one scaled row (node, metric, value) into the builder map. It is called once per row,
     * in result-set order.
     */
    protected abstract void updateEvents(
            Timestamp eventTime,
            Map<Long, AggregationEvent.Builder> events,
            long nodeId, 
            short metricId, 
            int value);

    /**
     * Metric ids placed inside the "IN ( )" filter of every template.
     */
    protected abstract String getExternalMetrics();

    /**
     * Value compared with adm.aggr_pending_icp.metric_id in the pending-products query.
     */
    protected abstract String getInternalMetrics();
    
    /**
     * Metric id whose rows are matched against the sub-capacity table in fetchNewEvents.
     */
    protected abstract String getSubCapMetric();

    /**
     * Name of the sub-capacity table for the given group, joined as metric_sub in fetchNewEvents.
     */
    protected abstract String getSubCapTableName(Long computerGroupId);

    /**
     * Extra JOIN text for fetchNewEvents, or empty; it may use the shared placeholder tokens.
     */
    protected abstract String getOptionalFeatchNewEventsJoins(Long computerGroupId);

    /**
     * Extra WHERE text for fetchNewEvents, or empty; it must begin with a connective such as AND.
     */
    protected abstract String getOptionalFeatchNewEventsWherePart();
}
