/*
 * Maps VM manager records between the forlmt views and the nested VMManagerVO value object, using
 * JDBC prepared statements on the connection from getConnection. Every select reads the same
 * column list, which createVOFromRSet consumes by position. Every full write binds fields through
 * fillStatementFromVO in the matching order, so SQL_ALL_FIELDS, SQL_INSERT, SQL_UPDATE and those
 * two helpers must change together. Inserts take two steps: a row is written, then its generated
 * id is read back with a second select and stored on the VO. The params array is stored as one
 * string, joined and split on PARAMS_SEPARATOR_CHAR.
 */
package com.ibm.ilmt.core.dao.vmman;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * DAO for VM managers.
 */
public class VMManagerDAO extends DAO implements VMManagerConstants {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Points the inherited tableName field at VIEW_NAME.
     */
    public VMManagerDAO() {
        this.tableName = VIEW_NAME;
    }

    @Override
    public boolean isUsingLastModifiedDate() {
        return false;
    }

    /*
     * Separator char for stored params.
     */
    public static final char PARAMS_SEPARATOR_CHAR = 0x0007;

    /**
     * The view names carry a leading and a trailing space so they can be concatenated straight
     * into SQL; SQL_FIND_BY_URL, for example, joins "from" + VIEW_NAME + " v" with no other
     * spacing.
     */
    public static final String VIEW_NAME = " forlmt.vm_managers_v ";
    public static final String PERSISTENT_VIEW_NAME = " forlmt.vm_managers_persistent_v ";
    public static final String VM_TOOLS_VIEW_NAME = " forlmt.vm_manager_tools_v ";
    public static final String COMPUTER_VIEW_NAME = " forlmt.computers_persistent_v ";
    public static final String COMPUTER_GROUPS_MEMBERSHIP_VIEW_NAME = " forlmt.computer_group_memberships_v ";

    /**
     * Seventeen columns in a fixed order. createVOFromRSet reads them by index 1 through 17, so
     * reordering or adding a column here needs the same change there.
     */
    private static final String SQL_ALL_FIELDS = "  v.id, " + "  v.vmmanager_remote_id, " + "  v.vm_manager_tool_id, "
            + "  v.url, " + "  v.login, " + "  v.password, " + "  v.status, "
            + "  v.type, " + "  v.last_connection, "
            + "  v.last_merge_time, " + "  v.share_credentials, "
            + "  v.params, " + "  v.deleted, "
            + "  v.last_status_modified, " + "  v.updated_at, " + "  v.protocol, "
            + "  v.type_string ";

    /**
     * Thirteen placeholders, bound by fillStatementFromVO with setLastModified false in exactly
     * this column order. id, deleted, last_status_modified and updated_at are not listed and are
     * left to the database.
     */
    private static final String SQL_INSERT =
            "insert into " + VIEW_NAME + "(" + "   vmmanager_remote_id,"
                    + "   vm_manager_tool_id," + "   url," + "   login,"
                    + "  password," + "   status,"
                    + "   type," + "   last_connection,"
                    + "   last_merge_time," + "   share_credentials,"
                    + "   params," + "   protocol,"
                    + "   type_string" + " ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Binds only the seven fields that insert sets. Status, remote id, params and the timestamps
     * are not written, so they take whatever default the view supplies.
     */
    private static final String SQL_INSERT_WITHOUT_REMOTE_ID =
            "insert into " + VIEW_NAME + "(" + "   vm_manager_tool_id,"
                    + "   url," + "   login," + "  password,"
                    + "   type," + "   protocol,"
                    + "   share_credentials" + " ) values (?, ?, ?, ?, ?, ?, ?)";

    /**
     * Reads back the id created by insertWithKnownRemoteOID, so the pair of remote id and tool id
     * is expected to identify one row.
     */
    private static final String SQL_FIND_NEW_ID = "select id from " + VIEW_NAME + " where vmmanager_remote_id = ? and vm_manager_tool_id = ?";

