/*
 * Keeps per-computer-group daily license quantities as runs of days: each merge compares today's
 * computed quantity for a product, bundle and metric with the row that ended yesterday. When the
 * quantity is unchanged, that row's end_time moves forward to today; otherwise a new row starting
 * and ending today is inserted. Each public merge method takes one SQL template and first fills
 * the table name and the optional reaggregation join through buildAggregationQuery. It then fills
 * the group id and day tokens, runs the statement and commits. findLicenseUse reads a single
 * stored row back through createVOFromResultSet.
 */
package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.util.aggregation.AggregationType;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class IBMAggregatedMetricOtherDAO extends IBMAggregatedMetricDAO {
    
    private static final String CLASS_NAME = IBMAggregatedMetricOtherDAO.class.getName();


    /**
     * Token in every SQL template that is replaced by the per-group table name from getTableName
     * before anything else is filled in.
     */
    public static final String AGGR_METRIC_OTHER_PLACEHOLDER = "%IBM_AGGR_METRIC_OTHER_TABLE_PLACEHOLDER%";
    public static final String TABLE_NAME = "adm.aggr_metric_other";
    
    public static final String INSTALL_METRIC_PLACEHOLDER = "%INSTALL_METRIC_PLACEHOLDER%";
    public static final String INSTALL_METRIC_GROUP_BY_PLACEHOLDER = "%INSTALL_METRIC_GROUP_BY_PLACEHOLDER%";
    public static final String SOFTWARE_INVENTORY_VIEW_PLACEHOLDER = "%SOFTWARE_INVENTORY_VIEW_PLACEHOLDER%";
    /**
     * The token's text is used exactly as written; it only has to match the string inside the
     * templates, which refer to it through this constant.
     */
    public static final String EXCLUDED_TARGETS_VIEW_PLACEHOLDER = "%EXCLUDAED_TARGETS_VIEW_PLACEHOLDER%";
    
    /**
     * DDL returned by getCreateTableSql; %TABLE_NAME% and %IDENTITY% stay as tokens here, and the
     * id column's definition and trailing comma come from the %IDENTITY% text.
     */
    private static final String CREATE_TABLE_METRIC = 
     "create table %TABLE_NAME% ( " +
     "id\t\t\t\t   bigint %IDENTITY%" +
     "product_id\t\t   bigint\t\t\t\tnot null, " +
     "metric_type_id\t   smallint\t\t     \tnot null, " +
     "bundle_id\t       bigint\t\t     \tnot null, " +
     "quantity\t\t   bigint\t\t\t\tnot null, " +
     "start_time\t\t   date\t\t\t\t    not null, " +
     "end_time\t\t   date\t\t\t\t    not null, " +
     "primary key (id)" +
     "  ) "; 
    
    /**
     * View exposing every table column except the surrogate id, returned by getCreateViewSql.
     */
    private static final String CREATE_VIEW_METRIC = 
        "create view %VIEW_INTERFACE_NAME% as " +
         "\tselect " +
         "\t\tproduct_id, " +
         "\t\tmetric_type_id, " +
         "\t\tbundle_id, " +
         "\t\tquantity, " +
         "\t\tstart_time, " +
         "\t\tend_time " +
         "\tfrom %TABLE_NAME%";
        
    private static final String TABLE_COLUMNS = "product_id," +
    "metric_type_id," +
    "bundle_id," +
    "quantity," +
    "start_time," +
    "end_time";
    
    /**
     * Column order here is the order createVOFromResultSet reads by index, so the two must change
     * together.
     */
    private static final String ALL = "id," + TABLE_COLUMNS;
    
    /**
     * Row lookup by the same key columns the merges match on, apart from quantity; placeholders
     * are bound in findLicenseUse in this order.
     */
    private static final String SQL_FIND_LICENSE_USE = "select " + ALL +" from " + AGGR_METRIC_OTHER_PLACEHOLDER + 
    " where metric_type_id = ? and end_time = ? and product_id = ? and bundle_id = ? ";
   
    /**
     * Becomes either a join to a reaggregation temp table that limits the products processed, or a
     * single space (see buildAggregationQuery).
     */
    private static final String PROD_JOIN_TEMP_PLACEHOLDER = "%PROD_JOIN_TEMP_PLACEHOLDER%";
    public static final String COMPUTER_GROUP_ID_PLACEHOLDER = "%COMPUTER_GROUP_ID_PLACEHOLDER%";
    
    public static final String NEXT_DAY_PLACEHOLDER = "%NEXT_DAY_PLACEHOLDER%";
    public static final String CURRENT_DAY_PLACEHOLDER = "%CURRENT_DAY_PLACEHOLDER%";
    public static final String PREVIOUS_DAY_PLACEHOLDER = "%PREVIOUS_DAY_PLACEHOLDER%";
    
    /**
     * Counts installed instances per product and bundle for one day. The inner select groups by
     * instance hash, so the outer count gives the number of distinct instances on computers not in
     * the excluded-targets view (et.id is null). The union adds a 0 row for each product and
     * bundle that has installs on excluded computers, and max keeps the higher value. Example: 3
     * instances with 1 excluded gives max(2, 0) = 2; all 3 excluded gives only the 0 row, so a
     * zero-quantity run is still recorded.
     */
    private static final String SQL_MERGE_INSTALL_METRICS = 
        "merge into " + AGGR_METRIC_OTHER_PLACEHOLDER + " o " +
        
        "using ( " +
        " select max(quantity) as quantity, product_id, bundle_id from ( " +
        	"\tselect count(install_count) as quantity, product_id, bundle_id from ( " +
        		"\t\tselect " +
        		"\t\t" + INSTALL_METRIC_GROUP_BY_PLACEHOLDER + " as install_count, swinv.product_id, swinv.bundle_id  " + 
        		"\t\tfrom " + SOFTWARE_INVENTORY_VIEW_PLACEHOLDER +
        		" swinv " + PROD_JOIN_TEMP_PLACEHOLDER + " " + 
        		"\t\tleft join " + EXCLUDED_TARGETS_VIEW_PLACEHOLDER + " et on et.computer_id = swinv.computer_id and et.release_id = swinv.release_id  " +
        		"\t\twhere swinv.computer_group_id = " + COMPUTER_GROUP_ID_PLACEHOLDER + " " +
        			"\t\t\tand swinv.metric_id = " + INSTALL_METRIC_PLACEHOLDER + "   " +
        		"\t\tand swinv.is_charged = 1  " +
        			"\t\t\tand swinv.start_time < " + NEXT_DAY_PLACEHOLDER + " " +
        			"\t\t\tand swinv.end_time >= " + CURRENT_DAY_PLACEHOLDER + 
                    "\t\t\tand et.id is null  " +
        		"\t\tgroup by swinv.product_id, swinv.bundle_id, " + INSTALL_METRIC_GROUP_BY_PLACEHOLDER +
        	"\t) as tmp " +
        	"\tgroup by product_id, bundle_id " +
        	"\tunion all " +
        	"\tselect " +
        		"\t\t0 as quantity, swinv.product_id, swinv.bundle_id  " + // takes programs installed on excluded computers
        	"\tfrom " + SOFTWARE_INVENTORY_VIEW_PLACEHOLDER + " swinv " +
        	"\tjoin " + EXCLUDED_TARGETS_VIEW_PLACEHOLDER + " et on et.computer_id = swinv.computer_id and et.release_id = swinv.release_id " + PROD_JOIN_TEMP_PLACEHOLDER +
        	" \twhere swinv.computer_group_id = " + COMPUTER_GROUP_ID_PLACEHOLDER + " " +
        		"\t\tand swinv.metric_id = " + INSTALL_METRIC_PLACEHOLDER + "   " +
        	"\tand swinv.is_charged = 1  " +
        		"\t\tand swinv.start_time < " + NEXT_DAY_PLACEHOLDER + " " +
        		"\t\tand swinv.end_time >= " + CURRENT_DAY_PLACEHOLDER + 
        	" \tgroup by swinv.product_id, swinv.bundle_id  " + 
        ") as tmp2 " +
        " group by product_id, bundle_id " +
        ") as iq on " +
        "\to.product_id = iq.product_id and " +
        "\to.bundle_id = iq.bundle_id and " +
        "\to.metric_type_id = " + INSTALL_METRIC_PLACEHOLDER + " and " +
        "\to.quantity = iq.quantity and " +
        "\to.end_time = " + PREVIOUS_DAY_PLACEHOLDER + "" +
        "when matched then update set end_time = " + CURRENT_DAY_PLACEHOLDER +
       "when not matched then insert (product_id, metric_type_id, bundle_id, quantity, start_time, end_time)" +
                " values (iq.product_id, " + INSTALL_METRIC_PLACEHOLDER + ", iq.bundle_id, iq.quantity, " + CURRENT_DAY_PLACEHOLDER + "," + CURRENT_DAY_PLACEHOLDER + ") " + semicolonForMSSQL();
    
    /**
     * Merges every charged metric whose id is outside MetricType.allAggregableMetricIds. For each
     * usage fact the day's maximum value is taken, and these maxima are summed per product, bundle
     * and metric. The sum is then turned into whole thousands rounded up: the remainder test adds
     * 1 whenever it is not an exact multiple of 1000. For example, 2500 gives 2 plus 1 = 3, while
     * 3000 gives 3. Two more branches add a 0 row for installs on excluded computers and a
     * CALCULATED_NO_DATA row for every matching inventory entry. The outer max picks one value
     * from the three.
     */
    private static final String SQL_MERGE_OTHER_METRICS = 
        "merge into " + AGGR_METRIC_OTHER_PLACEHOLDER + " o using (  " +
        "\tselect tmp2.product_id, tmp2.bundle_id, tmp2.metric_id, max(quantity) as quantity from (  " +
        "      select         " +
        "\tfinalTmp.product_id,         " +
        "\tfinalTmp.bundle_id,         " +
        "\tfinalTmp.metric_id,        " +
        "\t( finalTmp.quantity / 1000 + ( case when " + modulo("finalTmp.quantity", "1000") + " > 0 then 1 else 0 end)) as quantity " +
        "\t\tfrom ( " +
        "\t\t\tselect tmp.product_id, tmp.bundle_id, tmp.metric_id, sum(tmp.max_value) as quantity from ( " +
        "\t\t\t\tselect swinv.product_id, swinv.bundle_id, swinv.metric_id, v.fact_id, max(v.value) as max_value  " +
        "\t\t\t\tfrom " + "forlmt.software_inventory" + " swinv " +
        "\t\t\t\tjoin forlmt.expanded_usage_inventory_rels_v rel on swinv.instance_hash = rel.instance_hash " +
        "\t\t\t\tjoin forlmt.expanded_usage_facts_v f on f.id = rel.fact_id " +
        "\t\t\t\tjoin forlmt.expanded_usage_types_v t on t.id = f.type_id and t.metric_id = swinv.metric_id " +
        "\t\t\t\tjoin forlmt.expanded_usage_values_v v on  " +
        "\t\t\t\t\tv.fact_id = f.id " +
        "\t\t\t\t\tand v.start_time < " + NEXT_DAY_PLACEHOLDER +
        "\t\t\t\t\tand v.end_time > " + CURRENT_DAY_PLACEHOLDER + PROD_JOIN_TEMP_PLACEHOLDER +
        "\t\t\t\tleft join " + "forlmt.excluded_targets" + " et on et.computer_id = swinv.computer_id and et.release_id = swinv.release_id  " +
        "\t\t\t\twhere " +
        "\t\t\t\t\tswinv.computer_group_id = " + COMPUTER_GROUP_ID_PLACEHOLDER + " " +
        "\t\t\t\t\tand swinv.metric_id not " + DBUtility.buildInClause(MetricType.allAggregableMetricIds) + "   " +
        "\t\t\t\tand swinv.is_charged = 1  " +
        "\t\t\t\t\tand swinv.start_time < " + NEXT_DAY_PLACEHOLDER + " " +
        "\t\t\t\t\tand swinv.end_time >= " + CURRENT_DAY_PLACEHOLDER + " " +
        "\t\t\t\t\tand et.id is null  " +
        "\t\t\t\tgroup by swinv.product_id, swinv.bundle_id, swinv.metric_id, v.fact_id " +
        "\t\t\t) tmp group by tmp.product_id, tmp.bundle_id, tmp.metric_id  " +
        "\t\t) finalTmp  " +
        "\t\tunion all  " +
        "\t\tselect " + // takes programs installed on excluded computers
        "\t\t\tswinv.product_id, swinv.bundle_id, swinv.metric_id, 0 as quantity  " +
        "\t\tfrom " + "forlmt.software_inventory" + " swinv " +
        "\t\tjoin forlmt.expanded_usage_inventory_rels_v rel on swinv.instance_hash = rel.instance_hash " +
        "\t\tjoin forlmt.expanded_usage_facts_v f on f.id = rel.fact_id " +
        "\t\tjoin forlmt.expanded_usage_types_v t on t.id = f.type_id and t.metric_id = swinv.metric_id " +
        "\t\tjoin " + "forlmt.excluded_targets" + " et on et.computer_id = swinv.computer_id and et.release_id = swinv.release_id " + PROD_JOIN_TEMP_PLACEHOLDER +
        " \t\twhere   " +
        "\t\t\tswinv.computer_group_id = " + COMPUTER_GROUP_ID_PLACEHOLDER + " " +
        "\t\t\tand swinv.metric_id not " + DBUtility.buildInClause(MetricType.allAggregableMetricIds) + "   " +
        "\t\tand swinv.is_charged = 1  " +
        "\t\t\tand swinv.start_time < " + NEXT_DAY_PLACEHOLDER + " " +
        "\t\t\tand swinv.end_time >= " + CURRENT_DAY_PLACEHOLDER + " " +
        "\t\tgroup by swinv.product_id, swinv.bundle_id, swinv.metric_id  " +
        "\t\tunion all  " +
        "\t\tselect " +
        "\t\t\tswinv.product_id, swinv.bundle_id, swinv.metric_id, " + MetricType.CALCULATED_NO_DATA + " as quantity  " +
        "\t\tfrom " + "forlmt.software_inventory" + " swinv " + PROD_JOIN_TEMP_PLACEHOLDER +
        " \twhere " +
        "\t\tswinv.computer_group_id = " + COMPUTER_GROUP_ID_PLACEHOLDER + " " +
        "\t\tand swinv.metric_id not " + DBUtility.buildInClause(MetricType.allAggregableMetricIds) + "   " +
        "\tand swinv.is_charged = 1  " +
        "\t\tand swinv.start_time < " + NEXT_DAY_PLACEHOLDER + " " +
        "\t\tand swinv.end_time >= " + CURRENT_DAY_PLACEHOLDER + " " +
        "\tgroup by swinv.product_id, swinv.bundle_id, swinv.metric_id  " +
        "\t) tmp2 group by tmp2.product_id, tmp2.bundle_id, tmp2.metric_id " +
        ") as iq on " +
        "\to.product_id = iq.product_id and " +
        "\to.bundle_id = iq.bundle_id and " +
        "\to.metric_type_id = iq.metric_id and " +
        "\to.quantity = iq.quantity and " +
        "\to.end_time = " + PREVIOUS_DAY_PLACEHOLDER +
        " when matched then update set end_time = " + CURRENT_DAY_PLACEHOLDER +
        "when not matched then insert (product_id, metric_type_id, bundle_id, quantity, start_time, end_time)" +
                " values (iq.product_id, iq.metric_id, iq.bundle_id, iq.quantity, " + CURRENT_DAY_PLACEHOLDER + "," + CURRENT_DAY_PLACEHOLDER + ") " +
        forceOrder() + semicolonForMSSQL();
    
    
    /**
     * Runs SQL_MERGE_OTHER_METRICS for one day and group. Passing true for
     * includeMetricsForReaggregation makes the reaggregation temp join match metric_id as well as
     * product id. The temp table must therefore have a metric_id column when isReaggregation is
     * set.
     */
    public void mergeOtherMetrics(DateValue day, IBMAggregationGroup computerGroup, boolean isReaggregation, String temp_table_name) throws IBMSlmException {
		final String METHOD_NAME = "mergeOtherMetrics";
		LT.enter(CLASS_NAME, METHOD_NAME);
		Connection con = null;
		Statement stmt = null;
		
		try {
			con = getConnection();
			String sql = buildAggregationQuery(SQL_MERGE_OTHER_METRICS, computerGroup, isReaggregation, temp_table_name, true);
			stmt = con.createStatement();
			// replaceAll reads the token as a regular expression; the tokens contain only letters,
			// underscores and percent signs, so they match literally. Day boundaries are formatted
			// as date-times here, unlike the date-only values in mergeBundleMetrics.
			sql = sql.replaceAll(COMPUTER_GROUP_ID_PLACEHOLDER, computerGroup.getComputerGroupId() + "");
			sql = sql.replaceAll(NEXT_DAY_PLACEHOLDER, "'" + DBUtility.formatDateTime(day.getGmtNextMidNightDate()) + "'");
			sql = sql.replaceAll(CURRENT_DAY_PLACEHOLDER, "'" + DBUtility.formatDateTime(day.getGmtSqlDate()) + "'");
			// PREVIOUS_DAY is what lets yesterday's run be matched and extended; a gap of a day
			// means no match, so a new run starts.
			sql = sql.replaceAll(PREVIOUS_DAY_PLACEHOLDER, "'" + DBUtility.formatDateTime(day.getPreviousDay().getGmtSqlDate()) + "'");
			stmt.executeUpdate(sql);
			// Nothing is stored until this commit; on SQLException the error is logged and
			// converted to IBMSlmException without a commit.
			con.commit();
		} catch (SQLException e) {
			LT.error(METHOD_NAME, e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}


		LT.exit(CLASS_NAME, METHOD_NAME);	
    }
    
    /**
     * Prints the bundle merge template with its tokens unfilled.
     */
    public static void main(String[] args) {
        System.out.println(SQL_MERGE_BUNDLE_METRICS);
    }
    
    /**
     * Computes flexpoint quantities per product and bundle. For each flexpoint detail row, the
     * base is the customization quantity if one exists, else the positive aggregated quantity from
     * the full view, else 0. The base is cast to decimal(31,3), divided by divider, multiplied by
     * factor and rounded up. For example, a base of 7 with divider 2 and factor 3 gives 3.5 × 3 =
     * 10.5, which becomes 11. The results are summed per product and bundle and stored under
     * MetricType.FLEXPOINT.
     */
    private static final String SQL_MERGE_BUNDLE_METRICS = 
    "merge into " + AGGR_METRIC_OTHER_PLACEHOLDER + " o " +
        "using ( " +
        "\tselect " +
            "\t\tproduct_id, " +
            "\t\tbundle_id, " +
            "\t\tsum(quantity) as quantity " +
        "\tfrom ( " +
            "\t\tselect " +
                "\t\t\tswinv.product_id, " +
                "\t\t\tswinv.id as bundle_id, " +
                "\t\t\tcase when (fbd.factor = 0 or fbd.divider = 0) then 0 else " +
                    "\t\t\t\t( " +
                        "\t\t\t\t\tCEILING " +
                        "\t\t\t\t\t( " +
                            "\t\t\t\t\t\t( " +
                                "\t\t\t\t\t\t\tcast " +
                                "\t\t\t\t\t\t\t( " +
                                    "\t\t\t\t\t\t\t\t( " +
                                        "\t\t\t\t\t\t\t\t\tcase when ampc.custom_quantity is not null then ampc.custom_quantity else " +
                                        "\t\t\t\t\t\t\t\t\t( " +
                                           "\t\t\t\t\t\t\t\t\t   case when " +
                                           "\t\t\t\t\t\t\t \t\t  ( " +
                                              "\t\t\t\t\t\t\t\t\t\t  v.quantity is not null " +
                                              "\t\t\t\t\t\t\t\t\t\t  and v.quantity > 0 " +
                                           "\t\t\t\t\t\t\t\t\t   ) " +
                                           "\t\t\t\t\t\t\t\t\t   then v.quantity else 0 end " +
                                        "\t\t\t\t\t\t\t\t\t) " +
                                    "\t\t\t\t\t\t\tend " +
                                    "\t\t\t\t\t\t\t\t) as decimal(31,3) " +
                                "\t\t\t\t\t\t\t) / fbd.divider " +
                            "\t\t\t\t\t\t) * fbd.factor " +
                        "\t\t\t\t\t) " +
                    "\t\t\t\t) " +
                "\t\t\tend as quantity " +
            "\t\tfrom ibm.bundles swinv " + PROD_JOIN_TEMP_PLACEHOLDER + 
            "\t\tjoin ibm.flexpoint_bundles_details fbd on fbd.bundle_id = swinv.id " + 
            "\t\tleft join " + "%IBM_AGGR_FULL_VIEW_PLACEHOLDER%" + " v on " +
                "\t\t\tfbd.product_id = v.product_id and " +
                "\t\t\tfbd.metric_id = (case when v.metric_type_id = 4 then 5 else (case when v.metric_type_id = 8 then 6 else v.metric_type_id end ) end ) and " +
                "\t\t\tfbd.bundle_id = v.bundle_id and " +
                "\t\t\tv.start_time <= " + CURRENT_DAY_PLACEHOLDER + " and " +
                "\t\t\tv.end_time >= " + CURRENT_DAY_PLACEHOLDER + 
            "\t\tleft join forlmt.aggr_metric_periodic_customizations ampc on " +
                "\t\t\tfbd.bundle_id = ampc.bundle_id and " +
                "\t\t\tfbd.product_id = ampc.product_id and " +
                "\t\t\tfbd.metric_id = (case when ampc.metric_id = 4 then 5 else (case when ampc.metric_id = 8 then 6 else ampc.metric_id end ) end ) and " +
                "\t\t\tampc.computer_group_id = " + COMPUTER_GROUP_ID_PLACEHOLDER + " and " +
                "\t\t\tampc.start_time <= " + CURRENT_DAY_PLACEHOLDER + " and " +
                "\t\t\tampc.end_time >= " + CURRENT_DAY_PLACEHOLDER +
            "\t\twhere swinv.id <> 0 and (v.product_id is not null or ampc.product_id is not null) " +
        "\t) as tmp group by tmp.product_id, tmp.bundle_id " +
        ") as iq on " +
        "\to.product_id = iq.product_id and " +
        "\to.bundle_id = iq.bundle_id and " +
        "\to.metric_type_id = " + MetricType.FLEXPOINT.getId() + " and " +
        "\to.quantity = iq.quantity and " +
        "\to.end_time =  " + PREVIOUS_DAY_PLACEHOLDER +
       "when matched then update set end_time = " + CURRENT_DAY_PLACEHOLDER +
       "when not matched then insert (product_id, metric_type_id, bundle_id, quantity, start_time, end_time)" +
               " values (iq.product_id, " + MetricType.FLEXPOINT.getId() +
               ", iq.bundle_id, iq.quantity, " + CURRENT_DAY_PLACEHOLDER + "," +
               CURRENT_DAY_PLACEHOLDER + ") " + semicolonForMSSQL();
    
    
    
    /**
     * Fills the full-view token with the group's full view name, then the group id and the two day
     * tokens. The days are formatted with formatDay because the template compares whole days with
     * <= and >=. Reaggregation joins on product id only, so false is passed for the metric join.
     */
    public void mergeBundleMetrics(DateValue day, IBMAggregationGroup computerGroup, boolean isReaggregation, String tempTableName) throws IBMSlmException {
		final String METHOD_NAME = "mergeFlexPointMetrics";
		LT.enter(CLASS_NAME, METHOD_NAME);
		Connection con = null;
		Statement stmt = null;
		
		try {
			con = getConnection();
			String sql = buildAggregationQuery(SQL_MERGE_BUNDLE_METRICS, computerGroup, isReaggregation, tempTableName, false);
			stmt = con.createStatement();
			// String.replace substitutes literally, unlike the replaceAll calls in the other
			// merges.
			sql = sql.replace("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%", getFullViewNameById(computerGroup.getComputerGroupId() ) );
			sql = sql.replace(COMPUTER_GROUP_ID_PLACEHOLDER, computerGroup.getComputerGroupId() + "");
			sql = sql.replace(CURRENT_DAY_PLACEHOLDER, "'" + DBUtility.formatDay(day.getGmtSqlDate()) + "'");
			sql = sql.replace(PREVIOUS_DAY_PLACEHOLDER, "'" + DBUtility.formatDay(day.getPreviousDay().getGmtSqlDate()) + "'");
			stmt.executeUpdate(sql);
			con.commit();
		} catch (SQLException e) {
			LT.error("mergeFlexPointMetrics", e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}


		LT.exit(CLASS_NAME, METHOD_NAME);	
    }
    
    /**
     * Builds the install template for MetricType.INSTALL and fills the group id and day tokens
     * through fillStatement before running it as one committed update.
     */
    public void mergeInstallInstancesMetrics(DateValue day, IBMAggregationGroup computerGroup, boolean isReaggregation, String temp_table_name) throws IBMSlmException {
		final String METHOD_NAME = "mergeInstallMetrics";
		LT.enter(CLASS_NAME, METHOD_NAME);
		Connection con = null;
		Statement stmt = null;
		
		try {
			con = getConnection();
			String sql = buildAggregationQueryForInstallMetrics(SQL_MERGE_INSTALL_METRICS, computerGroup, isReaggregation, temp_table_name, MetricType.INSTALL);
			stmt = con.createStatement();
			
			sql = fillStatement(sql, computerGroup.getComputerGroupId(), day);
			stmt.executeUpdate(sql);
			con.commit();
		} catch (SQLException e) {
			LT.error("mergeInstallMetrics", e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}


		LT.exit(CLASS_NAME, METHOD_NAME);	
    }
    
    /**
     * Only INSTALL is accepted; any other metric type throws before any SQL runs.
     */
    private String buildAggregationQueryForInstallMetrics(String sqlMergeInstallMetrics,
			IBMAggregationGroup computerGroup,
			boolean isReaggregation,
			String temp_table_name, MetricType metricType) throws IBMSlmException {
		String sql = buildAggregationQuery(sqlMergeInstallMetrics, computerGroup, isReaggregation, temp_table_name, false);
		sql = sql.replace(INSTALL_METRIC_PLACEHOLDER, "" + metricType.getId());
		
		switch(metricType) {

		case INSTALL:
			// Grouping by instance hash makes the outer count in SQL_MERGE_INSTALL_METRICS count
			// distinct installed instances; the view tokens become the concrete inventory and
			// excluded-target tables.
			sql = sql.replaceAll(INSTALL_METRIC_GROUP_BY_PLACEHOLDER, " swinv.instance_hash")
					.replaceAll(SOFTWARE_INVENTORY_VIEW_PLACEHOLDER, "forlmt.software_inventory")
					.replaceAll(EXCLUDED_TARGETS_VIEW_PLACEHOLDER, "forlmt.excluded_targets")
					;
			return sql;
		default:
			throw new IBMSlmException("Not supported Install Metric Type");
			
		}
	}

	/**
	 * Shared first step of every merge: it sets the group's table and resolves the temp-table
	 * join. That join references swinv, so each template must alias its driving table as swinv
	 * where the token appears. With includeMetricsForReaggregation the join also requires matching
	 * metric_id.
	 */
	private String buildAggregationQuery(String sqlMergeInstallMetrics,
			IBMAggregationGroup computerGroup, boolean isReaggregation, String temp_table_name, boolean includeMetricsForReaggregation){
		String sql = sqlMergeInstallMetrics.replace(AGGR_METRIC_OTHER_PLACEHOLDER, getTableName(computerGroup));
		if (isReaggregation) {
			sql = sql.replaceAll(PROD_JOIN_TEMP_PLACEHOLDER, " join " + temp_table_name + " temp on swinv.product_id = temp.id " +
					(includeMetricsForReaggregation ? " and swinv.metric_id = temp.metric_id " : ""));
		} else {
			// Outside reaggregation the token becomes a space, so the surrounding SQL text stays
			// separated.
			sql = sql.replaceAll(PROD_JOIN_TEMP_PLACEHOLDER, " ");
		}
		return sql;
	}

	/**
	 * Returns the stored row for the given metric, end time, product and bundle in the group's
	 * table, or null when none matches. If several rows match, only the first one returned is
	 * used.
	 */
	public IBMAggregatedMetricRvuDAO.AggrMetricVO findLicenseUse(long metricTypeId, Date endTime, long productId, long bundleId, IBMAggregationGroup group) throws IBMSlmException {
		final String METHOD_NAME = "findLicenseUseForEndTime";
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		IBMAggregatedMetricRvuDAO.AggrMetricVO result = null;
		try {
			connection = getConnection();
			stmt = connection.prepareStatement(SQL_FIND_LICENSE_USE.replaceAll(AGGR_METRIC_OTHER_PLACEHOLDER, getTableName(group)));
			DBUtility.setLong(stmt, 1, metricTypeId);		
			DBUtility.setDate(stmt, 2, endTime);
			DBUtility.setLong(stmt, 3, productId);
			DBUtility.setLong(stmt, 4, bundleId);
			rs = stmt.executeQuery();		
			if (rs.next()) {
				result = createLUVOFromRS(rs);						
			}
		} catch (SQLException e) {
			LT.error(METHOD_NAME, e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}	
		
		return result;
	}
	
	/**
	 * The cast holds because createVOFromResultSet always builds an AggrMetricVO.
	 */
	private IBMAggregatedMetricRvuDAO.AggrMetricVO createLUVOFromRS(ResultSet rs) throws SQLException {
		return (IBMAggregatedMetricRvuDAO.AggrMetricVO) createVOFromResultSet(rs);
	}

	@Override
	public String getTableName(IBMAggregationGroup group) {
		return getTableNameStatic(group.getComputerGroupId());
	}
	
	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_METRIC;
	}

	@Override
	protected String getCreateViewSql() {
		return CREATE_VIEW_METRIC;
	}

	
	/**
	 * The all-computers group uses the fixed adm table; every other group gets a name built from
	 * the shared suffix helper with AggregationType.OTHER.
	 */
	public static String getTableNameStatic(Long computerGroupId) {
		if (IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID == computerGroupId) {
			return TABLE_NAME;
		}
		
		return "aggr.metric" + IBMAggregatedMetricDAO.getTableSuffix(computerGroupId, AggregationType.OTHER);
	}
	
	@Override
	public String getViewName(IBMAggregationGroup group) {
		return getViewInterfaceNameStatic(group.getComputerGroupId());
	}
	
	public static String getViewInterfaceNameStatic(Long computerGroupId) {
		return "aggr.metric" + IBMAggregatedMetricDAO.getViewSuffix(computerGroupId, AggregationType.OTHER);
	}
	
	/**
	 * Fills the remaining tokens of the install merge in the same way as mergeOtherMetrics: the
	 * group id, next midnight, the current day and the previous day, each date as a quoted
	 * date-time literal.
	 */
	private String fillStatement(String sql, Long computerGroupId, DateValue day) throws SQLException {

		sql = sql.replaceAll(COMPUTER_GROUP_ID_PLACEHOLDER, computerGroupId + "");
		sql = sql.replaceAll(NEXT_DAY_PLACEHOLDER, "'" + DBUtility.formatDateTime(day.getGmtNextMidNightDate()) + "'");
		sql = sql.replaceAll(CURRENT_DAY_PLACEHOLDER, "'" + DBUtility.formatDateTime(day.getGmtSqlDate()) + "'");
		sql = sql.replaceAll(PREVIOUS_DAY_PLACEHOLDER, "'" + DBUtility.formatDateTime(day.getPreviousDay().getGmtSqlDate()) + "'");
		
		return sql;
	}

	
	@Override
	protected DAO.PersistentVO createVOFromResultSet(ResultSet rset) throws SQLException {
		int i = 1;
		
		long oid = DBUtility.getLong(rset, i++);
		long productId = DBUtility.getLong(rset, i++);
		short metricTypeId = DBUtility.getShort(rset, i++);		
		long bundleId = DBUtility.getLong(rset, i++);
		// The column is bigint but is read as an int here.
		int quantity = DBUtility.getInteger(rset, i++);
		Date startTime = DBUtility.getGmtTimestamp(rset, i++);
		Date endTime = DBUtility.getGmtTimestamp(rset, i++);
		
		IBMAggregatedMetricRvuDAO.AggrMetricVO mvo = new IBMAggregatedMetricRvuDAO.AggrMetricVO(productId, metricTypeId, bundleId, quantity, startTime, endTime);
		// The id is set after construction because the value object's constructor takes only the
		// data columns.
		mvo.setOid(oid);
		
		return mvo;
	}
}
