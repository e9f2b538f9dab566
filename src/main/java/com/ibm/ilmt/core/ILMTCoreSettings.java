/*
 * Keeps process-wide string settings in a lazily created singleton, plus a static cache that
 * records, per aggregation-enabled computer group id, whether its aggregation output has been
 * created. The typed getProperty overloads all read through the string lookup, which returns null
 * until setupConfig supplies a map. The methods that touch the database join the caller's
 * transaction when one exists. Otherwise they begin, commit or roll back, and end their own. The
 * server tag template methods push templates into NodeDAO's static state and retag nodes.
 * changeDefaultPVURate copies a stored PVU value into the processor constants.
 */
package com.ibm.ilmt.core;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.ITransaction;
import com.ibm.ilmt.common.dao.util.ITransactionManager;
import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.constants.ProcessorTypeValues;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.dao.aggregation.IBMCommonAggregationUtility;
import com.ibm.ilmt.core.dao.hwinventory.NodeDAO;
import com.ibm.ilmt.core.dao.hwinventory.VUTDAO;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ILMTCoreSettings extends DbAccess {
    /**
     * Null until setupConfig runs; updateILMTCoreSetting and updateILMTCoreBooleanSetting call put
     * on it, so they need setupConfig first.
     */
    private Map<String, String> settings;
    private static ILMTCoreSettings uniqueInstance;
    /**
     * Lock object used only by getInstance while it creates the single instance.
     */
    private static Object semaphore = new Object();
    /**
     * Null means never set; getNumberOfDatabaseCores then reports 1.
     */
    private Integer numberOfDatabaseCores = null; // number of cores in
                                                  // database machine

    private Date dbCreationDay;

    // cache for optimisation of speed of group queries
    private static Map<Long, Boolean> aggregationGroupOutputCreated = new HashMap<>();

    private ILMTCoreSettings() {
        // The first getInstance call loads the group cache here; a failed load is logged inside
        // the refresh, and the instance is still created.
        refreshComputerGroupsCache();
    }

    public void setupConfig(Map<String, String> settings) {
        // Keeps the caller's map itself, so later updates through this class write into that same
        // map.
        this.settings = settings;
    }

    public void updateILMTCoreSetting(String name, String value) {
        settings.put(name, value);
    }

    public void updateILMTCoreBooleanSetting(String name, Boolean value) {
        // The value must be non-null; Boolean.TRUE is stored as the string "true".
        String stringvalue = Boolean.toString(value.booleanValue());
        settings.put(name, stringvalue);
    }

    public void refreshComputerGroupsCache() {
        try {
            ITransactionManager tx_mgr = TransactionManagerFactory.getTransactionManager();
            ITransaction tr = null;
            try {
                // A non-null transaction means the caller owns it, so this method only begins,
                // commits, rolls back and ends when tr is null.
                tr = tx_mgr.getTransaction();
                if (tr == null) {
                    tx_mgr.begin();
                }
                // clear all rows
                aggregationGroupOutputCreated.clear();
                for (IBMAggregationGroup subGr : IBMCommonAggregationUtility.fetchAggregationEnabledGroups(false)) {
                    aggregationGroupOutputCreated.put(subGr.getComputerGroupId(), subGr.isOutputCreated());
                }
                if (tr == null) {
                    tx_mgr.commit();
                }
            } catch (TransactionException e) {
                if (tr == null) {
                    tx_mgr.rollback();
                }
                // Rethrown so the finally block ends the owned transaction; the outer catch then
                // logs it, so callers never see this failure.
                throw e;
            } finally {
                if (tr == null) {
                    tx_mgr.end();
                }
            }
        } catch (IBMSlmException | TransactionException e) {
            LT.info("Error while refreshing Computer Groups cache.");
        }
    }

    public static final ILMTCoreSettings getInstance() {
        // Checked again inside the lock so that two threads racing past the first check create
        // only one instance.
        if (uniqueInstance == null) {
            synchronized (semaphore) {
                if (uniqueInstance == null) {
                    uniqueInstance = new ILMTCoreSettings();
                }
            }
        }
        return uniqueInstance;
    }

    public Date getDbCreationDay() {
        return dbCreationDay;
    }

    public void setDbCreationDay(Date dbCreationDay) {
        this.dbCreationDay = dbCreationDay;
    }

    /**
     * For example, "12" gives 12, while a missing key or an unparsable value such as "12x" gives
     * defaultValue.
     */
    public final int getProperty(String propertyName, int defaultValue) {
        int res = defaultValue;
        try {
            String property = getProperty(propertyName);
            if (property != null) {
                res = Integer.parseInt(property);
            }
        } catch (NumberFormatException e) {
            // return default value - user did not configured property, or
            // property is wrong
        }
        return res;
    }

    public final String getProperty(String key) {
        if (settings != null) {
            // A key mapped to null is treated the same as an absent key.
            if (settings.get(key) != null) {
                return settings.get(key);
            }
        }
        return null;
    }

    public final String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public final boolean getProperty(String key, boolean defaultValue) {
        boolean res = defaultValue;
        String property = getProperty(key);
        if (property != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a stored
            // "yes" gives false and not defaultValue.
            res = Boolean.parseBoolean(property);
        }
        return res;
    }

    public int getNumberOfDatabaseCores() {
        if (numberOfDatabaseCores == null) {
            return 1;
        }
        return numberOfDatabaseCores;
    }

    public void setNumberOfDatabaseCores(int numberOfDatabaseCores) {
        this.numberOfDatabaseCores = numberOfDatabaseCores;
    }

    public boolean isAggregationOutputTableCreatedForComputerGroup(Long computerGroupId) {
        // Ids missing from the cache are reported as not created.
        Boolean created = aggregationGroupOutputCreated.get(computerGroupId);
        if (created == null) {
            created = Boolean.FALSE;
        }
        return created;
    }

    public Set<Long> getAggregationGroupsWithOutputCreated() {
        // Builds a new set on each call from the cache entries whose value is TRUE.
        Set<Long> result = new HashSet<Long>();
        for (Map.Entry<Long, Boolean> entry : aggregationGroupOutputCreated.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public void updateServerTagTemplates(Map<String, String> properties) throws IBMSlmException {
        ITransactionManager tmMgr = TransactionManagerFactory.getTransactionManager();

        ITransaction tr = null;

        try {
            tr = tmMgr.getTransaction();

            if (tr == null) {
                tmMgr.begin();
            }

            NodeDAO nodeDAO = DAOFactory.getOrCreate(NodeDAO.class);

            String standaloneTemplate = properties.get("standaloneServerTagTemplate");
            // The defaults apply when the passed properties lack a key; the same defaults are used
            // for the managed template below.
            standaloneTemplate = (standaloneTemplate == null) ? "%VENDOR %TYPE %SERIAL_NUMBER"
                    : standaloneTemplate;
            // The static templates are set even when settings is null, so nodes tagged later use
            // them.
            NodeDAO.setStandAloneNodeTagTemplate(standaloneTemplate);

            String managedTemplate = properties.get("managedServerTagTemplate");
            managedTemplate = (managedTemplate == null) ? "%VENDOR %TYPE %HOSTNAME"
                    : managedTemplate;
            NodeDAO.setManagedNodeTagTemplate(managedTemplate);

            // update existing system properites

            if (settings != null) {

                // Existing tags are rewritten only when an earlier value is stored and differs
                // from the new template. For example, stored "%VENDOR %TYPE %SERIAL_NUMBER" with
                // no new value passed means no retag. The settings map itself is not updated here.
                if (settings.get("standaloneServerTagTemplate") != null
                        && !Objects.equals(settings.get("standaloneServerTagTemplate"),
                                standaloneTemplate)) {
                    // update standalone node tags

                    nodeDAO.updateTagsUsingTemplate("standaloneServerTagTemplate",
                            standaloneTemplate);
                }

                if (settings.get("managedServerTagTemplate") != null
                        && !Objects.equals(settings.get("managedServerTagTemplate"),
                                managedTemplate)) {
                    // update managed node tags

                    nodeDAO.updateTagsUsingTemplate("managedServerTagTemplate", managedTemplate);

                }
            }

            if (tr == null) {
                tmMgr.commit();
            }

        } catch (IBMSlmException e) {

            if (tr == null) {
                tmMgr.rollback();
            }
            throw e;

        } catch (TransactionException te) {

            if (tr == null) {
                tmMgr.rollback();
            }
            // Converts the transaction failure into an IBMSlmException that carries its error code
            // and text parameters.
            throw new IBMSlmException(te.getErrorCode(), te.getImplementation().getTextParameters());

        } finally {

            if (tr == null) {
                tmMgr.end();
            }
        }
    }

    public void updateServerTagTemplate(String name, String value) throws IBMSlmException {

        ITransactionManager tmMgr = TransactionManagerFactory.getTransactionManager();
        ITransaction tr = null;
        try {
            tr = tmMgr.getTransaction();
            if (tr == null) {
                tmMgr.begin();
            }
            try {
                NodeDAO nodeDAO = DAOFactory.getOrCreate(NodeDAO.class);
                // Retags nodes first; if that fails, the failure is logged and wrapped, and the
                // outer catch rolls back, logs again and rethrows it.
                nodeDAO.updateTagsUsingTemplate(name, value);
            } catch (IBMSlmException e) {
                LT.error("updateSystemPropertyInDatabase", e);
                throw new IBMSlmException("Some problem occured why updating node tags based on template.", e);
            }

            // Compared without regard to case; any other name, including an unrecognised one, sets
            // the standalone template.
            if (name.equalsIgnoreCase("managedServerTagTemplate")) {
                NodeDAO.setManagedNodeTagTemplate(value);
            } else {
                NodeDAO.setStandAloneNodeTagTemplate(value);
            }

            if (tr == null) {
                tmMgr.commit();
            }
        } catch (IBMSlmException e) {
            if (tr == null) {
                tmMgr.rollback();
            }
            LT.error("updateSystemPropertyInDatabase failed for name'=" + name + "' and value='" + value + "'", e);
            throw e;
        } catch (TransactionException te) {
            if (tr == null) {
                tmMgr.rollback();
            }
            LT.error("updateSystemPropertyInDatabase failed for name'=" + name + "' and value='" + value + "'", te);
            throw new IBMSlmException(te.getErrorCode(), te.getImplementation().getTextParameters());
        } finally {
            if (tr == null) {
                tmMgr.end();
            }
        }
    }

    /**
     * Reads the value-unit record with id 1 and, if it differs from 1, makes it the PVU per core
     * used for unknown or unmatched processors.
     */
    public void changeDefaultPVURate() {
        ITransactionManager tmMgr = TransactionManagerFactory.getTransactionManager();
        ITransaction tr = null;
        VUTDAO.VUTVO vo;
        try {
            tr = tmMgr.getTransaction();
            if (tr == null) {
                tmMgr.begin();
            }
            try {
                VUTDAO vdao = DAOFactory.getOrCreate(VUTDAO.class);
                // The cast relies on load returning a VUTDAO.VUTVO for this DAO.
                vo = (VUTDAO.VUTVO) vdao.load(1L);
                if (vo != null && vo.getValueUnits() != 1) {
                    LT.info("Changing the default PVU per core for unknown/unmatched processors into "
                            + vo.getValueUnits());
                    ProcessorTypeValues.UNK_PVU_PER_CORE = vo.getValueUnits();
                    // The static constant is changed before refreshUnkProc runs, so the refresh
                    // sees the new value.
                    ProcessorValue.refreshUnkProc();
                }
            } catch (Exception e) {
                // return default rate for unknown chips
            }
            if (tr == null) {
                tmMgr.commit();
            }
        } catch (TransactionException te) {
            if (tr == null) {
                tmMgr.rollback();
            }

        } finally {
            if (tr == null) {
                tmMgr.end();
            }
        }
    }
}
