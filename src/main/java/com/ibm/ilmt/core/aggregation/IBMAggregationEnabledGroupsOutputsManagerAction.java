package com.ibm.ilmt.core.aggregation;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.SessionTmpTable;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.dao.aggregation.IBMAggrPendingDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregatedMetricDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.dao.aggregation.IBMCommonAggregationUtility;
import com.ibm.ilmt.core.dao.aggregation.LastDatesDAO;
import com.ibm.ilmt.core.dao.forlmt.ComputerGroupDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

/**
 * The class has logic responsible for proper management of aggregation data for groups for which aggregation is enabled
 * to all parts of ILMT. Actions performed:
 * <ul>
 * <li>add aggregation tables and views for new groups,</li>
 * <li>for deleted groups drop aggregation tables and metric views, clear pending aggregation entries and last
 * aggregation dates for groups,</li>
 * <li>refresh cache for computer's groups in {@link ILMTCoreSettings}.</li>
 * </ul>
 * <p>
 * During processing exceptions are thrown, but user's data are committed during action processing
 * </p>
 */
public class IBMAggregationEnabledGroupsOutputsManagerAction
        extends AbstractAction
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /** class name */
    private static final String CLASS_NAME = IBMAggregationEnabledGroupsOutputsManagerAction.class.getName();

    /** is first importization action - used for process */
    private boolean isFirstInventoryBuilderRun = false;

    /**
     * Set if this is first run of importization of files to initiate aggregation.
     * 
     * @param isFirstInventoryBuilderRun {@code true} is first run
     */
    public void setFirstInventoryBuilderRun(final boolean isFirstInventoryBuilderRun) {
        this.isFirstInventoryBuilderRun = isFirstInventoryBuilderRun;
    }

    /** identifiers of groups newly added */
    private Set<Long> newGroups = null;

    /** identifiers of groups deleted */
    private Set<Long> deletedGroups = null;

    /*
     * (non-Javadoc)
     * @see com.ibm.ilmt.core.etl.core.actions.AbstractAction#doAction()
     */
    @Override
    protected void doAction() throws IBMSlmException {
        if (!isFirstInventoryBuilderRun) {
            LT.performanceInfo("IBMAggregationEnabledGroupsOutputsManager: before processDeletedGroups()");
            processDeletedGroups(); // 1) handle deleted groups
            commitData(); // user's data committed
        }

        LT.performanceInfo("IBMAggregationEnabledGroupsOutputsManager: before processExistingGroups()");
        processExistingGroups(); // 2) handle existing groups
        commitData(); // user's data committed

        LT.performanceInfo("IBMAggregationEnabledGroupsOutputsManager: before refreshComputerGroupsCache()");
        ILMTCoreSettings.getInstance().refreshComputerGroupsCache(); // 3) refresh groups cache
    }

    /**
     * Handle deleted groups - deletion of aggregation tables route.
     * 
     * @throws IBMSlmException
     */
    private void processDeletedGroups() throws IBMSlmException {
        LT.performanceInfo("IBMAggregationEnabledGroupsOutputsManager: before processDeletedGroups -> drop aggregation tables");

        // 1) groups for which aggregation is no longer enabled
        deletedGroups = DAOFactory.getOrCreate(ComputerGroupDAO.class).getNoLongerAggregationEnabled();
        // 2) Drop tables routine
        for (Long groupId : deletedGroups) {
            IBMAggregatedDAO.dropAggregatedTables(new IBMAggregationGroup(groupId, true));
        }
        // 3) Drop full metric views (not for the All Computers group)
        for (Long groupId : deletedGroups) {
            if (groupId != IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID) {
                IBMAggregatedMetricDAO.dropFullView(groupId);
            }
        }

        // 4) Clear pending aggregation entries and last dates for groups
        LT.performanceInfo("IBMAggregationEnabledGroupsOutputsManager: before processDeletedGroups -> clearForGroupsAndMetrics");
        clearForGroupsAndMetrics(deletedGroups);
    }

    /**
     * Clears data for deleted groups.
     * 
     * @param groupIds deleted groups
     * @throws IBMSlmException
     */
    private void clearForGroupsAndMetrics(Set<Long> groupIds) throws IBMSlmException {
        if (groupIds.size() > 0) {
            Connection con = DbAccess.getConnection();

            try (SessionTmpTable table = new SessionTmpTable(con, groupIds))
            {
                String select = table.returnSurroundedSelect();
                // clear pending table
                DAOFactory.getOrCreate(IBMAggrPendingDAO.class).deleteForGroups(select);
                // clear last dates table
                DAOFactory.getOrCreate(LastDatesDAO.class).deleteForGroups(select);
            } catch (SQLException e) {
                LT.error(CLASS_NAME, "processDeletedGroups", e);
                throw SqlUtility.sqlToIBMSlmException(e);
            }
        }
    }

    /**
     * Handle newly created groups - creation of every needed aggregation tables route.
     */
    private void processExistingGroups() throws IBMSlmException {
        // 1) get Computer Groups with aggregation enabled
        Set<IBMAggregationGroup> groupsWithGeneralAggregationEnabled = IBMCommonAggregationUtility
                .fetchAggregationEnabledGroups(false);

        // 2) create missing aggregation tables, collecting the newly added groups
        newGroups = IBMAggregatedDAO.checkAndCreateAggregationTables(groupsWithGeneralAggregationEnabled, false);

        // 3) check if metric views exists and create if not
        LT
                .performanceInfo("IBMAggregationEnabledGroupsOutputsManager: before processExistingGroups -> AggregatedDAO.checkAndCreateAggregationViews");
        IBMAggregatedDAO.checkAndCreateAggregationViews(groupsWithGeneralAggregationEnabled, false);

        // 4) add All Computers group to newGroups if Internal PVU lastDate doesn't exist
        LastDatesDAO lastDao = DAOFactory.getOrCreate(LastDatesDAO.class);
        LastDatesDAO.LastDateVO lastPvu = lastDao.findLastDateForMetric(IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID,
                MetricType.INTERNAL_PVU.getId());

        if (groupsWithGeneralAggregationEnabled.contains(IBMAggregationGroup.getDefaultGroup()) && lastPvu == null) {
            newGroups.add(IBMAggregationGroup.ALL_COMPUTERS_GROUP_ID);
        }

        // 5) merge new groups into last dates
        LT.performanceInfo("IBMAggregationEnabledGroupsOutputsManager: before processExistingGroups -> lastDao.mergeNewGroups()");
        lastDao.mergeNewGroups(groupsWithGeneralAggregationEnabled);
    }

    /**
     * @return the newGroups
     */
    public Set<Long> getNewGroups() {
        return this.newGroups;
    }

    /**
     * @return the deletedGroups
     */
    public Set<Long> getDeletedGroups() {
        return this.deletedGroups;
    }

    /**
     * Commits user's data.
     * 
     * @throws IBMSlmException exception
     */
    private void commitData() throws IBMSlmException {
        try {
            TransactionManagerFactory.getTransactionManager().commit();
        } catch (TransactionException exc) {
            throw new IBMSlmException(exc.getErrorCode(), exc.getImplementation().getTextParameters());
        }
    }
}
