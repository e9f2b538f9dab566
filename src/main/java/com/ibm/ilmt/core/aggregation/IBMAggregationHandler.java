/*
 * Runs IBM metric aggregation and reaggregation by building SchedulerService thread pools and
 * submitting one task per aggregation group and type. runCalculations picks one of three paths:
 * on-demand reaggregation, which waits while an import run holds a static flag; reaggregation of
 * the request map given to the constructor; or regular aggregation up to the current GMT day or a
 * requested end date. Each path first rebuilds a temporary virtual hierarchy table when
 * subcapacity types are requested. It then submits subcapacity, install-instance and other tasks,
 * and runs flex point tasks only after those finish. Tasks for the same group and mutex group
 * receive one shared lock object from a static map. The setters must be called before
 * runCalculations.
 */
package com.ibm.ilmt.core.aggregation;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.util.DatabaseTransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.aggregation.dao.AggregatedMetricTempDAO;
import com.ibm.ilmt.core.aggregation.reaggregation.ReaggregationRequest;
import com.ibm.ilmt.core.aggregation.tasks.BundlesAggregationTask;
import com.ibm.ilmt.core.aggregation.tasks.InstallInstancesAggregationTask;
import com.ibm.ilmt.core.aggregation.tasks.OtherIBMAggregationTask;
import com.ibm.ilmt.core.aggregation.tasks.SubcapacityAggregationTask;
import com.ibm.ilmt.core.aggregation.tasks.SubcapacitySimplifiedAggregationTask;
import com.ibm.ilmt.core.aggregation.tasks.WaitForFlexPointCalculations;
import com.ibm.ilmt.core.aggregation.utils.CommonAggregatorUtility;
import com.ibm.ilmt.core.aggregation.utils.IBMAggregationStatistics;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.dao.aggregation.IBMCommonAggregationUtility;
import com.ibm.ilmt.core.dao.aggregation.LastDatesDAO;
import com.ibm.ilmt.core.dao.hwinventory.VMDAO;
import com.ibm.ilmt.core.scheduler.SchedulerService;
import com.ibm.ilmt.core.scheduler.Task;
import com.ibm.ilmt.core.scheduler.impl.SchedulerServiceImpl;
import com.ibm.ilmt.core.util.aggregation.AggregationType;
import com.ibm.ilmt.core.util.aggregation.IBMReaggregationProgress;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IBMAggregationHandler {

    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    /**
     * Names given to the scheduler pools: one for regular aggregation, one for reaggregation of a
     * request map, and one for on-demand reaggregation, whose pool is kept in a static field
     * between runs.
     */
    private static final String POOL_NAME_AGGR = "ImportAggregation";
    private static final String POOL_NAME_REAGGR = "ImportReaggregation";
    private static final String POOL_NAME_REAGGR_ON_DEMAND = "ReaggregationOnDemand";
    /**
     * Thread limit used when the max*Threads setting is absent. getPoolSize also caps it by the
     * number of database cores, so 4 cores with this default give 4 threads.
     */
    private static final int POOL_SIZE_MAX_DEFAULT = 16;

    /**
     * Default for the sizeOfNodesBucketInAggregation setting, which is passed only to subcapacity
     * tasks.
     */
    private static final int NODES_BUCKET_SIZE = 100000;
    /**
     * Milliseconds each polling loop sleeps while it waits for an import run or for on-demand
     * tasks. The field is public and not final, so other code can change it.
     */
    public static int SLEEP_PERIOD = 1000;


    /**
     * Prefixes passed to the tasks for their log output. Reaggregation tasks all use REAGGR,
     * whatever their type.
     */
    private static final String LOG_PREFIX_FLEX_AGGR = "FLEX_AGGR";
    private static final String LOG_PREFIX_AGGR = "AGGREGATION";
    private static final String LOG_PREFIX_INSTALL_INSTANCES_AGGR = "INSTALL_INSTANCES_AGGREGATION";
    private static final String LOG_PREFIX_OTHER_AGGR = "OTHER_AGGREGATION";
    private static final String LOG_PREFIX_REAGGR = "REAGGR";
    private static final String CLASS_NAME = IBMAggregationHandler.class.getName();

    /**
     * Statistics object handed to every submitted task. It is the caller's own object when one was
     * given to the constructor.
     */
    private IBMAggregationStatistics aggregationStats;
    private boolean reaggregationOnDemand = false;
    private boolean simplifiedReaggregation = false;
    /**
     * Static, so it is shared by all handler instances. It maps each group to one lock object per
     * mutex group number of an aggregation type. Aggregation and reaggregation tasks that receive
     * the same object can serialise on it. Entries are only ever added, never removed.
     */
    private static Map<IBMAggregationGroup, Map<Integer, Object>> mutexMap = new ConcurrentHashMap<IBMAggregationGroup, Map<Integer, Object>>();
    /**
     * True exactly when a request map was supplied. In that case a non-on-demand run reaggregates
     * instead of aggregating.
     */
    private final boolean recalculationMode;
    /**
     * For each group and type, the products and date range to recompute. It is null for plain
     * aggregation.
     */
    private final Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> reaggregationRequest;
    
    /**
     * Keeps the caller's statistics object, or creates one when null, so getAggregationStats never
     * returns null.
     */
    public IBMAggregationHandler(Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> reaggregationRequest, IBMAggregationStatistics aggregationStats){
        this.reaggregationRequest = reaggregationRequest;
        this.recalculationMode = reaggregationRequest != null;
        this.aggregationStats = aggregationStats == null ? new IBMAggregationStatistics() : aggregationStats;
    }

    /**
     * Same as the two-argument constructor, but always with fresh statistics.
     */
    public IBMAggregationHandler(Map<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> reaggregationRequest) {
        this.reaggregationRequest = reaggregationRequest;
        this.recalculationMode = reaggregationRequest != null;
        this.aggregationStats = new IBMAggregationStatistics();
    }

    /**
     * This method needs to be called after creating instance of
     * <code>IBMAggregationHandler</code> when it is used to perform
     * reaggregation.
     * 
     * @param reaggregationOnDemand
     *            <code>true</code> if this reaggregation was initiated from UI.
     */
    public void setReaggregationOnDemand(boolean reaggregationOnDemand) {
        this.reaggregationOnDemand = reaggregationOnDemand;
    }

    /**
     * This method needs to be called after creating instance of
     * <code>IBMAggregationHandler</code> when it is used to perform
     * reaggregation.
     * 
     * @param simplifiedReaggregation
     *            <code>true</code> if only PVU and VPC metrics should be
     *            reaggregated in the simplified way.
     */
    public void setSimplifiedReaggregation(boolean simplifiedReaggregation) {
        this.simplifiedReaggregation = simplifiedReaggregation;
    }

    /**
     * With no request map, runCalculations performs plain aggregation.
     */
    public IBMAggregationHandler() {
        this(null);
    }

    /**
     * Method for getting aggregated table name for specified table of raw data
     * according to aggregation parameters. <br/>
     * 
     * 
     * @param rawTable
     *            Base name of raw table.
     * @param parameters
     *            Aggregation parameters.
     * @return Name of suitable table or <code>null</code> if target table
     *         doesn't exists.
     * 
     * @see IBMAggregatedDAO#getTableNameForAggregation(String,
     *      IBMAggregationGroup, AggregationType, boolean)
     */
    public static String getAggregatedTableName(String rawTable, AggregationParameters parameters) {
        // Delegates to the DAO, passing the group, the type and the reaggregation flag read from
        // parameters.
        return IBMAggregatedDAO.getTableNameForAggregation(rawTable, parameters.getGroup(), parameters.getType(),
                parameters.isReaggregation());
    }

    /**
     * Method for getting aggregated table name for specified table of raw data
     * according to specified parameters. <br/>
     * 
     * 
     * @param rawTable
     *            Name of raw table.
     * @param group
     *            Aggregation group for which table should be get.
     * @param type
     *            Type of aggregation.
     * @param isReaggregation
     *            <code>true</code> if table is used during reaggregation or
     *            <code>false</code> otherwise.
     * @return Name of suitable table or <code>null</code> if target table
     *         doesn't exists.
     * 
     * @see IBMAggregatedDAO#getTableNameForAggregation(String,
     *      IBMAggregationGroup, AggregationType, boolean)
     */
    public static String getAggregatedTableName(String rawTable, IBMAggregationGroup group, AggregationType type,
            boolean isReaggregation) {
        return IBMAggregatedDAO.getTableNameForAggregation(rawTable, group, type, isReaggregation);
    }

    /**
     * Static flag set while a non-on-demand run is in progress in any instance. On-demand
     * reaggregation polls it before starting.
     */
    private static boolean importRunning = false;
    /**
     * Types this instance works on. It defaults to all types and can be narrowed through
     * runCalculations(Set).
     */
    private Set<AggregationType> typeToAggregate = AggregationType.allTypes;
    /**
     * When set, aggregation uses this date as its end instead of the current GMT day.
     */
    private Date requestedEndDate = null;
    /**
     * Never changed in this class. As a result, a group's last aggregated day is itself recomputed
     * rather than skipped.
     */
    private boolean reaggregateLastAggregatedDay = true;


    public void setRequestedEndDate(Date requestedEndDate) {
        this.requestedEndDate = requestedEndDate;
    }

    /**
     * Stores the type set before running. The set stays in effect for later calls on the same
     * instance.
     */
    public void runCalculations(Set<AggregationType> typeToAggregate) throws IBMSlmException {
        this.typeToAggregate = typeToAggregate;
        runCalculations();
    }

    /**
     * Chooses the path from the flags set before the call. IBMSlmException is logged and rethrown,
     * so the END performance line is written only when the run succeeds.
     */
    public void runCalculations() throws IBMSlmException {

        LT.performanceInfo("IBMAggregationHandler->runCalculations START");

        Date currentDate;

        // The end date is computed even on the reaggregation paths, but only aggregate uses it.
        // Without a requested date, a run at 15:30 GMT uses 00:00 GMT of that same day.
        if (requestedEndDate != null) {
            currentDate = requestedEndDate;
        } else {
            Calendar gmtCal = DateUtil.gmtCalendar();

            DateUtil.trimHours(gmtCal);
            currentDate = gmtCal.getTime();
        }

        try {

            // On-demand runs never set the flag. They only wait until no import run holds it, then
            // add their tasks to the shared static pool.
            if (reaggregationOnDemand) {
                // Polls every SLEEP_PERIOD ms. An interrupt is logged and the wait simply
                // continues.
                while (importRunning) {
                    try {
                        Thread.sleep(SLEEP_PERIOD);
                    } catch (InterruptedException e) {
                        LT.error("runCalculations:" + e.getLocalizedMessage());
                    }
                }
                reaggregateOnDemand();
            } else {
                // Marks an import run, so on-demand requests that arrive meanwhile wait for it.
                importRunning = true;
                if (recalculationMode) {
                    reaggregate();
                } else {
                    aggregate(currentDate);
                }
            }
        } catch (IBMSlmException e) {
            LT.error("runCalculations", e);
            throw e;
        } finally {
            // Only the path that set the flag clears it, and it does so even when the run throws.
            if (!reaggregationOnDemand) {
                importRunning = false;
            }
        }

        LT.performanceInfo("IBMAggregationHandler->runCalculations END");

    }

    public IBMAggregationStatistics getAggregationStats() {
        return aggregationStats;
    }

    /**
     * Rebuilds the hierarchy table before scheduling, because the subcapacity tasks run
     * afterwards. Any exception is logged and rethrown unchanged.
     */
    private void aggregate(Date currentDate) throws IBMSlmException {

        try {
            refreshTempTableWithFullVirtualHierarchy();
            runAggregationTasks(currentDate);
        } catch (Exception e) {
            LT.error(CLASS_NAME, "aggregate", e);
            throw e;
        }
    }

    /**
     * Pool for on-demand reaggregation. It is created lazily and kept across runs, so later
     * on-demand requests submit into the same pool until waitForTheReAggrOnDemandToFinish releases
     * it.
     */
    private static SchedulerService reaggregateOnDemandScheduler;

    /**
     * Blocks until every task in the on-demand pool has run at least once, polling every
     * SLEEP_PERIOD ms. It then shuts the pool down, clears the field so the next on-demand run
     * builds a new pool, and recreates the progress map. Does nothing when no on-demand pool
     * exists.
     */
    public static void waitForTheReAggrOnDemandToFinish() {
        if (reaggregateOnDemandScheduler != null) {

            if (reaggregateOnDemandScheduler.allTasksRunAtLeastOnce() == false) {

                LT.info("Import calculation task need to wait for the recalculation on demand to finish");

                try {
                    Thread.sleep(SLEEP_PERIOD);
                } catch (InterruptedException e) {
                    LT.error("waitForTheReAggrOnDemandToFinish:" + e.getLocalizedMessage());
                }
                while (reaggregateOnDemandScheduler.allTasksRunAtLeastOnce() == false) {

                    try {
                        Thread.sleep(SLEEP_PERIOD);
                    } catch (InterruptedException e) {
                        LT.error("waitForTheReAggrOnDemandToFinish:" + e.getLocalizedMessage());
                    }
                }

                LT.info("Recalculation on demand completed.");

            }

            // Shutdown and reset happen even when no wait was needed.
            reaggregateOnDemandScheduler.shutdown();
            reaggregateOnDemandScheduler = null;

            IBMReaggregationProgress.recreateMap();

        }
    }

    /**
     * Unlike reaggregate, it does not wait for its tasks. They run in the shared static pool while
     * per-group WaitForFlexPointCalculations threads handle flex point work, and completion is
     * awaited only by waitForTheReAggrOnDemandToFinish.
     */
    private void reaggregateOnDemand() throws IBMSlmException {
        final String METHOD = "reaggregateOnDemand";

        LT.enter(CLASS_NAME, METHOD);

        refreshTempTableWithFullVirtualHierarchy();
        if (reaggregateOnDemandScheduler == null) {
            reaggregateOnDemandScheduler = newAggrPool(POOL_NAME_REAGGR_ON_DEMAND, "maxReaggregationThreads");
            // Configured only when the pool is first created. Later on-demand runs reuse the
            // already configured pool.
            reaggregateOnDemandScheduler.onlyRunOnceActions(true);
        }
        reaggregateCommonPart(reaggregateOnDemandScheduler, true);

        LT.exit(CLASS_NAME, METHOD);
    }

    private void refreshTempTableWithFullVirtualHierarchy() throws IBMSlmException {

        // Needed only when at least one subcapacity type is requested; otherwise no transaction is
        // opened.
        if (!Collections.disjoint(typeToAggregate, AggregationType.subcapTypes)) {
            ITransactionManager tm = TransactionManagerFactory.getTransactionManager();
            try {
                // Uses its own transaction, so the table is committed before any task starts
                // reading it.
                tm.begin();

                VMDAO.createTempTableWithFullHierarchy();

                tm.commit();
            } catch (TransactionException e) {
                tm.rollback();
                LT.error("refreshTempTableWithFullVirtualHierarchy", e);

                // Rollback happens first, and end runs in finally for both success and failure.
                throw new IBMSlmException(e);
            } finally {
                tm.end();
            }

        }

    }

    /**
     * Runs in two phases. First the non-flex-point tasks run and are all awaited. Then the
     * collected flex point tasks run in a fresh pool and are awaited too. The finally block shuts
     * down whichever pool sc refers to at that moment.
     */
    private void reaggregate() throws IBMSlmException {
        final String METHOD = "reaggregate";
        LT.enter(CLASS_NAME, METHOD);

        refreshTempTableWithFullVirtualHierarchy();

        SchedulerService sc = null;
        try {
            sc = newAggrPool(POOL_NAME_REAGGR, "maxReaggregationThreads");
            sc.onlyRunOnceActions(true);
            List<Task> flexPointTasks = new ArrayList<Task>();
            // Simplified mode recomputes only PVU and VPC, starting from copies of the aggregated
            // metrics. Otherwise every requested type in the map is scheduled.
            if (simplifiedReaggregation) {
                flexPointTasks = reaggregateIcp(sc);
            }
            else {
                flexPointTasks = reaggregateCommonPart(sc, false);
            }
            // A failed task throws here, so the flex point tasks are never submitted.
            waitToCompleteAllTasks(sc);

            // The first pool is shut down and a new one of the same size is built, so the flex
            // point tasks get their own threads.
            if (flexPointTasks.size() > 0) {
                if (sc != null) {
                    sc.shutdown();
                }
                sc = newAggrPool(POOL_NAME_REAGGR, "maxReaggregationThreads");
                for (Task t : flexPointTasks) {
                    sc.submitTask(t);
                }
                waitToCompleteAllTasks(sc);
            }
        } finally {
            if (sc != null) {
                sc.shutdown();
            }
        }
        LT.exit(CLASS_NAME, METHOD);
    }

    /**
     * Blocks until the pool drains. Any unsuccessful task turns the whole run into an
     * IBMSlmException with a fixed code, whatever the task's own error was.
     */
    private void waitToCompleteAllTasks(SchedulerService sc) throws IBMSlmException {
        sc.waitForAllTasksToFinish();
        if (!sc.allTasksCompletedSucessfully()) {
            LT.error("IBM Reaggregation failed due to unexpected internal error.");
            throw new IBMSlmException("CODDB3013E");
        }
    }

    /**
     * Reads the thread limit from the named setting, defaulting to 16, then caps it through
     * getPoolSize.
     */
    private SchedulerService newAggrPool(String poolName, String propertyName) {
        int poolSize = getPoolSize(ILMTCoreSettings.getInstance().getProperty(propertyName, POOL_SIZE_MAX_DEFAULT));
        return new SchedulerServiceImpl(poolSize, poolName);
    }

    /**
     * Creates the aggregation tables for the requested groups and clears the data about to be
     * recomputed. It then submits one task per group and type, covering the request's products and
     * date range. Types not in typeToAggregate still get a mutex but no task, and entries with a
     * null or empty product list are skipped. Flex point tasks are collected instead of submitted:
     * normally they accumulate across all groups and are returned, while on demand the list
     * restarts for each group and goes to that group's waiter.
     */
    private List<Task> reaggregateCommonPart(SchedulerService sc, boolean onDemand) throws IBMSlmException {
        int nodeBucketSize = ILMTCoreSettings.getInstance().getProperty("sizeOfNodesBucketInAggregation",
                NODES_BUCKET_SIZE);
        // Tables must exist before the old data is cleared and before any task runs.
        IBMAggregatedDAO.checkAndCreateAggregationTables(this.reaggregationRequest.keySet(), true);
        CommonAggregatorUtility.clearDataToBeReaggregated(this.reaggregationRequest);
        List<Task> flexPointTasks = new LinkedList<Task>();

        for (Map.Entry<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> entry : reaggregationRequest
                .entrySet()) {
            if (onDemand) {
                flexPointTasks = new LinkedList<Task>();
            }
            for (AggregationType type : entry.getValue().keySet()) {
                // The mutex is created before the type filter, so the lookups below always find
                // the lock for this group and type.
                ensureThatMutexExists(entry.getKey(), type);
                if (!typeToAggregate.contains(type))
                    continue;
                switch (type) {

                case PVU:
                case RVU:
                case VPC:
                    ReaggregationRequest request = entry.getValue().get(type);
                    if (request.getProductIds() != null && !request.getProductIds().isEmpty()) {
                        // The start date is copied into a DateValue. The task gets the same lock
                        // object for this group and mutex group that regular aggregation uses.
                        sc.submitTask(new SubcapacityAggregationTask(new DateValue(request.getStartDate().getTime()),
                                request.getEndDate(), entry.getKey(), type, request.getProductIds(), aggregationStats,
                                nodeBucketSize, LOG_PREFIX_REAGGR, reaggregationOnDemand, mutexMap.get(entry.getKey())
                                        .get(type.getMutexGroup())));
                    }
                    break;

                case INSTALL_INSTANCES:
                    ReaggregationRequest requestForInstalledInstances = entry.getValue().get(type);
                    if (requestForInstalledInstances.getProductIds() != null
                            && !requestForInstalledInstances.getProductIds().isEmpty()) {
                        sc.submitTask(new InstallInstancesAggregationTask(new DateValue(
                                requestForInstalledInstances.getStartDate().getTime()), requestForInstalledInstances
                                .getEndDate(), entry.getKey(), type, requestForInstalledInstances.getProductIds(),
                                aggregationStats, LOG_PREFIX_REAGGR, reaggregationOnDemand, mutexMap.get(entry.getKey())
                                        .get(type.getMutexGroup())));

                    }
                    break;
                case OTHER:
                    ReaggregationRequest requestForOther = entry.getValue().get(type);
                    // OTHER requests carry product-and-metric pairs instead of product ids.
                    if (requestForOther.getProductsWithMetrics() != null && !requestForOther.getProductsWithMetrics().isEmpty()) {
                        sc.submitTask(new OtherIBMAggregationTask(new DateValue(requestForOther.getStartDate()
                                .getTime()), requestForOther.getEndDate(), entry.getKey(), type, requestForOther
                                .getProductsWithMetrics(), aggregationStats, LOG_PREFIX_REAGGR, reaggregationOnDemand,
                                mutexMap.get(entry.getKey()).get(type.getMutexGroup())));

                    }
                    break;

                case FLEXPOINT:
                    ReaggregationRequest requestForFlexPoint = entry.getValue().get(type);
                    if (requestForFlexPoint.getProductIds() != null && !requestForFlexPoint.getProductIds().isEmpty()) {
                        // Flex point tasks receive no lock object.
                        flexPointTasks.add(new BundlesAggregationTask(
                                new DateValue(requestForFlexPoint.getStartDate().getTime()), requestForFlexPoint
                                        .getEndDate(), entry.getKey(), type, requestForFlexPoint.getProductIds(),
                                aggregationStats, LOG_PREFIX_REAGGR, reaggregationOnDemand));

                    }
                    break;

                default:
                    break;
                }
            }

            // WaitForFlexPointCalculations waits for all other tasks to finish
            // and then executes Flex Point tasks so that it doesn't block the
            // reaggregation threads.
            if (onDemand) {
                // One waiter starts per group, even when its flex point list is empty.
                WaitForFlexPointCalculations waiter = new WaitForFlexPointCalculations();
                waiter.setSchedulerService(sc);
                waiter.setAggregationGroup(entry.getKey());
                waiter.setFlexPointTasksToExecute(flexPointTasks);
                waiter.start();
            }
        }
        // On demand, this list holds only the last group's tasks, and reaggregateOnDemand does not
        // use the return value.
        return flexPointTasks;
    }
    
    /**
     * Copies the current PVU and VPC aggregated records to a temp table and clears the ranges to
     * be recomputed. It then submits one simplified subcapacity task per group for PVU and VPC
     * requests that have product ids. Unlike reaggregateCommonPart, it does not consult
     * typeToAggregate and always passes false as the on-demand flag.
     */
    private List<Task> reaggregateIcp(SchedulerService sc) throws IBMSlmException{
       //reaggregate subcapacity metrics through aggregation.
        copyAggregatedMetricsToTemp();

        CommonAggregatorUtility.clearDataToBeReaggregatedForIcp(this.reaggregationRequest);
        List<Task> result = new ArrayList<Task>();
        for (Map.Entry<IBMAggregationGroup, Map<AggregationType, ReaggregationRequest>> entry : reaggregationRequest.entrySet()) {
            IBMAggregationGroup group = entry.getKey();
            for (AggregationType type : entry.getValue().keySet() ) {
                ensureThatMutexExists(group, type);
                ReaggregationRequest request = entry.getValue().get(type);
                if(type == AggregationType.PVU || type == AggregationType.VPC){
                    if (request.getProductIds() != null && !request.getProductIds().isEmpty()) {
                        sc.submitTask( new SubcapacitySimplifiedAggregationTask(new DateValue(request.getStartDate().getTime()), request.getEndDate(), group, type, request.getProductIds(), aggregationStats, LOG_PREFIX_REAGGR, false, mutexMap.get(entry.getKey()).get(type.getMutexGroup())));
                    }
                }
            }
        }
        
        return result;
    }
        
  

    /**
     * Runs in a single transaction: it prepares the temp table on that transaction's connection,
     * then moves PVU and VPC records for each group whose request contains that type. Any
     * transaction failure rolls everything back and is reported with a fixed error code.
     */
    private void copyAggregatedMetricsToTemp() throws IBMSlmException {
        final String METHOD = "copyAggregatedMetricsToTemp";
        ITransactionManager transactionManager = TransactionManagerFactory.getTransactionManager();
        try {
            transactionManager.begin();
            // Requires the transaction manager to hand out a DatabaseTransaction; otherwise this
            // cast throws ClassCastException.
            Connection con = ((DatabaseTransaction) transactionManager.getTransaction()).getConnection();
            DAOFactory.getOrCreate(AggregatedMetricTempDAO.class).prepareTable(con);

            for (IBMAggregationGroup group : reaggregationRequest.keySet()) {
                Map<AggregationType, ReaggregationRequest> map = reaggregationRequest.get(group);
                if (map.containsKey(AggregationType.PVU)) {
                    DAOFactory.getOrCreate(AggregatedMetricTempDAO.class).movePVURecords(group.getComputerGroupId());

                }
                if (map.containsKey(AggregationType.VPC)) {
                    DAOFactory.getOrCreate(AggregatedMetricTempDAO.class).moveVPCRecords(group.getComputerGroupId());
                }
            }

            transactionManager.commit();
        } catch (TransactionException e) {
            transactionManager.rollback();
            LT.error(CLASS_NAME, METHOD, e);
            throw new IBMSlmException("CODDB2005E");
        } finally {
            transactionManager.end();
        }

    }

    /**
     * Clamps to at least one thread twice: a non-positive core count becomes 1, and a non-positive
     * configured maximum still yields 1. For example, 8 cores with a maximum of 16 give 8, and 8
     * cores with a maximum of 0 give 1.
     */
    private int getPoolSize(int poolSizeMax) {
        int dbCores = ILMTCoreSettings.getInstance().getNumberOfDatabaseCores();
        if (dbCores < 1) {
            dbCores = 1;
        }
        int poolSize = Math.min(dbCores, poolSizeMax);
        if (poolSize < 1) {
            poolSize = 1;
        }
        return poolSize;
    }

    /**
     * Regular aggregation. Subcapacity, install-instance and other tasks all go into one pool and
     * are awaited together. Flex point tasks then run in a new pool of the same size, so a failed
     * task stops the run before flex point is scheduled.
     */
    private void runAggregationTasks(Date currentDate) throws IBMSlmException {
        final String METHOD = "runAggregationTasks";
        LT.enter(CLASS_NAME, METHOD);

        SchedulerService sc = null;
        try {
            sc = newAggrPool(POOL_NAME_AGGR, "maxAggregationThreads");
            sc.onlyRunOnceActions(true);
            int nodeBucketSize = ILMTCoreSettings.getInstance().getProperty("sizeOfNodesBucketInAggregation",
                    NODES_BUCKET_SIZE);
            // Every type needs a lock for each group before its tasks are created, so mutexes are
            // ensured for all fetched groups first.
            Set<IBMAggregationGroup> subcapGroups = IBMCommonAggregationUtility.fetchAggregationEnabledGroups(true);
            if (subcapGroups.size() > 0) {
                ensureThatMutexesExists(subcapGroups, AggregationType.subcapTypes);
                for (AggregationType type : AggregationType.subcapTypes) {
                    if (typeToAggregate.contains(type)) {
                        scheduleAggregationTask(sc, currentDate, subcapGroups, type, nodeBucketSize);
                    }
                }
            }
            subcapGroups = null; // free unused variable.
            Set<IBMAggregationGroup> otherGroups = IBMCommonAggregationUtility.fetchAggregationEnabledGroups(true);
            if (otherGroups.size() > 0) {
                ensureThatMutexesExists(otherGroups, AggregationType.otherTypes);

                for (AggregationType type : AggregationType.otherTypes) {
                    // Flex point is excluded here and scheduled only after all other tasks have
                    // finished successfully.
                    if (typeToAggregate.contains(type) && !type.equals(AggregationType.FLEXPOINT)) {
                        scheduleAggregationTask(sc, currentDate, otherGroups, type, nodeBucketSize);
                    }
                }
            }
            waitToCompleteAllTasks(sc);
            // Flex point runs only when it is requested and at least one enabled group exists.
            if (otherGroups.size() > 0 && typeToAggregate.contains(AggregationType.FLEXPOINT) ) {
                if (sc != null) {
                    sc.shutdown();
                }

                // Flex Point tasks run in a separate pool after all other tasks have finished
                sc = newAggrPool(POOL_NAME_AGGR, "maxAggregationThreads");
                scheduleAggregationTask(sc, currentDate, otherGroups, AggregationType.FLEXPOINT, nodeBucketSize);
                waitToCompleteAllTasks(sc);
            }
        } finally {
            if (sc != null) {
                sc.shutdown();
            }
        }
        LT.exit(CLASS_NAME, METHOD);
    }

    /**
     * Method for assuring that mutexes are present for all combinations of
     * <i>groups</i> and <i>types</i>.
     * 
     * @param groups
     *            Groups for use in combinations.
     * @param types
     *            Aggregation types for use in combinations.
     */
    private void ensureThatMutexesExists(Set<IBMAggregationGroup> groups, Set<AggregationType> types) {
        for (IBMAggregationGroup group : groups) {
            for (AggregationType type : types) {
                ensureThatMutexExists(group, type);
            }
        }
    }

    /**
     * Method for assuring that mutex is present for combination of <i>group</i>
     * and <i>type</i>.
     * 
     * @param group
     *            Group for use in combinations.
     * @param type
     *            Aggregation types for use in combinations.
     */
    private void ensureThatMutexExists(IBMAggregationGroup group, AggregationType type) {
        // computeIfAbsent and putIfAbsent on concurrent maps keep exactly one lock object per
        // group and mutex group, even under concurrent calls. Types that share a mutex group
        // number therefore share a lock.
        Map<Integer, Object> map = mutexMap.computeIfAbsent(group, k -> new ConcurrentHashMap<Integer, Object>());
        map.putIfAbsent(type.getMutexGroup(), new Object());
    }

    /**
     * Submits one task per group for the given type. Each task starts at that group's first date
     * to aggregate and ends at currentDate. No product list is passed, unlike the reaggregation
     * paths.
     */
    private void scheduleAggregationTask(SchedulerService sc, Date currentDate, Set<IBMAggregationGroup> groups,
            AggregationType type, int nodeBucketSize) throws IBMSlmException {
        Map<IBMAggregationGroup, DateValue> ftaDates = null;

        for (IBMAggregationGroup g : groups) {
            switch (type) {
            case PVU:
            case RVU:
            case VPC:
                // Start dates for every group in the set are looked up, and this group's date is
                // taken from the resulting map.
                ftaDates = getFirtsToAggregateDates(groups, currentDate, type.getMetricType());
                sc.submitTask(new SubcapacityAggregationTask(ftaDates.get(g), currentDate, g, type, null,
                        aggregationStats, nodeBucketSize, LOG_PREFIX_AGGR, false, mutexMap.get(g).get(
                                type.getMutexGroup())));
                break;
            
            case INSTALL_INSTANCES:
                ftaDates = getFirtsToAggregateDates(groups, currentDate, type.getMetricType());
                sc.submitTask(new InstallInstancesAggregationTask(ftaDates.get(g), currentDate, g, type, null, 
                        aggregationStats, LOG_PREFIX_INSTALL_INSTANCES_AGGR, false, mutexMap.get(g).get(
                                type.getMutexGroup())));
                break;
            case OTHER:
                ftaDates = getFirtsToAggregateDates(groups, currentDate, type.getMetricType());
                sc.submitTask(new OtherIBMAggregationTask(ftaDates.get(g), currentDate, g, type, null,
                        aggregationStats, LOG_PREFIX_OTHER_AGGR, false, mutexMap.get(g).get(
                                type.getMutexGroup())));
                break;
                
            case FLEXPOINT:
                ftaDates = getFirtsToAggregateDates(groups, currentDate, type.getMetricType());
                sc.submitTask(new BundlesAggregationTask(ftaDates.get(g), currentDate, g, type, null,
                        aggregationStats, LOG_PREFIX_FLEX_AGGR, false));
                break;

            default:
                break;
            }
        }

    }

    /**
     * Looks up each group's start date for the metric, each in its own transaction, and maps the
     * group to that date.
     */
    private Map<IBMAggregationGroup, DateValue> getFirtsToAggregateDates(Set<IBMAggregationGroup> groups,
            Date currentDate, MetricType type) throws IBMSlmException {
        Map<IBMAggregationGroup, DateValue> result = new HashMap<IBMAggregationGroup, DateValue>();
        for (IBMAggregationGroup group : groups) {
            result.put(group, getFirstToAggregateDate(group, type, currentDate));
        }
        return result;
    }

    /**
     * Database creation day, read from settings on first need and then cached in this instance.
     */
    Date dbCreationDate = null;

    /**
     * If a last date is stored for the group and metric, it resumes from that day. Otherwise it
     * starts from the earliest start date of the group's charged products, passed through
     * DateUtil.getLaterDate together with the database creation day. If neither date exists, it
     * falls back to currentDate.
     */
    private DateValue getFirstToAggregateDate(IBMAggregationGroup group, MetricType metric, Date currentDate)
            throws IBMSlmException {
        ITransactionManager tm = TransactionManagerFactory.getTransactionManager();
        try {
            tm.begin();
            LastDatesDAO lastDatesDAO = DAOFactory.getOrCreate(LastDatesDAO.class);
            Date lastAggregatedDate = null;
            LastDatesDAO.LastDateVO lastDateForMetric = lastDatesDAO.findLastDateForMetric(group.getComputerGroupId(),
                    metric.getId());
            if (lastDateForMetric == null) {
                lastAggregatedDate = lastDatesDAO.findMinimumStartDateForChargedProducts(group.getComputerGroupId());
                // The creation day is loaded only on the path that needs it, and only once per
                // instance.
                if (dbCreationDate == null) {
                    dbCreationDate = ILMTCoreSettings.getInstance().getDbCreationDay();
                }
                if (lastAggregatedDate != null) {
                    lastAggregatedDate = DateUtil.getLaterDate(lastAggregatedDate, dbCreationDate);
                }
            } else {
                lastAggregatedDate = lastDateForMetric.getLastAggregatedDay();
                if (!reaggregateLastAggregatedDay) {
                    DateUtil.addDays(lastAggregatedDate, 1);
                }
            }

            // Null only when the group has neither a stored last date nor any charged-product
            // start date.
            Date startDate = lastAggregatedDate == null ? currentDate : lastAggregatedDate;
            tm.commit();
            // Commits before returning the date. A transaction failure rolls back and is rethrown
            // wrapped in IBMSlmException.
            return new DateValue(startDate.getTime());
        } catch (TransactionException e) {
            tm.rollback();
            LT.error("getDaysToAggregate", e);
            throw new IBMSlmException(e);
        } finally {
            tm.end();
        }
    }

}
