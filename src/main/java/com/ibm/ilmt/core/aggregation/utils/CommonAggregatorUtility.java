package com.ibm.ilmt.core.aggregation.utils;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.reaggregation.ReaggregationRequest;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedHWMTimeDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricOtherDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricPvuDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricRvuDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsPvuFullDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsPvuSubDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsRvuFullDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsRvuSubDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.AggregationType;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Utility class for cleaning aggregation output tables (PVU, RVU and other metrics).
 */
public class CommonAggregatorUtility extends DBTransformUtility {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = CommonAggregatorUtility.class.getName();

	/**
	 * Global temporary table used in clearing aggregated data.
	 */
	private static final String TEMP_REAGGR_TO_CLEAN_TABLE_NAME = sessionTablePrefix()
			+ "ibm_tmp_reaggr_to_clean";

	private static final String SQL_CREATE_TEMP_REARGGR_TO_CLEAN_TABLE = createSessionTable(
			TEMP_REAGGR_TO_CLEAN_TABLE_NAME,
			" (" +
			"    id                    bigint          not null," +
			"    product_id            bigint          not null," +
			"    start_time            date            not null " +
			"  ) ",
			" on commit preserve rows  not logged on rollback delete rows  with replace ");

	/**
	 * SQL statement to insert into temporary table.
	 */
	private static final String SQL_INSERT_TO_TEMP_REARGGR_TO_CLEAN_TABLE =
			" insert into " + TEMP_REAGGR_TO_CLEAN_TABLE_NAME + " (id, product_id, start_time) values (?,?,?) ";

	/**
	 * SQL statement to create index 1 on temporary table.
	 */
	private static final String SQL_CREATE_INDEX_1_TEMP_REARGGR =
			" create index " + indexNamePrefix("session") + "ibm_tmp_reaggr_idx1 on " + TEMP_REAGGR_TO_CLEAN_TABLE_NAME +
			" (    product_id  ) ";

	/**
	 * Global temporary table used in clearing aggregated data else case.
	 */
	private static final String SQL_CREATE_TEMP_REARGGR_TO_CLEAN_TABLE_FOR_OTHERS = createSessionTable(
			TEMP_REAGGR_TO_CLEAN_TABLE_NAME,
			" (" +
			"    id                    bigint          not null," +
			"    product_id            bigint          not null," +
			"    metric_id             smallint        not null," +
			"    start_time            date            not null " +
			"  ) ",
			" on commit preserve rows  not logged on rollback delete rows  with replace ");

	/**
	 * SQL statement to insert into temporary table else case.
	 */
	private static final String SQL_INSERT_TO_TEMP_REARGGR_TO_CLEAN_TABLE_FOR_OTHERS =
			" insert into " + TEMP_REAGGR_TO_CLEAN_TABLE_NAME + " (id, product_id, metric_id, start_time) values (?,?,?,?) ";

	/**
	 * SQL statement to create index 1 on temporary table else case.
	 */
	private static final String SQL_CREATE_INDEX_1_TEMP_REARGGR_FOR_OTHERS =
			" create index " + indexNamePrefix("session") + "ibm_tmp_reaggr_idx1 on " + TEMP_REAGGR_TO_CLEAN_TABLE_NAME +
			" (    product_id,    metric_id  ) ";

	private static final String TABLE_CLAUSE = "%temp_table%";

	private static final String METRIC_TYPE_CLAUSE = "%metric_clause%";
	private static final String METRIC_TYPE_CLAUSE_CHECK = " and agr.metric_type_id = ? ";
	private static final String METRIC_TYPE_CLAUSE_CHECK_FOR_IN = " and metric_type_id ";

