package com.ibm.ilmt.common.dao;

import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base class of the data access objects of one table: loads, inserts, updates and deletes
 * {@link PersistentVO value objects} in the connection of the current transaction. A subclass
 * names its table in {@link #tableName} and implements the <code>do*</code> methods it
 * supports.
 */
public abstract class DAO extends DbAccess {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = DAO.class.getName();

    /** Placeholders that the DAOs replace in their SQL templates. */
    protected static final String QUERY_PLACEHOLDER_1 = "%QUERY_PLACEHOLDER_1%"; //$NON-NLS-1$
    protected static final String QUERY_PLACEHOLDER_2 = "%QUERY_PLACEHOLDER_2%"; //$NON-NLS-1$

    /** The table of the DAO, such as <code>adm.node</code>; ids come from its row in adm.oid. */
    protected String tableName;

    /**
     * A row of a table, known by its id (0 while not stored).
     */
    public static class PersistentVO {
        public long oid;
        public Timestamp lastModified;

        public PersistentVO() {
        }

        public PersistentVO(long oid) {
            this.oid = oid;
        }

        public long getOid() {
            return oid;
        }

        public void setOid(long oid) {
            this.oid = oid;
        }

        /**
         * @return whether the object has an id, that is, it is stored
         */
        public boolean isPersistent() {
            return oid != 0;
        }

        public Timestamp getLastModified() {
            return lastModified;
        }

        public void setLastModified(Timestamp lastModified) {
            this.lastModified = lastModified;
        }
    }

    /**
     * @return the object of the given id, or null
     */
    public PersistentVO load(long oid) throws IBMSlmException {
        LT.entry(CLASS_NAME, "load"); //$NON-NLS-1$
        PersistentVO vo = doLoad(getConnection(), oid);
        LT.exit(CLASS_NAME, "load"); //$NON-NLS-1$
        return vo;
    }

    /**
     * Inserts the object when it is not stored yet, else updates it.
     */
    public void save(PersistentVO pVO) throws IBMSlmException {
        if (pVO.isPersistent()) {
            update(pVO);
        } else {
            insert(pVO);
        }
    }

    public void insert(PersistentVO pVO) throws IBMSlmException {
        doInsert(getConnection(), Collections.singletonList(pVO));
    }

    public void update(PersistentVO pVO) throws IBMSlmException {
        doUpdate(getConnection(), Collections.singletonList(pVO));
    }

    public void delete(PersistentVO pVO) throws IBMSlmException {
        doDelete(getConnection(), Collections.singletonList(pVO));
    }

    /**
     * @return whether the table keeps a last_modified column that the DAO reads back
     */
    public boolean isUsingLastModifiedDate() {
        return false;
    }

    protected void doInsert(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException {
        throw new UnsupportedOperationException("insert into " + tableName); //$NON-NLS-1$
    }

    protected void doUpdate(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException {
        throw new UnsupportedOperationException("update of " + tableName); //$NON-NLS-1$
    }

    protected void doDelete(Connection con, List<PersistentVO> pVOs) throws IBMSlmException {
        throw new UnsupportedOperationException("delete from " + tableName); //$NON-NLS-1$
    }

    protected PersistentVO doLoad(Connection con, long oid) throws IBMSlmException {
        throw new UnsupportedOperationException("load from " + tableName); //$NON-NLS-1$
    }

    /**
     * @return the object of the current row
     */
    protected PersistentVO createVOFromResultSet(ResultSet rs) throws SQLException {
        throw new UnsupportedOperationException("read of " + tableName); //$NON-NLS-1$
    }

    protected void fillStatementFromVO(PreparedStatement stmt, PersistentVO vo) throws SQLException {
        throw new UnsupportedOperationException("write of " + tableName); //$NON-NLS-1$
    }

    /**
     * Runs an update in the current transaction.
     * 
     * @return the number of rows changed
     */
    protected int update(String sql, Object... params) throws IBMSlmException {
        return executeUpdate(sql, params);
    }

    /**
     * Runs an update in the current transaction, from a static context.
     * 
     * @return the number of rows changed
     */
    protected static int updateStatic(String sql, Object... params) throws IBMSlmException {
        return new DAO() {
        }.executeUpdate(sql, params);
    }

    /**
     * @return the object of the first row the query finds, or null
     */
    protected PersistentVO loadVO(String sql, Object... params) throws IBMSlmException {
        List<PersistentVO> vos = loadMultipleVO(sql, PersistentVO.class, params);
        return vos.isEmpty() ? null : vos.get(0);
    }

    /**
     * @return the objects of the rows the query finds
     */
    @SuppressWarnings("unchecked")
    protected <T extends PersistentVO> List<T> loadMultipleVO(String sql, Class<T> c, Object... params)
            throws IBMSlmException {
        LT.debug(CLASS_NAME, "loadMultipleVO", sql); //$NON-NLS-1$
        List<T> result = new ArrayList<T>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = getConnection().prepareStatement(sql);
            int i = 1;
            for (Object param : params) {
                if (param instanceof Date) {
                    DBUtility.setGmtTimestamp(stmt, i++, (Date) param);
                } else {
                    stmt.setObject(i++, param);
                }
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                result.add((T) createVOFromResultSet(rs));
            }
        } catch (SQLException e) {
            LT.error(CLASS_NAME, "loadMultipleVO", e); //$NON-NLS-1$
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }
        return result;
    }

    /**
     * @return a new id for a row of the table, from adm.oid
     */
    protected long getNextOid() throws SQLException {
        return OidGenerator.getInstance().getNextId(tableName);
    }

    /**
     * @return the last_modified value of the object's row
     */
    protected Timestamp getDbLastModified(PersistentVO pVO, Connection con) throws SQLException {
        return sqlExecuteQueryGmtTimestamp("select last_modified from " + tableName + " where id = ?", //$NON-NLS-1$ //$NON-NLS-2$
                pVO.getOid(), con);
    }

    /**
     * @return the error for an object of another table's type
     */
    protected IBMSlmException objectTypeIncorrectSlmException() {
        LT.error(CLASS_NAME, "objectTypeIncorrectSlmException", "Object of the wrong type for " + tableName); //$NON-NLS-1$ //$NON-NLS-2$
        return new IBMSlmException("CODDB3013E");
    }
}
