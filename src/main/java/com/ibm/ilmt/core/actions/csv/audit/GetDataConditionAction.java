/*
 * Action that gathers the data state behind an audit report. For each requested metric type it
 * records the last aggregated day of the chosen computer group, and it also records the current
 * PVU table version. Callers set the group and metric types, run the action, then read the results
 * from the getters.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.vut.VUTBO;
import com.ibm.ilmt.core.dao.aggregation.LastDatesDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetDataConditionAction extends AbstractAction {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static final String CLASSNAME = GetDataConditionAction.class
            .getName();

    /**
     * Keyed by metric id; a metric with no aggregation record maps to null instead of being left
     * out.
     */
    private Map<Short, Date> aggregationStatus = new HashMap<Short, Date>();

    private Date pvuTableVersion = null;

    /**
     * Stays -1 until setComputerGroupId is called, and is queried as is.
     */
    private long computerGroupId = -1l;

    /**
     * Defaults to empty, so without setMetricTypes the action fills only the PVU version.
     */
    private Set<MetricType> metricTypes = new HashSet<MetricType>();

    @Override
    protected void doAction() throws IBMSlmException {
        LT.enter(CLASSNAME, "doAction");

        // Entries go into the same map on each run, so a repeated run overwrites matching metric
        // ids and keeps the others.
        for (MetricType metric : metricTypes) {
            aggregationStatus.put(metric.getId(), getAggregationStatus(metric));
        }
        pvuTableVersion = VUTBO.getVUTVersion();
        LT.exit(CLASSNAME, "doAction");
    }

    private Date getAggregationStatus(MetricType metricType)
            throws IBMSlmException {
        LastDatesDAO lastDatesDAO = DAOFactory
                .getOrCreate(LastDatesDAO.class);
        LastDatesDAO.LastDateVO vo = lastDatesDAO.findLastDateForMetric(computerGroupId,
                metricType.getId());
        // No record for the group and metric yields null instead of an exception.
        return (vo == null ? null : (vo.getLastAggregatedDay()));
    }

    public void setComputerGroupId(long computerGroupId) {
        this.computerGroupId = computerGroupId;
    }

    public void setMetricTypes(Set<MetricType> metricTypes) {
        // The given set is kept by reference and iterated only when doAction runs.
        this.metricTypes = metricTypes;
    }

    public Map<Short, Date> getAggregationStatus() {
        return aggregationStatus;
    }

    public Date getPvuTableVersion() {
        return pvuTableVersion;
    }

}
