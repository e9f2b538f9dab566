/*
 * Builds and runs the SQL behind license audit snapshot reports: a day-by-day product usage
 * history, per-server detail rows for PVU and RVU full-capacity and sub-capacity and virtual
 * processor core metrics, detail rows for install-based metrics, peak use per product bundle, and
 * the products found under bundles. Each query is a static template holding %...% tokens. A public
 * method replaces the tokens with table and view names chosen by computer group id, the period
 * bounds and the filters, then prepares the statement and maps each row into a CSV bean by column
 * position. The detail queries join against a caller-supplied audit temp table, and the capacity
 * reports also join an HWM temp table, so both must exist and be filled before these calls. The
 * SELECT column order in each template and the read order in its mapping method must change
 * together.
 */
package com.ibm.ilmt.core.dao.reports;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.constants.Platform;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.beans.csv.CapacityCsvAbstractBean;
import com.ibm.ilmt.core.beans.csv.CsvServerComment;
import com.ibm.ilmt.core.beans.csv.OtherMetricCsvBean;
import com.ibm.ilmt.core.beans.csv.ProductBundleReportBean;
import com.ibm.ilmt.core.beans.csv.ProductDailyBean;
import com.ibm.ilmt.core.beans.csv.PvuFullCapacityCsvBean;
import com.ibm.ilmt.core.beans.csv.PvuSubCapacityCsvBean;
import com.ibm.ilmt.core.beans.csv.RvuFullCapacityCsvBean;
import com.ibm.ilmt.core.beans.csv.RvuSubCapacityCsvBean;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedHWMTimeDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricOtherDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsPvuFullDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsPvuSubDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsRvuFullDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsRvuSubDAO;
import com.ibm.ilmt.core.dao.constants.Metric;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundleType;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Connections come from the DAO base class. Every SQLException raised while preparing, executing
 * or reading is rethrown as IBMSlmException through SqlUtility.
 */
public class IBMAuditSnapshotDAO extends DAO {

	/**
	 * Passed as the class name to the LT enter, exit and debug tracing calls.
	 */
	private static final String CLASS_NAME = IBMAuditSnapshotDAO.class.getName();
	
	/**
	 * Tokens are literal text replaced with String.replace or replaceAll before a statement is
	 * prepared. They hold no regex metacharacters, so replaceAll matches them literally. The
	 * start-date token is filled with the period end and the end-date token with the period start.
	 * That way "start_time <= token" together with "end_time >= token" keeps every row whose
	 * interval overlaps the period.
	 */
	private static final String START_DATE_CONDITION_PLACEHOLDER = "%START_DATE_CONDITION_PLACEHOLDER%";
	private static final String END_DATE_CONDITION_PLACEHOLDER = "%END_DATE_CONDITION_PLACEHOLDER%";
	/**
	 * Filled with the computer group id as a bare number. The inventory, part-number and
	 * pending-recalculation joins all filter on it.
	 */
	private static final String REPORT_GROUP_CONDITION_PLACEHOLDER = "%REPORT_GROUP_CONDITION_PLACEHOLDER%";
	/**
	 * Filled with the aggregated metric type id the report is built for. It selects both the HWM
	 * rows and the aggregated rows.
	 */
	private static final String METRIC_TYPE_CONDITION_PLACEHOLDER = "%METRIC_TYPE_CONDITION_PLACEHOLDER%";
	/**
	 * Must be empty or a column list that begins with a comma, because it follows the last fixed
	 * select column directly. All callers pass text starting with ", ".
	 */
	private static final String AGGR_NODE_DETAILS_COLUMNS_PLACEHOLDER = "%AGGR_NODE_DETAILS_COLUMNS%";
	/**
	 * Only the install query uses it. There it becomes am.end_time, so an inventory entry must
	 * still be open at the peak date.
	 */
	private static final String PERIOD_DATE_PLACEHOLDER = "%PERIOD_DATE_PLACEHOLDER%";
	/**
	 * Replaced by the node-details table name that belongs to the report's metric and computer
	 * group.
	 */
	private static final String AGGR_NODE_DETAILS_TABLE_PLACEHOLDER = "%AGGR_NODE_DETAILS_TABLE%";
	/**
	 * Becomes an extra match on aggr_node.metric_type_id when the node-details table holds several
	 * metric types per bundle; otherwise it is removed.
	 */
	private static final String OPTIONAL_METRIC_TYPE_ID_PLACEHODLER = "%OPTIONAL_METRIC_TYPE_ID_PLACEHODLER%";
	/**
	 * Extra join text, such as VCPU_JOIN_PART, placed after the last fixed join and before the
	 * appended order by.
	 */
	private static final String AGGR_NODE_DETAILS_JOIN_PLACEHOLDER = "%AGGR_NODE_DETAILS_JOIN%";
	private static final String AGGR_NODE_ICP_DETAILS_COLUMNS_PLACEHOLDER = "%AGGR_NODE_ICP_DETAILS_COLUMNS_PLACEHOLDER%";
	/**
	 * Filled with the license metric id compared with software_inventory.metric_id. This can
	 * differ from the aggregated metric type id, for example INTERNAL_PVU for the PVU reports.
	 */
	private static final String INTERNAL_METRIC_TYPE_CONDITION_PLACEHOLDER = "%INTERNAL_METRIC_TYPE_CONDITION_PLACEHOLDER%";
	/**
	 * Filled with the bundle type number in both halves of the final filter of the bundle report.
	 */
	private static final String PRODUCT_BUNDLE_TYPE_FILTER_PLACEHOLDER = "%PRODUCT_BUNDLE_TYPE_FILTER_PLACEHOLDER%";
	
	/**
	 * Keeps the rows of one product, metric type and bundle together. prepareStatementForReport
	 * passes it through removeColumnsQualifiers before appending it.
	 */
	private static final String SQL_GET_LICENSE_USE_FOR_PVU_ORDER_BY = new StringBuilder().
			append(" order by am.product_id, am.metric_type_id, am.bundle_id ").
			toString();

	/**
	 * Replaced by an empty string for the daily report, or by a "where metric_id = ..." clause for
	 * the detail reports so that only audit pairs of that metric count.
	 */
	private static final String AUDIT_TMP_FILTER_PLACEHOLDER = "%AUDIT_TMP_FILTER_PLACEHOLDER%";
	/**
	 * Common table expression listing the distinct bundle and product pairs found in the audit
	 * temp table. %TEMP_TABLE% becomes the caller's table name.
	 */
	private static final String SQL_AUDIT_TMP_WITH_PART = new StringBuilder().
			append(" with tmp_audit (bundle_id, product_id) as ( \tselect distinct \t\tbundle_id,\t\tproduct_id\t").
			append("from %TEMP_TABLE% ").
			append("  ").
			append(AUDIT_TMP_FILTER_PLACEHOLDER).
			append(" ) ").
			toString();
	/**
	 * Inner join that drops every aggregated or peak row whose product and bundle pair is not in
	 * tmp_audit. An empty audit table therefore yields no rows at all.
	 */
	private static final String SQL_AUDIT_TMP_JOIN_PART = new StringBuilder().
			append(" join tmp_audit on tmp_audit.product_id = am.product_id and tmp_audit.bundle_id = am.bundle_id ").
			toString();

	/**
	 * Daily usage rows: each aggregated row that overlaps the period (placeholder 1 takes the
	 * period end, 2 the start), has a non-negative quantity, and is either stand-alone use (bundle
	 * 0) or a flexpoint row. The reported metric is the flexpoint bundle's metric when one exists.
	 * Otherwise sub-capacity PVU and RVU are folded into their internal ids, which the select
	 * renames to fixed code names. Ordering by product name, code name and start time lets the
	 * reader group consecutive rows.
	 */
	private static final String SQL_PRODUCTS_DAILY_REPORT = new StringBuilder().
			append(SQL_AUDIT_TMP_WITH_PART).
			append(" select ").
			append(" st.name, ").
			append(" st.guid, ").
			append(" case ").
			append(" 	when m.id = ").append(MetricType.INTERNAL_PVU.getId()).append(" then ").append("'PROCESSOR_VALUE_UNIT'").
			append("		when m.id = ").append(MetricType.INTERNAL_RVU_MAPC.getId()).append(" then ").append("'RESOURCE_VALUE_UNIT'").
			append("		else m.code_name ").
			append(" end as code_name, ").
			append(" am.start_time, ").
			append(" am.end_time, ").
			append(" am.quantity "). 
			append(" from ").append("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%").append(" am ").
			append(SQL_AUDIT_TMP_JOIN_PART).
			append(" join forlmt.software_titles_v st on ").  
			append("   st.id = am.product_id ").
			append(" left join ibm.bundles b on ").
			append(" 		am.product_id = b.product_id and ").
			append(" 		am.metric_type_id = ").append(MetricType.FLEXPOINT.getId()).
			append(" join forlmt.metrics m on ").
			append("   case ").
			append(" 		when b.metric_id is not null then b.metric_id ").
			append(" 		else case ").
			append(" 			when am.metric_type_id = ").append(MetricType.PVU_SUB_CAP.getId()).append(" then ").append(MetricType.INTERNAL_PVU.getId()).
            append("			when am.metric_type_id = ").append(MetricType.RVU_SUB_CAP.getId()).append(" then ").append(MetricType.INTERNAL_RVU_MAPC.getId()).
            append("			else am.metric_type_id ").
            append(" 		end ").
			append(" 	end ").
			append(" 		= ").
			append(" 	m.id ").
			append(" where ").
			append(" am.quantity >= 0 ").
			append(" and am.start_time <= ").append("%QUERY_PLACEHOLDER_1%").
			append("	and am.end_time >= ").append("%QUERY_PLACEHOLDER_2%").
			append("   and (am.bundle_id = 0 or am.metric_type_id = ").append(MetricType.FLEXPOINT.getId()).append(")").
			append(" order by st.name, m.code_name, am.start_time ").
			toString();

