/*
 * Links each expanded usage fact to the product, metric, bundle, computer and node it was matched
 * to, and reads those links back for aggregation. populateForNewSlmTags inserts links for facts
 * whose status is not OK and that are not yet linked. The read methods return the links as bare
 * value objects, as links with the peak usage value over a date window, as distinct computer group
 * ids, or as distinct bundle ids whose inventory overlaps a date window. Rows become value objects
 * by column position, so the order of selected columns must match the order in which the create
 * methods read them. Each method gets its connection from the inherited getConnection and closes
 * only its own statement and result set.
 */
package com.ibm.ilmt.core.dao.slmtag;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Query text is fixed except for the two placeholders, which are filled by String.replace before
 * the statement is prepared.
 */
public class ExpandedUsageIcpRelDAO extends DAO {

    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    private static final String CLASSNAME = ExpandedUsageIcpRelDAO.class.getName();

    /**
     * One row of the link table; the fact id is kept as the inherited oid rather than as a
     * separate field.
     */
    public static class ExpandedUsageIcpRelVO extends PersistentVO {
        protected long productId;
        protected long metricId;
        protected long bundleId;
        protected long computerId;
        protected long nodeId;

        public ExpandedUsageIcpRelVO() {
            super();
        }

        /**
         * factId is passed to the PersistentVO constructor, so getOid returns the fact id.
         */
        public ExpandedUsageIcpRelVO(
                final long factId,
                final long productId,
                final long metricId,
                final long bundleId,
                final long computerId,
                final long nodeId) {
            super(factId);
            this.productId = productId;
            this.metricId = metricId;
            this.bundleId = bundleId;
            this.computerId = computerId;
            this.nodeId = nodeId;
        }

        public long getProductId() {
            return productId;
        }

        public long getMetricId() {
            return metricId;
        }

        public long getBundleId() {
            return bundleId;
        }

        public long getComputerId() {
            return computerId;
        }

        public long getNodeId() {
            return nodeId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public void setMetricId(long metricId) {
            this.metricId = metricId;
        }

        public void setBundleId(long bundleId) {
            this.bundleId = bundleId;
        }

        public void setComputerId(long computerId) {
            this.computerId = computerId;
        }

        public void setNodeId(long nodeId) {
            this.nodeId = nodeId;
        }

    }

    /**
     * A link row plus the fact's peak usage value, which createIcpVOFromResultSet rounds up before
     * it is stored here.
     */
    public static class ExpandedUsageIcpVO extends ExpandedUsageIcpRelVO {
        /* Whole units, rounded up from thousandths */
        private long quantity;

        public ExpandedUsageIcpVO(
                final long factId,
                final long productId,
                final long metricId,
                final long bundleId,
                final long computerId,
                final long nodeId,
                final long quantity) {
            super(factId, productId, metricId, bundleId, computerId, nodeId);
            this.quantity = quantity;
        }

        public long getQuantity() {
            return quantity;
        }

        @Override
        public String toString() {
            return "ExpandedUsageIcpVO [quantity=" + quantity + ", productId=" + productId + ", metricId=" + metricId
                    + ", bundleId=" + bundleId + ", computerId=" + computerId + ", nodeId=" + nodeId + ", oid=" + oid
                    + "]";
        }

    }

    public static final String TABLE_NAME = "forlmt.expanded_usage_icp_rels_v";

    /**
     * The text that replaces these markers is pasted straight into the SQL, not bound as a
     * parameter, so it must already be valid SQL.
     */
    private static final String TABLE_NAME_PLACEHOLDER = "%TABLE_NAME%";
    private static final String PRODUCTS_PLACEHOLDER = "%PRODUCTS_PLACEHOLDER%";
    /**
     * The column order here is the order createVOFromResultSet reads by position (fact id first)
     * and the order fillStatementFromVO binds.
     */
    private static final String ALL =
            " fact_id, "
            + " product_id, "
            + " metric_id, "
            + " bundle_id, "
            + " computer_id, "
            + " node_id ";
    /**
     * Loads all the rows of the icp relation table.
     */
    private static final String SQL_LOAD_ALL =
            " SELECT "
            + ALL
            + " FROM " + TABLE_NAME;

