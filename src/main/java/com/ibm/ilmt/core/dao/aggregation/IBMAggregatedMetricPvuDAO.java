/*
 * Writes and reads aggregated PVU usage rows, keeping one table per computer group. Each data
 * method resolves the group's table name, substitutes it into an SQL template, and binds
 * parameters by position through DBUtility. It logs any SQLException and rethrows it as an
 * IBMSlmException. Rows are inserted in batches and looked up by metric type, end time, product
 * and bundle. A row's end date is closed by id through a session temporary table. The nested value
 * object holds one row and is rebuilt from result sets in the fixed column order that the select
 * and insert templates share.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DAO class for the aggregated PVU metric table
 */
public class IBMAggregatedMetricPvuDAO extends IBMAggregatedMetricDAO {
	
	static final String COPYRIGHT = Copyright.COPYRIGHT; 
	
	
	 private static final String CLASS_NAME = IBMAggregatedMetricPvuDAO.class.getName();
	
	public final static String AGGR_METRIC_PVU_PLACEHOLDER = "%AGGR_METRIC_PVU_TABLE_PLACEHOLDER%";
	
	private static final int INSERT_BATCH_RATE = 2048;
	
	public static final String TABLE_NAME = "adm.aggr_metric_pvu";
	
	private static final String TABLE_PLACEHOLDER = "%tableName%";
	
	/**
	 * The %TABLE_NAME% and %IDENTITY% tokens are left in the text and are not substituted anywhere
	 * in this class.
	 */
	private static final String CREATE_TABLE_METRIC = "create table %TABLE_NAME% ( "
				+ "id\t\t\t\t   bigint %IDENTITY%"
				+ "product_id\t\t   bigint\t\t\t\tnot null, "
				+ "metric_type_id\t   smallint\t\t     \tnot null, "
				+ "bundle_id\t       bigint\t\t     \tnot null, "
				+ "pvus\t\t\t   bigint\t\t\t\tnot null, "
				+ "start_time\t\t   date\t\t\t\t    not null, "
				+ "end_time\t\t   date\t\t\t\t    not null, "
				+ "primary key (id) ) ";
	
	
	/**
	 * The view exposes every table column except the generated id.
	 */
	private static final String CREATE_VIEW_METRIC = "create view %VIEW_INTERFACE_NAME% as "
			+ "\tselect "
			+ "\t\tproduct_id, "
			+ "\t\tmetric_type_id, "
			+ "\t\tbundle_id, "
			+ "\t\tpvus, "
			+ "\t\tstart_time, "
			+ "\t\tend_time "
			+ "\tfrom %TABLE_NAME%"; 
	
	
	private static final String TABLE_COLUMNS = "product_id,metric_type_id,bundle_id,pvus,start_time,end_time";
	/**
	 * The same column order as the select in SQL_FIND_LICENSE_USE, which is the positional order
	 * that createVOFromResultSet reads.
	 */
	private static final String ALL = "id,product_id,metric_type_id,bundle_id,pvus,start_time,end_time";
	
	/**
	 * The parameter order here must match the order in which insertAllFillNoID binds values, since
	 * binding is by index only.
	 */
	private static final String SQL_INSERT =
			"insert into "+TABLE_PLACEHOLDER+" (product_id,metric_type_id,bundle_id,pvus,start_time,end_time ) values (?,?,?,?,?,?)";

	/**
	 * The statement is left open after "in (" and is completed by updateEndDateForIds, which
	 * appends a select over a temporary id table and the closing parenthesis.
	 */
	private static final String SQL_UPDATE_END_TIME_FOR_IDS = "update "+TABLE_PLACEHOLDER
			                                                            + " set end_time = ? where id in (";
	
	private static final String SQL_FIND_LICENSE_USE =
			"select id,product_id,metric_type_id,bundle_id,pvus,start_time,end_time"
					+ " from "+TABLE_PLACEHOLDER+" where metric_type_id = ? and end_time = ? and product_id = ? and bundle_id = ? ";

	/**
	 *{@inheritDoc}
	 */
	@Override
	public boolean isUsingLastModifiedDate() {
		// Returns false; the table built from CREATE_TABLE_METRIC has no last-modified column.
		return false;
	}
	
	@Override
	public String getTableName(final IBMAggregationGroup group) {
		return getTableNameStatic(group.getComputerGroupId());
	}
	
	/**
	 * The all-computers group uses the adm.aggr_metric_pvu table,
	 * other computer groups use their own aggr.metric table.
	 */
	public static String getTableNameStatic(final Long computerGroupId) {
		// Only the all-computers group maps to the fixed adm table; every other id gets a
		// PVU-specific suffix on the aggr.metric prefix.
		if (IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID == computerGroupId) {
			return TABLE_NAME;
		}
		return "aggr.metric" + getTableSuffix(computerGroupId, AggregationType.PVU);
	}
	
