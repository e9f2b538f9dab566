/*
 * Declares a flat set of string keys, grouped loosely by topic: agent and server statuses, filter
 * choices, contract, license and purchase types, roles, months, chart kinds and more. As interface
 * fields, every constant is implicitly public, static and final. Most values are lower camel case,
 * but some groups use underscores or capitals. Several values do not spell out their constant's
 * name, so code that matches or builds keys has to use the literal values.
 */
package com.ibm.license.mgmt.util.constants;

import com.ibm.license.mgmt.copyright.Copyright;

public interface DisplayNames {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	public static final String ACTION = "action";
	public static final String AGENT = "agent";
	
	/**
	 * Five agent states, each value being agentStatus followed by the capitalized state name.
	 */
	public static final String AGENT_STATUS_ACTIVE = "agentStatusActive";
	public static final String AGENT_STATUS_INACTIVE = "agentStatusInactive";
	public static final String AGENT_STATUS_UNKNOWN = "agentStatusUnknown";
	public static final String AGENT_STATUS_TOPOLOGY_PENDING = "agentStatusTopologyPending";
	public static final String AGENT_STATUS_INCOMPLETE = "agentStatusIncomplete";
	
	/**
	 * One value per filter choice; ALL_PROC_FAMILY and ALL_MANUFACTURER stay singular where the
	 * others are plural.
	 */
	public static final String ALL_ALLOWED_USERS = "allAllowedUsers";
	public static final String ALL_AGENTS = "allAgents";
	public static final String ALL_DIVISIONS = "allDivisions";
	public static final String ALL_VENDORS = "allVendors";
	public static final String ALL_CONTRACT_STATUS = "allContractStatus";
	public static final String ALL_CONTRACT_TYPES = "allContractTypes";
	public static final String ALL_LICENSE_TYPES = "allLicenseTypes";
	public static final String ALL_PURCHASE_TYPES = "allPurchaseTypes";
	public static final String ALL_TARGET_TYPES = "allTargetTypes";
	public static final String ALL_THRESHOLD_UNIT_TYPES = "allThresholdUnitTypes";
	public static final String ALL_UNIT_TYPES = "allUnitTypes";
	public static final String ALL_PLATFORMS = "allPlatforms";
	public static final String ALL_PROC_FAMILY = "allProcFamily";
	public static final String ALL_MANUFACTURER = "allManufacturer";
	public static final String ALL_PRODUCTS = "allProducts";
	public static final String ALL_SERVERS = "allServers";
	public static final String ALL_USERS = "allUsers";
	
	public static final String AM = "am";
	
	public static final String A_STEP_CHART = "aStepChart";
	public static final String BAR_CHART = "barChart";
	
	/**
	 * These capacity keys carry the unitType prefix in their values. DISKS_CAPACITY_TYPE,
	 * MEMORY_CAPACITY_TYPE, USER_CAPACITY_TYPE and the two processors keys form a second set
	 * ending in CapacityType, and the two sets share no value.
	 */
	public static final String CAPACITY_TYPE_DISKS = "unitTypeDisks";
	public static final String CAPACITY_TYPE_MEMORY = "unitTypeMemory";
	public static final String CAPACITY_TYPE_PROCESSORS = "unitTypeProcessors";
	public static final String CAPACITY_TYPE_USER = "unitTypeUser";
	public static final String CAPACITY_TYPE_VALUE_UNITS = "unitTypeValueUnits";
	
	/**
	 * Starts with a capital letter, unlike most values in this interface.
	 */
	public static final String CONTEXT = "Context";
	
	/**
	 * Contract statuses and contract types each share a prefix, contractStatus or contractType,
	 * followed by the capitalized word.
	 */
	public static final String CONTRACT_STATUS_ACTIVE = "contractStatusActive";
	public static final String CONTRACT_STATUS_CLOSED = "contractStatusClosed";
	public static final String CONTRACT_STATUS_RENEWED = "contractStatusRenewed";
	public static final String CONTRACT_STATUS_PAST_DUE = "contractStatusPastDue";
	public static final String CONTRACT_STATUS_PENDING = "contractStatusPending";
	
	public static final String CONTRACT_TYPE_WARRANTY = "contractTypeWarranty";
	public static final String CONTRACT_TYPE_SERVICE = "contractTypeService";
	public static final String CONTRACT_TYPE_LEASE = "contractTypeLease";
	public static final String CONTRACT_TYPE_LOAN = "contractTypeLoan";
	public static final String CONTRACT_TYPE_PURCHASE = "contractTypePurchase";
	public static final String CONTRACT_TYPE_MAINTENANCE = "contractTypeMaintenance";
	
