/*
 * Holds static helpers for aggregation output: deleting a product's rows from the per-group
 * aggregation tables, and reading aggregation groups and view ids through ComputerGroupDAO. The
 * public removeProductsFromAggregationOutput joins the caller's transaction or starts its own and
 * takes its connection. Its private overload then picks the tables for each product's metric type
 * and each group with output created. For each table it calls deleteProductFromAggregationTable,
 * which deletes in committed chunks. The fetch methods begin, commit, roll back and end a
 * transaction only when asked to by their flag.
 */
package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.dao.forlmt.ComputerGroupDAO;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Utility methods.
 *
 */
public class IBMCommonAggregationUtility extends DBTransformUtility {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = IBMCommonAggregationUtility.class.getName();
    
    /**
     * Chunk size: each delete run removes at most this many rows, and the rows are committed
     * before the next run.
     */
    private static final int MAX_COMMIT_COUNT = 10000;

    /**
     * Textual placeholders, replaced in the SQL by the real table name and by the optional metric
     * filter clause (or nothing).
     */
    private static final String TABLE_NAME = "%tableName%";
    private static final String OPTIONAL_METRIC_ID_PLACEHOLDER = "%OPTIONL_METRIC_ID_PLACEHOLDER%";
    /**
     * Built once: the outer delete targets ids chosen by a subquery that selects at most
     * MAX_COMMIT_COUNT ids of one product, with the row-limit syntax coming from the inherited
     * getTopRows and fetchFirstRows helpers.
     */
    private static final String SQL_DELETE_FROM_AGGREGATION_OUTPUT_TABLE = new StringBuilder(" delete from ")
        .append(TABLE_NAME)
        .append(" where id in ")
        .append( "( select ").append(getTopRows(MAX_COMMIT_COUNT)).append(" id from ")
        .append(TABLE_NAME)
        .append(" where  ")
        .append(" product_id = ? ")
        .append(OPTIONAL_METRIC_ID_PLACEHOLDER)
        .append(fetchFirstRows(MAX_COMMIT_COUNT))
        .append(")")
        .toString();
    
