/*
 * Reads the per-product inventory aggregation rows for one day and bundle and hands them to
 * ProductInventoryProcessor. aggregate() takes a connection, switches it to hold cursors over
 * commits, and prepares the query against the bundle-specific temporary table named by
 * IBMAggregationHandler. It then lets the processor walk the rows node by node. Afterwards it
 * closes the statement and restores the connection's holdability. SQL errors become
 * IBMSlmException.
 */
package com.ibm.ilmt.core.aggregation.steps;

import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.IBMAggregationHandler;
import com.ibm.ilmt.core.aggregation.core.ProductInventoryProcessor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class ComponentInventoryAggregator extends AbstractAggregator {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = ComponentInventoryAggregator.class.getName();

	/** Aggregation Bundle parameters */
	private final AggregationParameters params;

	ComponentInventoryAggregator(DateValue dateToAggregate, AggregationParameters params, String logPrefix) {
		super(dateToAggregate, logPrefix);
		this.params = params;
	}

	@Override
	public void aggregate() throws IBMSlmException {
		LT.enter(CLASS_NAME, "aggregate");
		final Connection connection = DbAccess.getConnection();
		PreparedStatement stmtReadInventory = null;
		try {
			// Saved so the finally block can put the connection back to its previous holdability.
			int holdability = connection.getHoldability();
			try {
				LT.trace(CLASS_NAME, "aggregate()",
						logPrefix + "Aggregate inventory data by product for day: " + dateToAggregate);
				// With HOLD_CURSORS_OVER_COMMIT, a commit on this connection while rows are still
				// being read does not close the result set.
				connection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
				// The %tableName% placeholder is replaced with the aggregated table name for these
				// parameters; replaceAll reads it as a regex, which matches literally because %
				// has no special meaning there.
				stmtReadInventory = connection.prepareStatement(
						SQL_GET_INV_PRODUCT_AGG.replaceAll(TABLE_NAME, IBMAggregationHandler
								.getAggregatedTableName(InventoryMoveDataStep.TABLE_TEMP_INV_PRODUCT_AGG, params)));

				final ProductInventoryProcessor inventoryProcessor = new ProductInventoryProcessor(dateToAggregate);
				LT.trace(CLASS_NAME, "aggregate()",
						logPrefix + "Starting to process product inventory aggregation records");

				// The processor gets its rows from the prepared statement; its node-by-node walk
				// depends on the query's ordering.
				inventoryProcessor.fetchComponentsNodeByNode(stmtReadInventory, dateToAggregate, params);
				LT.trace(CLASS_NAME, "aggregate()", logPrefix + "Finishing aggregating inventory products");
			} catch (final SQLException sqle) {
				DBUtility.traceSQLException(sqle, logPrefix + "Error when aggregating inventory product");
				throw SqlUtility.sqlToIBMSlmException(sqle);
			} finally {
				// Runs on success and failure alike: the statement is closed first, then
				// holdability is restored, and a SQLException from that restore reaches the outer
				// handler.
				DBUtility.close(stmtReadInventory);
				connection.setHoldability(holdability);
			}
		} catch (IBMSlmException slme) {
			// An IBMSlmException from the inner catch passes through unchanged, so only
			// SQLExceptions from getHoldability or the restoring setHoldability reach the next
			// handler.
			throw slme;
		} catch (final SQLException sqle) {
			throw SqlUtility.sqlToIBMSlmException(sqle);
		}
		LT.exit(CLASS_NAME, "aggregate");
	}

	private static final String TABLE_NAME = "%tableName%";

	/**
	 * Rows are sorted by node_id, then event_time and event_type, with computer_id breaking ties,
	 * so each node's events arrive together and in time order.
	 */
	private static final String SQL_GET_INV_PRODUCT_AGG = "SELECT "//
			+ "\tt.release_id," //
			+ "    t.product_id," //
			+ "    t.computer_id," //
			+ "    t.node_id," //
			+ " \tt.event_time," //
			+ " \tt.event_type" //
			+ " FROM " + TABLE_NAME + " t " //
			+ " ORDER BY " //
			+ "\tnode_id, " //
			+ " \tevent_time," //
			+ "    event_type , " //
			+ "\tcomputer_id" //
			+ "";

}
