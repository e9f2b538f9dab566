/*
 * Persists product bundles in ibm.bundles through the DAO base class: it loads one bundle by id,
 * inserts batches with generated ids and loads the whole table. SQL_INSERT and fillStatementFromVO
 * share one column order, and ALL and createVOFromResultSet share another. A column change must
 * therefore be made in both members of the pair.
 */
package com.ibm.ilmt.core.dao.flexpoint;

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
import java.util.Collection;
import java.util.List;

public class ProductBundleDAO extends DAO {

    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    public static final String TABLE_NAME = "ibm.bundles";

    public static final long NONE_ID = 0L;
    /**
     * This column order is the read order in createVOFromResultSet, with id first.
     */
    private static final String ALL =
            " id, " + " type, " + " product_id, " + " name, " + " metric_id ";
    /**
     * id is omitted so the database generates it; the four placeholders are bound by
     * fillStatementFromVO in this order.
     */
    private static final String SQL_INSERT =
            " INSERT INTO ibm.bundles ("
            + "    type,"
            + "    product_id,"
            + "    name,"
            + "    metric_id "
            + " ) VALUES (?, ?, ?, ?) ";
    private static final String SQL_FIND_BY_ID =
            " SELECT "
            + " " + ProductBundleDAO.ALL + " "
            + " FROM " + ProductBundleDAO.TABLE_NAME
            + " WHERE "
            + " id = ? ";

    private static final String SQL_LOAD_ALL =
            " SELECT "
            + " " + ALL + " "
            + " FROM " + TABLE_NAME;

    /**
     * One bundle row. The inherited oid holds the id, and productId stays 0 until it is set,
     * because neither constructor takes it.
     */
    public static class ProductBundleVO extends PersistentVO {
        private short type;
        private long productId;
        private String name;
        private short metricId;

        public ProductBundleVO() {
            super();
        }

        /**
         * Sets metricId to the FLEXPOINT metric id, so bundles built this way need no explicit
         * metric.
         */
        public ProductBundleVO(short type, String name) {
            super();
            this.type = type;
            this.name = name;
            this.metricId = MetricType.FLEXPOINT.getId();
        }

        /**
         * Takes the metric id explicitly instead of the FLEXPOINT default.
         */
        public ProductBundleVO(short type, String name, short metricId) {
            super();
            this.type = type;
            this.name = name;
            this.metricId = metricId;
        }

        public short getMetricId() {
            return metricId;
        }

        public void setMetricId(short metricId) {
            this.metricId = metricId;
        }

        public short getType() {
            return type;
        }

        public void setType(short type) {
            this.type = type;
        }

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "ProductBundleVO [type=" + type + ", productId=" + productId + ", name=" + name + ", metricId=" + metricId + "]";
        }
    }

    /**
     * Loads one bundle by id through loadVO with SQL_FIND_BY_ID. The log line treats a null result
     * as not found, and that null is returned unchanged to the caller.
     */
    @Override
    protected PersistentVO doLoad(Connection con, long oid) throws IBMSlmException {
        LT.debug("FlexpointBundleDAO", "doLoad", "(" + oid + ")");
        ProductBundleVO vo = (ProductBundleVO) loadVO(SQL_FIND_BY_ID, Long.valueOf(oid));
        LT.debug("FlexpointBundleDAO", "doLoad", "Loaded object " + (vo == null ? "object not found with this id" : vo.toString()));
        return vo;
    }

    /**
     * Inserts each VO with one prepared statement and stores the generated key as its oid. A VO of
     * another type throws, but the VOs before it have already been inserted.
     */
    @Override
    protected void doInsert(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // insert new records
            stmt = con.prepareStatement(SQL_INSERT, Statement.RETURN_GENERATED_KEYS);
            for (PersistentVO pVO : pVOs) {
                ProductBundleVO vo = null;
                if (pVO instanceof ProductBundleVO) {
                    vo = (ProductBundleVO) pVO;
                } else {
                    throw objectTypeIncorrectSlmException();
                }
                fillStatementFromVO(stmt, vo);
                DBUtility.executeUpdate(stmt);
                // The key result set is closed within each iteration; the finally block covers an
                // exception raised mid-loop.
                rs = stmt.getGeneratedKeys();
                DBUtility.forceNextResultSet(rs);
                vo.setOid(rs.getLong(1));
                DBUtility.close(rs);
            }
        } catch (SQLException e) {
            LT.error("doInsert", e);
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
            DBUtility.close(rs);
        }
    }

    /**
     * Returns all bundles in the order the database yields them; an empty table gives an empty
     * list.
     */
    public List<ProductBundleVO> loadAll() throws IBMSlmException {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        List<ProductBundleVO> result = new ArrayList<>();
        try {
            con = getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(SQL_LOAD_ALL);
            while (rs.next()) {
                result.add((ProductBundleVO) createVOFromResultSet(rs));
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
     * Binds type, productId, name and metricId in SQL_INSERT column order; type and metricId are
     * bound as shorts, matching the VO fields.
     */
    @Override
    protected void fillStatementFromVO(PreparedStatement stmt, PersistentVO vo) throws SQLException {
        int i = 1;
        ProductBundleVO eufVO = (ProductBundleVO) vo;
        DBUtility.setShort(stmt, i++, eufVO.getType());
        DBUtility.setLong(stmt, i++, eufVO.getProductId());
        DBUtility.setString(stmt, i++, eufVO.getName());
        DBUtility.setShort(stmt, i++, eufVO.getMetricId());
    }

    /**
     * Reads columns by position in ALL order, mapping id to oid, and type and metricId back as
     * shorts.
     */
    @Override
    protected PersistentVO createVOFromResultSet(ResultSet rs) throws SQLException {
        ProductBundleVO vo = new ProductBundleVO();
        int i = 1;
        vo.setOid(DBUtility.getLong(rs, i++));
        vo.setType(DBUtility.getShort(rs, i++));
        vo.setProductId(DBUtility.getLong(rs, i++));
        vo.setName(DBUtility.getString(rs, i++));
        vo.setMetricId(DBUtility.getShort(rs, i++));
        return vo;
    }

}