	public static final String DELETED_LICENSE_DESCRIPTION = "deletedLicenseDescription";
	public static final String DAYS = "days";
	public static final String DISABLED = "disabled";
	public static final String DISKS_CAPACITY_TYPE = "disksCapacityType";
	public static final String ENABLED = "enabled";
	
	/**
	 * Enforcement levels are high, low and never, each value prefixed with enforcementLevel.
	 */
	public static final String ENFORCEMENT_LEVEL_HIGH = "enforcementLevelHigh";
	public static final String ENFORCEMENT_LEVEL_LOW = "enforcementLevelLow";
	public static final String ENFORCEMENT_LEVEL_NEVER = "enforcementLevelNever";
	
	public static final String ERROR = "error";
	/**
	 * Snake case with the word event last, unlike the camel-case values around it.
	 */
	public final static String EVENT_INSTALL = "install_event";
	public final static String EVENT_UNINSTALL = "uninstall_event";
	public static final String EXPLANATION = "explanation";
	
	public static final String GENERIC_LINK = "genericLink";
	/**
	 * HARD_STOP is the base key; the enabled and disabled variants append the state to it.
	 */
	public static final String HARD_STOP = "hardStop";
	public static final String HARD_STOP_ENABLED = "hardStopEnabled";
	public static final String HARD_STOP_DISABLED = "hardStopDisabled";
	
	public static final String HIGH_WATER_MARK = "highWaterMark";
	/**
	 * The HWM_ values use underscores. HWM_THREE_HOURS and HWM_SIX_HOURS map to the singular
	 * hwm_three_hour and hwm_six_hour, while HWM_30_DAYS keeps the plural, so these values cannot
	 * be derived from the names.
	 */
	public static final String HWM_AU = "hwm_au";
	public static final String HWM_ONE_HOUR = "hwm_one_hour";
	public static final String HWM_THREE_HOURS = "hwm_three_hour";
	public static final String HWM_SIX_HOURS = "hwm_six_hour";
	public static final String HWM_ONE_DAY = "hwm_one_day";
	public static final String HWM_ONE_WEEK = "hwm_one_week";
	public static final String HWM_30_DAYS = "hwm_30_days";
	
	public static final String IN_USE = "inUse";
	
	public static final String LPAR = "lpar";
	public static final String LICENSE = "license";
	/**
	 * Usage keys carry Usage in the value, except the sub-capacity ones:
	 * licenseTypeIplaSubCapacity and licenseTypeIplaSubCapacityProc omit it, while their
	 * full-capacity partners keep it.
	 */
	public static final String LICENSE_TYPE_USAGE_CONCURRENT_SESSION = "licenseTypeUsageConcurrentSession";
	public static final String LICENSE_TYPE_USAGE_CONCURRENT_NODELOCK = "licenseTypeUsageConcurrentNodelock";
	public static final String LICENSE_TYPE_USAGE_IPLA_SUB_CAPACITY = "licenseTypeIplaSubCapacity";
	public static final String LICENSE_TYPE_USAGE_IPLA_FULL_CAPACITY = "licenseTypeUsageIplaFullCapacity";
	/**
	 * Every install key carries Install right after the licenseType prefix.
	 */
	public static final String LICENSE_TYPE_INSTALL_INSTANCE = "licenseTypeInstallInstance";
	public static final String LICENSE_TYPE_INSTALL_IPLA_SUB_CAPACITY = "licenseTypeInstallIplaSubCapacity";
	public static final String LICENSE_TYPE_INSTALL_IPLA_FULL_CAPACITY = "licenseTypeInstallIplaFullCapacity";
	/**
	 * Each _PROC variant appends Proc to the value of its counterpart without processors; for
	 * example, licenseTypeUsageIplaFullCapacity becomes licenseTypeUsageIplaFullCapacityProc.
	 */
	public static final String LICENSE_TYPE_USAGE_IPLA_SUB_CAPACITY_PROC = "licenseTypeIplaSubCapacityProc";
	public static final String LICENSE_TYPE_USAGE_IPLA_FULL_CAPACITY_PROC = "licenseTypeUsageIplaFullCapacityProc";
	public static final String LICENSE_TYPE_INSTALL_IPLA_SUB_CAPACITY_PROC = "licenseTypeInstallIplaSubCapacityProc";
	public static final String LICENSE_TYPE_INSTALL_IPLA_FULL_CAPACITY_PROC = "licenseTypeInstallIplaFullCapacityProc";

	public static final String MAPPING_STATUS_MAPPED = "mappingStatusMapped";
	public static final String MAPPING_STATUS_UNMAPPED = "mappingStatusUnmapped";
	public static final String MAPPING_STATUS_AUTOMATIC_MAPPING = "mappingStatusAutomaticMapping";
	/**
	 * Sits with the mapping statuses, but its value has no mappingStatus prefix.
	 */
	public static final String SERVER_DEFINED_MAPPING = "serverDefinedMapping";
	
