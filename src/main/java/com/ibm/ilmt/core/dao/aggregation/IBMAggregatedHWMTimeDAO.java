package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IBMAggregatedHWMTimeDAO extends IBMAggregatedDAO {

    /** Copyright. */
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    private static final String CLASS_NAME = IBMAggregatedHWMTimeDAO.class.getName();

    private static final int INSERT_BATCH_RATE = 2048;
    
    public final static String AGGR_HWM_TIME_PLACEHOLDER 
    	= "%AGGR_HWM_TIME_TABLE_PLACEHOLDER%";

    private static final String TABLE_NAME = "adm.aggr_hwm_time";
    private static final String TABLE_PREFIX_TIME = "aggr.hwm_time";
    private static final String TABLE_PLACEHOLDER = "%tableName%";

    /** Create Table SQL. */
    private static final String CREATE_TABLE_HWM_TIME = "create table %TABLE_NAME% " // NLS_MARKER
			+ "( id\t\t\t    bigint %IDENTITY%" // NLS_MARKER
			+ "product_id\t\tbigint\t\t\t\tnot null, " // NLS_MARKER
			+ "metric_type_id\tsmallint\t\t\tnot null, " // NLS_MARKER
			+ "bundle_id\t\tbigint\t\t\t\tnot null, " // NLS_MARKER
			+ "hwm_time\t\t" + timestamp() + "\t\tnot null, " // NLS_MARKER
			+ "primary key (id) ) "; // NLS_MARKER

    
    /** Create View SQL. */
	private static final String CREATE_VIEW_HWM_TIME = "create view %VIEW_INTERFACE_NAME% as " //NLS_MARKER
			+ "\tselect " //NLS_MARKER
			+ "\t\tproduct_id, " //NLS_MARKER
			+ "\t\tmetric_type_id, " //NLS_MARKER
			+ "\t\tbundle_id, " //NLS_MARKER
			+ "\t\thwm_time " //NLS_MARKER
			+ "\tfrom %TABLE_NAME%"; //NLS_MARKER

	private static final String TABLE_COLUMNS = ""
			+ "product_id,"
			+ "metric_type_id,"
			+ "bundle_id,"
			+ "hwm_time "; // NLS_MARKER

    /** All Columns for selecting SQL. */
    private static final String ALL = "id,"
			+ TABLE_COLUMNS; // NLS_MARKER

    /** Insert SQL. */
    private static final String SQL_INSERT = "insert into " + TABLE_PLACEHOLDER // NLS_MARKER
            + " (" + TABLE_COLUMNS + " ) "
            + "values (?,?,?,?)"; // NLS_MARKER

    private static final String SQL_FIND_HWM_BY_DATE = "select " // NLS_MARKER
			+ ALL + "from " // NLS_MARKER
            + TABLE_PLACEHOLDER + " where product_id = ? and metric_type_id =? " // NLS_MARKER
            + "and bundle_id =? and " + cast("hwm_time", "date") // NLS_MARKER
            + " = ? "; // NLS_MARKER
    
    /** Find all SQL. */
    private static final String SQL_FIND_ALL = " SELECT " + ALL // NLS_MARKER
            + " FROM " + TABLE_PLACEHOLDER; // NLS_MARKER
	private static final String SQL_UPDATE_HWM_TIME_BY_ID = "update "
			+ TABLE_PLACEHOLDER + " set hwm_time = ? where id = ?"; // NLS_MARKER
    
    /** Create index SQL. */
    private static final String CREATE_INDEX = "create index %INDEX_NAME%_idx1 " // NLS_MARKER
            + "on %TABLE_NAME% " // NLS_MARKER
            + "(product_id, metric_type_id, bundle_id, hwm_time) "; // NLS_MARKER


	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String getCreateIndexSql() {
		return CREATE_INDEX;
	}
	
	public IBMAggregatedHWMTimeDAO() {
		super();
		this.tableName = TABLE_NAME;
	}

    /**
     * Gets table name for aggregation group.
     *
     * @param group Aggregation group to create table for.
     * @return The table name to use.
     */
    @Override
    public String getTableName(final IBMAggregationGroup group) {
        return getTableNameStatic(group.getComputerGroupId());
    }

    /**
     * Gets table name for aggregation group.
     *
     * @param computerGroupId Computer group ID to create table for.
     * @return The table name to use.
     */
    public static String getTableNameStatic(final Long computerGroupId) {
    	if (IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID == computerGroupId) {
    		return TABLE_NAME;
    	}
    	return TABLE_PREFIX_TIME + IBMAggregatedDAO.getTableSuffix(computerGroupId);
    }

    /**
     * Gets view name for aggregation group.
     *
     * @param group Aggregation group to create view for.
     * @return The view name to use.
     */
    @Override
    public String getViewName(final IBMAggregationGroup group) {
        return getViewInterfaceNameStatic(group.getComputerGroupId());
    }

    /**
     * Gets view name for aggregation group, using computer group ID.
     *
     * @param computerGroupId Computer group ID to create view for.
     * @return The view name to use.
     */
    public static String getViewInterfaceNameStatic(final Long computerGroupId) {
        return TABLE_PREFIX_TIME + "_v" + IBMAggregatedDAO.getTableSuffix(computerGroupId);
    }

	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_HWM_TIME;
	}

	@Override
	protected String getCreateViewSql() {
		return CREATE_VIEW_HWM_TIME;
	}

	public void insertAllFillNoID(IBMAggregationGroup group,
			List<AggrHWMTimeVO> aggrHWMTimeList) throws IBMSlmException {
		if (aggrHWMTimeList != null) {
			Connection connection = null;
			PreparedStatement stmt = null;
			try {
				connection = getConnection();
				stmt = connection.prepareStatement(SQL_INSERT.replaceAll(TABLE_PLACEHOLDER,
						getTableName(group)));

				int counter = 1;

				for (AggrHWMTimeVO ahwmt : aggrHWMTimeList) {
					DBUtility.setLong(stmt, 1, ahwmt.getProductId());
					DBUtility.setLong(stmt, 2, ahwmt.getMetricTypeId());
					DBUtility.setLong(stmt, 3, ahwmt.getBundleId());
					DBUtility.setGmtTimestamp(stmt, 4, ahwmt.getHwmTimestamp());
					DBUtility.addBatchUpdate(stmt);

					// we have enough
					if ((counter++ % INSERT_BATCH_RATE) == 0) {
						DBUtility.sendBatchUpdate(stmt);
					}
				}
				//last batch
				DBUtility.sendBatchUpdate(stmt);
			} catch (SQLException e) {
				LT.error("insertAllFillNoID", e);//$NON-NLS-1$
				throw SqlUtility.sqlToIBMSlmException(e);
			} finally {
				DBUtility.close(stmt);
			}
		}
	}

	public void insertOneFillNoID(IBMAggregationGroup group,
			AggrHWMTimeVO aggrHWMTime) throws IBMSlmException {
		final String METHOD = "insertOneFillNoID";

		LT.enter(CLASS_NAME, METHOD);

		List<AggrHWMTimeVO> vos = new ArrayList<AggrHWMTimeVO>();
		vos.add(aggrHWMTime);

		insertAllFillNoID(group, vos);

		LT.exit(CLASS_NAME, METHOD);

	}

	/**
	 * Updates the hwm_time field in the group's table for the row with the given id.
	 *
	 *
	 * @param group
	 * @param id
	 * @param hwmTime
	 * @throws IBMSlmException
	 */
	public void updateHWMTimeForID(IBMAggregationGroup group,
			final long id,
			Timestamp hwmTime) throws IBMSlmException {
		Connection connection = null;
		PreparedStatement stmt = null;
		try {
			connection = getConnection();
			stmt = connection.prepareStatement(SQL_UPDATE_HWM_TIME_BY_ID.replaceAll(TABLE_PLACEHOLDER,
					getTableName(group)));

			DBUtility.setGmtTimestamp(stmt, 1, hwmTime);
			DBUtility.setLong(stmt, 2, id);

			stmt.executeUpdate();

		} catch (SQLException e) {
			LT.error("updateHWMTimeForID", e);//$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
	}
	
	/**
	 * Finds the Hwm_time table row to the specified parameters:
	 * 
	 * - productId
	 * - metricType
	 * - bundleId
	 * - hwmDay - will not take into account timestamp, only day month year
	 * 
	 * @param group
	 * @param productId
	 * @param metricType
	 * @param bundleId
	 * @param hwmDay
	 * @return the aggr hwm time value object or null
	 * @throws IBMSlmException
	 */
	public AggrHWMTimeVO findHwmTime(IBMAggregationGroup group, 
			final long productId, 
			final MetricType metricType, 
			final long bundleId, 
			final Date hwmDay) throws IBMSlmException {
		
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		AggrHWMTimeVO result = null;

		try {
			connection = getConnection();
			stmt = connection.prepareStatement(SQL_FIND_HWM_BY_DATE.replaceAll(TABLE_PLACEHOLDER,
					getTableName(group))); //NLS_MARKER

			DBUtility.setLong(stmt, 1, productId);
			DBUtility.setLong(stmt, 2, metricType.getId());
			DBUtility.setLong(stmt, 3, bundleId);
			DBUtility.setDate(stmt, 4, hwmDay);
			rs = stmt.executeQuery();

			if (rs.next()) {
				result = createAHWMTFromRS(rs);
			}

		} catch (SQLException e) {
			LT.error("findHwmTime", e);//$NON-NLS-1$
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}

		return result;
		
	}
	
	/**
	 * Gets all hwm_times for the group specified
	 * 
	 * @param group
	 * @return all hwm time value objects of the group's table
	 * @throws IBMSlmException
	 */
    public List<AggrHWMTimeVO> findAllHwmTimesForGroup(IBMAggregationGroup group)
            throws IBMSlmException {
    	
		final String METHOD = "findAllHwmTimesForGroup";

        String sql = SQL_FIND_ALL.replaceAll(TABLE_PLACEHOLDER, 
        		getTableName(group));//$NON-NLS-1$

        try (Statement stmt = getConnection().createStatement();
                ResultSet rs = stmt.executeQuery(sql)) {

            List<AggrHWMTimeVO> result = new ArrayList<AggrHWMTimeVO>();

            while (rs.next()) {
            	result.add(createAHWMTFromRS(rs));
            }

            return result;

        } catch (SQLException e) {
            LT.error(CLASS_NAME, METHOD, e); //$NON-NLS-1$
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }

    /**
     * Creates a value object with data from a result set.
     *
     * @param rset The result set to extract data from.
     *
     * @throws SQLException DB error creating value object.
     *
     * @return The value object created.
     */
    @Override
    protected DAO.PersistentVO createVOFromResultSet(final ResultSet rset)
            throws SQLException {

        int i = 1;
        long oid = DBUtility.getLong(rset, i++);
        long productId = DBUtility.getLong(rset, i++);
        short metricTypeId = DBUtility.getShort(rset, i++);
        long bundleId = DBUtility.getLong(rset, i++);
        Timestamp hwmTime = DBUtility.getGmtTimestamp(rset, i++);

        AggrHWMTimeVO mvo = new AggrHWMTimeVO(productId, metricTypeId, bundleId,
                hwmTime);
        mvo.setOid(oid);
        return mvo;
    }

    private AggrHWMTimeVO createAHWMTFromRS(ResultSet rs) throws SQLException {
		return (AggrHWMTimeVO) createVOFromResultSet(rs);
	}


    /**
	 * Value object for a row of the high water mark time table.
	 */
	public static class AggrHWMTimeVO extends DAO.PersistentVO {
		private long productId;
		private long metricTypeId;
		private long bundleId;
		private Timestamp hwmTimestamp;

		public AggrHWMTimeVO(long productId, long metricTypeId, long bundleId,
				Timestamp hwmTimestamp) {
			super();
			this.productId = productId;
			this.metricTypeId = metricTypeId;
			this.bundleId = bundleId;
			this.hwmTimestamp = hwmTimestamp;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("AggrHWMTimeVO: ");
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

			sb.append("hwmTimestamp=");
			sb.append(DBUtility.formatDateTime(hwmTimestamp));
			sb.append(".");
			return sb.toString();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * Set the OID.
		 */
		@Override
		public void setOid(long oid) {
			this.oid = oid;
		}

		public long getBundleId() {
			return bundleId;
		}

		public void setBundleId(long bundleId) {
			this.bundleId = bundleId;
		}

		public long getProductId() {
			return productId;
		}

		public void setProductId(long productId) {
			this.productId = productId;
		}

		public long getMetricTypeId() {
			return metricTypeId;
		}

		public void setMetricTypeId(short metricTypeId) {
			this.metricTypeId = metricTypeId;
		}

		public Timestamp getHwmTimestamp() {
			return hwmTimestamp;
		}

		public void setHwmTimestamp(Timestamp hwmTimestamp) {
			this.hwmTimestamp = hwmTimestamp;
		}
	}

}
