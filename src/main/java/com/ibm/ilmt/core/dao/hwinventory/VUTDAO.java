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
import java.util.Date;

/**
 * The VUTDAO reads and writes the PVU table (adm.vut): the value units per core of each
 * processor type, with the period they hold for and the version of the table.
 */
public class VUTDAO extends DAO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = VUTDAO.class.getName();

    private static final String TABLE_NAME = "adm.vut"; //$NON-NLS-1$

    private static final String ALL = " id, processor_type_id, value_units, start_date, end_date, tool_version "; //$NON-NLS-1$

    private static final String SQL_LOAD = "select" + ALL + "from " + TABLE_NAME + " where id = ?"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * A row of the PVU table.
     */
    public static class VUTVO extends DAO.PersistentVO {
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

    @Override
    protected PersistentVO doLoad(Connection con, long oid) throws IBMSlmException {
        LT.entry(CLASS_NAME, "doLoad"); //$NON-NLS-1$
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(SQL_LOAD);
            DBUtility.setLong(stmt, 1, oid);
            rs = stmt.executeQuery();
            return rs.next() ? createVOFromResultSet(rs) : null;
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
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
