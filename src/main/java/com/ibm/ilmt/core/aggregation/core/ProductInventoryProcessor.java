package com.ibm.ilmt.core.aggregation.core;

import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.cache.Cache;
import com.ibm.ilmt.core.aggregation.cache.Node;
import com.ibm.ilmt.core.aggregation.utils.AggregationEventRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processes one range of product inventory data. Those are fetched one node at
 * a time and stored in a structure that is similar to the filter component map.
 * When one node's data has been fully processed, the aggregation records for
 * every software that has been found are collected and written to the
 * temporary tables.
 */
public class ProductInventoryProcessor {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /** class name (for logging). */
    private static final String CLASS_NAME = ProductInventoryProcessor.class
            .getName();

    /** Filter handler for the components. */
    private ComponentFilterHandler productFilterHandler = null;

    /**
     * Maximum number of rows to collect before writing them into temp table.
     * */
    private final int MAX_ROWS = 50000;

    /**
     * Processor for a specific date being aggregated. Holds the artifacts
     * associated with the ongoing aggregation.
     */
    public ProductInventoryProcessor(DateValue dateToAggregate) {
        productFilterHandler = new ComponentFilterHandler(dateToAggregate);
    }

    /**
     * Constructs a map of all the product components needed to fulfill the
     * aggregation for a specific date. The fetching of data is performed node
     * by node ordered by node ID, which allows the filters associated with each
     * software to be computed one after the other.
     *
     * @param stmt
     *            Base statement for component fetching.
     * @param dateToAggregate
     *            Date being aggregated.
     * @param params
     *            common/parameters for RVU and PVU
     * @return The amount of components fetched.
     * @throws IBMSlmException
     *             If any fatal error were encountered.
     */
    public long fetchComponentsNodeByNode(final PreparedStatement stmt,
            final DateValue dateToAggregate, final AggregationParameters params)
            throws IBMSlmException {
        Connection conn = DbAccess.getConnection();

        long fetched = 0;
        Cache cache = Cache.getInstance();
        ResultSet resultSet = null;
        try {
            // Fetch the product inventory events
            resultSet = stmt.executeQuery();
            // -1 marks that no row has been read yet, so node IDs are assumed never to be -1. Rows
            // must arrive grouped by node ID; otherwise one node's events would be split and its
            // records written in pieces.
            long prevEntityId = -1;

            TempProdInvAggr tempProd = null;
            List<AggregationEventRecord> newAggrRecords = new ArrayList<AggregationEventRecord>(
                    MAX_ROWS);
            while (resultSet.next()) {
                // Create the next product inventory record.
                tempProd = createTempProdInv(resultSet);
                // If we finished with a specific node's data, write the
                // aggregated data in the aggregated records list.
                if (((prevEntityId != -1) && (prevEntityId != tempProd
                        .getNodeId()))) {
                    // Generate all the nodes-softwares relations for this
                    // entity. Prepare also the record list to be written; pass
                    // in DB if needed.
                    Node node = cache.getNode(prevEntityId);
                    // Passing MAX_ROWS means records are written only once more than 50000 are
                    // pending. Smaller batches carry over to later nodes in newAggrRecords.
                    writeProdAggrNodeRecordList(conn,
                            dateToAggregate, productFilterHandler,
                            newAggrRecords, MAX_ROWS, params);
                    // Clean up the map
                    productFilterHandler.clearNodeData(node);
                    LT.trace(
                            CLASS_NAME,
                            "fetchComponentsNodeByNode",
                            "Finished processing node :"
                                    + node.getId());
                }
                // Add the product inventory record to the entity runtime map
                productFilterHandler.addEvent(tempProd);
                // Counts result rows, not nodes or aggregation records.
                fetched++;
                prevEntityId = tempProd.getNodeId();
            }
            // Add the current data
            if (tempProd != null) {
                // The last node never sees a node-ID change, so it is finished here. The condition
                // also catches records still pending from earlier nodes even when this node has no
                // data.
                if (productFilterHandler.isAggregatedData()
                        || newAggrRecords.size() > 0) {
                    Node node = cache.getNode(tempProd.getNodeId());
                    // maxRecords of 0 forces the insert of any non-empty pending list, because the
                    // check is size > 0.
                    writeProdAggrNodeRecordList(conn,
                            dateToAggregate, productFilterHandler,
                            newAggrRecords, 0, params);
                    // Clean up the map
                    productFilterHandler.clearNodeData(node);
                }
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            // Only the result set is closed; the statement belongs to the caller.
            DBUtility.close(resultSet);
        }
        return fetched;
    }

    /**
     * Creates the aggregated product records for every software and node in
     * the filter handler and adds them to the pending list. The pending list
     * is written to the temporary table when it grows beyond maxRecords.
     *
     * @param conn
     *            Connection to the DB.
     * @param aggregationDate
     *            Date being aggregated.
     * @param productFilterHandler
     *            Filter handler use for the aggregation.
     * @param newAggrRecords
     *            Current aggregated records for this entity.
     * @param maxRecords
     *            flush aggregation records to temp table when reaches larger than
     *            maxRecords
     * @param params
     *            common/parameters for RVU and PVU
     * @return <code>long</code> number of nodes for which records were
     *         created.
     * @throws SQLException
     *             If something goes wrong.
     * @throws IBMSlmException
     *             If the records cannot be created.
     */
    private long writeProdAggrNodeRecordList(Connection conn,
            DateValue aggregationDate,
            final ComponentFilterHandler productFilterHandler,
            List<AggregationEventRecord> newAggrRecords, final int maxRecords,
            final AggregationParameters params) throws SQLException,
            IBMSlmException {
        // Counts nodes that produced at least one record, not the records themselves.
        long recordsModifiedCount = 0;
        Map<Long, Map<Node, Map<Date, Map<String, AbstractHWMFilter>>>> productMap = productFilterHandler
                .getComponentFilterMap();

        // Walks every software and node the handler currently holds. This relies on clearNodeData
        // having removed the previous node's data, or its records would be added again.
        for (Long software : productMap.keySet()) {
            // Working with nodes
            HashMap<Node, Map<Date, Map<String, AbstractHWMFilter>>> nodesMap = (HashMap<Node, Map<Date, Map<String, AbstractHWMFilter>>>) productMap
                    .get(software);
            // The cast above fails with ClassCastException if the handler stores a Map type other
            // than HashMap.
            for (Node node : nodesMap.keySet()) {

                // Create the final records for the current node. This could
                // return zero records if the current node has been
                // discarded.
                List<AggregationEventRecord> aggrList = productFilterHandler
                        .createProdNodeRelRecord(node, software,
                                aggregationDate, params.getType());
                if (aggrList.size() == 0) {
                    LT.debug(CLASS_NAME, "writeProdAggrNodeRecordList",
                            "Data for Node: " + node.getId()
                                    + " has not been aggregated");
                    continue;
                }

                newAggrRecords.addAll(aggrList);
                recordsModifiedCount++;
            }
        }
        // The check runs only after a whole node's records are added, so the list can grow well
        // past maxRecords before it is written. Exactly maxRecords does not trigger a write.
        if (newAggrRecords.size() > maxRecords) {
            LT.trace(CLASS_NAME, "writeProdAggrNodeRecordList",
                    "Insert to temp event table");

            insertAggregationRecordList(conn, newAggrRecords, params);
            newAggrRecords.clear();
        }
        return recordsModifiedCount;
    }

    /**
     * Create the newly fetched temporary product inventory record from the next
     * ResultSet row.
     *
     * @param resultSet
     *            The resultset being fetched
     * @return The newly created TempProdInv
     * @throws SQLException
     *             Thrown if an error occurs
     */
    private TempProdInvAggr createTempProdInv(final ResultSet resultSet)
            throws SQLException {
        // Column order must match the select behind stmt: release, product, computer, node, event
        // time, event type.
        int index = 1;
        long releaseId = DBUtility.getLong(resultSet, index++);
        long productId = DBUtility.getLong(resultSet, index++);
        long computerId = DBUtility.getLong(resultSet, index++);
        long nodeId = DBUtility.getLong(resultSet, index++);
        // The timestamp is read as GMT and kept as epoch milliseconds in a plain Date.
        Date eventTime = new Date(DBUtility.getGmtTimestamp(resultSet, index++)
                .getTime());
        byte eventType = DBUtility.getByte(resultSet, index++);
        return new TempProdInvAggr(releaseId, productId, computerId, nodeId,
                eventTime, eventType);
    }

    /**
     * Insert the collection of aggregation record in the temporary aggregation
     * table.
     *
     * @param conn
     *            The connection to the database.
     * @param aggregationRecordList
     *            Records to insert.
     * @param params
     *            common/parameters for RVU and PVU
     * @throws SQLException
     *             Thrown if an error occurs
     */
    private void insertAggregationRecordList(final Connection conn,
            final Collection<AggregationEventRecord> aggregationRecordList,
            final AggregationParameters params) throws SQLException {
        PreparedStatement stmtInsert = null;
        // Records can target different tables, so one prepared statement and batch is kept per
        // table name.
        HashMap<String, PreparedStatement> statements =
                new HashMap<String, PreparedStatement>();

        if (aggregationRecordList.size() > 0) {
            try {

                for (AggregationEventRecord aggRecord : aggregationRecordList) {
                    String tableName = aggRecord.getTableName(params);
                    if (statements.containsKey(tableName)) {
                        stmtInsert = statements.get(tableName);
                    } else {
                        stmtInsert = conn.prepareStatement(aggRecord
                                .getSqlInsertStatement(params));
                        // getTableName is called again here and is expected to return the same
                        // value as tableName above.
                        statements.put(aggRecord.getTableName(params),
                                stmtInsert);
                    }
                    aggRecord.insertIntoStatement(stmtInsert);
                    DBUtility.addBatchUpdate(stmtInsert);
                }
                // Each table's batch is committed separately. If a later batch fails, tables
                // already sent stay committed while the caller still clears nothing, because the
                // exception skips the clear.
                for (PreparedStatement stmt : statements.values()) {
                    DBUtility.sendBatchUpdate(stmt);
                    conn.commit();
                }
            } catch (Exception e) {
                LT.error(CLASS_NAME, "insertAggregationRecordList", e);
                if (e instanceof SQLException) {
                    throw (SQLException) e;
                }
                throw new SQLException(e.getMessage(), e);
            } finally {
                for (PreparedStatement stmt : statements.values()) {
                    DBUtility.close(stmt);
                }
            }
        } else {
            // Nothing to insert
            LT.trace(CLASS_NAME, "insertAggregationRecordList",
                    "Nothing to insert at this step");
        }
    }
}