    /**
     * Reads back the id created by insert using tool id, url, login and type. Password and
     * protocol are not part of the match, so two rows that differ only in those would both match.
     */
    private static final String SQL_FIND_NEW_WITHOUT_REMOTE_ID = "select id from " + VIEW_NAME + " where vm_manager_tool_id = ? and url = ? and login = ? and type = ? ";

    /**
     * The same timestamp is bound to both placeholders. A row is affected when its last_connection
     * is older than that time, or when last_connection is null and its valid_from is older. The
     * status value 98 is written as is.
     */
    private static final String SQL_SET_INACTIVE_VM_MANAGERS = " update " + PERSISTENT_VIEW_NAME +
            " set status = 98" +
            " where id in " +
            " (select id from" + VIEW_NAME +
            "where ? > last_connection OR (last_connection is null AND ? > valid_from))";

    /**
     * Fourteen set placeholders are filled by fillStatementFromVO with setLastModified true; the
     * id is then bound as placeholder 15 in doUpdate.
     */
    private static final String SQL_UPDATE =
            "update " + PERSISTENT_VIEW_NAME + "set" + "   vmmanager_remote_id = ?,"
                    + "   vm_manager_tool_id = ?," + "   url = ?,"
                    + "   login = ?," + "   password = ?," + "   status = ?,"
                    + "   type = ?," + "   last_connection = ?,"
                    + "   last_merge_time = ?," + "   share_credentials = ?,"
                    + "   params = ?," + "   protocol = ?,"
                    + "   type_string = ?,"
                    + "   updated_at = ?" + "  where" + "   id = ? ";

    private static final String SQL_LOAD_BY_REMOTE_ID = "select " + SQL_ALL_FIELDS + "from " + PERSISTENT_VIEW_NAME + " v"
            + " where vmmanager_remote_id = ?";

    private static final String SQL_LOAD = "select " + SQL_ALL_FIELDS + "from " + PERSISTENT_VIEW_NAME + " v"
            + " where id = ?";

    /**
     * Filters out rows flagged deleted; the other loaders read without that filter.
     */
    private static final String SQL_FIND_ALL = "select " + SQL_ALL_FIELDS + "from " + PERSISTENT_VIEW_NAME + " v " +
            " where deleted = 0 ";

    /**
     * Compares against an upper-cased url parameter, so the caller must upper-case its argument
     * for the match to be case-insensitive.
     */
    private static final String SQL_FIND_BY_URL = "select " + SQL_ALL_FIELDS + "from" + VIEW_NAME + " v" + " where "
            + "\tupper(url) = ? ";

    private static final String SQL_DELETE = " delete from " + VIEW_NAME +
            " where " + "\tid = ? ";

    /**
     * Walks from a manager through its tool to the tool's computer, then to that computer's group
     * memberships, and keeps rows for one group id. Unlike SQL_FIND_ALL, it has no deleted filter.
     */
    private static final String SQL_FIND_ALL_FOR_COMPUTER_GROUP_ID = " select " + SQL_ALL_FIELDS + " from " + PERSISTENT_VIEW_NAME + " v " +
            " join " + VM_TOOLS_VIEW_NAME + " t on v.vm_manager_tool_id = t.id " +
            " join " + COMPUTER_VIEW_NAME + " c on c.id = t.computer_id " +
            " join " + COMPUTER_GROUPS_MEMBERSHIP_VIEW_NAME + " cg on cg.computer_id = c.id " +
            " where cg.computer_group_id = ? ";