	/**
	 * SQL statement to merge - adjust records in nodes detail table to clean
	 * in case of MetricType e.q. PVU_FULL_CAP or RVU_FULL_CAP.
	 * In case of Metric OTHER.
	 */
	private static final String SQL_MERGE_FOR_OTHERS =
			" merge into " + TABLE_CLAUSE + " agr " +
			" using (" +
			"          select" +
			"                  product_id," +
			"                  metric_id," +
			"                  start_time, " +
			dateTimeDiff("start_time", "-1", DBTransformUtility.DateDiffType.DAY) + " as new_end_time" +
			"          from " + TEMP_REAGGR_TO_CLEAN_TABLE_NAME +
			"         where id >= ? and id < ? " +
			" ) tmp " +
			" on" +
			"          agr.product_id = tmp.product_id " +
			" and agr.metric_type_id = tmp.metric_id " +
			" when matched and (" +
			"          agr.start_time < tmp.start_time and" +
			"          agr.end_time > tmp.new_end_time " +
			" ) then update set" +
			"          agr.end_time = tmp.new_end_time " +
			" when matched and (" +
			"          agr.start_time >= tmp.start_time " +
			" ) then delete " +
			semicolonForMSSQL();

	/**
	 * SQL statement to merge - adjust records in nodes detail table to clean
	 * in case of MetricType e.q. PVU_FULL_CAP or RVU_FULL_CAP.
	 * Condition on pairs product_id and start_date
	 * (product_id and start_date from first level of aggregation).
	 */
	private static final String SQL_MERGE_1 =
			" merge into " + TABLE_CLAUSE + " agr " +
			" using (" +
			"          select" +
			"                  product_id," +
			"                  start_time, " +
			dateTimeDiff("start_time", "-1", DBTransformUtility.DateDiffType.DAY) + " as new_end_time" +
			"          from " + TEMP_REAGGR_TO_CLEAN_TABLE_NAME +
			"         where id >= ? and id < ? " +
			" ) tmp " +
			" on" +
			"          agr.product_id = tmp.product_id " +
			METRIC_TYPE_CLAUSE +
			" when matched and (" +
			"          agr.start_time < tmp.start_time and" +
			"          agr.end_time > tmp.new_end_time " +
			" ) then update set" +
			"          agr.end_time = tmp.new_end_time " +
			" when matched and (" +
			"          agr.start_time >= tmp.start_time " +
			" ) then delete " +
			semicolonForMSSQL();

	/**
	 * SQL statement to merge - adjust records in HWM table to clean
	 * in case of MetricType e.q. PVU_FULL_CAP or RVU_FULL_CAP.
	 * Condition is only on product_id from first level of aggregation
	 * (id - product_id pair).
	 */
	private static final String SQL_MERGE_2 =
			" merge into " + TABLE_CLAUSE + " agr " +
			" using (" +
			"          select" +
			"                   product_id," +
			"                  start_time" +
			"          from " + TEMP_REAGGR_TO_CLEAN_TABLE_NAME +
			"         where id >= ? and id < ? " +
			" ) tmp " +
			" on" +
			"          agr.product_id = tmp.product_id " +
			METRIC_TYPE_CLAUSE +
			" when matched " +
			"\t\t\tand  " + cast("agr.hwm_time", "date") + "  >= tmp.start_time " +
			" then delete " +
			semicolonForMSSQL();

	/**
	 * Max rows cleaned between commits.
	 */
	private static final long MAX_ROWS = 50000;

	/**
	 * SQL statement to get min and maximal id in input table (%temp_table%).
	 */
	private static final String SQL_GET_MIN_MAX_TO_CLEAN =
			"select " +
			" min(id) as minimal," +
			" max(id) as maximal " +
			" from " + TABLE_CLAUSE + " where end_time >= ? " + METRIC_TYPE_CLAUSE;

	/**
	 * SQL statement to get min & max id in input table (%temp_table%) - for hwm table.
	 */
	private static final String SQL_GET_MIN_MAX_TO_CLEAN_HWM =
			"select " +
			" min(id) as minimal," +
			" max(id) as maximal " +
			" from " + TABLE_CLAUSE + " as tab " +
			" where " + cast("tab.hwm_time", "date") + " >= ?  and metric_type_id " + METRIC_TYPE_CLAUSE;

	/**
	 * SQL statement to delete id's from HWM table.
	 */
	private static final String SQL_DELETE_FROM_HWM_TABLE =
			"delete from " + TABLE_CLAUSE + " where " + cast("hwm_time", "date") + " >= ?  and metric_type_id " + METRIC_TYPE_CLAUSE +
			" and id between ? and ? ";

	/**
	 * SQL statement to delete for nodes detail table.
	 */
	private static final String SQL_DELETE_FROM_OUTPUT_TABLES =
			"delete from " + TABLE_CLAUSE + " where start_time >= ? " +
			" and id between ? and ? " + METRIC_TYPE_CLAUSE;