    /**
     * Returns one row per linked fact whose usage interval overlaps the window, with the largest
     * value among those intervals. Parameters are metric id, bundle id, window end and window
     * start, in that order.
     */
    private static final String SQL_FIND_BY_METRIC_BUNDLE_AND_DATE =
            " SELECT "
            + "   euir.fact_id, "
            + "   euir.product_id, "
            + "   euir.metric_id, "
            + "   euir.bundle_id, "
            + "   euir.computer_id, "
            + "   euir.node_id, "
            + "   MAX(euv.value) "
            + " FROM " + TABLE_NAME + " euir "
            + " JOIN forlmt.expanded_usage_values_v euv ON euv.fact_id = euir.fact_id "
            + " WHERE "
            + "   euir.metric_id = ? AND "
            + "   euir.bundle_id = ? AND "
            + "   euv.start_time < ? AND "
            + "   euv.end_time > ? "
            + " GROUP BY euir.fact_id, euir.product_id, euir.metric_id, euir.bundle_id, euir.computer_id, euir.node_id ";

    /**
     * Distinct ids of the computer groups that contain a computer holding a link to a fact whose
     * status is not OK.
     */
    private static final String SQL_FIND_COMPUTER_GROUPS_FOR_NEW =
            " SELECT DISTINCT cm.computer_group_id "
            + " FROM " + TABLE_NAME + " euir "
            + " JOIN forlmt.expanded_usage_facts_v euf ON euf.id = euir.fact_id "
            + " JOIN forlmt.computer_membership_v cm ON cm.computer_id = euir.computer_id "
            + " WHERE euf.status <> " + ExpandedUsageMatchStatus.OK.getNum();

    /**
     * The products placeholder is appended to the end of the WHERE clause, so its replacement must
     * be empty or begin with AND.
     */
    private static final String SQL_FIND_BUNDLE_IDS_FOR_DATE =
            " SELECT DISTINCT "
            + "   pi.bundle_id "
            + " FROM " + TABLE_NAME +  " icp "
            + " JOIN forlmt.expanded_usage_inventory_rels_v pirel ON icp.fact_id = pirel.fact_id "
            + " JOIN forlmt.software_inventory pi ON pi.instance_hash = pirel.instance_hash "
            + " WHERE "
            + "   pi.start_time < ? "
            + "   AND pi.end_time > ? "
            + PRODUCTS_PLACEHOLDER;

    /**
     * Selects facts mapped to a non-deleted product through a PRODUCT mapping, whose metric is
     * listed in the placeholder table and is not -1, whose status is not OK, and that have no link
     * yet. The LEFT JOIN on the link table with IS NULL skips already linked facts, so repeated
     * runs add no duplicates. A fact passes the bundle test when its bundle id is 0 or a bundle
     * detail row matches its bundle and product. That row's metric must equal the fact's metric,
     * or it must be INTERNAL_PVU while the fact's metric is PVU_SUB_CAP or PVU_FULL_CAP.
     */
    private static final String SQL_POPULATE_FOR_NEW_SLM_TAGS =
            " INSERT INTO " + TABLE_NAME
            + " (product_id, metric_id, bundle_id, computer_id, node_id, fact_id) "
            + " SELECT "
            + "   prod.id, "
            + "   eut.metric_id, "
            + "   eut.bundle_id, "
            + "   comp.computer_id, "
            + "   comp.node_id, "
            + "   euf.id "
            + " FROM forlmt.expanded_usage_facts_v euf "
            + " JOIN forlmt.persistent_id_mappings_v pim ON "
            + "   euf.persistent_id = pim.persistent_id AND "
            + "   pim.type = " + ExpandedUsageMatchType.PRODUCT.getNum()
            + " JOIN forlmt.expanded_usage_types_v eut ON eut.id = euf.type_id "
            + " JOIN forlmt.software_titles_persistent_v prod ON pim.title_id = prod.id AND prod.deleted = 0 "
            + " JOIN " + TABLE_NAME_PLACEHOLDER + " tmp ON tmp.id = eut.metric_id "
            + " JOIN adm.computer_hw comp ON comp.computer_id = euf.computer_id "
            + " LEFT JOIN ibm.flexpoint_bundles_details fb ON "
            + "   fb.bundle_id = eut.bundle_id AND "
            + "   fb.product_id = prod.id AND ( "
            + "     fb.metric_id = eut.metric_id OR ( "
            + "       fb.metric_id = " + MetricType.INTERNAL_PVU.getId()
            + " AND        eut.metric_id IN (" + MetricType.PVU_SUB_CAP.getId() + "," + MetricType.PVU_FULL_CAP.getId() + ") "
            + "     ) "
            + "   ) "
            + " LEFT JOIN " + ExpandedUsageIcpRelDAO.TABLE_NAME + " euir ON euir.fact_id = euf.id "
            + " WHERE "
            + "   euf.status <> " + ExpandedUsageMatchStatus.OK.getNum()
            + " AND "
            + "   eut.metric_id <> -1 AND "
            + "   euir.fact_id IS NULL AND ( "
            + "     fb.id IS NOT NULL OR eut.bundle_id = " + 0L
            + "   ) ";

