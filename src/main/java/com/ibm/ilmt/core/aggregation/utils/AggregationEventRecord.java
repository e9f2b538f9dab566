package com.ibm.ilmt.core.aggregation.utils;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.aggregation.AggregationParameters;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Aggregation event record. Its values can be set into an insert statement using
 * insertIntoStatement(PreparedStatement statement).
 */
public interface AggregationEventRecord {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	void insertIntoStatement(PreparedStatement statement) throws SQLException;

	String getTableName(AggregationParameters params);

	String getSqlInsertStatement(AggregationParameters params);
}
