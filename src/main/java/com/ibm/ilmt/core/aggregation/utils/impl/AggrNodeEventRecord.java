/*
 * Holds one row of a per-node aggregation event table: product, event time, node, four
 * high-water-mark counts and an agent count. The two prepare methods read distinct product ids,
 * then each product's events ordered by time, from a table whose name depends on group, type and
 * re-aggregation. A caller walks those events and passes a running parent record to
 * computeDeltasAndUpdateRecord. That call turns each event into changes against the parent and
 * moves the parent forward. isZero and isExcluded sort records by whether the counts and agent
 * count are positive.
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

public class AggrNodeEventRecord implements INodeEventRecord {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    private static final String TABLE_PLACEHOLDER = "%tableName%";
    
    /**
     * The table name is put in by replaceAll, while the product id is bound as the first JDBC
     * parameter.
     */
    private static final String SQL_GET_ALL_PRODS_AGGREGATION = " select distinct prod_id from "+TABLE_PLACEHOLDER;

    private static final String SQL_GET_ALL_EVENTS_PART1 = "select "
	    + " prod_id, event_time, node_id, hwm_cores_full, hwm_cores_sub, hwm_pvu_full, hwm_pvu_sub, no_of_agents from "+TABLE_PLACEHOLDER+" where prod_id = ? ";

    private static final String SQL_GET_ALL_EVENTS_AGGREGATION = SQL_GET_ALL_EVENTS_PART1+" order by event_time";

    private Long productId;

    private Timestamp eventTime;

    private Long nodeId;

    private int hwmCoresFull;

    private int hwmCoresSub;

    private int hwmPvuFull;

    private int hwmPvuSub;

    private int numberOfAgents;

    public AggrNodeEventRecord() {
	super();
    }

    /**
     * Used by clone; it leaves productId null.
     */
    private AggrNodeEventRecord(Timestamp eventTime, Long nodeId, int hwmCoresFull, int hwmCoresSub, int hwmPvuFull, int hwmPvuSub, int numberOfAgents) {
	this.eventTime = eventTime;
	this.nodeId = nodeId;
	this.hwmCoresFull = hwmCoresFull;
	this.hwmCoresSub = hwmCoresSub;
	this.hwmPvuFull = hwmPvuFull;
	this.hwmPvuSub = hwmPvuSub;
	this.numberOfAgents = numberOfAgents;
    }

    /**
     * Reads columns 1 to 8 by position, so their order must match the SELECT list in
     * SQL_GET_ALL_EVENTS_PART1.
     */
    public AggrNodeEventRecord(ResultSet rs) throws SQLException {
	int index = 1;
	productId = DBUtility.getLong(rs, index++);
	eventTime = DBUtility.getGmtTimestamp(rs, index++);
	nodeId = DBUtility.getLong(rs, index++);
	hwmCoresFull = DBUtility.getInteger(rs, index++);
	hwmCoresSub = DBUtility.getInteger(rs, index++);
	hwmPvuFull = DBUtility.getInteger(rs, index++);
	hwmPvuSub = DBUtility.getInteger(rs, index++);
	numberOfAgents = DBUtility.getInteger(rs, index++);
    }

    /**
     * Constructs and returns prepared statement with {@link #SQL_GET_ALL_EVENTS_AGGREGATION} and fills its first parameter with the provided product id.
     * 
     * @param connection
     * @param productId product id of the product to get node-event records for
     * @return prepared statement selecting all events of the product ordered by event time.
     * @throws SQLException
     */
    @Override
    public PreparedStatement prepareAndFillSelectAllEventsStatement(Connection connection, final long productId, IBMAggregationGroup group, AggregationType type,
	    boolean reaggregation) throws SQLException {
	// Uses the same table name as prepareAndFillSelectAllProductsStatement for the same group,
	// type and re-aggregation flag, so the product ids from one query fit the other.
	PreparedStatement ps = connection.prepareStatement(SQL_GET_ALL_EVENTS_AGGREGATION.replaceAll(TABLE_PLACEHOLDER, IBMAggregationHandler.getAggregatedTableName(
	            PrdNodeAggrEventDAO.TEMP_NODE_AGGR_EVENT, group, type, reaggregation)) );

	DBUtility.setLong(ps, 1, productId);
	return ps;
    }

    @Override
    public PreparedStatement prepareAndFillSelectAllProductsStatement(Connection connection, IBMAggregationGroup group, AggregationType type,
            boolean reaggregation) throws SQLException {
        return connection.prepareStatement(SQL_GET_ALL_PRODS_AGGREGATION.replaceAll(TABLE_PLACEHOLDER, IBMAggregationHandler.getAggregatedTableName(
                PrdNodeAggrEventDAO.TEMP_NODE_AGGR_EVENT, group, type, reaggregation)) );
    }
    
    
    /** 
     * Computes delta for current and parentRecord and also updates provided parentRecord
     * 
     * Delta = current.fields - parentRecord.fields;
     * 
     * If parentRecord is null, sets deltas fields to corresponding current.fields and returns null.
     * 
     * deltaHWM are out parameters, they are updated by this method.
     * 
     * @return the updated parentRecord
     */
    @Override
    public INodeEventRecord computeDeltasAndUpdateRecord(INodeEventRecord parentRecordI, IHWM deltaHWMFull, IHWM deltaHWMSub) {
	// The casts require the concrete AggrNodeEventRecord and HWM types; any other implementation
	// throws ClassCastException.
	AggrNodeEventRecord parentRecord = (AggrNodeEventRecord) parentRecordI;
	HWM deltaFull = (HWM) deltaHWMFull;
	HWM deltaSub = (HWM) deltaHWMSub;
	
	// Without a parent, the deltas are this record's absolute values.
	if (parentRecord == null) {
	    deltaFull.setPVUValue(hwmPvuFull);
	    deltaFull.setCoresValue(hwmCoresFull);
	    deltaFull.setNumberOfAgents(numberOfAgents);

	    deltaSub.setPVUValue(hwmPvuSub);
	    deltaSub.setCoresValue(hwmCoresSub);
	    deltaSub.setNumberOfAgents(numberOfAgents);
	} else {
	    // Example: parent hwmPvuFull 100 and current 140 give a full PVU delta of 40. Both delta
	    // objects get the same agent-count delta.
	    deltaFull.setPVUValue(hwmPvuFull - parentRecord.getHwmPvuFull());
	    deltaFull.setCoresValue(hwmCoresFull - parentRecord.getHwmCoresFull());
	    deltaFull.setNumberOfAgents(numberOfAgents - parentRecord.getNumberOfAgents());

	    deltaSub.setPVUValue(hwmPvuSub- parentRecord.getHwmPvuSub());
	    deltaSub.setCoresValue(hwmCoresSub - parentRecord.getHwmCoresSub());
	    deltaSub.setNumberOfAgents(numberOfAgents - parentRecord.getNumberOfAgents());

	    // Only the five counters are copied forward; the parent keeps its own event time and node
	    // id.
	    parentRecord.setHwmPvuFull(hwmPvuFull);
	    parentRecord.setHwmPvuSub(hwmPvuSub);
	    parentRecord.setHwmCoresFull(hwmCoresFull);
	    parentRecord.setHwmCoresSub(hwmCoresSub);
	    parentRecord.setNumberOfAgents(numberOfAgents);
	}
	return parentRecord;
    }

    /**
     * Returns true if hwm_cores_full, hwm_cores_sub, hwm_pvu_full, hwm_pvu_sub and number of agents are not greater than zero.
     */
    @Override
    public boolean isZero() {
	// Requires the agent count to be zero or less, so a record never counts as both zero and
	// excluded.
	return hwmCoresFull <= 0 && hwmCoresSub <= 0 && hwmPvuFull <= 0 && hwmPvuSub <= 0 && numberOfAgents <= 0;

    }

    /**
     * Returns true if hwm_cores_full, hwm_cores_sub, hwm_pvu_full and hwm_pvu_sub are not greater than zero and
     * number of agents is greater than zero
     */
    public boolean isExcluded() {
	// Example: 3 agents with all four counts at 0 is excluded, while 0 agents with all counts at 0
	// is zero instead.
	return numberOfAgents > 0 && hwmCoresFull <= 0 && hwmCoresSub <= 0 && hwmPvuFull <= 0 && hwmPvuSub <= 0;
    }

    /**
     * Clone a record
     * 
     * @return a copy of this record without the product id
     */
    @Override
    public Object clone() {
	// eventTime and nodeId must be non-null, otherwise the clone call or longValue throws
	// NullPointerException. The timestamp is cloned, so changing the copy's time leaves this
	// record's time unchanged.
	AggrNodeEventRecord rec = new AggrNodeEventRecord((Timestamp) eventTime.clone(), new Long(nodeId.longValue()), hwmCoresFull, hwmCoresSub, hwmPvuFull,
		hwmPvuSub, numberOfAgents);
	return rec;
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
        return this.nodeId;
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

    public int getHwmPvuFull()
    {
        return hwmPvuFull;
    }

    public void setHwmPvuFull(int hwmPvuFull)
    {
        this.hwmPvuFull = hwmPvuFull;
    }

    public int getHwmPvuSub()
    {
        return hwmPvuSub;
    }

    public void setHwmPvuSub(int hwmPvuSub)
    {
        this.hwmPvuSub = hwmPvuSub;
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
    public Long getProductId() {
        return productId;
    }
}
