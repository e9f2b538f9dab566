package com.ibm.license.mgmt.util.constants;

import com.ibm.license.mgmt.copyright.Copyright;

public interface SlmPropertyNames {
	String COPYRIGHT = Copyright.COPYRIGHT;
	/*
	 * vmman_thread_pool - core pool size of vmManger task executor
	 */
	String VMMAN_THREAD_POOL_SIZE = "vmman_thread_pool_size";
	/*
	 * vmman_timeout - timeout for connecting to virtualization manager
	 */
	String VMMAN_TIMEOUT = "vmman_connection_time_out";
	/*
	 * vmman_pooling_interval- time interval between vmmanager  pooling job executions
	 */
	String VMMAN_POOLING_INTERVAL = "vmman_pooling_time_interval";
	
	/*
	 * vmman_uuid_enabled - if true then uuids will be filtered out
	 */
	String VMMAN_UUID_ENABLED = "vmman_uuid_filtering_enabled";
	
	/*
	 * vmman_transfer_period - period after which cycle checking if given cycle was successfully transfered
	 */
	String VMMAN_TRANSFER_PERIOD = "vmman_transfer_period";	
	
	/*
	 * vmman_check_uniqueness - if trueTLM will chceck uniqueness of ids in provided mes
	 */
	String VMMAN_CHECK_UNIQUOENES = "vmman_check_uniqueness_enabled";	
	
	/*
	 * vmman_max_consecutive_login_failures - max number of consequent login failuers
	 */
	String VMMAN_MAX_LOGIN_FAILURES = "vmman_max_subsequent_login_failures";		

    /*
     * vmman_collecting_hostnames_enabled - if true then TLM will take VMM nodes' HOSTNAMES from UI and send them to VMm manager as attributes
     */
	String VMMAN_COLLECTING_HOSTNAMES = "vmman_collecting_hostnames_enabled";
	
	/*
	 * vmman_collecting_host_serials_enabled - whether to collect host serials from VM Manager
	 */
	String VMMAN_COLLECTING_HOST_SERIALS = "vmman_collecting_host_serials_enabled";

	/**
	 * Standalone server ACT tag template which will be used for tagging of the instance)
	 */
	String STANDALONE_SERVER_TAG_TEMPLATE = "standaloneServerTagTemplate";
	/**
	 * Managed server ACT tag template which will be used for tagging of the instance)
	 */
	String MANAGED_SERVER_TAG_TEMPLATE = "managedServerTagTemplate";
	
    /**
     * number of threads that will be used to import measurements to db
     */
    String NUMBER_OF_ETL_THREADS = "numberOfImportThreads";
    
    /**
     * flag that will be used to cancel downloading scans files from destination folder to /ibm/tlm/appserver/tlmapp/scans
     */
    String ETL_SCANS_DOWNLOAD_TIMEOUT = "scanFilesDownloadImportTimeout";

    /**
     * If time(in ms) since last processed re-aggregation is less than this param then TlmDao#getViewState sets 
     * DataViewStaus to PROCESSING and LMT_view_has_to_be_refreshed=false (which indicates to UI that data cannot be
     * fully trusted)
     * This value describes in ms how much time last re-aggregation can take before view is regarded as processing.
     */
    String ALLOW_PARTIALLY_SUCCESSFUL_DATA_VIEW = "allow_partial_data_view";
    
    /**
     * Number of bundles which will be returned from process in one go (which means number of bundles list
     * which will be inserted by one statement)
     */
    String ETL_PROCESSING_PACKAGE_SIZE = "importProcessingPackageSize";
    
    /**
     * max period of inactivity of VmManager worker thread after historical_period will be changed 
     * to only one hour 
     */
    String MAX_VM_MANAGER_INACTIVITY = "maxVMManagerInactivity";
    
    /**
     * max time worker thread will wait for hardware scan from VmManager endpoints if hardware is not found
     */
    String MAX_WAITING_FOR_HARDWARE_DATA = "maxWaitingForHardwareData"; //this time implicates besides time after which we can expect
    //hardware scan of endpoint to be visible in TLM, it affects also inactivity of accumulation thread
    
    /**
     * Maximum number of license use metric files that should be processed during single import.
     * Others are postponed for later processing.
     */
    String SLM_FILE_TO_PROCESS = "maximumNumberOfLicenseUseMetricFilesToProcessPerImport";
	
    /**
     * If hardware data from VMMan scans has to be stored for all TLM nodes, not only for VMMan nodes.
     */
	String STORE_DATA_FOR_ALL_VM_MANAGERS_NODES = "storeHwDataForAllVMManagerNodes";
	
	/**
	 * Number of days after which we decide to remove endpoints dettached from VM Manager from accumulation
	 */
	String COMPUTER_VM_MANAGER_DETACHMENT_PERIOD = "vmManagerDetachmentPeriod"; 

