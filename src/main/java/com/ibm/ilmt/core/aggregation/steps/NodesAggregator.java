/*
 * Aggregates one day's node data, using the shared Cache singleton as working state. Unless
 * onlyIcpProcessing is set, node ids are loaded into the cache and split into buckets. For each
 * bucket the code loads topology, runs InventoryMoveDataStep and then
 * ComponentInventoryAggregator, and drops that step's tables. After the buckets it indexes the
 * temp tables, loads RVU tiers for RVU runs, and runs HwmAggregator with the loaders from
 * EventLoaderFactory. Temp tables are dropped before they are prepared and again in a finally
 * block. If ICP-only is requested or no node ids were found, only HwmAggregator runs, with ICP
 * loaders.
 */
package com.ibm.ilmt.core.aggregation.steps;

import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.license.mgmt.util.CollectionUtils;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.cache.Cache;
import com.ibm.ilmt.core.aggregation.cache.CacheLoader;
import com.ibm.ilmt.core.aggregation.core.events.EventLoader;
import com.ibm.ilmt.core.aggregation.core.events.EventLoaderFactory;
import com.ibm.ilmt.core.aggregation.core.hwm.HwmAggregator;
import com.ibm.ilmt.core.dao.aggregation.PrdNodeAggrEventDAO;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NodesAggregator extends AbstractMoveData {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Bucket size handed to CollectionUtils.split, so each pass loads topology and runs the
	 * inventory steps for at most one sublist of node ids.
	 */
	private final int nodesBucketSize;
    private final AggregationParameters params;
    /**
     * When true, node ids are never loaded and the method goes straight to the ICP-only branch.
     */
    private final boolean onlyIcpProcessing;

    public NodesAggregator(
            final DateValue dateToAggregate, final int nodesBucketSize, AggregationParameters params, String logPrefix, boolean onlyIcpProcessing) {
        super(dateToAggregate, logPrefix);
        this.nodesBucketSize = nodesBucketSize;
        this.params = params;
        this.onlyIcpProcessing = onlyIcpProcessing;
    }

    @Override
    public void transferAggregation() throws IBMSlmException {

        Runtime rt = Runtime.getRuntime();
        long t = System.currentTimeMillis();
        CacheLoader cacheLoader = new CacheLoader(dateToAggregate);
        if (!onlyIcpProcessing) {
	        // load nodes ids in the cache
	        cacheLoader.loadNodeIds(params);
        }
        Cache cache = Cache.getInstance();
        // we have nodes to process
        if (!onlyIcpProcessing && cache.getNodeIds().size() != 0) {
            List<Long> nodeIds = cache.getNodeIds();
            // load VUT objects in cache
            cacheLoader.loadVUT();
            LT.performanceInfo(
            		logPrefix + "Loading cache total execution time: " 
            		+ (System.currentTimeMillis() - t)
                    + " ms.");

            // drop existing tables if exist
            dropTempTables(params);
            try {
            	// prepare TEMP tables which will be used during this aggregation
            	prepareTempTables(params);
            	t = System.currentTimeMillis();
            	InventoryMoveDataStep inventoryMoveData;
            	ComponentInventoryAggregator inventoryAggregator;
		        for (List<Long> sublist : CollectionUtils
		                .split(nodeIds, nodesBucketSize)) {
		        	// Copying into a HashSet collapses any duplicate ids within a sublist before
		        	// topology and inventory are loaded.
		        	Set<Long> bucket = new HashSet<Long>(sublist);
		            // load involved topology into the cache
		        	cacheLoader.loadTopology(bucket, params);
		        	// Reset each pass so that, if the constructor throws, the finally block does
		        	// not drop the previous bucket's tables a second time.
		        	inventoryMoveData = null;
		            try {
			            inventoryMoveData = new InventoryMoveDataStep(dateToAggregate, params, bucket, logPrefix);
			            inventoryMoveData.run();
			            inventoryAggregator = new ComponentInventoryAggregator(dateToAggregate, params, logPrefix);
			            inventoryAggregator.run();
			            // Runs only when both steps succeed; an exception skips it and ends the
			            // loop through the outer finally.
			            cacheLoader.clearTopology();
		            } finally {
		            	if (inventoryMoveData != null) inventoryMoveData.dropTemporaryTables();
		            }
		            // A collection is requested after each bucket to reclaim the per-bucket
		            // topology and step objects.
		            rt.gc();
		        }
		        // Dropping the reference lets the id list be collected before the HWM phase.
		        nodeIds = null;
            	LT.performanceInfo(
	            		logPrefix + "Processing node buckets total execution time: " 
	            		+ (System.currentTimeMillis() - t)
	                    + " ms.");
            	
            	//create indexes for temp tables which we will use for the HWM calculation  
            	PrdNodeAggrEventDAO.prepareTempTableIndexes(params.getGroup(), params.getType(), params.isReaggregation());    		        
    
	            // RVU tier data is loaded only for RVU aggregation, where it is needed alongside
	            // the HWM calculation.
	            if (AggregationType.RVU.equals(params.getType())) {
	                // load rvu tier
	                cacheLoader.loadRvuTier();
	            }
				// HWM runs once over the temp tables filled by all buckets, not once per bucket.
				List<EventLoader> loaders = EventLoaderFactory.getLoaders(dateToAggregate, params);
		        HwmAggregator hwmAggregator = new HwmAggregator(dateToAggregate, params, logPrefix, loaders);
		        hwmAggregator.aggregate();
            } finally {
            	//remove temporary tables
            	dropTempTables(params);
            }
        } else {
        	LT.performanceInfo(logPrefix + "Processing ICP nodes only.");
        	List<EventLoader> loaders = EventLoaderFactory.getIcpLoaders(
        			dateToAggregate, params);
            HwmAggregator hwmAggregator = new HwmAggregator(
            		dateToAggregate, params, logPrefix, loaders);
            hwmAggregator.aggregate();
        }
        // This is not in a finally block, so an exception leaves the cache in place.
        Cache.deleteCache();
        rt.gc();
    }

    /**
     * Prepare temporary tables for nodes and scopes.
     * @param params
     * @throws IBMSlmException
     */
    private void prepareTempTables(AggregationParameters params) throws IBMSlmException {
    	// The commit makes the table creation final before any bucket step runs; an SQLException
    	// becomes an IBMSlmException.
    	PrdNodeAggrEventDAO.prepareTempTables(params.getGroup(), params.getType(), params.isReaggregation());
		try {
			DbAccess.getConnection().commit();
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		}
    }
    
    /**
     * Remove temporary tables for nodes and scopes.
     * @param params
     * @throws IBMSlmException
     */
    private void dropTempTables(AggregationParameters params) throws IBMSlmException {
    	
    	PrdNodeAggrEventDAO.dropTempTables(params.getGroup(), params.getType(), params.isReaggregation());
    }
    
    /**
     * This method doesn't delete any temporary tables.
     */
	@Override
	protected void dropTemporaryTables() throws IBMSlmException {
		//temp tables are not created in constructor, so nothing to drop here
	}
    
}
