package com.ibm.ilmt.core.dao.hwinventory;

import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class KubernetesComputerHwDAO extends IBMComputerHwDAO {
	
	public static final String KUBERNETES_COMPUTER = "KUBERNETES_"; //$NON-NLS-1$
	public static final String ICP_COMPUTER = "KUBERNETES_ICP_"; //$NON-NLS-1$
	public static final String KUBERNETES_OS_NAME = "k8s_cluster"; //$NON-NLS-1$
	
	private static final String SQL_GET_KUBERNETES_COMPUTERS =
			" select " //$NON-NLS-1$
			+ "computer_id," //$NON-NLS-1$
			+ "node_id," //$NON-NLS-1$
			+ "os_name," //$NON-NLS-1$
			+ "hostname," //$NON-NLS-1$
			+ "creation_time," //$NON-NLS-1$
			+ "last_seen" //$NON-NLS-1$
			+ " from " + COMPUTER_HW_TABLE_NAME //$NON-NLS-1$
			+ " where hostname like ? "; //$NON-NLS-1$
	
	/**
     * Helper constructor for initially setting the tableName.
     */
    public KubernetesComputerHwDAO() {
        tableName = COMPUTER_HW_TABLE_NAME;
    }
	
    /**
     * Get all the ICP computers in the database
     * 
     * @return a list of ICP computers 
     * @throws IBMSlmException
     */
	public List<ComputerHwVO> findICPComputers() throws IBMSlmException {
		return findByHostname(ICP_COMPUTER);
	}
	
    /**
     * Get a list of computers by hostname prefix
     * 
     * @param hostnameType
     * @return list of computers
     * @throws IBMSlmException
     */
    public List<ComputerHwVO> findByHostname(String hostnameType) throws IBMSlmException {
		List<ComputerHwVO> result = new ArrayList<ComputerHwVO>();
		
		Connection con = this.getConnection();
		ResultSet rs = null;
    	try (PreparedStatement pstmt  = con.prepareStatement(SQL_GET_KUBERNETES_COMPUTERS); ) {
    		DBUtility.setString(pstmt, 1, hostnameType + "%"); //$NON-NLS-1$
    		
    		rs = pstmt.executeQuery();
    	    while (rs.next()) {
    	    	ComputerHwVO vo = new ComputerHwVO();
    			int i = 1;
    	    	vo.setComputerId(DBUtility.getLong(rs, i++));
    	    	vo.setNodeId(DBUtility.getLong(rs, i++));
    	    	vo.setOsNameFull(DBUtility.getString(rs, i++));
    	    	vo.setHostname(DBUtility.getString(rs, i++));
    	    	vo.setCreationTime(DBUtility.getDate(rs, i++));
    	    	vo.setLastSeen(DBUtility.getDate(rs, i++));
    	    	result.add(vo);
    	    }    	    
    	    
    	} catch (SQLException e) {
    		throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
    		DBUtility.close(rs);
    	}  
    	
		return result;
    }
}
