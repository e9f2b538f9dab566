/*
 * Keeps a working table of metric quantities for one report group, and finds the quantities in
 * force at each high-water-mark time. prepareTable drops and recreates the table. Rows arrive in
 * one of two ways: a batch insert of AggregatedMetricTempVO objects, or an INSERT…SELECT that
 * copies PVU or virtual processor core rows from a per-group table, keeping those whose interval
 * overlaps a pending entry in adm.aggr_pending_icp. getBundleIdsToAggregate and fetchEvents then
 * join the table with the per-group HWM time table for a time window. prepareTable, dropTable and
 * insertRecordsToTemp use the caller's Connection, while the copy and read methods get their own.
 */
package com.ibm.ilmt.core.aggregation.dao;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedHWMTimeDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricPvuDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricRvuDAO;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manipulation with ADM.AGGREGATED_METRIC_TEMP table.
 *
 */
public class AggregatedMetricTempDAO extends DAO {

    private static final String CLASSNAME = AggregatedMetricTempDAO.class.getName();
    
    /**
     * Fixed table name shared by every statement here; rows of different groups share it and are
     * told apart only by computer_group_id.
     */
    private static final String TABLE_NAME = "adm.aggregated_metric_temp";
    
    /**
     * Token that the read methods replace with the per-group HWM time table name before preparing;
     * a table name cannot be bound as a parameter.
     */
    private static final String TABLE_CLAUSE = "%TABLE_CLAUSE%";

    /**
     * Create table adm.aggregated_metric_temp.
     */
    private static final String SQL_CREATE_TMP_TABLE =
        createTable(TABLE_NAME, 
                " (" +
                "  computer_group_id  BIGINT    NOT NULL," +
                "  bundle_id          BIGINT    NOT NULL," +
                "  product_id         BIGINT    NOT NULL," +
                "  metric_id          SMALLINT  NOT NULL," +
                "  quantity           BIGINT    NOT NULL," +
                "  start_time         DATE      NOT NULL," +
                "  end_time           DATE      NOT NULL" +
                " ) ", " not logged initially");
    
    
    /**
     * The order of this list sets the parameter positions that fillStatementFromMetricTempVO
     * binds, from 1 (group) to 7 (end time).
     */
    private static final String ALL =
        " computer_group_id, " +
        " bundle_id, " +
        " product_id, " +
        " metric_id, " +
        " quantity, " +
        " start_time, " +
        " end_time ";
    
    private static final String SQL_INSERT_TEMP =
        " INSERT INTO " + TABLE_NAME + " ( " +
                         ALL +
        " ) VALUES (?, ?, ?, ?, ?, ?, ?) ";
    
    /**
     * A bundle is returned when at least one of its rows covers an HWM time inside [lastDay,
     * nextDay); coverage includes both ends. Example: a row with start 1 and end 10 matches HWM
     * times 1 through 10, and HWM time 10 counts only if it is less than nextDay.
     */
    private static final String SQL_FIND_BUNDLE_IDS_FOR_DATE =
        " SELECT DISTINCT " +
        "   metric.bundle_id " +
        " FROM " + TABLE_NAME + " metric " +
        " JOIN " + TABLE_CLAUSE + " hwm ON " +
        "   metric.bundle_id = hwm.bundle_id AND " +
        "   metric.product_id = hwm.product_id AND " +
        "   metric.metric_id = hwm.metric_type_id AND " +
        "   metric.start_time <= hwm.hwm_time AND " +
        "   metric.end_time >= hwm.hwm_time " +
        " WHERE " +
        "   metric.computer_group_id = ? AND " +
        "   hwm.hwm_time >= ? AND " +
        "   hwm.hwm_time < ? ";
    