    /**
     * Load VOs for any row in the table.
     */
    public List<ExpandedUsageIcpRelVO> loadAll() throws IBMSlmException {

        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        List<ExpandedUsageIcpRelVO> result = new ArrayList<>();

        try {
            con = getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(SQL_LOAD_ALL);
            while (rs.next()) {
                // The cast holds because createVOFromResultSet always builds an
                // ExpandedUsageIcpRelVO.
                ExpandedUsageIcpRelVO vo = (ExpandedUsageIcpRelVO) createVOFromResultSet(rs);
                result.add(vo);
            }
        } catch (SQLException e) {
            // The SQLException is logged, then rethrown as an IBMSlmException, so callers see only
            // the checked IBMSlmException.
            LT.error(e.getLocalizedMessage());
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }

        return result;
    }

    /**
     * Returns links for the given metric and bundle whose usage overlaps the window between
     * lastDay and nextDay, each with the peak value rounded up to whole units.
     */
    public List<ExpandedUsageIcpVO> findByMetricBundleAndDate(
            final long metricId,
            final long bundleId,
            final Date lastDay,
            final Date nextDay) throws IBMSlmException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ExpandedUsageIcpVO> result = new ArrayList<>();
        try {
            Connection con = getConnection();
            stmt = con.prepareStatement(SQL_FIND_BY_METRIC_BUNDLE_AND_DATE);
            int i = 1;
            DBUtility.setLong(stmt, i++, metricId);
            DBUtility.setLong(stmt, i++, bundleId);
            // nextDay is bound to start_time < ? and lastDay to end_time > ?, which is an overlap
            // test. With lastDay at day 1 00:00 and nextDay at day 2 00:00, an interval from day 0
            // 23:00 to day 1 01:00 is included, but one ending exactly at day 1 00:00 is not.
            DBUtility.setGmtTimestamp(stmt, i++, nextDay);
            DBUtility.setGmtTimestamp(stmt, i++, lastDay);
            rs = stmt.executeQuery();
            while (rs.next()) {
                result.add(createIcpVOFromResultSet(rs));
            }
        } catch (SQLException e) {
            LT.error(e.getLocalizedMessage());
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return result;
    }

