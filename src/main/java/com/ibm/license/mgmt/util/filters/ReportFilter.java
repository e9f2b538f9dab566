/*
 * Holds no per-instance state of its own: every field is static and the only code is two
 * constructors, so instances carry only what FiltersContainer holds. The constants are SQL text
 * built by joining short table aliases to column names, output column names used by the backend,
 * frontend and API, and a few computed expressions. Static sets then sort filter keys into string,
 * date and numeric kinds and list the default and full report columns. Because the aliases are
 * joined in when the class loads, a query using these fragments must bind the same aliases in its
 * FROM clause.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.util.aggregation.MetricType;
import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This class contains filters definitions for Reports.
 * 
 */

public class ReportFilter extends FiltersContainer {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    // Joins hints
    
    // Table aliases used to build the column names of the filters
    public static final String SAM_PUBLISHERS_ALIAS = "pub";
    /**
     * Each alias is joined to a column name with a dot, so "st" plus ".name" gives "st.name" in
     * PRODUCT_NAME below.
     */
    public static final String SAM_SOFTWARE_TITLES_ALIAS = "st";
    public static final String SAM_SOFTWARE_TITLES_RELEASE_ALIAS = "str";
    public static final String SAM_SOFTWARE_COMPONENTS_ALIAS = "sc";
    public static final String AGGR_METRIC_ALIAS = "am";
    public static final String METRIC_ALIAS = "m";
    public static final String AGGR_METRIC_THRESHOLDS_ALIAS = "amt";
	public static final String NODE_ALIAS = "n";
    /**
     * Has the same value "sc" as SAM_SOFTWARE_COMPONENTS_ALIAS, so fragments built from either
     * name point at one alias in a query.
     */
    public static final String SERVER_CORETYPE_ALIAS = "sc";
    public static final String COMPUTERS_HW_ALIAS = "chw";
    public static final String COMPUTERS_ALIAS = "c";
    /**
     * Has the same value "m" as METRIC_ALIAS.
     */
    public static final String METRIC_TYPE_ALIAS = "m";
    public static final String FILE_PATHS_ALIAS = "fp";
    public static final String PROD_INV_ALIAS = "pi";
    
    
    /**
     * Resolves to "m.name" and is listed in numericFilters, not stringFilters.
     */
    public static final String METRIC_VALUE = METRIC_ALIAS + ".name";
    public static final String METRIC_QUANTITY = AGGR_METRIC_ALIAS + ".quantity";
    public static final String METRIC_THRESHOLD = AGGR_METRIC_THRESHOLDS_ALIAS + ".threshold";
    
    /**
     * The three prefixes fit together: "metric_" followed by the API prefix "custom_field_" gives
     * exactly "metric_custom_field_", the internal prefix.
     */
    public static final String METRIC_CUSTOM_FIELD_PREFIX_DIFF = "metric_";
    public static final String METRIC_CUSTOM_FIELD_PREFIX = "metric_custom_field_";
    public static final String API_METRIC_CUSTOM_FIELD_PREFIX = "custom_field_";
    /**
     * Resolves to "amt.metric_custom_field_", the internal custom-field prefix qualified by the
     * thresholds alias.
     */
    public static final String METRIC_CUSTOM_FIELD_FULL_PREFIX =
        AGGR_METRIC_THRESHOLDS_ALIAS+"." + METRIC_CUSTOM_FIELD_PREFIX;

    /**
     * SQL CASE expression: when a threshold exists and the quantity equals
     * MetricType.CALCULATED_NO_DATA, it yields MetricType.CALCULATED_MAX_VALUE; otherwise it
     * yields threshold minus quantity, for example 100 - 40 = 60. Both MetricType values are
     * pasted into the text as literals. The tab and the leading and trailing spaces only pad the
     * text so it can be joined directly into a larger statement.
     */
    public static final String METRIC_THRESHOLD_DELTA = "  "
            + "( case when (" + METRIC_THRESHOLD + " is not null and "
            + METRIC_QUANTITY + " = "
            + MetricType.CALCULATED_NO_DATA + ") "
            + "\t\tthen " + MetricType.CALCULATED_MAX_VALUE
            + " else (" + METRIC_THRESHOLD + "-"
            + METRIC_QUANTITY + ") end ) ";
    
