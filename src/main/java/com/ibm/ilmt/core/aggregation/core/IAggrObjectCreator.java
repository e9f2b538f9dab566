package com.ibm.ilmt.core.aggregation.core;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.aggregation.utils.IHWM;
import com.ibm.ilmt.core.aggregation.utils.INodeEventRecord;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Common interface for methods for object creation
 * (INodeEventRecord, IHWM, MetricType etc) for specific
 * aggregations (PVU or RVU Node aggregation etc.).
 */
interface IAggrObjectCreator {

    final static String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Creates a new INodeEventRecord object.
     * @return new INodeEventRecord object
     */
    public INodeEventRecord createNewNodeEventRecord();
    
    /**
     * Creates and initializes new INodeEventRecord object from a result set.
     *
     * @param iRs result set from which variables of event record are being set
     * @return INodeEventRecord result event record
     * @throws java.sql.SQLException if any variable retrieving failed
     */
    public INodeEventRecord createNewNodeEventRecord(ResultSet iRs) throws SQLException;
    
    /**
     * Method for creation of specific HWM filter - new instance is returned.
     * @return new instance of IHWM
     */
    public IHWM createNewHWMInstance();
    
    /**
     * Returns a specific MetricType enum value.
     * @param sub subcapacity enabled or disabled
     * @return instance of MetricType enum class
     */
    public MetricType getMetricType(final boolean sub);
    
}