    public List<Long> getComputerGroupsForNew() throws IBMSlmException {
         // Try-with-resources closes the result set and the statement even when reading fails.
         try (Statement stmt = getConnection().createStatement();
                ResultSet rs = stmt.executeQuery(SQL_FIND_COMPUTER_GROUPS_FOR_NEW)) {
            List<Long> result = new ArrayList<>();
            while (rs.next()) {
                result.add(DBUtility.getLong(rs, 1));
            }
            return result;
        } catch (SQLException e) {
            LT.error(e.getLocalizedMessage());
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }

    /**
     * Removes the products placeholder, so bundles are taken from every product with a link.
     */
    public Set<Long> getBundleIdsToAggregate(final Date lastDay, final Date nextDay) throws IBMSlmException {
        String sql = SQL_FIND_BUNDLE_IDS_FOR_DATE.replace(PRODUCTS_PLACEHOLDER, "");
        return getBundleIdsToAggregate(lastDay, nextDay, sql);
    }

     /**
      * Limits the result to products whose id appears in the id column of the named table. The
      * table name is concatenated into the SQL text.
      */
     public Set<Long> getBundleIdsToReaggregate(final Date lastDay, final Date nextDay, final String reaggrTempIdsTableName) throws IBMSlmException {
        final String condition = " AND icp.product_id IN ( SELECT id FROM " + reaggrTempIdsTableName + ") ";
        String sql = SQL_FIND_BUNDLE_IDS_FOR_DATE.replace(PRODUCTS_PLACEHOLDER, condition);
        return getBundleIdsToAggregate(lastDay, nextDay, sql);
    }

    /**
     * Shared query runner for both public variants; the caller supplies SQL with its placeholder
     * already replaced.
     */
    private Set<Long> getBundleIdsToAggregate(final Date lastDay, final Date nextDay, String sql) throws IBMSlmException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Set<Long> result = new HashSet<>();
        try {
            Connection con = getConnection();
            stmt = con.prepareStatement(sql);
            int i = 1;
            // Same binding order as findByMetricBundleAndDate: window end first, then window
            // start.
            DBUtility.setGmtTimestamp(stmt, i++, nextDay);
            DBUtility.setGmtTimestamp(stmt, i++, lastDay);
            rs = stmt.executeQuery();
            while (rs.next()) {
                result.add(DBUtility.getLong(rs, 1));
            }
        } catch (SQLException e) {
            LT.error(e.getLocalizedMessage());
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return result;
    }

    /**
     * metricsTable must expose an id column of metric ids, because the insert joins it on tmp.id.
     * The insert runs through the inherited update method.
     */
    public void populateForNewSlmTags(String metricsTable) throws IBMSlmException {
        final String methodName = "populateForNewSlmTags";
        LT.entry(CLASSNAME, methodName);
        update(SQL_POPULATE_FOR_NEW_SLM_TAGS.replace(TABLE_NAME_PLACEHOLDER, metricsTable));
        LT.exit(CLASSNAME, methodName);
    }

    @Override
    protected PersistentVO createVOFromResultSet(final ResultSet rs) throws SQLException {
        int i = 1;
        long factId = DBUtility.getLong(rs, i++);
        long productId = DBUtility.getLong(rs, i++);
        long metricId = DBUtility.getLong(rs, i++);
        long bundleId = DBUtility.getLong(rs, i++);
        long computerId = DBUtility.getLong(rs, i++);
        long nodeId = DBUtility.getLong(rs, i++);
        return new ExpandedUsageIcpRelVO(factId, productId, metricId, bundleId, computerId, nodeId);
    }

    private ExpandedUsageIcpVO createIcpVOFromResultSet(final ResultSet rs) throws SQLException {
        int i = 1;
        long factId = DBUtility.getLong(rs, i++);
        long productId = DBUtility.getLong(rs, i++);
        long metricId = DBUtility.getLong(rs, i++);
        long bundleId = DBUtility.getLong(rs, i++);
        long computerId = DBUtility.getLong(rs, i++);
        long nodeId = DBUtility.getLong(rs, i++);
        // Column 7 is MAX(euv.value), stored in thousandths of a unit.
        long quantity = DBUtility.getLong(rs, i++);
        /* Get a whole unit value (1000) */
        quantity = ((quantity / 1000) + ((quantity % 1000) == 0 ? 0 : 1));
        return new ExpandedUsageIcpVO(factId, productId, metricId, bundleId, computerId, nodeId, quantity);
    }

    @Override
    protected void fillStatementFromVO(final PreparedStatement stmt, final PersistentVO pVo) throws SQLException {
        int i = 1;
        ExpandedUsageIcpRelVO vo = (ExpandedUsageIcpRelVO) pVo;
        DBUtility.setLong(stmt, i++, vo.getOid());
        DBUtility.setLong(stmt, i++, vo.getProductId());
        DBUtility.setLong(stmt, i++, vo.getMetricId());
        DBUtility.setLong(stmt, i++, vo.getBundleId());
        DBUtility.setLong(stmt, i++, vo.getComputerId());
        DBUtility.setLong(stmt, i++, vo.getNodeId());
    }

}