	@Override
	public String getViewName(final IBMAggregationGroup group) {
		return getViewInterfaceNameStatic(group.getComputerGroupId());
	}
		
	/**
	 * Returns the name of the aggr.metric view for the given computer group.
	 */
	public static String getViewInterfaceNameStatic(final Long computerGroupId) {
		// Unlike getTableNameStatic, this has no special case for the all-computers group.
		return "aggr.metric" + getViewSuffix(computerGroupId, AggregationType.PVU); 
	}
	
	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_METRIC;
	}
	
	@Override
	protected String getCreateViewSql() {
		return CREATE_VIEW_METRIC;
	}
	
	public void insertAllFillNoID(final List<AggrMetricPvuVO> licenseUseList, IBMAggregationGroup group) throws IBMSlmException {
		// A null list is a no-op. An empty list still reaches the final sendBatchUpdate with
		// nothing batched.
		if (licenseUseList != null) {
			Connection connection = null;
			PreparedStatement stmt = null;
			try {
                connection = getConnection();
                stmt = connection.prepareStatement(SQL_INSERT.replaceAll(TABLE_PLACEHOLDER, getTableName(group)));
				
				int counter=1;
				int i=1;
				for (AggrMetricPvuVO luvo : licenseUseList) {
					// The index is reset for each row because every row binds the same six
					// parameters, numbered 1 to 6.
					i = 1;
					
					DBUtility.setLong(stmt,i++, luvo.getProductId());
					DBUtility.setLong(stmt,i++, luvo.getMetricTypeId());
					DBUtility.setLong(stmt,i++, luvo.getBundleId());
					DBUtility.setInteger(stmt,i++, luvo.getPvus());
					DBUtility.setDate(stmt,i++, luvo.getStartTime());
					DBUtility.setDate(stmt,i++, luvo.getEndTime());
					DBUtility.addBatchUpdate(stmt);
					// The counter is compared before it is incremented, so a flush happens after
					// the 2048th row, the 4096th row, and so on. For 5000 rows, two flushes send
					// 4096 rows and the final send below sends the remaining 904.
					if (counter++ % INSERT_BATCH_RATE == 0)
						DBUtility.sendBatchUpdate(stmt);    
				}
				// Sends whatever is left over from the last partial batch.
				DBUtility.sendBatchUpdate(stmt);
			} catch (SQLException e) {
				LT.error("insertAllFillNoID", e);
				throw SqlUtility.sqlToIBMSlmException(e);
            } finally {
                DBUtility.close(stmt);
            }
		}
	}
	
	/**
	 * Wraps the single record in a one-element list so it goes through the same batched insert
	 * path.
	 */
	public void insertOneFillNoID(final AggrMetricPvuVO licenseUse, IBMAggregationGroup group) throws IBMSlmException {
	    
	    LT.enter(CLASS_NAME, "insertOneFillNoID");
		final List<AggrMetricPvuVO> vos = new ArrayList<>();
		vos.add(licenseUse);
		insertAllFillNoID(vos, group);
		LT.exit(CLASS_NAME, "insertOneFillNoID");
	}
	
	public AggrMetricPvuVO findAggrMetricPvu(final long metricTypeId, final Date endTime, final long productId, final long bundleId , IBMAggregationGroup group) throws IBMSlmException {
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		AggrMetricPvuVO result = null;
		try {
			connection = getConnection();
			// The four bound values follow the placeholder order of the where clause: metric type,
			// end time, product, bundle.
			stmt = connection.prepareStatement(SQL_FIND_LICENSE_USE.replaceAll(TABLE_PLACEHOLDER, getTableName(group)));
			DBUtility.setLong(stmt, 1, metricTypeId);
			DBUtility.setDate(stmt, 2, endTime);
			DBUtility.setLong(stmt, 3, productId);
			DBUtility.setLong(stmt, 4, bundleId);
			rs = stmt.executeQuery();
			// only the first matching record is used
			if (rs.next()) {
				result = createLUVOFromRS(rs);
			}
		} catch (SQLException e) {
			LT.error("findAggrMetricPvu", e);
			throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
		    DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		// Stays null when no row matches.
		return result;
	}
	
	
	private void updateEndDateForIds(Set<Long> ids, Date newDate , IBMAggregationGroup group) throws IBMSlmException {
		Connection connection = getConnection();
		PreparedStatement stmt = null;
		try {
			StringBuilder sb;
			// The temporary table lets any number of ids be matched through a subselect instead of
			// a literal list. Try-with-resources drops it once the update has run, before the
			// statement is closed in the finally block.
			try (SessionTmpTable tmpTable = new SessionTmpTable(connection, ids)) {
			    sb = new StringBuilder(SQL_UPDATE_END_TIME_FOR_IDS.replaceAll(TABLE_PLACEHOLDER, getTableName(group)));
			    sb.append(tmpTable.returnSelect());
			    sb.append(")");
			    
			    stmt = connection.prepareStatement(sb.toString());
			    // The only bound parameter is the new end_time; the ids come in through the
			    // subselect.
			    DBUtility.setDate(stmt,1,newDate);
			    stmt.executeUpdate();
			}
		} catch (SQLException e) {
			LT.error("updateEndDateForIds", e);
			throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
	}
	
	/**
	 * The new end date is taken from the value object itself, so the caller must set endTime on it
	 * first. Only the row whose id equals its oid is changed.
	 */
	public void updateEndDateForId(final AggrMetricPvuVO licenseUseVO, IBMAggregationGroup group) throws IBMSlmException {
	    
        LT.enter(CLASS_NAME, "updateEndDateForId");
		final Set<Long> ids = new HashSet<>();
		ids.add(licenseUseVO.getOid());
		updateEndDateForIds(ids, licenseUseVO.getEndTime() , group);
		LT.exit(CLASS_NAME, "updateEndDateForId");
	}
	
	@Override
	protected DAO.PersistentVO createVOFromResultSet(ResultSet rset) throws SQLException {
		// Reads columns 1 to 7 by position, so the result set must follow the ALL order, with id
		// first.
		int i=1;
		final long oid = DBUtility.getLong(rset,i++);
		final long productId = DBUtility.getLong(rset,i++);
		final short  metricTypeId = DBUtility.getShort(rset,i++);
		final long  bundleId = DBUtility.getLong(rset,i++);
		final int pvus = DBUtility.getInteger(rset,i++);
		// Both dates are read as GMT timestamps, while the insert path writes them with setDate.
		final Date startTime = DBUtility.getGmtTimestamp(rset, i++);
		final Date endTime = DBUtility.getGmtTimestamp(rset, i++);
		AggrMetricPvuVO mvo = new AggrMetricPvuVO(productId,metricTypeId,bundleId,pvus, startTime, endTime);
		// The id is not a constructor argument, so it is set separately after construction.
		mvo.setOid(oid);
		return mvo;
	}
	
	private AggrMetricPvuVO createLUVOFromRS(ResultSet rs) throws SQLException{
		return (AggrMetricPvuVO) createVOFromResultSet(rs);
	}
	
	/** 
	 * Represents a row of the aggregated PVU metric table 
	 */
	public static class AggrMetricPvuVO extends DAO.PersistentVO {

		private long productId;
		private short metricTypeId;
		private long bundleId;
		private int pvus;
		private Date startTime;
		private Date endTime;
		
		public AggrMetricPvuVO(final long productId, final short metricTypeId, final long bundleId,
				final int pvus, final Date startTime, final Date endTime) {
			this.productId = productId;
			this.metricTypeId = metricTypeId;
			this.bundleId = bundleId;
			this.pvus = pvus;
			this.startTime = startTime;
			this.endTime = endTime;
		}

	    @Override
	    public String toString() {
	    	StringBuilder sb = new StringBuilder("AggrMetricPvuVO: ");
	    	sb.append("oid=");
	    	sb.append(oid);
	        sb.append(", ");
	    	sb.append("metricTypeId=");
	    	sb.append(metricTypeId);
	        sb.append(", ");
	    	sb.append("productId=");
	    	sb.append(productId);
	        sb.append(", ");
	    	sb.append("bundleId=");
	    	sb.append(bundleId);
	        sb.append(", ");
	    	sb.append("pvus=");
	    	sb.append(pvus);
	        sb.append(", ");
	    	sb.append("startTime=");
	    	sb.append(startTime);
	        sb.append(", ");
	    	sb.append("endTime=");
	    	sb.append(endTime);
	    	sb.append(".");
	        return sb.toString();
	    }		
		
		@Override
		public void setOid(final long oid) {
			this.oid = oid;
		}
		public long getBundleId() {
			return bundleId;
		}

		public void setBundleId(final long bundleId) {
			this.bundleId = bundleId;
		}

		public long getProductId() {
			return productId;
		}

		public void setProductId(final long productId) {
			this.productId = productId;
		}

		/**
		 * The short field widens to long here, while the setter takes a short.
		 */
		public long getMetricTypeId() {
			return metricTypeId;
		}

		public void setMetricTypeId(final short metricTypeId) {
			this.metricTypeId = metricTypeId;
		}

		public int getPvus() {
			return pvus;
		}

		public void setPvus(final int quantity) {
			this.pvus = quantity;
		}

		public Date getStartTime() {
			return startTime;
		}

		public void setStartTime(final Date startTime) {
			this.startTime = startTime;
		}

		public Date getEndTime() {
			return endTime;
		}

		public void setEndTime(final Date endTime) {
			this.endTime = endTime;
		}

	}


}
