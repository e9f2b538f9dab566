/*
 * Reads and writes rows of ibm.flexpoint_bundles_details through the DAO base class, and registers
 * product bundles as software titles. doInsert binds each VO with fillStatementFromVO and stores
 * the generated key as its oid. loadAll maps each row back with createVOFromResultSet. The column
 * order in ALL and SQL_INSERT is therefore shared with those two methods.
 * createProductsBasedOnTemp first looks up the IBM publisher and the FlexPoint definition source,
 * then renames or inserts one title per bundle.
 */
package com.ibm.ilmt.core.dao.flexpoint;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.constants.DefinitionSource;
import com.ibm.ilmt.core.dao.constants.DiscoverableType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FlexpointBundlesDetailDAO extends DAO {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	private static final String CLASSNAME = FlexpointBundlesDetailDAO.class.getName();
	public static final String TABLE_NAME = "ibm.flexpoint_bundles_details";

	/**
	 * Column list for the load query; its order is the index order read back in
	 * createVOFromResultSet, with id first.
	 */
	private static final String ALL =
			" id, "
			+ " bundle_id, "
			+ " product_id,"
			+ " metric_id, "
			+ " factor, "
			+ " divider ";
	/**
	 * id is left out so the database generates it, and doInsert reads it back as the generated
	 * key. The five placeholders are filled in this order by fillStatementFromVO.
	 */
	private static final String SQL_INSERT =
            " INSERT INTO ibm.flexpoint_bundles_details ("
            + "    bundle_id,"
            + "    product_id,"
            + "   metric_id,"
            + "    factor,"
            + "    divider "
            + " ) VALUES (?, ?, ?, ?, ?) ";
	private static final String SQL_LOAD_ALL =
			" SELECT "
                    + " " + ALL + " "
                    + " FROM " + TABLE_NAME;

    /**
     * Only rows whose valid_to equals the maximum timestamp are matched; ORDER BY id makes
     * getIBMPublisher take the lowest id when several IBM rows qualify.
     */
    private static final String SQL_GET_IBM_PUBLISHER =
		    "   SELECT id, guid "
		            + " FROM forlmt.publishers_v "
		            + " WHERE name = 'IBM' AND valid_to = " + DBUtility.printMaxTimestamp() + " ORDER BY id ";

	/**
	 * There is no ORDER BY, so if more than one undeleted row matches,
	 * getFlexPointDefinitionSource takes whichever row the database returns first.
	 */
	private static final String SQL_GET_FLEXPOINT_DEFINITION_SOURCE =
			"   SELECT id "
            + " FROM forlmt.definition_sources_persistent_v "
            + " WHERE remote_id = " + DefinitionSource.IBM_FLEXPOINT + " AND deleted = 0 ";

	/**
	 * Three placeholders: guid, updated_at and valid_from. ibm_id and deleted are fixed at 0,
	 * is_ibm at 1 and valid_to at the maximum timestamp, and the class name comes from the PRODUCT
	 * discoverable type.
	 */
	private static final String SQL_INSERT_BUNDLES_TO_DISCOVERABLES =
			" INSERT INTO forlmt.discoverables_v (ibm_id, guid, deleted, updated_at, class_name, is_ibm, valid_from, valid_to)  "
					+ "VALUES (0, ?, 0, ?, '" + DiscoverableType.PRODUCT.getSuaName() + "', 1, ?, " + DBUtility.printMaxTimestamp() + ")";

	/**
	 * Matches a title with the given guid only when its stored name differs from the given one.
	 */
	private static final String SQL_GET_BUNDLE_ID_TO_BE_UPDATED_FROM_SOFTWARE_TITLES =
			" select id from forlmt.software_titles_v where guid = ? and name <> ?";

	private static final String SQL_UPDATE_BUNDLE_NAME_IN_SOFTWARE_TITLES =
			" update forlmt.software_titles_v set name = ? where id = ? ";

	/**
	 * Ten placeholders, bound by createProductsBasedOnTemp in column order: guid, updated_at,
	 * publisher_id, definition_source_id, publisher_guid, definition_source_remote_id, name,
	 * created_at, edited_at, valid_from. ibm_id, deleted and is_component are fixed at 0, is_ibm
	 * at 1 and valid_to at the maximum timestamp.
	 */
	private static final String SQL_INSERT_BUNDLES_TO_SOFTWARE_TITLES =
			" INSERT INTO forlmt.software_titles_v ("
					+ "   ibm_id, "
					+ "   guid, "
					+ "   deleted, "
					+ "   updated_at, "
					+ "   publisher_id, "
					+ "   definition_source_id, "
					+ "   publisher_guid, "
					+ "   definition_source_remote_id, "
					+ "   is_component, "
					+ "   name, "
					+ "   created_at, "
					+ "   edited_at, "
					+ "   is_ibm, "
					+ "   valid_from, "
					+ "   valid_to "
					+ " ) VALUES ("
					+ "   0, "
					+ "   ?, "
					+ "   0, "
					+ "   ?, "
					+ "   ?, "
					+ "   ?, "
					+ "   ?, "
					+ "   ?, "
					+ "   0, "
					+ "   ?, "
					+ "   ?, "
					+ "   ?, "
					+ "   1, "
					+ "   ?, " + DBUtility.printMaxTimestamp() + " ) ";

    /**
     * Value object for one detail row; the inherited oid holds the generated id, and the other
     * five fields map one to one onto the remaining columns.
     */
    public static class FlexpointBundlesDetailVO extends PersistentVO {

        private long bundleId;
        private long productId;
        private long metricId;
        private int factor;
        private int divider;

        public FlexpointBundlesDetailVO() {
            super();
        }

        public FlexpointBundlesDetailVO(long bundleId, long productId, long metricId, int factor, int divider) {
            super();
            this.bundleId = bundleId;
            this.productId = productId;
            this.metricId = metricId;
            this.factor = factor;
            this.divider = divider;
        }

        public long getBundleId() {
            return bundleId;
        }

        public void setBundleId(long bundleId) {
            this.bundleId = bundleId;
        }

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public long getMetricId() {
            return metricId;
        }

        public void setMetricId(long metricId) {
            this.metricId = metricId;
        }

        public int getFactor() {
            return factor;
        }

        public void setFactor(int factor) {
            this.factor = factor;
        }

        public int getDivider() {
            return divider;
        }

        public void setDivider(int divider) {
            this.divider = divider;
        }

        @Override
        public String toString() {
            return "FlexpointBundlesDetailVO [bundleId=" + bundleId + ", productId=" + productId
                    + ", metricId=" + metricId + ", factor=" + factor + ", divider=" + divider + "]";
        }
    }

    /**
     * Uses one prepared statement for the whole collection and, for each VO, executes the insert
     * and copies the generated key into its oid. A VO of another type throws before its row is
     * written, but VOs earlier in the collection have already been executed by then.
     */
    @Override
    protected void doInsert(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // insert new records
            stmt = con.prepareStatement(SQL_INSERT, Statement.RETURN_GENERATED_KEYS);
            for (PersistentVO pVO : pVOs) {
                FlexpointBundlesDetailVO vo = null;
                if (pVO instanceof FlexpointBundlesDetailVO) {
                    vo = (FlexpointBundlesDetailVO) pVO;
                } else {
                    throw objectTypeIncorrectSlmException();
                }
                fillStatementFromVO(stmt, vo);
                DBUtility.executeUpdate(stmt);
                // The key result set is opened for each row and closed at the end of its
                // iteration; the finally block closes whatever is still held if an exception
                // leaves the loop early.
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
     * Returns every row of the table in the order the database yields them; an empty table gives
     * an empty list, not null.
     */
    public List<FlexpointBundlesDetailVO> loadAll() throws IBMSlmException {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        List<FlexpointBundlesDetailVO> result = new ArrayList<>();
        try {
            con = getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(SQL_LOAD_ALL);
            while (rs.next()) {
                result.add((FlexpointBundlesDetailVO)createVOFromResultSet(rs));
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
     * Registers each bundle in the map, which is keyed by guid with the bundle name as value. Both
     * lookups run once before the loop, and either one throws CODDB2002E when nothing is found, so
     * no row is written in that case. importTime is bound as updated_at, valid_from, created_at
     * and edited_at.
     */
    public void createProductsBasedOnTemp(Timestamp importTime, Map<String, String> bundles) throws IBMSlmException {
        final String METHOD = "createProductsBasedOnTemp";

        LT.debug(CLASSNAME, METHOD, "Getting IBM publisher");
        Pair<Long, String> ibmPublisher = getIBMPublisher();
        final Long publisherId = ibmPublisher.getLeft();
        final String publisherGuid = ibmPublisher.getRight();

        LT.debug(CLASSNAME, METHOD, "Getting FlexPoint definition source");
        final Long definitionSourceId = getFlexPointDefinitionSource();
        final Integer definitionSourceRemoteId = DefinitionSource.IBM_FLEXPOINT.getId();

        LT.debug(CLASSNAME, METHOD, "Creating Product Bundle products");
        for (String guid : bundles.keySet()) {
            String name = bundles.get(guid);
            // Gets an existing title id when this guid is stored under another name, or -1
            // otherwise. Example: a guid stored as "Old" with map value "New" returns that title's
            // id and takes the rename branch.
            Long productId = getIdFromSoftwareTitles(guid, name);
            if (productId > 0) {
                // found product with same guid and different name: update it with the new name
                update(SQL_UPDATE_BUNDLE_NAME_IN_SOFTWARE_TITLES, name, productId);
            } else {
                // not found bundle: create it
                update(SQL_INSERT_BUNDLES_TO_DISCOVERABLES, guid, importTime, importTime);
                // Runs right after the discoverable insert with the same guid, so each new bundle
                // gets one row in each view, both stamped with importTime.
                update(SQL_INSERT_BUNDLES_TO_SOFTWARE_TITLES, guid, importTime, publisherId, definitionSourceId, publisherGuid, definitionSourceRemoteId, name, importTime, importTime, importTime);
            }
        }
    }

    /**
     * Returns the id from the first matching row, or -1 when no title has this guid under a
     * different name; theId already starts at -1, so the else branch only restates that default.
     */
    private long getIdFromSoftwareTitles(final String guid, final String name) throws IBMSlmException {
        final String METHOD = "getBundleIdFromSoftwareTitles";
        long theId = -1L;
        try (
            PreparedStatement pstmt = getConnection().prepareStatement(SQL_GET_BUNDLE_ID_TO_BE_UPDATED_FROM_SOFTWARE_TITLES);
        ) {
            DBUtility.setString(pstmt, 1, guid);
            DBUtility.setString(pstmt, 2, name);
            try (ResultSet rs = pstmt.executeQuery()) {
                if (rs.next()) {
                    theId = DBUtility.getLong(rs, 1);
                } else {
                    // not found
                    theId = -1L;
                }
            } catch(SQLException e) {
                LT.error(CLASSNAME, METHOD, e.getLocalizedMessage());
                throw SqlUtility.sqlToIBMSlmException(e);
            }
        } catch (SQLException e) {
            LT.error(CLASSNAME, METHOD, e.getLocalizedMessage());
            throw SqlUtility.sqlToIBMSlmException(e);
        }
        return theId;
    }

    /**
     * Returns the id and guid of the lowest-id current IBM publisher, or throws CODDB2002E when
     * there is none.
     */
    private Pair<Long, String> getIBMPublisher() throws IBMSlmException {
        final String METHOD = "getIBMPublisher";
        try (
                Statement stmt = this.getConnection().createStatement();
                ResultSet rs = stmt.executeQuery(SQL_GET_IBM_PUBLISHER)) {

            if (!rs.next()) {
                LT.error(CLASSNAME, METHOD, "No IBM publisher found in DB.");
                throw new IBMSlmException("CODDB2002E");
            }

            Long publisherId = DBUtility.getLong(rs, 1);
            String publisherGuid = DBUtility.getString(rs, 2);
            return Pair.of(publisherId, publisherGuid);
        } catch (SQLException e) {
            LT.error(CLASSNAME, METHOD, e.getLocalizedMessage());
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }

    /**
     * Returns the id of the undeleted FlexPoint definition source, or throws CODDB2002E when there
     * is none.
     */
    private Long getFlexPointDefinitionSource() throws IBMSlmException {
        final String METHOD = "getFlexPointDefinitionSource";
        try (
                Statement stmt = this.getConnection().createStatement();
                ResultSet rs = stmt.executeQuery(SQL_GET_FLEXPOINT_DEFINITION_SOURCE)) {

            if (!rs.next()) {
                LT.error(CLASSNAME, METHOD, "No FlexPoint datasource found in DB.");
                throw new IBMSlmException("CODDB2002E");
            }

            return DBUtility.getLong(rs, 1);
        } catch (SQLException e) {
            LT.error(CLASSNAME, METHOD, e.getLocalizedMessage());
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }

    /**
     * Binds the five insert parameters in SQL_INSERT column order. The cast relies on the caller
     * having checked the type, as doInsert does; any other VO type raises ClassCastException here.
     */
    @Override
    protected void fillStatementFromVO(PreparedStatement stmt, PersistentVO vo) throws SQLException {
        int i = 1;
        FlexpointBundlesDetailVO eufVO = (FlexpointBundlesDetailVO) vo;
        DBUtility.setLong(stmt, i++, eufVO.getBundleId());
        DBUtility.setLong(stmt, i++, eufVO.getProductId());
        DBUtility.setLong(stmt, i++, eufVO.getMetricId());
        DBUtility.setInteger(stmt, i++, eufVO.getFactor());
        DBUtility.setInteger(stmt, i++, eufVO.getDivider());
    }

    /**
     * Reads columns by position, so this order must follow ALL; the first column, id, becomes the
     * oid.
     */
    @Override
    protected PersistentVO createVOFromResultSet(ResultSet rs) throws SQLException {
        FlexpointBundlesDetailVO vo = new FlexpointBundlesDetailVO();
        int i = 1;
        vo.setOid(DBUtility.getLong(rs, i++));
        vo.setBundleId(DBUtility.getLong(rs, i++));
        vo.setProductId(DBUtility.getLong(rs, i++));
        vo.setMetricId(DBUtility.getLong(rs, i++));
        vo.setFactor(DBUtility.getInteger(rs, i++));
        vo.setDivider(DBUtility.getInteger(rs, i++));
        return vo;
    }
}
