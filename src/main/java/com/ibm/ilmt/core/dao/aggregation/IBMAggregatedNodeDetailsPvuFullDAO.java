/*
 * Stores and queries per-node core and PVU counts for a product and bundle over a start/end date
 * range, in one aggregation table per computer group. Each SQL statement names a placeholder that
 * is replaced with the group's table name before it is prepared. insertAllFillNoID writes rows in
 * batches and lets the database assign ids. findNodes loads the rows with a given end date, keyed
 * by node. updateEndDateForIds moves the end date of chosen rows by id. Query rows become
 * AggrNodeDetailsPvuFullVO objects through createVOFromResultSet, which reads columns in the order
 * of ALL.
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

public class IBMAggregatedNodeDetailsPvuFullDAO extends IBMAggregatedNodeDetailsFullDAO {
    
	static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Number of rows added to a JDBC batch before it is sent, so a large list never builds one
     * unbounded batch.
     */
    private static final int INSERT_BATCH_RATE = 2048;
    
    /** place holder string that will be searched */
    public static final String AGGR_NODE_PVU_FULL_PLACEHOLDER = "%AGGR_NODE_PVU_FULL_TABLE_PLACEHOLDER%";
    
    /** this is static table */
    public static final String TABLE_NAME = "adm.aggr_node_details_pvu_full";

    /**
     * Replaced with replaceFirst, which treats it as a regular expression; it has no special
     * characters, so it matches literally.
     */
    private static final String TABLE_PLACEHOLDER = "%tablePlhld%";
    /** columns filled on insert */
    private static final String TABLE_COLUMNS = "product_id,bundle_id,node_id,cores,pvus,start_time,end_time ";
    /** all columns including the id */
    private static final String ALL = "id," + TABLE_COLUMNS;

    /**
     * The id column is left out so the database fills it through the identity clause of the create
     * statement.
     */
    private static final String SQL_INSERT = "insert into " + TABLE_PLACEHOLDER +
            " (" + TABLE_COLUMNS + " ) values (?,?,?,?,?,?,?)";
    
    /**
     * Left open after "in (" so the caller can append a subquery and the closing parenthesis.
     */
    private static final String SQL_UPDATE_END_TIME_FOR_IDS = "update " + TABLE_PLACEHOLDER + " set end_time = ? where id in (";
    
    /**
     * Selects ALL in the exact order that createVOFromResultSet reads by position.
     */
    private static final String SQL_FIND_NODES = "select " + ALL + " from " + TABLE_PLACEHOLDER +
            " where product_id = ? and bundle_id = ? and end_time = ? ";
    
    /**
     * No comma follows %IDENTITY%, so the text substituted for it must end the id column
     * definition, including the separator before product_id.
     */
    private static final String CREATE_TABLE_NODE_DETAILS_PVU_FULL =
            "create table %TABLE_NAME% ( id\t\t\t\tbigint %IDENTITY%" +
            "product_id\t\tbigint\t\t\t\tnot null, " +
            "bundle_id  \tbigint\t\t     \tnot null, " +
            "node_id\t\tbigint\t\t    \tnot null, " +
            "cores\t\t\tinteger\t\t\t\tnot null, " +
            "pvus\t\t\tinteger\t\t\t\tnot null, " +
            "start_time\t\tdate\t\t\t\tnot null, " +
            "end_time\t\tdate\t\t\t\tnot null, " +
            "primary key (id) " +
            ") ";

    /**
     * The view exposes every column except the generated id.
     */
    private static final String CREATE_VIEW_NODE_DETAILS_PVU_FULL =
            "create view %VIEW_INTERFACE_NAME% as " + 
            "\tselect " +
            "\t\tproduct_id, " +
            "\t\tbundle_id, " +
            "\t\tnode_id, " +
            "\t\tcores, " +
            "\t\tpvus, " +
            "\t\tstart_time, " +
            "\t\tend_time " + 
            "\tfrom %TABLE_NAME%";

    /**
     * Constructor of DAO
     */
    public IBMAggregatedNodeDetailsPvuFullDAO() {
        super();
        // Overwrites the inherited table name so it names the all-computers table.
        this.tableName = TABLE_NAME;
    }
    
	@Override
	public String getTableName(IBMAggregationGroup group) {
		return getTableNameStatic(group.getComputerGroupId());
	}

	public static String getTableNameStatic(Long computerGroupId) {
		// The all-computers group maps to the fixed TABLE_NAME; every other group gets a suffixed
		// name built by getTableSuffix for the PVU type.
		if (IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID == computerGroupId) {
			return TABLE_NAME;
		}
		return "aggr.node_details_full" + getTableSuffix(computerGroupId, AggregationType.PVU);
	}

	@Override
	public String getViewName(IBMAggregationGroup group) {
		return getViewInterfaceNameStatic(group.getComputerGroupId());
	}

	/**
	 * Unlike the table name, the view name has no all-computers special case and always goes
	 * through getViewSuffix.
	 */
	public static String getViewInterfaceNameStatic(Long computerGroupId) {
		return "aggr.node_details_full" + getViewSuffix(computerGroupId, AggregationType.PVU);
	}

	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_NODE_DETAILS_PVU_FULL;
	}
	
	@Override
	protected String getCreateViewSql() {
		return CREATE_VIEW_NODE_DETAILS_PVU_FULL;
	}
        
    /**
     * Inserts every VO into the group's table as one prepared statement run in batches. Ids on the
     * VOs are ignored and are not written back.
     */
    public void insertAllFillNoID(IBMAggregationGroup group, List<AggrNodeDetailsPvuFullVO> nodeDetailsList)
            throws IBMSlmException {
        
        // A null list does nothing; an empty list still prepares the statement and sends one empty
        // final batch.
        if (nodeDetailsList != null) {
            Connection connection = null;
            PreparedStatement stmt = null;
            try {
                connection = getConnection();
                stmt = connection.prepareStatement(SQL_INSERT
                        .replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));                
                // Counts rows added so far, starting at 1, so the check below fires on the 2048th,
                // 4096th and later rows.
                int counter = 1;
                for (AggrNodeDetailsPvuFullVO andvo : nodeDetailsList) {
                    // Parameter order must match TABLE_COLUMNS in SQL_INSERT.
                    int i = 1;
                    DBUtility.setLong(stmt, i++, andvo.getProductId());
                    DBUtility.setLong(stmt, i++, andvo.getBundleId());
                    DBUtility.setLong(stmt, i++, andvo.getNodeId());
                    DBUtility.setInteger(stmt, i++, andvo.getCores());
                    DBUtility.setInteger(stmt, i++, andvo.getPvus());
                    DBUtility.setDate(stmt, i++, andvo.getStartTime());
                    DBUtility.setDate(stmt, i++, andvo.getEndTime());
                    DBUtility.addBatchUpdate(stmt);
                    // With 5000 rows, batches are sent after rows 2048 and 4096, and the final
                    // send below carries the other 904.
                    if (counter++ % INSERT_BATCH_RATE == 0) {
                        DBUtility.sendBatchUpdate(stmt);
                    }
                }
                // Sends whatever is left after the last full batch.
                DBUtility.sendBatchUpdate(stmt);
            } catch (SQLException e) {
                LT.error("insertAllFillNoID", e);
                // Logs the cause and rethrows it as the application's exception type; only the
                // statement is closed here, not the connection.
                throw SqlUtility.sqlToIBMSlmException(e);
            } finally {
                DBUtility.close(stmt);
            }
        }
    }
    
    /**
     * Returns the group's rows for one product and bundle whose end_time equals endTime, keyed by
     * node id. The map is empty when nothing matches.
     */
    public Map<Long, AggrNodeDetailsPvuFullVO> findNodes(
            IBMAggregationGroup group, long productId, long bundleId, Date endTime)
            throws IBMSlmException {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Map<Long, AggrNodeDetailsPvuFullVO> result = new HashMap<>();
        
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(SQL_FIND_NODES
                    .replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
            DBUtility.setLong(stmt, 1, productId);
            DBUtility.setLong(stmt, 2, bundleId);
            DBUtility.setDate(stmt, 3, endTime);
            rs = stmt.executeQuery();
            while (rs.next()) {
                AggrNodeDetailsPvuFullVO andpf = createANDVOFromRS(rs);
                // A later row with the same node id replaces an earlier one. The query has no
                // ORDER BY, so which row is kept is not fixed.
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
    
    /**
     * Sets end_time to newDate on every row whose id is in ids. A null set throws
     * NullPointerException at isEmpty.
     */
    public void updateEndDateForIds(IBMAggregationGroup group, Set<Long> ids, Date newDate)
            throws IBMSlmException {
        // Returns early so an empty set never creates a temporary table or runs an update.
        if(ids.isEmpty()) {
            return;
        }
        
        Connection connection = getConnection();
        PreparedStatement stmt = null;

        // The ids are loaded into a session temporary table, and its select becomes the IN
        // subquery. This avoids one bind parameter per id. Try-with-resources closes the table
        // when the block ends.
        try (SessionTmpTable tmpTable = new SessionTmpTable(connection, ids)) {
            StringBuilder sb = new StringBuilder(
                    SQL_UPDATE_END_TIME_FOR_IDS.replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
            // Builds "update <table> set end_time = ? where id in (<select>)", which leaves
            // newDate as the only parameter.
            sb.append(tmpTable.returnSelect());
            sb.append(")");
            stmt = connection.prepareStatement(sb.toString());
            DBUtility.setDate(stmt, 1, newDate);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LT.error("updateEndDateForIds", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }
    
    /**
     * Reads columns by position in ALL order: id, then product_id, bundle_id, node_id, cores,
     * pvus, start_time and end_time. Any select passed here must keep that order.
     */
    @Override
    protected DAO.PersistentVO createVOFromResultSet(final ResultSet rset) throws SQLException {
        int i = 1;
        long oid = DBUtility.getLong(rset, i++);
        
        long productId = DBUtility.getLong(rset, i++);
        long bundleId = DBUtility.getLong(rset, i++);
        long nodeId = DBUtility.getLong(rset, i++);
        
        int cores = DBUtility.getInteger(rset, i++);
        int pvus = DBUtility.getInteger(rset, i++);
        // Dates are read as GMT timestamps.
        Date startTime = DBUtility.getGmtTimestamp(rset, i++);
        Date endTime = DBUtility.getGmtTimestamp(rset, i++);
        
        AggrNodeDetailsPvuFullVO mvo = new AggrNodeDetailsPvuFullVO(
                productId, bundleId, nodeId, cores, pvus, startTime, endTime);
        // The id is not a constructor argument, so it is set after construction.
        mvo.setOid(oid);
        return mvo;
    }
    
    /**
     * Narrows the inherited VO type so findNodes can use the typed getters.
     */
    private AggrNodeDetailsPvuFullVO createANDVOFromRS(final ResultSet rs) throws SQLException {
        return (AggrNodeDetailsPvuFullVO) createVOFromResultSet(rs);
    }
    
    /**
     * One row of the node-details table. The oid is inherited from PersistentVO and is set only
     * for rows read back from the database.
     */
    public static class AggrNodeDetailsPvuFullVO extends DAO.PersistentVO {
        private long productId;
        private long bundleId;
        private long nodeId;
        private int cores;
        private int pvus;        
        private Date startTime;
        private Date endTime;
        
        public AggrNodeDetailsPvuFullVO(
                long productId, long bundleId, long nodeId, 
                int cores, int pvus, Date startTime, Date endTime) {
            
            this.productId = productId;
            this.bundleId = bundleId;
            this.nodeId = nodeId;
            this.cores = cores;
            this.pvus = pvus;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public String toString() {
            // Produces text such as "AggrNodeDetailsPvuFullVO: oid=7, productId=3, bundleId=4,
            // nodeId=9, cores=8, pvus=560, startTime=..., endTime=...." with a trailing period.
            StringBuilder sb = new StringBuilder("AggrNodeDetailsPvuFullVO: ");
            sb.append("oid=");
            sb.append(oid);
            sb.append(", ");
            sb.append("productId=");
            sb.append(productId);
            sb.append(", ");
            sb.append("bundleId=");
            sb.append(bundleId);
            sb.append(", ");
            sb.append("nodeId=");
            sb.append(nodeId);
            sb.append(", ");
            sb.append("cores=");
            sb.append(cores);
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

        public int getPvus() {
            return pvus;
        }

        public void setPvus(int pvus) {
            this.pvus = pvus;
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
