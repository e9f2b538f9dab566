package com.ibm.ilmt.core.dao.forlmt;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SessionTmpTable;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handles db queries needed to operate on data regarding group of servers.
 * 
 */
public class ComputerGroupDAO extends DAO {

	private static final String CLASS_NAME = ComputerGroupDAO.class.getName();
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String TABLE_CLAUSE = "%temp_table%"; //$NON-NLS-1$

	public static final String COMPUTER_GROUPS_VIEW_NAME = "forlmt.computer_groups_v"; //$NON-NLS-1$

	private static final String SQL_SELECT_DAYS_TO_AGGR = "select id,number_of_days_to_aggr from " + COMPUTER_GROUPS_VIEW_NAME; //$NON-NLS-1$

	private static final String SQL_SELECT_NAME_BY_IDS = "select id, name from " + COMPUTER_GROUPS_VIEW_NAME + " where id in "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final String SQL_GET_VIEWS_DB2 = "select cast(substr(viewname, 23) as bigint) from syscat.views where " + "lower(viewname) like 'aggr_metric_full_v_gr_%' and viewschema = 'AGGR'"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String SQL_GET_VIEWS_MSSQL = "select cast(substring(name, 23, len(name)) as bigint) from sysobjects" + " where name like 'aggr_metric_full_v_gr_%' and xtype = 'V'"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String SQL_GET_NO_LONGER_GENETRAL_AGGREGATION_ENABLED_DB2 = "select cgp.id from " + //$NON-NLS-1$
			"forlmt.computer_groups_persistent_v cgp " //$NON-NLS-1$
			+ "left join " + COMPUTER_GROUPS_VIEW_NAME + " cgs " //$NON-NLS-1$ //$NON-NLS-2$
			+ "on cgp.id = cgs.id " //$NON-NLS-1$
			+ "left join syscat.tables t " //$NON-NLS-1$
			+ "on t.tabname = 'METRIC_OTHER_GR_' || cgp.id " //$NON-NLS-1$
			+ "and t.tabschema = 'AGGR' " //$NON-NLS-1$
			+ "where (cgp.deleted = 1 or cgs.skip_calculate_software_aggregates = 1) " //$NON-NLS-1$
			+ "and " //$NON-NLS-1$
			+ " (cgp.id = 0 or t.tabname is not null)"; //$NON-NLS-1$

	private static final String SQL_GET_NO_LONGER_GENETRAL_AGGREGATION_ENABLED_MSSQL = "select cgp.id from " + //$NON-NLS-1$
			"forlmt.computer_groups_persistent_v cgp " //$NON-NLS-1$
			+ "left join " + COMPUTER_GROUPS_VIEW_NAME + " cgs " //$NON-NLS-1$ //$NON-NLS-2$
			+ "on cgp.id = cgs.id " //$NON-NLS-1$
			+ "left join sysobjects s " //$NON-NLS-1$
			+ "on xtype='U' and " //$NON-NLS-1$
			+ "upper(s.name) = 'METRIC_OTHER_GR_' + cast(cgp.id as varchar) " //$NON-NLS-1$
			+ "where (cgp.deleted = 1 or cgs.skip_calculate_software_aggregates = 1) " //$NON-NLS-1$
			+ "and " //$NON-NLS-1$
			+ " (cgp.id = 0 or s.name is not null)"; //$NON-NLS-1$

	private static final String SQL_GET_AGGREGATION_ENABLED_GROUPS_DB2 = 
				 "select cgp.id, " 
				+"(case when cgp.id = 0 then 1 "
				+"else (case when t1.tabname is null OR t2.tabname is null then 0 else 1 end) end) " 
				+"as is_output_created " 
				+"from " + COMPUTER_GROUPS_VIEW_NAME + " cgp " 
				+"left join syscat.tables t1 " 
				+"on t1.tabname = 'METRIC_PVU_GR_' || cgp.id " 
				+"and t1.tabschema = 'AGGR' " 
				+"left join syscat.tables t2 " 
				+"on t2.tabname = 'METRIC_OTHER_GR_' || cgp.id " 
				+"and t2.tabschema = 'AGGR' " 
				+"where cgp.skip_calculate_software_aggregates = 0 "; 

	private static final String SQL_GET_AGGREGATION_ENABLED_GROUPS_MSSQL = 
			"select cgp.id, " 
			+"(case when cgp.id = 0 then 1 "
			+"else (case when s1.name is null OR s2.name is null then 0 else 1 end) end) " 
			+"as is_output_created " 
			+"from " + COMPUTER_GROUPS_VIEW_NAME + " cgp " 
			+"left join sysobjects s1 " 
			+"on s1.xtype='U' and " 
			+"upper(s1.name) = 'METRIC_PVU_GR_' + cast(cgp.id as varchar) " 
			+"left join sysobjects s2 " 
			+"on s2.xtype='U' and " 
			+"upper(s2.name) = 'METRIC_OTHER_GR_' + cast(cgp.id as varchar) " 
			+"where cgp.skip_calculate_software_aggregates = 0 "; 

