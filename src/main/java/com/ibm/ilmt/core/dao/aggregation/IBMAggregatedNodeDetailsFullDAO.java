package com.ibm.ilmt.core.dao.aggregation;

/**
 * Class IBMAggregatedNodeDetailsFullDAO is a DAO for Node details for full reports
 *
 *
 */
public abstract class IBMAggregatedNodeDetailsFullDAO extends IBMAggregatedNodeDetailsDAO {

	/**
	 * table prefix for "node_details_full" table
	 */
	protected static final String TABLE_PREFIX_NODE_DETAILS_FULL = "aggr.node_details_full"; //$NON-NLS-1$

}