	/**
	 * Per-server detail rows behind each capacity report. Each HWM row (am) is matched to node
	 * details valid on its hwm_date. It is then matched to the VM, the agent relation, the
	 * computer and the charged software inventory valid at hwm_time (start inclusive, end
	 * exclusive) for the report group and license metric. Left joins add optional hardware data, a
	 * custom PVU per core (nc), the path, an exclusion, part numbers and any pending recalculation
	 * overlapping the period. Columns 1 to 26 are read by position; the node-details columns start
	 * at 27.
	 */
	private static final String SQL_MAX_LICENSE_USE_FOR_REPORT_DETAILS = new StringBuilder().
			append(SQL_AUDIT_TMP_WITH_PART).
			append(" SELECT DISTINCT ").
			append("   st.id AS product_id, ").
			append("   st.name AS product_name, ").
			append("   am.bundle_id AS bundle_id, ").
			append("   bundles.name AS bundle_name, ").
			append("   pub.name AS publisher_name, ").
			append("   n.tag AS server_name, ").
			append("   scrc.processor_name AS processor, ").
			append("   chi.processor_brand_string AS processor_brand_string, ").
			append("   am.hwm_time AS hwm_time, ").
			append("   pn.part_numbers AS imported_part_numbers, ").
			append("   tmp_vm.id AS vm_id, ").
			append("   CASE WHEN r.id IS NULL THEN 0 ELSE 1 END AS recalc_needed, ").
			append("   str.release, ").
			append("   sc.name ").append(concat()).append(" ' ' ").append(concat()).append(" sc.release AS component, ").
			append("   fp.path AS path, ").
			append("   chw.hostname AS hostname, ").
			append("   chw.ip AS ip, ").
			append("   chw.os_full_name AS os_name, ").
			append("   COALESCE(chw.deleted_time, chw.last_seen) AS chw_last_seen, ").
			append("   chw.deleted_time AS deleted_time, ").
			append("   swinv.status AS confirmed, ").
			append("   swinv.bundle_type AS bundle_type, ").
			append("   am.product_id AS prod_id, ").
			append("   am.metric_type_id AS metric_type_id, ").
			append("   et.reason AS exclusion_reason, ").
			append("   et.comment AS exclusion_comment ").
			append(AGGR_NODE_DETAILS_COLUMNS_PLACEHOLDER).
			append(" FROM ").append("%HWM_TEMP_TABLE%").append(" am ").
			append(SQL_AUDIT_TMP_JOIN_PART).
			append(" JOIN ibm.bundles bundles ON bundles.id = am.bundle_id ").
			append(" JOIN ").append(AGGR_NODE_DETAILS_TABLE_PLACEHOLDER).append(" aggr_node ON ").
			append("	 aggr_node.product_id = am.product_id ").
			append(OPTIONAL_METRIC_TYPE_ID_PLACEHODLER).
			append("   AND aggr_node.start_time <= am.hwm_date ").
			append("   AND aggr_node.end_time >= am.hwm_date ").
			append("   AND aggr_node.bundle_id = bundles.id ").
			append("   AND am.metric_type_id = ").append(METRIC_TYPE_CONDITION_PLACEHOLDER).
			append(" JOIN adm.vm tmp_vm ON aggr_node.node_id = tmp_vm.node_id ").
			append(" JOIN adm.node n ON aggr_node.node_id = n.id ").
			append(" JOIN adm.server_coretype_rel_current scrc ON n.id = scrc.node_id ").
			append(" JOIN adm.agt_vm_rel av ON tmp_vm.id = av.vm_id AND av.start_time <= am.hwm_time AND av.end_time > am.hwm_time ").
			append(" JOIN adm.computer_hw chw ON av.agent_id = chw.computer_id ").
			append(" JOIN forlmt.software_inventory swinv ON ").
			append("	 chw.computer_id = swinv.computer_id AND swinv.start_time <= am.hwm_time ").
			append("    AND swinv.end_time > am.hwm_time and swinv.computer_group_id  = ").append(REPORT_GROUP_CONDITION_PLACEHOLDER).
			append("    AND swinv.metric_id = ").append(INTERNAL_METRIC_TYPE_CONDITION_PLACEHOLDER).
			append("    AND swinv.is_charged = 1 ").
			append("    AND swinv.product_id = am.product_id ").
			append("    AND swinv.bundle_id = am.bundle_id ").
			append(" JOIN forlmt.software_titles_v st ON am.product_id = st.id ").
			append(" JOIN forlmt.software_title_releases str ON str.id = swinv.release_id ").
			append(" JOIN forlmt.software_components sc ON sc.id = swinv.component_id ").
			append(" JOIN forlmt.publishers_v pub ON pub.id = st.publisher_id ").
			append(" LEFT JOIN forlmt.current_hardware_inventory chi on n.id = chi.server_id and chi.agent_id = av.agent_id ").
			append(" LEFT JOIN forlmt.node_custom nc ON nc.id = n.id ").
			append(" LEFT JOIN forlmt.paths fp ON swinv.path_id = fp.id ").
			append(" LEFT JOIN forlmt.excluded_targets et ON et.computer_id = chw.computer_id AND et.release_id = swinv.release_id ").
			append(" LEFT JOIN forlmt.part_numbers_matched pn ON pn.product_id = st.id and pn.metric_id = swinv.metric_id and pn.computer_group_id = ").append(REPORT_GROUP_CONDITION_PLACEHOLDER).
			append(" LEFT JOIN forlmt.aggr_pending r ON ").
			append("   am.product_id = r.product_id ").
			append("   AND swinv.metric_id = r.metric_id ").
			append("   AND ").append(REPORT_GROUP_CONDITION_PLACEHOLDER).append(" = r.report_group_id ").
			append("   AND r.start_date <= '").append(START_DATE_CONDITION_PLACEHOLDER).append("' ").
			append("   AND r.end_date >= '").append(END_DATE_CONDITION_PLACEHOLDER).append("' ").
			append(AGGR_NODE_DETAILS_JOIN_PLACEHOLDER).append(" \t").
			toString();

	/**
	 * Common table expressions for the install metric details. maxquantity takes the peak quantity
	 * per product, metric type and bundle over the period, with the bundle type from ibm.bundles
	 * for flexpoint rows and NONE otherwise. flexpoint_peak_dates finds the intervals where a
	 * bundle reached its peak, capping end_time at the period end; ROW_NUMBER by start_time
	 * descending makes nr = 1 the latest one, and flexpoint_peak_date keeps only those. peak_dates
	 * unions the metric's own peak rows at bundle 0 with the metric's rows spanning each flexpoint
	 * peak date, fixed at nr = 1.
	 */
	private static final String SQL_COMMON_TABLE_EXPRESSIONS_FOR_OTHER_METRICS = new StringBuilder().
			append(" maxquantity (product_id, metric_type_id, bundle_id, bundle_type, quantity) AS ( ").
			append("   SELECT ").
			append("		v.product_id, ").
			append("		v.metric_type_id, ").
			append("		v.bundle_id, ").
			append("		case when b.type is null then ").append(ProductBundleType.NONE.getId()).append(" else b.type end as bundle_type, ").
			append("		MAX(quantity) ").
			append("   FROM ").append("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%").append(" v ").
			append("   LEFT JOIN ibm.bundles b on ").
			append("		v.product_id = b.product_id and ").
			append("		v.metric_type_id = ").append(MetricType.FLEXPOINT.getId()).
			append("   WHERE ").
			append("     v.start_time <= '").append(START_DATE_CONDITION_PLACEHOLDER).append("' ").
			append("     AND v.end_time >= '").append(END_DATE_CONDITION_PLACEHOLDER).append("' ").
			append("     AND (v.metric_type_id = ").append(METRIC_TYPE_CONDITION_PLACEHOLDER).append(" OR v.bundle_id > 0 ) ").
			append("   GROUP BY v.product_id, v.metric_type_id, v.bundle_id, b.type ").
			append(" ), flexpoint_peak_dates (end_time, product_id, metric_type_id, bundle_id, quantity, nr) AS ( ").
			append("   SELECT ").
			append("		case when v.end_time >= '").append(START_DATE_CONDITION_PLACEHOLDER).append("' then '").append(START_DATE_CONDITION_PLACEHOLDER).append("' else v.end_time end as end_time, ").
			append("		v.product_id, ").
			append("		v.metric_type_id, ").
			append("		v.bundle_id, ").
			append("		v.quantity, ").
			append("		ROW_NUMBER() OVER (PARTITION BY v.product_id, v.metric_type_id ORDER BY start_time DESC) AS nr ").
			append("   FROM ").append("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%").append(" v ").
			append("   JOIN maxquantity AS am ON ").
			append("		am.product_id = v.product_id AND ").
			append("		am.bundle_id = v.bundle_id AND ").
			append("		am.metric_type_id = v.metric_type_id AND ").
			append("		am.quantity = v.quantity AND ").
			append("		am.bundle_type <> ").append(ProductBundleType.NONE.getId()).
			append("   WHERE v.start_time <= '").append(START_DATE_CONDITION_PLACEHOLDER).append("' ").
			append("		AND v.end_time >= '").append(END_DATE_CONDITION_PLACEHOLDER).append("' ").
			append(" ), flexpoint_peak_date (end_time, bundle_id) as ( ").
			append("		select ").
			append("			end_time, bundle_id ").
			append("		from flexpoint_peak_dates pd ").
			append("		where pd.nr = 1 ").
			append(" ), peak_dates (end_time, product_id, metric_type_id, bundle_id, quantity, nr) AS ( ").
			append("   SELECT ").
			append("		case when v.end_time >= '").append(START_DATE_CONDITION_PLACEHOLDER).append("' then '").append(START_DATE_CONDITION_PLACEHOLDER).append("' else v.end_time end as end_time, ").
			append("		v.product_id, ").
			append("		v.metric_type_id, ").
			append("		v.bundle_id, ").
			append("		v.quantity, ").
			append("		ROW_NUMBER() OVER (PARTITION BY v.product_id, v.metric_type_id ORDER BY start_time DESC) AS nr ").
			append("   FROM ").append("%IBM_AGGR_METRIC_OTHER_TABLE_PLACEHOLDER%").append(" v ").
			append("   JOIN maxquantity AS am ON ").
			append("		am.product_id = v.product_id AND ").
			append("		am.bundle_id = 0 AND ").
			append("		am.metric_type_id = v.metric_type_id AND ").
			append("		am.quantity = v.quantity ").
			append("   WHERE v.start_time <= '").append(START_DATE_CONDITION_PLACEHOLDER).append("' ").
			append("		AND v.end_time >= '").append(END_DATE_CONDITION_PLACEHOLDER).append("' ").
			append("       AND v.metric_type_id = ").append(METRIC_TYPE_CONDITION_PLACEHOLDER).
			append("   UNION ALL ").
			append("   SELECT ").
			append("		t.end_time, ").
			append("		v.product_id, ").
			append("		v.metric_type_id, ").
			append("		v.bundle_id, ").
			append("		v.quantity, ").
			append("		1 AS nr ").
			append("   FROM ").append("%IBM_AGGR_METRIC_OTHER_TABLE_PLACEHOLDER%").append(" v ").
			append("   JOIN flexpoint_peak_date AS t ON ").
			append("		v.bundle_id = t.bundle_id AND ").
			append("		v.start_time <= t.end_time AND ").
			append("		v.end_time >= t.end_time ").
			append("       AND v.metric_type_id = ").append(METRIC_TYPE_CONDITION_PLACEHOLDER).
			append(" ) ").
			toString();

	/**
	 * Joins each peak row to charged inventory of the same product, bundle and metric. The
	 * inventory must start on or before the peak date, compared as a DATE, and end on or after
	 * PERIOD_DATE_PLACEHOLDER. It then adds the computer, title, release, component, publisher and
	 * path rows. Exclusions, the group's part numbers and pending recalculation over the period
	 * are optional. The text begins with the FROM source, so it must come directly after " FROM ".
	 */
	private static final String SQL_COMMON_TABLE_JOINS_FOR_OTHER_METRICS = new StringBuilder().
			append(" peak_dates am ").
			append(SQL_AUDIT_TMP_JOIN_PART).
			append(" JOIN ibm.bundles bundles on am.bundle_id = bundles.id ").
			append(" JOIN forlmt.software_inventory swinv ON ").
			append("    swinv.product_id = am.product_id ").
			append("    AND swinv.bundle_id = am.bundle_id ").
			append("    AND swinv.metric_id = am.metric_type_id ").
			append("    AND ").append(cast("swinv.start_time", "DATE")).append(" <= am.end_time ").
			append("    AND swinv.end_time >= ").append(PERIOD_DATE_PLACEHOLDER).
			append("    AND swinv.is_charged = 1 ").
			append(" JOIN adm.computer_hw chw ON swinv.computer_id = chw.computer_id ").
			append(" JOIN forlmt.software_titles_v st ON am.product_id = st.id ").
			append(" JOIN forlmt.software_title_releases str ON str.id = swinv.release_id ").
			append(" JOIN forlmt.software_components sc ON sc.id = swinv.component_id ").
			append(" JOIN forlmt.publishers_v pub ON pub.id = st.publisher_id ").
			append(" JOIN forlmt.paths fp ON swinv.path_id = fp.id ").
			append(" LEFT JOIN forlmt.excluded_targets et ON et.computer_id = chw.computer_id AND et.release_id = swinv.release_id ").
			append(" LEFT JOIN forlmt.part_numbers_matched pn ON pn.product_id = st.id and pn.metric_id = swinv.metric_id and pn.computer_group_id = ").append(REPORT_GROUP_CONDITION_PLACEHOLDER).
			append(" LEFT JOIN forlmt.aggr_pending r ON ").
			append("   am.product_id = r.product_id ").
			append("   AND swinv.metric_id = r.metric_id ").
			append("   AND ").append(REPORT_GROUP_CONDITION_PLACEHOLDER).append(" = r.report_group_id ").
			append("   AND r.start_date <= '").append(START_DATE_CONDITION_PLACEHOLDER).append("' ").
			append("   AND r.end_date >= '").append(END_DATE_CONDITION_PLACEHOLDER).append("' ").
			toString();

