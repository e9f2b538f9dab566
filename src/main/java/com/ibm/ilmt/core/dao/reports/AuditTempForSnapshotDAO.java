/*
 * Builds a scratch table from a nested map of metric IDs to bundle IDs to product ID sets, so that
 * metrics on bundles can be joined to detected products. Table and index names come from the
 * caller and are filled into SQL templates by replacing placeholders. The steps run in a fixed
 * order: create the table, insert one row per product of each bundle under each metric in a single
 * JDBC batch, then build two indexes. Indexes are built only after all rows are loaded.
 */
package com.ibm.ilmt.core.dao.reports;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;

public class AuditTempForSnapshotDAO extends DAO
{

    private static final String CLASS_NAME = AuditTempForSnapshotDAO.class.getName();
    
    public static final String AUDIT_TEMP_TABLE_PLACEHOLDER = "%TEMP_TABLE%";
    /**
     * Index names are this prefix plus a digit, so prefix IDX_A yields indexes IDX_A1 and IDX_A2.
     */
    private static final String TEMP_TABLE_INDEX_PLACEHOLDER = "%TEMP_TABLE_INDEX%";
    
    /**
     * All three columns are non-null, and metric_id is SMALLINT, so metric IDs must fit in 16
     * bits.
     */
    private final String SQL_CREATE_TEMP_TABLE =
        " CREATE TABLE " + AUDIT_TEMP_TABLE_PLACEHOLDER + " (" 
        + "    metric_id SMALLINT not null,"
        + "    bundle_id BIGINT not null,"
        + "    product_id BIGINT not null"
        + "  ) "
        ;
    
    private final String SQL_CREATE_INDEX1_FOR_TEMP_TABLE = 
        " CREATE INDEX " + TEMP_TABLE_INDEX_PLACEHOLDER + "1 ON " 
        + AUDIT_TEMP_TABLE_PLACEHOLDER + "(metric_id) ";

    private final String SQL_CREATE_INDEX2_FOR_TEMP_TABLE = 
        " CREATE INDEX " + TEMP_TABLE_INDEX_PLACEHOLDER + "2 ON " 
        + AUDIT_TEMP_TABLE_PLACEHOLDER + "(bundle_id, product_id) ";

    private final String SQL_INSERT_TO_TEMP_TABLE  = 
        " insert into " + AUDIT_TEMP_TABLE_PLACEHOLDER + 
        " (metric_id, bundle_id, product_id)" +
        " values (?,?,?)";
    
    
    /**
     * Populates temporary table that can be used to connect metrics attached to bundles to detected products 
     * @param tableName name of the temporary table
     * @param indexName prefix of the index names
     * @param productsUnderBundlesPerMetricMap product IDs per bundle ID per metric ID
     * @return result of the last executed statement
     * @throws IBMSlmException
     */
    public int populateTable(String tableName, String indexName, Map <Integer, Map<Long, Set<Long>>> productsUnderBundlesPerMetricMap) throws IBMSlmException
    {
        LT.enter(CLASS_NAME, "populateTable");
        Connection con = null;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        int result = 0;
        try
        {
            con = this.getConnection();   
            stmt = con.createStatement();
            
            //Temp table
            String sql = SQL_CREATE_TEMP_TABLE;
            if(isDB2())
            {
                // The DB2 clause is appended after the closing parenthesis of the column list,
                // where DB2 table options go.
                sql += " NOT LOGGED INITIALLY ";
            }
            sql = sql.replace(AUDIT_TEMP_TABLE_PLACEHOLDER, tableName);
            LT.debug("About to execute: " + sql);
            result = stmt.executeUpdate(sql);
            
            //Populate the temp table
            pstmt = con.prepareStatement(SQL_INSERT_TO_TEMP_TABLE.replace(AUDIT_TEMP_TABLE_PLACEHOLDER, tableName));
            for(Integer metricId : productsUnderBundlesPerMetricMap.keySet())
            {
                Map<Long, Set<Long>> bundleMap = productsUnderBundlesPerMetricMap.get(metricId);
                
                for(Long bundleId : bundleMap.keySet())
                {
                    Set<Long> productIds = bundleMap.get(bundleId);
                    for(Long productId : productIds)
                    {
                        
                        // shortValue keeps only the low 16 bits, so a metric ID of 40000 would be
                        // stored as -25536.
                        DBUtility.setShort(pstmt, 1, metricId.shortValue());
                        DBUtility.setLong(pstmt, 2, bundleId);
                        DBUtility.setLong(pstmt, 3, productId);
                        
                        DBUtility.addBatchUpdate(pstmt);
                    }
                }
            }
            // Every row is sent in one batch; nothing is written per row inside the loops.
            DBUtility.sendBatchUpdate(pstmt);
            DBUtility.close(pstmt);

            //Add index 1
            sql = SQL_CREATE_INDEX1_FOR_TEMP_TABLE;
            // Unlike replace at the table step, replaceAll treats the pattern as a regex and the
            // replacement specially, so a name containing $ or a backslash is altered.
            sql = sql.replaceAll(AUDIT_TEMP_TABLE_PLACEHOLDER, tableName);
            sql = sql.replaceAll(TEMP_TABLE_INDEX_PLACEHOLDER, indexName);
            LT.debug("About to execute: " + sql);
            // result is overwritten by each statement, so the value returned is the one from the
            // second CREATE INDEX.
            result = stmt.executeUpdate(sql);
            
            //Add index 2
            sql = SQL_CREATE_INDEX2_FOR_TEMP_TABLE;
            sql = sql.replaceAll(AUDIT_TEMP_TABLE_PLACEHOLDER, tableName);
            sql = sql.replaceAll(TEMP_TABLE_INDEX_PLACEHOLDER, indexName);
            LT.debug("About to execute: " + sql);
            result = stmt.executeUpdate(sql);
        }
        catch (SQLException e)
        {
            LT.error("populateTable", e);
            // If a later step fails, the table created earlier is left in place, possibly without
            // rows or indexes.
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally
        {
            // Closing here covers both statements on the failure path.
            DBUtility.close(stmt);
            DBUtility.close(pstmt);
        }
       
        LT.exit(CLASS_NAME, "populateTable");
        return result;
    }
}
