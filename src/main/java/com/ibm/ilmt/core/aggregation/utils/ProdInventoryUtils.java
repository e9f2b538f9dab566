/*
 * Builds and runs the SQL that collects charged software inventory for one aggregation window,
 * computer group, bundle and aggregation type. Every query is a template whose placeholder tokens
 * commonQueryBuilderPart fills with the window bounds, group id, bundle id, a metric filter chosen
 * by the aggregation type, and extra row filters. getBundleIdsToAggregate lists the bundles that
 * have such inventory in one GMT day. createAggregationProdInvTable then fills a session table for
 * one bundle with per-node inventory intervals, indexes it and returns its row count.
 */
package com.ibm.ilmt.core.aggregation.utils;

import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.IBMAggregationHandler;
import com.ibm.ilmt.core.util.aggregation.AggregationType;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

public class ProdInventoryUtils extends DBTransformUtility {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Placeholders are swapped by replace, replaceAll and replaceFirst. The last two read their
     * first argument as a regular expression, so a token must stay free of regex metacharacters
     * and must not occur by chance in the surrounding SQL.
     */
    private static final String TABLE_NAME_PLACEHOLDER = "%tabbleNamme%";

    private static final String INDEX_NAME_PLACEHOLDER = "%indexName%";

    private static final String START_TIME = "%startTime%";

    private static final String END_TIME = "%endTime%";

    private static final String BUNDLE_ID = "%bunlde_id%";

    private static final String PROD_INVS_FILTER = "%prod_inv_filter%";

    private static final String AGGR_TYPE_PLACEHOLDER = "%aggrTypePlchldr%";

    private static final String GROUP = "%groupp%";

    /**
     * Keeps inventory rows that overlap the window (start before END, end after START, and a
     * non-empty interval), then clips each interval to the window. With a midnight-to-midnight
     * window, a row running from 22:00 the day before to 06:00 is stored as 00:00–06:00.
     */
    private final static String SQL_GET_PROD_INV_QUERY_PART_1 = " with temp_inv_prod(release_id, product_id, computer_id, start_time, end_time) as("
            + " select " + "   swinv.release_id, " + "   swinv.product_id, "
            + "   swinv.computer_id, " + "\t  case when (swinv.start_time > "
            + START_TIME + ") " + "     then swinv.start_time else " + START_TIME
            + " end as start_time, " + "\t  case when (swinv.end_time < " + END_TIME
            + ") " + "\t    then swinv.end_time else " + END_TIME
            + " end as end_time" + " from forlmt.software_inventory swinv"
            + " where swinv.computer_group_id = " + GROUP + "    and swinv.is_charged = 1 " + AGGR_TYPE_PLACEHOLDER +" "
            + "   and swinv.bundle_id = " + BUNDLE_ID + "    and swinv.start_time < " + END_TIME + "    and swinv.end_time > " + START_TIME
            + "    and swinv.start_time < swinv.end_time " + PROD_INVS_FILTER + ") ";

    /**
     * Inner-joins the clipped rows to the agent-to-VM relation on the computer id and keeps only
     * VM intervals that are non-empty and overlap both the window and the row. It clips again to
     * that overlap and maps the VM to a node id through adm.temp_vm. Rows with no matching
     * relation or VM are dropped.
     */
    private final static String SQL_GET_PROD_INV_QUERY_PART_2 = " select " + "   t.release_id, " + "   t.product_id, "
            + "   t.computer_id, " + "   tcvm.node_id, "
            + "   case when t.start_time > agent_vm.start_time " + "\t    then t.start_time else agent_vm.start_time end as start_time, "
            + "   case when t.end_time < agent_vm.end_time " + "\t    then t.end_time else agent_vm.end_time end as end_time from temp_inv_prod t "
            + "inner join adm.agt_vm_rel agent_vm on " +
            "   t.computer_id = agent_vm.agent_id "
            + "   and agent_vm.start_time < " + END_TIME + "    and agent_vm.end_time >= " + START_TIME + "    and agent_vm.start_time < t.end_time "
            + "   and agent_vm.end_time > t.start_time " + "   and agent_vm.start_time <> agent_vm.end_time "
            + "inner join adm.temp_vm tcvm on agent_vm.vm_id = tcvm.id ";

