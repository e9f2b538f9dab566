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

/*
 * Class IBMAggregatedMetricRvuDAO is a Data Access Object for RVU variant of aggregated metric (aggregated metric table).
 *
 */
public class IBMAggregatedMetricRvuDAO extends IBMAggregatedMetricDAO {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	@SuppressWarnings("hiding")
	private static final String CLASS_NAME = IBMAggregatedMetricRvuDAO.class.getName();

	private static final int INSERT_BATCH_RATE = 2048;

	public static final String AGGR_METRIC_RVU_PLACEHOLDER = "%AGGR_METRIC_RVU_TABLE_PLACEHOLDER%"; //$NON-NLS-1$

	private static final String TABLE_PLACEHOLDER = "%tableName%"; //$NON-NLS-1$
	
	private static final String CREATE_TABLE_METRIC = "create table %TABLE_NAME% ( " //$NON-NLS-1$
			+ "id\t\t\t\t   bigint " + "%IDENTITY%" //$NON-NLS-1$ //$NON-NLS-2$
			+ "product_id\t\t   bigint\t\t\t\tnot null" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
			"metric_type_id\t   smallint\t\t     \tnot null" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
			"bundle_id\t       bigint\t\t     \tnot null" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
			"quantity\t\t   bigint\t\t\t\tnot null" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
			"start_time\t\t   date\t\t\t\t    not null" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
			"end_time\t\t   date\t\t\t\t    not null" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
			"primary key (id)" + " ) "; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String CREATE_VIEW_METRIC =
			"create view %VIEW_INTERFACE_NAME% as " + //$NON-NLS-1$
					"\tselect " + //$NON-NLS-1$
					"\t\tproduct_id, " + //$NON-NLS-1$
					"\t\tmetric_type_id, " + //$NON-NLS-1$
					"\t\tbundle_id, " + //$NON-NLS-1$
					"\t\tquantity, " + //$NON-NLS-1$
					"\t\tstart_time, " + //$NON-NLS-1$
					"\t\tend_time " + //$NON-NLS-1$
					"\tfrom %TABLE_NAME%"; //$NON-NLS-1$

	// Column names that are to be inserted in CREATE INSERT SQL statement
	private static final String TABLE_COLUMNS = "product_id,metric_type_id,bundle_id,quantity,start_time,end_time"; //$NON-NLS-1$

	private static final String ALL = "id," + TABLE_COLUMNS; //$NON-NLS-1$

	private static final String SQL_INSERT = "insert into " + "%tableName%" + " (" + TABLE_COLUMNS + " ) values (?,?,?,?,?,?)"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String SQL_UPDATE_END_TIME_FOR_IDS = "update " + TABLE_PLACEHOLDER + " set end_time = ? where id in ("; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String SQL_FIND_LICENSE_USE = "select " + ALL + " from " + TABLE_PLACEHOLDER + " " + //$NON-NLS-1$ //$NON-NLS-2$
			"where " + //$NON-NLS-1$
			"metric_type_id = ? and end_time = ? and product_id = ? and bundle_id = ? "; //$NON-NLS-1$

	public IBMAggregatedMetricRvuDAO() {
		tableName = "adm.aggr_metric"; //$NON-NLS-1$
	}

	@Override
	public String getTableName(IBMAggregationGroup group) {
		return getTableNameStatic(group.getComputerGroupId());
	}

	public static String getTableNameStatic(Long computerGroupId) {
		if (IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID == computerGroupId) { // all computers
			return "adm.aggr_metric"; //$NON-NLS-1$
		} else { // group
			return "aggr.metric" + getTableSuffix(computerGroupId, AggregationType.RVU); //$NON-NLS-1$
		}
	}

	@Override
	public String getViewName(IBMAggregationGroup group) {
		return getViewInterfaceNameStatic(group.getComputerGroupId());
	}

