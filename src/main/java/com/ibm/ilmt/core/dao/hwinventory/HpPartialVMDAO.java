/*
 * Stores the pairing of a computer id with a uuid in adm.hp_partial_vm. Inserts and updates run
 * one statement per value object instead of a batch. Inserts bind through fillStatementFromVO,
 * while updates bind the same two values inline and set computer_id on the row matched by uuid.
 * Lookups and deletions key on uuid, and createVOFromResultSet turns each selected row back into
 * an HpPartialVMVO. The column order in ALL drives both the insert placeholders and the result-set
 * indexes.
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
import java.util.Collection;

public class HpPartialVMDAO extends DAO{

    /** The copyright statement */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    private static final String TABLE_NAME = "adm.hp_partial_vm";
    
    private final static String ALL = 
        " computer_id, "
      + " uuid ";
    
    private final static String SQL_INSERT = 
        " insert into " + TABLE_NAME + " ( " + ALL + " ) "
      + "values (?, ?) ";                                          
    
    /**
     * The uuid is only the match key and is never changed; a uuid with no row updates nothing.
     */
    private final static String SQL_UPDATE = 
        " update " + TABLE_NAME
      + " set  "
      + "  computer_id = ? " 
      + " where uuid = ? ";                                                  
                                                    
    private final static String SQL_DELETE_BY_UUID = 
        " delete from " + TABLE_NAME + " where uuid = ? ";
    
    private static final String SQL_FIND_ALL_BY_UUID = 
        " select "+ALL 
      + " from " + TABLE_NAME + " where uuid = ? ";

    /**
     * Each element is executed as soon as it is bound. If a later element is not an HpPartialVMVO,
     * the earlier ones have already been sent to the database before the type error is thrown.
     */
    @Override
    protected void doInsert(Connection con, Collection<PersistentVO> pVOs)
            throws IBMSlmException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(SQL_INSERT);
            for (PersistentVO pVO : pVOs) {   
                HpPartialVMVO fsVO = null;
                if (pVO instanceof HpPartialVMVO) {   
                    fsVO = (HpPartialVMVO) pVO; 
                    this.fillStatementFromVO(stmt, fsVO); 
                    stmt.execute();
                }
                else {
                    throw objectTypeIncorrectSlmException();
                }
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }
    
    
    /**
     * Binds the new computer_id first and the uuid second to match the placeholders of SQL_UPDATE.
     * Rows are executed one at a time, so a wrongly typed element stops the loop after the earlier
     * updates have been sent.
     */
    @Override
    protected void doUpdate(Connection con, Collection<PersistentVO> pVOs)
            throws IBMSlmException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(SQL_UPDATE);
            for (PersistentVO pVO : pVOs) {     
                HpPartialVMVO hpVO = null;
                if (pVO instanceof HpPartialVMVO) {
                    hpVO = (HpPartialVMVO) pVO;
                    int i = 1;                         
                    DBUtility.setLong(stmt, i++, hpVO.getComputerId());
                    DBUtility.setString(stmt, i++, hpVO.getUUID());
                    
                    stmt.execute();
                } else {
                    throw objectTypeIncorrectSlmException();
                }
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }
    
    /**
     * Returns null when no row has the uuid. When several rows do, each one is converted and the
     * last one read is returned.
     */
    public HpPartialVMVO findByUUID(String uuid) throws IBMSlmException{

        LT.debug("findByUUID");
        HpPartialVMVO result = null;

        Connection conn = this.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            stmt = conn.prepareStatement(SQL_FIND_ALL_BY_UUID);
            DBUtility.setString(stmt, 1, uuid);
            rs = stmt.executeQuery();

            while (rs.next()) {
                result = (HpPartialVMVO) createVOFromResultSet(rs);
            }
        }catch(SQLException e){
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return result;
    }

    /**
     * Removes every row with the uuid. The affected row count is not checked, so an unmatched uuid
     * passes without notice.
     */
    public void deleteByUUID(String uuid) throws IBMSlmException{

        LT.debug("deleteByUUID");

        Connection conn = this.getConnection();
        PreparedStatement stmt = null;
        try{
            stmt = conn.prepareStatement(SQL_DELETE_BY_UUID);
            DBUtility.setString(stmt, 1, uuid);
            stmt.executeUpdate();
        }catch(SQLException e){
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }

    }
    
    /**
     * Reads columns by position 1 and 2, which relies on the select listing computer_id before
     * uuid as ALL does.
     */
    @Override
    protected PersistentVO createVOFromResultSet(ResultSet rs) throws SQLException {
        HpPartialVMVO vo = new HpPartialVMVO();
        int i=1;                   
        vo.setComputerId(DBUtility.getLong(rs, i++));
        vo.setUUID(DBUtility.getString(rs, i++));
        
        return vo;
    }
    
    /**
     * Fills the two insert placeholders in ALL order. Any object of another type is ignored and
     * leaves the statement parameters as they were.
     */
    @Override
    protected void fillStatementFromVO(PreparedStatement statement, PersistentVO vo) throws SQLException {
        if (vo instanceof HpPartialVMVO) {
            HpPartialVMVO hpVO = (HpPartialVMVO) vo;
            int i=1;
            DBUtility.setLong(statement, i++, hpVO.getComputerId());
            DBUtility.setString(statement, i++, hpVO.getUUID());
        }
    }
    
    /**
     * Holds one row of adm.hp_partial_vm. Its uuid is the key used by findByUUID, deleteByUUID and
     * the update statement.
     */
    public static class HpPartialVMVO extends PersistentVO{
        private long computerId;
        private String uuid; 
        
        public long getComputerId() {
            return computerId;
        }
        public void setComputerId(long computerId) {
            this.computerId = computerId;
        }
        public String getUUID() {
            return uuid;
        }
        public void setUUID(String uuid) {
            this.uuid = uuid;
        }
        
        @Override
        public String toString() {
            return "computerId = " + computerId + ", uuid = " + uuid;
        }
    }
}
