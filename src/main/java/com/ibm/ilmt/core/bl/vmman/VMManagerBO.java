/*
 * Holds a VM manager's connection settings and state in one value object and persists it through
 * the VM manager DAO. The setters only change the in-memory value object, and save writes it. When
 * the deleted flag is set, save first asks the DAO to delete by oid and then still passes the
 * value object to the DAO's save, so both calls happen in that order. The manager type is stored
 * as a number and converted to and from VMManagerType in its accessors.
 */
package com.ibm.ilmt.core.bl.vmman;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.vmman.VMManagerDAO;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants;

import java.util.Date;

public class VMManagerBO extends BO implements VMManagerConstants {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private com.ibm.ilmt.core.dao.vmman.VMManagerDAO.VMManagerVO vo = null;

    public VMManagerBO() {
        vo = new com.ibm.ilmt.core.dao.vmman.VMManagerDAO.VMManagerVO();
    }

    public void save() throws IBMSlmException {
        VMManagerDAO dao = DAOFactory.getOrCreate(VMManagerDAO.class);
        // Deletion is keyed only on the oid, so the oid must be in place before a deleted manager
        // is saved.
        if (vo.isDeleted()) {
            dao.delete(vo.getOid());
        }
        dao.save(vo);
    }

    public String getHostName() {
        return vo.getHostName();
    }

    public Date getLastSuccessfullOperation() {
        return vo.getLastSuccessfullOperation();
    }

    public Date getLastMergeTime() {
        return vo.getLastMergeTime();
    }

    public long getOid() {
        return vo.getOid();
    }

    public int getStatus() {
        return vo.getStatus();
    }

    /**
     * findByNum maps the stored number back to the matching enum constant.
     */
    public VMManagerType getType() {
        return VMManagerType.findByNum(vo.getType());
    }

    public String getUserName() {
        return vo.getUserName();
    }

    public boolean isShareCredentials() {
        return vo.isShareCredentials();
    }

    public void setHostName(String hostName) {
        vo.setHostName(hostName);
    }

    public void setUserName(String userName) {
        vo.setUserName(userName);
    }

    public void setOid(long oid) {
        vo.setOid(oid);
    }

    public void setStatus(int status) {
        vo.setStatus(status);
    }

    public void setLastSuccessfullOperation(Date lastSuccessfullOperation) {
        vo.setLastSuccessfullOperation(lastSuccessfullOperation);
    }

    public void setLastMergeTime(Date lastMergeTime) {
        vo.setLastMergeTime(lastMergeTime);
    }

    /**
     * Only the type's number is stored, and a null type throws NullPointerException here.
     */
    public void setType(VMManagerType type) {
        vo.setType(type.getNum());
    }

    public void setShareCredentials(boolean shareCredentials) {
        vo.setShareCredentials(shareCredentials);
    }

    public String[] getParams() {
        return vo.getParams();
    }

    public void setParams(String[] params) {
        vo.setParams(params);
    }

    public Short getProtocol() {
        return vo.getProtocol();
    }

    public void setProtocol(Short protocol) {
        vo.setProtocol(protocol);
    }

    public boolean isPersistent() {
        return vo.isPersistent();
    }

    public boolean isDeleted() {
        return vo.isDeleted();
    }

    public void setDeleted(boolean deleted) {
        vo.setDeleted(deleted);
    }

    public Long getToolId() {
        return vo.getToolId();
    }

    public void setToolId(Long toolId) {
        vo.setToolId(toolId);
    }
    
    /**
     * The password can only be written here, since no getter on this object returns it.
     */
    public void setPassword(String password) {
        vo.setPassword(password);
    }
}