	/**
	 * SQL statement to update nodes detail table and set end time
	 * of corresponding record for aggregated data.
	 */
	private static final String SQL_UPDATE_OUTPUT_TABLES =
			"update " + TABLE_CLAUSE +
			" set end_time = " + cast(dateTimeDiff(cast("?", "date"), "-1", DBTransformUtility.DateDiffType.DAY), "date") +
			" where end_time >= ? " +
			" and id between ? and ? " + METRIC_TYPE_CLAUSE;

	/**
	 * Clear aggregated data for PVU/RVU metric - delete aggregated pvu data
	 * for period not before the startDate in case of reaggregation.
	 *
	 * @param startDate
	 * 				start date for aggregation
	 * @param group
	 * 				groupId of agents that belong to OS agent which type is to be cleaned
	 * @param type
	 * 				aggr type to be cleaned
	 * @throws IBMSlmException
	 */
	public static void clearPartiallyAggregatedData(DateValue startDate, IBMAggregationGroup group, AggregationType type) throws IBMSlmException {

		final String METHOD = "clearPartiallyAggregatedData";

		try {
			switch(type){
				case PVU:
					cleanPVUOutputTables(startDate, group);
					break;
				case RVU:
					cleanRVUOutputTables(startDate, group, true, MetricType.RVUMetricIds);
					break;
				case VPC:
					cleanRVUOutputTables(startDate, group, false, MetricType.VIRTUAL_PROCESSOR_CORE.getId());
					break;
				case FLEXPOINT :
				case INSTALL_INSTANCES :
				case OTHER :
					cleanGeneralOutputTablesForMetric(startDate, group, type.getMetricType().getId());
					break;
				default : LT.info(CLASS_NAME, METHOD, "Not supported aggregation type");
			}
		} catch (SQLException e) {
			LT.error(CLASS_NAME, METHOD, e);
			throw SqlUtility.sqlToIBMSlmException(e);
		}
	}

	private static void cleanGeneralOutputTablesForMetric(DateValue startDate, IBMAggregationGroup group, Short metricId) throws SQLException, IBMSlmException {
		cleanOutputTable(startDate,
						 DAOFactory.getOrCreate(IBMAggregatedMetricOtherDAO.class).getTableName(group),
						 metricId.shortValue() == MetricType.OTHER.getId() ?
								 MetricType.allAggregableMetricIds : new short[] { metricId.shortValue() },
						 metricId.shortValue() == MetricType.OTHER.getId());
	}

	/**
	 * Clean RVU output tables.
	 *
	 * @throws SQLException
	 * @throws IBMSlmException
	 */
	private static void cleanRVUOutputTables(DateValue startDate, IBMAggregationGroup group, boolean clearFullCap, short... optionalMetricIds)
			throws SQLException, IBMSlmException {
		cleanOutputTable(startDate, DAOFactory.getOrCreate(IBMAggregatedMetricRvuDAO.class).getTableName(group), optionalMetricIds, false);
		if (clearFullCap) {
			cleanOutputTable(startDate, DAOFactory.getOrCreate(IBMAggregatedNodeDetailsRvuFullDAO.class).getTableName(group), null, false);
		}
		cleanOutputTable(startDate, DAOFactory.getOrCreate(IBMAggregatedNodeDetailsRvuSubDAO.class).getTableName(group), optionalMetricIds, false);
		cleanHWMOutputTable(startDate, DAOFactory.getOrCreate(IBMAggregatedHWMTimeDAO.class).getTableName(group), optionalMetricIds);
	}

	/**
	 * Clean PVU output tables.
	 *
	 * @throws SQLException
	 * @throws IBMSlmException
	 */
	private static void cleanPVUOutputTables(DateValue startDate, IBMAggregationGroup group) throws SQLException, IBMSlmException {
		cleanOutputTable(startDate, DAOFactory.getOrCreate(IBMAggregatedMetricPvuDAO.class).getTableName(group));
		cleanOutputTable(startDate, DAOFactory.getOrCreate(IBMAggregatedNodeDetailsPvuFullDAO.class).getTableName(group));
		cleanOutputTable(startDate, DAOFactory.getOrCreate(IBMAggregatedNodeDetailsPvuSubDAO.class).getTableName(group));
		cleanHWMOutputTable(startDate, DAOFactory.getOrCreate(IBMAggregatedHWMTimeDAO.class).getTableName(group), MetricType.PVUMetricIds);
	}