	/**
	 * Select list for the install details, read by position by createBeanFromResultSet(ResultSet,
	 * OtherMetricCsvBean). It runs from inventory start and end at 1 and 2, through bundle type,
	 * product id and metric type id at 21 to 23, which the reader skips, to the quantity at 26. An
	 * inventory end equal to the database's maximum timestamp is returned as NULL, so an
	 * open-ended entry has no end date.
	 */
	private static final String SQL_COMMON_COLUMNS_FOR_OTHER_METRICS = "	swinv.start_time as start_time, " +
			"	CASE WHEN swinv.end_time = " + DBUtility.printMaxTimestamp() + " THEN NULL ELSE swinv.end_time END as end_time, " +
			"   st.id AS product_id, " +
			"   st.name AS product_name, " +
			"   am.bundle_id AS bundle_id, " +
			"   bundles.name AS bundle_name, " +
			"   pub.name AS publisher_name, " +
			"   n.tag AS server_name, " +
			"	am.end_time AS hwm_time, " +
			"   pn.part_numbers AS imported_part_numbers, " +
			"   CASE WHEN r.id IS NULL THEN 0 ELSE 1 END AS recalc_needed, " +
			"   str.release, " +
			"   sc.name " + concat() + " ' ' " + concat() + " sc.release AS component, " +
			"   fp.path AS path, " +
			"   chw.hostname AS hostname, " +
			"   chw.ip AS ip, " +
			"   chw.os_full_name AS os_name, " +
			"   COALESCE(chw.deleted_time, chw.last_seen) AS chw_last_seen, " +
			"   chw.deleted_time AS deleted_time, " +
			"   swinv.status AS confirmed, " +
			"   swinv.bundle_type AS bundle_type, " +
			"   am.product_id AS prod_id, " +
			"   am.metric_type_id AS metric_type_id, " +
			"   et.reason AS exclusion_reason, " +
			"   et.comment AS exclusion_comment, " +
			"   am.quantity  ";

	/**
	 * Puts the audit pair CTE in front of the other-metric CTEs and keeps only nr = 1 peaks and
	 * inventory of the report group. adm.node is left-joined on the computer's node, so a computer
	 * without a node still gives a row, with a null server name.
	 */
	private static final String SQL_MAX_LICENSE_USE_FOR_INSTALL_REPORT_DETAILS = new StringBuilder().
			append(SQL_AUDIT_TMP_WITH_PART).append(",").
			append(SQL_COMMON_TABLE_EXPRESSIONS_FOR_OTHER_METRICS).
			append(" SELECT DISTINCT ").
			append(SQL_COMMON_COLUMNS_FOR_OTHER_METRICS).
			append(" FROM ").
			append(SQL_COMMON_TABLE_JOINS_FOR_OTHER_METRICS).
			append(" LEFT JOIN adm.node n ON chw.node_id = n.id ").
			append(" WHERE ").
			append("   am.nr = 1 ").
			append("   AND swinv.computer_group_id  = ").append(REPORT_GROUP_CONDITION_PLACEHOLDER).
			toString();

	// vCPU of the VM: on x86 platforms the smaller known of logical processors and total cores, otherwise total cores or the cores limit
	private static final String VCPU_COLUMN_PART = new StringBuilder().
			append(" ,			case when n.platform in ( ").append(Platform.getX86PlatformsCommaDellimited()).append(") ").
			append("				then ").
			append("					case when (tmp_vm.layer_name like '").append("TLM_VM_").append("%' and ml.quantity is not null) then ").
			append("						ml.quantity ").
			append("					else ").
			append("						case when tmp_vm.depth = 0 then ").
			append("							case when ml.quantity is null then ").
			append("								case when mv.quantity is null then ").
			append("									0 ").
			append("								else ").
			append("									mv.quantity ").
			append("								end ").
			append("							else ").
			append("								case when mv.quantity is null then ").
			append("									ml.quantity ").
			append("								else ").
			append("									case when ml.quantity > mv.quantity then ").
			append("										mv.quantity ").
			append("									else ").
			append("										ml.quantity ").
			append("									end ").
			append("								end ").
			append("							end ").
			append("						else ").
			append("							case when ml.quantity is not null then ").
			append("								ml.quantity ").
			append("							else ").
			append("								case when mv.quantity is not null then ").
			append("									mv.quantity ").
			append("								else ").
			append("									0 ").
			append("								end ").
			append("							end ").
			append("						end ").
			append("					end ").
			append("		else ").
			append("					case when mv.quantity is null ").
			append("					then aggr_node.cores_limit ").
			append("					else  mv.quantity ").
			append("					end ").
			append("				end as vcpu ").
			toString();

	/**
	 * Supplies the mv (total cores) and ml (logical processors) measures that VCPU_COLUMN_PART
	 * reads, so any caller that adds that column must also pass this text as the join part. Each
	 * measure must be valid at hwm_time, start inclusive and end exclusive. The outer joins keep
	 * the row when a measure is missing, and the vcpu CASE then falls back to the other measure,
	 * to cores_limit or to 0.
	 */
	private static final String VCPU_JOIN_PART = "			left outer join adm.measure mv on " +
			"				mv.target_id = tmp_vm.id " +
			"				and mv.metric_id = " + Metric.TOTAL_CORES.getId() +
			"				and mv.start_time <= am.hwm_time " +
			"				and mv.end_time > am.hwm_time " +
			"			left outer join adm.measure ml on " +
			"				ml.target_id = tmp_vm.id " +
			"				and ml.metric_id = " + Metric.LOGICAL_PROCESSORS.getId() +
			"				and ml.start_time <= am.hwm_time " +
			"				and ml.end_time > am.hwm_time ";

	/**
	 * @param startDate the date range selected by the user
	 * @param endDate the date range selected by the user
	 * @throws IBMSlmException
	 */
	public List<ProductDailyBean> getProducvtsDailyReport(final Date startDate,
			final Date endDate,
			final long computerGroupId,
			final String auditTempTableName) throws IBMSlmException {
		LT.enter(CLASS_NAME, "getProducvtsDailyReport");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection connection = null;

		// One bean per product and metric run, in the query's order. Each bean owns the list of
		// day entries built below.
		final List<ProductDailyBean> result = new LinkedList<ProductDailyBean>();

		try {
			connection = getConnection();
			// Placeholder 1 gets the period end and 2 the start, so rows crossing either edge of
			// the period are kept. The audit filter is blanked, so every pair in the temp table
			// counts whatever its metric.
			final String sql = SQL_PRODUCTS_DAILY_REPORT.
					replace("%TEMP_TABLE%", auditTempTableName).
					replace(AUDIT_TMP_FILTER_PLACEHOLDER, "").

					replace("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%", IBMAggregatedMetricDAO.getFullViewNameById(Long.valueOf(computerGroupId))).
					replace("%QUERY_PLACEHOLDER_1%", DBUtility.printGmtDate(endDate)).
					replace("%QUERY_PLACEHOLDER_2%", DBUtility.printGmtDate(startDate));
			// The period bounds as UTC calendar days, used to clip each row's interval. The time
			// of day is dropped, so a partial first or last day still counts as a whole day.
			final LocalDate filterStart = LocalDateTime.ofInstant(startDate.toInstant(), ZoneOffset.UTC).toLocalDate();
			final LocalDate filterEnd = LocalDateTime.ofInstant(endDate.toInstant(), ZoneOffset.UTC).toLocalDate();
			stmt = connection.prepareStatement(sql);

			rs = stmt.executeQuery();
			// Holds only the most recently added bean; it is the only bean a new row can join.
			ProductDailyBean previousBean = null;
			while (rs.next()) {
				ProductDailyBean bean = new ProductDailyBean();
				bean.setName(DBUtility.getString(rs, 1));
				bean.setGuid(DBUtility.getString(rs, 2));
				bean.setMetricName(DBUtility.getString(rs, 3));
				List<ProductDailyBean.ProductDailyHistory> history = null;
				// Rows arrive sorted by name, metric code and start time, so rows of the same
				// product and metric are adjacent. ProductDailyBean.equals decides whether a row
				// continues the previous bean's history or starts a new bean. An equal row that is
				// not adjacent would start a second bean.
				if (previousBean != null && previousBean.equals(bean)) {
					history = previousBean.getHistory();
				} else {
					history = new LinkedList<ProductDailyBean.ProductDailyHistory>();
					bean.setHistory(history);
					result.add(bean);
					previousBean = bean;
				}
				// Converts the row's interval to UTC days and clips it to the period. With a
				// period of days 10 to 20 and a row from day 8 to day 12, start becomes day 10 and
				// the row adds days 10, 11 and 12.
				LocalDate start = LocalDateTime.ofInstant(DBUtility.getDate(rs, 4).toInstant(), ZoneOffset.UTC).toLocalDate();
				LocalDate end = LocalDateTime.ofInstant(DBUtility.getDate(rs, 5).toInstant(), ZoneOffset.UTC).toLocalDate();
				if (start.isBefore(filterStart)) {
					start = filterStart;
				}
				if (end.isAfter(filterEnd)) {
					end = filterEnd;
				}
				// An interval that lies outside the period after clipping adds nothing. A bean
				// created for it stays in the result with an empty history.
				if (start.isAfter(end)) {
					continue;
				}
				// The same quantity is recorded for every day the row covers.
				final Long value = DBUtility.getLong(rs, 6);

				// Both ends are inclusive. DAYS.between is 0 when start equals end, so a one-day
				// row still adds one entry. Overlapping rows for the same bean add separate
				// entries for the same day.
				for (int i = 0; i <= ChronoUnit.DAYS.between(start, end); i++) {
					history.add(new ProductDailyBean.ProductDailyHistory(start.plus(i, ChronoUnit.DAYS), value));
				}
			}

		} catch (final SQLException e) {
			// Statement and result set are closed in finally whether or not the query fails.
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(rs);
		}
		LT.exit(CLASS_NAME, "getProducvtsDailyReport");
		return result;
	}