    /**
     * Same join and window as the bundle query, narrowed to one bundle. DISTINCT runs over
     * (hwm_time, product, metric, quantity), so two rows with quantity 4 for the same product and
     * metric at one HWM time give one event of 4, not two. Column order must match
     * createMetricEventVOFromResultSet.
     */
    private static final String SQL_GET_AGGREGATED_EVENTS = 
        " SELECT DISTINCT " +
        "   hwm.hwm_time, " +
        "   metric.product_id, " +
        "   metric.metric_id, " +
        "   metric.quantity " +
        " FROM " + TABLE_NAME + " metric " +
        " JOIN " + TABLE_CLAUSE + " hwm ON " +
        "   metric.bundle_id = hwm.bundle_id AND " +
        "   metric.product_id = hwm.product_id AND " +
        "   metric.metric_id = hwm.metric_type_id AND " +
        "   metric.start_time <= hwm.hwm_time AND " +
        "   metric.end_time >= hwm.hwm_time " +
        " WHERE " +
        "   metric.computer_group_id = ? AND " +
        "   metric.bundle_id = ? AND " +
        "   hwm.hwm_time >= ? AND " +
        "   hwm.hwm_time < ? ";

    /**
     * Placeholder 0 becomes the per-group PVU table and placeholder 1 the group id, which is both
     * the inserted computer_group_id and the icp filter. A source row is kept when its interval
     * overlaps a pending icp interval for the same product (start <= icp end and end >= icp
     * start). Without DISTINCT, a row overlapping two pending entries is inserted twice. The
     * quantity comes from the pvus column.
     */
    private static final String SQL_MOVE_PVU_RECORDS =
    " insert into " + TABLE_NAME + " ( " + 
        " computer_group_id, " +
        " bundle_id, " +
        " product_id, " +
        " metric_id, " +
        " quantity, " +
        " start_time, " +
        " end_time " + 
        " ) " +
        " SELECT " + "%QUERY_PLACEHOLDER_1%" + ", " + 
        "   amp.bundle_id, " + 
        "   amp.product_id, " + 
        "   amp.metric_type_id, " + 
        "   amp.pvus, " + 
        "   amp.start_time, " + 
        "   amp.end_time " +     
        " FROM " + "%QUERY_PLACEHOLDER_0%" + " amp " + 
        " JOIN " +
        " adm.aggr_pending_icp " +
        " icp ON " +
        "   icp.product_id = amp.product_id AND " + 
        "   amp.metric_type_id IN (" + MetricType.PVU_FULL_CAP.getId() + "," + MetricType.PVU_SUB_CAP.getId() + ") AND " + 
        "   amp.start_time <= icp.end_date AND " + 
        "   amp.end_time >= icp.start_date " + 
        " WHERE icp.report_group_id = " + "%QUERY_PLACEHOLDER_1%" +
        " ORDER BY amp.bundle_id, amp.product_id, amp.metric_type_id, amp.start_time ";

    /**
     * @param computerGroupId
     * @throws IBMSlmException
     */
    public void movePVURecords(final Long computerGroupId) throws IBMSlmException {
        // The source table name is derived from the group id, so each group reads its own PVU
        // table.
        final String tmpAMPTableName = IBMAggregatedMetricPvuDAO.getTableNameStatic(computerGroupId); 

        // Both placeholders are replaced as text; computerGroupId must not be null, because
        // toString is called on it.
        final String sql = SQL_MOVE_PVU_RECORDS
                .replace("%QUERY_PLACEHOLDER_0%", tmpAMPTableName)
                .replace("%QUERY_PLACEHOLDER_1%", computerGroupId.toString());

        update(sql);
    }
    
    /**
     * Same shape as the PVU copy, but only the virtual processor core metric type is selected, and
     * the quantity column is copied as is.
     */
    private static final String SQL_MOVE_VPC_RECORDS =
            " insert into " + TABLE_NAME + " ( " + 
                " computer_group_id, " +
                " bundle_id, " +
                " product_id, " +
                " metric_id, " +
                " quantity, " +
                " start_time, " +
                " end_time " + 
                " ) " +
                " SELECT " + "%QUERY_PLACEHOLDER_1%" + ", " + 
                "   amp.bundle_id, " + 
                "   amp.product_id, " + 
                "   amp.metric_type_id, " + 
                "   amp.quantity, " + 
                "   amp.start_time, " + 
                "   amp.end_time " +     
                " FROM " + "%QUERY_PLACEHOLDER_0%" + " amp " + 
                " JOIN " +
                " adm.aggr_pending_icp " +
                " icp ON " +
                "   icp.product_id = amp.product_id AND " + 
                "   amp.metric_type_id IN (" + MetricType.VIRTUAL_PROCESSOR_CORE.getId() + ") AND " + 
                "   amp.start_time <= icp.end_date AND " + 
                "   amp.end_time >= icp.start_date " + 
                " WHERE icp.report_group_id = " + "%QUERY_PLACEHOLDER_1%" +
                " ORDER BY amp.bundle_id, amp.product_id, amp.metric_type_id, amp.start_time ";

