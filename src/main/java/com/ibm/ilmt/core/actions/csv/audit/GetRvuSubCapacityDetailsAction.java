/*
 * Supplies the RVU sub-capacity query to a shared base action. The constructor passes every report
 * input up unchanged, and getLicenseForReport fetches the matching CSV rows from the audit
 * snapshot DAO.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.beans.csv.RvuSubCapacityCsvBean;
import com.ibm.ilmt.core.dao.reports.IBMAuditSnapshotDAO;

import java.util.Date;
import java.util.List;

/**
 * DAO call to retrieve SUB capacity based on RVU for computers to Export CSV.
 */
public class GetRvuSubCapacityDetailsAction extends GetCapacityDetailsActionFromRVUAbstract {
    
    public GetRvuSubCapacityDetailsAction(final String hwmTableName, final long computerGroupId, final Date startDate,
            final Date endDate, final String auditTempTableName)
    {
        super(hwmTableName, computerGroupId, startDate, endDate, auditTempTableName);
    }

    @Override
    List<RvuSubCapacityCsvBean> getLicenseForReport() throws IBMSlmException {
        // Uses the fields stored by the base constructor. The DAO is looked up through DAOFactory
        // each time this method is called.
        IBMAuditSnapshotDAO dao = DAOFactory.getOrCreate(IBMAuditSnapshotDAO.class);
        return dao.getLicenseUseForRVUSubReport(hwmTableName, startDate, endDate, computerGroupId, auditTempTableName);
    }
}
