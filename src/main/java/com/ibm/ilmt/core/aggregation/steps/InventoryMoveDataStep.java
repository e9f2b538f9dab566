package com.ibm.ilmt.core.aggregation.steps;

import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SessionTmpTable;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.IBMAggregationHandler;
import com.ibm.ilmt.core.aggregation.cache.Agent;
import com.ibm.ilmt.core.aggregation.cache.Cache;
import com.ibm.ilmt.core.aggregation.cache.Node;
import com.ibm.ilmt.core.aggregation.cache.VM;
import com.ibm.ilmt.core.dao.constants.Metric;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

class InventoryMoveDataStep extends AbstractMoveData {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = InventoryMoveDataStep.class.getName();

	private static final Integer BATCH_SIZE_FOR_INSERT = Integer.valueOf(50000);

	/**
	 * The leading space lets the name be concatenated straight after SQL keywords.
	 */
	static final String TABLE_TEMP_INV_PRODUCT_AGG = " " + sessionTablePrefix() + "temp_inv_product_agg";

	private static final String TABLE_NAME_PLACEHOLDER = "%tableName%";

	private static final String INDEX_NAME_PLACEHOLDER = "%indexName%";

	/**
	 * Rows are preserved on commit because the load commits in batches. "with replace" lets an
	 * existing table of the same name be declared again.
	 */
	private static final String SQL_CREATE_TABLE_TEMP_INV_PRODUCT_AGG = createSessionTable(TABLE_NAME_PLACEHOLDER,
			"(" //
					+ "    release_id      bigint      not null, " + "  product_id      bigint      not null, " //
					+ "  computer_id     bigint      not null, " + "  node_id         bigint      not null, " //
					+ "  event_time\t    " + timestamp() + "\tnot null, " + "  event_type\t    smallint\tnot null " //
					+ ") ",
			" on commit preserve rows  not logged on rollback delete rows  with replace ");

	private final String SQL_INSERT_TEMP_INV_PRODUCT_AGG = "insert\tinto " + TABLE_NAME_PLACEHOLDER //
			+ " ( " //
			+ "\trelease_id," //
			+ "\tproduct_id," //
			+ "   computer_id," //
			+ "   node_id," //
			+ " \tevent_time," //
			+ "\tevent_type" //
			+ ") values (?,?,?,?,?,?) ";

	private final String SQL_GET_TEMP_PRE_INV = " select " //
			+ "    release_id," //
			+ "     product_id," //
			+ "     computer_id," //
			+ "     node_id," //
			+ "     start_time," //
			+ "     end_time" //
			+ " from ";

	private static final String INDEX = "create index " + indexNamePrefix("session") + INDEX_NAME_PLACEHOLDER + " on "
			+ TABLE_NAME_PLACEHOLDER + "(" + " node_id asc, " //
			+ " event_time asc, " //
			+ " event_type asc, " //
			+ " computer_id asc, " //
			+ " product_id asc, " //
			+ " release_id asc " //
			+ ")";

	/**
	 * Metrics that will identify the moment when the inventory that is being copied
	 * needs to be resubmitted on the new timestamps.
	 */
	private static final Metric[] CORES_METRICS = new Metric[] {//
			Metric.TOTAL_CORES, //
			Metric.LOGICAL_PROCESSORS, //
			Metric.PROCESSOR_TYPE, //
			Metric.UNLIMITED_CORES //
	};

	/** Aggregation Bundle parameters */
	private final AggregationParameters params;

	/** Set of nodes that are involved in aggregation */
	private final Set<Long> nodeIds;

	InventoryMoveDataStep(final DateValue dateToAggregate, final AggregationParameters params, final Set<Long> nodeIds,
			final String logPrefix) {
		super(dateToAggregate, logPrefix);
		this.nodeIds = nodeIds;
		this.params = params;
	}