	/**
	 * @param hwmTableName the name of the temp hwms table
	 * @param startDate the date range selected by the user
	 * @param endDate the date range selected by the user
	 * @return list of licensing information for full capacity pvu reports
	 * @throws IBMSlmException
	 */
	public List<PvuFullCapacityCsvBean> getLicenseUseForPVUFullReport(final String hwmTableName,
			final Date startDate,
			final Date endDate,
			final long computerGroupId,
			final String auditTempTableName) throws IBMSlmException {
		LT.enter(CLASS_NAME, "getLicenseUseForPVUFullReport");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final List<PvuFullCapacityCsvBean> result = new LinkedList<PvuFullCapacityCsvBean>();

		try {
			// Full-capacity PVU reads the PVU_FULL_CAP HWM rows whose inventory is licensed by
			// INTERNAL_PVU. The extra columns are: PVU per core (the custom node value when set,
			// else the core type's value), a '1' or '0' flag telling whether it was custom, the
			// HWM quantity, and the node's cores and PVUs. No extra joins and no metric match on
			// the node details are needed.
			stmt = prepareStatementForReport(hwmTableName, startDate, endDate, computerGroupId,
					MetricType.PVU_FULL_CAP.getId(),
					MetricType.INTERNAL_PVU.getId(),
					IBMAggregatedNodeDetailsPvuFullDAO.getTableNameStatic(computerGroupId),
					", (case when nc.pvu_per_core is null then scrc.pvu else nc.pvu_per_core end), cast((case when nc.pvu_per_core is null then 0 else 1 end) as char(1)), am.quantity, aggr_node.cores, aggr_node.pvus",
					"",
					auditTempTableName,
					false,
					", null, null, " + " am.quantity, aggr_node.cores, aggr_node.pvus ");

			rs = stmt.executeQuery();

			while (rs.next()) {
				final PvuFullCapacityCsvBean csvBean = new PvuFullCapacityCsvBean();
				// The shared columns fill positions 1 to 26, and the returned index points at the
				// first extra column, 27.
				int i = createBeanFromResultSet(rs, csvBean);
				final int pvuPerCore = DBUtility.getInteger(rs, i++);
				// The flag was cast to CHAR(1) in the SQL and is read here as a boolean.
				final boolean customPvuPerCore = DBUtility.getBoolean(rs, i++);
				final int quantity = DBUtility.getInteger(rs, i++);
				final int cores = DBUtility.getInteger(rs, i++);
				final int pvus = DBUtility.getInteger(rs, i++);

				// A node whose tag starts with TLM_VM_ is marked INCOMPLETE before anything else
				// is checked. Otherwise zero cores together with zero PVUs marks the row
				// ALL_EXCLUDED.
				CsvServerComment serverComment = CsvServerComment.NO_COMMENT;
				final String serverName = csvBean.getNodeName();
				if (serverName != null && serverName.startsWith("TLM_VM_")) {
					serverComment = CsvServerComment.INCOMPLETE;
				} else if (cores == 0 && pvus == 0) {
					serverComment = CsvServerComment.ALL_EXCLUDED;
				}
				csvBean.setServerComment(serverComment);
				// The HWM quantity becomes the product PVUs. The node's cores and PVUs are stored
				// as its full-capacity figures.
				csvBean.setProductPvus(quantity);
				csvBean.setPvuPerCore(pvuPerCore);
				csvBean.setCustomPvuPerCore(customPvuPerCore);
				csvBean.setNodeCpuCoreFullCap(cores);
				csvBean.setNodePvuFullCap(pvus);

				result.add(csvBean);
			}

			DBUtility.close(stmt);
			DBUtility.close(rs);
		} catch (final SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(rs);
		}
		LT.exit(CLASS_NAME, "getLicenseUseForPVUFullReport");
		return result;
	}

	/**
	 * @param metricTypeId the metric id of the target aggregated view
	 * @param internalMetricTypeId the metric id of the license needed in the target report
	 * @param aggrNodeDetailsTableName the target aggregated node details table
	 * @param aggrNodeDetailsColumns the columns in the aggregated node details table to use in the result
	 * @param aggrNodeDetailsJoins the join parts between the main part
	 * 					({@link #SQL_MAX_LICENSE_USE_FOR_REPORT_DETAILS}) and the target aggregated node details table
	 * @param useOptionalMetric should be used to distinguish the aggregated node details if there are different metric
	 * 					types per bundle of the product
	 * @return a pre-prepared statement of the aggregated view of the given metric type
	 * @throws com.ibm.ilmt.common.util.exceptions.IBMSlmException
	 */
	private PreparedStatement prepareStatementForReport(final String hwmTableName, final Date startDate, final Date endDate,
			final long computerGroupId,
			final long metricTypeId,
			final long internalMetricTypeId,
			final String aggrNodeDetailsTableName,
			final String aggrNodeDetailsColumns,
			final String aggrNodeDetailsJoins,
			final String auditTempTableName,
			final boolean useOptionalMetric,
			final String icpColumns) throws IBMSlmException {
		LT.enter(CLASS_NAME, "getLicenseUseQueryForReport");
		Connection connection = null;

		PreparedStatement stmt = null;
		try {
			connection = getConnection();
			// Replaces each token with the given value and limits the audit CTE to rows of
			// metricTypeId. The start-date token gets endDate and the end-date token gets
			// startDate, so the pending-recalculation join finds entries overlapping the period.
			// The node-details table, columns and joins are inserted as given, so their column
			// aliases must fit the fixed joins (aggr_node, am, tmp_vm, n, nc, scrc).
			String sql = SQL_MAX_LICENSE_USE_FOR_REPORT_DETAILS.
					replace("%TEMP_TABLE%", auditTempTableName).
					replace(AUDIT_TMP_FILTER_PLACEHOLDER, " where metric_id = " + metricTypeId).
					replaceAll("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%", IBMAggregatedMetricDAO.getFullViewNameById(computerGroupId)).
					replaceAll(AGGR_NODE_DETAILS_TABLE_PLACEHOLDER, aggrNodeDetailsTableName).
					replaceAll("%HWM_TEMP_TABLE%", hwmTableName).
					replaceAll(AGGR_NODE_DETAILS_COLUMNS_PLACEHOLDER, aggrNodeDetailsColumns).
					replaceAll(AGGR_NODE_ICP_DETAILS_COLUMNS_PLACEHOLDER, icpColumns != null ? icpColumns : "").
					replaceAll(AGGR_NODE_DETAILS_JOIN_PLACEHOLDER, aggrNodeDetailsJoins).
					replaceAll(REPORT_GROUP_CONDITION_PLACEHOLDER, "" + computerGroupId).
					replaceAll(START_DATE_CONDITION_PLACEHOLDER, "" + DBUtility.formatDateTime(endDate)).
					replaceAll(END_DATE_CONDITION_PLACEHOLDER, "" + DBUtility.formatDateTime(startDate)).
					replaceAll(METRIC_TYPE_CONDITION_PLACEHOLDER, "" + metricTypeId).
					replaceAll(INTERNAL_METRIC_TYPE_CONDITION_PLACEHOLDER, "" + internalMetricTypeId);

			// When useOptionalMetric is true, the node-details join also matches
			// am.metric_type_id. A bundle that has node rows for several metric types then pairs
			// each HWM row only with the node rows of its own metric.
			sql = sql.replaceAll(OPTIONAL_METRIC_TYPE_ID_PLACEHODLER, useOptionalMetric ? " and aggr_node.metric_type_id = am.metric_type_id " : "");
			// The order by comes after the trailing join text, and the forceOrder() suffix from
			// the DAO base class is appended last.
			sql = sql + removeColumnsQualifiers(SQL_GET_LICENSE_USE_FOR_PVU_ORDER_BY);
			sql = sql + forceOrder();
			// The statement is returned unexecuted. The caller runs it and closes it.
			stmt = connection.prepareStatement(sql);
		} catch (final SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		}
		LT.exit(CLASS_NAME, "getLicenseUseQueryForReport");
		return stmt;
	}

	/**
	 * Reads the 26 shared columns of SQL_MAX_LICENSE_USE_FOR_REPORT_DETAILS in select order and
	 * returns the index of the first report-specific column, 27 in both branches.
	 */
	private int createBeanFromResultSet(final ResultSet rs, final CapacityCsvAbstractBean bean) throws SQLException {
		int i = 1;
		bean.setProductId(DBUtility.getLong(rs, i++));
		bean.setProductName(DBUtility.getString(rs, i++));
		bean.setBundleId(DBUtility.getLong(rs, i++));
		bean.setBundleName(DBUtility.getString(rs, i++));
		bean.setPublisherName(DBUtility.getString(rs, i++));
		bean.setNodeName(DBUtility.getString(rs, i++));
		bean.setProcessor(DBUtility.getString(rs, i++));
		// A missing processor brand string is stored as an empty string rather than null.
		final String processorBrandString = DBUtility.getOptCString(rs, i++);
		bean.setProcessorBrandString(processorBrandString == null ? "" : processorBrandString);
		// The HWM time is read as a GMT timestamp, matching how the period bounds were printed
		// into the SQL.
		bean.setHwmTimestamp(DBUtility.getGmtTimestamp(rs, i++));
		bean.setImportedPartNumbers(DBUtility.getString(rs, i++));

		// The VM id is read as optional; together with the recalculation flag it decides whether
		// the computer columns are read.
		final Long vmId = DBUtility.getOptLong(rs, i++);
		final boolean recalcNeeded = DBUtility.getBoolean(rs, i++);
		bean.setRecalculationNeeded(recalcNeeded);

		// With no VM id and a pending recalculation, the computer fields get neutral values: VM 0,
		// not deleted, not unconfirmed, reason -1. The 14 computer columns, 13 to 26, are skipped
		// so the index still ends at 27.
		if (vmId == null && recalcNeeded) {
			bean.setVmId(0L);
			bean.setComputerDeleted(false);
			bean.setUnconfirmedProductInstance(false);
			bean.setComputerReason((short) -1);

			// skip the computer columns
			i += 14;
		} else {
			// Otherwise the 14 computer columns are read in order. Path and hostname are trimmed,
			// and a null in either becomes an empty string.
			bean.setVmId(vmId);
			bean.setComputerProductRelease(DBUtility.getString(rs, i++));
			bean.setComputerComponentName(DBUtility.getString(rs, i++));
			final String path = DBUtility.getString(rs, i++);
			bean.setComputerComponentPath(path == null ? "" : path.trim());
			final String hostname = DBUtility.getString(rs, i++);
			bean.setComputer(hostname == null ? "" : hostname.trim());
			bean.setComputerIpAddress(DBUtility.getString(rs, i++));
			bean.setComputerOs(DBUtility.getString(rs, i++));
			// The last-seen column is the deletion time when the computer is deleted, otherwise
			// its last_seen value.
			bean.setComputerLastSeen(DBUtility.getGmtTimestampAsDate(rs, i++));

			final Date computerDeletedTime = DBUtility.getGmtTimestamp(rs, i++);
			// A non-null deleted_time marks the computer as deleted.
			bean.setComputerDeleted(computerDeletedTime != null);
			// swinv.status is selected as "confirmed", so the bean's unconfirmed flag is its
			// negation.
			bean.setUnconfirmedProductInstance(!DBUtility.getBoolean(rs, i++));
			// Columns 22 to 24 (bundle type, product id, metric type id) are selected but not used
			// here. The three increments keep the index aligned.
			i++; // bundle type
			i++; // prod id
			i++; // metric type id

			// A missing exclusion reason is stored as -1, the same value the skip branch uses.
			Short exclusionReason = DBUtility.getOptShort(rs, i++);
			if (exclusionReason == null) {
				exclusionReason = (short) -1;
			}
			bean.setComputerReason(exclusionReason);
			bean.setComputerComment(DBUtility.getOptString(rs, i++));
		}
		return i;
	}