    /**
     * Limit and actual PVU and core figures all come from the aggregated-metric alias "am".
     */
    public static final String PVUS_LIMIT = AGGR_METRIC_ALIAS + ".pvus_limit";
    public static final String PVUS =  AGGR_METRIC_ALIAS + ".pvus";
    public static final String CORES_LIMIT = AGGR_METRIC_ALIAS + ".cores_limit";
    public static final String CORES = AGGR_METRIC_ALIAS + ".cores";
    
    
//    COLS IDS
    public static final String METRIC_TYPE_ID = AGGR_METRIC_ALIAS + ".metric_type_id";

    /**
     * The "pn" alias is written as a literal here rather than built from an alias constant.
     */
    public static final String IMPORTED_PART_NUMBERSID = "pn.part_numbers";

//    COLS
    public static final String METRIC_NAME = METRIC_ALIAS + ".display_name";
    public static final String METRIC_CODE_NAME = METRIC_ALIAS + ".code_name";
    public static final String NODE_NAME = NODE_ALIAS + ".tag";
    public static final String  NODE_ID = NODE_ALIAS + ".id";
    public static final String PROCESSOR_NAME = SAM_SOFTWARE_COMPONENTS_ALIAS + ".processor_name";
    public static final String PROCESSOR_PVU_PER_CORE = SAM_SOFTWARE_COMPONENTS_ALIAS + ".pvu";
    public static final String COMPUTER_NAME = COMPUTERS_HW_ALIAS + ".hostname";
    public static final String COMPUTER_OS = COMPUTERS_HW_ALIAS + ".os_full_name";
    public static final String COMPUTER_IP = COMPUTERS_HW_ALIAS + ".ip";
    /**
     * Has no table prefix, unlike most column constants, and matches COMPUTER_LAST_SEEN_FOR_ORDER.
     */
    public static final String COMPUTER_LAST_SEEN = "chw_last_seen";
    /**
     * Uses the deletion time when it is set and the last-seen time otherwise, and drops the time
     * of day through the date cast. The hard-coded "chw" matches COMPUTERS_HW_ALIAS. This whole
     * expression, padded with spaces, is the key stored in dateFilters.
     */
    public static final String COMPUTER_LAST_SEEN_DATE = " cast(coalesce(chw.deleted_time,chw.last_seen)" +
    														" as date) ";
    public static final String COMPUTER_LAST_SEEN_FOR_ORDER = "chw_last_seen";
    public static final String COMPUTER_RELEASE_VERSION = SAM_SOFTWARE_TITLES_RELEASE_ALIAS + ".release";
    public static final String PUBLISHER_NAME = SAM_PUBLISHERS_ALIAS + ".name";
    public static final String PUBLISHER_NAME__ALL_PROD_CSV = "publisher_name";
    public static final String PRODUCT_NAME = SAM_SOFTWARE_TITLES_ALIAS + ".name";
    public static final String PRODUCT_ID = SAM_SOFTWARE_TITLES_ALIAS + ".id";
    public static final String PRODUCT_IS_IBM = SAM_SOFTWARE_TITLES_ALIAS + ".is_ibm";
    public static final String PRODUCT_GUID = SAM_SOFTWARE_TITLES_ALIAS + ".guid";
    
//    Component name and version are joined into one string,
//    in the order of the constant below.
    private static final String COMPONENT_NAME = SAM_SOFTWARE_COMPONENTS_ALIAS + ".name";
    private static final String COMPONENT_VERSION = SAM_SOFTWARE_COMPONENTS_ALIAS + ".release";
    	 
