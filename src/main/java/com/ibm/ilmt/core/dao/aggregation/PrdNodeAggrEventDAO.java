/*
 * Manages a per-session temporary table of node aggregation events for one aggregation group and
 * type: creating it, indexing it and dropping it. Every physical table and index name comes from
 * IBMAggregatedDAO.getTableNameForAggregation, given a base name plus the group, type and
 * reaggregation flag, so each combination resolves to its own name. PVU uses a layout that
 * includes PVU columns and gets two indexes. RVU and VPC share a narrower layout with one unique
 * index. Any other type makes these methods create nothing. The index DDL names the table, so
 * prepareTempTables must run before prepareTempTableIndexes for the same arguments.
 */
package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PrdNodeAggrEventDAO extends DAO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Name of the session table with node aggregation events.
     *
     * Its columns are as follow:
     * event_time     date time of event
     * prod_id        Product id
     * node_id        Node id
     * hwm_cores_full cores of full capacity
     * hwm_cores_sub  cores of sub capacity
     * hwm_pvu_full   PVU of full capacity
     * hwm_pvu_sub    PVU of sub capacity
     * no_of_agents   number of agents
     */
    public static final String TEMP_NODE_AGGR_EVENT = sessionTablePrefix() + "temp_node_aggr_event";

    /**
     * These tokens are substituted with String.replaceAll, which treats them as regular
     * expressions; percent signs, letters and underscores have no special regex meaning, so each
     * token matches only its literal text.
     */
    private static final String TABLE_PLACEHOLDER = "%TABLE_PLACEHOLDER%";
    private static final String INDEX_PLACEHOLDER = "%INDEX_PLACEHOLDER%";

    /**
     * Rows inserted without sub-capacity values get -1 in hwm_cores_sub and hwm_pvu_sub.
     * Preserving rows on commit keeps data across the commits issued during index creation. A
     * rollback empties the table, and "with replace" replaces any existing session table of the
     * same name.
     */
    private static final String SQL_CREATE_TEMP_PRD_NODE_AGGR_EVENT = createSessionTable(
            TABLE_PLACEHOLDER,
            " (" +
            "    event_time 			" + timestamp() + "	not null," +
            "    prod_id 				bigint 		not null," +
            "    node_id 				bigint 		not null," +
            "    hwm_cores_full 		integer 	not null," +
            "    hwm_cores_sub 		integer		not null	default -1," +
            "    hwm_pvu_full 			integer 	not null," +
            "    hwm_pvu_sub 			integer		not null	default -1," +
            "    no_of_agents			integer		not null" +
            "  ) ",
            " on commit preserve rows " +
            " not logged on rollback delete rows " +
            " with replace ");

    // table for RVU and VPC aggregation, without the PVU columns
    private static final String SQL_CREATE_TEMP_RVU_PRD_NODE_AGGR_EVENT = createSessionTable(
            TABLE_PLACEHOLDER,
            " (" +
            "    event_time 			" + timestamp() + "	not null," +
            "    prod_id 				bigint 		not null," +
            "    node_id 				bigint 		not null," +
            "    hwm_cores_full 		integer 	not null," +
            "    hwm_cores_sub 		integer		not null	default -1," +
            "    no_of_agents			integer		not null" +
            "  ) ",
            " on commit preserve rows " +
            " not logged on rollback delete rows " +
            " with replace ");

    /**
     * Index names go through the same name resolution as the table, so each group, type and
     * reaggregation combination gets its own index names.
     */
    private static String INDEX1_NAME = indexNamePrefix("session") + "temp_pnae_ix1";
    /**
     * The unique key allows at most one row per event time, product and node; inserting a second
     * row with the same triple fails.
     */
    private static String SQL_CREATE_TEMP_PRD_NODE_AGGR_EVENT_INDEX1 =
        " create unique index %INDEX_PLACEHOLDER%" +
        " on %TABLE_PLACEHOLDER% ( event_time,  prod_id,  node_id)";

    private static String INDEX2_NAME = indexNamePrefix("session") + "temp_pnae_ix2";
    /**
     * Covers every column, led by prod_id and event_time, and is passed the reverse-scan option.
     * Lookups by product in time order can then be answered from the index alone.
     */
    private static String SQL_CREATE_TEMP_PRD_NODE_AGGR_EVENT_INDEX2 =
            createIndex(" create index %INDEX_PLACEHOLDER% on %TABLE_PLACEHOLDER%  (prod_id asc, event_time asc,  no_of_agents asc, hwm_pvu_sub asc, hwm_pvu_full asc,  hwm_cores_sub asc, hwm_cores_full asc, node_id asc)", "allow reverse scans");

    private static String INDEX3_NAME = indexNamePrefix("session") + "temp_rnae_ix1";
    /**
     * Has the same unique key as INDEX1, but is built on the narrower RVU/VPC table.
     */
    private static String SQL_CREATE_TEMP_RVU_PRD_NODE_AGGR_EVENT_INDEX =
            " create unique index %INDEX_PLACEHOLDER%" +
            " on %TABLE_PLACEHOLDER% ( event_time,  prod_id,  node_id )";

    /**
     * Prepares the necessary tables ans temporary tables for aggregation.
     * @throws IBMSlmException in case of a database error
     */
    public static void prepareTempTables(IBMAggregationGroup group, AggregationType type, boolean reaggregation) throws IBMSlmException {

        Connection connection = null;
        try {
            connection = getConnection();
            // The aggregation type selects the layout; PVU gets the wider table, RVU and VPC share
            // the narrower one.
            if (AggregationType.PVU.equals(type)) {
                DBUtility.createTable(SQL_CREATE_TEMP_PRD_NODE_AGGR_EVENT.replaceAll(TABLE_PLACEHOLDER,
                    IBMAggregatedDAO.getTableNameForAggregation(TEMP_NODE_AGGR_EVENT, group, type, reaggregation)),
                    connection);
            } else if (AggregationType.RVU.equals(type) || AggregationType.VPC.equals(type)) {
                DBUtility.createTable(SQL_CREATE_TEMP_RVU_PRD_NODE_AGGR_EVENT.replaceAll(TABLE_PLACEHOLDER,
                    IBMAggregatedDAO.getTableNameForAggregation(TEMP_NODE_AGGR_EVENT, group, type, reaggregation)),
                    connection);
            }
        } catch (SQLException sqle) {
            // Database errors surface to callers only as IBMSlmException.
            throw SqlUtility.sqlToIBMSlmException(sqle);
        }
    }


    /**
     * Creates the indexes of the temporary tables for aggregation, committing after each one.
     * @throws IBMSlmException in case of a database error
     */
    public static void prepareTempTableIndexes(IBMAggregationGroup group, AggregationType type, boolean reaggregation) throws IBMSlmException {
        Connection connection = null;
        PreparedStatement indexStmt = null;
        try {
            connection = getConnection();
            // The table name is resolved with the same arguments as in prepareTempTables, so the
            // indexes land on the table created there.
            if (AggregationType.PVU.equals(type)) {
                indexStmt = connection.prepareStatement(
                        SQL_CREATE_TEMP_PRD_NODE_AGGR_EVENT_INDEX1.
                        replaceAll(TABLE_PLACEHOLDER,
                            IBMAggregatedDAO.getTableNameForAggregation(TEMP_NODE_AGGR_EVENT, group, type, reaggregation)).
                        replaceAll(INDEX_PLACEHOLDER,
                            IBMAggregatedDAO.getTableNameForAggregation(INDEX1_NAME, group, type, reaggregation)));
                // The first index is built and committed before the second is prepared. Because
                // the table preserves rows on commit, these commits do not clear its data.
                indexStmt.execute();
                DBUtility.close(indexStmt);
                connection.commit();

                indexStmt = connection.prepareStatement(
                        SQL_CREATE_TEMP_PRD_NODE_AGGR_EVENT_INDEX2.
                        replaceAll(TABLE_PLACEHOLDER,
                            IBMAggregatedDAO.getTableNameForAggregation(TEMP_NODE_AGGR_EVENT, group, type, reaggregation)).
                        replaceAll(INDEX_PLACEHOLDER,
                            IBMAggregatedDAO.getTableNameForAggregation(INDEX2_NAME, group, type, reaggregation)));
                indexStmt.execute();
                DBUtility.close(indexStmt);
                connection.commit();
            } else if (AggregationType.RVU.equals(type) || AggregationType.VPC.equals(type)) {
                // RVU and VPC tables get only the unique index, since the covering index lists PVU
                // columns this layout lacks.
                indexStmt = connection.prepareStatement(SQL_CREATE_TEMP_RVU_PRD_NODE_AGGR_EVENT_INDEX.
                        replaceAll(TABLE_PLACEHOLDER,IBMAggregatedDAO.getTableNameForAggregation(TEMP_NODE_AGGR_EVENT, group, type, reaggregation)).
                        replaceAll(INDEX_PLACEHOLDER,IBMAggregatedDAO.getTableNameForAggregation(INDEX3_NAME, group, type, reaggregation)));
                indexStmt.execute();
                DBUtility.close(indexStmt);
                connection.commit();
            }
        } catch (SQLException sqle) {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } finally {
            // Closes the statement left open if execute or commit threw before its inline close.
            DBUtility.close(indexStmt);
        }
    }

    /**
     * Drops the temporary table for aggregation.
     * @throws IBMSlmException in case of a database error
     */
    public static void dropTempTables(IBMAggregationGroup group, AggregationType type, boolean reaggregation)
        throws IBMSlmException
    {
        // The name is resolved the same way as at creation, so a drop with the same group, type
        // and flag removes the table that prepareTempTables made.
        DBUtility.dropTable(IBMAggregatedDAO.getTableNameForAggregation(TEMP_NODE_AGGR_EVENT, group, type,
            reaggregation),
            DbAccess.getConnection(), true);
    }
}