    /**
     * Add VM manager with known remote id into DB and set the assigned OID on the given object.
     *
     * @param vmManagerVO VM Manager object.
     */
    public void insertWithKnownRemoteOID(VMManagerVO vmManagerVO) throws IBMSlmException {
        // Inserts using the caller's remote id, then selects the new row by remote id and tool id
        // and stores its id as the OID. The VO must already carry both ids, since they form the
        // lookup key.
        PreparedStatement stmt = null;
        Connection conn = getConnection();
        ResultSet rs = null;

        try {
            stmt = conn.prepareStatement(SQL_INSERT);
            // Binds placeholders 1 to 13. The returned next index is ignored because SQL_INSERT
            // has no further placeholders.
            fillStatementFromVO(stmt, vmManagerVO, false);
            DBUtility.executeUpdate(stmt);
            // The insert statement is closed before the lookup is prepared. The variable is then
            // reused, so the finally block closes the second statement.
            DBUtility.close(stmt);

            // stmt now closed, must be created new one
            stmt = conn.prepareStatement(SQL_FIND_NEW_ID);

            DBUtility.setLong(stmt, 1, vmManagerVO.getVmManagerRemoteId());
            DBUtility.setLong(stmt, 2, vmManagerVO.getToolId());

            rs = stmt.executeQuery();

            // The cursor must be moved onto the first row before column 1 can be read;
            // DBUtility.forceNextResultSet performs that step here.
            DBUtility.forceNextResultSet(rs);
            vmManagerVO.setOid(DBUtility.getLong(rs, 1));

        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
    }

    /**
     * Add VM manager into DB and set the assigned OID on the given object.
     *
     * @param vmvo VM Manager object.
     */
    public void insert(VMManagerVO vmvo) throws IBMSlmException {
        // Writes only tool id, url, login, password, type, protocol and the share flag. It then
        // finds the new row by tool id, url, login and type and copies its id onto the VO. The
        // remote id, status and params held by the VO are not written by this path.
        PreparedStatement stmt = null;
        Connection conn = getConnection();
        ResultSet rs = null;

        try {
            stmt = conn.prepareStatement(SQL_INSERT_WITHOUT_REMOTE_ID);
            int i = 1;
            DBUtility.setLong(stmt, i++, vmvo.getToolId());
            DBUtility.setString(stmt, i++, vmvo.getHostName());
            DBUtility.setString(stmt, i++, vmvo.getUserName());
            DBUtility.setString(stmt, i++, vmvo.getPassword());
            DBUtility.setInteger(stmt, i++, vmvo.getType());
            // Protocol is a nullable Short, so the optional setter is used for it.
            DBUtility.setOptShort(stmt, i++, vmvo.getProtocol());
            DBUtility.setBoolean(stmt, i++, vmvo.isShareCredentials());
            DBUtility.executeUpdate(stmt);
            DBUtility.close(stmt);

            // stmt now closed, must be created new one
            stmt = conn.prepareStatement(SQL_FIND_NEW_WITHOUT_REMOTE_ID);

            int j = 1;
            DBUtility.setLong(stmt, j++, vmvo.getToolId());
            DBUtility.setString(stmt, j++, vmvo.getHostName());
            DBUtility.setString(stmt, j++, vmvo.getUserName());
            DBUtility.setInteger(stmt, j++, vmvo.getType());

            rs = stmt.executeQuery();

            // If several rows share tool id, url, login and type, the first row the database
            // returns supplies the OID, and the query declares no order.
            DBUtility.forceNextResultSet(rs);
            vmvo.setOid(DBUtility.getLong(rs, 1));

        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
    }

    /**
     * Set status of all VM Managers not connected from the specified time to inactive
     *
     * @param time
     * @throws IBMSlmException
     */
    public void setInactiveVMManagers(Timestamp time) throws IBMSlmException {

        // Updates the persistent view in one statement. Rows whose last connection, or valid_from
        // when they never connected, is older than time get status 98.
        PreparedStatement stmt = null;
        Connection conn = getConnection();

        try {
            stmt = conn.prepareStatement(SQL_SET_INACTIVE_VM_MANAGERS);
            // Both placeholders get the same value, written as a GMT timestamp like the
            // last_connection values that fillStatementFromVO stores.
            DBUtility.setGmtTimestamp(stmt, 1, time);
            DBUtility.setGmtTimestamp(stmt, 2, time);

            DBUtility.executeUpdate(stmt);
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }

    }

    /**
     * @param id
     * @return VMManagerVO with given registration id.
     * @throws IBMSlmException
     */
    public VMManagerVO findByIdRemoteId(long id) throws IBMSlmException {
        // Looks up by remote id rather than OID. Returns null when nothing matches, and only the
        // first row when several do.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        VMManagerVO result = null;

        try {
            stmt = conn.prepareStatement(SQL_LOAD_BY_REMOTE_ID);
            DBUtility.setLong(stmt, 1, id);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = createVOFromRSet(rs);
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
     * @param id
     * @return VMManagerVO with given (OID) id.
     * @throws IBMSlmException
     */
    public VMManagerVO findById(long id) throws IBMSlmException {
        // Returns null when no row has this OID. Rows flagged deleted are returned too, with
        // isDeleted set, since SQL_LOAD has no deleted filter.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        VMManagerVO result = null;

        try {
            stmt = conn.prepareStatement(SQL_LOAD);
            DBUtility.setLong(stmt, 1, id);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = createVOFromRSet(rs);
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
     * Returns all not deleted vm manager vos.
     */
    public List<VMManagerVO> findAll() throws IBMSlmException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        // A fresh list is returned even when there are no rows, so callers get an empty list
        // rather than null.
        List<VMManagerVO> results = new LinkedList<VMManagerVO>();
        try {
            stmt = conn.prepareStatement(SQL_FIND_ALL);
            rs = stmt.executeQuery();
            while (rs.next()) {
                results.add(createVOFromRSet(rs));
            }

        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return results;
    }

    /**
     * Returns all vm manager vos for computer group.
     */
    public List<VMManagerVO> findAllForComputerGroup(Long computerGroupId) throws IBMSlmException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        // Returns an empty list when the group has no matching managers.
        List<VMManagerVO> results = new LinkedList<VMManagerVO>();
        try {
            stmt = conn.prepareStatement(SQL_FIND_ALL_FOR_COMPUTER_GROUP_ID);
            DBUtility.setLong(stmt, 1, computerGroupId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                results.add(createVOFromRSet(rs));
            }

        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return results;
    }

    /**
     * @param url
     * @return VMManagerVO with given url, compared case-insensitively.
     * @throws IBMSlmException
     */
    public VMManagerVO findByUrl(String url) throws IBMSlmException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        VMManagerVO result = null;

        try {
            stmt = conn.prepareStatement(SQL_FIND_BY_URL);
            // Upper-cases with Locale.US so the result does not depend on the default locale,
            // whose case rules differ in some languages. A null url throws NullPointerException
            // here, before any query runs.
            DBUtility.setString(stmt, 1, url.toUpperCase(Locale.US));
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = createVOFromRSet(rs);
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
     * Delete VM manager with given id.
     *
     * @throws IBMSlmException
     */
    public void delete(long vmManagerId) throws IBMSlmException {
        // Delegates to the inherited executeUpdate with SQL_DELETE, binding vmManagerId to its
        // single id placeholder.
        executeUpdate(SQL_DELETE, vmManagerId);
    }

    @Override
    protected void doUpdate(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException {
        // All VOs go into one JDBC batch on the given connection. A non-VMManagerVO anywhere in
        // the collection throws before executeBatch, so no row from that call is sent.
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(SQL_UPDATE);

            for (PersistentVO pVO : pVOs) {
                VMManagerVO vmManagerVO = null;
                if (pVO instanceof VMManagerVO) {
                    vmManagerVO = (VMManagerVO) pVO;
                } else {
                    throw objectTypeIncorrectSlmException();
                }

                // fillStatementFromVO binds placeholders 1 to 14, including updated_at from
                // getLastModified, and returns 15, the index of the id placeholder in the where
                // clause.
                int i = fillStatementFromVO(stmt, vmManagerVO, true);
                DBUtility.setLong(stmt, i++, vmManagerVO.getOid());
                stmt.addBatch();
            }
            // parameters completed

            stmt.executeBatch();
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }

    }

    /**
     * Builds a VO from the current row, reading columns by position in SQL_ALL_FIELDS order. The
     * outer class is allowed to assign the nested class's private fields directly.
     */
    private VMManagerVO createVOFromRSet(ResultSet rs) throws SQLException {
        int i = 1;
        VMManagerVO vo = new VMManagerVO();
        vo.setOid(DBUtility.getLong(rs, i++));
        vo.setVmManagerRemoteId(DBUtility.getLong(rs, i++));
        vo.toolId = DBUtility.getLong(rs, i++);
        vo.hostName = DBUtility.getString(rs, i++);
        vo.userName = DBUtility.getString(rs, i++);
        vo.password = DBUtility.getString(rs, i++);
        vo.status = DBUtility.getInteger(rs, i++);
        vo.type = DBUtility.getInteger(rs, i++);
        // last_connection is kept as lastSuccessfullOperation, and fillStatementFromVO writes it
        // back into the same column.
        vo.lastSuccessfullOperation = DBUtility.getGmtTimestampAsDate(rs, i++);
        vo.lastMergeTime = DBUtility.getGmtTimestampAsDate(rs, i++);
        vo.shareCredentials = DBUtility.getBoolean(rs, i++);
        // A null params column becomes an empty array, not null.
        vo.params = parseParams(DBUtility.getOptString(rs, i++));
        vo.isDeleted = DBUtility.getBoolean(rs, i++);
        vo.lastStatusModified = DBUtility.getGmtTimestampAsDate(rs, i++);
        // updated_at feeds the inherited last-modified value, which doUpdate later writes back
        // into updated_at.
        vo.setLastModified(DBUtility.getGmtTimestamp(rs, i++));
        vo.protocol = DBUtility.getOptShort(rs, i++);
        vo.typeString = DBUtility.getOptString(rs, i++);
        return vo;
    }

    /**
     * Binds the thirteen shared columns starting at index 1 and returns the next free index: 14
     * when setLastModified is false, 15 when it is true. Callers rely on that return value to
     * place any further parameters.
     */
    private int fillStatementFromVO(PreparedStatement stmt, VMManagerVO vo, boolean setLastModified) throws SQLException {
        int i = 1;
        DBUtility.setLong(stmt, i++, vo.getVmManagerRemoteId());
        DBUtility.setLong(stmt, i++, vo.getToolId());
        DBUtility.setString(stmt, i++, vo.getHostName());
        DBUtility.setString(stmt, i++, vo.getUserName());
        DBUtility.setString(stmt, i++, vo.getPassword());
        DBUtility.setInteger(stmt, i++, vo.getStatus());
        DBUtility.setInteger(stmt, i++, vo.getType());
        DBUtility.setGmtTimestamp(stmt, i++, vo.getLastSuccessfullOperation());
        DBUtility.setGmtTimestamp(stmt, i++, vo.getLastMergeTime());
        DBUtility.setBoolean(stmt, i++, vo.isShareCredentials());
        // params are stored as one joined string, and a null or empty array is stored as SQL null.
        DBUtility.setOptString(stmt, i++, mergeParams(vo.getParams()));
        DBUtility.setOptShort(stmt, i++, vo.getProtocol());
        DBUtility.setOptString(stmt, i++, vo.getTypeString());

        if (setLastModified) {
            DBUtility.setGmtTimestamp(stmt, i++, vo.getLastModified());
        }
        return i;
    }

    /**
     * Splits on the separator with StringTokenizer, which skips empty tokens. For example, a,
     * separator, separator, b gives ["a", "b"]; a null or empty string gives an empty array.
     */
    private String[] parseParams(String params) {
        List<String> result = new ArrayList<String>();
        if (params != null) {
            for (StringTokenizer tokenizer = new StringTokenizer(params,
                    String.valueOf(PARAMS_SEPARATOR_CHAR), false); tokenizer.hasMoreTokens(); ) {
                result.add(tokenizer.nextToken());
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Joins the elements with the separator, so ["a", "b"] becomes "a", the U+0007 character, then
     * "b". A null or empty array returns null. A null element is logged and raises
     * NullPointerException, which aborts the surrounding insert or update.
     */
    private String mergeParams(String[] params) {
        String result = "";
        if (params != null && params.length != 0) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    LT.error(VMManagerDAO.class.getName(), "mergeParams",
                            new NullPointerException("Parameter of the status can not be NULL"));
                    throw new NullPointerException();
                }
                if (i == 0) {
                    result = params[i];
                } else {
                    // The char plus String expression concatenates text rather than adding
                    // numbers, because one operand is a String.
                    result += (PARAMS_SEPARATOR_CHAR + params[i]);
                }
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * VMManagerVO
     * <p>
     * <code>VMManagerVO</code> is a persistent class stored in DB in <code>forlmt.vm_managers_v</code>.
     */
    public static class VMManagerVO extends PersistentVO {

        /**
         * Starts at 0 until loaded from the database or set.
         */
        private int status = 0;
        private long vmManagerRemoteId;
        private String hostName;
        private String userName;
        private String password;
        private long toolId;
        private int type;
        /**
         * A Short, so a missing protocol can be held as null and written through the optional
         * setters.
         */
        private Short protocol;
        private Date lastSuccessfullOperation;
        private boolean shareCredentials;
        /**
         * Each element is one stored parameter. Elements must not be null, and an empty-string
         * element does not survive a save and reload, because parseParams drops empty tokens.
         */
        private String[] params;
        /**
         * Filled only by createVOFromRSet or setDeleted; neither write statement binds it.
         */
        private boolean isDeleted = false;
        private Date lastMergeTime;
        private Date lastStatusModified;
        private String typeString;

        public long getVmManagerRemoteId() {
            return vmManagerRemoteId;
        }

        public void setVmManagerRemoteId(long vmManagerRemoteId) {
            this.vmManagerRemoteId = vmManagerRemoteId;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Get the value of the toolId property.
         *
         * @return Value of the toolId property.
         */

        public long getToolId() {
            return toolId;
        }

        /**
         * Set the value of the toolId property.
         */
        public void setToolId(long toolId) {
            this.toolId = toolId;
        }

        public String getHostName() {
            return hostName;
        }

        public Date getLastSuccessfullOperation() {
            return lastSuccessfullOperation;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getUserName() {
            return userName;
        }

        public Date getLastMergeTime() {
            return lastMergeTime;
        }

        public Short getProtocol() {
            return protocol;
        }

        public void setProtocol(Short protocol) {
            this.protocol = protocol;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Assigns toolId, the same way setToolId does.
         */
        public void getToolId(long toolId) {
            this.toolId = toolId;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Set the object identifier.
         */
        @Override
        public void setOid(long oid) {
            // Writes the inherited oid field directly. Both insert paths call this after reading
            // back the generated id.
            this.oid = oid;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setLastSuccessfullOperation(Date lastSuccessfullOperation) {
            this.lastSuccessfullOperation = lastSuccessfullOperation;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isShareCredentials() {
            return shareCredentials;
        }

        public void setShareCredentials(boolean shareCredentials) {
            this.shareCredentials = shareCredentials;
        }

        public String[] getParams() {
            return params;
        }

        public void setParams(String[] params) {
            this.params = params;
        }

        public void setLastMergeTime(Date lastMergeTime) {
            this.lastMergeTime = lastMergeTime;
        }

        public boolean isDeleted() {
            return isDeleted;
        }

        public void setDeleted(boolean isDeleted) {
            this.isDeleted = isDeleted;
        }

        @Override
        public String toString() {
            // The password is left out of this text, and params are printed element by element
            // through Arrays.toString.
            return "VMManagerVO: " + "oid=" + oid + ",vmManagerRemoteId=" + vmManagerRemoteId + ", hostName=" + hostName +
                    ", userName=" + userName + ", status=" + status + ", type=" + type + ", typeString=" + typeString +
                    ", protocol=" + protocol + ", toolId=" + toolId +
                    ", lastSuccessfullOperation=" + lastSuccessfullOperation + ", lastMergeTime=" + lastMergeTime +
                    ", shareCredentials=" + shareCredentials + ", idDeleted=" + isDeleted + ", params= " + Arrays.toString(params);
        }

        public Date getLastStatusModified() {
            return lastStatusModified;
        }

        public void setLastStatusModified(Date lastStatusModified) {
            this.lastStatusModified = lastStatusModified;
        }

        public String getTypeString() {
            return typeString;
        }

        public void setTypeString(String typeString) {
            this.typeString = typeString;
        }

    }

}