    /**
     * Resolves to "( sc.name || ' ' || sc.release)"; a component named X with release 1.0 reads "X
     * 1.0".
     */
    public static final String COMPUTER_COMPONENT = "( "
    		+ COMPONENT_NAME	+ " || ' ' || " 
    		+ COMPONENT_VERSION + ")";
    /**
     * Same value as COL_COMPUTER_COMPONENT.
     */
    public static final String COMPUTER_COMPONENT_FOR_ORDER = "component";
    public static final String COMPUTER_PATH = FILE_PATHS_ALIAS + ".path";
    /**
     * These two columns use the full table name, not an alias.
     */
    public static final String COMPUTER_EXCLUDED_REASON = "agent_excluded_targets.reason";
    public static final String COMPUTER_EXCLUDED_COMMENT = "agent_excluded_targets.comment";
    /**
     * Written literally, but equal to COMPUTERS_HW_ALIAS + ".deleted_time".
     */
    public static final String COMPUTER_DELETED_TIME = "chw.deleted_time";
    public static final String COMPUTER_DEFAULT_RULE_APPLIED = PROD_INV_ALIAS + ".bundle_type";
    
//    COLS NAMES OUTPUT -- BACKEND
    public static final String COL_PRODUCT_ID = "productid";
    /**
     * The API_ constants give underscored names next to the backend names, for example
     * "product_id" beside "productid".
     */
    public static final String API_COL_PRODUCT_ID = "product_id";
    public static final String COL_NODE_ID = "nodeid";
    public static final String COL_VM_ID = "vmid";
    public static final String COL_COMPUTER_NAME = "computername";
    public static final String COL_COMPUTER_OS = "operatingsystem";
    public static final String COL_COMPUTER_LAST_SEEN = "lastseen";
    public static final String COL_COMPUTER_IP = "ip";
    public static final String COL_COMPUTER_RELEASE_VERSION = "installedsoftware";
    public static final String COL_COMPUTER_COMPONENT = "component";
    public static final String COL_COMPUTER_PATH = "path";
    public static final String COL_COMPUTER_EXCLUDED_REASON = "excludedreason"; 
    public static final String COL_COMPUTER_EXCLUDED_COMMENT = "excludedcomment"; 
    public static final String COL_COMPUTER_DELETED_TIME = "deletedtime";
    public static final String COL_COMPUTER_DEFAULT_RULE_APPLIED = "defaultruleapplied";
    
//    COLS NAMES OUTPUT -- FRONTEND    
    public static final String COL_VCPU = "vcpu";
    public static final String COL_PROCESSOR_NAME = "processor";
    public static final String COL_PVU_PER_CORE = "pvupercore";
    public static final String COL_CORES_LIMIT = "coreslimit";
    public static final String COL_CORES = "cores";
    public static final String COL_PVUS_LIMIT = "pvuslimit";
    public static final String COL_PVUS = "pvus";
    public static final String COL_NODE_NAME = "nodename";
    public static final String COL_PRODUCT_NAME = "product";
    public static final String API_COL_PRODUCT_NAME = "product_name";
    public static final String COL_PUBLISHER_NAME = "publisher";
    public static final String API_COL_PUBLISHER_NAME = "product_publisher_name";
    public static final String COL_COMMENT = "comment";
    public static final String COL_COMMENTS = "comments";
    public static final String COL_METRIC_TYPE = "metrictype";
    public static final String API_COL_METRIC_TYPE = "metric_id";
    public static final String COL_ID = "id";
    public static final String COL_STARTDATE = "startdate";
    public static final String COL_ENDDATE = "enddate";
    public static final String COL_QUANTITY = "quantity";
    public static final String API_COL_QUANTITY = "hwm_quantity";
    public static final String COL_THRESHOLD = "threshold";
    public static final String COL_THRESHOLD_DELTA = "threshold_delta";    
    public static final String COL_HWM = "hwm";
    public static final String COL_PVUSPERCORE = "pvuspercore";
    public static final String COL_ALLINSTANCESEXCLUDED = "allinstancesexcluded";
    public static final String COL_ISINCOMPLETE = "isincomplete";
    public static final String COL_ISDEFAULTRULEAPPLIED = "isdefaultruleapplied";
    public static final String COL_ISCOMPUTERDELETED = "iscomputerdeleted";
    public static final String COL_ROLLUP_HISTORY = "rollup_history";
    /**
     * Time column name in rollup_history
     */
    public static final String COL_TIME = "time";
    public static final String COL_IS_RECALC_NEEDED = "isreaggregationneeded";
    public static final String API_COL_IS_RECALC_NEEDED = "is_reaggregation_needed";
    public static final String COL_IS_RECALC_RUNNING = "isreaggregationrunning";
    public static final String COL_IMPORTED_PART_NUMBERS = "imported_part_numbers";
    
