/*
 * Aggregates one metric type for one computer group day by day, from the GMT midnight of the first
 * day to aggregate up to the current date. processTask first clears partially aggregated data
 * (normal aggregation only) and, for reaggregation, creates a temporary product-id table. It then
 * calls the subclass's aggregateDay for each day, records completion with a commit, and updates
 * on-demand progress and statistics. The finally block drops the temporary table and removes
 * progress. Shared state lives in params, where createReaggrTempTable stores the table name that
 * updateAggrPending and subclasses read; freeMemory nulls every field afterwards.
 */
package com.ibm.ilmt.core.aggregation.tasks;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.DateUtil;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.database.DBTransformUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.cache.CacheLoader;
import com.ibm.ilmt.core.aggregation.utils.CommonAggregatorUtility;
import com.ibm.ilmt.core.aggregation.utils.IBMAggregationStatistics;
import com.ibm.ilmt.core.bl.aggregation.AggrPendingBO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.dao.aggregation.LastDatesDAO;
import com.ibm.ilmt.core.scheduler.parallel.tasks.AbstractTransactionTask;
import com.ibm.ilmt.core.util.aggregation.AggregationType;
import com.ibm.ilmt.core.util.aggregation.IBMReaggregationProgress;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public abstract class AbstractAggregationTask extends AbstractTransactionTask {

    protected static final String LOG_POSTFIX = " :";
    /**
     * Its GMT midnight is where the day loop starts; in normal aggregation it is also the day
     * whose partial data is cleared first.
     */
    protected DateValue firstToAggregateDay;
    /**
     * Inclusive upper bound of the day loop: a day is processed when its midnight is not after
     * this instant.
     */
    protected Date currentDate;
    protected AggregationParameters params;
    protected IBMAggregationStatistics aggregationStats;
    protected String logPrefix;
    /**
     * Boxed so freeMemory can clear it; the conditions in processTask unbox it.
     */
    protected Boolean reaggregationOnDemand;

    public AbstractAggregationTask(final DateValue firstToAggregateDay,
            final Date currentDate,
            final IBMAggregationGroup group,
            final AggregationType type,
            final Set<Long> productIds,
            IBMAggregationStatistics aggregationStats,
            String logPrefix, 
            boolean reaggregationOnDemand, Object mutex) {
    	super(1, mutex);
        
        // groupId is inherited from the transaction task base.
        this.groupId = group.getComputerGroupId();
        this.firstToAggregateDay = firstToAggregateDay;
        this.currentDate = currentDate;
        this.params = new AggregationParameters(group, type, productIds);
        this.aggregationStats = aggregationStats;
        // For example, prefix "AGG", a type printing as "T" and group 7 give "AGG_T_GR_7 :".
        this.logPrefix = logPrefix + "_" + params.getType() + "_GR_"
                + params.getGroup().getComputerGroupId() + LOG_POSTFIX;    
        this.reaggregationOnDemand = reaggregationOnDemand;
    }
    
    @Override
    protected void freeMemory() {
        firstToAggregateDay = null;
        currentDate = null;
        params = null;
        aggregationStats = null;
        logPrefix = null;
        reaggregationOnDemand = null;
    }

    @Override
    public void processTask() throws Exception {

        Date totalEndDate = null;
        try {
            Date startDate;
            Date endDate;
            // Only normal aggregation clears the start day's partial data, so the loop can rebuild
            // it; both branches pick the same start and end dates.
            if (!params.isReaggregation()) {
                long clearStartTime = System.currentTimeMillis();
                CommonAggregatorUtility.clearPartiallyAggregatedData(firstToAggregateDay,
                        params.getGroup(), params.getType());
                LT.performanceInfo(logPrefix + "Clearing start day: "
                        + firstToAggregateDay + " has finished in total execution time: "
                        + (System.currentTimeMillis() - clearStartTime)
                        + " ms.");
                startDate = firstToAggregateDay.getGmtLastMidNightDate();
                endDate = currentDate;
            } else {
                startDate = firstToAggregateDay.getGmtLastMidNightDate();
                endDate = currentDate;
            }

            final Calendar firstCalendar = DateUtil
                    .gmtCalendar(startDate.getTime());
            final Calendar lastCalendar = DateUtil
                    .gmtCalendar(endDate.getTime());
            // Seeds totalEndDate so statistics still get a value if the loop never runs; each
            // iteration overwrites it with the midnight of the day just processed.
            totalEndDate = DateUtil.getEarlierDate(startDate, currentDate);
            
            // prepare context to reaggregation
            createReaggrTempTable();
            
            // aggregate each day in interval
            while (!firstCalendar.after(lastCalendar)) {
                final long aggregationStartTimeForEachDay = System
                        .currentTimeMillis();
                final DateValue dateToAggregate = new DateValue(
                        firstCalendar);
                totalEndDate = dateToAggregate.getGmtLastMidNightDate();
                LT.performanceInfo(logPrefix +  "Start processing day: " + dateToAggregate);
                // Each day is aggregated and then marked complete with its own commit, so a
                // failure on a later day leaves earlier days committed.
                aggregateDay(dateToAggregate);
        		LT.performanceInfo(logPrefix +  "After aggregateDay for day: " + dateToAggregate);                
                
                if (params.isReaggregation()) {
                    updateAggrPending(dateToAggregate);    
                } else {
                    setAggregationComplete(dateToAggregate,
                            params.getType().getMetricType());                    
                }
                
                LT.performanceInfo(params.getType()
                        + (params.isReaggregation() ? "Reaggregation "
                                : "Aggregation ")
                        + "for day: "
                        + firstCalendar.getTime()
                        + " for group "
                        + params.getGroup().getComputerGroupId()
                        + " has finished in total execution time: "
                        + (System.currentTimeMillis() - aggregationStartTimeForEachDay)
                        + " ms.");
                LT.infoIntoApplicationLogs(params.getType()
                        + (params.isReaggregation() ? "Reaggregation "
                                : "Aggregation ")
                        + "for day: "
                        + firstCalendar.getTime()
                        + " for group "
                        + params.getGroup().getComputerGroupId()
                        + " has finished in total execution time: "
                        + (System.currentTimeMillis() - aggregationStartTimeForEachDay)
                        + " ms.");
                
                // The calendar advances before the progress update, which records the next day's
                // date as the point reached.
                firstCalendar.add(Calendar.DATE, 1);
                // call reaggregation progress related method only
                // when this aggregation is called on demand
                if (reaggregationOnDemand) {
                    IBMReaggregationProgress.updateProgress(
                            params.getGroup().getComputerGroupId(),
                            params.getType(),
                            // set next day as processed
                            dateToAggregate.getGmtNextDaySqlDate());                    
                }
                // store data for the aggregation statistics
                aggregationStats.addAggregatedDay(params, dateToAggregate
                        .getGmtLastMidNightMillis());
            }
            // set values in aggregationStats object
            aggregationStats.setStartDate(params, startDate);
            // totalEndDate is the last processed day's midnight, not currentDate.
            aggregationStats.setEndDate(params, totalEndDate);
            aggregationStats.setNumberOfProducts(params);

        } catch (Exception slme) {
            // Logs and rethrows the same exception, so the caller still sees the failure after the
            // finally block runs.
            LT.error("AggregationTask", "process", slme);
            throw slme;

        } finally {
            // Runs on success and failure alike; dropReaggrTempTable swallows its own errors, so
            // the progress removal below still happens.
            dropReaggrTempTable();
            // call reaggregation progress related method only
            // when this aggregation is called on demand
            if (reaggregationOnDemand) {
                // remove reaggregation progress
                IBMReaggregationProgress.removeProgress(
                    params.getGroup().getComputerGroupId(), params
                            .getType());
            }
        }
    }

    /**
     * Each aggregation type has to implement the aggregation of its other
     * metrics in this method and override it.
     * 
     * @param dateToAggregate
     *            date to aggregate.
     * @throws IBMSlmException
     *             that may occur during the aggregation.
     */
    protected abstract void aggregateDay(final DateValue dateToAggregate)
            throws IBMSlmException;

    /**
     * Update the start date of the pending reaggregation entries or delete
     * them, then commit.
     * 
     * @param dateToAggregate
     *            date to aggregate.
     * @throws IBMSlmException
     */
    protected void updateAggrPending(final DateValue dateToAggregate)
            throws IBMSlmException {

        // Passes the next day's midnight with this group, metric id and temp ids table, so pending
        // reaggregation entries move their start past the day just done or are deleted.
        AggrPendingBO.updateStartDateOrDeleteDuringReaggregation(params.getGroup()
                .getComputerGroupId(), params.getReaggrTempIdsTableName(), dateToAggregate
                .getGmtNextMidNightDate(), params.getType().getMetricType().getId());
        try {
            // Commits on the shared connection so each day's pending-state change is durable
            // before the next day starts.
            DbAccess.getConnection().commit();
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }

    /**
     * Update aggregation last dates.
     * 
     * @param dateToAggregate
     *            date to aggregate.
     * @param type
     *            metric type.
     * @throws IBMSlmException
     */
    protected void setAggregationComplete(final DateValue dateToAggregate,
            final MetricType type) throws IBMSlmException {

        // Either inserts a new last-date row for this group and metric or updates the existing
        // one, in both cases to the midnight of the day just aggregated.
        LastDatesDAO lastDatesDAO = DAOFactory.getOrCreate(LastDatesDAO.class);
        LastDatesDAO.LastDateVO lastDateForMetric = lastDatesDAO
                .findLastDateForMetric(params.getGroup().getComputerGroupId(),
                        type.getId());

        if (lastDateForMetric == null) {
            LastDatesDAO.LastDateVO dateToInsert = new LastDatesDAO.LastDateVO(
                    params.getGroup().getComputerGroupId(), type.getId(),
                    dateToAggregate.getGmtLastMidNightDate());
            lastDatesDAO.insert(dateToInsert);
        } else {
            lastDatesDAO.updateLastDateForMetric(
                            params.getGroup().getComputerGroupId(),
                            type.getId(), dateToAggregate
                                    .getGmtLastMidNightDate());
        }
        
        try {
            // The commit makes the day's completion durable before the loop moves on.
            DbAccess.getConnection().commit();
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        }
    }
    
    @Override
    public String getName() {
        // Reads params, so it only works before freeMemory clears them.
        StringBuilder sb = new StringBuilder();
        sb.append("AggregationTask_");
        sb.append(params.getType());
        sb.append("_GR_");
        sb.append(params.getGroup().getComputerGroupId());
        return sb.toString();
    }

    
    /**
     * The base name carries the session table prefix; getTableNameForAggregation turns it into the
     * name used for a given group and type.
     */
    protected static final String TMP_REAGGR_IDS_TABLE_NAME = DBTransformUtility
            .sessionTablePrefix()
            + "ibm_temp_reaggr_ids";

    /**
     * Does nothing for normal aggregation, leaving the temp table name in params unset.
     */
    protected void createReaggrTempTable() throws IBMSlmException {
        if (params.isReaggregation()) {
            String tableName = IBMAggregatedDAO
                    .getTableNameForAggregation(TMP_REAGGR_IDS_TABLE_NAME,
                            params.getGroup(), params.getType(), params
                                    .isReaggregation());

            // Drops any table of that name left from an earlier run before creating it with the
            // task's product ids.
            DBUtility.dropTable(tableName, DbAccess.getConnection(),
                    true);

            CacheLoader.createTmpIdsTable(tableName, params
                    .getProductIds());
            params.setReaggrTempIdsTableName(tableName);
        }
    }

    /**
     * Errors are ignored so that cleanup in processTask's finally block never replaces the
     * original exception or skips the progress removal.
     */
    private void dropReaggrTempTable() {
        if (params.isReaggregation()) {
            try {
                DBUtility.dropTable(params.getReaggrTempIdsTableName(), DbAccess
                        .getConnection(), true);
            } catch (Exception e) {
            }
        }
    }

}
