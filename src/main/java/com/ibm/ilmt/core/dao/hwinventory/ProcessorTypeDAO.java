/*
 * Reads and writes rows of the adm.processor_type table and maps each row to the nested
 * ProcessorTypeVO using the ten-column order fixed in ALL. insertAll, updateAll and deleteAll take
 * lists of PersistentVO and reject any element that is not a ProcessorTypeVO. They queue one
 * parameter set per element, send the batch every batchRate elements, and send once more at the
 * end. Single rows are loaded by id through doLoad and all rows through loadAll; the loadUnknown
 * and loadDefault methods pass their constant queries to loadProcessor. Both row mappers read
 * columns by position, so any change to ALL means changing every bind and read index.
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
import java.util.ArrayList;
import java.util.List;

/**
 * The ProcessorTypeDAO is responsible for finding and listing processors by vendor, brand, type and model.
 */
public class ProcessorTypeDAO extends DAO
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    /**
     * Column list shared by every select and by the insert; its order fixes the JDBC indexes 1 to
     * 10 used when binding and reading, so id is index 1 and description index 10. The leading and
     * trailing spaces let it be concatenated straight between SQL keywords.
     */
    private static final String ALL =
        " id, vendor_int_value, vendor_disp_value, brand_int_value, brand_disp_value, type_int_value, " +
        "type_disp_value, model_int_value, model_disp_value, description ";
    
    /**
     * No where clause, so loadAll receives every row of the table.
     */
    private static final String SQL_LOAD_ALL =
        "select " + ALL + 
        "from " + "adm.processor_type" + " ";
    
    /**
     * Single-row lookup by primary key; doLoad binds the id at index 1.
     */
    private static final String SQL_LOAD =
    	"select " + ALL +
    	"from " + "adm.processor_type" + " " +
    	"where id = ?";
    
    /**
     * Ten placeholders, one per column of ALL, so the id is taken from the caller's VO rather than
     * produced by this statement.
     */
    private static final String SQL_INSERT_PROCESSOR_TYPE =
            "insert into " + "adm.processor_type" + " ( " +
                ALL +
                " ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    /**
     * Only the four display values and the description change; the internal values and the id are
     * left as they are, and the id is the sixth parameter, last in updateAll's bind order.
     */
    private static final String SQL_UPDATE =
    	"update " + "adm.processor_type" + " set vendor_disp_value" + " = ?, " +
        "brand_disp_value" + " = ?, " + "type_disp_value" + " = ?, " +
        "model_disp_value" + " = ?, " + "description" + " = ? " +
        "where id" + " = ?";

    /**
     * This and the default queries below have fixed literals and no parameters; they are run
     * through loadProcessor, which keeps only the first matching row.
     */
    private static final String SQL_LOAD_UNKNOWN =
    	"select " + ALL + "FROM " + "adm.processor_type" + 
        "  where vendor_int_value = 'UNK' and brand_int_value = 'UNK' and type_int_value = '0' and model_int_value = 'UNK'";

	/**
	 * Matches vendor 'Intel', type '999' and model 'ALL_MODELS'; the two following Intel queries
	 * differ from this one only in the brand literal.
	 */
	private static final String SQL_LOAD_INTEL_DEFAULT_UP_TO_2_CORES = 
        "select " + ALL + "FROM " + "adm.processor_type" + 
        "  where vendor_int_value = 'Intel' and brand_int_value = 'Xeon; 2S' and type_int_value = '999' and model_int_value = 'ALL_MODELS'";

   	private static final String SQL_LOAD_INTEL_DEFAULT_UP_TO_4_CORES = 
		   "select " + ALL + "FROM " + "adm.processor_type" + 
		   "  where vendor_int_value = 'Intel' and brand_int_value = 'Xeon; 4S' and type_int_value = '999' and model_int_value = 'ALL_MODELS'";

  	private static final String SQL_LOAD_INTEL_DEFAULT_MORE_THAN_4_CORES = 
		   "select " + ALL + "FROM " + "adm.processor_type" + 
		   "  where vendor_int_value = 'Intel' and brand_int_value = 'Xeon; 8S' and type_int_value = '999' and model_int_value = 'ALL_MODELS'";

  	/**
  	 * AMD counterpart of the Intel default queries, matching brand 'Epyc' with the same type and
  	 * model literals.
  	 */
  	private static final String SQL_LOAD_AMD_DEFAULT_EPYC = 
		   "select " + ALL + "FROM " + "adm.processor_type" + 
		   "  where vendor_int_value = 'AMD' and brand_int_value = 'Epyc' and type_int_value = '999' and model_int_value = 'ALL_MODELS'";

   	/**
   	 * Deletes by primary key only, so deleteAll binds nothing but each VO's oid.
   	 */
   	private static final String SQL_DELETE = 
		   "delete from " + "adm.processor_type where id = ?";

   	public ProcessorTypeDAO()
    {
        super();
        // Same table name every SQL constant in this class uses; getTableName returns this field.
        tableName = "adm.processor_type";
    }
            
    
    /**
     * batchRate must be positive, because counter % 0 throws ArithmeticException on the first
     * element. An empty list still prepares the statement and makes the final sendBatchUpdate
     * call.
     */
    public void insertAll(List<PersistentVO> pVOList, int batchRate) throws IBMSlmException
    {
        Connection con = null;
        con = getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
        	// counter starts at 1 and is incremented after the test. With batchRate 3 and seven
        	// VOs, the batch is sent after the third and sixth rows, and the final send carries
        	// the seventh.
        	int counter = 1;
			stmt = con.prepareStatement(SQL_INSERT_PROCESSOR_TYPE);
			
            // Batch the inserts.
			for (PersistentVO pVO : pVOList){
				
				ProcessorTypeVO pTypeVO = null;
				
				// validate type of Object passed in
				if (pVO instanceof ProcessorTypeVO)
	            {
	                pTypeVO = (ProcessorTypeVO)pVO;   				
				} else {
		            LT.error("objectTypeIncorrectSlmException not a ProcessorTypeVO is " + pVO.getClass().getCanonicalName()); //$NON-NLS-1$
		            throw new IBMSlmException("CODDB3013E"); //$NON-NLS-1$
		        }
				
	            LT.debug("ProcessorTypeDAO::addEvent() insertComponentSessions"); //$NON-NLS-1$
	            
	            // Indexes follow ALL. The first five values use setString and the rest
	            // setOptString, the same split as the getString and getOptString reads in
	            // setProcessorTypeVOAttributes. The nested class's private fields are read
	            // directly, which Java allows inside the enclosing class.
	            DBUtility.setLong(stmt, 1, pTypeVO.oid);            	
	            DBUtility.setString(stmt, 2, pTypeVO.vendorInternalValue);
	            DBUtility.setString(stmt, 3, pTypeVO.vendorDisplayValue);
				DBUtility.setString(stmt, 4, pTypeVO.brandInternalValue);
				DBUtility.setString(stmt, 5, pTypeVO.brandDisplayValue);
				DBUtility.setOptString(stmt, 6, pTypeVO.typeInternalValue);
				DBUtility.setOptString(stmt, 7, pTypeVO.typeDisplayValue);
				DBUtility.setOptString(stmt, 8, pTypeVO.modelInternalValue);
				DBUtility.setOptString(stmt, 9, pTypeVO.modelDisplayValue);
				DBUtility.setOptString(stmt, 10, pTypeVO.description);
				
				DBUtility.addBatchUpdate(stmt);
				
				// send the batch every batchRate requests
				if (counter++ % batchRate == 0) {
					DBUtility.sendBatchUpdate(stmt);
				}
			}
			
            // Sends whatever did not fill a full batchRate group; when the element count is an
            // exact multiple of batchRate, nothing has been queued since the last send.
            DBUtility.sendBatchUpdate(stmt);
        } catch (SQLException e) {
        	LT.error("ProcessorTypeDAO::processNewEvents error processing new events", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
    }    	
    
    /**
     * Works on the connection the caller passes in instead of calling getConnection, and closes
     * only the result set and statement it opens.
     */
    protected PersistentVO doLoad(Connection con, long oid) throws IBMSlmException {
        
        LT.debug("ProcessorTypeDAO::doLoad load(" + oid + ")"); //$NON-NLS-1$ //$NON-NLS-2$

        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ProcessorTypeVO processorTypeVO = null;
                
        try
        {
            stmt = con.prepareStatement(SQL_LOAD);
            DBUtility.setLong(stmt, 1, oid);
                       
            rs = stmt.executeQuery();
            // setProcessorTypeVOAttributes reads the current row without advancing, so the cursor
            // must first be moved onto the first row; that is done through
            // DBUtility.forceNextResultSet.
            DBUtility.forceNextResultSet(rs);
            processorTypeVO = setProcessorTypeVOAttributes(rs);
        } catch ( SQLException e ) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        LT.exit("ProcessorTypeDAO", "load Loaded object " + this); //$NON-NLS-1$
        
        return processorTypeVO;
    }
    
    /**
     * Returns an empty list when the table has no rows. Each row becomes a new VO through
     * setProcessorTypeVOAttributes, in the order the database returns them, since the query has no
     * order by.
     */
    public List<ProcessorTypeVO> loadAll() throws IBMSlmException {
    	List<ProcessorTypeVO> result = new ArrayList<ProcessorTypeVO>();
    	Connection con = null;
    	PreparedStatement stmt = null;
        ResultSet rs = null;

    	try {
    		con = getConnection();
    		stmt = con.prepareStatement(SQL_LOAD_ALL);
            rs = stmt.executeQuery();
            
            while (rs.next()) {
            	result.add(setProcessorTypeVOAttributes(rs));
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
     * Follows the same batchRate rule, type check and final send as insertAll. A VO whose oid
     * matches no row is queued like any other.
     */
    public void updateAll(List<PersistentVO> pVOList, int batchRate) throws IBMSlmException
    {
        Connection con = null;
        con = getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
        	int counter = 1;

        	stmt = con.prepareStatement(SQL_UPDATE);
            		
			// Batch the updates.
			for (PersistentVO pVO : pVOList){
				
				ProcessorTypeVO pTypeVO = null;
				
				// validate type of Object passed in
				if (pVO instanceof ProcessorTypeVO)
	            {
	                pTypeVO = (ProcessorTypeVO)pVO;   				
				} else {
		            LT.error("objectTypeIncorrectSlmException"); //$NON-NLS-1$
		            throw new IBMSlmException("CODDB3013E"); //$NON-NLS-1$
		        }
				
	            LT.debug("ProcessorTypeDAO::addEvent() insertComponentSessions"); //$NON-NLS-1$
	            
	        	// Bind order follows SQL_UPDATE's placeholders rather than ALL: four display
	        	// values, then the description, then the oid for the where clause.
	        	DBUtility.setString(stmt, 1, pTypeVO.vendorDisplayValue);
	        	DBUtility.setString(stmt, 2, pTypeVO.brandDisplayValue);
				DBUtility.setOptString(stmt, 3, pTypeVO.typeDisplayValue);
				DBUtility.setOptString(stmt, 4, pTypeVO.modelDisplayValue);
				DBUtility.setOptString(stmt, 5, pTypeVO.description);
	            DBUtility.setLong(stmt, 6, pTypeVO.oid);
	                        	
				DBUtility.addBatchUpdate(stmt);
				
				// send the batch every batchRate requests
				if (counter++ % batchRate == 0) {
					DBUtility.sendBatchUpdate(stmt);
				}
			}
			
            DBUtility.sendBatchUpdate(stmt);
        } catch (SQLException e) {
        	LT.error("ProcessorTypeDAO::processNewEvents error processing new events"); //$NON-NLS-1$
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
    }    	

    /**
     * Only each VO's oid is used and all other fields are ignored. The same batchRate rule, type
     * check and final send as insertAll apply.
     */
    public void deleteAll(List<PersistentVO> pVOList, int batchRate) throws IBMSlmException
    {
        Connection con = null;
        con = getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
        	int counter = 1;
        	stmt = con.prepareStatement(SQL_DELETE);
        	
			// Batch the deletions.
			for (PersistentVO pVO : pVOList){
				
				ProcessorTypeVO pTypeVO = null;
				
				// validate type of Object passed in
				if (pVO instanceof ProcessorTypeVO)
	            {
	                pTypeVO = (ProcessorTypeVO)pVO;   				
				} else {
		            LT.error("objectTypeIncorrectSlmException"); //$NON-NLS-1$
		            throw new IBMSlmException("CODDB3013E"); //$NON-NLS-1$
		        }
				
	            DBUtility.setLong(stmt, 1, pTypeVO.oid);
	                        	
				DBUtility.addBatchUpdate(stmt);
				
				// send the batch every batchRate requests
				if (counter++ % batchRate == 0) {
					DBUtility.sendBatchUpdate(stmt);
				}
			}
			
            DBUtility.sendBatchUpdate(stmt);
        } catch (SQLException e) {
        	LT.error("ProcessorTypeDAO", "processNewEvents error processing new events", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
    }    	

    /**
     * Returns null when no row carries the UNK combination, because loadProcessor leaves its
     * result null on an empty result set.
     */
    public ProcessorTypeVO loadUnknown() throws IBMSlmException
	{
		return loadProcessor(SQL_LOAD_UNKNOWN);
    }
    
    /**
     * Runs the given SQL text as it is, with no parameters bound, so a statement passed in must
     * return the columns in ALL order. Only the first row is mapped, further rows are ignored, and
     * null is returned when there are none.
     */
    public ProcessorTypeVO loadProcessor(String statement) throws IBMSlmException
	{
    	ProcessorTypeVO vo = null;
    	Connection con = null;
    	con = getConnection();
    	
    	PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.prepareStatement(statement);
			rs = stmt.executeQuery();

			if (rs.next()) {
				vo = new ProcessorTypeVO();
				
	            // Maps the row inline instead of through setProcessorTypeVOAttributes. Here
	            // columns 2 to 5 are read with getOptString rather than getString, so the two
	            // mappers have to be kept in step by hand when columns change.
	            vo.oid = DBUtility.getLong(rs, 1);
	            vo.vendorInternalValue = DBUtility.getOptString(rs, 2);
	            vo.vendorDisplayValue = DBUtility.getOptString(rs, 3);
	            vo.brandInternalValue = DBUtility.getOptString(rs, 4);
	            vo.brandDisplayValue = DBUtility.getOptString(rs, 5);
	            vo.typeInternalValue = DBUtility.getOptString(rs, 6);
	            vo.typeDisplayValue = DBUtility.getOptString(rs, 7);
	            vo.modelInternalValue = DBUtility.getOptString(rs, 8);
	            vo.modelDisplayValue = DBUtility.getOptString(rs, 9);
	            vo.description = DBUtility.getOptString(rs, 10);
			}
		} catch (SQLException e) {
			LT.error("ProcessorTypeDAO", "processNewEvents - error processing new events", e);
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}
		return vo;
    }

	/**
	 * The three Intel loaders differ only in the brand literal their query matches; each returns
	 * null if its row is absent.
	 */
	public ProcessorTypeVO loadDefaultIntelUpTo2Cores() throws IBMSlmException
	{
		return loadProcessor(SQL_LOAD_INTEL_DEFAULT_UP_TO_2_CORES);
    }
       
	public ProcessorTypeVO loadDefaultIntelUpTo4Cores() throws IBMSlmException
	{
		return loadProcessor(SQL_LOAD_INTEL_DEFAULT_UP_TO_4_CORES);
    }
    
	public ProcessorTypeVO loadDefaultIntelMoreThan4Cores() throws IBMSlmException
	{
		return loadProcessor(SQL_LOAD_INTEL_DEFAULT_MORE_THAN_4_CORES);
    }

	/**
	 * Like the Intel loaders, returns null when no row matches the Epyc query.
	 */
	public ProcessorTypeVO loadAMDDefaultEpyc() throws IBMSlmException
	{
		return loadProcessor(SQL_LOAD_AMD_DEFAULT_EPYC);
    }

	public String getTableName()
	{
		return tableName;
	}
	

/**
 * Load the attributes from the current row in the result set.
 *
 * @param rs the executed result set
 * @return ProcessorTypeVO the populated VO
 * @throws SQLException when the attributes cannot be loaded from the result set.
 */
private ProcessorTypeVO setProcessorTypeVOAttributes(ResultSet rs) throws SQLException
{
	// Reads the row the cursor is on and never calls next, so callers must position it: loadAll
	// through rs.next() and doLoad through forceNextResultSet.
	ProcessorTypeVO processorTypeVO = new ProcessorTypeVO();
	processorTypeVO.oid = DBUtility.getLong(rs, 1);
	processorTypeVO.vendorInternalValue = DBUtility.getString(rs, 2);
	processorTypeVO.vendorDisplayValue = DBUtility.getString(rs, 3);
	processorTypeVO.brandInternalValue = DBUtility.getString(rs, 4);
	processorTypeVO.brandDisplayValue = DBUtility.getString(rs, 5);
	processorTypeVO.typeInternalValue = DBUtility.getOptString(rs, 6);
	processorTypeVO.typeDisplayValue = DBUtility.getOptString(rs, 7);
	processorTypeVO.modelInternalValue = DBUtility.getOptString(rs, 8);
	processorTypeVO.modelDisplayValue = DBUtility.getOptString(rs, 9);
	processorTypeVO.description = DBUtility.getOptString(rs, 10);
	
	return processorTypeVO;
}

/**
 * The inner class that holds the attributes.
 */
	static public class ProcessorTypeVO extends PersistentVO
	{
	    /**
	     * These fields are private but are read and written directly by the enclosing DAO, which
	     * Java permits for nested classes; oid itself is inherited from PersistentVO.
	     */
	    private String vendorInternalValue;
	    private String vendorDisplayValue; 
	    private String brandInternalValue; 
	    private String brandDisplayValue;
	    private String typeInternalValue; 
	    private String typeDisplayValue;
	    private String modelInternalValue;
	    private String modelDisplayValue;
	    private String description;
	    	    
	    /**
	     * Prints every field, including nulls, which StringBuilder renders as the text null.
	     */
	    public String toString()
	    {
	        StringBuilder sb = new StringBuilder();
	        sb.append("ProcessorTypeVO ").append("oid=").append(oid); //$NON-NLS-1$ //$NON-NLS-2$
	        sb.append(" vendorInternalValue=").append(vendorInternalValue).append(" vendorDisplayValue=").append(vendorDisplayValue); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	        sb.append(" brandInternalValue=").append(brandInternalValue).append(" brandDisplayValue=").append(brandDisplayValue); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	        sb.append(" typeInternalValue=").append(typeInternalValue).append(" typeDisplayValue=").append(typeDisplayValue); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	        sb.append(" modelInternalValue=").append(modelInternalValue).append(" modelDisplayValue=").append(modelDisplayValue); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	        sb.append(" description=").append(description); //$NON-NLS-1$
	        return sb.toString();
	    }

		/**
		 * Writes the inherited oid field; clone relies on this setter to carry the id into the
		 * copy.
		 */
		@Override
		public void setOid(long oid) {
			this.oid = oid;
		}

		public String getBrandDisplayValue() {
			return brandDisplayValue;
		}

		public void setBrandDisplayValue(String brandDisplayValue) {
			this.brandDisplayValue = brandDisplayValue;
		}

		public String getBrandInternalValue() {
			return brandInternalValue;
		}

		public void setBrandInternalValue(String brandInternalValue) {
			this.brandInternalValue = brandInternalValue;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getModelDisplayValue() {
			return modelDisplayValue;
		}

		public void setModelDisplayValue(String modelDisplayValue) {
			this.modelDisplayValue = modelDisplayValue;
		}

		public String getModelInternalValue() {
			return modelInternalValue;
		}

		public void setModelInternalValue(String modelInternalValue) {
			this.modelInternalValue = modelInternalValue;
		}

		public String getTypeDisplayValue() {
			return typeDisplayValue;
		}

		public void setTypeDisplayValue(String typeDisplayValue) {
			this.typeDisplayValue = typeDisplayValue;
		}

		public String getTypeInternalValue() {
			return typeInternalValue;
		}

		public void setTypeInternalValue(String typeInternalValue) {
			this.typeInternalValue = typeInternalValue;
		}

		public String getVendorDisplayValue() {
			return vendorDisplayValue;
		}

		public void setVendorDisplayValue(String vendorDisplayValue) {
			this.vendorDisplayValue = vendorDisplayValue;
		}

		public String getVendorInternalValue() {
			return vendorInternalValue;
		}

		public void setVendorInternalValue(String vendorInternalValue) {
			this.vendorInternalValue = vendorInternalValue;
		}

		/**
		 * Builds a new instance through the setters instead of calling super.clone, so no
		 * Cloneable support is needed. The String fields can be shared because strings are
		 * immutable, and oid is the only inherited state it copies.
		 */
		@Override
		public ProcessorTypeVO clone() {
			ProcessorTypeVO vo = new ProcessorTypeVO();
			vo.setVendorDisplayValue(vendorDisplayValue);
			vo.setVendorInternalValue(vendorInternalValue);
			vo.setBrandDisplayValue(brandDisplayValue);
			vo.setBrandInternalValue(brandInternalValue);
			vo.setTypeDisplayValue(typeDisplayValue);
			vo.setTypeInternalValue(typeInternalValue);
			vo.setModelDisplayValue(modelDisplayValue);
			vo.setModelInternalValue(modelInternalValue);
			vo.setDescription(description);
			vo.setOid(oid);
			return vo;
		}
		
	}

}
