/*
 * Action that builds the high-water-mark times table for one computer group and date range. The
 * constructor rejects null dates or a null suffix and derives table, view and index names from the
 * suffix. doAction passes all of them, with the group and dates, to
 * HWMTempForSnapshotDAO.populateHWMTimesTable. getTableName exposes the table name so later report
 * steps and DropTempTable can use it.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.reports.HWMTempForSnapshotDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

import java.util.Date;

public class CreateHwmTempTable extends AbstractAction {

    /**
     * Copyright
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    public static final String CLASS_NAME = CreateHwmTempTable.class.getName();

    private static final String TABLE_NAME_PREFIX =  "adm.hwm_times_";
    private static final String VIEW_NAME_PREFIX =  "adm.hwm_view_";
    private static final String INDEX_NAME_PREFIX = "i";

    private final long computerGroupId;
    private final Date startDate;
    private final Date endDate;
    /**
     * For suffix "42": table "adm.hwm_times_42", view "adm.hwm_view_42", index "i42".
     */
    private final String tableName;
    private final String viewName;
    private final String indexName;

    public CreateHwmTempTable(long computerGroupId, Date startDate, Date endDate, String tableNameSuffix) {
        this.computerGroupId = computerGroupId;
        // Null dates and a null suffix fail here with NullPointerException instead of later inside
        // the DAO call; computerGroupId is a primitive and needs no check.
        if (startDate == null) {
            throw new NullPointerException();
        }
        this.startDate = startDate;
        if (endDate == null) {
            throw new NullPointerException();
        }
        this.endDate = endDate;
        if (tableNameSuffix == null) {
            throw new NullPointerException();
        }
        this.tableName = TABLE_NAME_PREFIX + tableNameSuffix;
        this.viewName = VIEW_NAME_PREFIX + tableNameSuffix;
        this.indexName = INDEX_NAME_PREFIX + tableNameSuffix;
    }

    @Override
    protected void doAction() throws IBMSlmException {
        LT.enter(CLASS_NAME, "doAction()");

        HWMTempForSnapshotDAO myDAO = DAOFactory.getOrCreate(HWMTempForSnapshotDAO.class);
        // The return code is logged at debug level and otherwise ignored.
        int returnCode = myDAO.populateHWMTimesTable(tableName, indexName, viewName, computerGroupId, startDate, endDate);
        LT.debug("return code of populateHWMTimesTable is "+returnCode);
        
        LT.exit(CLASS_NAME, "doAction()");
    }
    
    public String getTableName() {
        return this.tableName;
    }

}