	public static final String LINE_CHART = "lineChart";
	public static final String LOWER = "lower";
	
	public static final String MANAGED_COMPONENT = "managedComponent";
	public static final String MEMORY_CAPACITY_TYPE = "memoryCapacityType";
	public static final String MONTHS = "months";
	/**
	 * Twelve month keys, each being months followed by the capitalized English month name; MONTHS
	 * alone is a separate key.
	 */
	public static final String MONTHS_JANUARY = "monthsJanuary";
	public static final String MONTHS_FEBRUARY = "monthsFebruary";
	public static final String MONTHS_MARCH = "monthsMarch";
	public static final String MONTHS_APRIL = "monthsApril";
	public static final String MONTHS_MAY = "monthsMay";
	public static final String MONTHS_JUNE = "monthsJune";
	public static final String MONTHS_JULY = "monthsJuly";
	public static final String MONTHS_AUGUST = "monthsAugust";
	public static final String MONTHS_SEPTEMBER = "monthsSeptember";
	public static final String MONTHS_OCTOBER = "monthsOctober";
	public static final String MONTHS_NOVEMBER = "monthsNovember";
	public static final String MONTHS_DECEMBER = "monthsDecember";
	public static final String MULTIPLE_INSTANCES = "multipleInstances";
	
	public static final String NO = "no";
	public static final String NODE = "node";
	/**
	 * Search-criterion values are shortened: allNodes, nodesWithAgents and nodesNoAgents do not
	 * repeat SearchCriterion from the names.
	 */
	public static final String NODES_ALL_SEARCH_CRITERION = "allNodes";
	public static final String NODES_WITH_AGENTS_SEARCH_CRITERION = "nodesWithAgents";
	public static final String NODES_WITHOUT_AGENTS_SEARCH_CRITERION = "nodesNoAgents";
	public static final String NOT_APPLICABLE = "notApplicable";
	public static final String NOT_AVAILABLE = "notAvailable";
	public static final String NOT_CALCULATED = "notCalculated";
	public static final String NOT_INSTALLED = "notInstalled";
	
	/**
	 * The period choices ONE_MONTH, TWO_MONTHS and THREE_MONTHS spell the count as a word, not a
	 * digit.
	 */
	public static final String ONE_MONTH = "oneMonth";
	
	public static final String PM = "pm";
	public static final String PROCESSORS_CONFIGURED_CAPACITY_TYPE = "processorsConfiguredCapacityType";
	public static final String PROCESSORS_ONLINE_CAPACITY_TYPE = "processorsOnlineCapacityType";
	
	public static final String PRODUCT_COMPONENT_LEVEL = "productComponentLevel";
	public static final String PRODUCT_TYPE_COMPLEX = "productTypeComplex";
	public static final String PRODUCT_TYPE_SIMPLE = "productTypeSimple";

	/**
	 * Purchase type values are bare capitalized words with no prefix. Java string comparison is
	 * case-sensitive, so PURCHASE_TYPE_UNKNOWN, holding Unknown, never equals a lower-case unknown
	 * string.
	 */
	public static final String PURCHASE_TYPE_OEM = "Oem";
	public static final String PURCHASE_TYPE_RETAIL = "Retail";
	public static final String PURCHASE_TYPE_UNKNOWN = "Unknown";
	public static final String PURCHASE_TYPE_UPGRADE = "Upgrade";
	public static final String PURCHASE_TYPE_VOLUME = "Volume";
	
	public static final String REGISTRATION_ID_CORRUPTED = "registrationIdCorrupted";
	public static final String RELEASE_COMPONENT_LEVEL = "releaseComponentLevel";
	public static final String RELATIONSHIP_TYPE_PARTOF = "relationshipTypePartof";
	public static final String RELATIONSHIP_TYPE_MANAGED = "relationshipTypeManaged";
	/**
	 * Role values put Role last. ROLE_SOFTWARE_RESOURCES_MANAGER and ROLE_SYSTEM_RESOURCES_MANAGER
	 * map to the singular softwareResourceManagerRole and systemResourceManagerRole.
	 */
	public static final String ROLE_SUPER_ADMINISTRATOR = "superAdministratorRole";
	public static final String ROLE_ADMINISTRATOR = "administratorRole";
	public static final String ROLE_PROCUREMENT_MANAGER = "procurementManagerRole";
	public static final String ROLE_SOFTWARE_RESOURCES_MANAGER = "softwareResourceManagerRole";
	public static final String ROLE_LICENSE_ADMINISTRATOR  = "licenseAdministratorRole";
	public static final String ROLE_SYSTEM_RESOURCES_MANAGER = "systemResourceManagerRole";
	public static final String ROLE_PROCUREMENT_LICENSING_MANAGER = "procurementLicensingManagerRole";
	public static final String ROLE_UNDEFINED = "undefinedRole";
	