	public List<PvuSubCapacityCsvBean> getLicenseUseForPVUSubReport(final String hwmTableName, final Date startDate,
			final Date endDate, final long computerGroupId, final String auditTempTableName) throws IBMSlmException {
		LT.enter(CLASS_NAME, "getLicenseUseForPVUSubReport");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final List<PvuSubCapacityCsvBean> result = new LinkedList<PvuSubCapacityCsvBean>();

		try {
			// Sub-capacity PVU uses PVU_SUB_CAP HWM rows with INTERNAL_PVU inventory. It adds the
			// cores and PVU limits and the vcpu column, whose mv and ml measures come from
			// VCPU_JOIN_PART. The extra columns at 27 to 34 are: PVU per core, custom flag,
			// quantity, cores, cores limit, PVUs, PVUs limit and vcpu.
			stmt = prepareStatementForReport(hwmTableName, startDate, endDate, computerGroupId,
					MetricType.PVU_SUB_CAP.getId(),
					MetricType.INTERNAL_PVU.getId(),
					IBMAggregatedNodeDetailsPvuSubDAO.getTableNameStatic(computerGroupId),
					", (case when nc.pvu_per_core is null then scrc.pvu else nc.pvu_per_core end), cast((case when nc.pvu_per_core is null then 0 else 1 end) as char(1)), " +
							" am.quantity, aggr_node.cores, aggr_node.cores_limit, aggr_node.pvus, aggr_node.pvus_limit" +
							VCPU_COLUMN_PART,
					VCPU_JOIN_PART,
					auditTempTableName,
					false,
					", null, null, " + " am.quantity, aggr_node.cores, aggr_node.cores_limit, " +
							"aggr_node.pvus, aggr_node.pvus_limit , null ");

			rs = stmt.executeQuery();

			while (rs.next()) {
				final PvuSubCapacityCsvBean csvBean = new PvuSubCapacityCsvBean();
				int i = createBeanFromResultSet(rs, csvBean);
				final int pvuPerCore = DBUtility.getInteger(rs, i++);
				final boolean customPvuPerCore = DBUtility.getBoolean(rs, i++);
				final int quantity = DBUtility.getInteger(rs, i++);
				final int cores = DBUtility.getInteger(rs, i++);
				final int coresLimit = DBUtility.getInteger(rs, i++);
				final int pvus = DBUtility.getInteger(rs, i++);
				final int pvusLimit = DBUtility.getInteger(rs, i++);
				// The stored vcpu is scaled by Metric.TOTAL_CORES.getRATIO(), and dividing in
				// double arithmetic gives cores that may be fractional. A stored value equal to
				// the ratio gives 1.0, and half of it gives 0.5.
				final double vCPU = (double) DBUtility.getInteger(rs, i++) / Metric.TOTAL_CORES.getRATIO();

				// As in the full report, the TLM_VM_ check comes first. ALL_EXCLUDED needs cores,
				// cores limit, PVUs and PVUs limit all to be zero.
				CsvServerComment serverComment = CsvServerComment.NO_COMMENT;
				final String serverName = csvBean.getNodeName();
				if (serverName != null && serverName.startsWith("TLM_VM_")) {
					serverComment = CsvServerComment.INCOMPLETE;
				} else if (coresLimit == 0 && cores == 0 && pvusLimit == 0 && pvus == 0) {
					serverComment = CsvServerComment.ALL_EXCLUDED;
				}
				csvBean.setServerComment(serverComment);
				csvBean.setProductPvus(quantity);
				csvBean.setPvuPerCore(pvuPerCore);
				csvBean.setCustomPvuPerCore(customPvuPerCore);
				csvBean.setNodeCpuCoreSubCap(cores);
				csvBean.setNodeCpuCoreSubCapLimit(coresLimit);
				csvBean.setNodePvuSubCap(pvus);
				csvBean.setNodePvuSubCapLimit(pvusLimit);
				// The bean receives both the sub-capacity figures and their limits, so the CSV can
				// show each figure next to its cap.
				csvBean.setVCPU(vCPU);

				result.add(csvBean);
			}

			DBUtility.close(stmt);
			DBUtility.close(rs);
		} catch (final SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(rs);
		}
		LT.exit(CLASS_NAME, "getLicenseUseForPVUSubReport");
		return result;
	}

	/**
	 * @param metricId the metric id of the target aggregated view
	 * @param internalMetricId the metric id of the license needed in the target report
	 * @throws IBMSlmException
	 */
	private List<RvuSubCapacityCsvBean> getLicenseUseFormRVUSubReport(final String hwmTableName, final Date startDate,
			final Date endDate, final long computerGroupId, final String auditTempTableName, final short metricId,
			final short internalMetricId) throws IBMSlmException {
		LT.enter(CLASS_NAME, "getLicenseUseForRVUSubReport");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final List<RvuSubCapacityCsvBean> result = new LinkedList<RvuSubCapacityCsvBean>();

		try {
			// Shared by the RVU and the virtual processor core sub-capacity reports. metricId
			// selects the HWM and audit rows, and internalMetricId the inventory license metric.
			// useOptionalMetric is true, so a node-details row must carry the same metric type as
			// its HWM row. The extra columns at 27 to 30 are quantity, cores, cores limit and
			// vcpu.
			stmt = prepareStatementForReport(hwmTableName, startDate, endDate, computerGroupId,
					metricId,
					internalMetricId,
					IBMAggregatedNodeDetailsRvuSubDAO.getTableNameStatic(computerGroupId),
							", am.quantity, aggr_node.cores, aggr_node.cores_limit" +
							VCPU_COLUMN_PART,
					VCPU_JOIN_PART,

					auditTempTableName,
					true,
					metricId == MetricType.VIRTUAL_PROCESSOR_CORE.getId() ?
					", am.quantity, aggr_node.cores, aggr_node.cores_limit, null" : null);
			rs = stmt.executeQuery();

			while (rs.next()) {
				final RvuSubCapacityCsvBean csvBean = new RvuSubCapacityCsvBean();
				int i = createBeanFromResultSet(rs, csvBean);
				final int quantity = DBUtility.getInteger(rs, i++);
				final int cores = DBUtility.getInteger(rs, i++);
				final int coresLimit = DBUtility.getInteger(rs, i++);
				// Scaled back to cores the same way as in the PVU sub-capacity report.
				final double vCPU = (double) DBUtility.getInteger(rs, i++) /Metric.TOTAL_CORES.getRATIO();

				// TLM_VM_ nodes are INCOMPLETE. Otherwise ALL_EXCLUDED needs both cores and cores
				// limit to be zero.
				CsvServerComment serverComment = CsvServerComment.NO_COMMENT;
				final String serverName = csvBean.getNodeName();
				if (serverName != null && serverName.startsWith("TLM_VM_")) {
					serverComment = CsvServerComment.INCOMPLETE;
				} else if (coresLimit == 0 && cores == 0) {
					serverComment = CsvServerComment.ALL_EXCLUDED;
				}
				csvBean.setServerComment(serverComment);
				csvBean.setProductRvus(quantity);
				csvBean.setNodeCpuCoreSubCap(cores);
				csvBean.setNodeCpuCoreSubCapLimit(coresLimit);
				csvBean.setVCPU(vCPU);

				result.add(csvBean);
			}

			DBUtility.close(stmt);
			DBUtility.close(rs);
		} catch (final SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(rs);
		}
		LT.exit(CLASS_NAME, "getLicenseUseForRVUSubReport");
		return result;
	}

	public List<RvuSubCapacityCsvBean> getLicenseUseForRVUSubReport(final String hwmTableName, final Date startDate,
			final Date endDate, final long computerGroupId, final String auditTempTableName) throws IBMSlmException {
		// RVU sub-capacity HWM rows are matched with inventory licensed under INTERNAL_RVU_MAPC.
		return getLicenseUseFormRVUSubReport(hwmTableName, startDate, endDate,
				computerGroupId, auditTempTableName,
				MetricType.RVU_SUB_CAP.getId(),
				MetricType.INTERNAL_RVU_MAPC.getId());
	}

	public List<RvuSubCapacityCsvBean> getLicenseUseForVPCSubReport(final String hwmTableName, final Date startDate,
			final Date endDate, final long computerGroupId, final String auditTempTableName) throws IBMSlmException {
		// Virtual processor core uses the same id for the HWM rows and the inventory metric.
		return getLicenseUseFormRVUSubReport(hwmTableName, startDate, endDate,
				computerGroupId, auditTempTableName,
				MetricType.VIRTUAL_PROCESSOR_CORE.getId(),
				MetricType.VIRTUAL_PROCESSOR_CORE.getId());
	}

	public List<RvuFullCapacityCsvBean> getLicenseUseForRVUFullReport(final String hwmTableName, final Date startDate,
			final Date endDate, final long computerGroupId, final String auditTempTableName) throws IBMSlmException {
		LT.enter(CLASS_NAME, "getLicenseUseForRVUFullReport");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final List<RvuFullCapacityCsvBean> result = new LinkedList<RvuFullCapacityCsvBean>();

		try {
			// Full-capacity RVU reads only the HWM quantity and the node cores, at columns 27 and
			// 28. No extra joins or metric match are needed.
			stmt = prepareStatementForReport(hwmTableName, startDate, endDate, computerGroupId,
					MetricType.RVU_FULL_CAP.getId(),
					MetricType.INTERNAL_RVU_MAPC.getId(),
					IBMAggregatedNodeDetailsRvuFullDAO.getTableNameStatic(computerGroupId),
							", am.quantity, aggr_node.cores",
					"",
					auditTempTableName,
					false, null);

			rs = stmt.executeQuery();

			while (rs.next()) {
				final RvuFullCapacityCsvBean csvBean = new RvuFullCapacityCsvBean();
				int i = createBeanFromResultSet(rs, csvBean);

				final int quantity = DBUtility.getInteger(rs, i++);
				final int cores = DBUtility.getInteger(rs, i++);

				CsvServerComment serverComment = CsvServerComment.NO_COMMENT;
				final String serverName = csvBean.getNodeName();
				if (serverName != null && serverName.startsWith("TLM_VM_")) {
					serverComment = CsvServerComment.INCOMPLETE;
				} else if (cores == 0) {
					serverComment = CsvServerComment.ALL_EXCLUDED;
				}
				csvBean.setServerComment(serverComment);
				csvBean.setProductRvus(quantity);
				csvBean.setNodeCpuCoreFullCap(cores);

				result.add(csvBean);
			}

			DBUtility.close(stmt);
			DBUtility.close(rs);
		} catch (final SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(rs);
		}
		LT.exit(CLASS_NAME, "getLicenseUseForRVUFullReport");
		return result;
	}




	/**
	 * Builds the metric-specific text, then fills the group, period and metric tokens. As
	 * elsewhere, the end date fills the start-date token and the start date the end-date token, so
	 * peaks and inventory overlap the period and peak dates past the period end are capped at it.
	 * Rows are ordered by product, metric type and bundle, followed by the forceOrder() suffix.
	 * The finished SQL is logged at debug level.
	 */
	private PreparedStatement prepareStatementForOtherMetricReport(final Date startDate, final Date endDate,
			final long computerGroupId, final MetricType metricType,
			final String auditTempTableName) throws IBMSlmException {
		LT.enter(CLASS_NAME, "prepareStatementForOtherMetricReport");
		Connection connection = null;

		PreparedStatement stmt = null;
		try {
			connection = getConnection();
			// The template comes from baseSqlForOtherMetricReport, which has a template for
			// INSTALL only.
			final String baseSql = baseSqlForOtherMetricReport(computerGroupId, metricType, auditTempTableName);

			String sql = baseSql.
					replaceAll(REPORT_GROUP_CONDITION_PLACEHOLDER, "" + computerGroupId).
					replaceAll(END_DATE_CONDITION_PLACEHOLDER, "" + DBUtility.formatDateTime(startDate)).
					replaceAll(START_DATE_CONDITION_PLACEHOLDER, "" + DBUtility.formatDateTime(endDate)).
					replaceAll(METRIC_TYPE_CONDITION_PLACEHOLDER, "" + metricType.getId());

			sql = sql + " order by am.product_id, am.metric_type_id, am.bundle_id ";
			sql = sql + forceOrder();
			stmt = connection.prepareStatement(sql);
			LT.debug(CLASS_NAME, "prepareStatementForOtherMetricReport",
					"Metric type: " + metricType + " sql: " + sql);
		} catch (final SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		}
		LT.exit(CLASS_NAME, "prepareStatementForOtherMetricReport");
		return stmt;
	}

