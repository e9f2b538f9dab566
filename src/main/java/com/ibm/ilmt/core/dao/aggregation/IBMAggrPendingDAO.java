/*
 * Keeps pending aggregation requests, each a report group, product and metric with a start and end
 * date, in three tables: the main pending table, the running table and the ICP table. Each SQL
 * text is a constant with %...% tokens, and a method fills those tokens with a table name, a
 * temp-table select or a condition before preparing it. Bound parameters are then set by position,
 * in the order the filled-in text leaves its question marks. New requests are merged into the
 * pending table and widen any existing range. populateRunningTable copies them into the running
 * table, then trims or removes the pending rows that the running table now covers. Reaggregation
 * methods read running or ICP rows per group as AggrPendingVO objects, then shift start dates, set
 * end dates or delete rows.
 */
package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SessionTmpTable;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Every method takes its connection from getConnection() and closes only statements, result sets
 * and temp tables. No method here closes the connection itself.
 */
public class IBMAggrPendingDAO extends DAO {
    private static final String CLASS_NAME = IBMAggrPendingDAO.class.getName();
    
    /**
     * The table names carry a leading and trailing space so they can be concatenated straight into
     * SQL. Where a name qualifies a column, it is trimmed first so that no space comes before the
     * dot.
     */
    public static final String TABLE_NAME = " forlmt.aggr_pending ";
    // This table is used for storing RUNNING requests
    public static final String RUNNING_TABLE_NAME = " ibm.aggr_pending_running ";
    //this table is used to store ICP pending request
    public static final String ICP_TABLE_NAME = " adm.aggr_pending_icp ";

    /**
     * Tokens are swapped in with String.replace, replaceAll or replaceFirst. In the regex-based
     * calls, % and letters have no special meaning, so each token still matches literally.
     */
    private static final String MERGE_TABLE = "%merge_table%";
    private static final String TABLE_CLAUSE = "%temp_table%";

    /**
     * Both tokens are used only by SQL_MERGE_RUNNING and are filled in populateRunningTable.
     * START_TIME_CONDITION appears twice in that text, so whatever replaces it is repeated.
     */
    private static final String REPORT_GROUPS_CONDITION = "%report_groups_condition%";
    private static final String START_TIME_CONDITION = "%start_time_condition%";
    
    /**
     * INNER_SELECT_TABLE takes a parenthesised select that yields product_id, metric_id,
     * report_group_id, start_date and end_date. IN_CLAUSE takes the select list of node ids.
     */
    private static final String INNER_SELECT_TABLE = "%inner_select_table%";
    private static final String IN_CLAUSE = "%INCLAUSE%";
    
    /**
     * This column order is the order that createVoFromRS reads by position after the id.
     * Reordering it would put values into the wrong VO fields.
     */
    private static final String ALL_WITHOUT_ID =
        "report_group_id, product_id, metric_id, start_date, end_date ";

    private static final String ALL = "id, " + ALL_WITHOUT_ID;

    /**
     * For each row of the temp table, id is used as the product id, alongside the bound report
     * group and start date. The metric id is bound too unless the metric is OTHER. For OTHER the
     * token becomes empty, so metric_id is read from the temp table's own column. A matching row
     * whose end lies before the new start is deleted; otherwise its start moves to the new start.
     * For example, with a new start of day 12, a row for day 5 to day 10 is deleted, while a row
     * for day 5 to day 15 becomes day 12 to day 15.
     */
    private static final String SQL_UPDATE_OR_DELETE =
        " merge into " + MERGE_TABLE + " agr " +
        " using (" +
        "          select ? as report_group_id, id as product_id, " +
        "%QUERY_PLACEHOLDER_1% metric_id, ? as start_date from " + TABLE_CLAUSE +
        " ) tmp " +
        " on " +
        "          agr.report_group_id = tmp.report_group_id and " +
        "          agr.product_id = tmp.product_id and " +
        "          agr.metric_id = tmp.metric_id " +
        " when matched and " +
        "          tmp.start_date > agr.end_date " +
        " then delete " +
        " when matched and " +
        "          tmp.start_date <= agr.end_date " +
        " then update set " +
        "          agr.start_date = tmp.start_date " + semicolonForMSSQL();
    
    /**
     * The text ends with "where id in ", so the caller must append a parenthesised select of ids.
     */
    private static final String SQL_UPDATE_END_TIME_FOR_IDS =
        "update " + TABLE_CLAUSE + " set  end_date = ?  where id in ";
    
