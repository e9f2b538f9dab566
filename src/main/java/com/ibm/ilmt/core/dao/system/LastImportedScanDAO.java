/*
 * Records, for each computer and scan type, the last imported scan in adm.last_imported_scan: scan
 * time, original scan time and a sha1 string. findByComputerAndScanType reads one row by that key
 * pair. insert and update wrap a single LastImportedScanVO in a list and pass it with a connection
 * to doInsert or doUpdate, which bind the VO's private fields directly. Every SQLException becomes
 * an IBMSlmException, and insert and update reset the VO's oid to 0 before rethrowing.
 * deleteCapacityRecordForComputer removes only one computer's 'tlm_hw' row.
 */
package com.ibm.ilmt.core.dao.system;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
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

public class LastImportedScanDAO extends DAO {
	
	/**
	 * This column order fixes result positions 1 to 5 as read in findByComputerAndScanType;
	 * reordering it means changing those reads too.
	 */
	private static final String ALL = " computer_id, scan_type, scan_time, original_scan_time, sha1 ";
	private static final String TABLE_NAME = " adm.last_imported_scan ";

	private static final String SQL_FIND    = 
		" select " + ALL +
		" from " + TABLE_NAME +
		" where computer_id = ? and scan_type = ? ";
	
	private static final String SQL_INSERT = 
		" insert into " + TABLE_NAME +
		" ( computer_id, scan_type, scan_time, original_scan_time, sha1 ) " +
		" values(?, ?, ?, ?, ?) " ;
	
	/**
	 * The three data columns come first and the key pair last, which is the binding order doUpdate
	 * follows.
	 */
	private static final String SQL_UPDATE = 
		" update " + TABLE_NAME +
		" set " +
		" scan_time = ?, original_scan_time = ?, sha1 = ? " +
		" where computer_id = ? and scan_type = ? ";
		
	/**
	 * Deletes only rows of scan type 'tlm_hw' for the computer id passed as oid; other scan types
	 * of that computer stay, and finding no row is not an error.
	 */
	public void deleteCapacityRecordForComputer(long oid) throws IBMSlmException
    {        
        PreparedStatement stmt = null ;
        Connection con = null;
        
		String query = "delete from " + TABLE_NAME +" where computer_id = ? and scan_type = 'tlm_hw' ";
        
        try
        {       
            con = getConnection() ;
            
            stmt = con.prepareStatement(query) ;           

            DBUtility.setLong(stmt, 1, oid) ;           

            stmt.executeUpdate();
        }
        catch(SQLException e)
        {
            LT.error("deleteCapacityRecordForComputer", e); //method name without full package
            throw SqlUtility.sqlToIBMSlmException(e) ;            
        }
        finally
        {
            DBUtility.close(stmt) ;
        }       
    }
	
	/**
	 * Returns null when no row matches the computer id and scan type; if several rows matched,
	 * only the first one returned would be read.
	 */
	public LastImportedScanVO findByComputerAndScanType(Long computerId, String scanType) throws IBMSlmException {
		PreparedStatement stmt = null ;
        Connection con = null;
        ResultSet rs = null ;        
        LastImportedScanVO result = null ;

        try
        {
            con = getConnection() ;
            stmt = con.prepareStatement(SQL_FIND) ;           

            DBUtility.setLong(stmt, 1, computerId) ;
            DBUtility.setString(stmt, 2, scanType) ;
            
            rs = stmt.executeQuery();
            
            if (rs.next()) {
            	// pos walks the columns in ALL order: computer id, scan type, scan time, original
            	// scan time, sha1.
            	int pos = 1;
            	result = new LastImportedScanVO();
            	result.setComputerId(DBUtility.getLong(rs, pos++)) ;
            	result.setScanType(DBUtility.getString(rs, pos++))  ;
            	result.setScanTime(DBUtility.getGmtTimestamp(rs, pos++)) ;
            	result.setOriginalScanTime(DBUtility.getGmtTimestamp(rs, pos++)) ;
            	result.setSha1(DBUtility.getString(rs, pos++)) ;
            } 
        }
        catch(SQLException e)
        {
            LT.error("doInsert", e); //method name without full package
            throw SqlUtility.sqlToIBMSlmException(e) ;            
        }
        finally
        {
        	DBUtility.close(rs) ;
            DBUtility.close(stmt) ;
        }

        return result ;
	}
    
