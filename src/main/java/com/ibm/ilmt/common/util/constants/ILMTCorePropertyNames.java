/*
 * Declares the string keys under which core configuration properties are looked up, grouped by
 * concern: server tag templates, import threads, VM manager timing, hardware data storage,
 * detachment periods, aggregation thread pools, ICP data retention, reports and audit snapshot
 * content. The key strings mix camelCase and snake_case and some differ from their constant names,
 * so callers should use these constants rather than retype the strings. The allILMTCoreProperties
 * set is built from a stream into a mutable HashSet and lets a caller test whether a name is a
 * known core property. One key declared here is left out of that set.
 */
package com.ibm.ilmt.common.util.constants;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Names of the ILMT core properties.
 */
public interface ILMTCorePropertyNames {
    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    /**
     * The standalone and managed server templates use separate keys, and both are in the
     * membership set.
     */
    public static final String STANDALONE_SERVER_TAG_TEMPLATE = "standaloneServerTagTemplate";
    public static final String MANAGED_SERVER_TAG_TEMPLATE = "managedServerTagTemplate";

    /**
     * The constant is named for ETL threads, yet the key string itself is numberOfImportThreads.
     */
    public static final String NUMBER_OF_ETL_THREADS = "numberOfImportThreads";

    public static final String MAX_VM_MANAGER_INACTIVITY = "maxVMManagerInactivity";
    public static final String MAX_WAITING_FOR_HARDWARE_DATA = "maxWaitingForHardwareData";
    /**
     * This key is not in allILMTCoreProperties, so a contains check on that set returns false for
     * it, unlike the other waiting key above.
     */
    public static final String MAX_WAITING_FOR_DISCONNECTED_HARDWARE_DATA = "maxWaitingForHardwareDataFromDisconnected";

    public static final String STORE_DATA_FOR_ALL_VM_MANAGERS_NODES = "storeHwDataForAllVMManagerNodes";
    public static final String STORE_DATA_ABOUT_ALL_MANAGED_VMS = "storeDataAboutAllManagedVMs";

    /**
     * The detachment period and its notification period are separate keys, so each is configured
     * on its own.
     */
    public static final String COMPUTER_VM_MANAGER_DETACHMENT_PERIOD = "vmManagerDetachmentPeriod";
    public static final String COMPUTER_VM_MANAGER_DETACHMENT_NOTIFICATION_PERIOD = "vmManagerDetachmentNotificationPeriod";
    // Contains the name of the directory for the temporally generated files
    public static final String TEMP_PATH_FOR_GENERATED_FILES = "tempPathForGeneratedFiles";

    public static final String PVU_IMPORT_IMPACT_OLD_DATA = "pvuImportImpactOldData";

    public static final String CALCULATE_LICENSE_USAGE_FOR_INCOMPLETE_COMPUTERS = "calculateLicenseUsageForIncompleteComputers";

    // Property names for thread thread poll size configuration
    public static final String THREAD_POOL_MAX_SIZE_AGGREGATION = "maxAggregationThreads";
    /**
     * Only the aggregation and reaggregation pool sizes and the node bucket size have keys here;
     * all three are in the set.
     */
    public static final String THREAD_POOL_MAX_SIZE_REAGGREGATION = "maxReaggregationThreads";
    public static final String SIZE_OF_NODES_BUCKET_AGGREGATION = "sizeOfNodesBucketInAggregation";

    /**
     * The constant speaks of a schema, but the key string is validateVMManagersData.
     */
    public static final String VALIDATE_VMMAN_SCHEMA = "validateVMManagersData";

    /**
     * From here the key strings switch to snake_case, so a lookup must match these exact
     * spellings.
     */
    public static final String FLEXPOINT_CALCULATIONS_GRACE_PERIOD = "flexpoint_calculations_grace_period";
    public static final String CALCULATE_INCOMPLETE_DAYS_FOR_ICP = "calculate_incomplete_days_for_icp";

    // Report related configuration properties
    public static final String EXPANDED_USAGE_REPORT_SHOW_MATCHES_ENABLE = "expanded_usage_report_show_matches_enable";

    // Number of days for which to keep the raw data files reported from ICPs
    public static final String DAYS_TO_KEEP_RAW_ICP_DATA_FILES = "days_to_keep_raw_icp_data_files";

    // Number of days for which to keep the historical data from ICPs in the database
    public static final String DAYS_TO_KEEP_HISTORY_FOR_ICP = "days_to_keep_history_for_icp";

    /**
     * The key spelling returns to camelCase here and for the audit snapshot flag after it.
     */
    public static final String CSV_REPORT_SEPARATOR = "csvReportSeparator";

    //Flag to include the products daily data in the audit snapshot.
    public static final String INCLUDE_PRODUCTS_DAILY_IN_AUDIT_SNAPSHOT = "includeProductsDailyInAuditSnapshot";

    // MAX_WAITING_FOR_DISCONNECTED_HARDWARE_DATA is not part of this set
    public static final Set<String> allILMTCoreProperties = Stream.of(
        ILMTCorePropertyNames.STANDALONE_SERVER_TAG_TEMPLATE,
        ILMTCorePropertyNames.MANAGED_SERVER_TAG_TEMPLATE,
        ILMTCorePropertyNames.NUMBER_OF_ETL_THREADS,
        ILMTCorePropertyNames.MAX_VM_MANAGER_INACTIVITY,
        ILMTCorePropertyNames.MAX_WAITING_FOR_HARDWARE_DATA,
        ILMTCorePropertyNames.STORE_DATA_FOR_ALL_VM_MANAGERS_NODES,
        ILMTCorePropertyNames.STORE_DATA_ABOUT_ALL_MANAGED_VMS,
        ILMTCorePropertyNames.COMPUTER_VM_MANAGER_DETACHMENT_PERIOD,
        ILMTCorePropertyNames.COMPUTER_VM_MANAGER_DETACHMENT_NOTIFICATION_PERIOD,
        ILMTCorePropertyNames.TEMP_PATH_FOR_GENERATED_FILES,
        ILMTCorePropertyNames.PVU_IMPORT_IMPACT_OLD_DATA,
        ILMTCorePropertyNames.CALCULATE_LICENSE_USAGE_FOR_INCOMPLETE_COMPUTERS,
        ILMTCorePropertyNames.THREAD_POOL_MAX_SIZE_AGGREGATION,
        ILMTCorePropertyNames.THREAD_POOL_MAX_SIZE_REAGGREGATION,
        ILMTCorePropertyNames.SIZE_OF_NODES_BUCKET_AGGREGATION,
        ILMTCorePropertyNames.VALIDATE_VMMAN_SCHEMA,
        ILMTCorePropertyNames.FLEXPOINT_CALCULATIONS_GRACE_PERIOD,
        ILMTCorePropertyNames.CALCULATE_INCOMPLETE_DAYS_FOR_ICP,
        ILMTCorePropertyNames.EXPANDED_USAGE_REPORT_SHOW_MATCHES_ENABLE,
        ILMTCorePropertyNames.DAYS_TO_KEEP_RAW_ICP_DATA_FILES,
        ILMTCorePropertyNames.DAYS_TO_KEEP_HISTORY_FOR_ICP,
        ILMTCorePropertyNames.CSV_REPORT_SEPARATOR,
            ILMTCorePropertyNames.INCLUDE_PRODUCTS_DAILY_IN_AUDIT_SNAPSHOT
        )
        .collect(Collectors.toCollection(HashSet::new));
}