    /**
     * Rows come back ordered by start date first, then by group, product and metric. Callers
     * therefore see the earliest requests first, with ties in a fixed order.
     */
    private static final String SQL_FIND_ALL = "  select " + ALL + "from " + TABLE_CLAUSE;
    private static final String ORDER_FOR_RECALCULATION = " order by start_date, report_group_id, product_id, metric_id ";
                
    
    /**
     * Applies only to aggregable metric ids; the IN list is built once, when the class loads. Each
     * row is joined to its group's last aggregated date for the same metric. The row is deleted
     * when there is no last date or it starts after that date. It is cut back to that date when it
     * ends after it. For example, with a last date of day 20, a row for day 15 to day 25 becomes
     * day 15 to day 20, and a row for day 22 to day 25 is deleted.
     */
    private static final String SQL_DELETE_OR_TRIM_FOR_NOT_AGGREGATED_PERIOD =
            " merge into " + TABLE_CLAUSE + " using ( " +
            "	select " +
            "		apr.id, " +
            "		case when (ald.last_date is null or apr.start_date > ald.last_date) then 1 else 0 end as to_delete, " +
            "		case when (ald.last_date is not null and apr.end_date > ald.last_date) then ald.last_date else null end as new_end_date " +
            "	from " + TABLE_CLAUSE + " apr " +
            "	left join ibm.aggr_last_dates ald on apr.report_group_id = ald.report_group_id and ald.metric_type_id = apr.metric_id " +
            "	where apr.metric_id " + DBUtility.buildInClause(MetricType.allAggregableMetricIds) +
            ") tmp on " +
            "	tmp.id = " + TABLE_CLAUSE + ".id " +
            " when matched and tmp.to_delete = 1 then delete " +
            " when matched and (tmp.to_delete = 0 and tmp.new_end_date is not null) then " +
            "     update set " + TABLE_CLAUSE + ".end_date = new_end_date " + semicolonForMSSQL();
     
    /**
     * Handles the same delete-or-trim for metrics outside the aggregable list. Every such row is
     * compared with the last date stored under the OTHER metric type id rather than under its own
     * metric id. The two statements cover disjoint sets of metric ids, so running one does not
     * change what the other sees.
     */
    private static final String SQL_DELETE_OR_TRIM_FOR_NOT_AGGREGATED_PERIOD_FOR_OTHERS =
            " merge into " + TABLE_CLAUSE + " using ( " +
            "	select " +
            "		apr.id, " +
            "		case when (ald.last_date is null or apr.start_date > ald.last_date) then 1 else 0 end as to_delete, " +
            "		case when (ald.last_date is not null and apr.end_date > ald.last_date) then ald.last_date else null end as new_end_date " +
            "	from " + TABLE_CLAUSE + " apr " +
            "	left join ibm.aggr_last_dates ald on apr.report_group_id = ald.report_group_id and ald.metric_type_id = " + MetricType.OTHER.getId() +
            "	where apr.metric_id not " + DBUtility.buildInClause(MetricType.allAggregableMetricIds) +
            ") tmp on " +
            "	tmp.id = " + TABLE_CLAUSE + ".id " +
            " when matched and tmp.to_delete = 1 then delete " +
            " when matched and (tmp.to_delete = 0 and tmp.new_end_date is not null) then " +
            "     update set " + TABLE_CLAUSE + ".end_date = new_end_date " + semicolonForMSSQL();
         
    //merge for aggr_pending table
    private static final String SQL_MERGE =
        " merge into " + MERGE_TABLE + " agr " +
        " using (" +
        "      select " +
        "             t1.report_group_id, " +
        "             t1.product_id, " +
        "             t1.metric_id, " +
        "             min( " +
        "                 case when (t2.start_date is not null) then " +
        "                     case when (t1.start_date < t2.start_date) then " +
        "                         t1.start_date " +
        "                     else " +
        "                         t2.start_date " +
        "                     end " +
        "                 else " +
        "                     t1.start_date " +
        "                 end " +
        "             ) as start_date, " +
        "             max( " +
        "                 case when (t2.end_date is not null) then " +
        "                     case when (t1.end_date > t2.end_date) then " +
        "                         t1.end_date " +
        "                     else " +
        "                         t2.end_date " +
        "                     end " +
        "                 else " +
        "                     t1.end_date " +
        "                 end " +
        "             ) as end_date " +
        "         from " + INNER_SELECT_TABLE + " as t1" +
        "         left join " + MERGE_TABLE + " t2 on " +
        "             t1.report_group_id = t2.report_group_id and " +
        "             t1.product_id = t2.product_id and " +
        "             t1.metric_id = t2.metric_id " +
        "         group by t1.report_group_id, t1.product_id, t1.metric_id " +
        " ) as tmp " +
        "     on " +
        "         agr.report_group_id = tmp.report_group_id and " +
        "         agr.product_id = tmp.product_id and " +
        "         agr.metric_id = tmp.metric_id " +
        "     when matched and (" + 
        "         agr.start_date <> tmp.start_date or " +
        "         agr.end_date <> tmp.end_date ) " +
        "     then update set " +
        "         agr.start_date = tmp.start_date," +
        "         agr.end_date = tmp.end_date " +
        "     when not matched and " +
        "         tmp.start_date <= tmp.end_date  then " +
        "         insert (" + IBMAggrPendingDAO.ALL_WITHOUT_ID + ") " +
        "         values (" +
        "             tmp.report_group_id, " +
        "             tmp.product_id, " +
        "             tmp.metric_id, " +
        "             tmp.start_date, " +
        "             tmp.end_date ) " + semicolonForMSSQL();