    /**
     * @param computerGroupId
     * @throws IBMSlmException
     */
    public void moveVPCRecords(final Long computerGroupId) throws IBMSlmException {
        // The source table name comes from the RVU DAO, not the PVU DAO, for the same group id.
        final String tmpAMVTableName = IBMAggregatedMetricRvuDAO.getTableNameStatic(computerGroupId); 

        final String sql = SQL_MOVE_VPC_RECORDS
                .replace("%QUERY_PLACEHOLDER_0%", tmpAMVTableName)
                .replace("%QUERY_PLACEHOLDER_1%", computerGroupId.toString());

        update(sql);
    }

    
    /**
     * @param connection
     * @throws IBMSlmException
     */
    public void prepareTable(final Connection connection)
                            throws IBMSlmException {
        try {
            // Dropping first means the create does not meet an existing table, and every
            // preparation starts with an empty table.
            dropTable(connection);
            DBUtility.executeStatement(connection, SQL_CREATE_TMP_TABLE);
        } catch (SQLException sqle) {
            // Any SQL failure in the drop or the create is rethrown as the product's own exception
            // type.
            throw SqlUtility.sqlToIBMSlmException(sqle);
        }
    }
    
    /**
     * Drop temporary table.
     * @param connection
     * @throws IBMSlmException
     */
    public void dropTable(final Connection connection) 
                         throws IBMSlmException {
        DBUtility.dropTable(TABLE_NAME, connection, true);
    }

