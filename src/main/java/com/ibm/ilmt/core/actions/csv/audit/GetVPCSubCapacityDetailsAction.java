/*
 * Supplies the VPC sub-capacity query to the capacity-details base class, passing its five
 * constructor arguments straight through. Only getLicenseForReport is overridden here; it reads
 * the table names, dates and group id from fields the base constructor sets.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.beans.csv.RvuSubCapacityCsvBean;
import com.ibm.ilmt.core.dao.reports.IBMAuditSnapshotDAO;

import java.util.Date;
import java.util.List;

public class GetVPCSubCapacityDetailsAction extends GetCapacityDetailsActionFromRVUAbstract {

    public GetVPCSubCapacityDetailsAction(final String hwmTableName, final long computerGroupId, final Date startDate,
            final Date endDate, final String auditTempTableName)
    {
        super(hwmTableName, computerGroupId, startDate, endDate, auditTempTableName);
    }

    @Override
    List<RvuSubCapacityCsvBean> getLicenseForReport() throws IBMSlmException {
        IBMAuditSnapshotDAO dao = DAOFactory.getOrCreate(IBMAuditSnapshotDAO.class);
        return dao.getLicenseUseForVPCSubReport(hwmTableName, startDate, endDate, computerGroupId, auditTempTableName);
    }

}