	/**
	 * @param metricType a metric type which needs to use its subquery
	 * @param auditTempTableName a temporary table for audit filter
	 * @return the metric type specific part of the final query
	 */
	private String baseSqlForOtherMetricReport(final long computerGroupId, final MetricType metricType,
			final String auditTempTableName) {
		// Only INSTALL has a template; every other metric type leaves baseSql null, and null is
		// returned. For INSTALL the method fills in, in order: the temp table name, the audit
		// filter for this metric, the group's full view and other-metric table names, and
		// am.end_time as the inventory end bound.
		String baseSql = null;
		switch (metricType) {
		case INSTALL:
			baseSql = SQL_MAX_LICENSE_USE_FOR_INSTALL_REPORT_DETAILS.
					replace("%TEMP_TABLE%", auditTempTableName).
					replace(AUDIT_TMP_FILTER_PLACEHOLDER, " where metric_id = " + metricType.getId()).
					replaceAll("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%",
							IBMAggregatedMetricDAO.getFullViewNameById(computerGroupId)).
					replaceAll("%IBM_AGGR_METRIC_OTHER_TABLE_PLACEHOLDER%",
							IBMAggregatedMetricOtherDAO.getTableNameStatic(computerGroupId)).
					replaceAll(PERIOD_DATE_PLACEHOLDER, "am.end_time");
			break;
		default:
			break;
		}
		return baseSql;
	}

	public List<OtherMetricCsvBean> getLicenseUseForOtherMetricReport(final Date startDate, final Date endDate,
			final long computerGroupId, final String auditTempTableName, final MetricType metricType) throws IBMSlmException {
		LT.enter(CLASS_NAME, "getLicenseUseForOtherMetricReport");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final List<OtherMetricCsvBean> result = new LinkedList<OtherMetricCsvBean>();

		try {
			// The statement is prepared by prepareStatementForOtherMetricReport and closed here
			// once the rows are read.
			stmt = prepareStatementForOtherMetricReport(startDate, endDate, computerGroupId, metricType, auditTempTableName);
			rs = stmt.executeQuery();

			while (rs.next()) {
				final OtherMetricCsvBean csvBean = new OtherMetricCsvBean();
				// endDate is passed so that an HWM time after the period end is cut back to the
				// period end.
				createBeanFromResultSet(rs, csvBean, endDate);
				result.add(csvBean);
			}

			DBUtility.close(stmt);
			DBUtility.close(rs);
		} catch (final SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(rs);
		}
		LT.exit(CLASS_NAME, "getLicenseUseForOtherMetricReport");
		return result;
	}

	/**
	 * Reads the 26 columns of SQL_COMMON_COLUMNS_FOR_OTHER_METRICS in select order and returns 27.
	 */
	private int createBeanFromResultSet(final ResultSet rs, final OtherMetricCsvBean bean, final Date endDate) throws SQLException, IBMSlmException {
		int i = 1;
		// Inventory start and end come first. The end is null for an open-ended entry because the
		// SQL turned the maximum timestamp into NULL.
		bean.setProdInvStart(DBUtility.getGmtTimestamp(rs, i++));
		bean.setProdInvEnd(DBUtility.getGmtTimestamp(rs, i++));
		bean.setProductId(DBUtility.getLong(rs,i++));
		bean.setProductName(DBUtility.getString(rs,i++));
		bean.setBundleId(DBUtility.getLong(rs,i++));
		bean.setBundleName(DBUtility.getString(rs,i++));
		bean.setPublisherName(DBUtility.getString(rs,i++));
		bean.setNodeName(DBUtility.getString(rs,i++));
		final Timestamp hwm = DBUtility.getGmtTimestamp(rs, i++);
		// Peak times later than endDate are reported as endDate. For example, a peak stamped one
		// hour after the period end is shown as the period end itself.
		bean.setHwmTimestamp(hwm.getTime() > endDate.getTime() ? endDate : hwm);
		bean.setImportedPartNumbers(DBUtility.getString(rs, i++));

		// Unlike the capacity reader, there is no VM column here, so the computer columns are
		// always read.
		final boolean recalcNeeded = DBUtility.getBoolean(rs, i++);
		bean.setRecalculationNeeded(recalcNeeded);

		bean.setComputerProductRelease(DBUtility.getString(rs, i++));
		bean.setComputerComponentName(DBUtility.getString(rs, i++));
		final String path = DBUtility.getString(rs, i++);
		bean.setComputerComponentPath(path == null ? "" : path.trim());
		final String hostname = DBUtility.getString(rs, i++);

		// Path and hostname are trimmed, and a null in either becomes an empty string.
		bean.setComputer(hostname == null ? "" : hostname.trim());
		bean.setComputerIpAddress(DBUtility.getString(rs,i++));
		bean.setComputerOs(DBUtility.getString(rs,i++));
		bean.setComputerLastSeen(DBUtility.getGmtTimestampAsDate(rs,i++));

		final Date computerDeletedTime = DBUtility.getGmtTimestamp(rs,i++);
		// A non-null deleted_time marks the computer as deleted, and the confirmed status is
		// negated into the unconfirmed flag.
		bean.setComputerDeleted(computerDeletedTime != null);
		bean.setUnconfirmedProductInstance(!DBUtility.getBoolean(rs,i++));
		// Skips bundle type, product id and metric type id, columns 21 to 23.
		i++;
		i++;
		i++;

		// A missing exclusion reason becomes -1.
		Short exclusionReason = DBUtility.getOptShort(rs, i++);
		if (exclusionReason == null) {
			exclusionReason = (short) -1;
		}
		bean.setComputerReason(exclusionReason);
		bean.setComputerComment(DBUtility.getOptString(rs, i++));
		// am.quantity, column 26, becomes the capacity data.
		bean.setCapacityData(DBUtility.getInteger(rs, i++));

		// Every install row gets NO_COMMENT; no node checks are made here.
		CsvServerComment serverComment = CsvServerComment.NO_COMMENT;
		bean.setServerComment(serverComment);
		return i;
	}

	/**
	 * Peak quantity per product, metric, original bundle (flex_id) and reported bundle over the
	 * period. For a flexpoint row the metric becomes the bundle's metric and bundle_id is reported
	 * as 0, while flex_id keeps the real bundle. A periodic customization for the group overrides
	 * the aggregated maximum. The UNION ALL branch adds customizations that have no aggregated row
	 * in the period, found through the am.product_id IS NULL anti-join.
	 */
	private static final String MAXQUANTITY_PART_FOR_MAIN_ALL_METRICS_PANEL = new StringBuilder().
			append(" with maxquantity (product_id, metric_type_id, flex_id, bundle_id, bundle_type, quantity) as ( ").
			append("	select ").
			append("		am.product_id, ").
			append("		case when b.type is null then am.metric_type_id else b.metric_id end as metric_type_id, ").
			append("		am.bundle_id as flex_id, ").
			append("		case when am.metric_type_id = ").append(MetricType.FLEXPOINT.getId()).append(" then 0 else am.bundle_id end as bundle_id, ").
			append("		case when b.type is null then ").append(ProductBundleType.NONE.getId()).append(" else b.type end as bundle_type, ").
			append("		case ").
			append("         when cus.product_id is null then max(am.quantity) ").
			append("         else max(cus.custom_quantity) ").
			append("       end ").
			append("	from ").
			append("%IBM_AGGR_FULL_VIEW_PLACEHOLDER% am ").
			append("   left join forlmt.aggr_metric_periodic_customizations cus on ").
			append("		cus.product_id = am.product_id and ").
			append("		cus.metric_id = am.metric_type_id and ").
			append("		cus.bundle_id = am.bundle_id and ").
			append("		cus.computer_group_id = %QUERY_PLACEHOLDER_3% and ").
			append("		cus.start_time <= %QUERY_PLACEHOLDER_1% and ").
			append("		cus.end_time >= %QUERY_PLACEHOLDER_2%").
			append("   left join ibm.bundles_v b on ").
			append("		am.product_id = b.product_id and ").
			append("		am.metric_type_id = ").append(MetricType.FLEXPOINT.getId()).
			append("   where ").
			append("		am.start_time <= %QUERY_PLACEHOLDER_1%").
			append("		and am.end_time >= %QUERY_PLACEHOLDER_2%").
			append("	group by am.product_id, am.metric_type_id, am.bundle_id, cus.product_id, b.type, b.metric_id ").
			append("	union all ").
			append("	select ").
			append("		cus.product_id, ").
			append("		cus.metric_id, ").
			append("		cus.bundle_id as flex_id, ").
			append("		cus.bundle_id as bundle_id, ").
			append("		case when b.type is null then ").append(ProductBundleType.NONE.getId()).append(" else b.type end as bundle_type, ").
			append("		max(cus.custom_quantity) ").
			append("   from ").
			append("forlmt.aggr_metric_periodic_customizations cus ").
			append("	left join %IBM_AGGR_FULL_VIEW_PLACEHOLDER% am on ").
			append("		am.product_id = cus.product_id and ").
			append("		am.metric_type_id = cus.metric_id and ").
			append("		am.bundle_id = cus.bundle_id and ").
			append("		am.start_time <= %QUERY_PLACEHOLDER_1% and ").
			append("		am.end_time >= %QUERY_PLACEHOLDER_2%").
			append("   left join ibm.bundles_v b on ").
			append("		am.product_id = b.product_id and ").
			append("		am.metric_type_id = ").append(MetricType.FLEXPOINT.getId()).
			append("   where ").
			append("       am.product_id is null and ").
			append("		cus.computer_group_id = %QUERY_PLACEHOLDER_3% and ").
			append("		cus.start_time <= %QUERY_PLACEHOLDER_1% and ").
			append("		cus.end_time >= %QUERY_PLACEHOLDER_2%").
			append("	group by cus.product_id, cus.metric_id, cus.bundle_id, b.type ").
			append("  ) ").
			toString();

