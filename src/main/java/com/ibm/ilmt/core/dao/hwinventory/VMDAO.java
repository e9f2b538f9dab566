/*
 * Maps rows of adm.vm to VMVO objects and back, with single-row inserts, lookups by hash, name,
 * type, node or parent, and an update of the hash. It also serves the aggregation with two wider
 * queries: a map of the virtual machines that an agent runs on now, built from
 * adm.virtual_vm_uuid, adm.agt_vm_rel and adm.measure, and a refill of adm.temp_vm. Layers whose
 * node_id has no row in adm.node are counted and deleted through one shared condition, and are
 * left out of adm.temp_vm.
 */
package com.ibm.ilmt.core.dao.hwinventory;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.constants.Metric;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The VMDAO reads and writes the virtualization layers (adm.vm): each layer of the hierarchy
 * between a node and the operating systems running on it (shared pools, LPARs, domains, zones,
 * virtual machines), with its parent layer, its depth below the node, its type, its name and
 * the hash that identifies it.
 */
public class VMDAO extends DAO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = VMDAO.class.getName();

    private static final String TABLE_NAME = "adm.vm"; //$NON-NLS-1$

    /**
     * Fixes the column order for both select and insert; doInsert binds and createVOFromResultSet
     * reads one index per column in exactly this order, so the three change together.
     */
    private static final String ALL = " id, node_id, vm_parent_id, depth, type, layer_name, layer_hash "; //$NON-NLS-1$

    private static final String SQL_SELECT = "select" + ALL + "from " + TABLE_NAME; //$NON-NLS-1$

    private static final String SQL_INSERT = "insert into " + TABLE_NAME + " (" + ALL //$NON-NLS-1$ //$NON-NLS-2$
            + ") values (?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

    private static final String SQL_UPDATE_HASH = "update " + TABLE_NAME + " set layer_hash = ? where id = ?"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Begins with " from" so the same condition serves the count, prefixed with "select count(*)",
     * and the delete, prefixed with "delete", which therefore act on one set of rows.
     */
    private static final String SQL_INCORRECT_VMS = " from " + TABLE_NAME //$NON-NLS-1$
            + " where node_id not in (select id from adm.node)"; //$NON-NLS-1$

    /** The current agent, node and cores of each virtual machine, by the UUID of its layer. */
    private static final String SQL_CURRENT_VMS = "select lower(u.uuid), rel.vm_id, rel.agent_id, v.node_id, rel.start_time," //$NON-NLS-1$
            + " (select max(m.quantity) from adm.measure m where m.target_id = v.id and m.end_time = rel.end_time" //$NON-NLS-1$
            + " and m.metric_id in (" + Metric.LOGICAL_PROCESSORS.getId() + ", " + Metric.TOTAL_CORES.getId() + "))" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + " from adm.virtual_vm_uuid u join " + TABLE_NAME + " v on v.id = u.vm_id" //$NON-NLS-1$ //$NON-NLS-2$
            + " join adm.agt_vm_rel rel on rel.vm_id = v.id where rel.end_time = " + DBUtility.printMaxTimestamp(); //$NON-NLS-1$

    /**
     * The inner join with adm.node keeps only layers whose node exists, the complement of
     * SQL_INCORRECT_VMS; it only inserts, so createTempTableWithFullHierarchy deletes the old rows
     * before running it.
     */
    private static final String SQL_REFRESH_TEMP_VM = "insert into adm.temp_vm (id, node_id)" //$NON-NLS-1$
            + " select v.id, v.node_id from " + TABLE_NAME + " v join adm.node n on n.id = v.node_id"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * A virtualization layer.
     */
    public static class VMVO extends DAO.PersistentVO {
        public long nodeOid;
        /**
         * May be null; doInsert binds it with setOptLong and createVOFromResultSet reads it back
         * with getOptLong.
         */
        public Long vmParentOid;
        /**
         * findByNode sorts on it first, so the layers nearest the node come first.
         */
        public short depth;
        public short type;
        /**
         * Optional: written with setOptString.
         */
        public String layerName;
        /**
         * Written with setString, not the optional setter; findByHashes and updateHash find and
         * change layers through it.
         */
        public String layerHash;

        public long getNodeOid() {
            return nodeOid;
        }

        public Long getVmParentOid() {
            return vmParentOid;
        }

        public short getDepth() {
            return depth;
        }

        public short getType() {
            return type;
        }

        public String getLayerName() {
            return layerName;
        }

        public String getLayerHash() {
            return layerHash;
        }

        @Override
        public String toString() {
            return "VMVO [oid=" + oid + ", nodeOid=" + nodeOid + ", vmParentOid=" + vmParentOid + ", depth=" + depth //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + ", type=" + type + ", layerName=" + layerName + ", layerHash=" + layerHash + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }

    /**
     * What is known of a virtual machine with an agent: its layer, its agent since when, its
     * node and its cores.
     */
    public static class VMCacheData {
        /**
         * The primitive ids stay 0 until set, and hasCompleteData reads 0 as unknown.
         */
        private long vmId;
        private long agentId;
        private long nodeId;
        private long relStart;
        /**
         * Stays null until setCoresCount is called, which findAllCurrentVMsCache does only when
         * the measure subquery returned a value.
         */
        private Integer coresCount;

        public long getVmId() {
            return vmId;
        }

        public void setVmId(long vmId) {
            this.vmId = vmId;
        }

        public long getAgentId() {
            return agentId;
        }

        public void setAgentId(long agentId) {
            this.agentId = agentId;
        }

        public long getNodeId() {
            return nodeId;
        }

        public void setNodeId(long nodeId) {
            this.nodeId = nodeId;
        }

        /**
         * @return the start of the agent's relation to the layer in milliseconds, 0 if unknown
         */
        public long getRelStart() {
            return relStart;
        }

        public void setRelStart(Timestamp relStart) {
            // A null time is kept as 0, which getRelStart reports as unknown.
            this.relStart = relStart == null ? 0 : relStart.getTime();
        }

        public Integer getCoresCount() {
            return coresCount;
        }

        public void setCoresCount(int coresCount) {
            this.coresCount = coresCount;
        }

        /**
         * @return whether the layer, agent, node and cores are all known
         */
        public boolean hasCompleteData() {
            // For layer 12, agent 5 and node 3 with no cores measure, coresCount is null and the
            // result is false.
            return vmId != 0 && agentId != 0 && nodeId != 0 && coresCount != null;
        }
    }

    public VMDAO() {
        tableName = TABLE_NAME;
    }

    @Override
    protected void doInsert(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(SQL_INSERT);
            for (PersistentVO pVO : pVOs) {
                // The check runs per object, so the rows executed before a VO of another type have
                // already been sent when the exception stops the loop.
                if (!(pVO instanceof VMVO)) {
                    throw objectTypeIncorrectSlmException();
                }
                VMVO vo = (VMVO) pVO;
                // Only a VO without an oid gets a new one from getNextOid; one that has an oid is
                // inserted under that id.
                if (!vo.isPersistent()) {
                    vo.oid = getNextOid();
                }
                int i = 1;
                DBUtility.setLong(stmt, i++, vo.oid);
                DBUtility.setLong(stmt, i++, vo.nodeOid);
                DBUtility.setOptLong(stmt, i++, vo.vmParentOid);
                DBUtility.setShort(stmt, i++, vo.depth);
                DBUtility.setShort(stmt, i++, vo.type);
                DBUtility.setOptString(stmt, i++, vo.layerName);
                DBUtility.setString(stmt, i++, vo.layerHash);
                // Each row is sent on its own with executeUpdate, unlike the batch that VUTDAO
                // uses.
                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }

    @Override
    protected PersistentVO doLoad(Connection con, long oid) throws IBMSlmException {
        List<VMVO> vos = loadMultipleVO(SQL_SELECT + " where id = ?", VMVO.class, oid); //$NON-NLS-1$
        // Returns the first matching row, or null when none matches.
        return vos.isEmpty() ? null : vos.get(0);
    }

    @Override
    protected PersistentVO createVOFromResultSet(ResultSet rs) throws SQLException {
        VMVO vo = new VMVO();
        int i = 1;
        vo.oid = rs.getLong(i++);
        vo.nodeOid = rs.getLong(i++);
        vo.vmParentOid = DBUtility.getOptLong(rs, i++);
        vo.depth = rs.getShort(i++);
        vo.type = rs.getShort(i++);
        vo.layerName = rs.getString(i++);
        vo.layerHash = rs.getString(i++);
        return vo;
    }

    /**
     * @return the layers of the given hashes
     */
    public List<VMVO> findByHashes(List<String> layerHashes) throws IBMSlmException {
        List<VMVO> result = new ArrayList<VMVO>();
        // One query per hash: the result follows the order of the list, a repeated hash gives its
        // rows twice and an empty list gives an empty result without a query.
        for (String hash : layerHashes) {
            result.addAll(loadMultipleVO(SQL_SELECT + " where layer_hash = ?", VMVO.class, hash)); //$NON-NLS-1$
        }
        return result;
    }

    public List<VMVO> findByName(String layerName) throws IBMSlmException {
        return loadMultipleVO(SQL_SELECT + " where layer_name = ? order by id", VMVO.class, layerName); //$NON-NLS-1$
    }

    public List<VMVO> findByNameAndType(String layerName, short type) throws IBMSlmException {
        return loadMultipleVO(SQL_SELECT + " where layer_name = ? and type = ? order by id", VMVO.class, layerName, type); //$NON-NLS-1$
    }

    public List<VMVO> findByNodeTypeAndName(long nodeOid, short type, String layerName) throws IBMSlmException {
        return loadMultipleVO(SQL_SELECT + " where node_id = ? and type = ? and layer_name = ? order by id", VMVO.class, //$NON-NLS-1$
                nodeOid, type, layerName);
    }

    public List<VMVO> findByParent(long parentOid) throws IBMSlmException {
        return loadMultipleVO(SQL_SELECT + " where vm_parent_id = ? order by id", VMVO.class, parentOid); //$NON-NLS-1$
    }

    public List<VMVO> findByNode(long nodeOid) throws IBMSlmException {
        // Ordered by depth, then id, so layers nearer the node come before the layers below them.
        return loadMultipleVO(SQL_SELECT + " where node_id = ? order by depth, id", VMVO.class, nodeOid); //$NON-NLS-1$
    }

    public void updateHash(long oid, String layerHash) throws IBMSlmException {
        // The parameters are bound in the order of the placeholders: the hash, then the id.
        update(SQL_UPDATE_HASH, layerHash, oid);
    }

    /**
     * @return the number of layers whose node does not exist
     */
    public int getCountOfIncorrectVMs() throws IBMSlmException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = getConnection().createStatement();
            rs = stmt.executeQuery("select count(*)" + SQL_INCORRECT_VMS); //$NON-NLS-1$
            // count(*) returns exactly one row, so the result of next() is not checked.
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
    }

    /**
     * Deletes the layers whose node does not exist.
     */
    public void deleteIncorrectVMs() throws IBMSlmException {
        // update returns the number of deleted rows, which is logged.
        int deleted = update("delete" + SQL_INCORRECT_VMS); //$NON-NLS-1$
        LT.info(CLASS_NAME, "deleteIncorrectVMs", deleted + " layers of nodes that do not exist deleted"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the virtual machines that an agent runs on now, by the lower-case UUID of their layer
     */
    public Map<String, VMCacheData> findAllCurrentVMsCache() throws IBMSlmException {
        Map<String, VMCacheData> result = new HashMap<String, VMCacheData>();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = getConnection().createStatement();
            // The query joins each UUID to its layer and to the agent relation whose end_time is
            // the maximum timestamp, which marks it as current; its subquery takes the largest
            // quantity among the logical-processor and total-core measures of that layer that end
            // at the same time as the relation.
            rs = stmt.executeQuery(SQL_CURRENT_VMS);
            while (rs.next()) {
                VMCacheData data = new VMCacheData();
                data.setVmId(rs.getLong(2));
                data.setAgentId(rs.getLong(3));
                data.setNodeId(rs.getLong(4));
                data.setRelStart(DBUtility.getGmtTimestamp(rs, 5));
                // Without such a measure coresCount stays null and hasCompleteData returns false.
                Integer quantity = DBUtility.getOptInteger(rs, 6);
                if (quantity != null) {
                    // Integer division by the logical-processor ratio turns the quantity into
                    // cores, whichever of the two metrics gave the maximum; with a ratio of 2, a
                    // quantity of 7 gives 3.
                    data.setCoresCount(quantity / Metric.LOGICAL_PROCESSORS.getRATIO());
                }
                // The key, already lower-cased in SQL, is lower-cased again with a fixed locale;
                // when two rows share a UUID, the later row replaces the earlier one in the map.
                result.put(rs.getString(1).toLowerCase(Locale.US), data);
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
     * Fills adm.temp_vm with the layers of the nodes that exist, for the aggregation.
     */
    public static void createTempTableWithFullHierarchy() throws IBMSlmException {
        Statement stmt = null;
        try {
            // Static and on DbAccess.getConnection, so it runs without a VMDAO instance.
            stmt = DbAccess.getConnection().createStatement();
            // Emptying the table first keeps rows of an earlier run from staying next to the new
            // ones.
            stmt.executeUpdate("delete from adm.temp_vm"); //$NON-NLS-1$
            stmt.executeUpdate(SQL_REFRESH_TEMP_VM);
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }
}
