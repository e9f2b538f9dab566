/*
 * Base for aggregation steps that move data: aggregate() calls the subclass's
 * dropTemporaryTables() and then transferAggregation(), logging and rethrowing any
 * IBMSlmException. Subclasses also get finalTimestamp, the GMT midnight ending the aggregated day,
 * and a helper for creating tables.
 */
package com.ibm.ilmt.core.aggregation.steps;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

abstract class AbstractMoveData extends AbstractAggregator {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = AbstractMoveData.class.getName();

	protected final Timestamp finalTimestamp;

	AbstractMoveData(DateValue dateToAggregate, String logPrefix) {
		super(dateToAggregate, logPrefix);
		// Computed once in the constructor from the aggregated day, so it stays fixed for the life
		// of the step.
		finalTimestamp = dateToAggregate.getGmtNextMidNightTimestamp();
	}

	@Override
	public void aggregate() throws IBMSlmException {
		LT.enter(CLASS_NAME, "aggregate");
		try {
			// The two hooks run in this order; if dropping fails, the transfer is not attempted.
			dropTemporaryTables();
			transferAggregation();
		} catch (IBMSlmException slme) {
			LT.error("Something got wrong when dropping, creating or populating temporary usage tables");
			LT.error(CLASS_NAME, "aggregate", slme);
			// The exception is rethrown unchanged after logging, so the exit trace below is
			// written only on success.
			throw slme;

		}
		LT.exit(CLASS_NAME, "aggregate");
	}

	protected abstract void dropTemporaryTables() throws IBMSlmException;

	protected abstract void transferAggregation() throws IBMSlmException;

	protected void createTableSimple(final String createSql, final Connection con) throws SQLException {
		DBUtility.createTable(createSql, con);
	}

}