    /**
     * 
     * Deletes the rows of a product from an aggregation table in chunks,
     * optionally restricted to the given metric ids.
     * 
     * @throws IBMSlmException
     */
    private static void deleteProductFromAggregationTable(Connection connection, 
            String tableName, Long productId, short... optionalMetricIds) throws IBMSlmException {
        PreparedStatement pstmt = null;
        
        // A non-null but empty array means no metric is wanted, so nothing is deleted; a null
        // array means no metric filter, so all rows of the product go.
        if (optionalMetricIds != null && optionalMetricIds.length == 0) {
            return;
        }
        try {
            // Both the outer table and the subquery table are replaced, so they always name the
            // same table.
            String query = SQL_DELETE_FROM_AGGREGATION_OUTPUT_TABLE.replaceAll(TABLE_NAME, tableName);
            if (optionalMetricIds != null && optionalMetricIds.length > 0)  {
                // Metric ids are written into the SQL as literals; only the product id is a bind
                // parameter. Example: ids {3, 7} give " and metric_type_id in ( 3,7) ".
                StringBuilder b = new StringBuilder(" and metric_type_id in ( ");
                b.append(optionalMetricIds[0]);   
                for (int i = 1; i < optionalMetricIds.length; i ++) {
                    b.append(",");
                    b.append(optionalMetricIds[i]);
                }             
                b.append(") ");
                query = query.replace(OPTIONAL_METRIC_ID_PLACEHOLDER, b.toString());
                
            }
            else {
                // With no filter, the subquery selects only by product_id.
                query = query.replace(OPTIONAL_METRIC_ID_PLACEHOLDER, "");
            }
            // Prepared once and re-executed for every chunk.
            pstmt = connection.prepareStatement(query);
            DBUtility.setLong(pstmt, 1, productId);
            int deleted = 0;
            // Repeats until a run deletes nothing. For example, 25000 matching rows take runs
            // deleting 10000, 10000, 5000 and 0, so there are four executions and four commits.
            // connection.commit() commits whatever the connection holds, including work from a
            // transaction the caller opened.
            do {
                deleted = pstmt.executeUpdate();
                // commit each chunk
                connection.commit();
            } while (deleted != 0);
        }
        catch (SQLException e) {
            // Logged, then converted. Chunks committed before the failure stay deleted.
            LT.error(CLASS_NAME, "deleteProductFromAggregationTable", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        finally {
            DBUtility.close(pstmt);
        }
    }
    
    /**
     * Plain delegation with no transaction handling, so it runs in whatever transaction context
     * the caller has.
     */
    public static Set<IBMAggregationGroup> getAggregationLeftOversGroups ()  throws IBMSlmException {
        return DAOFactory
                .getOrCreate(ComputerGroupDAO.class)
                .getAggregationLeftOversGroups();
    }

    /**
     * Each list holds the product id at index 0 and the metric type id at index 1. The method
     * joins a running transaction if there is one, otherwise it starts its own.
     */
    public static void removeProductsFromAggregationOutput (Collection<List<Long>> productsWithMetrics) throws IBMSlmException {
        try {
            ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
            ITransaction tr = null;
            try {
                tr = tx_mgr.getTransaction();

                // A null transaction means none is active. Only in that case does this method own
                // the one it begins, and only then does it commit, roll back and end it.
                if (tr == null) {

                    tx_mgr.begin();
                }

                // The transaction is read again because tr is still null when this method began
                // it.
                Connection c = ((DatabaseTransaction) tx_mgr.getTransaction()).getConnection();
                
                removeProductsFromAggregationOutput(c, productsWithMetrics);
                
                if(tr == null) {
                    // Need to commit only if we've started transaction inside method
                    tx_mgr.commit();
                }               
            } catch (TransactionException e) {
                // A TransactionException rolls back only an owned transaction and is rethrown to
                // the outer handler. An IBMSlmException from the deletions skips both catch
                // blocks; the finally still ends an owned transaction.
                if (tr == null) {
                    tx_mgr.rollback();
                }
                throw e;
            } finally {
                if (tr == null) {
                    tx_mgr.end();
                }
            }
        }catch (TransactionException e) {
            // Any transaction failure reaches the caller as an IBMSlmException that wraps the
            // cause.
            LT.error("Some transaction exception occured", e);
            throw new IBMSlmException("Some transaction exception occured", e);
        }
    }
    
    /**
     * For every product/metric pair, and every group whose aggregation output exists, the table
     * set is chosen by the metric id.
     */
    private static void removeProductsFromAggregationOutput (Connection connection, Collection<List<Long>> productsWithMetrics) throws IBMSlmException {
        LT.enter(CLASS_NAME, "removeProductsFromAggregationOutput");
        for (List<Long> productWithMetric : productsWithMetrics) {
            for (Long computerGroupId : ILMTCoreSettings.getInstance().getAggregationGroupsWithOutputCreated() ) {
                // INTERNAL_PVU clears the PVU metric table and both PVU node detail tables without
                // a filter, and the HWM time table only for the PVU metric ids.
                if (productWithMetric.get(1).equals(Long.valueOf(MetricType.INTERNAL_PVU.getId()))) {
                    deleteProductFromAggregationTable(connection, IBMAggregatedMetricPvuDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), (short[]) null);
                    deleteProductFromAggregationTable(connection, IBMAggregatedNodeDetailsPvuFullDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), (short[]) null);
                    deleteProductFromAggregationTable(connection, IBMAggregatedNodeDetailsPvuSubDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), (short[]) null);
                    deleteProductFromAggregationTable(connection, IBMAggregatedHWMTimeDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), MetricType.PVUMetricIds);
                }
                else if (productWithMetric.get(1).equals(Long.valueOf(MetricType.INTERNAL_RVU_MAPC.getId())) ) {
                    // INTERNAL_RVU_MAPC filters every table to the RVU metric ids except the full
                    // RVU node details table, which is cleared for the whole product.
                    deleteProductFromAggregationTable(connection, IBMAggregatedMetricRvuDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), MetricType.RVUMetricIds);
                    deleteProductFromAggregationTable(connection, IBMAggregatedNodeDetailsRvuFullDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), (short[]) null);
                    deleteProductFromAggregationTable(connection, IBMAggregatedNodeDetailsRvuSubDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), MetricType.RVUMetricIds);
                    deleteProductFromAggregationTable(connection, IBMAggregatedHWMTimeDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), MetricType.RVUMetricIds);
                }
                else if (productWithMetric.get(1).equals(Long.valueOf(MetricType.VIRTUAL_PROCESSOR_CORE.getId())) ) {
                    // VIRTUAL_PROCESSOR_CORE reuses the RVU metric, RVU sub-details and HWM
                    // tables, each filtered to its own id. The full node details table is not
                    // touched.
                    deleteProductFromAggregationTable(connection, IBMAggregatedMetricRvuDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), MetricType.VIRTUAL_PROCESSOR_CORE.getId());
                    deleteProductFromAggregationTable(connection, IBMAggregatedNodeDetailsRvuSubDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), MetricType.VIRTUAL_PROCESSOR_CORE.getId());
                    deleteProductFromAggregationTable(connection, IBMAggregatedHWMTimeDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), MetricType.VIRTUAL_PROCESSOR_CORE.getId());
                } 
                else {
                    // Any other metric clears only the other-metric table, filtered to that single
                    // id, narrowed to short.
                    deleteProductFromAggregationTable(connection, IBMAggregatedMetricOtherDAO.getTableNameStatic(computerGroupId),  productWithMetric.get(0), productWithMetric.get(1).shortValue());
                }
            }
        }
        LT.exit(CLASS_NAME, "removeProductsFromAggregationOutput");
    }


    /**
     * When newTransaction is true, the DAO read runs in a transaction owned here; when false, it
     * runs in the caller's context. A TransactionException becomes an IBMSlmException with a
     * message code, and an IBMSlmException is rethrown after rollback.
     */
    public static Set<Long> fetchSetOfAggrViewsIds(boolean newTransaction) throws IBMSlmException{
        final String METHOD = "fetchSetOfAggrViewsIds";
        LT.enter(CLASS_NAME, METHOD);

        ITransactionManager tm = TransactionManagerFactory.getTransactionManager();
        // The empty set is replaced by the DAO's result whenever the read succeeds.
        Set<Long> list = new HashSet<>();
        try {
            if (newTransaction) {
                tm.begin();
            }

            list = DAOFactory.getOrCreate(ComputerGroupDAO.class).fetchSetOfAggrViewsIds();

            if (newTransaction) {
                tm.commit();
            }
        }
        catch (IBMSlmException slme) {
            if (newTransaction) {
                tm.rollback();
            }
            throw slme;
        }
        catch (TransactionException te) {
            if (newTransaction) {
                tm.rollback();
            }
            throw  new IBMSlmException("CODDB2005E");
        }
        finally {
            if (newTransaction) {
                tm.end();
            }
        }
        // Exit is logged only on the success path.
        LT.exit(CLASS_NAME, METHOD);
        return list;
    }    
    
    
    /**
     * Same ownership and error mapping as fetchSetOfAggrViewsIds, but returns the groups that have
     * aggregation enabled.
     */
    public static Set<IBMAggregationGroup> fetchAggregationEnabledGroups(boolean newTransaction) throws IBMSlmException{
        final String METHOD = "fetchAggregationEnabledGroups";
        LT.enter(CLASS_NAME, METHOD);

        ITransactionManager tm = TransactionManagerFactory.getTransactionManager();
        Set<IBMAggregationGroup> list = new HashSet<>();
        try {
            if (newTransaction) {
                tm.begin();
            }

            list = DAOFactory.getOrCreate(ComputerGroupDAO.class).getAggregationEnabledGroups();

            if (newTransaction) {
                tm.commit();
            }
        }
        catch (IBMSlmException slme) {
            if (newTransaction) {
                tm.rollback();
            }
            throw slme;
        }
        catch (TransactionException te) {
            if (newTransaction) {
                tm.rollback();
            }
            throw  new IBMSlmException("CODDB2005E");
        }
        finally {
            if (newTransaction) {
                tm.end();
            }
        }
        LT.exit(CLASS_NAME, METHOD);
        return list;
    }    
}
