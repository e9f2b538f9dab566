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
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This is only DAO for Solaris Zones information.
 * 
 */
public class SolarisZoneInfoDAO extends DAO
{
    /**
     * Copyright statement.
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    /**
     * Zone type for a local zone.
     */
    public static final short  CHILD_TYPE_LOCAL_ZONE        = 0;
    /**
     * Zone type for a kernel zone.
     */
    public static final short  CHILD_TYPE_KERNEL_ZONE       = 1;
    /**
     * Parent type that is host type.
     */
    public static final short  PARENT_TYPE_HOST             = 0;
    /**
     * Parent type that is kernel type.
     */
    public static final short  PARENT_TYPE_KERNEL_ZONE      = 2;
    /**
     * Parent type that is unknown type.
     */
    public static final short  PARENT_TYPE_UNKNOWN          = -1;
    
    /**
     * Table name.
     */
    private static final String TABLE_NAME = "adm.solaris_zone_info";
    private static final String ALL = " scan_time, "
            + " sp_name, "
            + " sp_cap_in_cores, "
            + " parent_host_id, "
            + " parent_name, "
            + " parent_type, "
            + " child_host_id, "
            + " child_name, "
            + " child_type "
            ;
    private static final String SQL_INSERT = 
        " insert into " + TABLE_NAME + " ( " + ALL + " ) "
             
        + "values (?, ?, ?, ?, ?, ?, ?, ?, ?) "  
        ;
    
    private static final String SQL_DELETE = " delete from " + TABLE_NAME
    + " where parent_host_id = ?"
    + " and child_host_id = ?"
    + " and child_name = ? "
    ;
    
    private static final String SQL_UPDATE = " update " + TABLE_NAME
    + " set scan_time = ?,"
    + " sp_name = ?,"
    + " sp_cap_in_cores = ? "
    + " where parent_host_id = ?"
    + " and parent_name = ?"
    + " and parent_type = ?"
    + " and child_host_id = ?"
    + " and child_name = ?"
    + " and child_type = ? "
    ;
    
    private static final String SQL_FIND_LAST_BY_ZONE_HOSTID_AND_NAME = new StringBuilder()
        .append(" select ").append(getTopRows(1)).append(ALL)
        .append(" from ").append(TABLE_NAME)
        .append(withUrMSSQL())
        .append(" where child_host_id = ?")
        .append(" and child_name = ? ")
        .append(" order by scan_time desc ")
        .append(fetchFirstRows(1)).append(withUrDB2())
        .toString();
    
    private static final String SQL_FIND_ALL_BY_PARENT_HOST_ID = 
        " select " + ALL + " from " + TABLE_NAME
        + withUrMSSQL()
        + " where parent_host_id = ? "
        + withUrDB2();
    
    /**
     * Create SolarisZoneInfoVO from result set
     */
    @Override
    protected PersistentVO createVOFromResultSet(ResultSet rs) throws SQLException
    {
        SolarisZoneInfoVO vo = new SolarisZoneInfoVO();
        int i = 1; 

        vo.setScanDate(DBUtility.getGmtTimestampAsDate(rs, i++));
        vo.setSharePoolName(DBUtility.getOptString(rs, i++));
        vo.setSharePoolCapacityInCores(DBUtility.getOptLong(rs, i++));
        vo.setParentHostid(DBUtility.getLong(rs, i++));
        vo.setParentZoneName(DBUtility.getString(rs, i++));
        vo.setParentType(DBUtility.getShort(rs, i++));
        vo.setChildZoneHostid(DBUtility.getLong(rs, i++));
        vo.setChildZoneName(DBUtility.getString(rs, i++));
        vo.setChildType(DBUtility.getShort(rs, i++));
        
        return vo;
    } 
    
    /**
     * Initialize the statement parameter values based on the VO values.
     * @param isDeleteOnly if true, then initialize only the key fields
     */
    protected void fillStatementFromVO(
        PreparedStatement statement, 
        PersistentVO vo,
        boolean isDeleteOnly)
    throws SQLException
    {
        if (vo instanceof SolarisZoneInfoVO)
        {
            SolarisZoneInfoVO solarisVO = (SolarisZoneInfoVO)vo;
            
            int i = 1;
            
            if(! isDeleteOnly)
            {
                DBUtility.setGmtTimestamp(statement, i++, solarisVO.getScanDate());    
                DBUtility.setOptString(statement, i++, solarisVO.getSharePoolName());
                DBUtility.setOptLong(statement, i++, solarisVO.getSharePoolCapacityInCores());
            }
            
            DBUtility.setLong(statement, i++, solarisVO.getParentHostid());
            
            if(! isDeleteOnly)
            {    
                DBUtility.setString(statement, i++, solarisVO.getParentZoneName());
                DBUtility.setShort(statement, i++, solarisVO.getParentType());
            }
            
            DBUtility.setLong(statement, i++, solarisVO.getChildZoneHostid());
            DBUtility.setString(statement, i++, solarisVO.getChildZoneName());
            
            if(! isDeleteOnly)
            {     
                DBUtility.setShort(statement, i++, solarisVO.getChildType());
            }
        }
    }
    