	/**
	 * For each maxquantity row, finds the aggregated or customized interval that holds that peak.
	 * Its end is capped at the period end (placeholder 1) and is null when the quantity is -1. For
	 * bundle rows the metric test also accepts FLEXPOINT rows, because maxquantity replaced their
	 * metric with the bundle's. ROW_NUMBER per product, metric and flex_id, ordered newest first
	 * by the customization's start when there is one and otherwise by the aggregated start, makes
	 * nr = 1 the latest interval. Rows matching neither source are dropped.
	 */
	private static final String SQL_PEAK_PART = new StringBuilder().
			append(" , peak_dates (end_time, product_id, metric_type_id, flex_id, bundle_id, bundle_type, quantity, nr) AS ( ").
			append("	SELECT ").
			append("		case  ").
			append("			when am.quantity = -1 then null ").
			append("	    	when cus.product_id is null and v.end_time >= %QUERY_PLACEHOLDER_1% then %QUERY_PLACEHOLDER_1%  ").
			append("	    	when cus.product_id is not null and cus.end_time >= %QUERY_PLACEHOLDER_1% then %QUERY_PLACEHOLDER_1% ").
			append("			when cus.product_id is null then v.end_time  ").
			append("			else cus.end_time ").
			append("		end as end_time,  ").
			append("		am.product_id, ").
			append("		am.metric_type_id, ").
			append("		am.flex_id, ").
			append("		am.bundle_id, ").
			append("		am.bundle_type, ").
			append("		am.quantity, ").
			append("		ROW_NUMBER() OVER (PARTITION BY am.product_id, am.metric_type_id, am.flex_id ORDER BY COALESCE(cus.start_time, v.start_time) DESC) AS nr ").
			append("   FROM maxquantity AS am ").
			append("   LEFT JOIN %IBM_AGGR_FULL_VIEW_PLACEHOLDER% v ON ").
			append("		am.product_id = v.product_id ").
			append(" 		AND ( ").
			append(" 				am.metric_type_id = v.metric_type_id ").
			append(" 				OR ").
			append(" 				(am.bundle_type <> ").append(ProductBundleType.NONE.getId()).append(" AND v.metric_type_id = ").append(MetricType.FLEXPOINT.getId()).append(")").
			append("		) ").
			append("		AND am.flex_id = v.bundle_id ").
			append("		AND am.quantity = v.quantity ").
			append("		AND v.start_time <= %QUERY_PLACEHOLDER_1%").
			append("		AND v.end_time >= %QUERY_PLACEHOLDER_2%").
			append("   LEFT JOIN forlmt.aggr_metric_periodic_customizations cus ON ").
			append("		am.product_id = cus.product_id ").
			append("		AND am.metric_type_id = cus.metric_id ").
			append("		AND am.flex_id = cus.bundle_id ").
			append("		AND am.quantity = cus.custom_quantity ").
			append("		AND cus.computer_group_id = %QUERY_PLACEHOLDER_3%").
			append("		AND cus.start_time <= %QUERY_PLACEHOLDER_1%").
			append(" 		AND cus.end_time >= %QUERY_PLACEHOLDER_2%").append(" ").
			append(" 	WHERE v.product_id IS NOT NULL OR cus.product_id IS NOT NULL ").
			append("  ) ").
			toString();

	/**
	 * Latest peak date per flexpoint bundle (flex_id), from peak_dates rows that have a bundle
	 * type and nr = 1. The bundle report uses these dates to take each product's quantity in that
	 * bundle at that moment and convert it to flexpoints as CEILING(quantity / divider * factor).
	 * Custom quantities take precedence, non-positive quantities count as 0, and a zero factor or
	 * divider gives 0. For quantity 7, divider 2 and factor 3 that is CEILING(10.5) = 11.
	 */
	private static final String SQL_BUNDLES_PEAK_DATES_PART = ", flexpoint_peak_dates(end_time,product_id,flex_id) as ( " +
			"	select " +
			"		end_time, product_id, flex_id " +
			"	from peak_dates pd " +
			"	where pd.bundle_type <> " + ProductBundleType.NONE.getId() +
			"	and pd.nr = 1 " +
			" ) ";

	private static final String SQL_BUNDLES_PEAK_VALUES_PART = " , flexpoint_peak_values (product_id, bundle_id, metric_type_id, " +
			"quantity, flexpoint_peak_date, flexpoint_quantity) AS ( " +
			"	SELECT    distinct    v.product_id,    v.bundle_id,    v.metric_type_id,    " +
			"	CASE WHEN ampc.product_id IS NULL THEN v.quantity ELSE ampc.custom_quantity END as quantity, " +
			"	case when v.quantity = -1 and ampc.custom_quantity is null then null else pd.end_time end as flexpoint_peak_date, " +
			"	case when (fbd.factor = 0 or fbd.divider = 0) then 0 else " +
			"		( " +
			"			CEILING " +
			"			( " +
			"				( " +
			"					cast " +
			"					( " +
			"						( " +
			"							case when ampc.custom_quantity is not null then ampc.custom_quantity else " +
			"							( " +
			"								case when " +
			"								( " +
			"	  								v.quantity is not null " +
			"	  								and v.quantity > 0 " +
			"	   								) " +
			"	   								then v.quantity else 0 end " +
			"							) " +
			"							end " +
			"						) as decimal(31,3) " +
			"					) / fbd.divider " +
			"				) * fbd.factor " +
			"			) " +
			"		) " +
			"	end as flexpoint_quantity   " +
			 " FROM %IBM_AGGR_FULL_VIEW_PLACEHOLDER% v   " +
			 " JOIN flexpoint_peak_dates AS pd ON pd.flex_id = v.bundle_id   " +
			 " AND v.start_time <= pd.end_time   " +
			 " AND v.end_time >= pd.end_time   " +
			 " join ibm.flexpoint_bundles_details_v fbd on fbd.bundle_id = v.bundle_id   " +
			 " and fbd.product_id = v.product_id   " +
			 " and fbd.metric_id =    " +
			 " ( " +
			 " 	case when v.metric_type_id = 4 then 5 " +
			 " 	when v.metric_type_id = 8 then 6 " +
			 " 	else v.metric_type_id end  " +
			 "	)  " +

			" LEFT JOIN forlmt.aggr_metric_periodic_customizations ampc ON " +
			" 	v.product_id = ampc.product_id   " +
			" 	AND v.metric_type_id = ampc.metric_id   " +
			" 	AND v.bundle_id = ampc.bundle_id   " +
			" 	AND ampc.computer_group_id = %QUERY_PLACEHOLDER_3%" +
			" AND ampc.start_time <= pd.end_time   " +
			" AND ampc.end_time >= pd.end_time " +
			" 	UNION   " +
			 " SELECT    distinct    " +
			 " ampc.product_id,    " +
			 " ampc.bundle_id,    " +
			 " ampc.metric_id,    " +
			 " ampc.custom_quantity,    " +

			 " pd.end_time as flexpoint_peak_date, " +
			 " case when (fbd.factor = 0 or fbd.divider = 0) then 0 else " +
			 "	( " +
			 "		CEILING " +
			 "		( " +
			 "			( " +
			 "				cast ( ampc.custom_quantity as decimal(31,3) ) / fbd.divider " +
			 "			) * fbd.factor " +
			 "		) " +
			 "	) " +
			 " end as flexpoint_quantity   " +
			 " FROM forlmt.aggr_metric_periodic_customizations ampc   " +
			 " JOIN flexpoint_peak_dates AS pd ON pd.flex_id = ampc.bundle_id   " +
			 " AND ampc.start_time <= pd.end_time   " +
			 " AND ampc.end_time >= pd.end_time   " +
			 " AND ampc.computer_group_id = %QUERY_PLACEHOLDER_3%" +
			 " join ibm.flexpoint_bundles_details_v fbd on fbd.bundle_id = ampc.bundle_id   " +
			 " and fbd.product_id = ampc.product_id   " +
			 " and fbd.metric_id =    " +
			 " ( " +
			 " 	case when ampc.metric_id = 4 then 5 " +
			 " 	when ampc.metric_id = 8 then 6 " +
			 " 	else ampc.metric_id end  " +
			 "	)  " +
			 " ) ";

	/**
	 * Peak license use per product, metric and bundle for the bundle report, including the flexpoint quantities of
	 * the bundles.
	 */
	private static final String SQL_MAX_LICENSE_USE_FOR_REPORT = new StringBuilder().
			append(MAXQUANTITY_PART_FOR_MAIN_ALL_METRICS_PANEL).
			append(SQL_PEAK_PART).
			append(SQL_BUNDLES_PEAK_DATES_PART).
			append(" , flexpoint_peak_values (product_id, bundle_id, metric_type_id, " +
					"quantity, flexpoint_peak_date, flexpoint_quantity) AS ( " +
					"	SELECT    distinct    v.product_id,    v.bundle_id,    v.metric_type_id,    " +
					"	CASE WHEN ampc.product_id IS NULL THEN v.quantity ELSE ampc.custom_quantity END as quantity, " +
					"	case when v.quantity = -1 and ampc.custom_quantity is null then null else pd.end_time end as flexpoint_peak_date, " +
					"	case when (fbd.factor = 0 or fbd.divider = 0) then 0 else " +
					"		( " +
					"			CEILING " +
					"			( " +
					"				( " +
					"					cast " +
					"					( " +
					"						( " +
					"							case when ampc.custom_quantity is not null then ampc.custom_quantity else " +
					"							( " +
					"								case when " +
					"								( " +
					"	  								v.quantity is not null " +
					"	  								and v.quantity > 0 " +
					"	   								) " +
					"	   								then v.quantity else 0 end " +
					"							) " +
					"							end " +
					"						) as decimal(31,3) " +
					"					) / fbd.divider " +
					"				) * fbd.factor " +
					"			) " +
					"		) " +
					"	end as flexpoint_quantity   " +
					" FROM %IBM_AGGR_FULL_VIEW_PLACEHOLDER% v   " +
					" JOIN flexpoint_peak_dates AS pd ON pd.flex_id = v.bundle_id   " +
					" AND v.start_time <= pd.end_time   " +
					" AND v.end_time >= pd.end_time   " +
					" join ibm.flexpoint_bundles_details_v fbd on fbd.bundle_id = v.bundle_id   " +
					" and fbd.product_id = v.product_id   " +
					" and fbd.metric_id =    " +
					" ( " +
					" 	case when v.metric_type_id = 4 then 5 " +
					" 	when v.metric_type_id = 8 then 6 " +
					" 	else v.metric_type_id end  " +
					"	)  " +
					" LEFT JOIN forlmt.aggr_metric_periodic_customizations ampc ON " +
					" 	v.product_id = ampc.product_id   " +
					" 	AND v.metric_type_id = ampc.metric_id   " +
					" 	AND v.bundle_id = ampc.bundle_id   " +
					" 	AND ampc.computer_group_id = %QUERY_PLACEHOLDER_3%" +
					" AND ampc.start_time <= pd.end_time   " +
					" AND ampc.end_time >= pd.end_time " +
					" 	UNION   " +
					" SELECT    distinct    " +
					" ampc.product_id,    " +
					" ampc.bundle_id,    " +
					" ampc.metric_id,    " +
					" ampc.custom_quantity,    " +

					" pd.end_time as flexpoint_peak_date, " +
					" case when (fbd.factor = 0 or fbd.divider = 0) then 0 else " +
					"	( " +
					"		CEILING " +
					"		( " +
					"			( " +
					"				cast ( ampc.custom_quantity as decimal(31,3) ) / fbd.divider " +
					"			) * fbd.factor " +
					"		) " +
					"	) " +
					" end as flexpoint_quantity   " +
					" FROM forlmt.aggr_metric_periodic_customizations ampc   " +
					" JOIN flexpoint_peak_dates AS pd ON pd.flex_id = ampc.bundle_id   " +
					" AND ampc.start_time <= pd.end_time   " +
					" AND ampc.end_time >= pd.end_time   " +
					" AND ampc.computer_group_id = %QUERY_PLACEHOLDER_3%" +
					" join ibm.flexpoint_bundles_details_v fbd on fbd.bundle_id = ampc.bundle_id   " +
					" and fbd.product_id = ampc.product_id   " +
					" and fbd.metric_id =    " +
					" ( " +
					" 	case when ampc.metric_id = 4 then 5 " +
					" 	when ampc.metric_id = 8 then 6 " +
					" 	else ampc.metric_id end  " +
					"	)  " +
					" ) ").
			append(" select ").
			append("	pub.name as publisher_name, ").
			append("	st.name as product_name, ").
			append("	am.metric_type_id as metric_type, ").
			append("	am.bundle_id as bundle_id, ").
			append("	bundles.name as bundle_name, ").
			append("	( case when fpv.quantity is null then am.quantity else fpv.quantity end ) as metric_quantity,   " +
					" ( case when fpv.flexpoint_quantity is null then -1 else fpv.flexpoint_quantity end ) as metric_flexpoint_quantity, " +
					" ( case when fpv.flexpoint_peak_date is not null then fpv.flexpoint_peak_date else pd.end_time end ) as quantity_peak_date, ").
			append("	pn.part_numbers as imported_part_numbers, ").
			append(" 	case when r.id is null then 0 else 1 end as recalc_needed ").
			append(" from maxquantity am ").
			append(" join ibm.bundles_v bundles on bundles.id = am.bundle_id").
			append(" join forlmt.software_titles_v st on " +
					"	am.product_id = st.id " +
					" join forlmt.publishers_v pub on " +
					"	pub.id = st.publisher_id " +
					" join adm.all_metrics m on m.id = am.metric_type_id ").
			append(" left join forlmt.software_titles_v bundle_st on ").
			append("	bundles.product_id = bundle_st.id ").
			append(" left join peak_dates pd on  ").
			append("	am.product_id = pd.product_id  ").
			append("	and am.flex_id = pd.flex_id  ").
			append("	and am.metric_type_id = pd.metric_type_id   " +
					" and pd.nr = 1 " +
					" left join flexpoint_peak_values fpv on  " +
					"	am.product_id = fpv.product_id   " +
					" and am.bundle_id = fpv.bundle_id   " +
					" and am.metric_type_id = fpv.metric_type_id ").
			append(" left join sam.part_numbers_matched pn on   " +
					" pn.product_id = st.id" +
					" and pn.metric_id = (case when am.metric_type_id in (3,4) then 5 else (case when am.metric_type_id in (7,8) then 6 else am.metric_type_id end ) end ) " +
					"   and pn.computer_group_id = " + REPORT_GROUP_CONDITION_PLACEHOLDER).
			append(" left join forlmt.aggr_pending r on ").
			append("	am.product_id = r.product_id ").
			append("	and r.metric_id = ( " +
					"					case " +
					"						when am.bundle_type <> " + ProductBundleType.NONE.getId() +
					"							then " + MetricType.FLEXPOINT.getId() +
					"						else ( " +
					"							case " +
					"								when am.metric_type_id in (3,4) " +
					"							then 5 " +
					"							else (case when am.metric_type_id in (7,8) then 6 else am.metric_type_id end ) " +
					"						end ) " +
					"					end ) ").
			append(" 	and r.report_group_id = %QUERY_PLACEHOLDER_3%").
			append(" 	and r.start_date <= %QUERY_PLACEHOLDER_1%").
			append(" 	and r.end_date >= %QUERY_PLACEHOLDER_2%").
			append(" where (am.bundle_type = " + PRODUCT_BUNDLE_TYPE_FILTER_PLACEHOLDER + " and am.product_id in %QUERY_PLACEHOLDER_4%)" +
					"        or " +
					"		am.bundle_id in ( " +
					"				select id from ibm.bundles where id > " + 0 + " and type = " + PRODUCT_BUNDLE_TYPE_FILTER_PLACEHOLDER +
					"               and product_id in %QUERY_PLACEHOLDER_4%" +
					"		)").
			append("  order by am.bundle_id, am.flex_id ").
			toString();