    /**
     * Sources every pending-table row, left joined to the matching running row and joined to a
     * per-group floor date rg.start_date. The new start is the earlier of the pending and running
     * starts, raised to the floor if it falls below it; the new end is the later of the two ends.
     * A running row is deleted when the new start falls after the new end, updated when either
     * date changed, and inserted when missing and valid. For example, with a floor of day 10, a
     * pending row for day 5 to day 12 yields day 10 to day 12, while one for day 5 to day 8 yields
     * nothing.
     */
    private static final String SQL_MERGE_RUNNING =
        " merge into " + RUNNING_TABLE_NAME + " agr " +
        " using (" +
        "      select " +
        "             t1.report_group_id, " +
        "             t1.product_id, " +
        "             t1.metric_id as metric_id, " +
        "             min( " +
        "                 case when (t2.start_date is not null and t1.start_date > t2.start_date) then " +
        "                     case when t2.start_date < rg.start_date then rg.start_date " +
        "                     else t2.start_date " +
        "                     end " +
        "                 else " +
        "                     case when t1.start_date < rg.start_date then rg.start_date " +
        "                     else t1.start_date " +
        "                     end " +
        "                 end " +
        "             ) as start_date, " +
        "             max( " +
        "                 case when (t2.end_date is not null) then " +
        "                     case when (t1.end_date > t2.end_date) then " +
        "                         t1.end_date " +
        "                     else " +
        "                         t2.end_date " +
        "                     end " +
        "                 else " +
        "                     t1.end_date " +
        "                 end " +
        "             ) as end_date " +
        "         from " + TABLE_NAME + " as t1" + 
        "         left join " + RUNNING_TABLE_NAME + " t2 on " +
        "             t1.report_group_id = t2.report_group_id and " +
        "             t1.product_id = t2.product_id and " +
        "             t1.metric_id = t2.metric_id " +
        "         join (" +
        "           select " +
        "             rg.id as report_group_id, " +
        "             case " +
        "               when " + START_TIME_CONDITION + " < " 
        + cast("?", "date") +
        " then " + cast("?", "date") +
        "              else " + START_TIME_CONDITION +
        "            end as start_date " +
        "           from forlmt.computer_groups_v rg " + REPORT_GROUPS_CONDITION +
        "        ) as rg on t1.report_group_id = rg.report_group_id " + 
        "         group by t1.report_group_id, t1.product_id, t1.metric_id " +
        " ) as tmp " +
        "     on " +
        "         agr.report_group_id = tmp.report_group_id and " +
        "         agr.product_id = tmp.product_id and " +
        "         agr.metric_id = tmp.metric_id " +
        "     when matched and tmp.start_date > tmp.end_date " +
        "     then delete " +
        "     when matched and (" +
        "         tmp.start_date <= tmp.end_date and " +
        "         (agr.start_date <> tmp.start_date or " +
        "         agr.end_date <> tmp.end_date )) " +
        "     then update set " +
        "         agr.start_date = tmp.start_date," +
        "         agr.end_date = tmp.end_date " +
        "     when not matched and " +
        "         tmp.start_date <= tmp.end_date " +
        "     then " +
        "         insert (report_group_id, product_id, metric_id, start_date, end_date) " +
        "         values (" +
        "             tmp.report_group_id, " +
        "             tmp.product_id, " +
        "             tmp.metric_id, " +
        "             tmp.start_date, " +
        "             tmp.end_date ) " + semicolonForMSSQL();

    // Removes pending requests already covered by the running table and trims the end date of the others
    private static final String CALL_CLEAN_AGGR_PENDING_TABLE =
        "   merge into " + TABLE_NAME + " using (" +
        "    select " +
        "      report_group_id, " +
        "      product_id, " +
        "      metric_id, " +
        "      start_date " +
        "    from " + RUNNING_TABLE_NAME + " " +
        "  ) as tmp " +
        " on " + TABLE_NAME.trim() + ".report_group_id = tmp.report_group_id " +
        "   and " + TABLE_NAME.trim() + ".product_id = tmp.product_id " +
        "   and " + TABLE_NAME.trim() + ".metric_id = tmp.metric_id " +
        " when matched and tmp.start_date <= " + TABLE_NAME.trim() + ".start_date then " +
        "   delete " +
        " when matched and tmp.start_date > " + TABLE_NAME.trim() + ".start_date and tmp.start_date <= " + TABLE_NAME.trim() + ".end_date then " +
        "   update set " + TABLE_NAME.trim() + ".end_date = " + dateTimeDiff("tmp.start_date", "-1", DBTransformUtility.DateDiffType.DAY) + semicolonForMSSQL();
    
    /**
     * Deletes an ICP row when some pending-table row with the same group, product and metric spans
     * its whole range. The outer match uses only those three keys. So once one ICP row for a key
     * is covered, every ICP row with that key is removed.
     */
    private static final String SQL_REMOVE_ICP_IF_ALREADY_IN_AGGR_PENDING =
        " MERGE INTO " + ICP_TABLE_NAME + " icp USING (" +
        "    SELECT " +
        "      iap.report_group_id, " +
        "      iap.product_id, " +
        "      iap.metric_id " +
        "    FROM " + IBMAggrPendingDAO.TABLE_NAME + " ap " + 
        "    JOIN " + ICP_TABLE_NAME + " iap ON " +
        "      ap.report_group_id = iap.report_group_id AND " +
        "      ap.product_id = iap.product_id AND " +
        "      ap.metric_id = iap.metric_id AND " +
        "      ap.start_date <= iap.start_date AND " +
        "      ap.end_date >= iap.end_date " + 
        "  ) tmp ON " + 
        "    tmp.report_group_id = icp.report_group_id AND " +
        "    tmp.product_id = icp.product_id AND " +
        "    tmp.metric_id = icp.metric_id " +
        "  WHEN MATCHED THEN DELETE " + semicolonForMSSQL();
    
