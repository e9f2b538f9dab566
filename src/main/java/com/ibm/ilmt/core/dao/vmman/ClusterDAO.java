/*
 * Stores clusters in adm.cluster and records which nodes belong to them as time-bounded rows in
 * adm.node_clust_rel. attachNode opens a membership ending at the maximum end timestamp,
 * detachNode closes memberships that are open at the current time, and getAttachedCluster returns
 * the cluster of a node's earliest open membership. Inserts, updates and loads go through the base
 * DAO hooks, and fillStmtFromVO and createVOFromResultSet share one column order: manager id,
 * name, id. New ids come from the adm.node sequence, and refreshCoresCounts recomputes each
 * cluster's cores_count from current core measures.
 */
package com.ibm.ilmt.core.dao.vmman;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.OidGenerator;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.constants.Metric;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

public class ClusterDAO extends DAO
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;


    /**
     * The order manager_id, name, id must match createVOFromResultSet, which reads positions 1, 2
     * and 3 in that order.
     */
    private static final String SELECT_COLS =
        " c.manager_id, " +
        " c.name, " +
        " c.id " ;


    /**
     * The column order matches fillStmtFromVO, so the freshly assigned oid lands in id as the
     * third value.
     */
    private static final String SQL_INSERT = "insert into " + "adm.cluster" +
    		"(" +
    		"      manager_id, name, id " +
    		")" +
            " values(?, ?, ?)";

    /**
     * manager_id and name come before the where id, so the same fillStmtFromVO binding serves both
     * insert and update.
     */
    private static final String SQL_UPDATE = "update " + "adm.cluster" +
            " set manager_id = ?, name = ? " + collate() +
            " where id = ?";

    private static final String SQL_LOAD = "select " +
            SELECT_COLS +
            "from adm.cluster c where c.id = ?";

    /**
     * collate() text from the base DAO is placed on both sides of the name comparison, so the
     * stored and given names compare under the same collation.
     */
    private static final String SQL_FIND_BY_CLUSTER_NAME_AND_VMMANAGER_ID =
    	"select " +
    	SELECT_COLS +
    	"from adm.cluster c where c.name " + collate() + " = ? " +
    		collate() + " and manager_id = ? ";

    private static final String SQL_ATTACH_NODE =
    	"insert into adm.node_clust_rel (node_id, cluster_id, start_time, end_time ) values(?,?,?,?)";

    /**
     * Parameters 4 and 5 are both the current time, so only memberships active at that moment
     * (start_time at or before it, end_time at or after it) receive the new end_time.
     */
    private static final String SQL_DETACH_NODE =
    	"update adm.node_clust_rel set end_time = ? where node_id = ? and cluster_id = ? and start_time <= ? and end_time >= ?";

    /**
     * Returns every cluster whose membership for the node covers the given instant, earliest
     * start_time first; getAttachedCluster keeps only that first row.
     */
    private static final String SQL_GET_ATTACHED_NODE =
    	"select " +
    	SELECT_COLS +
    	"from adm.node_clust_rel rel join adm.cluster c on c.id = rel.cluster_id where rel.node_id = ? and rel.start_time <= ? and rel.end_time >= ? order by rel.start_time ";

    /**
     * For each cluster, sums the total-core measures of type-0 VMs on its nodes, counting only
     * memberships and measures whose end time is the maximum timestamp. The sum is divided by the
     * metric ratio, e.g. quantities 8 and 16 give 24 divided by that ratio. The merge only updates
     * matched clusters, so a cluster with no such nodes keeps its old cores_count.
     */
    private static final String SQL_MERGE_CORES_COUNTS =
    	"merge into adm.cluster clust using ( "
    	+ "\tselect rel.cluster_id, sum(m.quantity) /  " +  Metric.TOTAL_CORES.getRATIO() + " as cores_count from "
        + "\tadm.node_clust_rel rel "
    	+ "\tjoin adm.vm vm on vm.node_id = rel.node_id and vm.type = 0 "
    	+ "\tjoin adm.measure m on m.target_id = vm.id and m.metric_id = " + Metric.TOTAL_CORES.getId() + " and m.end_time = " + DBUtility.printMaxTimestamp() + " "
    	+ "\twhere rel.end_time = " + DBUtility.printMaxTimestamp() + " "
    	+ "\tgroup by rel.cluster_id"
        + " ) as tmp on clust.id = tmp.cluster_id when matched then update set cores_count = tmp.cores_count " + semicolonForMSSQL();


    /**
     * getNextOid passes this key to OidGenerator, so cluster ids and node ids never repeat each
     * other within that sequence.
     */
    private String oidGeneratorIdenfier = "adm.node"; //shares the oid sequence of adm.node

    public ClusterDAO()
    {
        // Sets the inherited tableName to adm.cluster for the base DAO's table-level operations.
        tableName = "adm.cluster";
    }
    
    public void refreshCoresCounts() throws IBMSlmException
    {
    	// Runs the merge through the base update(String) helper with no parameters.
    	update (SQL_MERGE_CORES_COUNTS); 
    } 

    public boolean isUsingLastModifiedDate()
    {
        return false;
    }
    
    /**
     * Returns null for no match and the single row for one match; for several, it logs a trace and
     * returns the first, and since the query has no order by, which row comes first is not fixed.
     */
    public ClusterVO findByNameAndVmManagerId (String clusterName, long vmManagerId) throws IBMSlmException
	{
    	List<ClusterVO> list = loadMultipleVO (SQL_FIND_BY_CLUSTER_NAME_AND_VMMANAGER_ID, ClusterVO.class, clusterName, vmManagerId) ;
    	if (list.size() == 0) 
    	{
    		return null ;
    	}
    	if (list.size() == 1) 
    	{
    		return list.get(0) ;
    	}
    	LT.trace(ClusterDAO.class.getSimpleName(), "findByName", "Cluster name not unique: " + clusterName) ;
    	return list.get(0) ;
	}
    
    /**
     * A null startTime means the current time; the row's end time is
     * DBUtility.GMT_MAX_END_TIMESTAMP, so the membership stays open until detachNode sets an end.
     */
    public void attachNode (long nodeId, long clusterId, Long startTime) throws IBMSlmException
    {
        Connection conn = getConnection();

        PreparedStatement stmt = null;
        try {
        	stmt = conn.prepareStatement(SQL_ATTACH_NODE);
        	DBUtility.setLong(stmt, 1, nodeId);
        	DBUtility.setLong(stmt, 2, clusterId);
        	DBUtility.setGmtTimestamp(stmt, 3, startTime == null ? new Timestamp(System.currentTimeMillis()) : new Timestamp(startTime));
        	DBUtility.setGmtTimestamp(stmt, 4, DBUtility.GMT_MAX_END_TIMESTAMP);
        	
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }
    /**
     * The loop stops after the first row, so the cluster of the earliest-starting active
     * membership wins; null when the node has none.
     */
    public ClusterVO getAttachedCluster (long nodeId) throws IBMSlmException
    {
        Connection conn = getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ClusterVO cluster = null;
        try {
        	// One captured instant is used for both bounds, so start_time <= now <= end_time is
        	// tested against the same moment.
        	long now = System.currentTimeMillis();
        	stmt = conn.prepareStatement(SQL_GET_ATTACHED_NODE);
        	DBUtility.setLong(stmt, 1, nodeId);
        	DBUtility.setGmtTimestamp(stmt, 2, new Timestamp(now));
        	DBUtility.setGmtTimestamp(stmt, 3, new Timestamp(now));
            rs = stmt.executeQuery();
            while (rs.next()) {
                cluster = createVOFromResultSet(rs);
                break;
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return cluster;
    }
    /**
     * endTime, or the current time when null, becomes the new end_time; the rows to close are
     * chosen by the separate now captured above, and when none match nothing changes without
     * error.
     */
    public void detachNode (long nodeId, long clusterId, Long endTime) throws IBMSlmException
    {
        Connection conn = getConnection();

        PreparedStatement stmt = null;
        try {
        	long now = System.currentTimeMillis();
        	stmt = conn.prepareStatement(SQL_DETACH_NODE);
        	DBUtility.setGmtTimestamp(stmt, 1, endTime == null ? new Timestamp(System.currentTimeMillis()) : new Timestamp(endTime));
        	DBUtility.setLong(stmt, 2, nodeId);
        	DBUtility.setLong(stmt, 3, clusterId);
        	DBUtility.setGmtTimestamp(stmt, 4, new Timestamp(now));
        	DBUtility.setGmtTimestamp(stmt, 5, new Timestamp(now));
        	
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }

    /**
     * Each VO gets its own prepared statement, which is closed before the next; the first
     * SQLException stops the loop, leaving later VOs without new oids.
     */
    protected void doInsert (Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException
    {
        PreparedStatement stmt = null;
        for (PersistentVO vo : pVOs) {
        	ClusterVO cluster = (ClusterVO)vo;

            try {
                stmt = con.prepareStatement(SQL_INSERT);
                // The oid has to be assigned before fillStmtFromVO, which binds it as the id
                // column, and it also stays on the caller's VO.
                cluster.setOid (getNextOid()) ;

                fillStmtFromVO(stmt, cluster);
                stmt.executeUpdate();
            } catch (SQLException e) {
                throw SqlUtility.sqlToIBMSlmException(e);
            } finally {
                DBUtility.close(stmt);
            }
        }
    }

    @Override
    protected PersistentVO doLoad (Connection con, long oid) throws IBMSlmException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ClusterVO cluster = null;
        try {
        	stmt = con.prepareStatement(SQL_LOAD);
        	DBUtility.setLong(stmt, 1, oid);
        	rs = stmt.executeQuery();
            
            // Moves to the first row through DBUtility.forceNextResultSet before any column is
            // read.
            DBUtility.forceNextResultSet(rs);

        	cluster = createVOFromResultSet(rs);
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return cluster;
    }

    protected void doUpdate (Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException
    {
        PreparedStatement stmt = null;
        for (PersistentVO vo : pVOs) {
        	ClusterVO cluster = (ClusterVO)vo;
            try {
                stmt = con.prepareStatement(SQL_UPDATE);
                // Set "oid" as the last parameter
                fillStmtFromVO(stmt, cluster);
                // Exactly one row must change; an oid absent from adm.cluster updates zero rows
                // and raises CODDB3013E.
                if (stmt.executeUpdate() != 1)
                {
                    throw new IBMSlmException("CODDB3013E");
                }
            } catch (SQLException e) {
                throw SqlUtility.sqlToIBMSlmException(e);
            } finally {
                DBUtility.close(stmt);
            }
        }
    }

    @Override
    protected long getNextOid() throws SQLException
    {
        return OidGenerator.getInstance().getNextId(oidGeneratorIdenfier);
    }

    protected ClusterVO createVOFromResultSet (ResultSet rs) throws SQLException
    {
        ClusterVO vo = new ClusterVO();
    	int i = 1;
    	vo.setVmManagerId (DBUtility.getLong(rs, i++));        
    	vo.setName (DBUtility.getString(rs, i++));            
    	vo.setOid(DBUtility.getLong(rs, i++));
        return vo ;
    }

    /**
     * Binds manager id, name, then oid as parameters 1 to 3, which suits the value list of
     * SQL_INSERT and the set-then-where order of SQL_UPDATE.
     */
    private void fillStmtFromVO (PreparedStatement stmt, ClusterVO vo) throws SQLException
    {
        int i = 1 ;
		
        DBUtility.setLong(stmt, i++, vo.getVmManagerId());
        DBUtility.setString(stmt, i++, vo.getName());
        DBUtility.setLong(stmt, i++, vo.getOid());
    }

    /**
     * Cluster record whose inherited oid is the adm.cluster id; setOid is public so the DAO can
     * assign new ids and read them back from rows.
     */
    public static class ClusterVO extends PersistentVO
    {
        private long vmManagerId;
        private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

        public long getVmManagerId() {
			return vmManagerId;
		}

		public void setVmManagerId(long vmManagerId) {
			this.vmManagerId = vmManagerId;
		}
        public void setOid(long oid) {
            this.oid = oid;
        }
        
        @Override
        public String toString()
        {
            return String.format ("%s oid=%s,vmManagerId=%d,name=%s",
                                  this.getClass().getSimpleName(), oid, vmManagerId, name);
        }

        /**
         * Two clusters are equal only when oid, vmManagerId and name all match, name compared
         * through EqualsUtil.
         */
        @Override
        public boolean equals(final Object that)
        {
            if (!(that instanceof ClusterVO)) {
                return false;
            }
            ClusterVO thatcluster = (ClusterVO)that;
            return EqualsUtil.areEqual(this.oid, thatcluster.oid) &&
                        EqualsUtil.areEqual(this.vmManagerId, thatcluster.vmManagerId)&&
                        EqualsUtil.areEqual(this.name, thatcluster.name);
        }

        /**
         * Hashes the same three fields as equals, starting from seed 23, so equal clusters always
         * hash alike.
         */
        @Override
        public int hashCode()
        {
            int hashCode = HashCodeUtil.hash(23, this.oid);
            hashCode = HashCodeUtil.hash(hashCode, this.vmManagerId); 
            hashCode = HashCodeUtil.hash(hashCode, this.name); 
            return hashCode;
        }
    }
}
