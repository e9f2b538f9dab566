/*
 * Names the parameter keys of the control table and the default JNDI name of the data source, all
 * as implicitly public, static and final interface constants.
 */
package com.ibm.license.mgmt.util.constants;

public interface ControlConstants {
	// Control table constants - parameters
	public final static String BUILD_VERSION           = "BUILD_VERSION";
	/**
	 * Every key in this list except MIGRATE_CATALOGLESS_PRODINV has a value equal to its
	 * constant's name, in upper case with underscores.
	 */
	public final static String CATALOG_LAST_MODIFIED   = "CATALOG_LAST_MODIFIED";
	public final static String CHARGE_UNITS_LAST_MODIFIED = "CHARGE_UNITS_LAST_MODIFIED";
	public final static String DB_CREATION             = "DB_CREATION";
	public final static String LAST_INVENTORY_EXEC_TIME = "LAST_INVENTORY_EXEC_TIME";
	public final static String LAST_USAGE_EXEC_TIME    = "LAST_USAGE_EXEC_TIME";
	public final static String LAST_FILE_HASHES_SYNC   = "LAST_FILE_HASHES_SYNC";
	public final static String VUT_VERSION             = "VUT_VERSION";
	public final static String TIER_TABLE_VERSION      = "TIER_TABLE_VERSION";
	public final static String FILE_FACTS_MIGRATED     = "FILE_FACTS_MIGRATED";
	public final static String JUST_UPGRADED_TO_COCONUT= "JUST_UPGRADED_TO_COCONUT";
	public final static String RUN_FIX_AFTER_COCONUT   = "RUN_FIX_AFTER_COCONUT";
	public final static String PROD_INVS_FIX_ON_MSSQL_REQUIRED = "PROD_INVS_FIX_ON_MSSQL_REQUIRED";
	public final static String UPGRADED_TO_HOBBIT_WITH_SUPPRESS_ISSUE = "UPGRADED_TO_HOBBIT_WITH_SUPPRESS_ISSUE";
	/**
	 * The stored key is MIGRATE_CATALOGLESS_SIGNATURES, not the constant's name, so anything
	 * matching on the raw string must use that value.
	 */
	public final static String MIGRATE_CATALOGLESS_PRODINV = "MIGRATE_CATALOGLESS_SIGNATURES";
	public final static String CUSTOM_PN_UPDATED = "CUSTOM_PN_UPDATED";
	public final static String PERFORMANCE_LOGS_ENABLED = "PERFORMANCE_LOGS_ENABLED";
	public final static String VERSION_NEVER_BEFORE_ICEBERG = "VERSION_NEVER_BEFORE_ICEBERG";
    public final static String AGENT_SERVER_MAX_OFFSET  = "AGENT_SERVER_MAX_OFFSET";

	public final static String ADMIN_ID                = "ADMIN_ID";
	
	public final static String CATALOG_UPDATE_SEQ_NUMBER = "CATALOG_UPDATE_SEQ_NUMBER";
    
    public final static String DEFAULT_CUSTOMER_ID     = "DEFAULT_CUSTOMER_ID";
	public final static String DEFAULT_DIVISION_ID     = "DEFAULT_DIVISION_ID";

	/**
	 * One config-time key for each scan kind: software, remote software, hardware and full
	 * hardware.
	 */
	public final static String SW_SCAN_CONFIG_TIME     = "SW_SCAN_CONFIG_TIME";
	public final static String REMOTE_SW_SCAN_CONFIG_TIME = "REMOTE_SW_SCAN_CONFIG_TIME";
	public final static String HW_SCAN_CONFIG_TIME     = "HW_SCAN_CONFIG_TIME";
	public final static String FULL_HW_SCAN_CONFIG_TIME = "FULL_HW_SCAN_CONFIG_TIME";
	public final static String LAST_DATA_MODIFICATION  = "LAST_DATA_MODIFICATION";

	// default JNDI name for datasource
	public final static String DEFAULT_JNDI_NAME = "jdbc/ilmtDatabaseConnection";
}