    /**
     * Removes a single running-table row by its id. It is used by deleteDuringReaggregation.
     */
    private static final String SQL_DELETE_RUNNING = "delete from " + RUNNING_TABLE_NAME + " where id = ? ";

    /**
     * For the nodes in the IN list and one bound metric id, collects software inventory rows
     * through node, VM and agent links. For each product, metric and group, it yields the earliest
     * start and the latest end, cast to dates. The metric id is the only bind parameter.
     */
    private static final String REQUESTS_FOR_ALL_PRODUCTS_ON_NODES_WITH_GIVEN_METRIC =
        " ( select " +
        "            p.product_id, " +
        "            p.metric_id, " +
        "            p.computer_group_id as report_group_id, " +
        cast("min(p.start_time)", "date") + " as start_date, " +
        cast("max(p.end_time)", "date") + " as end_date " +
        " from adm.node n " + withUrMSSQL() +
        " join adm.vm v " + withUrMSSQL() + " on n.id = v.node_id " +
        " join adm.agt_vm_rel rel " + withUrMSSQL() +
        "  on v.id = rel.vm_id " +
        " join forlmt.software_inventory p " + withUrMSSQL() +
        "  on p.computer_id = rel.agent_id " +
        " where p.metric_id = ? and n.id in ( " + IN_CLAUSE + " ) " +
        " group by p.product_id, p.metric_id, p.computer_group_id " +
        " ) ";
    
    /**
     * Ends with "in ", so the caller's text must be a parenthesised list or select of group ids.
     * The token is replaced with each table name in turn.
     */
    private static final String DELETE_FOR_GROUPS = "delete from %QUERY_PLACEHOLDER_0% where report_group_id in ";
    
    /**
     * Finds products whose bundle ratio in ibm.product_bundles_temp differs from the stored factor
     * or divider in ibm.flexpoint_bundles_details. For each such product and metric per group, it
     * yields the full inventory date range, so that range can be requested again. It has no bind
     * parameters.
     */
    private static final String SQL_CHANGED_PRODUCT_BUNDLED_DETAILS_PART = 
            " ( select " +
            "        p.product_id, " +
            "        p.metric_id, " +
            "        p.computer_group_id as report_group_id, " +
            cast("min(p.start_time)", "date") + " as start_date, " +
            cast("max(p.end_time)", "date") + " as end_date " +
            " FROM ibm.flexpoint_bundles_details fbd " +
            " JOIN (" +
            "     SELECT " +
            "       b.id AS bundle_id, " +
            "       pm.product_id AS product_id, " +
            "       pm.metric_id AS metric_id, " +
            "       tb.ratio_right AS factor, " +
            "       tb.ratio_left AS divider " +
            "     FROM ibm.product_bundles_temp tb " +
            "     JOIN ibm.bundles b ON b.name = tb.b_name " +
            "     join forlmt.software_titles_v st on lower(st.guid) = lower(tb.p_guid) " +
            "     join forlmt.products_metrics pm on pm.product_id = st.id " +
            "     join forlmt.metrics m on m.code_name = tb.p_metric and m.id = pm.metric_id " + 
            "     ) tmp on " +
            "           tmp.bundle_id = fbd.bundle_id AND " +
            "           tmp.product_id = fbd.product_id AND " +
            "           tmp.metric_id = fbd.metric_id  AND " +
            "           (tmp.factor <> fbd.factor OR tmp.divider <> fbd.divider) " +
            " JOIN forlmt.software_inventory p on p.product_id = fbd.product_id and p.metric_id = fbd.metric_id " +      
            " group by p.product_id, p.metric_id, p.computer_group_id ) ";
    