	/**
	 * @param startDate the start of the reporting period
	 * @param endDate the end of the reporting period
	 * @param computerGroupId the report group id to filter data for product flexpoints
	 * @param bundleType a bundle type {@link ProductBundleType}
	 * @param bundleProductIds product ids to filter data for product flexpoints
	 * @return the peak license use per product and bundle
	 * @throws IBMSlmException
	 */
	public List<ProductBundleReportBean> getLicenseUseForProductBundleReport(final Date startDate, final Date endDate,
			final long computerGroupId,
			final short bundleType,
			final Set<Long> bundleProductIds) throws IBMSlmException {
		LT.enter(CLASS_NAME, "getLicenseUseForFlexpointReport");
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		final List<ProductBundleReportBean> result = new LinkedList<ProductBundleReportBean>();

		try {
			connection = getConnection();
			// Placeholder 1 takes the period end and 2 the start; placeholder 3 and the
			// report-group token both take the group id. The bundle type fills both halves of the
			// final filter, and placeholder 4 becomes an IN list built from bundleProductIds. The
			// result keeps rows of that bundle type for the listed products, plus rows whose
			// bundle is one of those products' bundles of that type.
			final String baseSql = SQL_MAX_LICENSE_USE_FOR_REPORT.
					replace("%QUERY_PLACEHOLDER_1%", DBUtility.printGmtDate(endDate)).
					replace("%QUERY_PLACEHOLDER_2%", DBUtility.printGmtDate(startDate)).
					replace("%QUERY_PLACEHOLDER_3%", String.valueOf(computerGroupId)).
					replace(REPORT_GROUP_CONDITION_PLACEHOLDER, "" + computerGroupId).
					replace(PRODUCT_BUNDLE_TYPE_FILTER_PLACEHOLDER, bundleType + "").
					replace("%QUERY_PLACEHOLDER_4%", DBUtility.buildInClause(bundleProductIds));

			// Every full-view token takes the group's aggregated view name. The query is ordered
			// by bundle_id and flex_id, and the forceOrder() suffix is added after that.
			String sql =  baseSql.
				replace("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%", IBMAggregatedMetricDAO.getFullViewNameById(Long.valueOf(computerGroupId))).
				replace("%AGGR_HWM_TIME_TABLE_PLACEHOLDER%", IBMAggregatedHWMTimeDAO.getViewInterfaceNameStatic(Long.valueOf(computerGroupId)));
			sql += forceOrder();
			// A plain Statement runs the finished text, since no bind parameters remain after the
			// replacements.
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				// Each row becomes one bean appended in query order; nothing is merged across
				// rows.
				getOneRow(rs, result);
			}

			DBUtility.close(stmt);
			DBUtility.close(rs);
		} catch (final SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(rs);
		}
		LT.exit(CLASS_NAME, "getLicenseUseForFlexpointReport");
		return result;
	}

	/**
	 * Reads the ten select columns in order: publisher, product, metric type, bundle id, bundle
	 * name, quantity, flexpoint quantity, peak date, part numbers and recalculation flag. The
	 * flexpoint quantity is -1 when the row has no bundle peak value. The bean constructor takes
	 * these in a different order, so its argument list must be checked whenever the columns
	 * change.
	 */
	private void getOneRow(final ResultSet rs, final List<ProductBundleReportBean> result) throws SQLException {
		int i = 1;
		final String publisherName = DBUtility.getString(rs, i++);
		final String productName = DBUtility.getString(rs, i++);
		final int metricTypeId = DBUtility.getInteger(rs, i++);
		final long bundleId = DBUtility.getLong(rs, i++);
		final String bundleName = DBUtility.getString(rs, i++);
		// Quantity is the bundle-peak quantity when one was found, otherwise the product's own
		// peak.
		final long quantity = DBUtility.getLong(rs, i++);
		final long flexpointQuantity = DBUtility.getLong(rs, i++);
		// Peak date is the bundle's peak date when present, otherwise the product's own latest
		// peak end, capped at the period end.
		final Date quantityPeakDate = DBUtility.getDate(rs, i++);
		final String importedPartNumbers = DBUtility.getString(rs, i++);
		final boolean isRecalcNeeded = DBUtility.getBoolean(rs, i++);
		final ProductBundleReportBean reportBean = new ProductBundleReportBean(
				publisherName, importedPartNumbers, productName, quantity, flexpointQuantity, metricTypeId, bundleId, bundleName, isRecalcNeeded, quantityPeakDate);
		result.add(reportBean);
	}

	/**
	 * Non-flexpoint aggregated rows that overlap the period and whose bundle belongs to one of the
	 * given bundle products. Placeholder 0 is an IN list, 1 the period end and 2 the start.
	 */
	private static final String SQL_FIND_PRODUCTS_METRICS_UNDER_BUNDLE = new StringBuilder().
				append(" select ").
				append(" 	am.bundle_id, ").
				append(" 	am.product_id, ").
				append(" 	am.metric_type_id ").
				append(" from ibm.bundles b ").
				append(" join %IBM_AGGR_FULL_VIEW_PLACEHOLDER% am on ").
				append(" 	am.bundle_id = b.id and ").
				append(" 	am.metric_type_id <> ").append(MetricType.FLEXPOINT.getId()).
				append(" where ").
				append(" 	b.product_id in ").append("%QUERY_PLACEHOLDER_0%").
				append("	and am.start_time <= ").append("%QUERY_PLACEHOLDER_1%").
				append("	and am.end_time >= ").append("%QUERY_PLACEHOLDER_2%").
				toString();
	/**
	 * Groups the rows as metric type id, then bundle id, then the set of product ids. A null or
	 * empty bundleProductIds returns an empty map without touching the database. Duplicate rows
	 * collapse in the set: rows (bundle 5, product 10, metric 2), (5, 11, 2) and (5, 10, 2) give
	 * {2: {5: {10, 11}}}.
	 */
	public Map<Integer, Map<Long, Set<Long>>> findProductsUnderBundles(final Long computerGroupId,
			final Set<Long> bundleProductIds, final Date startDate, final Date endDate)
			throws IBMSlmException {
		LT.enter(CLASS_NAME, "findProductsUnderBundles");
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		final Map<Integer, Map<Long, Set<Long>>> result = new HashMap<Integer, Map<Long, Set<Long>>>();

		if (bundleProductIds != null && bundleProductIds.size() > 0) {
			try {
				connection = getConnection();
				// The group's full view and the period fill the template. The same overlap rule
				// applies: start_time on or before the period end and end_time on or after its
				// start.
				final String sql = SQL_FIND_PRODUCTS_METRICS_UNDER_BUNDLE.
						replace("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%", IBMAggregatedMetricDAO.getFullViewNameById(computerGroupId)).
						replace("%QUERY_PLACEHOLDER_0%", DBUtility.buildInClause(bundleProductIds)).
						replace("%QUERY_PLACEHOLDER_1%", DBUtility.printGmtDate(endDate)).
						replace("%QUERY_PLACEHOLDER_2%", DBUtility.printGmtDate(startDate));
				stmt = connection.createStatement();
				rs = stmt.executeQuery(sql);

				while (rs.next()) {
					final Long bundleId = DBUtility.getLong(rs, 1);
					final Long productId = DBUtility.getLong(rs, 2);
					final Integer metricId = DBUtility.getInteger(rs, 3);
					// The inner map for a metric and the set for a bundle are created the first
					// time each is seen, so no key maps to an empty collection.
					Map<Long, Set<Long>> s = result.get(metricId);
					if (s == null) {
						s = new HashMap<Long, Set<Long>>();
						result.put(metricId, s);
					}
					Set<Long> l = s.get(bundleId);
					if (l == null) {
						l = new HashSet<Long>();
						s.put(bundleId, l);
					}
					l.add(productId);
				}

				DBUtility.close(stmt);
				DBUtility.close(rs);
			} catch (final SQLException e) {
				throw SqlUtility.sqlToIBMSlmException(e);
			} finally {
				DBUtility.close(stmt);
				DBUtility.close(rs);
			}
		}
		LT.exit(CLASS_NAME, "findProductsUnderBundles");
		return result;
	}
}