	@Override
	protected void doInsert(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException, IBMSlmException {
		PreparedStatement stmtInsert = null;
		try {
			stmtInsert = con.prepareStatement(SQL_INSERT);
			for (PersistentVO pVo : pVOs) {
				LastImportedScanVO vo = (LastImportedScanVO)pVo;
				
				DBUtility.setLong(stmtInsert, 1, vo.computerId) ;
				DBUtility.setString(stmtInsert, 2, vo.scanType) ;
				DBUtility.setGmtTimestamp(stmtInsert, 3, vo.scanTime) ;
				DBUtility.setGmtTimestamp(stmtInsert, 4, vo.originalScanTime) ;
				// sha1 is bound through setOptString, whereas scanType uses the plain setString.
				DBUtility.setOptString(stmtInsert, 5, vo.sha1) ;
				
				stmtInsert.execute();
			}
			
		} catch (SQLException e) {
			LT.debug("doInsert", e);
			throw SqlUtility.sqlToIBMSlmException(e) ;
		} finally {
			DBUtility.close(stmtInsert) ;
		}
	}

    @Override
    protected void doUpdate(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException {
		PreparedStatement stmtInsert = null;
		try {
			stmtInsert = con.prepareStatement(SQL_UPDATE);
			for (PersistentVO pVo : pVOs) {
				LastImportedScanVO vo = (LastImportedScanVO)pVo;
				// pos runs 1 to 5: scanTime, originalScanTime and sha1 for the set clause, then
				// computerId and scanType for the where clause.
				int pos = 1;
				DBUtility.setGmtTimestamp(stmtInsert, pos++, vo.scanTime) ;
				DBUtility.setGmtTimestamp(stmtInsert, pos++, vo.originalScanTime) ;
				DBUtility.setOptString(stmtInsert, pos++, vo.sha1) ;
				
				DBUtility.setLong(stmtInsert, pos++, vo.computerId) ;
				DBUtility.setString(stmtInsert, pos++, vo.scanType) ;
				stmtInsert.executeUpdate();
			}
		} catch (SQLException e) {
			LT.error("doUpdate", e); //method name without full package
			throw SqlUtility.sqlToIBMSlmException(e) ;            
		} finally {
			DBUtility.close(stmtInsert) ;
		}
    }
	
	@Override
    public void update(PersistentVO pVO) throws IBMSlmException {
        Connection con = null;

        try
        {
            con = getConnection();            
            
            ArrayList <DAO.PersistentVO> list = new ArrayList<DAO.PersistentVO> () ;                 
            list.add (pVO);
            doUpdate (con, list) ;  
        }
        catch(IBMSlmException ex)
        {
            // Setting oid to 0 marks the VO as not stored before the exception reaches the caller;
            // its other fields keep their values.
            pVO.oid = 0L;
            throw ex;
        }
    }
	
	@Override
	public void insert(PersistentVO pVO) throws IBMSlmException {
        Connection con = null;

        try
        {
            con = getConnection();            
            
            ArrayList <DAO.PersistentVO> list = new ArrayList<DAO.PersistentVO> () ;                 
            list.add (pVO);
            doInsert (con, list) ;  
        }
        catch(IBMSlmException ex)
        {
            // As in update, oid is reset to 0 only on failure, then the original exception is
            // rethrown.
            pVO.oid = 0L;
            throw ex;
        }
    }
    
    /**
     * Row of adm.last_imported_scan keyed by computerId and scanType; the inherited oid is not one
     * of the table columns written or read here.
     */
    public static class LastImportedScanVO extends PersistentVO {
    	private Long computerId; 
    	private String scanType; 
    	private Timestamp scanTime; 
    	private Timestamp originalScanTime; 
    	private String sha1;

        public String toString() {
        	return "computerId: " + getComputerId() +
        			", scanType: " + scanType +
        			", scanTime: " + scanTime +
        			", originalScanTime: " + originalScanTime +
        			", sha1: " + sha1;
        }
        
		public String getSha1() {
			return sha1;
		}

		public void setSha1(String sha1) {
			this.sha1 = sha1;
		}

		public void setScanType(String groupId) {
			this.scanType = groupId;
		}

		public String getScanType() {
			return scanType;
		}

		public void setComputerId(Long computerId) {
			this.computerId = computerId;
		}

		public Long getComputerId() {
			return computerId;
		}

		public void setScanTime(Timestamp scanTime) {
			this.scanTime = scanTime;
		}

		public Timestamp getScanTime() {
			return scanTime;
		}

		public void setOriginalScanTime(Timestamp originalScanTime) {
			this.originalScanTime = originalScanTime;
		}

		public Timestamp getOriginalScanTime() {
			return originalScanTime;
		}
    }
}
