package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SessionTmpTable;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.util.aggregation.AggregationType;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LastDatesDAO extends DAO {

    /**
     * constant for the copyright info.
     */
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static final String TABLE_NAME = "ibm.aggr_last_dates";

    private static final String COMPUTER_GROUPS_PLACEHOLDER = "%COMPUTER_GROUPS_PLACEHOLDER%";
    private static final String SQL_DELETE_FOR_COMPUTER_GROUPS = "delete from " + TABLE_NAME + " where report_group_id in " + COMPUTER_GROUPS_PLACEHOLDER;

    /**
     * Table columns for basic queries like insert.
     */
    private static final String TABLE_COLUMNS = "report_group_id,metric_type_id,last_date ";

    /**
     * Insert query statement.
     */
    private static final String SQL_INSERT = "insert into " + TABLE_NAME + " (" + TABLE_COLUMNS + " ) values (?,?,?)";

    /**
     * Update query statement.
     */
    private static final String SQL_UPDATE_LAST_DATE_FOR_METRIC =
        "update " + TABLE_NAME + " set last_date = ? where report_group_id = ? and metric_type_id = ? ";

    /**
     * Find all query statement.
     */
    private static final String SQL_FIND_ALL_FOR_REAGGREGATION =
        "select report_group_id,metric_type_id,last_date from " + TABLE_NAME
        + " order by report_group_id, metric_type_id, last_date ";

    /**
     * Find query statement
     */
    private static final String SQL_FIND_DATE_FOR_METRIC =
        "select last_date from " + TABLE_NAME + " where  report_group_id = ? and metric_type_id = ? ";

    private static final String SQL_FIND_MAX_LAST_DATE_FOR_PROCESSOR_RELATED_METRICS =
        "select max(last_date) from " + TABLE_NAME + " where metric_type_id " + DBUtility.buildInClause(MetricType.processorRelatedMetricIds);

    private static final String SQL_MOVE_BACK_ALL_TO_DATE_FOR_PROCESSOR_RELATED_METRICS =
        " merge into " + TABLE_NAME + " last " +
        " using (          select ? as new_last_day " + fromSysDummy() + " ) tmp " +
        " on          last.metric_type_id " + DBUtility.buildInClause(MetricType.processorRelatedMetricIds) +
        " when matched and           last.last_date > tmp.new_last_day " +
        " then update set          last.last_date = tmp.new_last_day " + semicolonForMSSQL();

    // find the oldest date where the computer was active and at least one of its software products was charged
    private static final String SQL_FIND_MINIMUM_START_TIME_FOR_CHARGED_PRODS =
        "select min(swinv.start_time) from forlmt.software_inventory swinv where swinv.is_charged = 1 and swinv.computer_group_id = ? ";

    private static final String SQL_MERGE_FOR_NEW_COMPUTER_GROUPS = " merge into ibm.aggr_last_dates last_dates " +
        " using ( " +
        " \tselect " +
        "  \t\ttmp1.id as report_group_id, " +
        "  \t\ttmp2.id as metric_id, " +
        "         case when ( cast(? as date) >  " + dateTimeDiff(currentUTCDate(), "-rg.number_of_days_to_aggr", DBTransformUtility.DateDiffType.DAY) + ")" +
        "  \t\t\tthen ? else " +  dateTimeDiff(currentUTCDate(), "-rg.number_of_days_to_aggr", DBTransformUtility.DateDiffType.DAY) +
        " \t\tend as start_date " +
        " \tfrom " + QUERY_PLACEHOLDER_1 + " as tmp1 " +
        " \tjoin " + QUERY_PLACEHOLDER_2 + " as tmp2 on 1=1 " +
        " \tjoin forlmt.computer_groups_v as rg on tmp1.id = rg.id " +
        " ) as tmp " +
        " on last_dates.report_group_id = tmp.report_group_id and last_dates.metric_type_id = tmp.metric_id " +
        " when not matched then   " +
        " insert (report_group_id, metric_type_id, last_date) values (tmp.report_group_id, tmp.metric_id, tmp.start_date)" + semicolonForMSSQL();

    public void deleteForGroups(String surroundedSelect) throws IBMSlmException {
        Connection conn = getConnection();
        try {
        	DBUtility.executeUpdate(SQL_DELETE_FOR_COMPUTER_GROUPS.replace(COMPUTER_GROUPS_PLACEHOLDER, surroundedSelect),
					conn);
        }
        catch (SQLException e) {
            LT.error("LastDatesDAO", "deleteForGroups", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }

    /**
     * Default contructor.
     */
    public LastDatesDAO() {
        super.tableName = TABLE_NAME;
    }

    /**
     * This method will move back the last date column in the DB, if it's
     * value is higher than the new date. If the date if lower - nothing happen.
     *
     * @param newLastAggregatedDay
     *            new date for move back to date
     */
    public void moveBackToDateForHardwareRelatedMetrics(Date newLastAggregatedDay) throws IBMSlmException
    {
        Connection con = null;
        PreparedStatement stmt = null;
        try
        {
            // get connection
            con = getConnection();

            stmt = con.prepareStatement(SQL_MOVE_BACK_ALL_TO_DATE_FOR_PROCESSOR_RELATED_METRICS);

            DBUtility.setDate(stmt, 1, newLastAggregatedDay);

            stmt.executeUpdate();
        }
        catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally
        {
            DBUtility.close(stmt);
        }
    }

    /**
     * Find for particular report group and metric type.
     * @param computerGroupId computer or group id
     * @param metricTypeId metric type id
     * @return last date record or null if not found
     */
    public LastDateVO findLastDateForMetric(Long computerGroupId, short metricTypeId) throws IBMSlmException {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LastDateVO result = null;
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(SQL_FIND_DATE_FOR_METRIC);
            DBUtility.setLong(stmt, 1, computerGroupId);
            DBUtility.setShort(stmt, 2, metricTypeId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // ret value is Timestamp, so I will change it to the date
                Date lastAggregatedDay = DBUtility.getGmtTimestampAsDate(rs, 1);
                result = new LastDateVO(computerGroupId, metricTypeId, lastAggregatedDay);
                result.setMetricTypeId(metricTypeId);
            }
        }
        catch (SQLException e) {
            LT.error("findLastDateForMetric", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return result;
    }

    /**
     * This method will return the maximum last date of the processor related
     * metrics from last dates table.
     * @return max last date or null if none is found
     *
     * @throws IBMSlmException
     *             in case of an error occurring during operation
     */
    public Date findMaxLastDateForHardwareMetrics() throws IBMSlmException
    {
           Connection connection = null;
        // do requested select
        Statement stmt = null;
        // temp result from the database
        ResultSet rs = null;
        // return value of the method
        Date result = null;
        try
        {
            // get connection
            connection = getConnection();
            // prepare for select
            stmt = connection.createStatement();
            // find max last date of the processor related metrics
            rs = stmt.executeQuery(SQL_FIND_MAX_LAST_DATE_FOR_PROCESSOR_RELATED_METRICS);
            // if result do not have next it is empty..
            if (!rs.next())
            {
                return null;
            }

            result = DBUtility.getGmtTimestamp(rs, 1);
        }
        catch (SQLException e)
        {
            LT.error("findMinLastDate", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally
        {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        // return result
        return result;
    }

    /**
     * This method will return all dates from last dates table. If the table is empty
     * it will return empty map.
     * @return last dates for all groups and metrics
     *
     * @throws IBMSlmException
     *             in case of an error occurring during operation
     */
    public Map<Long, Map<AggregationType, Long>> findAllLastDatesForReaggregation() throws IBMSlmException
    {
           Connection connection = null;
        // do requested select
        PreparedStatement stmt = null;
        // temp result from the database
        ResultSet rs = null;
        // return value of the method
        Map<Long, Map<AggregationType, Long>> result = new HashMap<Long, Map<AggregationType, Long>>();
        try
        {
            // get connection
            connection = getConnection();
            // prepare for select
            stmt = connection.prepareStatement(SQL_FIND_ALL_FOR_REAGGREGATION);
            rs = stmt.executeQuery();

            while(rs.next()){
                Long reportGroupId = DBUtility.getLong(rs, 1);
                AggregationType at = MetricType.getInstanceByValue(DBUtility.getShort(rs, 2)).getAggregationType();
                // ret value is Timestamp, so it is changed to millis of the day
                Long lastAggregatedDay = DateUtil.getTimeInMilisFromDateWithTrimedHours(DBUtility.getGmtTimestamp(rs, 3));

                if(result.get(reportGroupId) == null){
                    // group doesn't exist in the map yet
                    Map<AggregationType, Long> map = new HashMap<AggregationType, Long>();
                    map.put(at, lastAggregatedDay);
                    result.put(reportGroupId, map);
                }else{
                    // group exists in the map, so just update its map
                    result.get(reportGroupId).put(at, lastAggregatedDay);
                }
            }

        }
        catch (SQLException e)
        {
            LT.error("findAllLastDatesForReaggregation", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally
        {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        // return result
        return result;
    }

    /**
     * Updates last date for particular report group and metric type.
     * @param computerGroupId computer or group id
     * @param metricTypeId metric type id
     * @param lastDate last aggregated day
     */
    public void updateLastDateForMetric(Long computerGroupId, long metricTypeId, Date lastDate) throws IBMSlmException {
        Connection connection = null;
        PreparedStatement stmt = null;
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(SQL_UPDATE_LAST_DATE_FOR_METRIC);
            DBUtility.setDate(stmt, 1, lastDate);
            DBUtility.setLong(stmt, 2, computerGroupId);
            DBUtility.setLong(stmt, 3, metricTypeId);
            stmt.executeUpdate();
        }
        catch (SQLException e) {
            LT.error("updateLastDateForMetric", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally {
            DBUtility.close(stmt);
        }
    }

    /**
     * Returns the minimum of {@code SOFTWARE_INVENTORY.START_TIME} that have {@code SOFTWARE_INVENTORY.IS_CHARGED = true}
     * @param computerGroupId computer or group id
     * @return the DateTime or null if no such software exists
     * @throws IBMSlmException in case of an error
     */
    public Date findMinimumStartDateForChargedProducts(Long computerGroupId) throws IBMSlmException {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date result = null;
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(SQL_FIND_MINIMUM_START_TIME_FOR_CHARGED_PRODS);
            DBUtility.setLong(stmt, 1, computerGroupId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = DBUtility.getDate(rs, 1);
            }
        }
        catch (SQLException e) {
            LT.error("findMinimumStartDateForAggregation", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return result;
    }

    /**
     * Creates VO from the result set.
     *
     * @param rset
     *            result set from query
     *
     * @return created VO object
     */
    @Override
    protected PersistentVO createVOFromResultSet(ResultSet rset) throws SQLException {
        // index for the sql data retrieval
        int i = 1;
        long oid = DBUtility.getLong(rset, i++);
        long reportGroupId = DBUtility.getLong(rset, i++);
        short metricTypeId = DBUtility.getShort(rset, i++);
        Date lastAggregatedDay = DBUtility.getGmtTimestamp(rset, i++);

        LastDateVO mvo = new LastDateVO(reportGroupId, metricTypeId, lastAggregatedDay);
        mvo.setOid(oid);

        return mvo;
    }

    /**
     * Merges groupIds and metricTypeIds to this table.
     *
     * @param groups to aggregate
     */
    public void mergeNewGroups(Set<IBMAggregationGroup> groups) throws IBMSlmException {
        if (groups.size() > 0) {
            // use table with groups
            // use table with all metrics
            Connection conn = getConnection();

            PreparedStatement stmt = null;
            try {
                try (SessionTmpTable groupIds =
                    new SessionTmpTable(conn,
                    groupIdsFromSet(groups))) {
                    try (SessionTmpTable metricIds =
                        new SessionTmpTable(conn,
                        MetricType.allAggregableMetricIds)) {
                        stmt = conn.prepareStatement(SQL_MERGE_FOR_NEW_COMPUTER_GROUPS.replace(QUERY_PLACEHOLDER_1, groupIds.getTableName()).replace(QUERY_PLACEHOLDER_2, metricIds.getTableName()));
                        DBUtility.setDate(stmt, 1, ILMTCoreSettings.getInstance().getDbCreationDay());
                        DBUtility.setDate(stmt, 2, ILMTCoreSettings.getInstance().getDbCreationDay());
						DBUtility.executeUpdate(stmt);
                    }
                }
            }
            catch (SQLException e) {
                LT.error("LastDatesDAO", "deleteForGroups", e);
                throw SqlUtility.sqlToIBMSlmException(e);
            }
            finally {
                DBUtility.close(stmt);
            }
        }
    }

    /**
     * Collects the computer group ids of the given groups.
     *
     * @param groups aggregation groups
     * @return set of computer group ids
     */
    private Set<Long> groupIdsFromSet(Set<IBMAggregationGroup> groups) {
        Set<Long> result = new HashSet<Long>();
        for (IBMAggregationGroup g : groups) {
            result.add(g.getComputerGroupId());
        }
        return result;
    }

    /**
     * Prepares statements for insertion into database.
     *
     * @param con connection to the database
     * @param pVOs collection of VO objects
     *
     * @throws IBMSlmException
     *             in case of an error occurring during operation
     */
    @Override
    protected void doInsert(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException {
        PreparedStatement stmt = null;
        try {

            stmt = con.prepareStatement(SQL_INSERT);
            // for each vo set atributes into the statement
            for (PersistentVO pVO : pVOs) {
                LastDateVO lsVO = null;
                if (pVO instanceof LastDateVO) {
                    lsVO = (LastDateVO) pVO;
                    DBUtility.setLong(stmt, 1, lsVO.getGroupId());
                    DBUtility.setLong(stmt, 2, lsVO.getMetricTypeId());
                    DBUtility.setDate(stmt, 3, lsVO.getLastAggregatedDay());
                    // execute query
                    DBUtility.executeUpdate(stmt);
                } else {
                    throw objectTypeIncorrectSlmException();
                }
            }
        } catch (SQLException e) {
            LT.error("doInsert", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }

    /**
     * This class represents DB record in the following table: <br>
     * AGGR_LAST_DATES.
     */
    public static class LastDateVO extends PersistentVO {
        private long groupId;
        private long metricTypeId;
        private Date lastAggregatedDay;

        public LastDateVO() {
        }

        public LastDateVO(long groupId, long metricTypeId, Date lastAggregatedDay) {
            this.groupId = groupId;
            this.metricTypeId = metricTypeId;
            this.lastAggregatedDay = lastAggregatedDay;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("LastDateVO: ");
            sb.append("oid=");
            sb.append(this.oid);
            sb.append(", ");

            sb.append("groupId=");
            sb.append(this.groupId);
            sb.append(", ");

            sb.append("metricTypeId=");
            sb.append(this.metricTypeId);
            sb.append(", ");

            sb.append("lastAggregatedDay=");
            sb.append(this.lastAggregatedDay);

            sb.append(".");
            return sb.toString();
        }


        /**
         * sets the object oid.
         *
         * @param oid
         *            object oid
         */
        @Override
        public void setOid(long oid) {
            this.oid = oid;
        }

        /**
         * Returns groupId.
         *
         * @return groupId
         */
        public long getGroupId() {
            return groupId;
        }

        /**
         * Sets groupId.
         *
         * @param groupId
         *            new value to set
         */
        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        /**
         * Returns metricTypeId.
         *
         * @return metricTypeId
         */
        public long getMetricTypeId() {
            return metricTypeId;
        }

        /**
         * Sets metricTypeId.
         *
         * @param metricTypeId
         *            new value to set
         */
        public void setMetricTypeId(long metricTypeId) {
            this.metricTypeId = metricTypeId;
        }

        /**
         * Returns lastAggregatedDay.
         *
         * @return lastAggregatedDay
         */
        public Date getLastAggregatedDay() {
            return lastAggregatedDay;
        }

        /**
         * Sets lastAggregatedDay.
         *
         * @param lastAggregatedDay
         *            new value to set
         */
        public void setLastAggregatedDay(Date lastAggregatedDay) {
            this.lastAggregatedDay = lastAggregatedDay;
        }

    }
}
