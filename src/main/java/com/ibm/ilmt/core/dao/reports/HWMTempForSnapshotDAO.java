/*
 * Fills a new table with high-water-mark rows for one computer group and reporting window: for
 * each product, metric type and bundle it finds the peak quantity, the latest date that peak held
 * and its exact time. populateHWMTimesTable creates the table and its index, then runs one WITH
 * query built from the SQL constants. The window bounds and the group's view and HWM-time table
 * names are swapped in for placeholders first. On DB2 the query feeds the INSERT directly;
 * otherwise it is wrapped in a view that is created, copied into the table and dropped.
 */
package com.ibm.ilmt.core.dao.reports;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedHWMTimeDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricDAO;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundleType;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class HWMTempForSnapshotDAO extends DAO {

	private static final String CLASS_NAME = HWMTempForSnapshotDAO.class
			.getName();

	public static final String HWM_TEMP_TABLE_PLACEHOLDER = "%HWM_TEMP_TABLE%";

	private static final String HWM_TEMP_VIEW_PLACEHOLDER = "%HWM_TEMP_VIEW%";

	private static final String HWM_TEMP_TABLE_INDEX_PLACEHOLDER = "%HWM_TEMP_TABLE_INDEX%";

	private static final String REPORT_GROUP_CONDITION_PLACEHOLDER = "%REPORT_GROUP_CONDITION_PLACEHOLDER%";


	/**
	 * The table name stays a placeholder filled per call; hwm_time is TIMESTAMP on DB2 and
	 * DATETIME elsewhere.
	 */
	private final String SQL_CREATE_HWM_TEMP_TABLE =
		" CREATE TABLE " + HWM_TEMP_TABLE_PLACEHOLDER + " ( "+
		"   product_id BIGINT, "+
		"   metric_type_id BIGINT, "+
		"   bundle_id BIGINT, "+
		"   quantity BIGINT, "+
		"   hwm_date DATE, "+
		"   hwm_time " + (isDB2()? "TIMESTAMP" : "DATETIME") +
		" ) ";

	private final String SQL_CREATE_INDEX_FOR_HWM_TEMP_TABLE =
		" CREATE INDEX " + HWM_TEMP_TABLE_INDEX_PLACEHOLDER
		+ " ON " + HWM_TEMP_TABLE_PLACEHOLDER
		+ "(product_id, metric_type_id, bundle_id, hwm_date) ";


	/**
	 * Continues the WITH clause opened in SQL_HWM_TIMES_QUERY, so maxquantity must already be
	 * defined. peak_dates keeps periods that overlap the window and reach the peak quantity, clips
	 * end_time to the window end and numbers them newest first, so nr = 1 is the latest peak. For
	 * example, with window days 10 to 20, a peak period from day 18 to 25 gets end_time 20.
	 */
	private static final String SQL_PEAK_PART = 
		" , peak_dates (start_time, end_time, product_id, metric_type_id, bundle_id, bundle_type, quantity, nr) AS ( "+
		"	SELECT " + 
		"			v.start_time, " + 
		"			case when v.end_time >= %QUERY_PLACEHOLDER_1% then %QUERY_PLACEHOLDER_1% else v.end_time end as end_time, " + 
		"			v.product_id, " + 
		"			v.metric_type_id, " + 
		"			v.bundle_id, " + 
		"		    am.bundle_type, " + 
		"			v.quantity, " + 
		"			ROW_NUMBER() OVER (PARTITION BY v.product_id, v.metric_type_id, v.bundle_id ORDER BY start_time DESC) AS nr " +
		"	FROM %IBM_AGGR_FULL_VIEW_PLACEHOLDER% v " +
		"	JOIN maxquantity AS am ON " +
		"			am.product_id = v.product_id AND " +
		"			am.metric_type_id = v.metric_type_id AND " +
		"			am.bundle_id = v.bundle_id AND am.quantity = v.quantity " +
		"	WHERE v.start_time <= %QUERY_PLACEHOLDER_1% AND v.end_time >= %QUERY_PLACEHOLDER_2% ), " +
		// peak end dates of entries that belong to a bundle
		"flexpoint_peak_dates(end_time, bundle_id) as ( " +
		" 		select " +
		" 			end_time, bundle_id " +
		" 		from peak_dates pd " +
		" 		where pd.bundle_type <> " + ProductBundleType.NONE.getId() +
		"		and pd.nr = 1 " +
		" ), " +
		" hwm_times (product_id, metric_type_id, bundle_id, bundle_type, quantity, hwm_date, hwm_time) AS ( "+
		"	SELECT " + 
		"			pd.product_id, " + 
		"			pd.metric_type_id, " + 
		"			pd.bundle_id, " + 
		"			pd.bundle_type, " +
		"			pd.quantity, " + cast("t.hwm_time","DATE") + " as hwm_date," + 
		"			t.hwm_time " + 
		"	FROM peak_dates pd " + 
		"	JOIN %AGGR_HWM_TIME_TABLE_PLACEHOLDER% t ON " +
		"			pd.end_time = " + cast("t.hwm_time","DATE") + " AND " + 
		"			pd.product_id = t.product_id AND " + 
		"			pd.metric_type_id = t.metric_type_id AND " +
		"			pd.bundle_id = t.bundle_id " +  
		"	WHERE pd.nr = 1 AND pd.bundle_id = 0 " + 
		"	UNION ALL " +
		" 	SELECT " + 
		"			pd.product_id, " + 
		"			pd.metric_type_id, " + 
		"			pd.bundle_id, " + 
		"			pd.bundle_type, " +
		"			pd.quantity, " + 
		"			case when t.hwm_time is null then fpd.end_time else " + cast("t.hwm_time","DATE") + " end as hwm_date," + 
		"			case when t.hwm_time is null then " + cast("fpd.end_time", timestamp()) + " else t.hwm_time end as hwm_time " + 
		"	FROM flexpoint_peak_dates fpd " +
		"	JOIN peak_dates pd on " +
		"			fpd.bundle_id = pd.bundle_id AND " +
		"			pd.bundle_type = " + ProductBundleType.NONE.getId() + " " +
		"	LEFT JOIN %AGGR_HWM_TIME_TABLE_PLACEHOLDER% t ON " +
		"			fpd.end_time = " + cast("t.hwm_time","DATE") + " AND " +
		"			pd.product_id = t.product_id AND " +
		"			pd.metric_type_id = t.metric_type_id AND " +
		"			pd.bundle_id = t.bundle_id " +
		"	WHERE pd.nr = 1 " +
		" ) ";

	/**
	 * maxquantity takes, per product, metric type and bundle, the largest quantity among view rows
	 * overlapping the window. A row counts when it starts no later than the window end and ends no
	 * earlier than its start, so a day 5 to 12 period counts for window days 10 to 20. The bundle
	 * type comes from ibm.bundles only for the flexpoint metric; otherwise it is NONE. The final
	 * SELECT joins hwm_times back to the view and reports the quantity of the row covering
	 * hwm_date.
	 */
	private static final String SQL_HWM_TIMES_QUERY =
		" WITH maxquantity (product_id, metric_type_id, bundle_id, bundle_type, quantity) AS ( "+
		"   SELECT " + 
		"   		am.product_id, " + 
		"   		am.metric_type_id, " + 
		"   		bundle_id, " + 
		"   		case when b.type is null then " + ProductBundleType.NONE.getId() + " else b.type end as bundle_type, " + 
		"   		MAX(am.quantity) " + 
		"   FROM %IBM_AGGR_FULL_VIEW_PLACEHOLDER% am " +
		"   LEFT JOIN ibm.bundles b on " +
		"   		am.product_id = b.product_id and " +
		"   		am.metric_type_id = " + MetricType.FLEXPOINT.getId() + " " +
		"   WHERE am.start_time <= %QUERY_PLACEHOLDER_1% AND am.end_time >= %QUERY_PLACEHOLDER_2% " +
		"   GROUP BY am.product_id, am.metric_type_id, am.bundle_id, b.type " +
		"  ) " +
		SQL_PEAK_PART +
		" SELECT " +
		"			t.product_id, " + 
		"			t.metric_type_id, " + 
		"			t.bundle_id, " + 
		"			am.quantity, " + 
		"			t.hwm_date, " + 
		"			t.hwm_time " +
		"  FROM hwm_times t " +
		"  JOIN %IBM_AGGR_FULL_VIEW_PLACEHOLDER% am ON " +
		"  	t.product_id = am.product_id AND " +
		"  	t.metric_type_id = am.metric_type_id AND " +
		"  	t.bundle_id = am.bundle_id AND " +
		"   am.start_time <= t.hwm_date AND" +
		"   am.end_time >= t.hwm_date ";


	/**
	 * Non-DB2 path only: copies the rows of the per-call view into the new table.
	 */
	private static final String SQL_POPULATE_HWM_TIMES_FROM_VIEW =
		" INSERT INTO " + HWM_TEMP_TABLE_PLACEHOLDER +
		" (product_id, metric_type_id, bundle_id, quantity, hwm_date, hwm_time) " +
		" SELECT product_id, metric_type_id, bundle_id, quantity, hwm_date, hwm_time " +
		" FROM " + HWM_TEMP_VIEW_PLACEHOLDER;

	
	/**
	 * DB2 path: the WITH query follows the INSERT column list directly, so its SELECT columns must
	 * keep the same order.
	 */
	private static final String SQL_POPULATE_HWM_TIMES_FROM_QUERY =
		" INSERT INTO " + HWM_TEMP_TABLE_PLACEHOLDER +
		" (product_id, metric_type_id, bundle_id, quantity, hwm_date, hwm_time) " +
		SQL_HWM_TIMES_QUERY;


	/**
	 * Non-DB2 path: the query is stored as a view named per call, and
	 * SQL_POPULATE_HWM_TIMES_FROM_VIEW reads it.
	 */
	private static final String SQL_CREATE_HWM_TIMES_VIEW_FOR_MSSQL =
		" CREATE VIEW " + HWM_TEMP_VIEW_PLACEHOLDER + " AS " + SQL_HWM_TIMES_QUERY;


	/**
	 * CREATE TABLE and CREATE INDEX run unconditionally, so tableName and indexName must not exist
	 * yet. Any SQLException is logged and rethrown as IBMSlmException, and both statements are
	 * closed in finally. The return value is whatever the last executeUpdate assigned to result
	 * gave.
	 */
	public int populateHWMTimesTable(String tableName,
			String indexName, String viewName,
			long computerGroupId, Date startDate, Date endDate)
			throws IBMSlmException {

		LT.enter(CLASS_NAME, "populateHWMTimesTable");

		Connection con = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		int result = 0;

		try {
			con = getConnection();
			stmt = con.createStatement();

			//create table with HWM temp data
			String sql = SQL_CREATE_HWM_TEMP_TABLE;
			if (isDB2()) {
				// NOT LOGGED INITIALLY is a DB2 table option that skips logging for changes made
				// in the same unit of work as the table's creation.
				sql = sql + " NOT LOGGED INITIALLY ";
			}
			sql = sql.replaceAll(HWM_TEMP_TABLE_PLACEHOLDER, tableName);
			LT.debug("About to execute: " + sql);
			result = stmt.executeUpdate(sql);

			//create index for HWM temp data table
			
			sql = SQL_CREATE_INDEX_FOR_HWM_TEMP_TABLE;
			sql = sql.replaceAll(HWM_TEMP_TABLE_PLACEHOLDER, tableName);
			sql = sql.replaceAll(HWM_TEMP_TABLE_INDEX_PLACEHOLDER,
					indexName);
			LT.debug("About to execute: " + sql);
			result = stmt.executeUpdate(sql);

				if (isDB2()) {
					sql = SQL_POPULATE_HWM_TIMES_FROM_QUERY;
					// Placeholder 1 is the window end and placeholder 2 the window start, both
					// printed as GMT dates. The SQL has no ? markers, so the prepared statement
					// runs without bindings.
					sql = sql.replace("%QUERY_PLACEHOLDER_1%", DBUtility.printGmtDate(endDate))
						.replace("%QUERY_PLACEHOLDER_2%", DBUtility.printGmtDate(startDate))
						.replace(HWM_TEMP_TABLE_PLACEHOLDER, tableName)
						.replace("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%", IBMAggregatedMetricDAO.getFullViewNameById(computerGroupId))
						.replace("%AGGR_HWM_TIME_TABLE_PLACEHOLDER%", IBMAggregatedHWMTimeDAO.getTableNameStatic(computerGroupId));
					LT.debug("About to execute" + sql);
					pstmt = con.prepareStatement(sql);
					pstmt.executeUpdate();
				} else {
					// A view left over under the same name would make CREATE VIEW fail, so it is
					// dropped first.
					if(DBUtility.checkViewExistence(viewName, con)){
						sql = "DROP VIEW " + viewName;
						result = stmt.executeUpdate(sql);
					}
					sql = SQL_CREATE_HWM_TIMES_VIEW_FOR_MSSQL;
					sql = sql.replace(HWM_TEMP_VIEW_PLACEHOLDER, viewName)
						.replace("%IBM_AGGR_FULL_VIEW_PLACEHOLDER%", IBMAggregatedMetricDAO.getFullViewNameById(computerGroupId))
						.replace("%AGGR_HWM_TIME_TABLE_PLACEHOLDER%", IBMAggregatedHWMTimeDAO.getTableNameStatic(computerGroupId));
					// The view query gets the same substitutions as the DB2 query, so both paths
					// select the same rows.
					sql = sql.replace(REPORT_GROUP_CONDITION_PLACEHOLDER, computerGroupId+"");
					sql = sql.replace("%QUERY_PLACEHOLDER_1%", DBUtility.printGmtDate(endDate));	
					sql = sql.replace("%QUERY_PLACEHOLDER_2%", DBUtility.printGmtDate(startDate));
					result = stmt.executeUpdate(sql);
				
					// The view must exist before this copy runs, which is why it is created just
					// above.
					sql = SQL_POPULATE_HWM_TIMES_FROM_VIEW;
					sql = sql.replaceAll(HWM_TEMP_VIEW_PLACEHOLDER, viewName);
					sql = sql.replaceAll(HWM_TEMP_TABLE_PLACEHOLDER, tableName);
					LT.debug("About to execute" + sql);
					result = stmt.executeUpdate(sql);

					// The view is needed only for the copy, so it is removed as soon as the rows
					// are in the table.
					sql = "DROP VIEW " + viewName;
					LT.debug("About to execute: " + sql);
					result = stmt.executeUpdate(sql);
				}

			// Runs on both paths after the rows are inserted, so the table's statistics reflect
			// its filled contents.
			DBUtility.runRunstatsOnTable(con, tableName);

		} catch (SQLException e) {
			LT.error("populateHWMTimesTable", e);

			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(pstmt);

		}
		LT.exit(CLASS_NAME, "populateHWMTimesTable");

		return result;
	}
}