    /**
     * Added only for PVU aggregation. It drops inventory rows of computers whose hardware record
     * has os_name 'k8s_cluster'.
     */
    private final static String KUBERNETES_PROD_INVS_IDS_SQL_PART =
            " and swinv.id not in "
          + "\t(select "
          + "\t\tpi.id  "
          + "\tfrom forlmt.software_inventory pi "
          + "\tjoin adm.computer_hw ch on ch.computer_id = pi.computer_id "
          + "\twhere ch.os_name = 'k8s_cluster') ";

    /**
     * On DB2 the CTE follows "insert into T"; on other databases the statement begins with the
     * CTE. The insert has no column list, so the select order in PART_2 must match the column
     * order of CREATE_PROD_INV_AGGREGATION_TABLE.
     */
    private final static String POPULATE_PROD_INV_AGGREGATION = (isDB2() ? ""
            : SQL_GET_PROD_INV_QUERY_PART_1) + " insert into "
            + TABLE_NAME_PLACEHOLDER + (isDB2() ? SQL_GET_PROD_INV_QUERY_PART_1 : "")
            + SQL_GET_PROD_INV_QUERY_PART_2;

    /**
     * Column order release_id, product_id, computer_id, node_id, start_time, end_time is the order
     * the populate insert relies on.
     */
    private final static String CREATE_PROD_INV_AGGREGATION_TABLE = createSessionTable(TABLE_NAME_PLACEHOLDER,
            " (        release_id          bigint not null,        product_id          bigint not null,        computer_id         bigint  not null,        node_id             bigint not null,        start_time          "
                    + timestamp() + " not null,        end_time            " + timestamp() + " not null  ) ",
            " on commit preserve rows  not logged on rollback delete rows  with replace ");

    private final static String INDEX1_NAME = "pre_inv_event_ix";

    private final static String INDEX2_NAME = "pre_inv_event_ix2";

    private final static String SQL_INDEX = "create index " + indexNamePrefix("session") + INDEX_NAME_PLACEHOLDER + " on " + TABLE_NAME_PLACEHOLDER
            + " (node_id) ";

    private final static String SQL_INDEX2 = "create index " + indexNamePrefix("session") + INDEX_NAME_PLACEHOLDER + " on " + TABLE_NAME_PLACEHOLDER
            + " (computer_id) ";

    /**
     * Has no bundle placeholder, so the bundle id substitution does nothing here. Its lower bound
     * is inclusive (end_time >= START), while the populate query uses end_time > START.
     */
    private final static String SQL_GET_BUNDLES_IDS_TO_AGGR = " select \t"
            + "distinct swinv.bundle_id "
            + " from forlmt.software_inventory swinv "
            + " where swinv.computer_group_id = " + GROUP + "  "
            + " and swinv.is_charged = 1 " + AGGR_TYPE_PLACEHOLDER + "  "
            + " and swinv.end_time >= " + START_TIME + "  "
            + " and swinv.start_time < " + END_TIME + "" + PROD_INVS_FILTER;