    /**
     * Insert aggregated metric records into temporary table.
     * @param connection
     * @param voList list of aggregated metric objects
     * @throws IBMSlmException
     */
    public void insertRecordsToTemp(final Connection connection,
                                    final List<AggregatedMetricTempVO> voList)
                                     throws IBMSlmException {

        // An empty list returns before any statement is prepared, so nothing goes to the database.
        if (voList.isEmpty()) {
            return;
        }
        
        try {
            // try-with-resources closes the statement even when binding or the batch fails.
            try (PreparedStatement stmt = connection
                    .prepareStatement(SQL_INSERT_TEMP)) {
    
                for (final AggregatedMetricTempVO vo : voList) {
                    // Each object is bound in column order and queued; the rows are sent together
                    // only after the loop.
                    fillStatementFromMetricTempVO(stmt, vo);
                    DBUtility.addBatchUpdate(stmt);
                }
    
                DBUtility.sendBatchUpdate(stmt);
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }
    
    /**
     * Fetch set of unique bundle IDs from temporary table
     * for given report group ID and time frame.
     * @param computerGroupId required report group ID
     * @param lastDay start time of the computed HWM period.
     * @param nextDay end time of the computed HWM period.
     * @return set of unique bundle IDs.
     * @throws IBMSlmException when error occurs
     */
    public Set<Long> getBundleIdsToAggregate(final long computerGroupId,
                                             final Date lastDay,
                                             final Date nextDay
                                             ) throws IBMSlmException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int i;

        // A set drops repeated bundle ids, so each bundle is returned once, as the SELECT DISTINCT
        // also ensures.
        Set<Long> result = new HashSet<>();
    
        try {
            Connection con = getConnection();
            // The per-group HWM table name is put into the text before preparing, since
            // identifiers cannot be bound.
            stmt = con.prepareStatement(SQL_FIND_BUNDLE_IDS_FOR_DATE
                                        .replace(TABLE_CLAUSE, IBMAggregatedHWMTimeDAO.getTableNameStatic(Long.valueOf(computerGroupId))));
            
            i = 1;
    
            // Binding order follows the placeholders: group id, inclusive lower bound, exclusive
            // upper bound.
            DBUtility.setLong(stmt, i++, computerGroupId);
            DBUtility.setGmtTimestamp(stmt, i++, lastDay);
            DBUtility.setGmtTimestamp(stmt, i++, nextDay);
    
            rs = stmt.executeQuery();
            while (rs.next()) {
                result.add(DBUtility.getLong(rs, 1));
            }
            
        } catch (SQLException e) {
            // The message is logged here before the exception is converted and rethrown.
            LT.error(e.getLocalizedMessage());
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            // The result set and statement are closed in finally on success and on failure; the
            // connection from getConnection is not closed here.
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        
        return result;
    }
    
    /**
     * Returns the distinct events of one bundle for the window. It uses the same join and bounds
     * as getBundleIdsToAggregate, so the two methods line up for the same group and window. Events
     * are read in database order; the statement has no ORDER BY.
     */
    public List<AggregatedMetricEventVO> fetchEvents(
                                long computerGroupId, long bundleId,
                                Date lastDay, Date nextDay) throws IBMSlmException
    {
        final String METHOD = "fetchEvents";
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final long st = System.currentTimeMillis();
        final List<AggregatedMetricEventVO> result = new ArrayList<>();
        
        try {
            // The connection comes from DbAccess rather than the inherited getConnection used by
            // getBundleIdsToAggregate.
            stmt = DbAccess.getConnection().prepareStatement(SQL_GET_AGGREGATED_EVENTS
                    .replace(TABLE_CLAUSE, IBMAggregatedHWMTimeDAO.getTableNameStatic(Long.valueOf(computerGroupId))));

            int i = 1;
            
            // Four parameters in placeholder order: group, bundle, window start (inclusive),
            // window end (exclusive).
            DBUtility.setLong(stmt, i++, computerGroupId);
            DBUtility.setLong(stmt, i++, bundleId);
            DBUtility.setGmtTimestamp(stmt, i++, lastDay);
            DBUtility.setGmtTimestamp(stmt, i++, nextDay);
            
            rs = stmt.executeQuery();

            while (rs.next()) {
                result.add(createMetricEventVOFromResultSet(rs));
            }
            // Elapsed time covers statement preparation, the query and mapping all rows.
            LT.trace(CLASSNAME, METHOD, "Read products in total time: " + (System.currentTimeMillis() - st)
                                        + " ms.");
            
        } catch (SQLException e) {
            DBUtility.traceSQLException(e, "Error when fetching events for HWM calculations.");
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
            DBUtility.close(rs);
        }

        return result;
    }
    
    /**
     * Parameter indexes follow the ALL column list; the int quantity is bound through setLong into
     * the BIGINT column, and the times through setGmtTimestamp into DATE columns.
     */
    protected void fillStatementFromMetricTempVO(final PreparedStatement stmt,
                                                 final AggregatedMetricTempVO vo) 
                                                 throws SQLException {
        int i = 1;
        
        DBUtility.setLong(stmt, i++, vo.getComputerGroupId());
        DBUtility.setLong(stmt, i++, vo.getBundleId());
        DBUtility.setLong(stmt, i++, vo.getProductId());
        DBUtility.setShort(stmt, i++, vo.getMetricId());
        DBUtility.setLong(stmt, i++, vo.getQuantity());
        DBUtility.setGmtTimestamp(stmt, i++, vo.getStartTime());
        DBUtility.setGmtTimestamp(stmt, i++, vo.getEndTime());
    }

    /**
     * Reads columns by position in the SELECT order of SQL_GET_AGGREGATED_EVENTS. The BIGINT
     * quantity is narrowed to int by a cast, so a value above the int range wraps. Example:
     * 3000000000 becomes -1294967296.
     */
    protected AggregatedMetricEventVO createMetricEventVOFromResultSet(final ResultSet rs)
              throws SQLException
    {
        int i = 1;
        final Timestamp eventTime = DBUtility.getGmtTimestamp(rs, i++);
        final long productId = DBUtility.getLong(rs, i++);
        final short metricId = DBUtility.getShort(rs, i++);
        final int quantity = (int) DBUtility.getLong(rs, i++);
        return new AggregatedMetricEventVO(eventTime, productId, metricId, quantity);
    }
    

    /**
     * One mutable row of the temporary table, as bound by insertRecordsToTemp; all fields start at
     * zero or null until set.
     */
    public static class AggregatedMetricTempVO {
        private long computerGroupId;
        private long bundleId;
        private long productId;
        private short metricId;
        /**
         * Kept as int even though the column is BIGINT, so batch inserts never write values beyond
         * the int range.
         */
        private int quantity;
        /**
         * Start and end bound the interval matched against HWM times; both ends count, since the
         * joins use <= and >=.
         */
        private Timestamp startTime;
        private Timestamp endTime;
    
        /**
         * @return the computerGroupId
         */
        public long getComputerGroupId() {
            return computerGroupId;
        }
    
        /**
         * @param computerGroupId the computerGroupId to set
         */
        public void setComputerGroupId(final long computerGroupId) {
            this.computerGroupId = computerGroupId;
        }
    
        /**
         * @return the bundleId
         */
        public long getBundleId() {
            return bundleId;
        }
    
        /**
         * @param bundleId the bundleId to set
         */
        public void setBundleId(final long bundleId) {
            this.bundleId = bundleId;
        }
    
        /**
         * @return the productId
         */
        public long getProductId() {
            return productId;
        }
    
        /**
         * @param productId the productId to set
         */
        public void setProductId(final long productId) {
            this.productId = productId;
        }
    
        /**
         * @return the metricId
         */
        public short getMetricId() {
            return metricId;
        }
    
        /**
         * @param metricId the metricId to set
         */
        public void setMetricId(final short metricId) {
            this.metricId = metricId;
        }
    
        /**
         * @return the quantity
         */
        public int getQuantity() {
            return quantity;
        }
    
        /**
         * @param quantity the quantity to set
         */
        public void setQuantity(final int quantity) {
            this.quantity = quantity;
        }
    
        /**
         * @return the startTime
         */
        public Timestamp getStartTime() {
            return startTime;
        }
    
        /**
         * @param startTime the startTime to set
         */
        public void setStartTime(final Timestamp startTime) {
            this.startTime = startTime;
        }
    
        /**
         * @return the endTime
         */
        public Timestamp getEndTime() {
            return endTime;
        }
    
        /**
         * @param endTime the endTime to set
         */
        public void setEndTime(final Timestamp endTime) {
            this.endTime = endTime;
        }
    
        /**
         * Lists every field in declaration order, for logging.
         */
        @Override
        public String toString() {
            return "AggregatedMetricTempVO [computerGroupId=" + computerGroupId
                  + ", bundleId=" + bundleId
                  + ", productId=" + productId
                  + ", metricId=" + metricId
                  + ", quantity=" + quantity
                  + ", startTime=" + startTime
                  + ", endTime=" + endTime
                  + "]";
        }
    }
    
    /**
     * Immutable result row of fetchEvents: the HWM time a quantity was in force, with its product
     * and metric.
     */
    public static class AggregatedMetricEventVO {
        /**
         * Holds the hwm_time of the joined HWM table, not the row's start or end time.
         */
        private final Timestamp eventTime;
        private final long productId;
        private final short metricId;
        private final int quantity;
        
        public AggregatedMetricEventVO(final Timestamp eventTime, 
                                       final long productId, 
                                       final short metricId, 
                                       final int quantity
                                       ) {
            this.eventTime = eventTime;
            this.productId =productId;
            this.metricId = metricId;
            this.quantity = quantity;
        }

        /**
         * @return the eventTime
         */
        public Timestamp getEventTime() {
            return eventTime;
        }

        /**
         * @return the productId
         */
        public long getProductId() {
            return productId;
        }

        /**
         * @return the metricId
         */
        public short getMetricId() {
            return metricId;
        }

        /**
         * @return the quantity
         */
        public int getQuantity() {
            return quantity;
        }

        @Override
        public String toString() {
            return "AggregatedMetricEventVO ["
                    + "eventTime=" + eventTime
                    + ", productId=" + productId
                    + ", metricId=" + metricId
                    + ", quantity=" + quantity
                    + "]";
        }
    }
}
