/*
 * Keeps the rows of adm.agt_vm_rel, each of which links an agent id to a VM id over a start and
 * end time, and reads them back as AgentVmRelVO objects. All SQL is held in static strings, and
 * createVOFromResultSet reads the four columns by position. Batch inserts and deletes go through
 * doInsert and doDelete, and a delete finds its row by agent, VM and start time. Relations whose
 * end time is a maximum timestamp count as still current; updateEndTime closes one, and several
 * finders look only at such rows. Two repair passes load each affected agent's history in end-time
 * order, collect rows to delete and neighbours to stretch, delete first and then run the batch
 * updates, all on the connection from getConnection.
 */
package com.ibm.ilmt.core.dao.hwinventory;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sets the inherited tableName in its constructor, and its nested AgentVmRelVO is the only value
 * type that doInsert and doDelete accept.
 */
public class AgentVmRelDAO  extends DAO 
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = AgentVmRelDAO.class.getSimpleName();
    
    /**
     * Several queries below write adm.agt_vm_rel out instead of using this constant, so renaming
     * the table means changing those strings too.
     */
    protected static final String TABLE_NAME = "adm.agt_vm_rel";
    
    /**
     * The column order must match createVOFromResultSet, which reads agent_id, vm_id, start_time
     * and end_time as positions 1 to 4.
     */
    private static final String ALL = " agent_id, "
        + " vm_id, "
        + " start_time, "
        + " end_time ";

    /**
     * Same columns and order as ALL, qualified with the rel alias so the joined queries stay
     * unambiguous and still feed createVOFromResultSet.
     */
    private static final String ALL_WITH_PREFIX = " rel.agent_id, "
        + " rel.vm_id, "
        + " rel.start_time, "
        + " rel.end_time ";
    
    /**
     * doInsert binds the four parameters in this same order.
     */
    private static final String SQL_INSERT = 
        " insert into " + TABLE_NAME + " "
        + " ("
        + "  agent_id,"
        + "  vm_id,"
        + "  start_time,"
        + "  end_time "
        + " ) "
        + " values (?, ?, ?, ?) ";
    
    /**
     * A row is found by agent, VM and start time only; end_time is not part of the match, so
     * doDelete binds three parameters.
     */
    private static final String SQL_DELETE = " delete from " + TABLE_NAME + " "
        + " where    agent_id = ? and"
        + "    vm_id = ? and"
        + "    start_time = ? ";

    /**
     * Matches the row by its current end time; modifyEndTime passes the maximum timestamp as that
     * old value, so only the open relation of the agent and VM pair is changed.
     */
    private static final String SQL_UPDATE_VM_ENDTIME = 
        "update " + TABLE_NAME + " set end_time = ?" + 
        " where agent_id = ?" + 
        " and vm_id = ?" +
        " and end_time = ? ";
    
    /**
     * Matches by start time, because updateEndTimes has already changed the end time in the
     * object; the unchanged start time still names the stored row.
     */
    private static final String SQL_UPDATE_VM_ENDTIME_BASED_ON_START_TIME = 
            "update " + TABLE_NAME + " set end_time = ?" +
            " where agent_id = ?" +
            " and vm_id = ?" +
            " and start_time = ? ";
    
    /**
     * The mirror of the query above: updateStartTimes has already changed the start time in the
     * object, so the row is found by its stored end time.
     */
    private static final String SQL_UPDATE_VM_STARTTIME = 
            "update " + TABLE_NAME + " set start_time = ?" + 
            " where agent_id = ?" + 
            " and vm_id = ?" +
            " and end_time = ? ";
    
    /**
     * Ascending end time gives the agent's history in time order, and deleteRecordsForIncorrectVMs
     * depends on that when it picks each row's preceding kept row.
     */
    private static final String SQL_LOAD_BY_AGENT_ID =  "select " +
                                                        ALL 
        + "from " + TABLE_NAME 
        + " where agent_id = ? order by end_time asc";
    
    /**
     * Both placeholders are plain text swapped in by findLayerNameEndsWith: the first becomes the
     * quoted UUID and the second the printed scan time. Only open relations on computers not
     * marked deleted are returned. Ties are broken by the latest start, then the most recently
     * seen hardware, then last_modified, then the ids in descending order, so one row is picked
     * even when several relations qualify.
     */
    private static final String SQL_FIND_BY_LAYER_NAME_LIKE = new StringBuilder()
        .append(" select ").append(getTopRows(1))
        .append(ALL_WITH_PREFIX)
        .append(" from adm.virtual_vm_uuid vm ")
        .append(" join adm.agt_vm_rel rel on rel.vm_id = vm.vm_id ")
        .append(" join adm.computer_hw hw on hw.computer_id = rel.agent_id ")
        .append(" where vm.uuid = ").append("%QUERY_PLACEHOLDER_1%")
        .append(" and hw.deleted = 0 ")
        .append(" and rel.start_time <= ").append("%QUERY_PLACEHOLDER_2%")
        .append(" and rel.end_time = ").append("'").append("9999-12-31 23:59:59.997").append("'")
        .append(" order by rel.start_time desc, hw.last_seen desc, rel.last_modified desc, rel.agent_id desc, rel.vm_id desc ")
        .append(fetchFirstRows(1)).toString();
    
    /**
     * Same filter as the UUID lookup, but for one agent with bound parameters: first the agent id,
     * then the scan time. It returns the open relation with the latest start that is not after the
     * scan time.
     */
    private static final String SQL_FIND_BY_AGENT_ID_AND_TIME = new StringBuilder()
        .append(" select ").append(getTopRows(1))
        .append(ALL_WITH_PREFIX)
        .append(" from adm.agt_vm_rel rel ")
        .append(" where rel.agent_id = ? ")
        .append(" and rel.start_time <= ? ").append(" and rel.end_time = ")
        .append("'").append("9999-12-31 23:59:59.997").append("'")
        .append(" order by rel.start_time desc, rel.last_modified desc ")
        .append(fetchFirstRows(1)).toString();
    
    
    /**
     * Returns the relation with the greatest end time for the VM, so an open relation sorts ahead
     * of every closed one.
     */
    private static final String SQL_FIND_LAST_BY_VM_ID = new StringBuilder()
        .append(" select ").append(getTopRows(1))
        .append(ALL_WITH_PREFIX)
        .append(" from adm.agt_vm_rel rel ")
        .append(" where rel.vm_id = ? ")
        .append(" order by rel.end_time desc ")
        .append(fetchFirstRows(1)).toString();
    
    /**
     * Unlike the finders above, the maximum end time comes from DBUtility.printMaxTimestamp() and
     * every matching agent is returned, not just the first row.
     */
    private static final String SQL_ALL_CURRENT_AGENTS_ON_VM = " select agent_id "
        + " from adm.agt_vm_rel rel "
        + " where rel.vm_id = ? "
        + " and rel.end_time = " + DBUtility.printMaxTimestamp();
    
    /**
     * The agent-side twin of SQL_FIND_LAST_BY_VM_ID: it takes the relation with the greatest end
     * time for the agent.
     */
    private static final String SQL_FIND_LAST_BY_AGENT_ID = new StringBuilder()
        .append(" select ").append(getTopRows(1))
        .append(ALL_WITH_PREFIX)
        .append(" from adm.agt_vm_rel rel ")
        .append(" where rel.agent_id = ? ")
        .append(" order by rel.end_time desc ")
        .append(fetchFirstRows(1)).toString();
    
    /**
     * Both bounds are inclusive. If one relation ends at 10:00 and the next starts at 10:00, a
     * query for 10:00 matches both, and with no order by the row read first is unspecified.
     */
    private static final String SQL_GET_RELATION_AT_TIME = "select agent_id, vm_id, start_time, end_time from adm.agt_vm_rel as agt_vm_rel" +
        " where agt_vm_rel.agent_id = ? and (agt_vm_rel.start_time <= ? and agt_vm_rel.end_time >= ?) ";
    
    /**
     * Removes zero-length and inverted intervals; for example, a row with start 12:00 and end
     * 12:00 is removed.
     */
    private static final String SQL_DELETE_INCORRECT_RECORDS = " delete from " + TABLE_NAME + " where start_time >= end_time ";
    
    /**
     * This SQL selects ids of VMs of type 0 with a TLM_VM_ layer name whose
     * layer_hash has no corresponding hash in the NODE table.
     */
    private static final String SQL_GET_INCORRECT_VMS =
        " select id from adm.vm where type = 0 and layer_name like 'TLM_VM_%' "
        + "and layer_hash not in (select hash from adm.node) ";
    /**
     * Uses the same VM condition as SQL_GET_INCORRECT_VMS as a subquery, so the two must change
     * together or agents and VM ids will stop lining up.
     */
    private static final String SQL_GET_AGENTS_FOR_INCORRECT_VMS =
        " select distinct agent_id from " + TABLE_NAME + " where vm_id in (select id from adm.vm where type = 0"
        + " and layer_name like 'TLM_VM_%' and layer_hash not in (select hash from adm.node)) ";
    
    /**
     * This SQL selects agent vm relations which share the same agent and
     * end time with another relation (duplicates).
     */
    private static final String SQL_FIND_DUPLICATES = 
        " select agent_id, end_time" +
        " from " + TABLE_NAME + 
        " group by agent_id, end_time" +
        " having count(1) > 1" +
        " order by agent_id, end_time ";
    
    /**
     * The extra start_time sort puts rows that share an end time in start order, and
     * deleteDuplicateRecords keeps the last row of each such group.
     */
    private static final String SQL_LOAD_BY_AGENT_ID_START_TIME_ORDER =  "select " +
            ALL 
            + "from " + TABLE_NAME 
            + " where agent_id = ? order by end_time asc, start_time asc";
    
    /**
     * Creates an <code>AgentVmRelDAO</code> that uses <code>AgentVmRelVO</code>  
     */
    public AgentVmRelDAO() {
        super();
        // Points the inherited tableName at adm.agt_vm_rel.
        tableName = TABLE_NAME;
    }
    
    /**
     * BE CAREFUL when using this method. It deletes from agt_vm_rel table entries for which
     * start_time is bigger or equal than end_time.
     * 
     * @throws IBMSlmException
     */
    public void deleteIncorrectRecords() throws IBMSlmException
    {
        LT.entry(CLASS_NAME, "deleteIncorrectRecords");
        
        // The connection comes from getConnection and is neither closed nor committed here; only
        // the statement is released in finally.
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(SQL_DELETE_INCORRECT_RECORDS);
            // The count of deleted rows is not used.
            stmt.executeUpdate();
        } catch (SQLException e) {
            DBUtility.traceSQLException(e, "deleteIncorrectRecords");
            // The SQLException is traced first and then converted, so callers see only
            // IBMSlmException.
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
        
        LT.exit(CLASS_NAME, "deleteIncorrectRecords");
    }
    
    /**
     * This method deletes in ADM.AGT_VM_REL all the relations between agents and VMs,
     * for which VM entries in ADM.VM refer to non existing nodes (no node has a hash
     * equal to the VM's layer_hash). 
     * For each deleted record, the end time of the preceding kept record of the same
     * agent is set to the end time of the deleted record. 
     * 
     * @throws IBMSlmException
     */
    public void deleteRecordsForIncorrectVMs() throws IBMSlmException
    {
        LT.entry(CLASS_NAME, "deleteRecordsForIncorrectVMs");
        
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            
            // First query: ids of the VMs that count as incorrect, kept in a set for constant-time
            // checks per relation.
            stmt = conn.prepareStatement(SQL_GET_INCORRECT_VMS);
            rs = stmt.executeQuery();
            
            Set<Long> incorrectVMs = new HashSet<Long>();
            
            while (rs.next())
            {
                incorrectVMs.add(DBUtility.getLong(rs, 1));
            }
            
            // Closed here because the same variables are reused next; finally would close only the
            // second result set and statement.
            DBUtility.close(rs);
            DBUtility.close(stmt);
            
            stmt = conn.prepareStatement(SQL_GET_AGENTS_FOR_INCORRECT_VMS);
            rs = stmt.executeQuery();
            
            // Agent ids arrive distinct from the query, so each agent's history is loaded once.
            List<Long> agentsList = new LinkedList<Long>();
            
            while (rs.next())
            {
                agentsList.add(DBUtility.getLong(rs, 1));
            }
            
            AgentVmRelVO previousVO = null;
            List<PersistentVO> toDelete = new LinkedList<PersistentVO>();
            List<AgentVmRelVO> toUpdateEndTimes = new LinkedList<AgentVmRelVO>();
            
            // Each agent's full history is loaded in end-time order. Example: R1 (VM 5, ends 10),
            // R2 (incorrect VM 7, ends 20), R3 (VM 7, ends 30). R2 and R3 are marked for deletion,
            // and R1 gets end time 20 and then 30. R1 is added to the update list twice, but both
            // entries point to the same object, so both bind 30 when updateEndTimes runs.
            for (Long agentId : agentsList)
            {
                List<AgentVmRelVO> agtVMRelList = getAgtVmRelByAgentId(agentId);
                // Reset for each agent so a preceding row never crosses from one agent to the
                // next.
                previousVO = null;
                
                for (AgentVmRelVO vo : agtVMRelList)
                {
                    if (incorrectVMs.contains(vo.getVmOid()))
                    {
                        toDelete.add(vo);
                        
                        // When an agent's history begins with incorrect rows there is no preceding
                        // row yet, so those rows are only deleted and no end time is stretched.
                        if (previousVO != null)
                        {
                            previousVO.setEndTime(vo.getEndTime());
                            toUpdateEndTimes.add(previousVO);
                        }
                    }
                    else
                    {
                        // Only rows that are kept can become the preceding row, so a run of
                        // incorrect rows all stretch the same kept row.
                        previousVO = vo;
                    }
                }
            }
            
            if (toDelete.size() > 0)
            {
                if (LT.isDebugLoggingMode())
                {
                    StringBuilder b = new StringBuilder();
                    b.append("ADM.AGT_VM_REL records to be deleted:");
     
                    for (PersistentVO vo : toDelete)
                    {
                        b.append("\n");
                        b.append(vo.toString());
                    }
                    
                    LT.debug(CLASS_NAME, "deleteRecordsForIncorrectVMs", b.toString());
                }
     
                // Runs on the same connection as the reads; commit or rollback is left to whoever
                // owns that connection.
                doDelete(conn, toDelete);
            }
            
            if (toUpdateEndTimes.size() > 0)
            {
                if (LT.isDebugLoggingMode())
                {
                    StringBuilder b = new StringBuilder();
                    b.append("ADM.AGT_VM_REL records to be have updated end times:");
                    
                    for (PersistentVO vo : toUpdateEndTimes)
                    {
                        b.append("\n");
                        b.append(vo.toString());
                    }
                    
                    LT.debug(CLASS_NAME, "deleteRecordsForIncorrectVMs", b.toString());
                }
                
                // The kept rows keep their start time, which is what
                // SQL_UPDATE_VM_ENDTIME_BASED_ON_START_TIME matches on.
                updateEndTimes(conn, toUpdateEndTimes);
            }
        } catch (SQLException e) {
            DBUtility.traceSQLException(e, "deleteRecordsForIncorrectVMs");
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        
        LT.exit(CLASS_NAME, "deleteRecordsForIncorrectVMs");
    }
    
    /**
     * This method deletes in ADM.AGT_VM_REL the relations between agents and VMs 
     * that share the same agent and end time with other relations.
     * 
     * @throws IBMSlmException
     */
    public void deleteDuplicateRecords() throws IBMSlmException
    {
        LT.entry(CLASS_NAME, "deleteDuplicateRecords");
        
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try 
        {
            // Each result row is an agent id and an end time shared by two or more of that agent's
            // relations.
            stmt = conn.prepareStatement(SQL_FIND_DUPLICATES);
            rs = stmt.executeQuery();
            // Maps an agent id to every duplicated end time found for it; one agent can have
            // several.
            Map<Long, List<Timestamp>> map = new HashMap<Long, List<Timestamp>>();
            
            while (rs.next())
            {
                Long agentId = DBUtility.getLong(rs, 1);
                Timestamp endTime = DBUtility.getGmtTimestamp(rs, 2);
                
                if (map.containsKey(agentId))
                {
                    map.get(agentId).add(endTime);
                }
                else
                {
                    List<Timestamp> list = new LinkedList<Timestamp>();
                    list.add(endTime);
                    map.put(agentId, list);
                }
            }
            
            DBUtility.close(rs);
            DBUtility.close(stmt);
            
            if (!map.isEmpty())
            {
                LT.warning(CLASS_NAME, "deleteDuplicateRecords", "Some duplicates were found in adm.agt_vm_rel table" +
                		" after VM Manager merge task - fixing the table. The potential reason of this warning is the" +
                		" existence of UUID duplicates in virtual environment (VM UUID duplicates).");
                
                List<PersistentVO> toDelete = new LinkedList<PersistentVO>();
                List<AgentVmRelVO> toUpdateStartTimes = new LinkedList<AgentVmRelVO>();
                
                // Prepared once and run again for each agent and end-time pair, so the agent's
                // whole history is read once for each duplicated end time.
                stmt = conn.prepareStatement(SQL_LOAD_BY_AGENT_ID_START_TIME_ORDER);
                
                for (Map.Entry<Long, List<Timestamp>> e : map.entrySet())
                {
                    for (Timestamp endTime : e.getValue())
                    {
                        DBUtility.setLong(stmt, 1, e.getKey());
                        rs = stmt.executeQuery();
                        
                        AgentVmRelVO currentVO = null;
                        AgentVmRelVO previousVO = null;
                        Timestamp lastNotDuplicatedEndTime = null;
                        // State for one pass: lastNotDuplicatedEndTime is the end time of the row
                        // just before the duplicate group, and the flag marks that the scan is
                        // inside the group.
                        boolean insiteDuplicatedRecordsArea = false;
                        
                        while (rs.next())
                        {
                            currentVO = createVOFromResultSet(rs);
                            
                            // All records with the duplicated end time are marked for deletion, except the
                            // last one of them, which is kept. The end time of the record preceding the
                            // duplicated area becomes the start time of the kept record.
                            
                            if (currentVO.getEndTime().equals(endTime))
                            {
                                // Example, ordered by end and then start: A(1–5), B(5–9), C(6–9),
                                // D(9–12), with duplicated end time 9. B and C are marked here and
                                // lastNotDuplicatedEndTime becomes 5 from A. At D the last
                                // duplicate, C, is kept, its start is moved from 6 to 5, and only
                                // B is deleted.
                                toDelete.add(currentVO);
                                
                                // Taken only at the first duplicate and only when a row comes
                                // before it; if the duplicates open the history, it stays null and
                                // the kept row keeps its own start.
                                if (previousVO != null && !insiteDuplicatedRecordsArea && lastNotDuplicatedEndTime == null)
                                {
                                    lastNotDuplicatedEndTime = previousVO.getEndTime();
                                }
                                
                                insiteDuplicatedRecordsArea = true;
                            }
                            else if (insiteDuplicatedRecordsArea)
                            {
                                insiteDuplicatedRecordsArea = false;
                                // List.remove uses AgentVmRelVO.equals over all four fields, so it
                                // runs before setStartTime, while the object still equals the
                                // entry that was added.
                                toDelete.remove(previousVO);
                                
                                // A start that already equals the earlier end time needs no
                                // update, so it is not queued.
                                if (lastNotDuplicatedEndTime != null && !lastNotDuplicatedEndTime.equals(previousVO.startTime))
                                {
                                    previousVO.setStartTime(lastNotDuplicatedEndTime);
                                    toUpdateStartTimes.add(previousVO);
                                }
                                
                                break; // this loop cannot contain another DUPLICATED records area
                            }
                            
                            previousVO = currentVO;
                        }
                        
                        if (insiteDuplicatedRecordsArea)
                        {
                            // the result set ended inside the DUPLICATED records area,
                            // so the last record is handled the same way as above.
                            toDelete.remove(previousVO);
                            
                            if (lastNotDuplicatedEndTime != null && !lastNotDuplicatedEndTime.equals(previousVO.startTime))
                            {
                                previousVO.setStartTime(lastNotDuplicatedEndTime);
                                toUpdateStartTimes.add(previousVO);
                            }
                        }
                        
                        DBUtility.close(rs); // the statement is executed again in the next iteration, so release this result set
                    }
                }
                
                if (toDelete.size() > 0)
                {
                    if (LT.isDebugLoggingMode())
                    {
                        StringBuilder b = new StringBuilder();
                        b.append("ADM.AGT_VM_REL records to be deleted:");
         
                        for (PersistentVO vo : toDelete)
                        {
                            b.append("\n");
                            b.append(vo.toString());
                        }
                        
                        LT.debug(CLASS_NAME, "deleteDuplicateRecords", b.toString());
                    }
         
                    // Deletion runs before the start-time update, which matches by agent, VM and
                    // end time; by then the removed duplicates with that end time are gone and
                    // cannot be matched along with the kept row.
                    doDelete(conn, toDelete);
                }
                
                if (toUpdateStartTimes.size() > 0)
                {
                    if (LT.isDebugLoggingMode())
                    {
                        StringBuilder b = new StringBuilder();
                        b.append("ADM.AGT_VM_REL records to be have updated start times:");
                        
                        for (PersistentVO vo : toUpdateStartTimes)
                        {
                            b.append("\n");
                            b.append(vo.toString());
                        }
                        
                        LT.debug(CLASS_NAME, "deleteDuplicateRecords", b.toString());
                    }
                    
                    // Each kept row is matched by its unchanged end time and gets the earlier
                    // row's end time as its new start.
                    updateStartTimes(conn, toUpdateStartTimes);
                }
            }
        } catch (SQLException e) {
            DBUtility.traceSQLException(e, "deleteDuplicateRecords");
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        
        LT.exit(CLASS_NAME, "deleteDuplicateRecords");
    }
    
    /**
     * Batches one update for each object, binding new end time, agent, VM and start time in that
     * order. It uses the caller's connection and does not close it.
     */
    private void updateEndTimes(Connection con, List<AgentVmRelVO> pVOs) throws IBMSlmException 
    {        
        PreparedStatement stmt = null;
        try 
        {
             stmt = con.prepareStatement(SQL_UPDATE_VM_ENDTIME_BASED_ON_START_TIME);
             
             for (AgentVmRelVO vo : pVOs) 
             {
                 int i = 1;
                 DBUtility.setGmtTimestamp(stmt, i++, vo.getEndTime());
                 DBUtility.setLong(stmt, i++, vo.getAgentOid());
                 DBUtility.setLong(stmt, i++, vo.getVmOid());
                 DBUtility.setGmtTimestamp(stmt, i++, vo.getStartTime());
                 DBUtility.addBatchUpdate(stmt);
             }
             // All the queued updates run here in one batch; an empty list only happens if the
             // callers' size checks are skipped.
             DBUtility.sendBatchUpdate(stmt);
        }
        catch (SQLException sqle) {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } finally {
            DBUtility.close(stmt);
        }
        
    }
    
    /**
     * Batches one update for each object, binding new start time, agent, VM and stored end time,
     * and leaves the caller's connection open.
     */
    private void updateStartTimes(Connection con, List<AgentVmRelVO> pVOs) throws IBMSlmException 
    {        
        PreparedStatement stmt = null;
        try 
        {
            stmt = con.prepareStatement(SQL_UPDATE_VM_STARTTIME);
             
             for (AgentVmRelVO vo : pVOs) 
             {
                 int i = 1;
                 DBUtility.setGmtTimestamp(stmt, i++, vo.getStartTime());
                 DBUtility.setLong(stmt, i++, vo.getAgentOid());
                 DBUtility.setLong(stmt, i++, vo.getVmOid());
                 DBUtility.setGmtTimestamp(stmt, i++, vo.getEndTime());
                 DBUtility.addBatchUpdate(stmt);
             }
             DBUtility.sendBatchUpdate(stmt);
        }
        catch (SQLException sqle) {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } finally {
            DBUtility.close(stmt);
        }
        
    }

    /**
     * Fills one batch entry for each object, then sends them together. Any object that is not an
     * AgentVmRelVO throws before sendBatchUpdate, so none of the entries already queued are sent.
     */
    @Override
    protected void doInsert(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException 
    {
        LT.debug("doInsert(Connection con, Collection<PersistentVO> pVOs)");
        
        PreparedStatement stmt = null;
        try 
        {
            stmt = con.prepareStatement(SQL_INSERT);
            for (PersistentVO pVO : pVOs) {
                AgentVmRelVO agtVmRelVO = null;
                if (pVO instanceof AgentVmRelVO) {
                    agtVmRelVO = (AgentVmRelVO) pVO;
                    int i = 1;
                    
                    DBUtility.setLong(stmt, i++, agtVmRelVO.getAgentOid());
                    DBUtility.setLong(stmt, i++, agtVmRelVO.getVmOid());
                    DBUtility.setGmtTimestamp(stmt, i++, agtVmRelVO.getStartTime());
                    DBUtility.setGmtTimestamp(stmt, i++, agtVmRelVO.getEndTime());
                    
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
     * Do the delete in the database tables for the given list of objects.
     * 
     * @param con cached database connection, not closed here; caller
     *      must determine commit/rollback for the batch during which this
     *      child instance was included
     * @param pVOs list of persistent value objects
     * @throws IBMSlmException for SLM-specific issues
     */
    @Override
    protected void doDelete(Connection con, List<PersistentVO> pVOs) 
        throws IBMSlmException 
    {
        PreparedStatement stmt = null;
        try 
        {
            stmt = con.prepareStatement(SQL_DELETE);
            for (PersistentVO pVO : pVOs) 
            {
                AgentVmRelVO vo = null;
                if (pVO instanceof AgentVmRelVO) 
                {
                    vo = (AgentVmRelVO) pVO;
                    int i = 1;
                    
                    DBUtility.setLong(stmt, i++, vo.getAgentOid());
                    DBUtility.setLong(stmt, i++, vo.getVmOid());
                    // The end time is not bound, because SQL_DELETE finds the row by agent, VM and
                    // start time alone.
                    DBUtility.setGmtTimestamp(stmt, i++, vo.getStartTime()); 
                    
                    DBUtility.addBatchUpdate(stmt);
                } 
                else 
                {
                    // A wrong object type aborts the whole call before the batch is sent, as in
                    // doInsert.
                    throw objectTypeIncorrectSlmException();
                }
            }
            DBUtility.sendBatchUpdate(stmt);
        } 
        catch (SQLException sqle) 
        {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } 
        finally 
        {
            DBUtility.close(stmt);
        }
    }
    
    /**
     * Returns the agent's relations ordered by ascending end time, or an empty list when it has
     * none. The repair pass above relies on this order.
     */
    public List<AgentVmRelVO> getAgtVmRelByAgentId(long agentId) throws IBMSlmException {
        LT.debug("getAgtVmRelByAgentId(" + agentId + ")");
        
        List<AgentVmRelVO> sessions = new ArrayList<AgentVmRelVO>();
        
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(SQL_LOAD_BY_AGENT_ID);
            stmt.setLong(1, agentId);
            
            rs = stmt.executeQuery();
            while(rs.next()){
                AgentVmRelVO layerSession = createVOFromResultSet(rs);
                sessions.add(layerSession);
            }
        } catch(SQLException e) {
            DBUtility.traceSQLException(e, "getAgtVmRelByAgentId(" + agentId + ")");
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return sessions;
    }
    
    /**
     * Returns the current relation of the VM with the given UUID that started
     * not later than the scan time, or null if there is none.
     * 
     * @param layerName
     * @param scanTime
     * @return
     * @throws IBMSlmException
     */
    public AgentVmRelVO findLayerNameEndsWith(String layerName, Date scanTime) throws IBMSlmException {
        AgentVmRelVO vo = null;
        
        // A null UUID returns null without running any query.
        if(layerName == null){
            return null;
        }
        // the value is inlined into the SQL text, so quotes are escaped
        String sql = SQL_FIND_BY_LAYER_NAME_LIKE.replace("%QUERY_PLACEHOLDER_1%", "'" + layerName.replace("'", "''") + "'")
                                                .replace("%QUERY_PLACEHOLDER_2%", DBUtility.printGmtDate(scanTime));
        
        // loadMultipleVO is inherited; only the first row is used, which is the one picked by the
        // query's ordering.
        List<AgentVmRelVO> vos = loadMultipleVO(sql, AgentVmRelVO.class);
        if (vos.size() > 0){
            vo = vos.get(0);
        }
        return vo;
    }

    
    /**
     * The computer id and scan time fill the query's two parameters in that order. It returns the
     * latest-starting open relation that began by the scan time, or null if there is none.
     */
    public AgentVmRelVO findLayerNameForAgentInTime(Long computerId, Date scanTime) throws IBMSlmException 
    {
        AgentVmRelVO vo = null;
        
        List<AgentVmRelVO> vos = loadMultipleVO(SQL_FIND_BY_AGENT_ID_AND_TIME, AgentVmRelVO.class, computerId, scanTime);
        
        if (vos.size() > 0){
            vo = vos.get(0);
        }
        
        return vo;
    }
    
    /**
     * 
     * Finds a list of all agent ids whose relation to this vm has not ended
     * @param vmId
     * @return
     * @throws IBMSlmException
     */
    public List<Long> findAllCurrentAgentIdsOnVM(Long vmId) throws IBMSlmException {
        // Returns an empty list when no open relation exists for the VM. Errors are converted
        // without the tracing call the public repair methods make.
        List<Long> result = new LinkedList<Long>();
        
        Connection conn = getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            
            stmt = conn.prepareStatement(SQL_ALL_CURRENT_AGENTS_ON_VM);
            
            DBUtility.setLong(stmt, 1, vmId);
            rs = stmt.executeQuery();
            
            while(rs.next()){
                result.add(DBUtility.getLong(rs, 1));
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
     * Only the first row is read, so it returns the relation with the latest end time, or null if
     * the agent has no rows.
     */
    public AgentVmRelVO findLastByAgentId(long agentId) throws IBMSlmException {
        AgentVmRelVO vo = null;
        
        Connection conn = getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            
            stmt = conn.prepareStatement(SQL_FIND_LAST_BY_AGENT_ID);
            
            DBUtility.setLong(stmt, 1, agentId);
            rs = stmt.executeQuery();
            
            if(rs.next())
                vo = createVOFromResultSet(rs);
            
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        
        return vo;
    }
    
    /**
     * Same pattern as findLastByAgentId, keyed on the VM id.
     */
    public AgentVmRelVO findLastByVMId(long vmId) throws IBMSlmException {
        AgentVmRelVO vo = null;
        
        Connection conn = getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            
            stmt = conn.prepareStatement(SQL_FIND_LAST_BY_VM_ID);
            
            DBUtility.setLong(stmt, 1, vmId);
            rs = stmt.executeQuery();
            
            if(rs.next())
                vo = createVOFromResultSet(rs);
            
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        
        return vo;
    }
    
    /**
     * Closes the open relation: the old end time is fixed to GMT_MAX_END_TIMESTAMP, so only a row
     * still at the maximum is matched. The affected-row count is not checked here.
     */
    public void updateEndTime(long agentOid, long vmOid, Timestamp endTime) throws IBMSlmException {
        LT.debug("updateEndTime(" + agentOid + ", " + vmOid + ", " + endTime + ")");
        
        modifyEndTime(agentOid, vmOid, DBUtility.GMT_MAX_END_TIMESTAMP, endTime);
    }
    
    /**
     * Changes end_time from oldEndTime to newEndTime for one agent and VM pair, with parameters
     * bound by position to match SQL_UPDATE_VM_ENDTIME.
     */
    private void modifyEndTime(long agentOid, long vmOid, Timestamp oldEndTime, Timestamp newEndTime) throws IBMSlmException {
        LT.debug("modifyEndTime(" + agentOid + ", " + vmOid + ", " + oldEndTime + ", " + newEndTime + ")");
        
        Connection con = getConnection();

        PreparedStatement stmt = null;
        try 
        {
             stmt = con.prepareStatement(SQL_UPDATE_VM_ENDTIME);
             
             DBUtility.setGmtTimestamp(stmt, 1, newEndTime);
             DBUtility.setLong(stmt, 2, agentOid);
             DBUtility.setLong(stmt, 3, vmOid);
             DBUtility.setGmtTimestamp(stmt, 4, oldEndTime);
             
             DBUtility.executeUpdate(stmt);
        }
        catch (SQLException sqle) {
            // The log records both the old and new end times so a failed close can be traced to
            // the pair involved.
            LT.warning("Some problem occured when trying to update agt_vm_rel record end_time value for agent_id:" + agentOid
                    + " and vm_id:" + vmOid + " from " + oldEndTime.toString() + " to " + newEndTime +".");
            throw SqlUtility.sqlToIBMSlmException(sqle, false);
        } finally {
            DBUtility.close(stmt);
        }
    }
    
    /**
     * The same time fills both bounds, so a relation matches when its start is at or before the
     * time and its end is at or after it. Only the first row found is returned, or null if none.
     */
    public AgentVmRelVO getAgtVmRelAtTime(long agentOid, Timestamp time) throws IBMSlmException {
        LT.debug("getAgtVmRelAtTime(" + agentOid + ", " + time + ")");
        
        Connection con = getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        AgentVmRelVO result = null;
        
        try{
            stmt = con.prepareStatement(SQL_GET_RELATION_AT_TIME);
            DBUtility.setLong(stmt, 1, agentOid);
            DBUtility.setGmtTimestamp(stmt, 2, time);
            DBUtility.setGmtTimestamp(stmt, 3, time);
            
            rs = stmt.executeQuery();
            if (!rs.next()){
                LT.debug("getAgtVmRelAtTime - returning null");
                result = null;
            } else {
                LT.debug("getAgtVmRelAtTime - returning new VO");
                result = createVOFromResultSet(rs);
            }
        }
        catch (SQLException sqle) {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        } finally {
            
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        
        return result;
    }
    
    /**
     * Reads columns 1 to 4 by position, so every query passed here must select agent_id, vm_id,
     * start_time and end_time first, in that order.
     */
    @Override
    protected AgentVmRelVO createVOFromResultSet(ResultSet rs) throws SQLException {
        AgentVmRelVO vo = new AgentVmRelVO();
        int i = 1;
        vo.setAgentOid(DBUtility.getLong(rs, i++));
        vo.setVmOid(DBUtility.getLong(rs, i++));
        vo.setStartTime(DBUtility.getGmtTimestamp(rs, i++));
        vo.setEndTime(DBUtility.getGmtTimestamp(rs, i++));
        
        return vo;
    }

    @Override
    public boolean isUsingLastModifiedDate() {
        return false;
    }

    /**
     * Mutable value object for one relation row. The repair passes change its start or end time in
     * memory before writing it back.
     */
    public static class AgentVmRelVO extends PersistentVO
    {
        /**
         * With startTime, these two ids form the key that doDelete and the end-time update match
         * on.
         */
        private long agentOid;
        private long vmOid;
        private Timestamp startTime;
        private Timestamp endTime;
        
        /**
         * Default constructor
         */
        public AgentVmRelVO() {
            super();
        }
        
        @Override
        public boolean equals(Object obj)
        {
        	// All four fields take part, so changing a timestamp changes equality; List.remove in
        	// deleteDuplicateRecords depends on this.
        	if (!(obj instanceof AgentVmRelVO)) {
                return false;
            }
            AgentVmRelVO that = (AgentVmRelVO) obj;
            return EqualsUtil.areEqual(agentOid, that.agentOid)
                   && EqualsUtil.areEqual(vmOid, that.vmOid)
                   && EqualsUtil.areEqual(startTime, that.startTime)
                   && EqualsUtil.areEqual(endTime, that.endTime);
        }
        
        @Override
        public int hashCode() {
            // Each step adds the hash of the running value plus one field, over the same four
            // fields as equals, so equal objects hash the same. Changing a timestamp changes the
            // hash.
            int hash = 0x17;
            hash += HashCodeUtil.hash(hash, agentOid);
            hash += HashCodeUtil.hash(hash, vmOid);
            hash += HashCodeUtil.hash(hash, startTime);
            hash += HashCodeUtil.hash(hash, endTime);
            
            return hash;
        }
        
        /**
         * Detailed constructor
         */
        public AgentVmRelVO(long agentOid, 
                                long vmOid,
                                Timestamp startTime,
                                Timestamp endTime) 
        {
            this.agentOid = agentOid;
            this.vmOid = vmOid;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        
        @Override
        public String toString()
        {
            // The timestamps are wrapped in java.util.Date, so the output uses Date's default text
            // form.
            return String.format("agentOid: %d, vmOid: %d, startTime: %s, endTime: %s", 
            agentOid, vmOid, new Date(startTime.getTime()), new Date(endTime.getTime()));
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

        public Timestamp getStartTime() {
            return startTime;
        }

        public void setStartTime(Timestamp startTime) {
            this.startTime = startTime;
        }

        public long getVmOid() {
            return vmOid;
        }

        public void setVmOid(long vmOid) {
            this.vmOid = vmOid;
        }
        
    }
}
