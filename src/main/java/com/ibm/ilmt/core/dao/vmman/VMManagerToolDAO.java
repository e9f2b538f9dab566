/*
 * Reads and writes records of VM manager tools installed on computers: remote computer id,
 * computer id, version, install and delete times, and deleted and central flags. Queries read
 * through the view in VIEW_NAME, while inserts and updates write the sam.vm_manager_tools table.
 * The class plugs into DAO by overriding doInsert, doUpdate and doLoad, and uses the inherited
 * getConnection, executeUpdate and loadVO. Rows become VMManagerToolVO objects through
 * createVOFromRSet, which follows the column order of SQL_ALL_FIELDS, and objects become statement
 * parameters through fillStatementFromVO, which follows the order of SQL_INSERT and SQL_UPDATE.
 */
package com.ibm.ilmt.core.dao.vmman;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class VMManagerToolDAO extends DAO implements VMManagerConstants
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Both view names carry a leading and a trailing space, so they can be joined straight onto
     * keywords: "from" + VIEW_NAME still gives "from forlmt.vm_manager_tools_v ".
     */
    public static final String VIEW_NAME = " forlmt.vm_manager_tools_v ";
    public static final String COMPUTERS_PERSISTENT_VIEW_NAME = " forlmt.computers_persistent_v ";
    
    /**
     * createVOFromRSet reads these columns by position, id at 1 through is_central at 8, so a
     * change to this order must be matched there.
     */
    protected static final String SQL_ALL_FIELDS =
        "  v.id" +
        ",   v.remote_computer_id" +
        ",   v.computer_id" +
        ",   v.version" +
        ",   v.install_time" +
        ",   v.delete_time" +
        ",   v.is_deleted" +
        ",   v.is_central" + " ";

    /**
     * id and is_central are not written here; doInsert reads the id back afterwards, and only
     * setCentral sets is_central. The six placeholders are bound by fillStatementFromVO with
     * withOID false.
     */
    private static final String SQL_INSERT =
        "insert into sam.vm_manager_tools (" +
        "   remote_computer_id" +
        ",   computer_id" +
        ",   version" +
        ",   install_time" +
        ",  delete_time" +
        ",   is_deleted" +
        " ) values (?, ?, ?, ?, ?, ?)";

    /**
     * The first six placeholders match SQL_INSERT and the seventh is the id that picks the row,
     * bound when fillStatementFromVO is called with withOID true. is_central is left unchanged by
     * updates.
     */
    private static final String SQL_UPDATE =
        "update sam.vm_manager_tools set" +
        "   remote_computer_id = ?," +
        "   computer_id = ?," +
        "   version = ?," +
        "   install_time = ?," +
        "   delete_time = ?," +
        "   is_deleted = ? " +
        " where" +
        "   id = ? ";

    private static final String SQL_LOAD =
        "select " +
        SQL_ALL_FIELDS +
        "from " + VIEW_NAME + " v " +
        "where v.id = ?";
    
    private static final String SQL_FIND_BY_COMPUTER_ID =
            "select " +
            SQL_ALL_FIELDS +
            "from" + VIEW_NAME + " v " +
            "where " +
            "       computer_id = ? ";
    
    /**
     * Only sets the flag to 1; no statement in this class clears it.
     */
    private static final String SQL_SET_CENTRAL =
            "update " + VIEW_NAME + "set is_central = 1 where id = ? ";   
    
    private static final String SQL_COUNT =
            "select " +
            "       count(1)" +
            " from" + VIEW_NAME +
            " where" +
            "       is_deleted = 0 ";
    
    /**
     * The flag value is a parameter, so markDeleted and markNotDeleted share this one statement.
     */
    private static final String SQL_MARK_DELETED =
            " update " + VIEW_NAME +
            " set " +
            "       is_deleted = ? " +
            " where " +
            "       id = ? ";   
    
    /**
     * Together with the next statement, this recomputes is_deleted from whether the tool's
     * computer is present in the persistent computers view.
     */
    private static final String SQL_MARK_DELETED_FOR_DELETED_COMPUTERS =
            " update " + VIEW_NAME +
            " set " +
            "       is_deleted = 1 " +
            " where " +
            "       computer_id not in (select id from " + COMPUTERS_PERSISTENT_VIEW_NAME + ") ";   
    
    private static final String SQL_MARK_UNDELETED_FOR_UNDELETED_COMPUTERS =
            " update " + VIEW_NAME +
            " set " +
            "       is_deleted = 0 " +
            " where " +
            "       computer_id in (select id from " + COMPUTERS_PERSISTENT_VIEW_NAME + ") ";              
    
    /**
     * Same columns as SQL_LOAD, but rows marked deleted are left out.
     */
    private static final String SQL_FIND_ALL =
            "select " +
            SQL_ALL_FIELDS +
            "from " + VIEW_NAME + " v " +
            "where is_deleted = 0 ";    
    
    public VMManagerToolDAO()
    {
        // tableName comes from DAO and is set to the view, not the table.
        tableName = VIEW_NAME;
    }
    
    /**
     * Marks tools of computers that no longer exist as deleted and tools of
     * existing computers as not deleted.
     */
    public void markDeletedForDeletedComputers() throws IBMSlmException
    {
        // The two updates cover opposite conditions, so a tool whose computer is listed ends with
        // is_deleted 0, and one whose computer is not listed ends with 1.
        executeUpdate(SQL_MARK_DELETED_FOR_DELETED_COMPUTERS);
        executeUpdate(SQL_MARK_UNDELETED_FOR_UNDELETED_COMPUTERS);
    }
    
    /**
     * Returns the first row for the computer, or null when none matches. The query has no ordering
     * and no deleted filter, so a deleted tool can be returned.
     */
    public VMManagerToolVO findByComputerId(long id) throws IBMSlmException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Only the result set and statement are closed in finally; the connection from
        // getConnection is not closed here.
        Connection conn = getConnection();

        VMManagerToolVO result = null;
        
        try
        {
            stmt = conn.prepareStatement(SQL_FIND_BY_COMPUTER_ID);
            DBUtility.setLong(stmt, 1, id);

            rs = stmt.executeQuery();

            if (rs.next())
            {
                result = createVOFromRSet(rs);
            }
        }
        catch (SQLException e)
        {
            // Database errors leave this method as IBMSlmException, as in the other methods.
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally
        {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }

        return result;
    }
    
    /**
     * Returns only tools not marked deleted, in query order; an empty list when there are none.
     */
    public List<VMManagerToolVO> findAll() throws IBMSlmException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();

        List<VMManagerToolVO> results = new LinkedList<VMManagerToolVO>();
        
        try
        {
            stmt = conn.prepareStatement(SQL_FIND_ALL);
            rs = stmt.executeQuery();

            while (rs.next())
            {
                results.add(createVOFromRSet(rs));
            }
        }
        catch (SQLException e)
        {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally
        {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }

        return results;
    }
    
    /**
     * Marks the tool with this id as central. An id with no row updates nothing, and the update
     * count is not checked.
     */
    public void setCentral(long id) throws IBMSlmException
    {
        PreparedStatement stmt = null;
        Connection conn = getConnection();
        
        try
        {
            stmt = conn.prepareStatement(SQL_SET_CENTRAL);
            DBUtility.setLong(stmt, 1, id);
            stmt.executeUpdate();
        }
        catch (SQLException e)
        {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally
        {
            DBUtility.close(stmt);
        }
    }
    
    public int count() throws IBMSlmException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        int result;

        try
        {
            stmt = conn.prepareStatement(SQL_COUNT);
            rs = stmt.executeQuery();
            // A count query yields one row, which is moved to here before column 1 is read.
            DBUtility.forceNextResultSet(rs);
            
            result = DBUtility.getInteger(rs, 1);
        }
        catch (SQLException e)
        {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally
        {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }

        return result;
    }

    /**
     * Inserts each object in turn and gives it an id: after each insert, the largest id in the
     * view is stored as the object's oid. For example, if the largest id after an insert is 42,
     * that object gets oid 42. This depends on the new row holding the largest id when it is read.
     */
    @Override
    protected void doInsert(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException
    {
        PreparedStatement stmtInsert = null;
        ResultSet rs = null;
        
        try
        {        
            stmtInsert = con.prepareStatement(SQL_INSERT);
    
            for(PersistentVO vo : pVOs)
            {
                // Each element must be a VMManagerToolVO, or the cast throws ClassCastException.
                fillStatementFromVO(stmtInsert, (VMManagerToolVO)vo, false);
                stmtInsert.executeUpdate();
                
                long lastId = DBUtility.getMaxIdFromTable(con, VIEW_NAME);
                vo.setOid(lastId);
                DBUtility.close(rs);
                LT.debug("inserted:" + vo);
            }
        }
        catch (SQLException e)
        {
            LT.error("doInsert", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally
        {
            DBUtility.close(stmtInsert);
            DBUtility.close(rs);
        }
    }

    /**
     * One prepared statement is reused for all objects, and each object's row is matched by its
     * oid.
     */
    @Override
    protected void doUpdate(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException
    {
        PreparedStatement stmt = null;
        
        try
        {
            stmt = con.prepareStatement(SQL_UPDATE);
            
            for(PersistentVO vo : pVOs)
            {
                fillStatementFromVO(stmt, (VMManagerToolVO) vo, true);
                stmt.executeUpdate();
            }
        }
        catch (SQLException e)
        {
            LT.error("doUpdate", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally
        {
            DBUtility.close(stmt);
        }
    }

    /**
     * Loads through loadVO with SQL_LOAD and the oid; the result is null when no row has that id,
     * as the log message shows.
     */
    @Override
    protected PersistentVO doLoad(Connection con, long oid) throws IBMSlmException
    {
        LT.debug("VMManagerToolDAO", "doLoad", "(" + oid + ")");
        VMManagerToolVO piVO = (VMManagerToolVO)loadVO(SQL_LOAD, Long.valueOf(oid));

        LT.debug("VMManagerToolDAO", "doLoad", "Loaded object " + ((piVO == null) ? "object not found with this id" : piVO.toString()));
        return piVO;
    }
    
    /**
     * Sets is_deleted to true for the tool with this id, via the shared SQL_MARK_DELETED
     * statement.
     */
    public void markDeleted(long toolId) throws IBMSlmException
    {
        executeUpdate(SQL_MARK_DELETED,
                true,
                toolId);
    }
    
    /**
     * Clears is_deleted for the tool with this id, reversing markDeleted.
     */
    public void markNotDeleted(long toolId) throws IBMSlmException
    {
        executeUpdate(SQL_MARK_DELETED,
                false,
                toolId);
    }
    
    /**
     * The index i starts at 1 and increases once per column, so the reads must stay in the order
     * of SQL_ALL_FIELDS.
     */
    protected VMManagerToolVO createVOFromRSet(ResultSet rs) throws SQLException
    {
        int i = 1;
        VMManagerToolVO vo = new VMManagerToolVO();
        
        vo.setOid(DBUtility.getLong(rs, i++));
        vo.remoteComputerId = DBUtility.getLong(rs, i++);
        vo.computerId = DBUtility.getLong(rs, i++);
        vo.version = DBUtility.getOptString(rs, i++);
        vo.installDate = DBUtility.getGmtTimestamp(rs, i++);
        vo.uninstallDate = DBUtility.getGmtTimestamp(rs, i++);
        vo.deleted = DBUtility.getBoolean(rs, i++);
        vo.central = DBUtility.getBoolean(rs, i++);
        
        return vo;
    }
    
    /**
     * Parameters are bound from position 1 in the order of SQL_INSERT. When withOID is true, the
     * oid lands at position 7, the where id = ? of SQL_UPDATE.
     */
    private void fillStatementFromVO(PreparedStatement stmt, VMManagerToolVO vo, boolean withOID) throws SQLException
    {
        int i = 1;

        DBUtility.setLong(stmt, i++, vo.getRemoteComputerId());
        DBUtility.setLong(stmt, i++, vo.getComputerId());
        
        DBUtility.setOptString(stmt, i++, vo.getVersion());
        DBUtility.setGmtTimestamp(stmt, i++, vo.getInstallDate());
        DBUtility.setGmtTimestamp(stmt, i++, vo.getUninstallDate());
        
        DBUtility.setBoolean(stmt, i++, vo.isDeleted());
        
        if (withOID)
        {
            DBUtility.setLong(stmt, i++, vo.getOid());
        }
    }
    
    /**
     * Holds one tool row; the oid comes from PersistentVO. is_central is read from the database
     * but never written back through this object.
     */
    public static class VMManagerToolVO extends PersistentVO
    {
        private long remoteComputerId; //2
        private long computerId; //3 
        private String version; //4
        private Timestamp installDate; //5
        private Timestamp uninstallDate; //6
        /**
         * New objects start as not deleted and not central until set or loaded.
         */
        private boolean deleted = false; //7
        private boolean central = false; //8
        
        public long getRemoteComputerId()
        {
            return remoteComputerId;
        }
        public void setRemoteComputerId(long remoteComputerId)
        {
            this.remoteComputerId = remoteComputerId;
        }
        public long getComputerId()
        {
            return computerId;
        }
        public void setComputerId(long computerId)
        {
            this.computerId = computerId;
        }
        public String getVersion()
        {
            return version;
        }
        public void setVersion(String version)
        {
            this.version = version;
        }
        public Timestamp getInstallDate()
        {
            return installDate;
        }
        public void setInstallDate(Timestamp installDate)
        {
            this.installDate = installDate;
        }
        public Timestamp getUninstallDate()
        {
            return uninstallDate;
        }
        public void setUninstallDate(Timestamp uninstallDate)
        {
            this.uninstallDate = uninstallDate;
        }
        public boolean isDeleted()
        {
            return deleted;
        }
        public void setDeleted(boolean deleted)
        {
            this.deleted = deleted;
        }
        public boolean isCentral()
        {
            return central;
        }
        public void setCentral(boolean central)
        {
            this.central = central;
        }
        /**
         * Used by the debug logging in doInsert and doLoad; it leaves out the oid,
         * remoteComputerId and central.
         */
        @Override
        public String toString()
        {
            return
                    "VMManagerToolVO [computerId="
                            + computerId + ", version=" + version
                            + ", installDate=" + installDate + ", uninstallDate="
                            + uninstallDate + ", deleted=" + deleted + "]";
        }
    }
}
