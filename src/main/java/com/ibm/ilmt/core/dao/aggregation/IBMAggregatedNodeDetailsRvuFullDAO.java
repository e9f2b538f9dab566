/*
 * Stores and reads RVU node detail rows, each giving a product, bundle and node, a core count and
 * a start and end date, in a table chosen per aggregation group. Every query first resolves the
 * group's table name and puts it into a SQL template through replaceFirst on the placeholder.
 * insertAllFillNoID writes rows in batches and lets the database assign ids. findNodes loads the
 * rows ending at a given date, keyed by node id. updateEndDateForIds moves the end date of chosen
 * rows, passing the ids through a session temp table.
 */
package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SessionTmpTable;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IBMAggregatedNodeDetailsRvuFullDAO extends IBMAggregatedNodeDetailsFullDAO {
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	/**
	 * Rows are flushed in groups of this size. For example, 5000 rows are sent at the 2048th and
	 * 4096th rows, and the final flush sends the remaining 904.
	 */
	private static final int INSERT_BATCH_RATE = 2048;
	
	public static final String AGGR_NODE_RVU_FULL_PLACEHOLDER = "%AGGR_NODE_RVU_FULL_TABLE_PLACEHOLDER%";
	public static final String TABLE_NAME = "adm.aggr_node_details_rvu_full";
	
	/**
	 * Appears once in each SQL template below, so a single replaceFirst call puts in the table
	 * name.
	 */
	private static final String TABLE_PLACEHOLDER = "%tablePlchldr%";
	
	/**
	 * Holds %TABLE_NAME% and %IDENTITY% tokens instead of concrete values, so it cannot be run as
	 * it stands.
	 */
	private static final String CREATE_TABLE_NODE_DETAILS_RVU_FULL = "create table %TABLE_NAME% ( "
			+ "  id\t\t\tbigint %IDENTITY% "
			+ " product_id   bigint        not null,"
			+ "   bundle_id    bigint        not null,"
			+ "   node_id      bigint        not null,"
			+ "   cores        integer       not null,"
			+ "   start_time   date          not null,"
			+ "   end_time     date          not null,"
			+ "   primary key (id) ) ";
	private static final String CREATE_VIEW_NODE_DETAILS_RVU_FULL = "create view %VIEW_INTERFACE_NAME% as " + 
			"\tselect " + 
			"\t\tproduct_id, " + 
			"\t\tbundle_id, " + 
			"\t\tnode_id, " + 
			"\t\tcores, " + 
			"\t\tstart_time, " + 
			"\t\tend_time " + 
			"\tfrom %TABLE_NAME%";
	
	/**
	 * This order must match the parameter indexes set in insertAllFillNoID and, with id first as
	 * in ALL, the positions read in createVOFromResultSet.
	 */
	private static final String TABLE_COLUMNS = "product_id,bundle_id,node_id,cores,start_time,end_time ";

	private static final String ALL = "id," + TABLE_COLUMNS;
	private static final String SQL_INSERT = "insert into " + TABLE_PLACEHOLDER + " (" + TABLE_COLUMNS + " ) values (?,?,?,?,?,?)";
	/**
	 * Left open after "in (" on purpose: updateEndDateForIds appends the temp table select and the
	 * closing parenthesis.
	 */
	private static final String SQL_UPDATE_END_TIME_FOR_IDS = "update " + TABLE_PLACEHOLDER + " set end_time = ? where id in (";
	/**
	 * Matches end_time exactly, so only rows whose span ends on exactly that date are returned.
	 */
	private static final String SQL_FIND_NODES = "select " + ALL + " from " + TABLE_PLACEHOLDER + " where product_id = ? and bundle_id = ? and end_time = ? ";	

	
	/**
	 * Starts from the shared table; the group-specific methods below work out the real name for
	 * each call.
	 */
	public IBMAggregatedNodeDetailsRvuFullDAO () {
		tableName = TABLE_NAME;
	}
	
	@Override
	public String getTableName(IBMAggregationGroup group) {
		return getTableNameStatic(group.getComputerGroupId());
	}
	
	public static String getTableNameStatic(Long computerGroupId) {
		// The all-computers group uses the fixed adm table. Every other group gets the prefix plus
		// a suffix built from its id and the RVU aggregation type.
		if (IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID == computerGroupId) {
			return TABLE_NAME;
		}
		
		return "aggr.node_details_full" + getTableSuffix(computerGroupId, AggregationType.RVU);
	}
	
	@Override
	public String getViewName(IBMAggregationGroup group) {
		return getViewInterfaceNameStatic(group.getComputerGroupId());
	}
	
	/**
	 * Unlike the table name, the view name always takes the suffix form, including for the
	 * all-computers group.
	 */
	public static String getViewInterfaceNameStatic(Long computerGroupId) {
		return "aggr.node_details_full" + getViewSuffix(computerGroupId, AggregationType.RVU);
	}
	
	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_NODE_DETAILS_RVU_FULL;
	}

	@Override
	protected String getCreateViewSql() {
		return CREATE_VIEW_NODE_DETAILS_RVU_FULL;
	}
	
	/**
	 * Inserts the given node details in batches without setting the id column.
	 * Does nothing if {@code nodeDetailsList} is null.
	 * 
	 * @param group
	 * @param nodeDetailsList
	 * @throws IBMSlmException
	 */
	public void insertAllFillNoID(IBMAggregationGroup group, List<AggrNodeDetailsRvuFullVO> nodeDetailsList) throws IBMSlmException {
		if (null != nodeDetailsList) {
			Connection connection = null; 
			PreparedStatement stmt = null;
			try {
				connection = getConnection();
				// The table is resolved from the group on each call, so one DAO instance can serve
				// different groups.
				stmt = connection.prepareStatement(SQL_INSERT.replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
				// Starts at 1 so the check below fires right after the 2048th row is added, not
				// after the first.
				int counter = 1;
				for (AggrNodeDetailsRvuFullVO andvo : nodeDetailsList) {
					// Parameter indexes restart for each row and follow the TABLE_COLUMNS order;
					// id is left out.
					int i=1;
					DBUtility.setLong(stmt, i++, andvo.getProductId());
					DBUtility.setLong(stmt, i++, andvo.getBundleId());
					DBUtility.setLong(stmt, i++, andvo.getNodeId());
					DBUtility.setInteger(stmt, i++, andvo.getCores());
					DBUtility.setDate(stmt, i++, andvo.getStartTime());
					DBUtility.setDate(stmt, i++, andvo.getEndTime());
					DBUtility.addBatchUpdate(stmt);
					// Post-increment: row 2048 tests 2048 % 2048 == 0 and flushes, and counter
					// then becomes 2049.
					if (counter++ % INSERT_BATCH_RATE == 0) {
						DBUtility.sendBatchUpdate(stmt);
					}
				}
				//Send the rows left over from the last incomplete batch
				DBUtility.sendBatchUpdate(stmt);
			} catch (SQLException e) {
				LT.error("insertAllFillNoID", e);
				// The SQL error is logged, then rethrown as the application exception type.
				throw SqlUtility.sqlToIBMSlmException(e);
			} finally {
				DBUtility.close(stmt);
			}
		}
	}
	
	/**
	 * Returns an empty map when no row matches. If two rows share a node id, the one read later
	 * replaces the earlier one.
	 */
	public Map<Long, AggrNodeDetailsRvuFullVO> findNodes(IBMAggregationGroup group, long productId, long bundleId, Date endTime) throws IBMSlmException {
		Connection connection = null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Long, AggrNodeDetailsRvuFullVO> result = new HashMap<Long, IBMAggregatedNodeDetailsRvuFullDAO.AggrNodeDetailsRvuFullVO>();
		try {
			connection = getConnection();
			stmt = connection.prepareStatement(SQL_FIND_NODES.replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
			DBUtility.setLong(stmt, 1, productId);
			DBUtility.setLong(stmt, 2, bundleId);
			DBUtility.setDate(stmt, 3, endTime);
			rs = stmt.executeQuery();
			while (rs.next()) {
				AggrNodeDetailsRvuFullVO andpf = createANDVOFromRS(rs);
				result.put(andpf.getNodeId(), andpf);
			}
		} catch (SQLException e) {
			LT.error("findNodes", e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return result;
	}
	
	public void updateEndDateForIds(IBMAggregationGroup group, Set<Long> ids, Date newDate) throws IBMSlmException {
		// An empty set returns without touching the database; a null set is not handled and fails
		// here.
		if (ids.isEmpty()) {
			return;
		}
		Connection connection = getConnection();
		PreparedStatement stmt = null; 
		try {
			// try-with-resources closes the temp table once the update finishes, and also when it
			// throws.
			try (SessionTmpTable tmpTable = new SessionTmpTable(connection, ids)) {
				StringBuilder sb = new StringBuilder(SQL_UPDATE_END_TIME_FOR_IDS.replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
				// The IN list is filled from the temp table's select instead of one bound
				// parameter per id.
				sb.append(tmpTable.returnSelect()).append(")");
				stmt = connection.prepareStatement(sb.toString());
				// The new date is the statement's only bound parameter.
				DBUtility.setDate(stmt, 1, newDate);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			LT.error("updateEndDateForIds", e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}		
	}
	
	@Override
	protected DAO.PersistentVO createVOFromResultSet(ResultSet rset) throws SQLException {
		int i = 1;
		long oid = DBUtility.getLong(rset, i++);
		long productId = DBUtility.getLong(rset, i++);
		long bundleId = DBUtility.getLong(rset, i++);
		long nodeId = DBUtility.getLong(rset, i++);
		int cores = DBUtility.getInteger(rset, i++);
		Date startTime = DBUtility.getGmtTimestamp(rset, i++);
		Date endTime = DBUtility.getGmtTimestamp(rset, i++);
		AggrNodeDetailsRvuFullVO mvo = new AggrNodeDetailsRvuFullVO(productId, bundleId, nodeId, cores, startTime, endTime);
		mvo.setOid(oid);
		return mvo;
	}
	
	private AggrNodeDetailsRvuFullVO createANDVOFromRS(ResultSet rs) throws SQLException {
		// The cast holds because the override above always builds this VO type.
		return (AggrNodeDetailsRvuFullVO) createVOFromResultSet(rs);
	}
	
	/**
	 * One row of the table; oid holds the database id.
	 */
	public static class AggrNodeDetailsRvuFullVO extends DAO.PersistentVO {
		
		private long productId;
		private long bundleId;
		private long nodeId;
		private int cores;
		private Date startTime;
		private Date endTime;
		
		/**
		 * oid is not set here; createVOFromResultSet assigns it after building the object.
		 */
		public AggrNodeDetailsRvuFullVO(long productId, long bundleId, long nodeId, int cores, Date startTime, Date endTime) {
			this.productId = productId;
			this.bundleId = bundleId;
			this.nodeId = nodeId;
			this.cores = cores;
			this.startTime = startTime;
			this.endTime = endTime;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("AggrNodeDetailsRvuFullVO: ");
			sb.append("oid=").append(oid).append(", ");
			sb.append("productId=").append(productId).append(", ");
			sb.append("bundleId=").append(bundleId).append(", ");
			sb.append("nodeId=").append(nodeId).append(", ");
			sb.append("cores=").append(cores).append(", ");
			sb.append("startTime=").append(startTime).append(", ");
			sb.append("endTime=").append(endTime).append(".");
			return sb.toString();
		}

		@Override
		public void setOid(long oid) {
			this.oid = oid;
		}

		public long getProductId() {
			return productId;
		}

		public void setProductId(long productId) {
			this.productId = productId;
		}

		public long getBundleId() {
			return bundleId;
		}

		public void setBundleId(long bundleId) {
			this.bundleId = bundleId;
		}

		public long getNodeId() {
			return nodeId;
		}

		public void setNodeId(long nodeId) {
			this.nodeId = nodeId;
		}

		public int getCores() {
			return cores;
		}

		public void setCores(int cores) {
			this.cores = cores;
		}

		public Date getStartTime() {
			return startTime;
		}

		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		public Date getEndTime() {
			return endTime;
		}

		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}
	}
}
