/*
 * Runs one audit-snapshot query for RVU full-capacity license use and keeps the resulting CSV
 * beans. The constructor fixes the query parameters. doAction fetches the rows through the DAO
 * from DAOFactory, and getBeans hands them out afterward. getBeans returns null until doAction has
 * run.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.beans.csv.RvuFullCapacityCsvBean;
import com.ibm.ilmt.core.dao.reports.IBMAuditSnapshotDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

import java.util.Date;
import java.util.List;

public class GetRvuFullCapacityDetailsAction extends AbstractAction {
    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    public static final String CLASS_NAME = GetRvuFullCapacityDetailsAction.class.getName();

    private final long computerGroupId;
    private final Date startDate;
    private final Date endDate;
    private final String hwmTableName;
    private List<RvuFullCapacityCsvBean> beans;
    private String auditTempTableName;

    public GetRvuFullCapacityDetailsAction(final String hwmTableName, final long computerGroupId, final Date startDate,
            final Date endDate, String auditTempTableName)
    {
        super();
        this.computerGroupId = computerGroupId;
        // The two dates are checked here, so a missing date fails when the action is built rather
        // than inside the query. computerGroupId and the table names are not checked.
        if (null == startDate) {
            throw new NullPointerException();
        }
        this.startDate = startDate;
        if (null == endDate) {
            throw new NullPointerException();
        }
        this.endDate = endDate;
        this.hwmTableName = hwmTableName;
        this.auditTempTableName = auditTempTableName;
    }

    @Override
    protected void doAction() throws IBMSlmException {
        LT.enter(CLASS_NAME, "doAction()");

        IBMAuditSnapshotDAO dao = DAOFactory.getOrCreate(IBMAuditSnapshotDAO.class);
        // The five constructor values go to the DAO unchanged, and each run replaces any earlier
        // list.
        beans = dao.getLicenseUseForRVUFullReport(hwmTableName, startDate, endDate, computerGroupId, auditTempTableName);

        LT.exit(CLASS_NAME, "doAction()");
    }

    /**
     * Returns the stored list reference itself.
     */
    public List<RvuFullCapacityCsvBean> getBeans() {
        return beans;
    }

}