	@Override
	protected void transferAggregation() throws IBMSlmException {
		final String METHOD = "transferAggregation";
		LT.enter(CLASS_NAME, METHOD);
		// With no nodes there is nothing to aggregate, so no connection or table is touched.
		if (nodeIds.size() == 0) {
			return;
		}
		Connection connection = DbAccess.getConnection();
		PreparedStatement stmtInsert = null;
		PreparedStatement stmtSelect = null;
		Integer defaultHoldability = null;
		try {
			// The node ids are loaded into a session table that the select filters on. The table
			// is released when this block ends.
			try (SessionTmpTable tmpTable = new SessionTmpTable(connection, nodeIds);) {
				String tableName = IBMAggregationHandler.getAggregatedTableName(TABLE_TEMP_INV_PRODUCT_AGG, params);
				LT.trace(CLASS_NAME, METHOD, logPrefix + "creating the temporary table: " + tableName);
				createTableSimple(SQL_CREATE_TABLE_TEMP_INV_PRODUCT_AGG.replaceAll(TABLE_NAME_PLACEHOLDER, tableName),
						connection);
				LT.trace(CLASS_NAME, METHOD, logPrefix + "temporary table created");

				String selectQuery = getInvProdAggrQuery(params, tmpTable.getTableName());
				if (LT.isDebugLoggingMode()) {
					LT.debug(CLASS_NAME, METHOD, logPrefix + "Preparing query -> " + selectQuery);
				}
				stmtSelect = connection.prepareStatement(selectQuery, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
				stmtInsert = connection.prepareStatement(
						SQL_INSERT_TEMP_INV_PRODUCT_AGG.replaceAll(TABLE_NAME_PLACEHOLDER, tableName),
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				// The original holdability is saved before it is changed, so the finally block can
				// restore it only when it was actually read.
				defaultHoldability = connection.getHoldability();
				// Without holdability the commits inside insertTempProdInv would close the select
				// result set while it is still being read.
				connection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
				insertTempProdInv(stmtSelect, stmtInsert, connection);
				connection.commit();
				// The insert statement is closed before the variable is reused for the index
				// statement, so that the finally block closes the index statement.
				DBUtility.close(stmtInsert);
				// The index is created after the bulk load, so the inserts do not have to maintain
				// it.
				stmtInsert = connection
						.prepareStatement(INDEX.replaceAll(TABLE_NAME_PLACEHOLDER, tableName).replaceAll(
								INDEX_NAME_PLACEHOLDER, IBMAggregationHandler.getAggregatedTableName("tipa_idx", params)));
				stmtInsert.executeUpdate();
				connection.commit();
				LT.trace(CLASS_NAME, METHOD, logPrefix + "Finished to insert");
			}
		} catch (SQLException sqle) {
			DBUtility.traceSQLException(sqle, logPrefix + "Some errors occurred while preparing data");
			throw SqlUtility.sqlToIBMSlmException(sqle);
		} catch (IBMSlmException slme) {
			LT.error(CLASS_NAME, METHOD, slme);
			throw slme;
		} finally {
			DBUtility.close(stmtInsert);
		
			DBUtility.close(stmtSelect);

			if (defaultHoldability != null) {
				try {
					connection.setHoldability(defaultHoldability.intValue());
				} catch (SQLException e) {
					throw SqlUtility.sqlToIBMSlmException(e);
				}
			}
		}
		LT.exit(CLASS_NAME, METHOD);
	}

	@Override
	protected void dropTemporaryTables() throws IBMSlmException {
        // The name is derived in the same way as in transferAggregation, so the same table is
        // dropped.
        DBUtility.dropTable(IBMAggregationHandler.getAggregatedTableName(TABLE_TEMP_INV_PRODUCT_AGG, params),DbAccess.getConnection(), true);
	}

	private String getInvProdAggrQuery(final AggregationParameters params, String tableName) {
		String query = " select " //
				+ "    release_id," //
				+ "     product_id," //
				+ "     computer_id," //
				+ "     node_id," //
				+ "     start_time," //
				+ "     end_time" //
				+ " from " //
				+ IBMAggregationHandler.getAggregatedTableName(PreInventoryMoveDataStep.TABLE_NAME, params) //
				+ " where node_id " //
				+ " in (select id from " + tableName + ") " //
				+ " ";

		return query;
	}

	private void insertTempProdInv(final PreparedStatement stmtSelect, final PreparedStatement stmtInsert,
								   final Connection connection) throws IBMSlmException {
		LT.enter(CLASS_NAME, "insertTempProdInv");
		int insertedRecordsCount;
		ResultSet resultSet = null;
		final Cache cache = Cache.getInstance();
		try {
			resultSet = stmtSelect.executeQuery();

			insertedRecordsCount = 0;
			// record found
			while (resultSet.next()) {
				final long computerId = DBUtility.getLong(resultSet, 3);
				final long nodeId = DBUtility.getLong(resultSet, 4);

				final Date startTime = new Date(DBUtility.getGmtTimestamp(resultSet, 5).getTime());
				final Date endTime = new Date(DBUtility.getGmtTimestamp(resultSet, 6).getTime());
				// A reversed interval cannot produce ordered grant and release events, so the row
				// is dropped.
				if (endTime.before(startTime)) {
					LT.trace(CLASS_NAME, "insertTempProdInv",
							"Data Error - endTime before startTime. The row will be skipped: agentId=" + computerId + ", startTime="
									+ startTime + ", endTime=" + endTime);
					continue;
				}

				final Agent agent = cache.getAgent(computerId);
				Node chargedEntity = cache.getNode(nodeId);

				// Rows whose agent or node is not in the cache for this day produce no events.
				if (agent == null || chargedEntity == null) {
					LT.trace(CLASS_NAME, "insertTempProdInv", "Agent or node not found for current day skip this inventory record");
					continue;
				}

				// Without a VM there is no topology to read metric changes from.
				final VM target = agent.getOverlyingVM(startTime, endTime, chargedEntity);
				if (target == null) {
						LT.trace(CLASS_NAME, "insertTempProdInv", "Skipping Agent :" + agent.getId() + " , no underlying topology found for it");
						continue;
				}

				final List<Long> measureDateList = getMeasureChangeTimes(target, CORES_METRICS, startTime, endTime);
				// Only the start time is in the list, so no watched metric changed on the VM chain
				// during the interval and a single grant at the start is enough.
				if (measureDateList.size() == 1) {
					// no metric change within the interval, only the start is granted
					final Long eventTimestamp = measureDateList.get(0);
					fillTempProdInvRecord(stmtInsert, resultSet, eventTimestamp, EVENT_TYPE_GRANT);
					DBUtility.addBatchUpdate(stmtInsert);
					insertedRecordsCount++;
				} else {

					// Each change time gets a grant, and every time but the last is closed by a
					// release at the next one. For the list [08:00, 10:00, 14:00] this gives grant
					// 08:00, release 10:00, grant 10:00, release 14:00, grant 14:00. The release
					// at endTime is then added below.
					for (int i = 0; i < measureDateList.size(); i++) {
						// add one record when the capacity was changed and one
						// when the capacity was grant or released;
						Long eventTimestamp = measureDateList.get(i);
						fillTempProdInvRecord(stmtInsert, resultSet, eventTimestamp, EVENT_TYPE_GRANT);
						DBUtility.addBatchUpdate(stmtInsert);
						insertedRecordsCount++;
						if (i < measureDateList.size() - 1) {
							eventTimestamp = measureDateList.get(i + 1);
							fillTempProdInvRecord(stmtInsert, resultSet, eventTimestamp, EVENT_TYPE_RELEASE);
							DBUtility.addBatchUpdate(stmtInsert);
							insertedRecordsCount++;
						}
					}
				}

				// release the capacity at the end of the interval unless the
				// record lasts until the end of the aggregated day
				if (!endTime.equals(finalTimestamp)) {
					final Long eventTimestamp = endTime.getTime();
					fillTempProdInvRecord(stmtInsert, resultSet, eventTimestamp, EVENT_TYPE_RELEASE);
					DBUtility.addBatchUpdate(stmtInsert);
					insertedRecordsCount++;
				}

				// One source row can add several inserts, so the count can pass a multiple of
				// 50000 without landing on it. In that case no flush happens for that row, and the
				// pending batch keeps growing until the next exact multiple or the final
				// executeBatch.
				if (insertedRecordsCount % BATCH_SIZE_FOR_INSERT.intValue() == 0) {
					stmtInsert.executeBatch();
					// The intermediate commit keeps the select cursor open only because the caller
					// switched holdability to HOLD_CURSORS_OVER_COMMIT first.
					connection.commit();
				}

			}

			// This sends the rows left in the batch. The commit for them is made by the caller.
			stmtInsert.executeBatch();
		} catch (SQLException e) {
			LT.error(CLASS_NAME, "insertTempProdInv", e);
			throw SqlUtility.sqlToIBMSlmException(e);

		} finally {
			DBUtility.close(resultSet);
		}

		LT.exit(CLASS_NAME, "insertTempProdInv");
	}

	/**
	 * Fill the fields for a record to insert into the TEMP_INV_PRODUCT_AGG table.
	 * 
	 * @param stmt
	 *            preparedStatemenet to insert.
	 * @param resultSet
	 *            result set to read the values out of.
	 * @param eventTimestamp
	 *            date when the change occured in topology.
	 * @param event
	 *            type of the event that the record corresponds to.
	 * @throws SQLException
	 *             any exception while inserting.
	 */
	private void fillTempProdInvRecord(final PreparedStatement stmt, final ResultSet resultSet,
									   final Long eventTimestamp, final short event) throws SQLException {

		// Columns 1 to 4 are read by position, so the select in getInvProdAggrQuery must keep
		// release_id, product_id, computer_id and node_id in this order.
		DBUtility.setLong(stmt, 1, DBUtility.getLong(resultSet, 1));
		DBUtility.setLong(stmt, 2, DBUtility.getLong(resultSet, 2));
		DBUtility.setLong(stmt, 3, DBUtility.getLong(resultSet, 3));
		DBUtility.setLong(stmt, 4, DBUtility.getLong(resultSet, 4));
		DBUtility.setGmtTimestamp(stmt, 5, new Timestamp(eventTimestamp.longValue()));
		DBUtility.setShort(stmt, 6, event);
	}

	/**
	 * Collects the start of the interval and the times when any of the metrics
	 * changed on the VM or its overlying VMs, in ascending order.
	 * 
	 * @param vm
	 *            The virtual machine assigned to the agent.
	 * @param metrics
	 *            A list of metrics that needs to be checked for topologies.
	 * @param startTime
	 *            The beginning of the interval.
	 * @param endTime
	 *            The end of the interval.
	 * @return A list containing the timestamps when any of the metrics changed.
	 */
	private List<Long> getMeasureChangeTimes(VM vm, final Metric[] metrics, final Date startTime, final Date endTime) {
		final List<Long> measureDateList = new ArrayList<Long>();
		measureDateList.add(Long.valueOf(startTime.getTime()));
		// This walks up the chain of overlying VMs, so a metric change at any level splits the
		// interval.
		while (vm != null) {
			fillChangedMetricTimeIntervals(vm, metrics, measureDateList, startTime, endTime);
			vm = vm.getOverlyingVM();
		}
		return measureDateList;
	}

	private void fillChangedMetricTimeIntervals(final VM vm, final Metric[] metrics, final List<Long> measureDateList,
												final Date startTime, final Date endTime) {
		final List<Long> changeDates = vm.getChangedMetricTimeIntervals(metrics, startTime, endTime);
		for (Long date : changeDates) {
			// The list must be ordered by the timestamps and duplicates must be eliminated.
			int indexDate = Collections.binarySearch(measureDateList, date);
			if (indexDate < 0) {
				// the reference date wasn't found
				indexDate = -(indexDate + 1);
				measureDateList.add(indexDate, date);
			}
		}
	}
}
