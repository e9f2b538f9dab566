/*
 * Builds a session temp table holding product inventory for one GMT day. aggregate() works out the
 * real table name from the parameters, drops any old copy, and commits. It then has
 * ProdInventoryUtils create and fill the table for the window from last midnight to next midnight,
 * and commits again. The row count it returns is kept for callers. dropTemporaryTables resolves
 * the same name, so it removes the table that aggregate() built.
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
import com.ibm.ilmt.core.aggregation.utils.ProdInventoryUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class PreInventoryMoveDataStep extends AbstractAggregator {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = PreInventoryMoveDataStep.class.getName();

	/**
	 * A base name only; getAggregatedTableName derives the actual table name from it and the
	 * parameters.
	 */
	public static final String TABLE_NAME = " "
            + sessionTablePrefix() + "temp_pre_inv_event";

    private final Timestamp initialTimestamp;
    private final Timestamp finalTimestamp;

    private final AggregationParameters params;
    
    /**
     * Stays at -1 until the table creation returns, so callers can tell a step that never ran from
     * one that found zero rows.
     */
    private Long numberOfRecords = (long) -1;
    
    public PreInventoryMoveDataStep(DateValue dateToAggregate, AggregationParameters params, String logPrefix) {
        super(dateToAggregate, logPrefix);
        // The day window runs from the GMT midnight before the date to the next one.
        this.initialTimestamp = dateToAggregate.getGmtLastMidNightTimestamp();
        this.finalTimestamp = dateToAggregate.getGmtNextMidNightTimestamp();
        this.params = params;
    }

    @Override
    public void aggregate() throws IBMSlmException {
        LT.enter(CLASS_NAME, "aggregate()");
        
        Connection connection = DbAccess.getConnection();
        
        // drop old temp tables
        try {
            String tableName = IBMAggregationHandler.getAggregatedTableName
                    (TABLE_NAME, params);
            DBUtility.dropTable(tableName, connection, true);
            // The drop is committed before creation so the new table does not share a transaction
            // with the removal.
            connection.commit();
            numberOfRecords = ProdInventoryUtils.createAggregationProdInvTable(connection, tableName, initialTimestamp,
                            finalTimestamp, params);
            connection.commit();
        } catch (final SQLException sqle) {
            LT.error(CLASS_NAME, "aggregate()", sqle);
            throw SqlUtility.sqlToIBMSlmException(sqle);
        }

        LT.exit(CLASS_NAME, "aggregate()");
    }
    
    public Long getNumberOfRecords() {
		return numberOfRecords;
	}
    
	public void dropTemporaryTables() throws IBMSlmException {
		   DBUtility.dropTable(
		                IBMAggregationHandler.getAggregatedTableName(TABLE_NAME, params), 
		                DbAccess.getConnection(), 
		                true);	
	}
}
