/*
 * Builds and removes a per-computer-group database view that merges the PVU, RVU and other
 * aggregated metric tables of one group into a single row set. refreshFullView drops any existing
 * view and then recreates it from a SQL template whose placeholders are filled with the view name
 * and the three group-specific table names. getFullViewNameById yields the same name, so callers
 * can query the view that refreshFullView made.
 */
package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class IBMAggregatedMetricDAO extends IBMAggregatedDAO {

	protected static final String TABLE_PREFIX_METRIC = "aggr.metric";
	public static final String TABLE_NAME = "adm.aggr_metric";
	
	public static final String IBM_AGGR_FULL_VIEW_PLACEHOLDER = "%IBM_AGGR_FULL_VIEW_PLACEHOLDER%";
	
	public static final String AGGR_METRIC_PERIODIC_CUSTOMIZATION_VIEW = "forlmt.aggr_metric_periodic_customizations";
	
	/**
	 * A group's view name is this prefix followed by the group's table suffix, in all three
	 * methods that build it.
	 */
	private static final String AGGR_FULL_VIEW_PREFIX = "aggr.aggr_metric_ibm_v";

	/**
	 * UNION ALL keeps duplicate rows from the three tables, and the PVU table's pvus column is
	 * exposed under the view's quantity column.
	 */
	private static final String CREATE_AGGR_FULL_VIEW_FOR_GROUP_FOR_BOTH_ALL = 
			" create view %IBM_AGGR_FULL_VIEW_PLACEHOLDER% " //NLS_MARKER
			+ "(product_id, metric_type_id, bundle_id, quantity, start_time, end_time) " //NLS_MARKER
			+ " as " //NLS_MARKER
			+ "( " //NLS_MARKER
			+ "   select " //NLS_MARKER
			+ "   product_id, metric_type_id, bundle_id, pvus, start_time, end_time " //NLS_MARKER
			+ "   from %AGGR_METRIC_PVU_TABLE_PLACEHOLDER% " //NLS_MARKER
			+ "  union all " //NLS_MARKER
			+ "   select " //NLS_MARKER
			+ "   product_id, metric_type_id, bundle_id, quantity, start_time, end_time " //NLS_MARKER
			+ "   from %AGGR_METRIC_RVU_TABLE_PLACEHOLDER% " //NLS_MARKER
			+ "  union all " //NLS_MARKER
			+ "   select " //NLS_MARKER
			+ "   product_id, metric_type_id, bundle_id, quantity, start_time, end_time " //NLS_MARKER
			+ "   from %IBM_AGGR_METRIC_OTHER_TABLE_PLACEHOLDER% " //NLS_MARKER
			+ ") ";
	
    /** Create index SQL. */
    private static final String CREATE_INDEX = "create index %INDEX_NAME%_idx1 "
            + "on %TABLE_NAME% "
            + "(product_id, metric_type_id, bundle_id, end_time) ";

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String getCreateIndexSql() {
		// The %INDEX_NAME% and %TABLE_NAME% placeholders are returned unfilled and must be
		// replaced before the SQL runs.
		return CREATE_INDEX;
	}	
	
    /**
     * Drops full view for aggregation group, using computer group ID.
     * 
     * @param computerGroupId Computer group ID to drop view for.
     * 
     * @throws IBMSlmException Error dropping view.
     */
	public static void dropFullView(final Long computerGroupId) throws IBMSlmException {
		// no view for ALL_COMPUTERS_GROUP_ID
		if (computerGroupId == IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID) {
			// Only an ID equal to ALL_COMPUTERS_GROUP_ID skips the drop, so no view name is built
			// for it.
			return;
		}
		String viewName =  AGGR_FULL_VIEW_PREFIX +  IBMAggregatedDAO.getTableSuffix(computerGroupId);
		try {
			DBUtility.dropView(viewName, getConnection(), true);
		} catch (SQLException e) {
			LT.error("dropFullView", e);//$NON-NLS-1$
			// The SQL error is logged and then rethrown as the application's own exception type.
			throw SqlUtility.sqlToIBMSlmException(e);
		}
	}

	/**
	 * Create metric view for products for the specified computer group.
	 * if it exists, it's deleted first
	 * 
	 * @param computerGroupId
	 * @param con
	 * @throws IBMSlmException
	 */
	public static void refreshFullView(final Long computerGroupId, final Connection con) throws IBMSlmException {
		Statement stmt = null;
		
		try {
			String viewName =  AGGR_FULL_VIEW_PREFIX + IBMAggregatedDAO.getTableSuffix(computerGroupId);
			
			// Dropping first lets a repeated refresh recreate the view instead of failing because
			// it already exists.
			DBUtility.dropView(viewName, con, true);
			
			stmt = con.createStatement();
			
			String sql = CREATE_AGGR_FULL_VIEW_FOR_GROUP_FOR_BOTH_ALL;
			
			// Each placeholder is replaced everywhere it occurs, so every table of the group comes
			// from the same computerGroupId.
			sql = sql.replaceAll(IBM_AGGR_FULL_VIEW_PLACEHOLDER, viewName)
				.replaceAll("%AGGR_METRIC_PVU_TABLE_PLACEHOLDER%", 
						IBMAggregatedMetricPvuDAO.getTableNameStatic(computerGroupId))
				.replaceAll("%AGGR_METRIC_RVU_TABLE_PLACEHOLDER%", 
						IBMAggregatedMetricRvuDAO.getTableNameStatic(computerGroupId))
				.replaceAll("%IBM_AGGR_METRIC_OTHER_TABLE_PLACEHOLDER%",
						IBMAggregatedMetricOtherDAO.getTableNameStatic(computerGroupId)); 
			
			stmt.executeUpdate(sql);
		} catch (SQLException e) {
			LT.error("createFullView", e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			// The statement is closed even when the drop or create fails, while the connection
			// stays open because the caller owns it.
			DBUtility.close(stmt);
		}
	}
	
	public static String getFullViewNameById(final Long computerGroupId) {
		return AGGR_FULL_VIEW_PREFIX + IBMAggregatedDAO.getTableSuffix(computerGroupId);
	}
}