	/**
	 * Days before detachment period expires when we begin to send VMM nodes termination date to MDM
	 */
	String COMPUTER_VM_MANAGER_DETACHMENT_NOTIFICATION_PERIOD = "vmManagerDetachmentNotificationPeriod";
	/**
	 * CSV report separator char
	 */
	String CSV_REPORT_SEPARATOR = "csvReportSeparator";

	/**
	 * Temporary path to store generated files for download
	 */
	String TEMP_PATH_FOR_GENERATED_FILES = "tempPathForGeneratedFiles";

	/**
	 * Only special query to switch on/of old data for import
	 */
	String PVU_IMPORT_IMPACT_OLD_DATA = "pvuImportImpactOldData";
	
	/**
	 * If false:
	 * <li/>In the heavy aggregation, limit query for reading and re-saving non-bundled sample data for each node to the period up to MAX(smpl_end_ts) for each node.
	 * <li/>In the heavy aggregation, assign to PURE samples in UNKNOWN_TYPE a value of 1, rather than 0, for all fields of processor capacity entries.
	 * <li/>Again in the heavy aggregation, assign to DB2 UNista cores an 'Xeon' brand proc value (e.g. inherit Xeon brand), rather than an unknown one.
	 * <li/>Never create BEST and SMALLEST unknown processor types in memory; rather, search proc_fk in DB and in case it is not there, return null (causing the saved field value not to be updated).
	 * If true, all computed perfectly.
	 */
	String CALCULATE_LICENSE_USAGE_FOR_INCOMPLETE_COMPUTERS = "calculateLicenseUsageForIncompleteComputers";

	/**
	 * If false, then data processed by BMR identified by view and partition IDs will be included in ISC report.
	 * If false, do not allow INTERNAL ETL for resource constrained without PVU
	 */	
	String EXCLUDE_FREE_COMPONENTS_ON_ISC = "excludeFreeComponentsOnISC";

	/**
	 * Number of computers (full name) in one aggregation bucket.
	 */	
	String SIZE_OF_NODES_BUCKET_AGGREGATION = "sizeOfNodesBucketInAggregation";

	/**
	 * Maximum number of parallel threads for aggregation
	 */	
	String THREAD_POOL_MAX_SIZE_AGGREGATION = "maxAggregationThreads";
	
	/**
	 * Maximum number of parallel threads for re-aggregation
	 */	
	String THREAD_POOL_MAX_SIZE_REAGGREGATION = "maxReaggregationThreads";

	/**
	 * If true:
	 * <li/>All autobundling/bundling computation will be blocked while UI is running
	 * <li/>UI computations will be blocked while any autobundling/bundling is running
	 */	
	String BLOCK_UI_BUNDLING_COMPUTATIONS = "blockUiBundlingComputations";
	
	/**
	 * If false, whole samples list will be reprocessed during new samples import
	 */	
	String AUTOBUNDLING_PROCESS_ONLY_NEW = "autoBundlingProcessOnlyNewInstances";
	
	/**
	 * If false, data from VM Managers will NOT be validated
	 */	
	String VALIDATE_VMMAN_SCHEMA = "validateVMManagersData";
	
	/**
	 * If false, will NOT compute net partition tag and bundling tag
	 */
	String SCANCONFIG_BUNDLING_TAGS_CALCULATION = "scanConfig_bundlingtag_calculation";

	/**
	 * Determines historical period with respect to operations concerned with licenseusemetric table
	 * for MSFT output_type (rows not older then historical period will not be read from database)
	 */	
	String HISTORICAL_PERIOD_FOR_MS_METRICS = "historical_period_for_microsoft_metrics";

	/**
	 * Flag to enable new bundled samples migration for bundling exeptions. Default is false;
	 */	
	String NEW_MIGRATION_MODE_ENABLED = "new_migration_mode_enabled";
	
	/**
	 * Flag to enable signatureless usage
	 */	
	String ENABLE_SIGNATURE_LESS_USAGE = "enable_signature_less_usage";	
	
	String TIME_TO_EXCLUDE_NOT_MATCHED_USE_PATHS = "time_to_exclude_not_matched_use_paths";
	
	String ENABLE_ALL_BRANCHES = "enable_all_branches";
	
	String AUTOSCAN_SHARED_DISKS_ENABLE = "autoscan_shared_disks_enable";
	
	String MAX_INACTIVITY_OF_DESIGNATED_SHARED_DISK_SCANNER = "max_inactivity_of_designated_shared_disk_scanner";
	
	/**
	 * max time shared disk thread will wait for share disk scan from any new designated endpoint
	 */
	String MAX_WAITING_FOR_SHARE_DISK_SCAN_FOR_NEW_DESIGNATED_ENDPOINT = "max_waiting_for_share_disk_scan_for_new_designated_endpoint"; //this time implicates besides time after which we can expect
	// share disk scan of endpoint to be visible in TLM, it affects also inactivity of shared discs thread
}
