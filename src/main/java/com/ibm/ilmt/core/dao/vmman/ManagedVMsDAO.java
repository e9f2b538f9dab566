/*
 * Keeps the ibm.managed_vms rows of one VM manager in step with a list of guests, and reads the
 * whole table back as value objects. mergeGuests loads every guest's uuid, a second uuid form and
 * its hostname into a session temporary table in batches, then indexes it. It then runs one MERGE
 * that inserts or refreshes this manager's rows, and one UPDATE that flags this manager's rows
 * missing from the list as deleted. The temporary table is dropped before it is created and again
 * after use, and each call reuses the same table name.
 */
package com.ibm.ilmt.core.dao.vmman;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SessionTmpTable;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.datacollector.dto.model.GuestLayer;
import com.ibm.ilmt.core.etl.core.actions.vmman.utils.VirtualizationUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("nls")
public class ManagedVMsDAO extends DAO
{
    private static final String TMP_TABLE_NAME = sessionTablePrefix() + "temp_merge_vms";
    /**
     * The order of these columns is the positional order that createVOFromResultSet reads, so both
     * must change together.
     */
    private static final String SQL_SELECT_COLS = "id, uuid, hostname, vm_manager_id, computer_id, deleted";
    /**
     * Rows are deleted on commit and on rollback and are not logged, so the table's contents last
     * only for the current transaction.
     */
    private static final String SQL_CREATE_TMP_TABLE = createSessionTable(TMP_TABLE_NAME, 
            "(   " +
            "uuid         " + varchar() + " (192)" + collate() + " not null, " + 
            "  reverted_uuid" + varchar() + " (192)" + collate() + " not null, " +
            "  hostname     " + varchar() + " (50) " + collate() + " " +
            ")",
            " on commit delete rows " +
            "not logged " +
            "on rollback delete rows" +
            " with replace");

    private static final String SQL_CREATE_INDEX = " create index " + indexNamePrefix("session") + "temp_merge_vms_i1 " +
            "on " + TMP_TABLE_NAME + " " +
            "  (" +
            "    uuid, " +
            "   reverted_uuid " +
            " ) " + semicolonForMSSQL();

    private static final String SQL_INSERT_TO_TMP = " insert into " + TMP_TABLE_NAME + "(uuid, reverted_uuid, hostname) "
            + "  values (?, ?, ?)"+ semicolonForMSSQL();

    private static final String SQL_SELECT_ALL = "select " + SQL_SELECT_COLS +
            " from ibm.managed_vms"+ semicolonForMSSQL();

