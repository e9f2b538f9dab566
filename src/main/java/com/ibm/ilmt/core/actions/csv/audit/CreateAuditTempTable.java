/*
 * Action that fills a per-run audit temporary table in the adm schema from a map of products under
 * bundles, grouped by an integer key. The constructor derives the table and index names from one
 * suffix. doAction hands those names and the map to AuditTempForSnapshotDAO. getTableName lets
 * later steps read from and drop the same table.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.reports.AuditTempForSnapshotDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

import java.util.Map;
import java.util.Set;

public class CreateAuditTempTable extends AbstractAction {

    /**
     * Copyright
     */
    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    public static final String CLASS_NAME = CreateHwmTempTable.class.getName();

    private static final String TABLE_NAME_PREFIX =  "adm.audit_tmp_";
    private static final String INDEX_NAME_PREFIX = "i";

    /**
     * With suffix "42" the table is "adm.audit_tmp_42" and the index "i42"; two actions given the
     * same suffix target the same table.
     */
    private final String tableName;
    private final String indexName;
    /**
     * Passed to the DAO unchanged and not null-checked here.
     */
    private Map<Integer, Map<Long, Set<Long>>> productsUnderBundlesPerMetricMap;

    public CreateAuditTempTable(Map<Integer, Map<Long, Set<Long>>> productsUnderBundlesPerMetricMap, String tableNameSuffix) {
      this.productsUnderBundlesPerMetricMap = productsUnderBundlesPerMetricMap;
      this.tableName = TABLE_NAME_PREFIX + tableNameSuffix;
      this.indexName = INDEX_NAME_PREFIX + tableNameSuffix;
    }

    @Override
    protected void doAction() throws IBMSlmException {
        LT.enter(CLASS_NAME, "doAction()");

        AuditTempForSnapshotDAO myDAO = DAOFactory.getOrCreate(AuditTempForSnapshotDAO.class);
        // The return code is only logged at debug level; a failure surfaces only if the DAO throws
        // IBMSlmException.
        int returnCode = myDAO.populateTable(tableName, indexName, productsUnderBundlesPerMetricMap);
        LT.debug("return code of populateTable is "+returnCode);
        
        LT.exit(CLASS_NAME, "doAction()");
    }

    /**
     * Return temporary table name
     */
    public String getTableName() {
      return this.tableName;
    }

}