    /**
     * Matches the same changed bundles as the previous text, but yields requests for the bundle's
     * own product under the FLEXPOINT metric id. It groups per bundle product and computer group
     * instead of per component product.
     */
    private static final String SQL_CHANGED_PRODUCT_BUNDLED_PART = 
            " ( select " +
            "        bundle.product_id, " + MetricType.FLEXPOINT.getId() + " as metric_id, " +
            "        p.computer_group_id as report_group_id, " +
            cast("min(p.start_time)", "date") + " as start_date, " +
            cast("max(p.end_time)", "date") + " as end_date " +
            " FROM ibm.flexpoint_bundles_details fbd " +
            " JOIN (" +
            "     SELECT " +
            "       b.id AS bundle_id, " +
            "       pm.product_id AS product_id, " +
            "       pm.metric_id AS metric_id, " +
            "       tb.ratio_right AS factor, " +
            "       tb.ratio_left AS divider " +
            "     FROM ibm.product_bundles_temp tb " +
            "     JOIN ibm.bundles b ON b.name = tb.b_name " +
            "     join forlmt.software_titles_v st on lower(st.guid) = lower(tb.p_guid) " +
            "     join forlmt.products_metrics pm on pm.product_id = st.id " +
            "     join forlmt.metrics m on m.code_name = tb.p_metric and m.id = pm.metric_id " + 
            "     ) tmp on " +
            "           tmp.bundle_id = fbd.bundle_id AND " +
            "           tmp.product_id = fbd.product_id AND " +
            "           tmp.metric_id = fbd.metric_id  AND " +
            "           (tmp.factor <> fbd.factor OR tmp.divider <> fbd.divider) " +
            " JOIN forlmt.software_inventory p on p.product_id = fbd.product_id and p.metric_id = fbd.metric_id " +      
            " JOIN ibm.bundles bundle on bundle.id = fbd.bundle_id " + 
            " group by bundle.product_id, p.computer_group_id ) ";
    
    /**
     * Runs SQL_MERGE against the pending table twice. The first run covers the component products
     * whose bundle ratios changed, and the second covers the bundle products under FLEXPOINT. Both
     * texts read the same temp bundle table, so it must hold the new ratios before this is called.
     */
    public void createRequestsForChangedProductBundles() throws IBMSlmException {
        PreparedStatement stmt = null;
        Connection con = null;
        try {
            con = getConnection();
            // SQL_MERGE takes, per key, the earliest start and latest end across the new rows and
            // any existing pending row. It updates the existing row only if a date changes, and
            // inserts a new row only when start is not after end. For example, an existing row for
            // day 10 to day 15 merged with a new row for day 5 to day 12 becomes day 5 to day 15.
            stmt = con.prepareStatement(SQL_MERGE.replace(INNER_SELECT_TABLE, SQL_CHANGED_PRODUCT_BUNDLED_DETAILS_PART).replace(MERGE_TABLE, TABLE_NAME));
            
            stmt.executeUpdate();
            // The first statement is closed here because the variable is reused for the second.
            // The finally block only closes whichever statement is current.
            DBUtility.close(stmt);
            
            stmt = con.prepareStatement(SQL_MERGE.replace(INNER_SELECT_TABLE, SQL_CHANGED_PRODUCT_BUNDLED_PART).replace(MERGE_TABLE, TABLE_NAME));
            
            stmt.executeUpdate();
            DBUtility.close(stmt);
        } catch (SQLException sqle) {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } finally {
            DBUtility.close(stmt);
        }
    }
    
