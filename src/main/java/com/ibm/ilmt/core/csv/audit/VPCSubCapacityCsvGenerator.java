/*
 * Loads the VPC sub-capacity audit rows by passing the generator's table name, computer group,
 * date range and temp table to a details action, which runs under read-uncommitted isolation
 * before its beans are returned.
 */
package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.actions.csv.audit.GetVPCSubCapacityDetailsAction;
import com.ibm.ilmt.core.beans.csv.RvuSubCapacityCsvBean;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VPCSubCapacityCsvGenerator extends AbstractRvuSubCapacityCsvGenerator
{

    /**
     * Passed to the parent constructor instead of a caller-supplied name, so every instance
     * carries this same name.
     */
    private static final String GENERATOR_NAME = "vpc_capacity";

    public VPCSubCapacityCsvGenerator(Locale locale, String encoding, boolean isWindows, String hwmTableName, long computerGroupId, Date startDate, Date endDate, TimeZone timeZone,
        Long sessionId, String auditTempTableName)
    {
        super(locale, encoding, isWindows, hwmTableName, computerGroupId, startDate, endDate, timeZone, sessionId, GENERATOR_NAME, auditTempTableName);
    }

    @Override
    protected List<RvuSubCapacityCsvBean> loadTableData() throws IBMSlmException
    {

        GetVPCSubCapacityDetailsAction action =
            new GetVPCSubCapacityDetailsAction(hwmTableName, computerGroupId, startDate, endDate, auditTempTableName);
        // Read-uncommitted isolation lets the query see rows from transactions that have not
        // committed. The action must execute before getBeans is called, because execution is what
        // fills the beans.
        action.executeWithChosenIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);

        return action.getBeans();

    }

}
