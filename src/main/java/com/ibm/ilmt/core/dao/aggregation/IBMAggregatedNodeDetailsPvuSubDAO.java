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

/**
 * This class implements the data access object for
 * adm.aggr_node_details_pvu_sub and the per computer group aggr.node_details_sub tables
 *
 */
public class IBMAggregatedNodeDetailsPvuSubDAO extends IBMAggregatedNodeDetailsSubDAO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    /**
     * Insert rate (number of records to insert within a batch)
     */
    private static final int INSERT_BATCH_RATE = 2048;

    /**
     * Placeholder to be replaced by the table name.
     */
    public static final String AGGR_NODE_PVU_SUB_PLACEHOLDER = "%AGGR_NODE_PVU_SUB_TABLE_PLACEHOLDER%";

    /**
     * Table name of adm.aggr_node_details_pvu_sub table.
     */
    public static final String TABLE_NAME = "adm.aggr_node_details_pvu_sub";
    
    private static final String TABLE_PLACEHOLDER = "%tablePlchldr%";
    
    private static final String CREATE_TABLE_NODE_DETAILS_PVU_SUB =
            "create table %TABLE_NAME% ( "+
                    "id\t\t\t\tbigint %IDENTITY%"+
                    "product_id\t\tbigint\t\t\t\tnot null, "+
                    "bundle_id  \tbigint\t\t     \tnot null, "+
                    "node_id\t\tbigint\t\t\t\tnot null, "+
                    "cores\t\t\tinteger\t\t\t\tnot null, "+
                    "cores_limit\tinteger\t\t\t\tnot null, "+
                    "pvus\t\t\tinteger\t\t\t\tnot null, "+
                    "pvus_limit\t\tinteger\t\t\t\tnot null, "+
                    "start_time\t\tdate\t\t\t\tnot null, "+
                    "end_time\t\tdate\t\t\t\tnot null, "+
                    "primary key (id) "+
            ") ";
    
    private static final String CREATE_VIEW_NODE_DETAILS_PVU_SUB =
            "create view %VIEW_INTERFACE_NAME% as " + 
            "\tselect " + 
            "\t\tproduct_id, " + 
            "\t\tbundle_id, " + 
            "\t\tnode_id, " + 
            "\t\tcores, " + 
            "\t\tcores_limit, " + 
            "\t\tpvus, " + 
            "\t\tpvus_limit, " + 
            "\t\tstart_time, " + 
            "\t\tend_time " + 
            "\tfrom %TABLE_NAME%";
    
    private static final String TABLE_COLUMNS =
            "product_id,"+
                    "bundle_id,"+
                    "node_id,"+
                    "cores,"+
                    "cores_limit,"+
                    "pvus,"+
                    "pvus_limit,"+
                    "start_time,"+
                    "end_time ";
    
    private static final String ALL =
            "id,"+
                    TABLE_COLUMNS;

    private static final String SQL_INSERT =
            "insert into "+
                    TABLE_PLACEHOLDER+
                    " (" +
                    TABLE_COLUMNS+" ) values (?,?,?,?,?,?,?,?,?)" ;

    private static final String SQL_UPDATE_END_TIME_FOR_IDS =
            "update "+
                    TABLE_PLACEHOLDER+
                    " set end_time = ? where id in (" ;

    private static final String SQL_FIND_NODES = 
            "select " + ALL + " from " + 
                    TABLE_PLACEHOLDER + 
                    " where product_id = ? and bundle_id = ? and end_time = ? ";
    
    /**
     * Creates the AggregatedNodeDetailsPvuSubDAO.
     */
    public IBMAggregatedNodeDetailsPvuSubDAO() {
        super();
        tableName = TABLE_NAME;
    }

    /**
     * @see com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsSubDAO#getTableName(com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup)
     */
    @Override
    public String getTableName(IBMAggregationGroup group) {
        return getTableNameStatic(group.getComputerGroupId());
    }

    /**
     * @param computerGroupId
     * @return The name of a table, that should be used for storing Details for a given computerGroupId
     */
    static public String getTableNameStatic(Long computerGroupId){
        if(IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID == computerGroupId){
            return TABLE_NAME;
        } else {
            return "aggr.node_details_sub" + getTableSuffix(computerGroupId, AggregationType.PVU);
        }
    }

    /**
     * @see com.ibm.ilmt.core.dao.aggregation.IBMAggregatedNodeDetailsSubDAO#getViewName(com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup)
     */
    @Override
    public String getViewName(IBMAggregationGroup group) {
        return getViewInterfaceNameStatic(group.getComputerGroupId());
    }
    
    /**
     * @param computerGroupId
     * @return The name of a view, that should be used for storing Details for a given computerGroupId
     */
    static public String getViewInterfaceNameStatic(Long computerGroupId){
        return "aggr.node_details_sub" + getViewSuffix(computerGroupId, AggregationType.PVU);
    }

    /**
     * Returns the CREATE TABLE SQL.
     * In this SQL %TABLE_NAME% must be replaced with the table name.
     */
    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_NODE_DETAILS_PVU_SUB;
    }

    /**
     * Returns the CREATE VIEW SQL.
     * In this SQL %VIEW_INTERFACE_NAME% must be replaced with the view interface name
     * and %TABLE_NAME% must be replaced with the table name.
     */
    @Override
    protected String getCreateViewSql() {
        return CREATE_VIEW_NODE_DETAILS_PVU_SUB;
    }

    /**
     * Stores all {@link AggrNodeDetailsPvuSubVO}s from list into database.
     * All IDs of passed {@link AggrNodeDetailsPvuSubVO}s are ignored.
     * 
     * @param group
     * @param nodeDetailsList
     * @throws IBMSlmException
     */
    public void insertAllFillNoID(IBMAggregationGroup group, final List<AggrNodeDetailsPvuSubVO> nodeDetailsList) throws IBMSlmException {
        if (nodeDetailsList != null) {
            Connection connection = null;
            PreparedStatement stmt = null;
            try {
                connection = getConnection();

                stmt = connection.prepareStatement(SQL_INSERT.replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
                int counter = 1;
                for (AggrNodeDetailsPvuSubVO andvo : nodeDetailsList) {
                    // Inserts parameters
                    int i = 1;
                    DBUtility.setLong(stmt, i++, andvo.getProductId());
                    DBUtility.setLong(stmt, i++, andvo.getBundleId());
                    DBUtility.setLong(stmt, i++, andvo.getNodeId());
                    DBUtility.setInteger(stmt, i++, andvo.getCores());
                    DBUtility.setInteger(stmt, i++, andvo.getCoresLimit());
                    DBUtility.setInteger(stmt, i++, andvo.getPvus());
                    DBUtility.setInteger(stmt, i++, andvo.getPvusLimit());
                    DBUtility.setDate(stmt, i++, andvo.getStartTime());
                    DBUtility.setDate(stmt, i++, andvo.getEndTime());
                    DBUtility.addBatchUpdate(stmt);
                    if (counter++ % INSERT_BATCH_RATE == 0) {
                        // batch size reached - the batch is too large and must be executed
                        DBUtility.sendBatchUpdate(stmt);
                    }
                }
                // Send the statements added after the last batch was sent.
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
     * {@inheritDoc}
     */
    @Override
    protected DAO.PersistentVO createVOFromResultSet(ResultSet rset) throws SQLException {
        int i = 1;
        long oid = DBUtility.getLong(rset, i++);
        long productId = DBUtility.getLong(rset, i++);
        long bundleId  = DBUtility.getLong(rset, i++);
        long nodeId = DBUtility.getLong(rset, i++);
        int cores = DBUtility.getInteger(rset, i++);
        int coresLimit = DBUtility.getInteger(rset, i++);
        int pvus = DBUtility.getInteger(rset, i++);
        int pvusLimit = DBUtility.getInteger(rset, i++);
        Date startTime = DBUtility.getGmtTimestamp(rset, i++);
        Date endTime = DBUtility.getGmtTimestamp(rset, i++);
        AggrNodeDetailsPvuSubVO mvo = new AggrNodeDetailsPvuSubVO(productId, bundleId, nodeId, cores,
                coresLimit, pvus, pvusLimit, startTime, endTime);
        mvo.setOid(oid);
        return mvo;
    }
    
    private AggrNodeDetailsPvuSubVO createANDVOFromRS(ResultSet rs) throws SQLException {
        return (AggrNodeDetailsPvuSubVO) createVOFromResultSet(rs);
    }

    /**
     * Finds all PVU nodes for specified productId and linking bundleId
     * @param group
     * @param productId
     * @param bundleId
     * @param endTime
     * @return Map of the found records keyed by node id
     * @throws IBMSlmException
     */
    public Map<Long, AggrNodeDetailsPvuSubVO> findNodes(IBMAggregationGroup group, long productId, long bundleId, Date endTime) throws IBMSlmException {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Long, AggrNodeDetailsPvuSubVO> result = new HashMap<>();

        try {
            connection = getConnection();
            stmt = connection.prepareStatement(SQL_FIND_NODES.replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
            DBUtility.setLong(stmt, 1, productId);
            DBUtility.setLong(stmt, 2, bundleId);
            DBUtility.setDate(stmt, 3, endTime);

            rs = stmt.executeQuery();
            while (rs.next()) {
                AggrNodeDetailsPvuSubVO andps = createANDVOFromRS(rs);
                result.put(andps.getNodeId(), andps);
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
     * Updates endTime for a set of specified ids
     * @param group
     * @param ids
     * @param newDate
     * @throws IBMSlmException
     */
    public void updateEndDateForIds(IBMAggregationGroup group, Set<Long> ids, Date newDate) throws IBMSlmException {
        if (ids.isEmpty()) {
            return;
        }
        Connection connection = getConnection();
        PreparedStatement stmt = null;
        try {
            try (SessionTmpTable tmpTable = new SessionTmpTable(connection, ids)) {
                StringBuilder sb = new StringBuilder(SQL_UPDATE_END_TIME_FOR_IDS.replaceFirst(TABLE_PLACEHOLDER, getTableName(group)));
                sb.append(tmpTable.returnSelect());
                sb.append(")");
                stmt = connection.prepareStatement(sb.toString());

                DBUtility.setDate(stmt, 1, newDate);

                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            LT.error("updateEndDateForIds", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            // Close the statement
            DBUtility.close(stmt);
        }
    }
    
    /**
     * VO for Aggr_node details_pvu_sub table
     */
    public static class AggrNodeDetailsPvuSubVO extends DAO.PersistentVO {
        
        private long productId;
        private long bundleId;
        private long nodeId;
        private int cores;
        private int coresLimit;
        private int pvus;
        private int pvusLimit;
        private Date startTime;
        private Date endTime;
        
        /**
         * Creates a new AggrNodeDetailsPvuSubVO object.
         * 
         * @param productId The product id.
         * @param bundleId The bundle id.
         * @param nodeId The node id.
         * @param cores The cores.
         * @param coresLimit The cores limit.
         * @param pvus The PVU value.
         * @param pvusLimit The PVU limit.
         *  @param startTime The start time.
         *  @param endTime The end time.
         */
        public AggrNodeDetailsPvuSubVO(long productId, long bundleId, long nodeId, int cores, int coresLimit, int pvus,
                int pvusLimit, Date startTime, Date endTime) {
            super();
            this.productId = productId;
            this.bundleId = bundleId;
            this.nodeId = nodeId;
            this.cores = cores;
            this.coresLimit = coresLimit;
            this.pvus = pvus;
            this.pvusLimit = pvusLimit;
            this.startTime = startTime;
            this.endTime = endTime;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("AggrNodeDetailsPvuSubVO: ");
            sb.append("oid=");
            sb.append(oid);
            sb.append(", ");
            sb.append("productId=");
            sb.append(productId);
            sb.append(", ");
            sb.append("bundleId=");
            sb.append(bundleId );
            sb.append(", ");
            sb.append("nodeId=");
            sb.append(nodeId);
            sb.append(", ");
            sb.append("cores=");
            sb.append(cores);
            sb.append(", ");
            sb.append("coresLimit=");
            sb.append(coresLimit);
            sb.append(", ");
            sb.append("pvus=");
            sb.append(pvus);
            sb.append(", ");
            sb.append("pvusLimit=");
            sb.append(pvusLimit);
            sb.append(", ");
            sb.append("startTime=");
            sb.append(startTime);
            sb.append(", ");
            sb.append("endTime=");
            sb.append(endTime);
            sb.append(".");
            return sb.toString();
        }
        
        /**
         * Sets the oid of this PersistentVO.
         * This method should be used only by DAO implementation
         * 
         * @param oid
         *                The oid to set.
         */
        @Override
        public void setOid(long oid) {
            this.oid = oid;
        }

        /**
         * @return Returns the productId.
         */
        public long getProductId() {
            return productId;
        }

        /**
         * @param productId The productId to set.
         */
        public void setProductId(long productId) {
            this.productId = productId;
        }

        /**
         * @return Returns the bundleId.
         */
        public long getBundleId() {
            return bundleId;
        }

        /**
         * @param bundleId The bundleId to set.
         */
        public void setBundleId(long bundleId) {
            this.bundleId = bundleId;
        }

        /**
         * @return Returns the nodeId.
         */
        public long getNodeId() {
            return nodeId;
        }

        /**
         * @param nodeId The nodeId to set.
         */
        public void setNodeId(long nodeId) {
            this.nodeId = nodeId;
        }

        /**
         * @return the cores
         */
        public int getCores() {
            return cores;
        }

        /**
         * @param cores the cores to set
         */
        public void setCores(int cores) {
            this.cores = cores;
        }

        /**
         * @return the coresLimit
         */
        public int getCoresLimit() {
            return coresLimit;
        }

        /**
         * @param coresLimit the coresLimit to set
         */
        public void setCoresLimit(int coresLimit) {
            this.coresLimit = coresLimit;
        }

        /**
         * @return the pvus
         */
        public int getPvus() {
            return pvus;
        }

        /**
         * @param pvus the pvus to set
         */
        public void setPvus(int pvus) {
            this.pvus = pvus;
        }

        /**
         * @return the pvusLimit
         */
        public int getPvusLimit() {
            return pvusLimit;
        }

        /**
         * @param pvusLimit the pvusLimit to set
         */
        public void setPvusLimit(int pvusLimit) {
            this.pvusLimit = pvusLimit;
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
