package com.ibm.ilmt.core.dao.aggregation;

/**
 * 
 * Common abstract class for the submetric node details tables.
 * 
 */
public abstract class IBMAggregatedNodeDetailsSubDAO extends IBMAggregatedNodeDetailsDAO
{
	protected static final String TABLE_PREFIX_NODE_DETAILS_SUB = "aggr.node_details_sub";

}
