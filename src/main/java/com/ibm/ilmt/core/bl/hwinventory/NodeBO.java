/*
 * Wraps a NodeDAO.NodeVO that describes a hardware node (name, host name, hardware vendor, type
 * and model, hash, tag, VM manager) and routes lookups, saves and cluster updates through NodeDAO.
 * The node's tag works as a template: a new or found node starts with the stand-alone or
 * VM-managed template from NodeDAO, and save runs resolveTag to fill the placeholders from the
 * node's own fields before writing the VO. The static finders wrap each VO the DAO returns in a
 * NodeBO, which resets its tag to a template. calculateNodeKey builds a key joined by a separator
 * from the name and hardware fields.
 */
package com.ibm.ilmt.core.bl.hwinventory;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.hwinventory.NodeDAO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NodeBO extends BO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * The single record that every getter and setter works on; load replaces it wholesale.
     */
    private NodeDAO.NodeVO nodeVO;

    /**
     * Upper bound that resolveTag applies when storing the resolved tag; it is the same number
     * setTag passes to subsrt.
     */
    private static final int  MAX_NODE_TAG               = 240;

    /**
     * Used as field separator in {@link #calculateNodeKey(String, String, String, String)}.
     */
    private static final char NODE_CHAR_SUB_SEPARATOR    = '|';

    /**
     * node tag prefix used for nodes which are not assigned to any cluster.
     */
    public static final String    NOT_ASSIGNED_TAG = "TLM_";
    /**
     * Begins with NOT_ASSIGNED_TAG, so a name that starts with this prefix also takes the
     * verbatim-name path in resolveTag.
     */
    public static final String    INCOMPLETE    = "TLM_VM_";

    /**
     * a default constructor to create a new persistent object.
     */
    public NodeBO() {
        nodeVO = new NodeDAO.NodeVO();
        // The tag holds a template here, not final text; it only becomes text when save calls
        // resolveTag.
        this.nodeVO.setTag(NodeDAO.getStandAloneNodeTagTemplate());
    }

    /**
     * Wraps an existing VO and sets the tag template depending on whether the node is managed by a VM manager.
     */
    private NodeBO(NodeDAO.NodeVO nodeVO) {
        this.nodeVO = nodeVO;
          // Any tag stored with the loaded VO is replaced by a template, so the next save derives
          // the tag again from the current fields.
          if (this.nodeVO.getVmManagerId() != null)
           this.nodeVO.setTag(NodeDAO.getManagedNodeTagTemplate());
            else
                this.nodeVO.setTag(NodeDAO.getStandAloneNodeTagTemplate());
    }

    /**
     * resolveTag must run before dao.save, otherwise the raw template with its placeholders would
     * be written as the tag; it also needs a non-null name, because resolveTag calls startsWith on
     * it.
     */
    public void save() throws IBMSlmException {
        // we have to resolve tag, in case it is compound of any new node
        // attribute value
        resolveTag();

        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        dao.save(this.nodeVO);
    }

    /**
     * Load node object for given oid.
     * 
     * @param oid -
     *            oid of node to load
     */
    public void load(long oid) throws IBMSlmException {
        // Unlike the finders, this keeps the loaded VO as it is, including its stored tag, instead
        // of resetting the tag to a template.
        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        this.nodeVO = (NodeDAO.NodeVO) dao.load(oid);
    }

    public static NodeBO findByHash(String nodeHash) throws IBMSlmException {
        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        NodeDAO.NodeVO tempNode = (NodeDAO.NodeVO) dao.findByHash(nodeHash);
        
        // Returns null when the DAO finds no node for the hash, so callers must check the result
        // before using it.
        return tempNode == null ? null : new NodeBO(tempNode) ;
    }

    public static NodeBO findByNamePreferringSameAgent(String nodeName, long agentId) throws IBMSlmException {
        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        NodeDAO.NodeVO tempNode = (NodeDAO.NodeVO) dao.findByNamePrefferingSameAgent(nodeName, agentId);
        
        return tempNode == null ? null : new NodeBO(tempNode) ;
    }

    public static NodeBO findByName(String nodeName) throws IBMSlmException {
        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        NodeDAO.NodeVO tempNode = (NodeDAO.NodeVO) dao.findByName(nodeName);
        
        return tempNode == null ? null : new NodeBO(tempNode) ;
    }

    public static List<NodeBO> findAllWithLastManagedUpdateLessThan(Timestamp boundaryDate) throws IBMSlmException {
        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        List<NodeDAO.NodeVO> nodes = dao.findAllWithLastManagedUpdateLessThan(boundaryDate);
        List<NodeBO> result = new ArrayList<NodeBO>(nodes.size());
        for (NodeDAO.NodeVO node : nodes)
            result.add(new NodeBO(node));
        return result;
    }

    public void updateLastManagedUpdate(Date date) throws IBMSlmException {
        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        // Passes only the oid and the date to the DAO; other unsaved changes on this object are
        // not written.
        dao.updateLastManagedUpdate(getOid(), date);
    }
    
    public void detachFromCluster(Date detachmentDate) throws IBMSlmException {
        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        dao.detachFromCluster(getOid(), detachmentDate);
    }

    /**
     * Builds the final tag from the template held in the VO. Null model, vendor, type and tag
     * become empty strings and a null host name falls back to the name, so only the name must be
     * non-null. A name starting with NOT_ASSIGNED_TAG is used as the tag directly; otherwise each
     * placeholder is replaced by its field. For example, the template "%VENDOR %TYPE
     * %SERIAL_NUMBER" with vendor "V1", type "T2" and name "SN9" gives "V1 T2 SN9".
     */
    private void resolveTag() {
        String model = this.nodeVO.getHardwareModel() == null ? "" : this.nodeVO.getHardwareModel();
        String vendor = this.nodeVO.getHardwareManufacturer() == null ? "" : this.nodeVO.getHardwareManufacturer();
        String type = this.nodeVO.getHardwareType() == null ? "" : this.nodeVO.getHardwareType();
        String tag = this.nodeVO.getTag() == null ? "" : this.nodeVO.getTag();
        String name = this.nodeVO.getName();
        
        String hostname = this.nodeVO.getHostName() == null ? name : this.nodeVO.getHostName();
        String out;
        if (name.startsWith(NOT_ASSIGNED_TAG)) {
            out = name;
        } else {
            out = tag;
                out = out.replace("%MODEL", model);
                out = out.replace("%TYPE", type);
                out = out.replace("%VENDOR", vendor);
                out = out.replace("%SERIAL_NUMBER", name);
                out = out.replace("%HOSTNAME", hostname);
                out = out.replace("%ID", Long.toString(this.nodeVO.getOid()));
                // An empty result, for instance from an empty template, falls back to vendor, type
                // and host name for VM-managed nodes, or vendor, type and name otherwise; with
                // vendor "V1", type "" and name "SN9" this yields "V1  SN9".
                if (out.equals(""))
                {
                    if (this.nodeVO.getVmManagerId() != null)
                        out = vendor + " " + type + " " + hostname;
                    else
                        out = vendor + " " + type + " " + name;
                }

        }
        // Trimming removes the edge spaces left when the vendor or type is empty, so " T2 SN9"
        // becomes "T2 SN9"; the result is then cut to its first MAX_NODE_TAG characters if it is
        // longer.
        out = out.trim();
        if (out.length() > MAX_NODE_TAG)
            this.nodeVO.setTag(out.substring(0, MAX_NODE_TAG));
        else
            this.nodeVO.setTag(out);
    }

    /**
     * Applies calculateNodeKey to this node's stored name and hardware fields, so it matches keys
     * computed elsewhere from the same values.
     */
    public String getNodePart()
    {
        return calculateNodeKey(this.nodeVO.getName(), this.nodeVO.getHardwareManufacturer(), this.nodeVO.getHardwareType(), this.getHardwareModel());        
    }
    
    /**
     * Without a hardware type the key is the bare name; otherwise manufacturer, type and name are
     * joined with '|'. For example, ("SN9", "V1", "T2", any model) gives "V1|T2|SN9", while
     * ("SN9", "V1", null, any model) gives "SN9".
     */
    public static String calculateNodeKey(String name, String  hwManufacturer, String hwType, String hwModel)
    {
        if (hwType == null)
            return name;

        char sep = NODE_CHAR_SUB_SEPARATOR;
        return hwManufacturer + sep + hwType + sep + name;
    }

    public static List<NodeBO> findAllAttachedToCluster(long clusterId, long timestamp) throws IBMSlmException {
        NodeDAO nodeDAO = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        List<NodeDAO.NodeVO> nodeVOs = nodeDAO.findAllAttachedToCluster(clusterId, timestamp);
        List<NodeBO> result = new LinkedList<NodeBO>();
        for (NodeDAO.NodeVO nodeVO : nodeVOs) {
            // Each VO is wrapped through the private constructor, so every node returned carries a
            // tag template rather than its stored tag.
            result.add(new NodeBO(nodeVO));
        }
        return result;
    }
    
    public Long getProcessorId() throws IBMSlmException {

        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
       // Looked up by this node's oid on each call; the result is not cached on the object.
       Long processorId = (Long) dao.findProcessorId(this.nodeVO.getOid());

        return processorId;
    }

    public short getTypeId() {
        return this.nodeVO.getTypeId();
    }

    public String getDescription() {
        return this.nodeVO.getDescription();
    }

    public String getHardwareManufacturer() {
        return this.nodeVO.getHardwareManufacturer();
    }

    public String getHardwareModel() {
        return this.nodeVO.getHardwareModel();
    }
    
    public String getHardwareType() {
        return this.nodeVO.getHardwareType();
    }

    public String getHash() {
        return this.nodeVO.getHash();
    }

    public Date getLastModified() {
        return this.nodeVO.getLastModified();
    }

    public String getLocation() {
        return this.nodeVO.getLocation();
    }

    public String getName() {
        return this.nodeVO.getName();
    }

    public String getHostName() {
        return this.nodeVO.getHostName();
    }

    public long getOid() {
        return this.nodeVO.getOid();
    }

    public String getPlatform() {
        return this.nodeVO.getPlatform();
    }

    public Date getPluginTime() {
        return this.nodeVO.getPluginTime();
    }

    public Date getCreationTime() {
        return this.nodeVO.getCreationTime();
    }

    public String getTag() {
        return this.nodeVO.getTag();
    }

    public String getAgentName() {
        return this.nodeVO.getAgentName();
    }

    public long getAgentId() {
        return this.nodeVO.getAgentId();
    }

    public void setTypeId(short typeId) {
        this.nodeVO.setTypeId(typeId);
    }

    /**
     * Each string setter passes its value through subsrt with the number for that field: 240 for
     * description, location and tag, 31 for manufacturer and type, 63 for model, 44 for hash, 192
     * for name and host name, and 20 for platform.
     */
    public void setDescription(String description) {
        this.nodeVO.setDescription(subsrt(description, 240));
    }

    public void setHardwareManufacturer(String hardwareManufacturer) {
        this.nodeVO.setHardwareManufacturer(subsrt(hardwareManufacturer, 31));
    }

    public void setHardwareModel(String hardwareModel) {
        this.nodeVO.setHardwareModel(subsrt(hardwareModel, 63));
    }

    public void setHardwareType(String hardwareType) {
        this.nodeVO.setHardwareType(subsrt(hardwareType, 31));
    }

    public void setHash(String hash) {
        this.nodeVO.setHash(subsrt(hash, 44));
    }

    public void setLocation(String location) {
        this.nodeVO.setLocation(subsrt(location, 240));
    }

    public void setName(String name) {
        this.nodeVO.setName(subsrt(name, 192));
    }

    public void setHostName(String hostname) {
        this.nodeVO.setHostName(subsrt(hostname, 192));
    }


    public void setPlatform(String platform) {
        this.nodeVO.setPlatform(subsrt(platform, 20));
    }

    public void setPluginTime(Date pluginTime) {
        this.nodeVO.setPluginTime(pluginTime);
    }

    public void setCreationTime(Date creationTime) {
        this.nodeVO.setCreationTime(creationTime);
    }

    /**
     * This tag becomes the template that save resolves, unless a later call to setVmManagerId with
     * a non-null id overwrites it.
     */
    public void setTag(String tag) {
        this.nodeVO.setTag(subsrt(tag, 240));
    }
    
    public Date getLastManagedUpdate() {
        return nodeVO.getLastManagedUpdate();
    }

    
    public void setVmManagerId(Long vmManagerId)
    {
        nodeVO.setVmManagerId(vmManagerId);
        // A non-null id switches the tag to the managed template and discards any tag set before.
        // A null id clears the id but leaves the tag unchanged, so a node that was managed keeps
        // the managed template.
        if (vmManagerId != null)
            this.nodeVO.setTag(NodeDAO.getManagedNodeTagTemplate());
    }
    
    public Long getVmManagerId()
    {
        return nodeVO.getVmManagerId();
    }
    
    public String toString() {
        return this.nodeVO.toString();
    }
    
    /**
     * Static and takes no arguments, so it acts through the DAO without any NodeBO instance.
     */
    public static void detachDuplicationFromCluster() throws IBMSlmException {
        NodeDAO dao = (NodeDAO) DAOFactory.getOrCreate(NodeDAO.class);
        dao.detachDuplicationFromCluster();
    }
    
}
