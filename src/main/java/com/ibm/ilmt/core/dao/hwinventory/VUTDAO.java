/*
 * Maps rows of adm.vut to VUTVO objects: a load of one row by id, a load of all rows ordered by
 * id, a delete of every row and a batched insert. VUTBO replaces the whole table by calling
 * deleteAll and then insertAll, after numbering the entries 1, 2, 3 in the order of the file, so
 * loadAll returns them in that order. Start and end dates are written and read as GMT timestamps.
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
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The VUTDAO reads and writes the PVU table (adm.vut): the value units per core of each
 * processor type, with the period they hold for and the version of the table.
 */
public class VUTDAO extends DAO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = VUTDAO.class.getName();

    private static final String TABLE_NAME = "adm.vut"; //$NON-NLS-1$

    /**
     * The column order that doInsert binds and createVOFromResultSet reads, one index per column.
     */
    private static final String ALL = " id, processor_type_id, value_units, start_date, end_date, tool_version "; //$NON-NLS-1$

    private static final String SQL_LOAD = "select" + ALL + "from " + TABLE_NAME + " where id = ?"; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String SQL_LOAD_ALL = "select" + ALL + "from " + TABLE_NAME + " order by id"; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String SQL_INSERT = "insert into " + TABLE_NAME + " (" + ALL + ") values (?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * A row of the PVU table.
     */
    public static class VUTVO extends DAO.PersistentVO {
        /**
         * VUTBO sets it from the id of the entry's processor type before the insert; it is read
         * back with getOptLong.
         */
        public Long processorTypeId;
        public Long valueUnits;
        public Date startDate;
        public Date endDate;
        public String toolVersion;

        public Long getValueUnits() {
            return valueUnits;
        }
    }

    public VUTDAO() {
        tableName = TABLE_NAME;
    }

    /**
     * @return all rows of the table, by id
     */
    public List<VUTVO> loadAll() throws IBMSlmException {
        return loadMultipleVO(SQL_LOAD_ALL, VUTVO.class);
    }

    /**
     * Deletes the whole table, before a new one is stored.
     */
    public void deleteAll() throws IBMSlmException {
        // Deletes every row without a condition; VUTBO calls it just before insertAll, which
        // numbers the new rows again from 1.
        update("delete from " + TABLE_NAME); //$NON-NLS-1$
    }

    /**
     * Inserts the rows in one batch.
     */
    public void insertAll(Collection<PersistentVO> vos) throws IBMSlmException {
        // Runs on the DAO's own connection; doInsert assigns no oids, so the caller must set each
        // one first, as VUTBO does.
        doInsert(getConnection(), vos);
    }

    @Override
    protected void doInsert(Connection con, Collection<PersistentVO> pVOs) throws IBMSlmException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(SQL_INSERT);
            for (PersistentVO pVO : pVOs) {
                if (!(pVO instanceof VUTVO)) {
                    throw objectTypeIncorrectSlmException();
                }
                VUTVO vo = (VUTVO) pVO;
                int i = 1;
                // The oid is written as given.
                DBUtility.setLong(stmt, i++, vo.oid);
                DBUtility.setLong(stmt, i++, vo.processorTypeId);
                DBUtility.setLong(stmt, i++, vo.valueUnits);
                DBUtility.setGmtTimestamp(stmt, i++, vo.startDate);
                DBUtility.setGmtTimestamp(stmt, i++, vo.endDate);
                DBUtility.setOptString(stmt, i++, vo.toolVersion);
                // Rows are queued with addBatchUpdate, and sendBatchUpdate after the loop sends
                // what is queued.
                DBUtility.addBatchUpdate(stmt);
            }
            DBUtility.sendBatchUpdate(stmt);
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }

    @Override
    protected PersistentVO doLoad(Connection con, long oid) throws IBMSlmException {
        LT.entry(CLASS_NAME, "doLoad"); //$NON-NLS-1$
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(SQL_LOAD);
            DBUtility.setLong(stmt, 1, oid);
            rs = stmt.executeQuery();
            // Reads at most the first row; no row gives null.
            return rs.next() ? createVOFromResultSet(rs) : null;
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
            // Logging the exit in finally pairs every entry with an exit, also when the query
            // fails.
            LT.exit(CLASS_NAME, "doLoad"); //$NON-NLS-1$
        }
    }

    @Override
    protected PersistentVO createVOFromResultSet(ResultSet rs) throws SQLException {
        VUTVO vo = new VUTVO();
        int i = 1;
        vo.oid = rs.getLong(i++);
        vo.processorTypeId = DBUtility.getOptLong(rs, i++);
        vo.valueUnits = DBUtility.getOptLong(rs, i++);
        vo.startDate = DBUtility.getGmtTimestamp(rs, i++);
        vo.endDate = DBUtility.getGmtTimestamp(rs, i++);
        vo.toolVersion = rs.getString(i++);
        return vo;
    }
}
