package com.ibm.ilmt.core.aggregation.reaggregation;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.aggregation.IBMAggregationHandler;
import com.ibm.ilmt.core.aggregation.utils.IBMAggregationStatistics;
import com.ibm.ilmt.core.bl.aggregation.AggrPendingBO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggrPendingDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.dao.aggregation.LastDatesDAO;
import com.ibm.ilmt.core.dao.forlmt.ComputerGroupDAO;
import com.ibm.ilmt.core.util.aggregation.AggregationType;
import com.ibm.ilmt.core.util.aggregation.IBMRaggrProgressStatus;
import com.ibm.ilmt.core.util.aggregation.IBMReaggregationProgress;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class IBMReaggregationHandler {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = IBMReaggregationHandler.class.getName();

    private final Date startDate;
    private final Set<IBMAggregationGroup> groups;
    private final boolean onDemand;
    private IBMAggregationStatistics statistics;
    private Set<AggregationType> typeToAggregate = AggregationType.allTypes;
    // requests are calculated in prepareReaggregation and then used in run methods
    Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> requests = null;

    public IBMReaggregationHandler(Date startDate, Set<IBMAggregationGroup> groups, boolean onDemand) {
        this.startDate = startDate;
        this.groups = groups;
        this.onDemand = onDemand;
    }

    /**
     * Prepare reaggregation for selected aggregation type, change ready status for progress bar
     * 
     * @param typeToAggregate
     *            - requested aggregation type
     * @return total days to recalculate per computer group (for progress bar)
     * @throws IBMSlmException
     *             if preparing of reaggregation fails
     */
    public Map<Long, IBMRaggrProgressStatus> prepareReaggregation(Set<AggregationType> typeToAggregate)
            throws IBMSlmException {
        this.typeToAggregate = typeToAggregate;
        return prepareReaggregation();
    }

    /**
     * Prepare reaggregation for all possible aggregation types, change ready status for progress bar
     * 
     * @return total days to recalculate per computer group (for progress bar)
     * @throws IBMSlmException
     *             if reaggregation preparing fails
     */
    public Map<Long, IBMRaggrProgressStatus> prepareReaggregation() throws IBMSlmException {
        Map<Long, IBMRaggrProgressStatus> progress = null;

        LT.performanceInfo("IBMReaggregationHandler->runReaggregation START");

        if (!onDemand) {
            // When not on demand, process ICP reaggregation requests first.
            runIcpReaggregation();
        }

        try {
            requests = getReaggregationRequests(startDate, groups);
        } finally {
            if (onDemand) {
                if (requests != null && requests.size() > 0) {
                    // Initialize progress status of all computer groups containing reaggregation requests.
                    progress = initializeRecalculationProgress(requests);
                } else {
                    // No reaggregation requests - remove progress for all computer groups.
                    for (IBMAggregationGroup g : groups) {
                        IBMReaggregationProgress.removeProgress(g.getComputerGroupId());
                    }
                }
            }
        }

        // log the reaggregation information
        printInfo(requests);

        LT.performanceInfo("IBMReaggregationHandler->runReaggregation END");

        return progress;
    }

    /**
     * Runs reaggregation
     * 
     * @throws IBMSlmException
     *             if reaggregation fails
     */
    public void runReaggregation() throws IBMSlmException {
        LT.performanceInfo("IBMReaggregationHandler->runReaggregation START");

        if (requests != null && requests.size() > 0) {
            IBMAggregationHandler ah = new IBMAggregationHandler(requests, statistics);
            ah.setReaggregationOnDemand(onDemand);
            // run calculations for selected types
            ah.runCalculations(typeToAggregate);
            statistics = ah.getAggregationStats();
        }

        LT.performanceInfo("IBMReaggregationHandler->runReaggregation END");
    }

    public void runIcpReaggregation() throws IBMSlmException {
        LT.performanceInfo("IBMReaggregationHandler->runIcpReaggregation START");

        Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> requests = getIcpReaggregationRequests();

        printInfo(requests);

        IBMAggregationHandler ah = new IBMAggregationHandler(requests);
        ah.setSimplifiedReaggregation(true);
        ah.runCalculations(AggregationType.subcapTypes);
        statistics = ah.getAggregationStats();

        LT.performanceInfo("IBMReaggregationHandler->runIcpReaggregation END");
    }


    /**
     * Initialize recalculation progress for each computer group containing reaggregation requests.
     * 
     * @param requests
     *            reaggregation requests for all computer groups
     * @return Total days to recalculate per computer group.
     */
    private Map<Long, IBMRaggrProgressStatus> initializeRecalculationProgress(
            Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> requests) {

        Map<Long, IBMRaggrProgressStatus> totalDaysToRecalculatePerComputerGroup = new HashMap<>();

        // Initialize progress for all computer groups containing reaggregation requests for any aggregation type.
        for (IBMAggregationGroup g : requests.keySet()) {

            Date startDate = null;
            Date endDate = null;
            Set<AggregationType> typesToReaggr = new HashSet<>();

            for (AggregationType t : requests.get(g).keySet()) {
                ReaggregationRequest rr = requests.get(g).get(t);

                // Aggregation request for selected aggregation type
                // should be included into progress scheduling only in case if it contains products to recalculate.
                if (rr != null
                        && (rr.getProductIds().size() > 0 || rr.getProductsWithMetrics().size() > 0)) {
                    if (startDate == null) {
                        startDate = rr.getStartDate();
                    } else if (rr.getStartDate().before(startDate)) {
                        startDate = rr.getStartDate();
                    }

                    if (endDate == null) {
                        endDate = rr.getEndDate();
                    } else if (rr.getEndDate().after(endDate)) {
                        endDate = rr.getEndDate();
                    }

                    typesToReaggr.add(t);
                }
            }

            if (typesToReaggr.size() == 0) {
                IBMReaggregationProgress.removeProgress(g.getComputerGroupId());
            } else {
                IBMRaggrProgressStatus status = IBMReaggregationProgress.scheduleReaggregation(
                        g.getComputerGroupId(), startDate, endDate, typesToReaggr);

                totalDaysToRecalculatePerComputerGroup.put(g.getComputerGroupId(), status);
            }
        }

        return totalDaysToRecalculatePerComputerGroup;
    }

    /**
     * Returns Map of AggregationGroup to Map of Aggregation Type to ReAggregation Request.
     * 
     * <p>
     * Tables are locked here. Please keep in mind the possibility of deadlocks.
     * </p>
     */
    public Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> getReaggregationRequests(Date startDate,
            Set<IBMAggregationGroup> reportGroups) throws IBMSlmException {
        LT.performanceInfo("IBMReaggregationHandler->getReaggregationRequests START");

        synchronized (IBMReaggregationHandler.class) {

            ITransactionManager manager = TransactionManagerFactory.getTransactionManager();
            try {
                manager.begin();

                // *lock tables manually so no other instance of scanner can access them
                Connection conn = ((DatabaseTransaction) manager.getTransaction()).getConnection();
                try {
                    DBUtility.lockTableTryMultipleTimes(conn, " ibm.aggr_pending_running ", 4, true);
                } catch (Exception e) {
                    // ignore the rest of exception
                }

                // Remove previous leftovers if present
                AggrPendingBO.dropOrTrimAggrPendingIfAggregationWasNotRunYet();

                manager.commit(); // commit immediately

                // Copy aggr_pending into aggr_pending_running
                AggrPendingBO.populateRunningTable(startDate, reportGroups);
                manager.commit(); // commit immediately

                if (reportGroups == null) {
                    reportGroups = DAOFactory.getOrCreate(ComputerGroupDAO.class).fetchGeneralGroupsFromAggrRunning();
                }
                Map<Long, IBMAggregationGroup> groupMap = new HashMap<>();
                for (IBMAggregationGroup g : reportGroups) {
                    groupMap.put(g.getComputerGroupId(), g);
                }

                Map<Long, Map<AggregationType, Long>> lastDatesMap = DAOFactory.getOrCreate(LastDatesDAO.class)
                        .findAllLastDatesForReaggregation();

                List<AggrPendingBO> aggrPendingsList = AggrPendingBO.findAllForReaggregation(reportGroups);

                // updateMap: Long lastAggregatedDateForGroup (aggregation end date) -> list of aggrPendingBos affected.
                // UPDATE: change end dates for all records from Last Aggregation dates (one update per an end date). We
                // don't want each pending record to have end date from aggr_pending table.
                Map<Long, Set<Long>> endTimeMap = new HashMap<>();

                // Set data directly into requests
                Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> result = new HashMap<>();
                for (AggrPendingBO bo : aggrPendingsList) {
                    if (!checkIfBoIsProcessed(bo, lastDatesMap)) {
                        continue;
                    }

                    setProperEndTimeInUpdateMap(bo, lastDatesMap, endTimeMap);

                    /*
                     * UPDATE: Check if last aggregation date is <= start date. If start date is > last aggregation date,
                     * there is absolutely no data to recalculate and we can ignore this row in aggr_pending.
                     */
                    AggregationType boAggrType = MetricType.getInstanceByValue(bo.getMetricId()).getAggregationType();
                    if (!ILMTCoreSettings.getInstance()
                            .isAggregationOutputTableCreatedForComputerGroup(bo.getGroupId())) {
                        continue;
                    }

                    Date lastDate = new Date(lastDatesMap.get(bo.getGroupId()).get(boAggrType));
                    // skip bo if last aggregation date is before start date
                    if (lastDate.before(bo.getStartDate())) {
                        LT.warning(
                                "IBMReaggregationHandler->getReaggregationRequests Last date is before start date ! Group: "
                                        + bo.getGroupId() + " metric " + bo.getMetricId());
                        continue;
                    }

                    Map<AggregationType, ReaggregationRequest> aggrMap = result.get(groupMap.get(bo.getGroupId()));
                    if (aggrMap == null) {
                        aggrMap = new HashMap<>();
                        result.put(groupMap.get(bo.getGroupId()), aggrMap);
                    }

                    ReaggregationRequest request = aggrMap.get(boAggrType);
                    if (request == null) {
                        request = new ReaggregationRequest();
                        request.setEndDate(lastDate);
                        aggrMap.put(boAggrType, request);
                    }

                    // Set the earliest date as reaggregation start date
                    request.updateStartDate(bo.getStartDate());

                    if (boAggrType.equals(AggregationType.OTHER)) {
                        request.addProductMetric(bo.getProductId(), bo.getMetricId());
                    } else {
                        request.addProductId(bo.getProductId());
                    }
                }

                // now go through update commands for aggr_pending & aggr_pending_running depending on the
                // groupDate
                // This has to be ran in the same transaction!
                for (Long time : endTimeMap.keySet()) {
                    Date endDate = new Date(time.longValue());
                    DAOFactory.getOrCreate(IBMAggrPendingDAO.class)
                            .updateEndDateDuringReaggregation(endDate, endTimeMap.get(time));
                }

                manager.commit(); // commit immediately

                // remove invalid aggr_pending records
                AggrPendingBO.removeInvalidPendingRecords();

                manager.commit(); // commit immediately

                return result;

            } catch (TransactionException e) {
                LT.error(CLASS_NAME, "getReaggregationRequests()", e);
                manager.rollback();
                throw new IBMSlmException("CODDB2005E");
            } finally {
                manager.end();

                LT.performanceInfo("IBMReaggregationHandler->getReaggregationRequests END");
            }
        }
    }

    public Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> getIcpReaggregationRequests()
            throws IBMSlmException {

        final String METHOD = "getIcpReaggregationRequests";
        LT.performanceInfo("IBMReaggregationHandler->getIcpReaggregationRequests START");

        synchronized (IBMReaggregationHandler.class) {

            ITransactionManager manager = TransactionManagerFactory.getTransactionManager();
            try {
                manager.begin();

                // *lock tables manually so no other instance of scanner can access them
                Connection conn = ((DatabaseTransaction) manager.getTransaction()).getConnection();
                try {
                    DBUtility.lockTableTryMultipleTimes(conn, " adm.aggr_pending_icp ", 4, true);
                } catch (Exception e) {
                    // ignore the rest of exception
                }

                // Remove previous leftovers if present
                AggrPendingBO.dropOrTrimAggrPendingIcpIfAggregationWasNotRunYet();

                // Remove pending records that are already in aggr_pending - they will be included into queries for
                // recalculation and there would be overlap between aggr_pending and aggr_pending_icp records
                AggrPendingBO.dropAggrPendingIcpIfAlreadyInAggrPending();

                Set<IBMAggregationGroup> groups = DAOFactory.getOrCreate(ComputerGroupDAO.class)
                        .fetchGroupsFromIcpAggr();

                Map<Long, IBMAggregationGroup> groupMap = new HashMap<>();
                for (IBMAggregationGroup g : groups) {
                    groupMap.put(g.getComputerGroupId(), g);
                }

                Map<Long, Map<AggregationType, Long>> lastDatesMap = DAOFactory.getOrCreate(LastDatesDAO.class)
                        .findAllLastDatesForReaggregation();

                List<IBMAggrPendingDAO.AggrPendingVO> aggrPendings = DAOFactory.getOrCreate(IBMAggrPendingDAO.class)
                        .findAllForIcpReaggregation(groupMap.values());

                // Set data directly into requests
                Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> result = new HashMap<>();
                for (IBMAggrPendingDAO.AggrPendingVO vo : aggrPendings) {
                    AggregationType voAggrType = MetricType.getInstanceByValue(vo.getMetricId()).getAggregationType();

                    // TODO: if OTHER aggregation type is requested in the future for ICP recalculation then we will need
                    // to set other start_date for "Other" pending records depending on last date of "Other" aggregation
                    // and we will need to create maps for saving imrMetrics
                    vo.setEndDate(new Date(lastDatesMap.get(vo.getGroupId()).get(voAggrType)));

                    if (!AggregationType.subcapTypes.contains(voAggrType) || !ILMTCoreSettings.getInstance()
                            .isAggregationOutputTableCreatedForComputerGroup(vo.getGroupId())) {
                        LT.warning(CLASS_NAME, METHOD, "Unsupported aggregation type for ICP recalculation: "
                                + voAggrType);
                        continue;
                    }

                    Map<AggregationType, ReaggregationRequest> aggrMap = result.computeIfAbsent(
                            groupMap.get(vo.getGroupId()),
                            g -> new HashMap<>());

                    ReaggregationRequest request = aggrMap.computeIfAbsent(voAggrType, t -> new ReaggregationRequest());

                    request.updateStartDate(vo.getStartDate());
                    request.setEndDate(vo.getEndDate());
                    request.addProductId(vo.getProductId());
                }

                // Now go through update commands for aggr_pending_icp depending on the groupDate
                Map<Date, Set<Long>> endTimeMap = aggrPendings.stream().collect(
                        Collectors.groupingBy(
                                IBMAggrPendingDAO.AggrPendingVO::getEndDate,
                                Collectors.mapping(
                                        DAO.PersistentVO::getOid,
                                        Collectors.toSet())));

                // This has to be ran in the same transaction!
                for (Date time : endTimeMap.keySet()) {
                    DAOFactory.getOrCreate(IBMAggrPendingDAO.class)
                            .updateEndDateDuringReaggregationForIcp(time, endTimeMap.get(time));
                }

                manager.commit(); // commit immediately
                return result;
            } catch (TransactionException e) {
                LT.error(CLASS_NAME, METHOD, e);
                manager.rollback();
                throw new IBMSlmException("CODDB2005E");
            } finally {
                manager.end();

                LT.performanceInfo("IBMReaggregationHandler->getIcpReaggregationRequests END");
            }
        }
    }

    private void printInfo(Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> requests) {
        if (LT.isDebugLoggingMode() || LT.isPerformanceLogsEnabled()) {
            StringBuilder b = new StringBuilder();
            for (IBMAggregationGroup group : requests.keySet()) {
                for (AggregationType type : requests.get(group).keySet()) {
                    ReaggregationRequest request = requests.get(group).get(type);
                    b.append("\n");
                    b.append(type);
                    b.append(" aggregation for group id=");
                    b.append(group.getComputerGroupId());
                    b.append(", start date=" + request.getStartDate());
                    if (request.getProductsWithMetrics().size() > 0) {
                        b.append(", getProductsWithMetrics: {");
                        boolean first = true;
                        for (Pair<Long, Short> pair : request.getProductsWithMetrics()) {
                            if (first)
                                first = false;
                            else
                                b.append(",");
                            b.append(pair.getLeft());
                            b.append(":");
                            b.append(pair.getRight());

                        }
                        b.append("}");
                    } else {
                        b.append(", products: {");
                        boolean first = true;
                        for (Long productId : request.getProductIds()) {
                            if (first)
                                first = false;
                            else
                                b.append(",");
                            b.append(productId);
                        }
                        b.append("}");
                    }
                }
            }

            LT.performanceInfo(CLASS_NAME, "getReaggregationRequests", b.toString());
        }
    }

    public IBMAggregationStatistics getReaggregationStats() {
        return statistics;
    }

    /**
     * Returns false if there is some faulty data in aggr_pending.
     */
    private boolean checkIfBoIsProcessed(AggrPendingBO bo, Map<Long, Map<AggregationType, Long>> lastDatesMap)
            throws IBMSlmException {
        if (lastDatesMap.get(bo.getGroupId()) == null
                || lastDatesMap.get(bo.getGroupId()).get(
                        MetricType.getInstanceByValue(bo.getMetricId()).getAggregationType()) == null) {
            // Save to delete what is already processed.
            bo.deleteDuringReaggregation();

            LT.warning(
                    "IBMReaggregationHandler->checkIfBoIsProcessed: Removing aggr pending running due to empty last aggr date for group: "
                            + bo.getGroupId() + " metric: " + bo.getMetricId());

            return false;

        } else if (DateUtil.getTimeInMilisFromDateWithTrimedHours(bo.getStartDate()) > DateUtil
                .getTimeInMilisFromDateWithTrimedHours(bo.getEndDate())) {

            bo.deleteDuringReaggregation();
            LT.warning(
                    "IBMReaggregationHandler->checkIfBoIsProcessed: Removing aggr pending running, start_date is greater than end_date, group: "
                            + bo.getGroupId() + " metric: " + bo.getMetricId());
            return false;
        }
        return true;
    }

    /*
     * This should be ran only after we checked that there is potentially some aggregation to be ran
     */
    private void setProperEndTimeInUpdateMap(AggrPendingBO bo, Map<Long, Map<AggregationType, Long>> lastDatesMap,
            Map<Long, Set<Long>> endTimeMap) {
        // Group the aggr_pending_running with records we will update (set proper end date in memory)
        // This can be later converted into one update per endDate (or aggregationType)
        Long endDateInMilis = lastDatesMap.get(bo.getGroupId())
                .get(MetricType.getInstanceByValue(bo.getMetricId()).getAggregationType());

        Set<Long> boIds = endTimeMap.computeIfAbsent(endDateInMilis, x -> new HashSet<>());

        bo.setEndDate(new Date(endDateInMilis.longValue()));
        boIds.add(bo.getOid());
    }
}