    /**
     * Returns the ids of the bundles with charged inventory of the aggregated day.
     */
    public static List<Long> getBundleIdsToAggregate(AggregationParameters params, DateValue dateToAggregate) throws IBMSlmException {
        PreparedStatement stmt = null;
        Connection conn = DbAccess.getConnection();
        ResultSet rs = null;
        List<Long> result = new LinkedList<Long>();
        try {

            // The window runs from the GMT midnight before the given day to the GMT midnight after
            // it.
            String sql = commonQueryBuilderPart(SQL_GET_BUNDLES_IDS_TO_AGGR, dateToAggregate.getGmtLastMidNightTimestamp(), dateToAggregate
                    .getGmtNextMidNightTimestamp(), params);

            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();

            while (rs.next()) {
                // The query is "select distinct", so each bundle id appears at most once. The list
                // is empty when no charged inventory matches.
                result.add(DBUtility.getLong(rs, 1));
            }

        } catch (SQLException sqle) {
            LT.error("ProdInventoryUtils", "getBundleIdsToAggregate", sqle);
            // The SQL error is logged and then rethrown converted to IBMSlmException, so callers
            // see only that type.
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return result;
    }

    /**
     * Requires a connection that can be committed here. Steps run in a fixed order: create the
     * table, fill it, create the node_id and computer_id indexes, then count the rows. The result
     * is that count, or -1 if the count query returns no row; an SQLException from any step
     * propagates.
     */
    public static Long createAggregationProdInvTable(Connection connection, String tableName, Timestamp startTimestamp, Timestamp endTimestamp,
            AggregationParameters params) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Long result = -1L;
        try {

            stmt = connection.prepareStatement(CREATE_PROD_INV_AGGREGATION_TABLE.replaceAll(TABLE_NAME_PLACEHOLDER, tableName));
            stmt.execute();

            // The window and filters are substituted after the table name, so the populate
            // statement is fully concrete before it is prepared.
            String sql = commonQueryBuilderPart(POPULATE_PROD_INV_AGGREGATION.replaceAll(TABLE_NAME_PLACEHOLDER, tableName), startTimestamp, endTimestamp,
                    params);

            DBUtility.close(stmt);
            stmt = connection.prepareStatement(sql);
            stmt.execute();
            // Commits the inserted rows before the indexes are built on them.
            connection.commit();

            DBUtility.close(stmt);

            // Index names come from getAggregatedTableName with the aggregation parameters, so
            // runs with different parameters do not share index names.
            stmt = connection.prepareStatement(SQL_INDEX.replaceAll(TABLE_NAME_PLACEHOLDER, tableName).replaceAll(INDEX_NAME_PLACEHOLDER,
                    IBMAggregationHandler.getAggregatedTableName(INDEX1_NAME, params)));
            stmt.execute();
            connection.commit();

            DBUtility.close(stmt);

            stmt = connection.prepareStatement(SQL_INDEX2.replaceAll(TABLE_NAME_PLACEHOLDER, tableName).replaceAll(INDEX_NAME_PLACEHOLDER,
                    IBMAggregationHandler.getAggregatedTableName(INDEX2_NAME, params)));
            stmt.execute();
            connection.commit();
            
            DBUtility.close(stmt);
            stmt = connection.prepareStatement("select count(*) from "+tableName);
            rs = stmt.executeQuery();
            if(rs.next()) {
                result = DBUtility.getLong(rs, 1);
            }   
        } finally {
            DBUtility.close(stmt);
            DBUtility.close(rs);
        }
        return result;
    }

    /**
     * Replaces every window, group and bundle token with plain text. It then sets the metric
     * filter: PVU, RVU and VPC each add "and swinv.metric_id = <id>", and PVU also adds the
     * Kubernetes exclusion to the filter part. For example, a PVU re-aggregation gets the metric
     * filter plus the exclusion and "product_id in" the re-aggregation id table.
     */
    private static String commonQueryBuilderPart(String sql, Timestamp startTimestamp, Timestamp endTimestamp, AggregationParameters params) {  
        sql = sql.replace(START_TIME, DBUtility.printGmtDate(startTimestamp)).replace(END_TIME, DBUtility.printGmtDate(endTimestamp)).replace(GROUP,
                params.getGroup().getComputerGroupId() + "").replace(BUNDLE_ID,
                params.getBundleId() + "");
        StringBuilder prodInvFilterPart = new StringBuilder();

        if (AggregationType.PVU.equals(params.getType())) {
            prodInvFilterPart.append(KUBERNETES_PROD_INVS_IDS_SQL_PART);
            sql = sql.replaceFirst(AGGR_TYPE_PLACEHOLDER, " and swinv.metric_id = " + MetricType.INTERNAL_PVU.getId());
        } else if (AggregationType.RVU.equals(params.getType())) {
            sql = sql.replaceFirst(AGGR_TYPE_PLACEHOLDER, " and swinv.metric_id = " + MetricType.INTERNAL_RVU_MAPC.getId());
        } else if (AggregationType.VPC.equals(params.getType())) {
            sql = sql.replaceFirst(AGGR_TYPE_PLACEHOLDER, " and swinv.metric_id = " + MetricType.VIRTUAL_PROCESSOR_CORE.getId());
        }
        
        if (params.isReaggregation()) {
            prodInvFilterPart.append(" and swinv.product_id in ( select id from " + params.getReaggrTempIdsTableName() + ") ");
        }
        
        // The filter part is empty when neither PVU nor re-aggregation applies, so the token is
        // then simply removed.
        sql = sql.replaceAll(PROD_INVS_FILTER, prodInvFilterPart.toString());
        return sql;
    }
}
