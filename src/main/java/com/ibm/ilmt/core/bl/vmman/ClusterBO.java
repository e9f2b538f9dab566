/*
 * Represents a cluster belonging to a VM manager and links inventory nodes to it. Lookups build a
 * ClusterBO around the value object the cluster DAO returns. New instances start from an empty
 * value object that the setters fill and save persists. attachNode and detachNode pass the node's
 * oid, this cluster's oid and a timestamp to the DAO, so the cluster's oid must be set, as by a
 * lookup or setOid, before nodes are linked.
 */
package com.ibm.ilmt.core.bl.vmman;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.bl.hwinventory.NodeBO;

public class ClusterBO extends BO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private com.ibm.ilmt.core.dao.vmman.ClusterDAO.ClusterVO vo;

    public ClusterBO() {
        vo = new com.ibm.ilmt.core.dao.vmman.ClusterDAO.ClusterVO();
    }

    /**
     * Used by the finders to wrap the loaded value object by reference.
     */
    private ClusterBO(com.ibm.ilmt.core.dao.vmman.ClusterDAO.ClusterVO vo) {
        this.vo = vo;
    }

    /**
     * Returns null when no cluster of that name exists under the given manager id.
     */
    public static ClusterBO findByNameAndVmManagerId(String clusterName, long vmManagerId) throws IBMSlmException {
        com.ibm.ilmt.core.dao.vmman.ClusterDAO.ClusterVO vo = DAOFactory.getOrCreate(
                com.ibm.ilmt.core.dao.vmman.ClusterDAO.class).findByNameAndVmManagerId(clusterName, vmManagerId);

        return vo == null ? null : new ClusterBO(vo);
    }

    public void attachNode(NodeBO node, Long timestamp) throws IBMSlmException {
        DAOFactory.getOrCreate(com.ibm.ilmt.core.dao.vmman.ClusterDAO.class)
                .attachNode(node.getOid(), getOid(), timestamp);
    }

    public void detachNode(NodeBO node, Long timestamp) throws IBMSlmException {
        DAOFactory.getOrCreate(com.ibm.ilmt.core.dao.vmman.ClusterDAO.class)
                .detachNode(node.getOid(), getOid(), timestamp);
    }

    /**
     * Returns null when the DAO reports no cluster for the node.
     */
    public static ClusterBO getAttachedCluster(NodeBO node) throws IBMSlmException {
        com.ibm.ilmt.core.dao.vmman.ClusterDAO.ClusterVO vo = DAOFactory.getOrCreate(
                com.ibm.ilmt.core.dao.vmman.ClusterDAO.class).getAttachedCluster(node.getOid());

        return vo == null ? null : new ClusterBO(vo);
    }

    public void save() throws IBMSlmException {
        DAOFactory.getOrCreate(com.ibm.ilmt.core.dao.vmman.ClusterDAO.class).save(vo);
    }

    public String getName() {
        return vo.getName();
    }

    public long getOid() {
        return vo.getOid();
    }

    public long getVmManagerId() {
        return vo.getVmManagerId();
    }

    public void setName(String name) {
        // The name is passed through the inherited subsrt with 255 before it is stored.
        vo.setName(subsrt(name, 255));
    }

    public void setOid(long oid) {
        vo.setOid(oid);
    }

    public void setVmManagerId(long vmManagerId) {
        vo.setVmManagerId(vmManagerId);
    }

    public String toString() {
        return String.format("%s [%s]", this.getClass().getSimpleName(), vo);
    }

    /**
     * Equality and hash both delegate to the value object, which keeps them consistent for use in
     * sets and maps.
     */
    public int hashCode() {
        return vo.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ClusterBO)) {
            return false;
        }

        ClusterBO cluster = (ClusterBO) obj;
        return vo.equals(cluster.vo);
    }
}
