/*
 * Holds one product-and-node aggregation event and writes it as one row of the aggregation table.
 * IBMAggregationHandler resolves that table from the temporary node event table name and the
 * aggregation parameters. A caller takes the INSERT text from getSqlInsertStatement, prepares it,
 * then calls insertIntoStatement to bind the eight values in column order. Both methods must stay
 * in step with the column list in SQL_INSERT_PRD_NODE_AGGR_EVENT.
 */
package com.ibm.ilmt.core.aggregation.utils.impl;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.IBMAggregationHandler;
import com.ibm.ilmt.core.aggregation.utils.AggregationEventRecord;
import com.ibm.ilmt.core.dao.aggregation.PrdNodeAggrEventDAO;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class ProdNodeAggrEventRecord implements AggregationEventRecord
{

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Default insert statement
     */
    private static final String SQL_INSERT_PRD_NODE_AGGR_EVENT = " ( " + " event_time,  " + " prod_id,  "
            + " node_id,  " + " hwm_cores_full,  " + " hwm_cores_sub,  " + " hwm_pvu_full,  " + " hwm_pvu_sub,  "
            + " no_of_agents " + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";

    private final Date eventTime;

    private final long prodId;

    private final long nodeId;

    private Long hwmCoresFull = null;

    /**
     * The sub-capacity values default to -1, and the constructor keeps that default when it
     * receives null for them, while the full-capacity values may stay null.
     */
    private Long hwmCoresSub = -1L;

    private Long hwmPvuFull = null;

    private Long hwmPvuSub = -1L;

    private long noOfAgents = 0;

    private String tableName = PrdNodeAggrEventDAO.TEMP_NODE_AGGR_EVENT;

    public ProdNodeAggrEventRecord(Date eventDate, long prodId, long nodeId, Long hwmCoresFull, Long hwmCoresSub,
                                   Long hwmPvuFull, Long hwmPvuSub, long noOfAgents)
    {
        // The date is cloned so later changes to the caller's object do not move this record's
        // event time; a null eventDate fails here.
        this.eventTime = (Date) eventDate.clone();
        this.prodId = prodId;
        this.nodeId = nodeId;
        this.hwmCoresFull = hwmCoresFull;
        if (hwmCoresSub != null)
        {
            this.hwmCoresSub = hwmCoresSub;
        }
        this.hwmPvuFull = hwmPvuFull;
        if (hwmPvuSub != null)
        {
            this.hwmPvuSub = hwmPvuSub;
        }
        this.noOfAgents = noOfAgents;
    }

    @Override
    public String getTableName(AggregationParameters aggrparams)
    {
        // tableName is never reassigned in this class, so the result depends only on aggrparams.
        return IBMAggregationHandler.getAggregatedTableName(tableName, aggrparams);
    }

    @Override
    public String getSqlInsertStatement(AggregationParameters aggrparams)
    {
        // For example, a resolved table T gives "INSERT INTO  T ( event_time, ... ) VALUES (?, ?,
        // ?, ?, ?, ?, ?, ?)".
        return "INSERT INTO " + " " + getTableName(aggrparams) + SQL_INSERT_PRD_NODE_AGGR_EVENT;
    }

    @Override
    public void insertIntoStatement(PreparedStatement ps) throws SQLException
    {

        // Indices run from 1 to 8 in the same order as the column list; event_time goes through
        // the GMT timestamp helper and the rest are bound as longs, including the full-capacity
        // values, which may be null.
        int i = 1;
        DBUtility.setGmtTimestamp(ps, i++, new Timestamp(eventTime.getTime()));
        DBUtility.setLong(ps, i++, prodId);
        DBUtility.setLong(ps, i++, nodeId);
        DBUtility.setLong(ps, i++, hwmCoresFull);
        DBUtility.setLong(ps, i++, hwmCoresSub);
        DBUtility.setLong(ps, i++, hwmPvuFull);
        DBUtility.setLong(ps, i++, hwmPvuSub);
        DBUtility.setLong(ps, i++, noOfAgents);

    }

    public Long getHwmCoresFull()
    {
        return hwmCoresFull;
    }

    public void setHwmCoresFull(Long hwmCoresFull)
    {
        this.hwmCoresFull = hwmCoresFull;
    }

    public Long getHwmCoresSub()
    {
        return hwmCoresSub;
    }

    /**
     * Unlike the constructor, this setter stores null as given instead of keeping -1.
     */
    public void setHwmCoresSub(Long hwmCoresSub)
    {
        this.hwmCoresSub = hwmCoresSub;
    }

    public Long getHwmPvuFull()
    {
        return hwmPvuFull;
    }

    public void setHwmPvuFull(Long hwmPvuFull)
    {
        this.hwmPvuFull = hwmPvuFull;
    }

    public Long getHwmPvuSub()
    {
        return hwmPvuSub;
    }

    public void setHwmPvuSub(Long hwmPvuSub)
    {
        this.hwmPvuSub = hwmPvuSub;
    }

    public Date getEventTime()
    {
        return eventTime;
    }

    public long getProdId()
    {
        return prodId;
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public long getNoOfAgents()
    {
        return noOfAgents;
    }

    public void setNoOfAgents(long noOfAgents)
    {
        this.noOfAgents = noOfAgents;
    }
}