    // Rollup history 
    public static final String COL_ROLLUP_HISTORY_TIME = COL_ROLLUP_HISTORY + "." + COL_TIME;
    public static final String COL_ROLLUP_HISTORY_HWM = COL_ROLLUP_HISTORY + "." + COL_HWM;

//     This corresponds to metric_type.code_name
    public static final String API_COL_METRIC_CODE_NAME = "metric_code_name";    
//     This corresponds to metric_type.display_name
    public static final String API_COL_METRIC_NAME = "metric_name";
    public static final String API_COL_PRODUCT_GUID= "product_family_guid";
    
    /**
     * Server date filters name
     */
    public static final String STARTDATE = "start_date";
    /**
     * Both date names are keys in dateFilters.
     */
    public static final String ENDDATE = "end_date";
    
    /**
     * Server string filter name
     */
    public static final String COMMENT = "customer_comment";
    
    /**
     * servers numeric filters name
     */
    public static final String REPORT_GROUP_ID = "report_group_id";
    
    /**
     * view filters
     */
    public static final String COMPUTER_GROUP_ID = "computerGroupId";
    public static final String ETL_RUNNING = "etlRunning";
    /**
     * Computer id
     */
    public static final String ID = "id";


    /**
     * Three distinct int codes, 0 to 2.
     */
    public static final int NOCOMMENT = 0;
    public static final int INCOMPLETE = 1;
    public static final int ALLEXCLUDED = 2;

    /**
     * Keys are mostly alias-qualified columns such as "chw.hostname", plus the plain name
     * "customer_comment". Lookups match the exact string, so a key differing only in case or alias
     * does not match.
     */
    public static Set<String> stringFilters = new HashSet<String>(Arrays.asList(
            new String[]{
                        COMPUTER_NAME,
                        COMPUTER_IP,
                        COMPUTER_OS,
                        COMPUTER_RELEASE_VERSION,
                        PROCESSOR_NAME,
                        PRODUCT_NAME,
                        NODE_NAME,
                        COMMENT,
                        PUBLISHER_NAME,
                        PRODUCT_GUID,
                        METRIC_CODE_NAME, METRIC_NAME
                  }
    ));

    /**
     * Mixes the cast expression of COMPUTER_LAST_SEEN_DATE with the plain names "start_date" and
     * "end_date".
     */
    public static Set<String> dateFilters = new HashSet<String>(Arrays.asList(
            new String[]{
                        COMPUTER_LAST_SEEN_DATE,
                        STARTDATE,
                        ENDDATE
                  }
    ));
    
