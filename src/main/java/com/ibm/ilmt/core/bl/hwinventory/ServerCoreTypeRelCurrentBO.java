package com.ibm.ilmt.core.bl.hwinventory;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.hwinventory.ServerCoreTypeRelCurrentDAO;
import com.ibm.ilmt.core.dao.hwinventory.ServerCoreTypeRelCurrentDAO.ServerCoreTypeRelCurrentVO;

public class ServerCoreTypeRelCurrentBO extends BO {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private ServerCoreTypeRelCurrentVO vo;

    public ServerCoreTypeRelCurrentBO(Long nodeId, long processorTypeRelId, String processorName, long pvu) {
        vo = new ServerCoreTypeRelCurrentVO();
        vo.setNodeId(nodeId);
        vo.setProcessorTypeRelId(processorTypeRelId);
        vo.setProcessorName(cleanProcessorName(processorName));
        vo.setPvu(pvu);
    }

    public ServerCoreTypeRelCurrentBO(ServerCoreTypeRelCurrentVO vo) {
        this.vo = vo;
    }

    public static ServerCoreTypeRelCurrentBO load(long id) throws IBMSlmException {
        ServerCoreTypeRelCurrentDAO dao = (ServerCoreTypeRelCurrentDAO)
                DAOFactory.getOrCreate(ServerCoreTypeRelCurrentDAO.class);
        ServerCoreTypeRelCurrentVO vo = (ServerCoreTypeRelCurrentVO) dao.load(id);
        if (vo == null) {
            return null;
        }
        return (new ServerCoreTypeRelCurrentBO(vo));
    }

    public void insert() throws IBMSlmException {
        ServerCoreTypeRelCurrentDAO dao = (ServerCoreTypeRelCurrentDAO)
                DAOFactory.getOrCreate(ServerCoreTypeRelCurrentDAO.class);
        dao.insert(vo);
    }

    public void update() throws IBMSlmException {
        ServerCoreTypeRelCurrentDAO dao = (ServerCoreTypeRelCurrentDAO)
                DAOFactory.getOrCreate(ServerCoreTypeRelCurrentDAO.class);
        dao.update(vo);
    }

    public long getNodeId() {
        return vo.getNodeId();
    }

    public void setNodeId(long nodeId) {
        vo.setNodeId(nodeId);
    }

    public long getProcessorTypeRelId() {
        return vo.getProcessorTypeRelId();
    }

    public void setProcessorTypeRelId(long processorTypeRelId) {
        vo.setProcessorTypeRelId(processorTypeRelId);
    }

    public String getProcessorName() {
        return vo.getProcessorName();
    }

    public void setProcessorName(String processorName) {
        vo.setProcessorName(processorName);
    }

    public long getPvu() {
        return vo.getPvu();
    }

    public void setPvu(long pvu) {
        vo.setPvu(pvu);
    }

    /**
     * Replaces any instances of the qualifier delimiter character in this string with a space
     * @param processorName
     * @return the cleaned name, or null if processorName is null
     */
    private String cleanProcessorName(String processorName) {
        if (processorName != null) {
            processorName = processorName.replaceAll(Character.toString('\u0007'), " ");
        }
        return processorName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServerCoreTypeRelCurrentBO)) {
            return false;
        }
        ServerCoreTypeRelCurrentBO that = (ServerCoreTypeRelCurrentBO) obj;
        return vo.equals(that.vo);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((vo == null) ? 0 : vo.hashCode());
        return result;
    }
}