    /**
     * For each temp uuid, the inner query takes the largest computer_id of a non-deleted hardware
     * record whose agent is in an open relation (end_time at the far-future sentinel) with a VM
     * whose uuid matches either uuid form, ignoring case. The hostname comes from that hardware if
     * found, else from the guest list. Target rows match on uuid ignoring case plus this manager
     * id. Unmatched guests are inserted with deleted 0, and matched rows are updated only when
     * hostname or computer_id differ (nulls included) or the row is flagged deleted.
     */
    private static final String SQL_MERGE = 
            "merge into ibm.managed_vms agr " +
            "using ( " + 
            "  select tmp.uuid, " +
            "      case when hw.hostname is not null then hw.hostname else tmp.hostname end as hostname, " +
            "      hw.computer_id " +
            "  from " + TMP_TABLE_NAME + " tmp " +
            "  join ( " +
            "      select tmp.uuid, " +
            "      max(hw.computer_id) as computer_id " +
            "      from " +  TMP_TABLE_NAME + " tmp " +
            "      left join adm.virtual_vm_uuid vvu " +
            "on " +
            "      lower(vvu.uuid) = lower(tmp.uuid) " +
            "      or lower(vvu.uuid) = lower(tmp.reverted_uuid) " +
            "      left join adm.agt_vm_rel rel " +
            "      on vvu.vm_id = rel.vm_id " +
            "      and rel.end_time = '9999-12-31 23:59:59.997' " +
            "      left join adm.computer_hw hw " +
            "      on hw.computer_id = rel.agent_id " +
            "      and hw.deleted = 0 " +
            "      group by tmp.uuid " +
            "  ) as innerTMP on tmp.uuid = innerTMP.uuid " +
            "  left join adm.computer_hw hw on " +
            "      hw.computer_id = innerTMP.computer_id " +
            ") as vms on lower(vms.uuid) = lower(agr.uuid) and agr.vm_manager_id = " + "%QUERY_PLACEHOLDER_0%" + " " +
            "when not matched then " +
            "  insert (uuid, hostname, vm_manager_id, computer_id, deleted) " +
            "      values (vms.uuid, vms.hostname, " + "%QUERY_PLACEHOLDER_0%" + ", vms.computer_id, 0) " +
            "when matched and (agr.hostname <> vms.hostname " +
            "  or (agr.hostname is null and vms.hostname is not null) " +
            "  or (agr.hostname is not null and vms.hostname is null)) " +
            "  or agr.computer_id <> vms.computer_id " +
            "  or (agr.computer_id is null and vms.computer_id is not null) " +
            "  or (agr.computer_id is not null and vms.computer_id is null) " +
            "  or agr.vm_manager_id <> " + "%QUERY_PLACEHOLDER_0%" + " or agr.deleted = 1 " +
            "      then update set " +
            "          agr.hostname = vms.hostname, agr.computer_id = vms.computer_id, " +
            "          agr.vm_manager_id = " + "%QUERY_PLACEHOLDER_0%" + ", agr.deleted = 0" + semicolonForMSSQL() ;
    /**
     * Soft-deletes this manager's rows whose uuid appears in neither temp column. Because it runs
     * after the merge, a guest merged in this call keeps deleted 0.
     */
    private static final String SQL_UPDATE = 
            "update ibm.managed_vms set deleted = 1 where vm_manager_id = " + "%QUERY_PLACEHOLDER_0%" + " " +
            "    and uuid not in (select uuid from " + TMP_TABLE_NAME + ") " +
            "    and uuid not in (select reverted_uuid from " + TMP_TABLE_NAME + ")" + semicolonForMSSQL();

    /**
     * Example: 25000 guests flush at 10000 and 20000, and the last 5000 are sent by the final
     * flush after the loop.
     */
    private static final int BATCH_RATE = 10000;
    
    /**
     * vmManagerId must be non-null, since its toString() is inlined into the SQL. With an empty
     * guest list the merge changes nothing and the update flags every row of this manager as
     * deleted.
     */
    public synchronized void mergeGuests(List<GuestLayer> guests, Long vmManagerId) throws IBMSlmException
    {
        PreparedStatement stmt = null;
        int index = 0;
        try
        {

            Connection con = DbAccess.getConnection();
            // drop a table that may be left over before creating it anew
            SessionTmpTable.dropSessionTableByName(con, TMP_TABLE_NAME);

            
            stmt = con.prepareStatement(SQL_CREATE_TMP_TABLE);
            
            stmt.executeUpdate();
            DBUtility.close(stmt);
            stmt = con.prepareStatement(SQL_INSERT_TO_TMP);

            for (GuestLayer guest : guests)
            {
                String uuid = guest.getUuid();
                // Both forms are stored so that the merge and the deletion check match a stored
                // uuid against either one.
                String revertedUuid = VirtualizationUtils.revertVMWareUUID(uuid);
                String hostname = guest.getHostname();
                
                DBUtility.setString(stmt, 1, uuid);
                DBUtility.setString(stmt, 2, revertedUuid);
                // Hostname may be absent, and the temp column is nullable to allow it.
                DBUtility.setOptString(stmt, 3, hostname);

                
                DBUtility.addBatchUpdate(stmt);
                index++;
                if (index % BATCH_RATE == 0)
                {
                    DBUtility.sendBatchUpdate(stmt);
                    // Resetting keeps the modulo test firing every BATCH_RATE rows and keeps the
                    // counter from growing without bound.
                    index = 0;
                }
            }
            // Sends whatever is left after the last full batch.
            DBUtility.sendBatchUpdate(stmt);
            DBUtility.close(stmt);
            // The index is built only after the bulk insert, so the inserts do not have to
            // maintain it row by row.
            stmt = con.prepareStatement(SQL_CREATE_INDEX);
            stmt.executeUpdate();
            DBUtility.close(stmt);
            
            // All placeholders are replaced by plain string substitution, so the manager id
            // reaches the SQL as numeric text rather than as a bound parameter.
            stmt = con.prepareStatement(SQL_MERGE.replace("%QUERY_PLACEHOLDER_0%", vmManagerId.toString()));
            stmt.executeUpdate();
            DBUtility.close(stmt);
            stmt = con.prepareStatement(SQL_UPDATE.replace("%QUERY_PLACEHOLDER_0%", vmManagerId.toString()));
            stmt.executeUpdate();
            DBUtility.close(stmt); 
            // If an exception skips this drop, the drop at the start of the next call removes the
            // leftover table.
            SessionTmpTable.dropSessionTableByName(con, TMP_TABLE_NAME);

        }
        catch (SQLException sqle)
        {
            // Every SQLException from the steps above is converted into the application's
            // exception type.
            throw SqlUtility.sqlToIBMSlmException(sqle);
        }
        finally
        {
            // Closes whichever statement was opened last. The connection from DbAccess stays open.
            DBUtility.close(stmt);
        }
    }

