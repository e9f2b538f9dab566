package com.ibm.license.mgmt.util.filters;

/**
 * This class contains filters definitions for Scan Groups.
 * 
 */
public class ScanGroupsFilters extends FiltersContainer {

    /**
     * Scan Group id number filter name
     */
    public static final String SCAN_GROUP_ID = "id";

    /**
     * Scan Group name string filter name
     */
    public static final String SCAN_GROUP_NAME = "name";
    
    /**
     * Scan Group type string filter name
     */
    public static final String SCAN_GROUP_TYPE = "type";
    
    /**
     * Scan Group default group filter name
     */
    public static final String DEFAULT_GROUP = "is_default";
    
    /**
     * Scan Group agents number filter name
     */
    public static final String AGENTS_NUMBER = "agent_count";
    
    /**
     * Scan Group software scan status filter name
     */
    public static final String SOFTWARE_SCAN_STATUS = "sw_scan_status";
    
    /**
     * Scan Group next software scan date filter name
     */
    public static final String NEXT_SOFTWARE_SCAN = "next_sw_scan_date";
    
    /**
     * Scan Group hardware scan status filter name
     */
    public static final String HARDWARE_SCAN_STATUS = "is_hw_scan_enabled";
    
    /**
     * Scan Group next hardware scan date filter name
     */
    public static final String NEXT_HARDWARE_SCAN = "next_hw_scan_date";

    /**
     * Default constructor
     */
    public ScanGroupsFilters() {
    }

    /**
     * Copy constructor
     */
    public ScanGroupsFilters(FiltersContainer fc) {
        super(fc);
    }
}