	/**
	 * The value is the bare word once, with no scan prefix.
	 */
	public static final String SCAN_ONCE = "once";
	public static final String SHARED_POOL = "sharedPool";
	public static final String SERVER_ACTIVE_STATUS = "serverActiveStatus";
	public static final String SERVER_INACTIVE_STATUS = "serverInactiveStatus";
	/**
	 * Outage statuses drop the server prefix in their values, while SERVER_ACTIVE_STATUS and
	 * SERVER_INACTIVE_STATUS keep it.
	 */
	public static final String SERVER_OUTAGE_STATUS_NOT_PLANNED = "outageStatusNotPlanned";
	public static final String SERVER_OUTAGE_STATUS_PLANNED = "outageStatusPlanned";
	public static final String SERVER_OUTAGE_STATUS_READY = "outageStatusReady";
	public static final String SERVER_OUTAGE_STATUS_RETURNING = "outageStatusReturning";
	public static final String SESSION = "session";
	public static final String SESSIONS = "sessions";
	public static final String SESSIONS_UNLICENSED = "sessionsUnlicensed";
	public static final String SESSIONS_LICENSED = "sessionsLicensed";
	public static final String SPECIFIC_LINK = "specificLink";
	
	/**
	 * One target type per level: organization, division, node and agent.
	 */
	public static final String TARGET_TYPE_ORGANIZATION = "targetTypeOrganization";
	public static final String TARGET_TYPE_DIVISION = "targetTypeDivision";
	public static final String TARGET_TYPE_NODE = "targetTypeNode";
	public static final String TARGET_TYPE_AGENT = "targetTypeAgent";
	public static final String THREE_MONTHS = "threeMonths";
	public static final String TIME = "time";
	public static final String TWO_MONTHS = "twoMonths";

	public static final String UNASSIGNED = "unassigned";
	public static final String UNDEFINED = "undefined";
	/**
	 * Each value is unknown followed by the capitalized subject; for example, UNKNOWN_VENDOR gives
	 * unknownVendor.
	 */
	public static final String UNKNOWN_AGENT = "unknownAgent";
	public static final String UNKNOWN_CUSTOMER = "unknownCustomer";
	public static final String UNKNOWN_DIVISION =  "unknownDivision";
	public static final String UNKNOWN_SERVER = "unknownServer";
	public static final String UNKNOWN_VENDOR = "unknownVendor";
	public static final String UNKNOWN_VERSION = "unknownVersion";
	public static final String UNKNOWN_SECURITY_LEVEL = "unknownSecurityLevel";
	public static final String UNMAPPED_COMPONENT = "unmappedComponent";
	public final static String UPPER = "upper";
	/**
	 * User search values drop SearchCriteria from the names, leaving userLastName, userLogonName
	 * and userEmployeeNumber.
	 */
	public final static String USER_LAST_NAME_SEARCH_CRITERIA = "userLastName";
	public final static String USER_LOGON_NAME_SEARCH_CRITERIA = "userLogonName";
	public final static String USER_EMPLOYEE_NUMBER_SEARCH_CRITERIA = "userEmployeeNumber";
	public static final String USER_CAPACITY_TYPE = "userCapacityType";
		
	public final static String VERSION_COMPONENT_LEVEL = "versionComponentLevel";
	public final static String VM = "vm";
	
	public final static String WEEKS = "weeks";
	
	/**
	 * Two export keys, one for a plain file and one for a zip file.
	 */
	public final static String XML_EXPORT_FILE          = "xmlExportFile";
	public final static String XML_EXPORT_ZIP_FILE      = "xmlExportZipFile";
	
	public static final String YES = "yes";
	public static final String WARNING = "warning";
	public static final String Z_EVENT_CHART = "zEventChart";
	
	public final static String IBM_REPORT_TEST          = "ibmReportTest";
	public final static String IBM_REPORT_PRODUCTION    = "ibmReportProduction";
	
	public final static String ADVANCED_GUI_VISUALIZATION = "advancedGuiVisualization";
	public final static String BASE_GUI_VISUALIZATION = "baseGuiVisualization";
	
	/**
	 * Three severity levels, low, medium and critical; no high level is defined here.
	 */
	public final static String SEVERITY_LOW = "severityLow";
	public final static String SEVERITY_MEDIUM = "severityMedium";
	public final static String SEVERITY_CRITICAL = "severityCritical";
	/**
	 * A pair whose values differ only by the not prefix and the capital A.
	 */
	public final static String ALIGNED = "aligned";
	public final static String NOT_ALIGNED = "notAligned";
}
