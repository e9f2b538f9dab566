/*
 * Reads stored aggregation events for one product from a table chosen at call time. The SQL
 * template is filled with the table name, and each result row is mapped to an AggregationEvent.
 */
package com.ibm.ilmt.core.aggregation.dao;

import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class PvuEventDAO extends AggregationEventDAO {

    private static final String SQL_GET_ALL_EVENTS_AGGREGATION = " SELECT "
            + "   event_time,"
            + "   node_id,"
            + "   hwm_cores_full, "
            + "   hwm_cores_sub, "
            + "   hwm_pvu_full,"
            + "   hwm_pvu_sub,"
            + "   no_of_agents "
            + " FROM %TABLE_NAME% "
            + "WHERE prod_id = ? ";

    @Override
    String selectEventsSql(String tableName) {
        return SQL_GET_ALL_EVENTS_AGGREGATION.replaceAll("%TABLE_NAME%", tableName);
    }

    @Override
    AggregationEvent createEventFromResultSet(ResultSet rs) throws SQLException {
        // Columns are read by position in the order of the SELECT list, so reordering that list
        // without changing these reads would assign values to the wrong fields.
        int i = 1;
        final java.sql.Timestamp eventTime = DBUtility.getGmtTimestamp(rs, i++);
        final long nodeId = DBUtility.getLong(rs, i++);
        AggregationEvent.Builder builder = new AggregationEvent.Builder(nodeId, eventTime);
        builder.coresFull(DBUtility.getInteger(rs, i++));
        builder.coresSub(DBUtility.getInteger(rs, i++));
        builder.pvuFull(DBUtility.getInteger(rs, i++));
        builder.pvuSub(DBUtility.getInteger(rs, i++));
        builder.numOfAgents(DBUtility.getInteger(rs, i++));
        return builder.build();

    }
}