	private static final String SQL_GET_AGGREGATION_LEFTOVERS_BASED_DB2 = 
			"select cast(substr(lower(tabname),15) as bigint)" + //$NON-NLS-1$
					" as computer_group_id, 1 as is_output_created from syscat.tables " + //$NON-NLS-1$
					"where lower(tabschema) = 'aggr' " + //$NON-NLS-1$
					"and lower(tabname) like 'metric_pvu%' " + //$NON-NLS-1$
					"and type = 'T' "; //$NON-NLS-1$

	private static final String SQL_GET_AGGREGATION_LEFTOVERS_BASED_MSSQL = 
			"select cast(substring(t.name,15,len(t.name)) as bigint) as computer_group_id, 1 as is_output_created from sys.tables t join sys.schemas s on t.schema_id = s.schema_id "
					+ "where s.name = 'aggr' and t.name like 'metric_pvu%' ";

	private static final String SQL_FETCH_GENERAL_GROUPS_FROM_TABLE = ""
			+ " with ids (id) as ( "
			+ "  select distinct report_group_id from %temp_table% "
			+ "), "
			+ " ig(id, is_output_created) as ( "
			+ ((isDB2())
					? "select cgp.id, " 
					+"(case when cgp.id = 0 then 1 "
					+"else (case when t1.tabname is null OR t2.tabname is null then 0 else 1 end) end) " 
					+"as is_output_created " 
					+"from " + COMPUTER_GROUPS_VIEW_NAME + " cgp " 
					+"left join syscat.tables t1 " 
					+"on t1.tabname = 'METRIC_PVU_GR_' || cgp.id " 
					+"and t1.tabschema = 'AGGR' " 
					+"left join syscat.tables t2 " 
					+"on t2.tabname = 'METRIC_OTHER_GR_' || cgp.id " 
					+"and t2.tabschema = 'AGGR' " 
					+"where cgp.skip_calculate_software_aggregates = 0 " 
			: "select cgp.id, " 
					+"(case when cgp.id = 0 then 1 "
					+"else (case when s1.name is null OR s2.name is null then 0 else 1 end) end) " 
					+"as is_output_created " 
					+"from " + COMPUTER_GROUPS_VIEW_NAME + " cgp " 
					+"left join sysobjects s1 " 
					+"on s1.xtype='U' and " 
					+"upper(s1.name) = 'METRIC_PVU_GR_' + cast(cgp.id as varchar) " 
					+"left join sysobjects s2 " 
					+"on s2.xtype='U' and " 
					+"upper(s2.name) = 'METRIC_OTHER_GR_' + cast(cgp.id as varchar) " 
					+"where cgp.skip_calculate_software_aggregates = 0 ")
			+ " ) "
			+ "select "
			+ "\tids.id, " + "\tig.is_output_created "
			+ "from ids join ig on ids.id = ig.id" + " ";

	/**
	 * Gets set of identifiers from groups, which has change of state in table
	 * ibm.aggr_pending_running.
	 * 
	 * @return set of identifiers from groups, which has change of state in
	 *         table ibm.aggr_pending_running
	 * @throws IBMSlmException
	 */
	public Set<IBMAggregationGroup> fetchGeneralGroupsFromAggrRunning() throws IBMSlmException {
		return fetchGroupsFromAggrTable(" ibm.aggr_pending_running "); //$NON-NLS-1$
	}

	/**
	 * Gets set of identifiers from groups, which has pending records in table
	 * adm.aggr_pending_icp.
	 * 
	 * @return set of identifiers from groups, which has pending records in
	 *         table adm.aggr_pending_icp.
	 */
	public Set<IBMAggregationGroup> fetchGroupsFromIcpAggr() throws IBMSlmException {
		return fetchGroupsFromAggrTable(" adm.aggr_pending_icp "); //$NON-NLS-1$
	}