    /**
     * Removes all rows of the given groups from the pending and running tables; ICP rows are left
     * alone. The same group-selection text is appended to both deletes. Any SQL error is logged
     * before being converted.
     */
    public void deleteForGroups(String surroundedSelect) throws IBMSlmException {
        Connection conn = getConnection();
        try {
            DBUtility.executeUpdate(DELETE_FOR_GROUPS.replace("%QUERY_PLACEHOLDER_0%", IBMAggrPendingDAO.TABLE_NAME) + surroundedSelect, conn);
            DBUtility.executeUpdate(DELETE_FOR_GROUPS.replace("%QUERY_PLACEHOLDER_0%", IBMAggrPendingDAO.RUNNING_TABLE_NAME) + surroundedSelect, conn);
        } catch (SQLException e) {
            LT.error(CLASS_NAME, "deleteForGroups", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }
    
    /**
     * When reportGroups is null or empty, no WHERE is added, so every group in
     * forlmt.computer_groups_v takes part. When startDate is null, each group's floor is the
     * current UTC time minus its number_of_days_to_aggr, cast to a date. Either floor is replaced
     * by the database creation day if it is earlier.
     */
    public void populateRunningTable(Date startDate, Set<IBMAggregationGroup> reportGroups) throws IBMSlmException {
        Connection con = getConnection();
        PreparedStatement stmt = null;
        SessionTmpTable tmpTable = null;
        try {
            String mergeQuery = SQL_MERGE_RUNNING;
            if (reportGroups != null && !reportGroups.isEmpty()) {
                Set<Long> rgs = new HashSet<Long>();
                for (IBMAggregationGroup g : reportGroups) {
                    rgs.add(g.getComputerGroupId());
                }
                // The group ids go into a session temp table that the merge filters on. The table
                // stays open until the finally block, after both statements have run.
                tmpTable = new SessionTmpTable(con, rgs);
                mergeQuery = mergeQuery.replace(REPORT_GROUPS_CONDITION, " WHERE rg.id IN ( " + tmpTable.returnSelect() + " )");
            } else {
                mergeQuery = mergeQuery.replace(REPORT_GROUPS_CONDITION, "");
            }
            if (startDate == null) {
                // Here the condition is pure SQL per group, so it adds no question marks. This
                // changes the parameter count bound below.
                mergeQuery = mergeQuery.replace(START_TIME_CONDITION, cast(dateTimeDiff(currentUTCTimestamp(), " - rg.number_of_days_to_aggr ", DBTransformUtility.DateDiffType.DAY), "date"));
            } else {
                // A single "?" is substituted twice, once in the WHEN comparison and once in the
                // ELSE branch. The start date therefore has to be bound twice.
                mergeQuery = mergeQuery.replace(START_TIME_CONDITION, "?");
            }
            stmt = con.prepareStatement(mergeQuery);
            Date dbCreate = ILMTCoreSettings.getInstance().getDbCreationDay();
            // Parameters follow the text order: condition, creation day, creation day, condition.
            // With a startDate, indexes 1 to 4 are startDate, dbCreate, dbCreate, startDate.
            // Without one, indexes 1 and 2 are both dbCreate.
            int i = 1;
            if (startDate != null) {
                DBUtility.setDate(stmt, i++, startDate);
            }
            DBUtility.setDate(stmt, i++, dbCreate);
            DBUtility.setDate(stmt, i++, dbCreate);
            if (startDate != null) {
                DBUtility.setDate(stmt, i++, startDate);
            }

            stmt.executeUpdate();
            DBUtility.close(stmt);
            
            // This must run after the merge because it reads the running rows just written. A
            // pending row starting on or after the running start is deleted. One starting earlier
            // but reaching the running start is cut to end one day before it. For example, with a
            // running start of day 10, a pending row for day 5 to day 12 becomes day 5 to day 9,
            // and one for day 11 to day 14 is deleted.
            stmt = con.prepareStatement(CALL_CLEAN_AGGR_PENDING_TABLE);
            stmt.execute();
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
            if (tmpTable != null) {
                tmpTable.close();
            }
        }
    }

    public void removeInvalidPendingRecords() throws IBMSlmException {
        // Acts only on the running table: any row whose start is after its end is removed.
        String SQL_REMOVE_INVALID_PENDING_RECORDS = "delete from " + RUNNING_TABLE_NAME + " where start_date > end_date";
        update(SQL_REMOVE_INVALID_PENDING_RECORDS);
    }
    
    public void dropOrTrimAggrPendingIcpIfAggregationWasNotRunYet() throws IBMSlmException {
        // For the ICP table, only the aggregable-metric variant runs. Rows with other metric ids
        // are not touched here.
        update(SQL_DELETE_OR_TRIM_FOR_NOT_AGGREGATED_PERIOD.replaceAll(TABLE_CLAUSE, ICP_TABLE_NAME));
    }
    
    public void dropAggrPendingIcpIfAlreadyInAggrPending() throws IBMSlmException {
        // Call this after new requests have been merged into the pending table; ICP rows it covers
        // are then dropped.
        update(SQL_REMOVE_ICP_IF_ALREADY_IN_AGGR_PENDING);
    }
    
    public void updateStartDateOrDeleteDuringReaggregation(
            Long reportGroupId,
            String tmpTableName,
            Date newStartDate,
            Short metricId) throws IBMSlmException {
        // Targets the running table; the ICP variant below differs only in table.
        updateStartDateOrDeleteDuringReaggregation(
                RUNNING_TABLE_NAME,
                reportGroupId,
                tmpTableName,
                newStartDate,
                metricId);
    }

    public void updateStartDateOrDeleteDuringIcpReaggregation(
            Long reportGroupId,
            String tmpTableName,
            Date newStartDate,
            Short metricId) throws IBMSlmException {
        updateStartDateOrDeleteDuringReaggregation(
                ICP_TABLE_NAME,
                reportGroupId,
                tmpTableName,
                newStartDate,
                metricId);
    }

    /**
     * Deletes the requests ending before the new start date and moves the start date of the others.
     */
    public void updateStartDateOrDeleteDuringReaggregation(
            String aggrTable,
            Long reportGroupId,
            String tmpTableName,
            Date newStartDate,
            Short metricId) throws IBMSlmException {
        // Uses the caller's temp table name as the source of product ids. It is prepared fresh for
        // each call because the table name and metric token are part of the text.
        PreparedStatement stmt = null;
        try {
            stmt = getConnection().prepareStatement(
                    SQL_UPDATE_OR_DELETE.replace(MERGE_TABLE, aggrTable).
                    replace("%QUERY_PLACEHOLDER_1%", metricId.shortValue() == MetricType.OTHER.getId() ? "" : " ? as ").
                    replace(TABLE_CLAUSE, tmpTableName));

            int i = 1;

            // The bind order matches the select list: report group id, then the metric id unless
            // the metric is OTHER, then the new start date. For OTHER only two parameters exist,
            // so the date takes index 2.
            DBUtility.setLong(stmt, i++, reportGroupId);
            if (metricId.shortValue() != MetricType.OTHER.getId()) {
                DBUtility.setShort(stmt, i++, metricId);
            }
            DBUtility.setDate(stmt, i++, newStartDate);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }

    public void updateEndDateDuringReaggregation(Date endDate, Set<Long> ids) throws IBMSlmException {
        // Targets the running table; the ICP variant below differs only in table.
        updateEndDateDuringReaggregation(RUNNING_TABLE_NAME, endDate, ids);
    }

    public void updateEndDateDuringReaggregationForIcp(Date endDate, Set<Long> ids) throws IBMSlmException {
        updateEndDateDuringReaggregation(ICP_TABLE_NAME, endDate, ids);
    }

    /**
     * The given ids are loaded into a temp table, and every row of tableName whose id is in it
     * gets endDate. The only bind parameter is the date at index 1.
     */
    private void updateEndDateDuringReaggregation(String tableName, Date endDate, Set<Long> ids) throws IBMSlmException {
        Connection con = getConnection();
        PreparedStatement stmt = null;
        try {
            // Try-with-resources closes the temp table as soon as the update ends. The statement
            // itself is closed in the finally block.
            try (SessionTmpTable tmpTable = new SessionTmpTable(con, ids)) {
                stmt = con.prepareStatement(SQL_UPDATE_END_TIME_FOR_IDS.replace(TABLE_CLAUSE, tableName) + tmpTable.returnSurroundedSelect());
                DBUtility.setDate(stmt, 1, endDate);
                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }

    /**
     * Always deletes from the running table, using the VO's oid as the row id.
     */
    public void deleteDuringReaggregation(AggrPendingVO vo) throws IBMSlmException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = getConnection();
            stmt = con.prepareStatement(SQL_DELETE_RUNNING);
            DBUtility.setLong(stmt, 1, vo.getOid());
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }

    /**
     * Find all existing VO entities in RUNNING table
     */
    public List<AggrPendingVO> findAllForReaggregation(Set<IBMAggregationGroup> reportGroups) throws IBMSlmException {
        // With no groups, an empty list is returned and the database is not touched.
        if (reportGroups != null && reportGroups.size() > 0) {
            return findAllForReaggregation(getConnection(), reportGroups);
        } else {
            // if reportGroups is empty => we don't want to make an action
            return new ArrayList<AggrPendingVO>();
        }
    }

    /**
     * Find all existing VO entities in ICP AGGR_PENDING table
     */
    public List<AggrPendingVO> findAllForIcpReaggregation(Collection<IBMAggregationGroup> reportGroups) throws IBMSlmException {
        if (reportGroups != null && !reportGroups.isEmpty()) {
            // The collection is copied into a HashSet because the shared query method takes a Set;
            // any duplicate groups collapse into one.
            return findAllForReaggregation(getConnection(), new HashSet<>(reportGroups), ICP_TABLE_NAME);
        } else {
            // if reportGroups is empty => we don't want to make an action
            return new ArrayList<AggrPendingVO>();
        }
    }
    
    /**
     * Uses the connection the caller passes in instead of getConnection().
     */
    public List<AggrPendingVO> findAllForReaggregation(Connection con, Set<IBMAggregationGroup> reportGroups) throws IBMSlmException {
        return findAllForReaggregation(con, reportGroups, RUNNING_TABLE_NAME);
    }

    public void dropOrTrimAggrPendingIfAggregationWasNotRunYet() throws IBMSlmException {
        // Runs both the aggregable and the other-metric delete-or-trim statements on the pending
        // table.
        dropAggrPendingIfAggregationWasNotRunYet(TABLE_NAME);
    }

    private void dropAggrPendingIfAggregationWasNotRunYet(String tableName) throws IBMSlmException {
        Connection con = getConnection();
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            // The table name is trimmed because the text also uses it as a qualifier in "name.id".
            // A plain Statement is enough since neither text has bind parameters.
            stmt.executeUpdate(SQL_DELETE_OR_TRIM_FOR_NOT_AGGREGATED_PERIOD.replaceAll(TABLE_CLAUSE, tableName.trim()));
            // Closed before the variable is reused; the finally block closes only the second
            // statement.
            DBUtility.close(stmt);

            stmt = con.createStatement();
            stmt.executeUpdate(SQL_DELETE_OR_TRIM_FOR_NOT_AGGREGATED_PERIOD_FOR_OTHERS.replaceAll(TABLE_CLAUSE, tableName.trim()));
        } catch (SQLException sqle) {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } finally {
            DBUtility.close(stmt);
        }
    }
    
    public void createRequestsForAllProductsWithGivenMetric(Set<Long> nodeIds, MetricType metricType) throws IBMSlmException {
        Connection con = null;
        con = getConnection();

        createRequestsForAllProductsWithGivenMetric(con, nodeIds, metricType);
    }

    private void createRequestsForAllProductsWithGivenMetric(Connection con, Set<Long> nodeIds, MetricType metricType) throws IBMSlmException {
        PreparedStatement stmt = null;

        try {
            try (SessionTmpTable tmpTable = new SessionTmpTable(con, nodeIds)) {
                // The inner select gets the temp table's select of node ids in place of IN_CLAUSE.
                // Its single "?" becomes the only parameter of the whole merge, because SQL_MERGE
                // itself has none.
                String innerTmpTableSelect = REQUESTS_FOR_ALL_PRODUCTS_ON_NODES_WITH_GIVEN_METRIC.replaceFirst(IN_CLAUSE, tmpTable.returnSelect());
                
                stmt = con.prepareStatement(SQL_MERGE.replace(INNER_SELECT_TABLE, innerTmpTableSelect).replace(MERGE_TABLE, TABLE_NAME));
                // Binds the metric id that filters the inventory rows.
                DBUtility.setShort(stmt, 1, metricType.getId());
                stmt.executeUpdate();
            }
        } catch (SQLException sqle) {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } finally {
            DBUtility.close(stmt);
        }
    }

    private List<AggrPendingVO> findAllForReaggregation(Connection con, Set<IBMAggregationGroup> reportGroups, String tableName) throws IBMSlmException {
        // Only group ids are needed, so the groups are mapped to their computer group ids, and
        // duplicates collapse in the set.
        Set<Long> rgs = reportGroups.stream().map(IBMAggregationGroup::getComputerGroupId).collect(Collectors.toSet());
        ResultSet rs = null;
        List<AggrPendingVO> result = new ArrayList<AggrPendingVO>();

        try {
            try (Statement stmt = con.createStatement();) {
                try (SessionTmpTable tmpTable = new SessionTmpTable(con, rgs);) {
                    StringBuilder b = new StringBuilder(SQL_FIND_ALL.replace(TABLE_CLAUSE, tableName));
                    // The temp table's select is already wrapped in parentheses, so it can follow
                    // IN directly.
                    b.append(" where report_group_id IN " + tmpTable.returnSurroundedSelect());
                    b.append(ORDER_FOR_RECALCULATION);
                    rs = stmt.executeQuery(b.toString());
    
                    while (rs.next()) {
                        // Rows are added in query order, so the list keeps the start-date-first
                        // ordering.
                        result.add(createVoFromRS(rs));
                    }
                }
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
        }

        return result;
    }

    /**
     * Reads the six columns by position in the order of ALL: id, group, product, metric, start,
     * end.
     */
    private AggrPendingVO createVoFromRS(ResultSet rs) throws SQLException {
        AggrPendingVO result = new AggrPendingVO();
        int i = 1;
        result.setOid(DBUtility.getLong(rs, i++));
        result.setGroupId(DBUtility.getLong(rs, i++));
        result.setProductId(DBUtility.getLong(rs, i++));
        result.setMetricId(DBUtility.getShort(rs, i++));
        result.setStartDate(DBUtility.getDate(rs, i++));
        result.setEndDate(DBUtility.getDate(rs, i++));
        return result;
    }

    /**
     * Holds one pending row. oid comes from the PersistentVO base. Until set, product is 0, metric
     * is -1, group is 1 and both dates are null.
     */
    public static class AggrPendingVO extends PersistentVO implements Cloneable {

        private long productId = 0;
        private short metricId = -1;
        private long groupId = 1;
        private Date startDate;
        private Date endDate = null;

        /**
         * super.clone copies the fields shallowly, so both Date fields are cloned as well.
         * Otherwise, changing a date on the copy through setTime would also change the original.
         */
        @Override
        public Object clone() {
            try {
                AggrPendingVO vo = (AggrPendingVO) super.clone();
                vo.startDate = (startDate == null ? null : (Date) startDate.clone());
                vo.endDate = (endDate == null ? null : (Date) endDate.clone());
                return vo;
            } catch (CloneNotSupportedException e) {
                // Should never occur because Cloneable is implemented.
                throw new InternalError(e.toString());
            }
        }

        @Override
        public int hashCode() {
            // Combines the fields in a fixed order, starting from seed 23.
            int hashCode = 23;

            hashCode = HashCodeUtil.hash(hashCode, oid);
            hashCode = HashCodeUtil.hash(hashCode, groupId);
            hashCode = HashCodeUtil.hash(hashCode, metricId);
            hashCode = HashCodeUtil.hash(hashCode, productId);
            hashCode = HashCodeUtil.hash(hashCode, startDate);
            hashCode = HashCodeUtil.hash(hashCode, endDate);

            return hashCode;
        }

        @Override
        public boolean equals(Object o) {
            // Two VOs are equal when product, metric, group and both dates match, with dates
            // compared through EqualsUtil; anything that is not an AggrPendingVO is unequal.
            if (o instanceof AggrPendingVO) {
                AggrPendingVO apVO = (AggrPendingVO) o;
                boolean basicParametersEqual =
                        EqualsUtil.areEqual(this.productId, apVO.productId) &&
                        EqualsUtil.areEqual(this.metricId, apVO.metricId) &&
                        EqualsUtil.areEqual(this.groupId, apVO.groupId);

                boolean datesEqual =
                        EqualsUtil.areEqual(this.startDate, apVO.startDate) &&
                        EqualsUtil.areEqual(this.endDate, apVO.endDate);

                return basicParametersEqual && datesEqual;

            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // Includes the id and every field for logging; null dates print as "null".
            return "AggrPendingVO: " +
                    "ID: " + oid +
                    ", productId: " + productId +
                    ", metricId: " + metricId +
                    ", groupId: " + groupId +
                    ", startDate: " + startDate +
                    ", endDate: " + endDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public long getProductId() {
            return productId;
        }

        public void setProductId(long prodId) {
            productId = prodId;
        }

        public short getMetricId() {
            return metricId;
        }

        public void setMetricId(short metricId) {
            this.metricId = metricId;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }
    }

}