	public static String getViewInterfaceNameStatic(Long computerGroupId) {
		return "aggr.metric" + getViewSuffix(computerGroupId, AggregationType.RVU); //$NON-NLS-1$
	}

	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_METRIC;
	}

	@Override
	protected String getCreateViewSql() {
		return CREATE_VIEW_METRIC;
	}

	
	/**
	 * The method is used for inserting a list of LUVOs to the aggregated metric table at
	 * once - using batch update method.
	 *
	 * @param licenseUseList list of VOs with aggregation use data.
	 *
	 * @throws IBMSlmException if aggregation/inserting error occurs.
	 *
	 */
	public void insertAllFillNoID(IBMAggregationGroup group, List<AggrMetricVO> licenseUseList) throws IBMSlmException {
		// If list is null, do nothing.
		if (licenseUseList != null) {
			Connection connection = null;
			PreparedStatement stmt = null;
			try {
				connection = getConnection();
				stmt = connection.prepareStatement(SQL_INSERT.replaceAll(TABLE_PLACEHOLDER, getTableName(group)));
				int counter = 1;
				int i = 1;
				for (final AggrMetricVO luvo : licenseUseList) {
					i = 1;
					DBUtility.setLong(stmt, i++,luvo.getProductId());
					DBUtility.setLong(stmt, i++,luvo.getMetricTypeId());
					DBUtility.setLong(stmt, i++,luvo.getBundleId());
					DBUtility.setInteger(stmt, i++,luvo.getQuantity());
					DBUtility.setDate(stmt, i++,luvo.getStartTime());
					DBUtility.setDate(stmt, i++,luvo.getEndTime());
					DBUtility.addBatchUpdate(stmt);
					if (counter++ % INSERT_BATCH_RATE == 0) {
						DBUtility.sendBatchUpdate(stmt);
					}
				}
				DBUtility.sendBatchUpdate(stmt);
			} catch (final SQLException e) {
				LT.error("insertAllFillNoID", e); //$NON-NLS-1$
				throw SqlUtility.sqlToIBMSlmException(e);
			} finally {
				DBUtility.close(stmt);
			}
		}
	}

	/**
	 * The method is used for entering "license use" data to the aggregated metric table.
	 *
	 * @param licenseUse
	 *            VO with aggregation use data.
	 *
	 * @throws IBMSlmException
	 *             If aggregation/inserting error occurs.
	 *
	 */
	public void insertOneFillNoID(IBMAggregationGroup group, AggrMetricVO licenseUse) throws IBMSlmException {
		LT.enter(CLASS_NAME, "insertOneFillNoID"); //$NON-NLS-1$
		List<AggrMetricVO> vos = new ArrayList<AggrMetricVO>();
		vos.add(licenseUse);
		insertAllFillNoID(group, vos);
		LT.exit(CLASS_NAME, "insertOneFillNoID"); //$NON-NLS-1$
	}

	/**
	 * Method looks for license use row in the aggregated metric table for the same endTime,
	 * productId, bundleId and returns it in AggrMetricVO object if it exists.
	 *
	 * @param metricTypeId
	 *            Id of the metric to use.
	 * @param endTime
	 *            End time to match.
     * @param group
	 *            Computer group that determines which table we should use.
	 *
	 * @return AggrMetricVO which identifies license use.
	 *
	 * @throws IBMSlmException
	 *             If aggregation error occurs.
	 *
	 */
	public AggrMetricVO findLicenseUse(long metricTypeId, Date endTime, long productId, long bundleId, IBMAggregationGroup group) throws IBMSlmException {
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		AggrMetricVO result = null;

		try {
			connection = getConnection();
			stmt = connection.prepareStatement(SQL_FIND_LICENSE_USE.replaceAll(TABLE_PLACEHOLDER, getTableName(group)));

			DBUtility.setLong(stmt, 1, metricTypeId);
			DBUtility.setDate(stmt, 2, endTime);
			DBUtility.setLong(stmt, 3, productId);
			DBUtility.setLong(stmt, 4, bundleId);
			rs = stmt.executeQuery();

			if (rs.next())
			result = createLUVOFromRS(rs);

		} catch (final SQLException e) {
			LT.error("findLicenseUseForEndTime", e); //$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return result;
	}

	/**
	 * Method updates end_time field for set of records in the aggregated metric table. The
	 * ids are placed in a session temporary table, which is selected in the IN clause,
	 * so that endTime is set for all given records at once.
	 *
	 * @param ids
	 *            Set of ids which specifies records to update.
	 * @param newDate
	 *            New end timestamp to set.
	 * @param group
	 *            Computer group that determines which table we should use.
	 *
	 * @throws IBMSlmException
	 *             If aggregation error occurs.
	 *
	 */
	public void updateEndDateForIds(IBMAggregationGroup group, Set<Long> ids, Date newDate) throws IBMSlmException {
		Connection connection = getConnection();
		PreparedStatement stmt = null;

		try (SessionTmpTable tmpTable = new SessionTmpTable(connection, ids)) {
			final StringBuilder sb = new StringBuilder(SQL_UPDATE_END_TIME_FOR_IDS.replaceAll(TABLE_PLACEHOLDER, getTableName(group)));
			sb.append(tmpTable.returnSelect());
			sb.append(")"); //$NON-NLS-1$
			stmt = connection.prepareStatement(sb.toString());
			DBUtility.setDate(stmt, 1, newDate);
			stmt.executeUpdate();
		} catch (final SQLException e) {
			LT.error("updateEndDateForIds", e); //$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
	}

	/**
	 * Method updates end_time field for single record in the aggregated metric table.
	 *
	 * @param licenseUseVO
	 *            VO with aggregation use details.
	 * @param group
	 *            Computer group that determines which table we should use.
	 *
	 * @throws IBMSlmException
	 *             If aggregation error occurs.
	 *
	 */
	public void updateEndDateForId(IBMAggregationGroup group, AggrMetricVO licenseUseVO) throws IBMSlmException {
		LT.enter(CLASS_NAME, "updateEndDateForId"); //$NON-NLS-1$

		final Set<Long> ids = new HashSet<Long>();
		ids.add(licenseUseVO.getOid());
		updateEndDateForIds(group, ids, licenseUseVO.getEndTime());

		LT.exit(CLASS_NAME, "updateEndDateForId"); //$NON-NLS-1$
	}

	/**
	 * Method creates an aggregated metric value object from database query result set
	 *
	 * @param rset
	 *            The result set of database query with license use details.
	 * @return Aggregated metric value object, which match result set data.
	 * @throws SQLException
	 *             if get value error occurs.
	 */
	@Override
	protected DAO.PersistentVO createVOFromResultSet(ResultSet rset) throws SQLException {
		int i = 1;
		long oid = DBUtility.getLong(rset, i++);
		long productId = DBUtility.getLong(rset, i++);
		short metricTypeId = DBUtility.getShort(rset, i++);		
		long bundleId = DBUtility.getLong(rset, i++);
		int quantity = DBUtility.getInteger(rset,i++);
		Date startTime = DBUtility.getGmtTimestamp(rset, i++);
		Date endTime = DBUtility.getGmtTimestamp(rset, i++);

		AggrMetricVO mvo = new AggrMetricVO(productId,metricTypeId,bundleId,quantity,startTime,endTime);
		mvo.setOid(oid);

		return mvo;
	}
	
	/**
	 * Creates an aggregated metric value object
	 *
	 * @param rs
	 *            The result set of database query with LUVO details.
	 * @return Aggregated metric value object, which match result set data.
	 * @throws SQLException
	 *             If get value error occurs.
	 *
	 */
	private AggrMetricVO createLUVOFromRS(ResultSet rs) throws SQLException {
		return (AggrMetricVO)createVOFromResultSet(rs);
	}

	public static class AggrMetricVO extends DAO.PersistentVO {
		private long productId;
		private long bundleId;
		private long metricTypeId;
		private int quantity;
		private Date startTime;
		private Date endTime;		

		public AggrMetricVO(long productId, long metricTypeId, long bundleId, int quantity, Date startTime, Date endTime) {
			this.productId = productId;
			this.metricTypeId = metricTypeId;
			this.bundleId = bundleId;
			this.quantity = quantity;
			this.startTime = startTime;	
			this.endTime = endTime;	
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("AggrMetricVO: "); //$NON-NLS-1$
			sb.append("oid="); //$NON-NLS-1$
			sb.append(oid);
			sb.append(", "); //$NON-NLS-1$
			sb.append("metricTypeId="); //$NON-NLS-1$
			sb.append(metricTypeId);
			sb.append(", "); //$NON-NLS-1$
			sb.append("productId="); //$NON-NLS-1$
			sb.append(productId);
			sb.append(", "); //$NON-NLS-1$
			sb.append("bundleId="); //$NON-NLS-1$
			sb.append(bundleId);
			sb.append(", "); //$NON-NLS-1$
			sb.append("quantity="); //$NON-NLS-1$
			sb.append(quantity);			
			sb.append(", "); //$NON-NLS-1$
			sb.append("startTime="); //$NON-NLS-1$
			sb.append(startTime);			
			sb.append(", "); //$NON-NLS-1$
			sb.append("endTime="); //$NON-NLS-1$
			sb.append(endTime);			
			sb.append("."); //$NON-NLS-1$
			return sb.toString();
		}

		
		/**
		 * @return the bundleId
		 */
		public long getBundleId() {
			return bundleId;
		}

		/**
		 * @param bundleId the bundleId to set
		 */
		public void setBundleId(long bundleId) {
			this.bundleId = bundleId;
		}

		@Override
		public void setOid(long oid) {
			this.oid = oid;
		}

		/**
		 * @return the productId
		 */
		public long getProductId() {
			return productId;
		}

		/**
		 * @param productId the productId to set
		 */
		public void setProductId(long productId) {
			this.productId = productId;
		}

		/**
		 * @return the metricTypeId
		 */
		public long getMetricTypeId() {
			return metricTypeId;
		}

		/**
		 * @param metricTypeId the metricTypeId to set
		 */
		public void setMetricTypeId(short metricTypeId) {
			this.metricTypeId = metricTypeId;
		}

		/**
		 * @return the quantity
		 */
		public int getQuantity() {
			return quantity;
		}

		/**
		 * @param quantity the quantity to set
		 */
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		/**
		 * @return the startTime
		 */
		public Date getStartTime() {
			return startTime;
		}

		/**
		 * @param startTime the startTime to set
		 */
		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		/**
		 * @return the endTime
		 */
		public Date getEndTime() {
			return endTime;
		}

		/**
		 * @param endTime the endTime to set
		 */
		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}

	}

}