    /**
     * Remove VOs in Collection.
     * @param values vo`s to be removed.
     * @throws IBMSlmException
     */
    public void removeAll(Collection<SolarisZoneInfoVO> values) throws IBMSlmException
    {        
        commonProcessAll(values, SQL_DELETE, true);
    }
    
    /**
     * Insert VOs in Collection.
     * @param values vo`s to be added.
     * @throws IBMSlmException
     */
    public void addAll(Collection<SolarisZoneInfoVO> values) throws IBMSlmException
    {        
        commonProcessAll(values, SQL_INSERT, false);
    }
    
    /**
     * Update VOs in Collection. 
     * @param toUpdateScanTime VO`s to be updated in DB.
     * @throws IBMSlmException
     */
    public void update(Collection<SolarisZoneInfoVO> toUpdateScanTime) throws IBMSlmException
    {   
        commonProcessAll(toUpdateScanTime, SQL_UPDATE, false);
    }
    
    
    /**
     * Common method for insert, update and remove. This method does the
     *  common work as a batch.  
     *
     * @param values        the values to process
     * @param query         the sql to execute
     * @param isDeleteOnly  true if this is a "delete" sql otherwise it is an "insert" or "update" sql.
     * @throws IBMSlmException
     */
    private void commonProcessAll(Collection<SolarisZoneInfoVO> values, String query, boolean isDeleteOnly) throws IBMSlmException
    {
        Connection con = null;
        PreparedStatement stmt = null;
        try
        {
            con = this.getConnection(); 
            stmt = con.prepareStatement(query);
            for (SolarisZoneInfoVO vo : values)
            {     
                fillStatementFromVO(stmt, vo, isDeleteOnly); 
                stmt.addBatch();
            }
            DBUtility.sendBatchUpdate(stmt);
        }
        catch (SQLException e)
        {           
            throw SqlUtility.sqlToIBMSlmException(e);            
        }
        finally
        { 
            DBUtility.close(stmt);
        }
    }

    /**
     * Find all VOs that have specified parent host ID.
     * @param hostId parent host ID.
     * @return Map of VOs.
     * @throws IBMSlmException
     */
    public Map<String, SolarisZoneInfoVO> findAllInfoByParentHostId(String hostId) throws IBMSlmException
    {
        return findAllInfoByParentHostId(Long.valueOf(hostId).longValue());
    }
    
    public static final String KEY_SEPERATOR = "|";   
    