    /**
     * Besides qualified columns, this set holds the whole METRIC_THRESHOLD_DELTA CASE text and the
     * unqualified "vcpu". The thirteen keys are all distinct, so the set keeps every one.
     */
    public static Set<String> numericFilters = new HashSet<String>(Arrays.asList(
            new String[]{
                        CORES_LIMIT,
                        CORES,
                        PVUS_LIMIT,
                        PVUS,
                        PRODUCT_ID,
                        NODE_ID,
                        REPORT_GROUP_ID,
                        METRIC_TYPE_ID,
                        METRIC_VALUE,
                        METRIC_QUANTITY,
                        METRIC_THRESHOLD,
                        METRIC_THRESHOLD_DELTA,
                        COL_VCPU
                  }
    ));
    
    /**
     * Mixes output names with the qualified "am.metric_type_id"; like the other sets, a HashSet
     * keeps no order, so iteration order is not the listed order.
     */
    public static Set<String> defaultColumnsForCSVInAuditTrail = new HashSet<String>(Arrays.asList(
            new String[]{
            			COL_PUBLISHER_NAME,
                        COL_PRODUCT_NAME,
                        METRIC_TYPE_ID,
                        COL_QUANTITY,
                        COL_IMPORTED_PART_NUMBERS,
                        COL_IS_RECALC_NEEDED
                  }
    ));
    
    /**
     * Holds the twelve columns of allColumns without the product GUID, metric name and metric code
     * name.
     */
    public static Set<String> defaultColumns = new HashSet<String>(Arrays.asList(
            new String[]{
                        COL_PUBLISHER_NAME,
                        COL_PRODUCT_ID,
                        COL_PRODUCT_NAME,
                        COL_QUANTITY,
                        COL_METRIC_TYPE,
                        COL_IS_RECALC_NEEDED,
                        COL_IS_RECALC_RUNNING,
                        COL_ROLLUP_HISTORY_HWM,
                        COL_ROLLUP_HISTORY_TIME,
                        COL_THRESHOLD,
                        COL_THRESHOLD_DELTA,
                        COL_IMPORTED_PART_NUMBERS
                  }
    ));               
    
    /**
     * Holds defaultColumns plus "product_family_guid", "metric_name" and "metric_code_name".
     */
    public static Set<String> allColumns = new HashSet<String>(Arrays.asList(
            new String[]{
                COL_PUBLISHER_NAME,
                COL_PRODUCT_ID,
                COL_PRODUCT_NAME,
                API_COL_PRODUCT_GUID,
                COL_QUANTITY,
                COL_METRIC_TYPE,
                API_COL_METRIC_NAME,
                API_COL_METRIC_CODE_NAME,
                COL_IS_RECALC_NEEDED,
                COL_IS_RECALC_RUNNING,
                COL_ROLLUP_HISTORY_HWM,
                COL_ROLLUP_HISTORY_TIME,
                COL_THRESHOLD,
                COL_THRESHOLD_DELTA,
                COL_IMPORTED_PART_NUMBERS
          }
    ));

    /**
     * Holds allColumns without the two rollup_history entries.
     */
    public static Set<String> allAPIColumns = new HashSet<String>(Arrays.asList(
    		new String[]{
    				COL_PUBLISHER_NAME,
                    COL_PRODUCT_ID,
                    COL_PRODUCT_NAME,
                    API_COL_PRODUCT_GUID,
                    COL_QUANTITY,
                    COL_METRIC_TYPE,
                    API_COL_METRIC_NAME,
                    API_COL_METRIC_CODE_NAME,
                    COL_IS_RECALC_NEEDED,
                    COL_IS_RECALC_RUNNING,
                    COL_THRESHOLD,
                    COL_THRESHOLD_DELTA,
                    COL_IMPORTED_PART_NUMBERS
    		     }
    ));
    
    /**
     * Default constructor.
     */
    public ReportFilter() {
    }

    /**
     * Copy constructor.
     *
     * @param reportFilter copies from
     */
    public ReportFilter(final ReportFilter reportFilter) {
        // Copying goes entirely through FiltersContainer, since this class declares no instance
        // fields of its own.
        super(reportFilter);
    }
}