	/**
	 * Gets set of aggregation enabled groups which have records in the given table.
	 * 
	 * @param tableName
	 *            - table holding pending report_group_id records
	 * @return set of aggregation enabled groups found in the given table.
	 * @throws IBMSlmException
	 */
	private Set<IBMAggregationGroup> fetchGroupsFromAggrTable(String tableName) throws IBMSlmException {
		String sql = SQL_FETCH_GENERAL_GROUPS_FROM_TABLE.replace(TABLE_CLAUSE, tableName);

		try (Statement stmt = getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {

			Set<IBMAggregationGroup> result = new HashSet<IBMAggregationGroup>();

			while (rs.next()) {
				result.add(new IBMAggregationGroup(DBUtility.getLong(rs, 1), DBUtility.getBoolean(rs, 2)));
			}

			return result;

		} catch (SQLException e) {
			LT.error(CLASS_NAME, "fetchGeneralGroupsFromAggrTable", e); //$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		}
	}
	
	/**
	 * Gets group IDs of all aggregated full views.
	 * @return Set of group IDs.
	 */
	public Set<Long> fetchSetOfAggrViewsIds() throws IBMSlmException{
		Connection conn = getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Set<Long> result = new HashSet<Long>();
		
		try {
			if (isDB2()) {
				stmt = conn.prepareStatement(SQL_GET_VIEWS_DB2);
			} else {
				stmt = conn.prepareStatement(SQL_GET_VIEWS_MSSQL);
			}
			rs = stmt.executeQuery();

			while (rs.next()) {
				result.add(DBUtility.getLong(rs, 1));
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return result;
	}

	/**
	 * Gets set of computer group identifiers which currently has data in AGGR.
	 * 
	 * @return set of computer group identifiers which currently has data in
	 *         AGGR.
	 * @throws IBMSlmException
	 */
	public Set<IBMAggregationGroup> getAggregationLeftOversGroups() throws IBMSlmException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Set<IBMAggregationGroup> result = new HashSet<IBMAggregationGroup>();

		try {

			stmt = getConnection().prepareStatement(
					(isDB2()) ? (SQL_GET_AGGREGATION_LEFTOVERS_BASED_DB2) : (SQL_GET_AGGREGATION_LEFTOVERS_BASED_MSSQL));

			rs = stmt.executeQuery();

			while (rs.next()) {
				result.add(new IBMAggregationGroup(DBUtility.getLong(rs, 1), DBUtility.getBoolean(rs, 2)));
			}
		} catch (SQLException e) {
			LT.error(CLASS_NAME, "getAllGroups", e); //$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return result;
	}

	/**
	 * Obtains groups which were set to be aggregation enabled.
	 * 
	 * @return set of aggregation enabled groups, each with a flag telling
	 *         whether its output tables exist.
	 */
	public Set<IBMAggregationGroup> getAggregationEnabledGroups() throws IBMSlmException {
		Connection conn = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Set<IBMAggregationGroup> result = new HashSet<IBMAggregationGroup>();

		try {
			if (isDB2()) {
				stmt = conn.prepareStatement(SQL_GET_AGGREGATION_ENABLED_GROUPS_DB2);
			} else {
				stmt = conn.prepareStatement(SQL_GET_AGGREGATION_ENABLED_GROUPS_MSSQL);
			}
			rs = stmt.executeQuery();

			while (rs.next()) {
				result.add(new IBMAggregationGroup(DBUtility.getLong(rs, 1), DBUtility.getBoolean(rs, 2)));
			}

		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return result;
	}

	/**
	 * Obtains identifiers of groups which are deleted or no longer aggregation
	 * enabled but still have aggregation output.
	 * 
	 * @return set of identifiers of such groups.
	 */
	public Set<Long> getNoLongerAggregationEnabled() throws IBMSlmException {
		Connection conn = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Set<Long> result = new HashSet<Long>();

		try {
			if (isDB2()) {
				stmt = conn.prepareStatement(SQL_GET_NO_LONGER_GENETRAL_AGGREGATION_ENABLED_DB2);
			} else {
				stmt = conn.prepareStatement(SQL_GET_NO_LONGER_GENETRAL_AGGREGATION_ENABLED_MSSQL);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(DBUtility.getLong(rs, 1));
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return result;
	}

	/**
	 * Obtains days to aggregate for every computer_group
	 * 
	 * @return returns map with key for group id and value for number of days to
	 *         aggregate.
	 * @throws IBMSlmException
	 */
	public Map<Long, Integer> getDaysToAggregate() throws IBMSlmException {

		Connection conn = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Long, Integer> result = new HashMap<Long, Integer>();

		try {
			stmt = conn.prepareStatement(SQL_SELECT_DAYS_TO_AGGR);
			rs = stmt.executeQuery();

			while (rs.next()) {
				result.put(DBUtility.getLong(rs, 1), DBUtility.getInteger(rs, 2));
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return result;

	}

	/**
	 * Obtains mapping of computer group names identified by provided
	 * identifiers.
	 * 
	 * @param ids
	 *            - set of identifiers for which name would be obtained
	 * 
	 * @return returns map of group identifiers to group names.
	 */
	public Map<Long, String> getComputerGroupNames(Set<Long> ids) throws IBMSlmException {

		Map<Long, String> result = new HashMap<Long, String>();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		SessionTmpTable tmpTable;
		try {
			tmpTable = new SessionTmpTable(getConnection(), ids);
		} catch (SQLException e1) {
			throw SqlUtility.sqlToIBMSlmException(e1);
		}

		try (SessionTmpTable t = tmpTable) {
			stmt = getConnection().prepareStatement(SQL_SELECT_NAME_BY_IDS + tmpTable.returnSurroundedSelect());
			rs = stmt.executeQuery();

			while (rs.next()) {
				Long id = DBUtility.getLong(rs, 1);
				String name = DBUtility.getString(rs, 2);

				result.put(id, name);
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}

		return result;
	}

}