    /**
     * Find all VOs that have specified parent host ID.
     * @param hostId parent host ID.
     * @return Map of VOs keyed by child zone host ID and child zone name.
     * @throws IBMSlmException
     */
    public Map<String, SolarisZoneInfoVO> findAllInfoByParentHostId(long hostId) throws IBMSlmException
    {
        LT.debug("findAllInfoByGzNodeId");
        
        Map<String, SolarisZoneInfoVO> result = new HashMap<String, SolarisZoneInfoVO>();
        
        Connection conn = this.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = conn.prepareStatement(SQL_FIND_ALL_BY_PARENT_HOST_ID);        
            DBUtility.setLong(stmt, 1, hostId);

            rs = stmt.executeQuery();

            while (rs.next())
            {
                SolarisZoneInfoVO vo = (SolarisZoneInfoVO)createVOFromResultSet(rs);
                result.put(vo.getChildZoneHostid() + KEY_SEPERATOR +vo.getChildZoneName(), vo);
            }
        }
        catch (SQLException e)
        {
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally
        {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        
        return result;
    }
    
    /**
     * Find the latest VO for the specified zone host ID and zone name.
     * @param zoneHostid zone host ID.
     * @param zoneName zone name.
     * @return VO if found, <code>null</code> otherwise.
     * @throws IBMSlmException
     */
    public SolarisZoneInfoVO findByHostidAndName(String zoneHostid, String zoneName) throws IBMSlmException
    {
        LT.debug("findByHostidAndName");
        
        SolarisZoneInfoVO result = null;
        
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = conn.prepareStatement(SQL_FIND_LAST_BY_ZONE_HOSTID_AND_NAME);
            DBUtility.setString(stmt, 1, zoneHostid);
            DBUtility.setString(stmt, 2, zoneName);

            rs = stmt.executeQuery();

            if (rs.next())
            {
                result = (SolarisZoneInfoVO)createVOFromResultSet(rs);
            }
        }
        catch (SQLException e)
        {
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally
        {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        
        return result;
    }
    
    /**
     * SolarisZoneInfoVO used to keep one row from 
     * adm.solaris_zone_info table.
     */
    static public class SolarisZoneInfoVO extends PersistentVO
    {   
        private long parentHostid;
        /**
         * Parent zone name
         */
        private String parentZoneName = "";
        /**
         * Parent type.
         */
        private short parentType = PARENT_TYPE_HOST;
        /**
         * Child ID.
         */
        private long childZoneHostid;
        /**
         * Child name.
         */
        private String childZoneName;
        /**
         * Type of child.
         */
        private short childType = CHILD_TYPE_LOCAL_ZONE;
        /**
         * Shared pool name.
         */
        private String sharePoolName;
        /**
         * Shared pool capacity in cores.
         */
        private Long sharePoolCapacityInCores;
        /**
         * Scan date.
         */
        private Date scanDate;
        
        public SolarisZoneInfoVO()
        {
        }
        /**
         * @return the childType
         */
        public short getChildType()
        {
            return childType;
        }
        /**
         * @param childType the childType to set
         */
        public void setChildType(short childType)
        {
            this.childType = childType;
        }
        /**
         * @return the sharePoolName
         */
        public String getSharePoolName()
        {
            return sharePoolName;
        }
        /**
         * @param sharePoolName the sharePoolName to set
         */
        public void setSharePoolName(String sharePoolName)
        {
            this.sharePoolName = sharePoolName;
        }
        /**
         * @return the sharePoolCapacityInCores
         */
        public Long getSharePoolCapacityInCores()
        {
            return sharePoolCapacityInCores;
        }
        /**
         * @param sharePoolCapacityInCores the sharePoolCapacityInCores to set
         */
        public void setSharePoolCapacityInCores(Long sharePoolCapacityInCores)
        {
            this.sharePoolCapacityInCores = sharePoolCapacityInCores;
        }
        
        /**
         * @return the parentZoneName
         */
        public String getParentZoneName()
        {
            return parentZoneName;
        }
        /**
         * @param parentZoneName the parentZoneName to set
         */
        public void setParentZoneName(String parentZoneName)
        {
            this.parentZoneName = parentZoneName;
        }
        /**
         * @return the parentType
         */
        public short getParentType()
        {
            return parentType;
        }
        /**
         * @param parentType the parentType to set
         */
        public void setParentType(short parentType)
        {
            this.parentType = parentType;
        }
        /**
         * @return the scanDate
         */
        public Date getScanDate()
        {
            return scanDate;
        }
        /**
         * @param scanDate the scanDate to set
         */
        public void setScanDate(Date scanDate)
        {
            this.scanDate = scanDate;
        }
        
        /**
         * @return the parentHostid
         */
        public long getParentHostid()
        {
            return parentHostid;
        }
        
        /**
         * @param parentHostid the parentHostid to set
         */
        public void setParentHostid(long parentHostid)
        {
            this.parentHostid = parentHostid;
        }
        /**
         * @return the childZoneHostid
         */
        public long getChildZoneHostid()
        {
            return childZoneHostid;
        }
        /**
         * @param childZoneHostid the childZoneHostid to set
         */
        public void setChildZoneHostid(long childZoneHostid)
        {
            this.childZoneHostid = childZoneHostid;
        }
        /**
         * @return the childZoneName
         */
        public String getChildZoneName()
        {
            return childZoneName;
        }
        /**
         * @param childZoneName the childZoneName to set
         */
        public void setChildZoneName(String childZoneName)
        {
            this.childZoneName = childZoneName;
        }

        /**
         * {@inheritDoc}
         */ 
        @Override
        public String toString()
        {
            return "SolarisZoneInfoVO [parentHostid=" + parentHostid 
            + ", parentZoneName=" + parentZoneName
            + ", parentType=" + parentType 
            + ", childZoneHostid=" + childZoneHostid 
            + ", childZoneName=" + childZoneName 
            + ", childType=" + childType
            + ", sharePoolName=" + sharePoolName 
            + ", sharePoolCapacityInCores=" + sharePoolCapacityInCores
            + ", scanDate=" + scanDate  + "]";
        }
    }
}
