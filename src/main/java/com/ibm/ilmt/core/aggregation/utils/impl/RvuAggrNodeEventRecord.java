/*
 * Reads product-node aggregation events back from the aggregated temporary table and turns
 * consecutive events into deltas. A caller first runs the product statement to get the distinct
 * products. For each product it runs the event statement and builds one record per row. It then
 * passes each newer record the previously held one through computeDeltasAndUpdateRecord, which
 * fills a full-capacity and a sub-capacity RvuHWM holder and advances the held record to the newer
 * values.
 */
package com.ibm.ilmt.core.aggregation.utils.impl;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.core.aggregation.IBMAggregationHandler;
import com.ibm.ilmt.core.aggregation.utils.IHWM;
import com.ibm.ilmt.core.aggregation.utils.INodeEventRecord;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.dao.aggregation.PrdNodeAggrEventDAO;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class RvuAggrNodeEventRecord implements INodeEventRecord
{

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * The placeholder is substituted with String.replaceAll, so the resolved table name acts as a
     * regex replacement string and must not contain a dollar sign or backslash.
     */
    private static final String TABLE_PLACEHOLDER = "%tableName%";

    private static final String SQL_GET_ALL_PRODS_AGGREGATION = " select distinct prod_id from " + TABLE_PLACEHOLDER;

    /**
     * Selects six columns in the order the ResultSet constructor reads them by index; the PVU
     * columns are not read.
     */
    private static final String SQL_GET_ALL_EVENTS_PART1 = "select "
                                                           + " event_time, prod_id, node_id, hwm_cores_full, hwm_cores_sub, no_of_agents "
                                                           + " from " + TABLE_PLACEHOLDER + " where prod_id = ? ";

    /**
     * Ordering by event time makes successive rows chronological, which the delta computation
     * relies on.
     */
    private static final String SQL_GET_ALL_EVENTS_AGGREGATION = SQL_GET_ALL_EVENTS_PART1 + " order by event_time";

    private Long productId;

    private Timestamp eventTime;

    private Long nodeId;

    private int hwmCoresFull;

    private int hwmCoresSub;

    private int numberOfAgents;

    public RvuAggrNodeEventRecord()
    {
    }

    /**
     * Used only by clone, and it leaves productId null.
     */
    private RvuAggrNodeEventRecord(Timestamp eventTime, Long nodeId, int full, int sub, int numberOfAgents)
    {
        this.eventTime = eventTime;
        this.nodeId = nodeId;
        this.hwmCoresFull = full;
        this.hwmCoresSub = sub;
        this.numberOfAgents = numberOfAgents;
    }

    public RvuAggrNodeEventRecord(ResultSet rs) throws SQLException
    {
        // Reads columns 1 to 6 of the current row, so the caller must already have advanced the
        // ResultSet, and the select must keep its column order.
        int i = 1;
        eventTime = DBUtility.getGmtTimestamp(rs, i++);
        productId = DBUtility.getLong(rs, i++);
        nodeId = DBUtility.getLong(rs, i++);
        hwmCoresFull = DBUtility.getInteger(rs, i++);
        hwmCoresSub = DBUtility.getInteger(rs, i++);
        numberOfAgents = DBUtility.getInteger(rs, i++);

    }

    @Override
    public PreparedStatement prepareAndFillSelectAllEventsStatement(Connection con, long prodId,
            IBMAggregationGroup intGroup, AggregationType aggType, boolean isReaggregation) throws SQLException
    {
        PreparedStatement ps = null;

        ps = con.prepareStatement(SQL_GET_ALL_EVENTS_AGGREGATION.replaceAll(TABLE_PLACEHOLDER, IBMAggregationHandler
                .getAggregatedTableName(PrdNodeAggrEventDAO.TEMP_NODE_AGGR_EVENT, intGroup, aggType,
                        isReaggregation)));

        // The product id fills the single placeholder in the where clause; the caller owns the
        // returned statement and must close it.
        DBUtility.setLong(ps, 1, prodId);

        return ps;
    }

    @Override
    public PreparedStatement prepareAndFillSelectAllProductsStatement(Connection con, IBMAggregationGroup intGroup,
            AggregationType aggType, boolean isReaggregation) throws SQLException
    {
        PreparedStatement ps = null;
        ps = con.prepareStatement(SQL_GET_ALL_PRODS_AGGREGATION.replaceAll(TABLE_PLACEHOLDER, IBMAggregationHandler
                .getAggregatedTableName(PrdNodeAggrEventDAO.TEMP_NODE_AGGR_EVENT, intGroup, aggType,
                        isReaggregation)));

        return ps;
    }

    @Override
    public INodeEventRecord computeDeltasAndUpdateRecord(INodeEventRecord curr, IHWM fullCapDelta, IHWM subCapDelta)
    {
        // Here this record is the newer event and curr is the previously held state; both delta
        // holders must be RvuHWM, or the casts fail.
        RvuAggrNodeEventRecord prev = (RvuAggrNodeEventRecord) curr;
        RvuHWM currFullDelta = (RvuHWM) fullCapDelta;
        RvuHWM currSubDelta = (RvuHWM) subCapDelta;

        // With no previous state, the deltas are this record's absolute values, and null is
        // returned.
        if (prev == null)
        {
            currFullDelta.setCores(hwmCoresFull);
            currFullDelta.setNumberOfAgents(numberOfAgents);

            currSubDelta.setCores(hwmCoresSub);
            currSubDelta.setNumberOfAgents(numberOfAgents);

        }
        else
        {
            // Example: previous full cores 4 and agents 2, with this record at full cores 6 and
            // agents 1, gives a full delta of 2 cores and -1 agents; the sub delta gets the same
            // agent difference.
            currFullDelta.setCores(hwmCoresFull - prev.getHwmCoresFull());
            currFullDelta.setNumberOfAgents(numberOfAgents - prev.getNumberOfAgents());

            currSubDelta.setCores(hwmCoresSub - prev.getHwmCoresSub());
            currSubDelta.setNumberOfAgents(numberOfAgents - prev.getNumberOfAgents());

            // The previous record is updated in place to this record's counts but keeps its own
            // event time and node id.
            prev.setHwmCoresFull(hwmCoresFull);
            prev.setHwmCoresSub(hwmCoresSub);
            prev.setNumberOfAgents(numberOfAgents);
        }

        return prev;

    }

    @Override
    public boolean isZero()
    {
        /* Zero if neither cores nor number of agents are positive */
        if (hwmCoresFull > 0 || hwmCoresSub > 0 || numberOfAgents > 0)
        {
            return false;
        }
        // Negative values do not count as positive, so a record whose counts are all zero or below
        // is zero.
        return true;
    }

    public boolean isExcluded()
    {
        // Example: 3 agents with full and sub cores both 0 is excluded, even though isZero is
        // false for it; a record with no agents is never excluded.
        if (numberOfAgents > 0)
        {
            /* Only excluded if the number of agents > 0 but cores are zero */
            if (hwmCoresFull <= 0 && hwmCoresSub <= 0)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public Object clone()
    {
        // Copies the timestamp and node id into new objects so the clone can change independently;
        // productId is not carried over, and eventTime and nodeId must be set or this fails.
        RvuAggrNodeEventRecord r = new RvuAggrNodeEventRecord((Timestamp) this.eventTime.clone(), new Long(
                this.nodeId.longValue()), this.hwmCoresFull, this.hwmCoresSub, this.numberOfAgents);

        return r;
    }

    @Override
    public Timestamp getEventTime()
    {
        return eventTime;
    }

    public void setEventTime(Timestamp eventTime)
    {
        this.eventTime = eventTime;
    }

    @Override
    public Long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(Long nodeId)
    {
        this.nodeId = nodeId;
    }

    public int getHwmCoresFull()
    {
        return hwmCoresFull;
    }

    public void setHwmCoresFull(int hwmCoresFull)
    {
        this.hwmCoresFull = hwmCoresFull;
    }

    public int getHwmCoresSub()
    {
        return hwmCoresSub;
    }

    public void setHwmCoresSub(int hwmCoresSub)
    {
        this.hwmCoresSub = hwmCoresSub;
    }

    public int getNumberOfAgents()
    {
        return numberOfAgents;
    }

    public void setNumberOfAgents(int numberOfAgents)
    {
        this.numberOfAgents = numberOfAgents;
    }

    @Override
    public Long getProductId()
    {
        // Null for records built by clone or by the no-argument constructor.
        return productId;
    }

}