    /**
     * The caller supplies and keeps ownership of the connection. Rows flagged deleted are returned
     * too, and a table with no rows gives an empty list.
     */
    public List<ManagedVMsVO> getAllManagedVMs(Connection con) throws IBMSlmException
    {
        PreparedStatement stmt = null;

        try
        {
            stmt = con.prepareStatement(SQL_SELECT_ALL);

            ResultSet rs = stmt.executeQuery();
            
            final List<ManagedVMsVO> vos = new ArrayList<>();
            
            while (rs.next())
            {
                final ManagedVMsVO vo = ManagedVMsVO.createVOFromResultSet(rs);
                vos.add(vo);
            }
            return vos;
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
     * Holds one row of ibm.managed_vms in memory.
     */
    public static class ManagedVMsVO extends DAO.PersistentVO
    {
        private long id;
        private String uuid;
        private String hostname;
        private long vmManagerId;
        /**
         * A boxed Long, since a row may have no linked computer and the merge can store null.
         */
        private Long computerId;
        private boolean deleted;

        public ManagedVMsVO()
        {
        }

        /**
         * Leaves id at its default of 0, so only the other fields are set.
         */
        public ManagedVMsVO(String uuid, String hostname, long vmManagerId, Long computerId, boolean deleted)
        {
            super();
            this.uuid = uuid;
            this.hostname = hostname;
            this.vmManagerId = vmManagerId;
            this.computerId = computerId;
            this.deleted = deleted;
        }
        
        public static ManagedVMsVO createVOFromResultSet(ResultSet rs) throws SQLException
        {
            final ManagedVMsVO vo = new ManagedVMsVO();
            // A one-element array serves as a running column index. The six reads step through
            // positions 1 to 6, matching SQL_SELECT_COLS.
            final int[] i = new int[] { 1 };

            vo.setId(DBUtility.getLong(rs, i[0]++));
            vo.setUuid(DBUtility.getString(rs, i[0]++));
            // Hostname and computer_id are read with the optional getters because both columns can
            // be null.
            vo.setHostname(DBUtility.getOptString(rs, i[0]++));
            vo.setVmManagerId(DBUtility.getLong(rs, i[0]++));
            vo.setComputerId(DBUtility.getOptLong(rs, i[0]++));
            vo.setDeleted(DBUtility.getBoolean(rs, i[0]++));

            return vo;
        }

        public void setId(long id)
        {
            this.id = id;
        }

        public long getId()
        {
            return id;
        }

        public void setUuid(final String uuid)
        {
            this.uuid = uuid;
        }

        public String getUuid()
        {
            return uuid;
        }

        public void setHostname(final String hostname)
        {
            this.hostname = hostname;
        }

        public String getHostname()
        {
            return hostname;
        }

        public void setVmManagerId(long vmManagerId)
        {
            this.vmManagerId = vmManagerId;
        }

        public long getVmManagerId()
        {
            return vmManagerId;
        }

        public void setComputerId(Long computerId)
        {
            this.computerId = computerId;
        }

        public Long getComputerId()
        {
            return computerId;
        }

        public void setDeleted(boolean deleted)
        {
            this.deleted = deleted;
        }

        public boolean getDeleted()
        {
            return deleted;
        }
    }

}