	/**
	 * Perform a delete in param tableName.
	 *
	 * @param tableName
	 * 				A <code>String</code> object name of HWM table.
	 * @param dateValue
	 * 				the date from which HWM records are deleted
	 * @throws SQLException
	 * 				If any DBMS error occurs.
	 */
	private static void cleanHWMOutputTable(DateValue dateValue, String tableName, short[] metricTypeIds) throws SQLException, IBMSlmException {
		Connection con = DbAccess.getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = con.prepareStatement(SQL_GET_MIN_MAX_TO_CLEAN_HWM
					.replace(TABLE_CLAUSE, tableName)
					.replace(METRIC_TYPE_CLAUSE, DBUtility.buildInClause(metricTypeIds)));
			DBUtility.setDate(pstmt, 1, dateValue.getGmtLastMidNightDate());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				long minRowId = DBUtility.getLong(rs, 1);
				long maxRowId = DBUtility.getLong(rs, 2);

				DBUtility.close(pstmt);
				for (long commitCounter = minRowId; commitCounter <= maxRowId; commitCounter += MAX_ROWS) {
					long maxId = commitCounter + MAX_ROWS;

					pstmt = con.prepareStatement(SQL_DELETE_FROM_HWM_TABLE
							.replace(TABLE_CLAUSE, tableName)
							.replace(METRIC_TYPE_CLAUSE, DBUtility.buildInClause(metricTypeIds)));
					DBUtility.setDate(pstmt, 1, dateValue.getGmtLastMidNightDate());
					DBUtility.setLong(pstmt, 2, commitCounter);
					DBUtility.setLong(pstmt, 3, maxId);
					pstmt.executeUpdate();
					DBUtility.close(pstmt);
					con.commit();
				}
			}
        }
		finally {
			DBUtility.close(rs);
            DBUtility.close(pstmt);
        }
	}

	private static void cleanOutputTable(DateValue dateValue, String tableName) throws SQLException, IBMSlmException {
		cleanOutputTable(dateValue, tableName, null, false);
	}

	/**
	 * Perform cleaning of output table - delete all records for
	 * after startDate and set end_time
	 * for month that particular aggregation should start from.
	 * Note: deleting and updating records are separate steps.
	 *
	 * @param tableName
	 * 				A <code>String</code> object name of output table.
	 * @param dateValue
	 * 				the date from which output records are cleaned
	 * @param ifNotIn
	 * 				clause metrictype_id IN/NOT IN for PVU/RVU
	 * @throws SQLException
	 * 				If any DBMS error occurs.
	 */
	private static void cleanOutputTable(DateValue dateValue, String tableName, short[] metricTypeIds, boolean ifNotIn) throws SQLException, IBMSlmException {
		Connection con = DbAccess.getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String sqlGetMinMaxToClean = SQL_GET_MIN_MAX_TO_CLEAN;
			String sqlDeleteFromOutputTables = SQL_DELETE_FROM_OUTPUT_TABLES;
			String sqlUpdateOutputTables = SQL_UPDATE_OUTPUT_TABLES;
			if( metricTypeIds != null ){
				sqlGetMinMaxToClean =
						sqlGetMinMaxToClean.replace(METRIC_TYPE_CLAUSE, METRIC_TYPE_CLAUSE_CHECK_FOR_IN +
								(ifNotIn ? " not " : "") + DBUtility.buildInClause(metricTypeIds));
				sqlDeleteFromOutputTables =
						sqlDeleteFromOutputTables.replace(METRIC_TYPE_CLAUSE, METRIC_TYPE_CLAUSE_CHECK_FOR_IN +
								(ifNotIn ? " not " : "") + DBUtility.buildInClause(metricTypeIds));
				sqlUpdateOutputTables =
						sqlUpdateOutputTables.replace(METRIC_TYPE_CLAUSE, METRIC_TYPE_CLAUSE_CHECK_FOR_IN +
								(ifNotIn ? " not " : "") + DBUtility.buildInClause(metricTypeIds));
			}
			else {
				sqlGetMinMaxToClean =
						sqlGetMinMaxToClean.replace(METRIC_TYPE_CLAUSE, "");
				sqlDeleteFromOutputTables =
						sqlDeleteFromOutputTables.replace(METRIC_TYPE_CLAUSE, "");
				sqlUpdateOutputTables =
						sqlUpdateOutputTables.replace(METRIC_TYPE_CLAUSE, "");
			}

			pstmt =
					con.prepareStatement(sqlGetMinMaxToClean
							.replace(TABLE_CLAUSE, tableName));
			DBUtility.setDate(pstmt, 1, dateValue.getGmtLastMidNightDate());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				long minRowId = DBUtility.getLong(rs, 1);
				long maxRowId = DBUtility.getLong(rs, 2);

				DBUtility.close(pstmt);
				long maxId;
				for (long commitCounter = minRowId; commitCounter <= maxRowId; commitCounter += MAX_ROWS) {
                    maxId = commitCounter + MAX_ROWS;

					pstmt = con.prepareStatement(sqlDeleteFromOutputTables
							.replace(TABLE_CLAUSE, tableName));
					DBUtility.setDate(pstmt, 1, dateValue.getGmtLastMidNightDate());
					DBUtility.setLong(pstmt, 2, commitCounter);
					DBUtility.setLong(pstmt, 3, maxId);
					pstmt.executeUpdate();
					DBUtility.close(pstmt);
					con.commit();

					pstmt = con.prepareStatement(sqlUpdateOutputTables
							.replace(TABLE_CLAUSE, tableName));
					DBUtility.setDate(pstmt, 1, dateValue.getGmtLastMidNightDate());
					DBUtility.setDate(pstmt, 2, dateValue.getGmtLastMidNightDate());
					DBUtility.setLong(pstmt, 3, commitCounter);
					DBUtility.setLong(pstmt, 4, maxId);
					pstmt.executeUpdate();
					DBUtility.close(pstmt);
					con.commit();
				}
			}
		} finally {
			DBUtility.close(rs);
			DBUtility.close(pstmt);
		}
	}

	/**
	 * Clears output tables for PVU, RVU aggregations for particular aggregation.
	 *
	 * @param requests
	 *            Map containing the list of products reagr for any metric
	 * @throws IBMSlmException
	 */
	public static synchronized void clearDataToBeReaggregated(Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> requests)
			throws IBMSlmException {
		clearDataToBeReaggregated(requests, false);
	}

	/**
	 * Clears only aggregated metric tables for particular aggregation.
	 *
	 * @param requests
	 *            Map containing the list of products reagr for any metric
	 * @throws IBMSlmException
	 */
	public static synchronized void clearDataToBeReaggregatedForIcp(Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> requests)
			throws IBMSlmException {
		clearDataToBeReaggregated(requests, true);
	}

	/**
	 * Clears output tables for particular aggregation.
	 *
	 * @param requests
	 *            Map containing the list of products to be reaggregated for any metric
	 * @param clearAggrMetricOnly
	 *            flag specifying if reaggregation should clear only aggregated metric tables
	 * @throws IBMSlmException
	 */
	private static synchronized void clearDataToBeReaggregated(Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> requests,
			boolean clearAggrMetricOnly) throws IBMSlmException {

		ITransactionManager transactionManager = TransactionManagerFactory.getTransactionManager();
		Connection con = null;
		try {
			transactionManager.begin();
			con = ((DatabaseTransaction) transactionManager.getTransaction()).getConnection();

			for (IBMAggregationGroup group : requests.keySet()) {
				Map<AggregationType, ReaggregationRequest> dividedMap = requests.get(group);
				if (dividedMap == null) {
					continue;
				}
				for (Map.Entry<AggregationType, ReaggregationRequest> entry : dividedMap.entrySet()) {

					if (entry.getKey().equals(AggregationType.OTHER)){
						long maxId =
								prepareTempTableToCleanForReaggregationForOthers(con,
										entry.getValue().getProductsWithMetrics(), entry.getValue().getStartDate());
						processOutputTable(con, SQL_MERGE_FOR_OTHERS, DAOFactory.getOrCreate(IBMAggregatedMetricOtherDAO.class).getTableName(group),
								maxId, entry.getKey().getMetricType(), 10000);
						continue;
					}

					long maxId =
							prepareTempTableToCleanForReaggregation(con, entry.getValue().getProductIds(), entry.getValue().getStartDate());
					switch(entry.getKey()){
						case PVU :
							processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedMetricPvuDAO.class).getTableName(group), maxId, MetricType.PVU_FULL_CAP, 20000);
							if (!clearAggrMetricOnly) {
								processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedNodeDetailsPvuFullDAO.class).getTableName(group), maxId, null, 2000);
								processOutputTable(con, SQL_MERGE_2, DAOFactory.getOrCreate(IBMAggregatedHWMTimeDAO.class).getTableName(group), maxId, MetricType.PVU_FULL_CAP, 10000);
							}

							processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedMetricPvuDAO.class).getTableName(group), maxId, MetricType.PVU_SUB_CAP, 20000);
							if (!clearAggrMetricOnly) {
								processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedNodeDetailsPvuSubDAO.class).getTableName(group), maxId, null, 2000);
								processOutputTable(con, SQL_MERGE_2, DAOFactory.getOrCreate(IBMAggregatedHWMTimeDAO.class).getTableName(group), maxId, MetricType.PVU_SUB_CAP, 10000);
							}
							break;
						case RVU :
							processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedMetricRvuDAO.class).getTableName(group), maxId, MetricType.RVU_FULL_CAP, 20000);
							if (!clearAggrMetricOnly) {
								processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedNodeDetailsRvuFullDAO.class).getTableName(group), maxId, null, 2000);
								processOutputTable(con, SQL_MERGE_2, DAOFactory.getOrCreate(IBMAggregatedHWMTimeDAO.class).getTableName(group), maxId, MetricType.RVU_FULL_CAP, 10000);
							}

							processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedMetricRvuDAO.class).getTableName(group), maxId, MetricType.RVU_SUB_CAP, 10000);
							if (!clearAggrMetricOnly) {
								processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedNodeDetailsRvuSubDAO.class).getTableName(group), maxId, MetricType.RVU_SUB_CAP, 2000);
								processOutputTable(con, SQL_MERGE_2, DAOFactory.getOrCreate(IBMAggregatedHWMTimeDAO.class).getTableName(group), maxId, MetricType.RVU_SUB_CAP, 10000);
							}
							break;
						case VPC :
							processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedMetricRvuDAO.class).getTableName(group), maxId, MetricType.VIRTUAL_PROCESSOR_CORE, 10000);
							if (!clearAggrMetricOnly) {
								processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedNodeDetailsRvuSubDAO.class).getTableName(group), maxId, MetricType.VIRTUAL_PROCESSOR_CORE, 2000);
								processOutputTable(con, SQL_MERGE_2, DAOFactory.getOrCreate(IBMAggregatedHWMTimeDAO.class).getTableName(group), maxId, MetricType.VIRTUAL_PROCESSOR_CORE, 10000);
							}
							break;
						case INSTALL_INSTANCES :
						case FLEXPOINT :
							processOutputTable(con, SQL_MERGE_1, DAOFactory.getOrCreate(IBMAggregatedMetricOtherDAO.class).getTableName(group),
									maxId, entry.getKey().getMetricType(), 10000);
							break;
						default :
							throw new AssertionError(entry.getKey().name());
					}

				}
			}
			DBUtility.dropTable(TEMP_REAGGR_TO_CLEAN_TABLE_NAME, con, true);
			transactionManager.commit();
		} catch (SQLException e) {
			transactionManager.rollback();
			LT.error(CLASS_NAME, "clearDataToBeReaggregated", e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} catch (TransactionException e) {
			transactionManager.rollback();
			LT.error(CLASS_NAME, "clearDataToBeReaggregated", e);
			throw new IBMSlmException("CODDB2005E");
		} finally {
			transactionManager.end();
		}
	}


	/**
	 * Runs the merge query on the given table for temporary table ids
	 * in ranges of commitCount, committing after each range.
	 *
	 * @throws SQLException
	 * @throws TransactionException
	 */
	private static void processOutputTable(Connection con, String query, String tableName, long maxId, MetricType metricType, int commitCount)
			throws SQLException, TransactionException {

		PreparedStatement pstmt = null;

		try {
			String sql = query.replace(TABLE_CLAUSE, tableName);
			if (metricType != null) {
				if (!metricType.equals(MetricType.OTHER)) {
					sql = sql.replace(METRIC_TYPE_CLAUSE, METRIC_TYPE_CLAUSE_CHECK);
				}
			}
			else {
				sql = sql.replace(METRIC_TYPE_CLAUSE, "");
			}
			pstmt = con.prepareStatement(sql);

			long min = 1;
			long max = commitCount;

			while (min <= maxId) {
				DBUtility.setLong(pstmt, 1, min);
				DBUtility.setLong(pstmt, 2, max);

				if (metricType != null && !metricType.equals(MetricType.OTHER)) {
					DBUtility.setLong(pstmt, 3, metricType.getId());
				}

				pstmt.addBatch();
				pstmt.executeBatch();
				con.commit();

				min = max;
				max += commitCount;
			}
		} finally {
			DBUtility.close(pstmt);
		}
	}

	/**
	 * Save Product_ids to temporary table - product_ids, which are aggregated.
	 *
	 * @param con
	 * 			  Connection to repository
	 * @param list
	 * 			  List of product ids { @link Long } to load in temporary table.
	 * @throws SQLException
	 * 				If any DBMS error occurs.
	 */
	private static long prepareTempTableToCleanForReaggregation(Connection con, Set<Long> list, Date startDate) throws SQLException, IBMSlmException {
		PreparedStatement pstmt = null;
		long id = 1L;
		try {
			if (!isDB2()) {
				DBUtility.dropTable(TEMP_REAGGR_TO_CLEAN_TABLE_NAME, con, true);
			}
			pstmt = con.prepareStatement(SQL_CREATE_TEMP_REARGGR_TO_CLEAN_TABLE);
			pstmt.executeUpdate();
			DBUtility.close(pstmt);

			pstmt = con.prepareStatement(SQL_INSERT_TO_TEMP_REARGGR_TO_CLEAN_TABLE);
			for (Long rr : list) {
				int i = 1;
				DBUtility.setLong(pstmt, i++, id++);
				DBUtility.setLong(pstmt, i++, rr);
				DBUtility.setDate(pstmt, i++, startDate);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			DBUtility.close(pstmt);

			pstmt = con.prepareStatement(SQL_CREATE_INDEX_1_TEMP_REARGGR);
			pstmt.executeUpdate();
		} finally {
			DBUtility.close(pstmt);
		}
		return id;
	}

	/**
	 * Save Product_ids to temporary table - product_ids, which are aggregated else case.
	 *
	 * @param con
	 * 			  Connection to repository
	 * @param productsWithMetrics
	 * 			  List of product ids { @link Pair<Long, Short> } to load in temporary table.
	 * @throws SQLException
	 * 				If any DBMS error occurs.
	 */
	private static long prepareTempTableToCleanForReaggregationForOthers(Connection con, List<Pair<Long, Short>> productsWithMetrics, Date startDate)
			throws SQLException, IBMSlmException {
		PreparedStatement pstmt = null;
		long id = 1L;
		try {
			if (!isDB2()) {
				DBUtility.dropTable(TEMP_REAGGR_TO_CLEAN_TABLE_NAME, con, true);
			}
			pstmt = con.prepareStatement(SQL_CREATE_TEMP_REARGGR_TO_CLEAN_TABLE_FOR_OTHERS);
			pstmt.executeUpdate();
			DBUtility.close(pstmt);

			pstmt = con.prepareStatement(SQL_INSERT_TO_TEMP_REARGGR_TO_CLEAN_TABLE_FOR_OTHERS);
			for (Pair<Long, Short> pair : productsWithMetrics) {
				int i = 1;
				DBUtility.setLong(pstmt, i++, id++);
				DBUtility.setLong(pstmt, i++, pair.getLeft().longValue());
				DBUtility.setShort(pstmt, i++, pair.getRight());
				DBUtility.setDate(pstmt, i++, startDate);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			DBUtility.close(pstmt);

			pstmt = con.prepareStatement(SQL_CREATE_INDEX_1_TEMP_REARGGR_FOR_OTHERS);
			pstmt.executeUpdate();
		} finally {
			DBUtility.close(pstmt);
		}
		return id;
	}

}
