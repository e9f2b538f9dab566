/*
 * Wraps a measure value object from MeasureDAO and forwards its getters and setters to it. The
 * static methods move measures between this class and the DAO. findForTarget wraps each loaded
 * value object in a business object, and process unwraps a list of them into an array for a single
 * DAO call. clone copies the value object and resets its oid to 0. equals and hashCode compare by
 * the wrapped value object.
 */
package com.ibm.ilmt.core.bl.hwinventory;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.hwinventory.MeasureDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeasureBO extends BO implements Cloneable {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static final String           SYSTEM_INFO_PREFIX_TO_REMOVE = "IBM,";

    /**
     * Every accessor reads or writes through this object. It is package-private so that
     * convertToVOTable can read it directly, and clone replaces it with a copy.
     */
    MeasureDAO.MeasureVO             vo                                     = null;
    /**
     * The getter hands out this same instance, so callers fill it in place. Since Object.clone is
     * shallow, a clone shares this set with its source.
     */
    private Set                  agentToBeSynched                       = new HashSet();

    /**
     * a default constructor to create a new persistent object.
     */
    
    public MeasureBO() {
        // Starts from an empty value object, to be filled through the setters.
        this.vo = new MeasureDAO.MeasureVO();
    }

    /**
     * Wraps the given value object without copying it, so later setter calls change that same
     * instance.
     */
    private MeasureBO(MeasureDAO.MeasureVO vo) {
        this.vo = vo;
    }

    public static void process(List<MeasureBO> measureList) throws IBMSlmException {
        MeasureDAO dao = (MeasureDAO) DAOFactory.getOrCreate(MeasureDAO.class);
        // The list is turned into an array in list order, so an empty list reaches the DAO as an
        // empty array.
        dao.processMeasuresNew(convertToVOTable(measureList));
    }
    
    /**
     * get all measure for a particular target
     */
    public static List<MeasureBO> findForTarget(long targetId) throws IBMSlmException {
        MeasureDAO dao = (MeasureDAO) DAOFactory.getOrCreate(MeasureDAO.class);
        List<MeasureDAO.MeasureVO> vos = dao.findForTarget(targetId);
        // Sized to the result so that adding one wrapper per value object never grows the list.
        List<MeasureBO> bos = new ArrayList<MeasureBO>(vos.size());
        for (MeasureDAO.MeasureVO vo : vos)
            bos.add(new MeasureBO(vo));
        return bos;
    }

    /**
     * @see Object#clone()
     */
    public MeasureBO clone() {
        MeasureBO measure = null;

        try {
            // The shallow copy still points at this vo, so the next line swaps in a cloned one.
            measure = (MeasureBO) super.clone();
            measure.vo = vo.clone();
            // With its oid set to 0, the copy no longer carries the stored row's identifier.
            measure.vo.setOid(0L);
        } catch (CloneNotSupportedException e) {
            // If clone were unsupported and assertions were off, this method would return null.
            assert false : "This should not happen. If happened - that's a developers error.";
        }

        return measure;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MeasureBO))
            return false;

        // A null argument fails the instanceof test above and yields false.
        return this.vo.equals(((MeasureBO) obj).vo);
    }

    public MeasureDAO.ProcessorDescriptionInfoVO getProcessorDescriptionInfo() {
        return this.vo.getProcessorDescriptionInfo();
    }

    public void setProcessorDescriptionInfo(MeasureDAO.ProcessorDescriptionInfoVO processorDescription) {
        this.vo.setProcessorDescriptionInfo(processorDescription);
    }

    public Date getLastModified() {
        return this.vo.getLastModified();
    }

    public long getOid() {
        return this.vo.getOid();
    }

    public String getQualifier() {
        return this.vo.getQualifier();
    }

    public Integer getQuantity() {
        return this.vo.getQuantity();
    }

    public int hashCode() {
        // Matches equals, since both defer to the wrapped value object.
        return this.vo.hashCode();
    }

    public String toString() {
        return this.vo.toString();
    }

    public Set getAgentToBeSynched() {
        return this.agentToBeSynched;
    }

    public boolean isPersistent() {
        return this.vo.isPersistent();
    }

    public Long getAgentOid() {
        return this.vo.getAgentOid();
    }

    public String getLayerHash() {
        return this.vo.getLayerHash();
    }

    public short getMetricId() {
        return this.vo.getMetricId();
    }

    public Date getScanDate() {
        return this.vo.getScanDate();
    }

    /**
     * sets the agent OID
     */
    public void setAgentOid(Long agentOid) {
        this.vo.setAgentOid(agentOid);
    }

    /**
     * Set target OID.
     * 
     * @param targetId
     *            OID of target to set
     */
    public void setTargetId(Long targetId) {
        this.vo.setTargetId(targetId);
    }

    /**
     * Set layer hash.
     * 
     * @param layerHash
     *            layer hash to set
     */
    public void setLayerHash(String layerHash) {
        this.vo.setLayerHash(layerHash);
    }

    /**
     * sets the metric ID
     */
    public void setMetricId(short metricId) {
        this.vo.setMetricId(metricId);
    }

    /**
     * Set qualifier.
     * 
     * @param qualifier
     *            qualifier to set
     */
    public void setQualifier(String qualifier) {
        this.vo.setQualifier(qualifier);
    }

    /**
     * sets the quantity
     */
    public void setQuantity(int quantity) {
        this.vo.setQuantity(quantity);
    }

    /**
     * sets the scan date
     */
    public void setScanDate(Date scanDate) {
        this.vo.setScanDate(scanDate);
    }

    private static MeasureDAO.MeasureVO[] convertToVOTable(List<MeasureBO> bos) {
        MeasureDAO.MeasureVO[] vos = new MeasureDAO.MeasureVO[bos.size()];
        int i = 0;
        for (MeasureBO bo : bos) {
            // Copies references, so the DAO works on the same value objects these business objects
            // hold.
            vos[i++] = bo.vo;
        }
        return vos;
    }

}
