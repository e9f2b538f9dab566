/*
 * Supplies index-creation SQL for aggregated node-detail tables, returning it with placeholders
 * still unresolved.
 */
package com.ibm.ilmt.core.dao.aggregation;

public abstract class IBMAggregatedNodeDetailsDAO  extends IBMAggregatedDAO {
	/**
	 * Indexes product_id, bundle_id, then end_time, in that order.
	 */
	private static final String CREATE_INDEX =
			"create index %INDEX_NAME%_idx1 on %TABLE_NAME% (product_id, bundle_id, end_time) "; //$NON-NLS-1$

	@Override
	public String getCreateIndexSql() {
		return CREATE_INDEX;
	}
}
