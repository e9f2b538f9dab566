/*
 * Reads products and events from a node event table whose name the caller passes in. fetchProducts
 * lists the distinct prod_id values of that table. fetchEvents runs the subclass's SELECT with the
 * product id bound as parameter 1, and builds one event per row through the subclass's mapper.
 * Subclasses supply only selectEventsSql and createEventFromResultSet; connection handling, timing
 * traces and conversion of SQLException into the product's exception type stay here.
 */
package com.ibm.ilmt.core.aggregation.dao;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.core.events.AggregationEvent;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads products and events from an aggregation event table.
 *
 */
public abstract class AggregationEventDAO extends DAO {

    final static String COPYRIGHT = Copyright.COPYRIGHT;
    
    private static final String CLASSNAME = AggregationEventDAO.class.getName();
    
    /**
     * Protected so subclass SQL can use the same token for the table name, which is replaced as
     * text.
     */
    protected static final String TABLE_PLACEHOLDER = "%TABLE_NAME%";
    
    /**
     * DISTINCT gives each product id once, however many events the product has.
     */
    private static final String SQL_GET_ALL_PRODUCTS_AGGREGATION =
        " SELECT DISTINCT prod_id " + 
        " FROM " + TABLE_PLACEHOLDER; 

    /**
     * Fetch list of the unique products from the given event table.
     * @param nodeEventTableName
     * @return
     * @throws IBMSlmException
     */
    public List<Long> fetchProducts(final String nodeEventTableName) throws IBMSlmException {
        
        final String METHOD = "fetchProducts";
        
        final long st = System.currentTimeMillis();
        
        // The table name is spliced into the text because identifiers cannot be bound as
        // parameters.
        final String sql = SQL_GET_ALL_PRODUCTS_AGGREGATION
                               .replace(TABLE_PLACEHOLDER, nodeEventTableName);
        try {
            // Nested try-with-resources closes the result set and then the statement, including on
            // the early return from inside.
            try (Statement stmt = DbAccess.getConnection().createStatement()) {
                
                try (ResultSet rs = stmt.executeQuery(sql)) {
        
                    final List<Long> result = new ArrayList<>();
                    
                    while (rs.next()) {
                        result.add(DBUtility.getLong(rs, 1));
                    }
                    
                    LT.trace(CLASSNAME, METHOD, "Reads products in total time: " 
                                                + (System.currentTimeMillis() - st)
                                                + " ms.");
                    
                    // A table with no rows gives an empty list, not null.
                    return result;
                }
                
            }
            
        } catch (SQLException e) {
            DBUtility.traceSQLException(e, "Error when fetching products for HWM calculations.");
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }

    /**
     * Select events from the given event table for HWM calculations. 
     * 
     * @param nodeEventTableName - event table name
     * @param productId - recognize product to aggregate 
     * @return List of aggregation events.
     * @throws IBMSlmException
     */
    public List<AggregationEvent> fetchEvents(final String nodeEventTableName,
                                              final long productId) 
                                              throws IBMSlmException
    {
        final String METHOD = "fetchEvents";
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        final long st = System.currentTimeMillis();
        
        final List<AggregationEvent> result = new ArrayList<>();

        try {
            // The subclass SQL must have its product id placeholder first, because parameter 1 is
            // the only one bound.
            stmt = DbAccess.getConnection().prepareStatement(selectEventsSql(nodeEventTableName));
            DBUtility.setLong(stmt, 1, productId);
            
            rs = stmt.executeQuery();

            while (rs.next()) {
                // The mapper gets the cursor already placed on the row; this loop advances it.
                result.add(createEventFromResultSet(rs));
            }

            LT.trace(CLASSNAME, 
                     METHOD,
                     "Read events for product: " 
                               + productId + " in total time: " 
                               + (System.currentTimeMillis() - st)
                               + " ms.");
        } catch (SQLException e) {
            DBUtility.traceSQLException(e, "Error when fetching events for HWM calculations.");
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            // Both are closed in finally whether the query succeeds or fails.
            DBUtility.close(stmt);
            DBUtility.close(rs);
        }

        return result;
    }

    /**
     * Create select request.
     * @param nodeEventTableName
     * @return
     */
    abstract String selectEventsSql(String nodeEventTableName);

    /**
     * Create event object from row in result set.
     * @param rs
     * @return
     * @throws SQLException
     */
    abstract AggregationEvent createEventFromResultSet(ResultSet rs) throws SQLException;
    
}
