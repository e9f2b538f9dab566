/*
 * Persists, per agent, a VM layer hash with a start and end time in adm.agt_partial_vm. doInsert
 * writes rows in one batch. loadByAgentId reads back the single open row for an agent, and
 * loadByHash reads every row for a hash. updateEndTime closes a row by overwriting its end time,
 * and deleteByHash removes rows. A row counts as open while its end_time equals
 * DBUtility.GMT_MAX_END_TIMESTAMP, because both loadByAgentId and updateEndTime filter on that
 * value. So once updateEndTime has closed a row, later loadByAgentId calls no longer see it.
 */
package com.ibm.ilmt.core.dao.hwinventory;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class AgentPartialVmDAO extends DAO {

    /** The copyright statement */
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    /**
     * Column order shared by the insert and both selects; the placeholder positions in SQL_INSERT
     * and the result-set indexes 1 to 4 in the load methods depend on it.
     */
    private static final String ALL = "agent_id, layer_hash, start_time, end_time ";
    
    private static final String SQL_INSERT = "insert into adm.agt_partial_vm ( "
            + ALL
            + " ) values (?, ?, ?, ?) ";
    
    /**
     * The last condition limits the change to the row still carrying the maximum end time, so a
     * row that was already closed keeps its earlier end time.
     */
    private static final String SQL_UPDATE_ENDTIME = "update adm.agt_partial_vm set end_time = ? where agent_id = ? and layer_hash = ? and end_time = ? ";
    
    private static final String SQL_LOAD_BY_AGT_ID = "select " + ALL + "from adm.agt_partial_vm where agent_id = ? and end_time = ?";   
    
    private static final String SQL_LOAD_BY_HASH = "select " + ALL + "from adm.agt_partial_vm where layer_hash = ? ";
    
    private static final String SQL_DELETE_BY_HASH = "delete from adm.agt_partial_vm where layer_hash = ?";

    
    /**
     * Fills the inherited tableName field with the same table that the SQL constants name.
     */
    public AgentPartialVmDAO() {
        tableName = "adm.agt_partial_vm";
    }

    /**
     * Binds each value object to the one prepared insert and queues it, then sends everything
     * queued in a single call. An element that is not an AgentPartialVmVO throws the type error
     * before sendBatchUpdate is reached.
     */
    @Override
    protected void doInsert(Connection con, Collection<PersistentVO> pVOs)
            throws IBMSlmException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(SQL_INSERT);

            for (PersistentVO pVO : pVOs) {
                AgentPartialVmVO agtPartialVmVO = null;
                if (pVO instanceof AgentPartialVmVO) {   
                    agtPartialVmVO = (AgentPartialVmVO) pVO; 
                    
                    DBUtility.setLong(stmt, 1, agtPartialVmVO.getAgentOid());
                    DBUtility.setString(stmt, 2, agtPartialVmVO.getLayerHash());
                    DBUtility.setGmtTimestamp(stmt, 3, agtPartialVmVO.getStartTime());
                    DBUtility.setGmtTimestamp(stmt, 4, agtPartialVmVO.getEndTime());
                    DBUtility.addBatchUpdate(stmt); 
                    
                } else {
                    throw objectTypeIncorrectSlmException();
                }
            }
            DBUtility.sendBatchUpdate(stmt);
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }
    

    /**
     * Returns the open row for the agent, meaning the one whose end_time is GMT_MAX_END_TIMESTAMP,
     * or null when there is none. If several open rows match, only the first one the query returns
     * is used. Unlike loadByHash, the layer hash is trimmed here.
     */
    public AgentPartialVmVO loadByAgentId(long agentOid) throws IBMSlmException {
        Connection con = getConnection();
        
        AgentPartialVmVO agtPartialVm = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = con.prepareStatement(SQL_LOAD_BY_AGT_ID);
            DBUtility.setLong(stmt, 1, agentOid);            
            DBUtility.setGmtTimestamp(stmt, 2, DBUtility.GMT_MAX_END_TIMESTAMP);
            rs = stmt.executeQuery();
            
            if (rs.next()) {
                agtPartialVm = new AgentPartialVmVO();
                agtPartialVm.setAgentOid(DBUtility.getLong(rs, 1));
                agtPartialVm.setLayerHash(DBUtility.getString(rs, 2).trim());
                agtPartialVm.setStartTime(DBUtility.getGmtTimestamp(rs, 3));
                agtPartialVm.setEndTime(DBUtility.getGmtTimestamp(rs, 4));       
                
                LT.debug("AgentPartialVmDAO", "loadByAgentId", "Load VM layer with name:  hash: " + agtPartialVm.getLayerHash());
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
                
        return agtPartialVm;
    }
    
    /**
     * Returns every row with this hash, whether open or closed and across all agents. An unmatched
     * hash yields an empty list, never null.
     */
    public List<AgentPartialVmVO> loadByHash(String layerHash) throws IBMSlmException {
        Connection con = getConnection();
        
        List<AgentPartialVmVO> partialVms = new ArrayList<AgentPartialVmVO>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = con.prepareStatement(SQL_LOAD_BY_HASH);
            DBUtility.setString(stmt, 1, layerHash);
            rs = stmt.executeQuery();
            
            while (rs.next()) {
                AgentPartialVmVO agtPartialVm = new AgentPartialVmVO();
                agtPartialVm.setAgentOid(DBUtility.getLong(rs, 1));
                agtPartialVm.setLayerHash(DBUtility.getString(rs, 2));
                agtPartialVm.setStartTime(DBUtility.getGmtTimestamp(rs, 3));
                agtPartialVm.setEndTime(DBUtility.getGmtTimestamp(rs, 4));
                partialVms.add(agtPartialVm);
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
                
        return partialVms;
    }
    
    /**
     * Closes the agent's open row for this hash by replacing the maximum end time with endTime.
     * For example, calling it with time T sets that row's end_time to T, after which loadByAgentId
     * no longer finds it. Rows of the same agent that were already closed are not touched.
     */
    public void updateEndTime(long agentOid, String layerHash, Timestamp endTime) throws IBMSlmException {
        Connection con = getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(SQL_UPDATE_ENDTIME);
            DBUtility.setGmtTimestamp(stmt, 1, endTime);
            DBUtility.setLong(stmt, 2, agentOid);
            DBUtility.setString(stmt, 3, layerHash);
            DBUtility.setGmtTimestamp(stmt, 4, DBUtility.GMT_MAX_END_TIMESTAMP);
            DBUtility.executeUpdate(stmt);
        } catch (SQLException sqle) {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } finally {
            DBUtility.close(stmt);
        }
    }  
    
    /**
     * Deletes all rows for the hash regardless of agent or end time, including rows that are still
     * open.
     */
    public void deleteByHash(String hash) throws IBMSlmException {
        Connection con = getConnection();
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(SQL_DELETE_BY_HASH);            
            DBUtility.setString(stmt, 1, hash);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }
    
    

    /**
     * Holds one row of adm.agt_partial_vm. It is filled either through the four-argument
     * constructor before insert, or through the setters when a row is loaded.
     */
    public static class AgentPartialVmVO extends PersistentVO {
        private long agentOid;
        private String layerHash;
        private Timestamp startTime;
        private Timestamp endTime;
        
        public AgentPartialVmVO() { }
        
        public AgentPartialVmVO(long agentOid, String layerHash, Timestamp startTime, Timestamp endTime) {
            this.agentOid = agentOid;
            this.layerHash = layerHash;
            this.startTime = startTime;
            this.endTime = endTime;
        }
        
        @Override
        public String toString() {            
            // The %tr conversion prints only the clock time in 12-hour form with AM or PM, so the
            // dates are not shown. Both timestamps must be non-null, since getTime is called on
            // each.
            return String.format("agentOid: %d, layerHash: %s, startTime: %tr, endTime: %tr", 
                    agentOid, layerHash, new Date(this.startTime.getTime()), new Date(this.endTime.getTime()));
        }

        public long getAgentOid() {
            return agentOid;
        }

        public void setAgentOid(long agentOid) {
            this.agentOid = agentOid;
        }

        public Timestamp getEndTime() {
            return endTime;
        }

        public void setEndTime(Timestamp endTime) {
            this.endTime = endTime;
        }

        public String getLayerHash() {
            return layerHash;
        }

        public void setLayerHash(String layerHash) {
            this.layerHash = layerHash;
        }

        public Timestamp getStartTime() {
            return startTime;
        }

        public void setStartTime(Timestamp startTime) {
            this.startTime = startTime;
        }
        
    }
    
}
