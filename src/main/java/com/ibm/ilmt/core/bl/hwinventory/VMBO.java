package com.ibm.ilmt.core.bl.hwinventory;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.constants.VMType;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO.AgentVmRelVO;
import com.ibm.ilmt.core.dao.hwinventory.VMDAO;
import com.ibm.license.mgmt.encryption.EncryptionUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A layer of the virtualization hierarchy of a node. The layers of a hierarchy are handled as
 * lists from the node layer down to the layer an agent runs on; a list may hold several such
 * paths, each starting again with a node layer. A layer is known by its hash: the hash of the
 * node part (or of the node layer's name) followed, for each layer below the node, by the
 * separator of its type and its name.
 */
public class VMBO extends BO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = VMBO.class.getName();

    private VMDAO.VMVO vo;

    /** The type that keys the layer's hash among the layers of a scan. */
    private short typeForHash;

    /** Whether the agent runs on this layer. */
    private boolean run;

    /** The text the layer's hash is made of, once calculated. */
    private String hashKey;

    public VMBO() {
        vo = new VMDAO.VMVO();
    }

    private VMBO(VMDAO.VMVO vo) {
        this.vo = vo;
        this.typeForHash = vo.type;
    }

    private static VMDAO dao() throws IBMSlmException {
        return DAOFactory.getOrCreate(VMDAO.class);
    }

    private static List<VMBO> wrap(List<VMDAO.VMVO> vos) {
        List<VMBO> result = new ArrayList<VMBO>(vos.size());
        for (VMDAO.VMVO v : vos) {
            result.add(new VMBO(v));
        }
        return result;
    }

    public static VMBO findByID(long oid) throws IBMSlmException {
        VMDAO.VMVO found = (VMDAO.VMVO) dao().load(oid);
        return found == null ? null : new VMBO(found);
    }

    public static List<VMBO> findByNameAndType(String layerName, VMType type) throws IBMSlmException {
        return wrap(dao().findByNameAndType(layerName, type.getId()));
    }

    /**
     * @return the layers of the name, of any type: nodes, domains and zones alike
     */
    public static List<VMBO> findByNameDsdIncluded(String layerName) throws IBMSlmException {
        return wrap(dao().findByName(layerName));
    }

    public static VMDAO.VMVO findByNodeIDTypeAndName(long nodeOid, VMType type, String layerName) throws IBMSlmException {
        List<VMDAO.VMVO> found = dao().findByNodeTypeAndName(nodeOid, type.getId(), layerName);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * @return the Solaris global zones right below the layer
     */
    public static List<VMBO> findGlobalByParent(long parentOid) throws IBMSlmException {
        List<VMBO> result = new ArrayList<VMBO>();
        for (VMDAO.VMVO child : dao().findByParent(parentOid)) {
            if ("global".equals(child.getLayerName())) { //$NON-NLS-1$
                result.add(new VMBO(child));
            }
        }
        return result;
    }

    /**
     * @return the logical domain above the kernel zone, or null
     */
    public static VMBO findDomainLayerForKernelZoneLayer(long kernelZoneOid) throws IBMSlmException {
        VMBO layer = findByID(kernelZoneOid);
        while (layer != null && layer.getVmParentOid() != null) {
            layer = findByID(layer.getVmParentOid());
            if (layer != null && layer.getType() == VMType.DOMAIN.getId()) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Calculates the hashes of the layers, from the node part of the node for each node layer.
     */
    public static void calculateLayerHashes(List<VMBO> layers, NodeBO node) {
        calculate(layers, node == null ? null : node.getNodePart());
    }

    /**
     * Calculates the hashes of the layers of a host with several virtual machines, each path
     * starting again with the node layer.
     */
    public static void calculateLayerHashesForHPHost(List<VMBO> layers, NodeBO node) {
        calculate(layers, node == null ? null : node.getNodePart());
    }

    /**
     * Calculates the hashes of the layers from the name of the node layer.
     */
    public static void recalculateLayerHashes(List<VMBO> layers) {
        calculate(layers, null);
    }

    /**
     * @return the hash of the given layer of the list, calculated from the name of the node layer
     */
    public static String recalculateLayerHashForLayer(List<VMBO> layers, VMBO layer) {
        List<VMBO> path = new ArrayList<VMBO>();
        for (VMBO l : layers) {
            path.add(l.copy());
            if (l == layer) {
                break;
            }
        }
        calculate(path, null);
        return path.get(path.size() - 1).getLayerHash();
    }

    private static void calculate(List<VMBO> layers, String nodePart) {
        String key = null;
        short depth = 0;
        for (VMBO layer : layers) {
            if (layer.getType() == VMType.NODE.getId() || key == null) {
                key = nodePart != null ? nodePart : layer.getLayerName();
                depth = 0;
            } else {
                key = key + VMType.getCharSeparator(layer.getType()) + layer.getLayerName();
                depth++;
            }
            layer.hashKey = key;
            layer.setDepth(depth);
            layer.setLayerHash(EncryptionUtils.generateHash(key));
        }
    }

    private VMBO copy() {
        VMBO copy = new VMBO();
        copy.setLayerName(getLayerName());
        copy.vo.type = vo.type;
        copy.typeForHash = typeForHash;
        return copy;
    }

    /**
     * Recalculates the hashes of the layers of a node for its new node part.
     */
    public static void updateVmHash(long nodeOid, String nodePart) throws IBMSlmException {
        if (nodeOid == 0) {
            return;
        }
        Map<Long, String> keys = new HashMap<Long, String>();
        for (VMDAO.VMVO layer : dao().findByNode(nodeOid)) {
            String key;
            if (layer.getVmParentOid() == null || !keys.containsKey(layer.getVmParentOid())) {
                key = nodePart;
            } else {
                key = keys.get(layer.getVmParentOid()) + VMType.getCharSeparator(layer.getType()) + layer.getLayerName();
            }
            keys.put(layer.getOid(), key);
            String hash = EncryptionUtils.generateHash(key);
            if (!hash.equals(layer.getLayerHash())) {
                dao().updateHash(layer.getOid(), hash);
            }
        }
    }

    /**
     * Stores the node layer unless a layer of its hash exists, whose id it then takes.
     */
    public static void insertHostLayerOnly(VMBO nodeLayer) throws IBMSlmException {
        store(nodeLayer, null);
    }

    /**
     * Stores the layers that do not exist yet and relates the agent to the layer it runs on (the
     * last marked as run, else the last) from the scan time on.
     */
    public static void insertVMTotal(List<VMBO> layers, long computerId, long scanTime) throws IBMSlmException {
        LT.entry(CLASS_NAME, "insertVMTotal"); //$NON-NLS-1$
        VMBO parent = null;
        VMBO runLayer = null;
        long nodeOid = 0;
        for (VMBO layer : layers) {
            if (layer.getType() == VMType.NODE.getId()) {
                parent = null;
                nodeOid = layer.getNodeOid() != 0 ? layer.getNodeOid() : nodeOid;
            }
            layer.setNodeOid(nodeOid);
            store(layer, parent);
            parent = layer;
            if (layer.isRun()) {
                runLayer = layer;
            }
        }
        if (runLayer == null && !layers.isEmpty()) {
            runLayer = layers.get(layers.size() - 1);
        }
        if (runLayer != null) {
            relateAgent(computerId, runLayer.getOid(), new Timestamp(scanTime));
        }
        LT.exit(CLASS_NAME, "insertVMTotal"); //$NON-NLS-1$
    }

    /**
     * Stores the virtual machine layer of a VM manager's guest below its host's layer and moves
     * the agent of the relation onto it from the scan time on.
     * 
     * @return the stored layer
     */
    public static VMBO insertVMForVmMangers(AgentVmRelBO agentVmRel, long scanTime, VMBO newVm, VMBO nodeLayer)
            throws IBMSlmException {
        newVm.setNodeOid(nodeLayer.getNodeOid());
        store(newVm, nodeLayer);
        relateAgent(agentVmRel.getAgentOid(), newVm.getOid(), new Timestamp(scanTime));
        return newVm;
    }

    /**
     * Ends the agent's relation to the old layer at the given time and relates it to the new one.
     */
    public static void moveAgentToNewVMLayer(Long computerId, long oldVmOid, long newVmOid, Timestamp time)
            throws IBMSlmException {
        AgentVmRelDAO relDAO = DAOFactory.getOrCreate(AgentVmRelDAO.class);
        relDAO.updateEndTime(computerId, oldVmOid, time);
        relDAO.insert(new AgentVmRelVO(computerId, newVmOid, time, DBUtility.GMT_MAX_END_TIMESTAMP));
    }

    private static void store(VMBO layer, VMBO parent) throws IBMSlmException {
        List<VMDAO.VMVO> existing = dao().findByHashes(Collections.singletonList(layer.getLayerHash()));
        if (!existing.isEmpty()) {
            layer.vo = existing.get(0);
            return;
        }
        layer.vo.vmParentOid = parent == null ? null : parent.getOid();
        layer.vo.oid = 0;
        dao().insert(layer.vo);
    }

    /**
     * Relates the agent to the layer from the given time on, ending its current relation to
     * another layer; nothing changes when it already runs there.
     */
    private static void relateAgent(long computerId, long vmOid, Timestamp time) throws IBMSlmException {
        AgentVmRelDAO relDAO = DAOFactory.getOrCreate(AgentVmRelDAO.class);
        AgentVmRelVO current = relDAO.findLastByAgentId(computerId);
        if (current != null && current.getEndTime().equals(DBUtility.GMT_MAX_END_TIMESTAMP)) {
            if (current.getVmOid() == vmOid) {
                return;
            }
            if (!current.getStartTime().before(time)) {
                relDAO.delete(current);
            } else {
                relDAO.updateEndTime(computerId, current.getVmOid(), time);
            }
        }
        relDAO.insert(new AgentVmRelVO(computerId, vmOid, time, DBUtility.GMT_MAX_END_TIMESTAMP));
    }

    public long getOid() {
        return vo.getOid();
    }

    public String getLayerHash() {
        return vo.layerHash;
    }

    public void setLayerHash(String layerHash) {
        vo.layerHash = layerHash;
    }

    public String getLayerName() {
        return vo.layerName;
    }

    public void setLayerName(String layerName) {
        vo.layerName = subsrt(layerName, 255);
    }

    public long getNodeOid() {
        return vo.nodeOid;
    }

    public void setNodeOid(long nodeOid) {
        vo.nodeOid = nodeOid;
    }

    public Long getVmParentOid() {
        return vo.vmParentOid;
    }

    public short getType() {
        return vo.type;
    }

    /**
     * Sets the type, which also keys the layer's hash unless {@link #setTypeForHash(short)} says otherwise.
     */
    public void setType(VMType type) {
        vo.type = type.getId();
        typeForHash = type.getId();
    }

    public short getTypeForHash() {
        return typeForHash;
    }

    public void setTypeForHash(short typeForHash) {
        this.typeForHash = typeForHash;
    }

    public short getDepth() {
        return vo.depth;
    }

    public void setDepth(short depth) {
        vo.depth = depth;
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    @Override
    public String toString() {
        return "VMBO [" + vo + ", typeForHash=" + typeForHash + ", run=" + run + ", key=" + hashKey + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }
}
