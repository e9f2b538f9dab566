/*
 * Defines the string keys of agent parameters and groups some of them into fixed arrays, three of
 * which are also exposed as fixed-size List views. Being interface fields, every constant is
 * implicitly public, static and final. The last array holds agent version strings.
 */
package com.ibm.license.mgmt.util.constants;

import java.util.Arrays;
import java.util.List;

public interface AgentParams {
	public final static String INV_START_DATE               = "inv_start_date";
	public final static String INV_RATE_TYPE                = "inv_rate_type";
	public final static String INV_RATE_VALUE               = "inv_rate_value";
	public final static String UPDATE_ENABLED               = "update_enabled";
	
	public final static String PINGPERIOD                   = "ping_period";
	public final static String DOWN_PARMS_PERIOD            = "down_parms_period";
	public final static String UPLOAD_USAGE_PERIOD          = "upload_usage_period";
	public final static String UPLOAD_UNK_PERIOD            = "upload_unk_period";
	public final static String UPDATE_PERIOD                = "update_period";

	public final static String RESEND_TIMES                 = "resend_times";

	public final static String PROC_LIST_PERIOD             = "proc_list_period";

	public final static String SYS_UPDATE_PERIOD            = "sys_update_period";

	public final static String WAS_CHECK_PERIOD             = "was_check_period";

	public final static String HW_SCAN_ENABLED              = "hw_scan_enabled";
	public final static String VIRTUAL_HW_SCAN_DISABLED     = "virtual_hw_scan_disabled";
	public final static String HW_INV_START_DATE            = "hw_inv_start_date";
	public final static String HW_INV_RATE_TYPE             = "hw_inv_rate_type";
	public final static String HW_INV_RATE_VALUE            = "hw_inv_rate_value";
	public final static String UPDATE_START                 = "update_start";
	public final static String UPDATE_INTERVAL              = "update_interval";
	public final static String REMOTE_SCAN_ENABLED          = "remote_scan_enabled";

	public final static String NATIVE_SCAN_ENABLED          = "native_scan_enabled";
	public final static String SW_SCAN_TIMEOUT              = "sw_scan_timeout";
	
	public final static String USE_SCAN_ENABLED             = "use_scan_enabled";
	public final static String SERVICE_TIMEOUT              = "service_timeout";
	
	public static final String USE_SNAPSHOT_PERIOD          = "use_snapshot_period";
	public static final String USE_REPORT_PERIOD            = "use_report_period";
	
	public static final String DEPENDENCY_SCAN_PERIOD       = "dependency_scan_period";
	public static final String DEPENDENCY_SCAN_COUNT        = "dependency_scan_count";
	public static final String DEPENDENCY_REPORT_PERIOD     = "dependency_report_period";
	
	public static final String SCAN_PRIORITY                = "scan_priority";
	public static final String CPU_THRESHOLD                = "cpu_threshold";

	/**
	 * Nine of the keys above. Being in one group does not place a key in any other:
	 * NATIVE_SCAN_ENABLED appears in two groups, while most keys appear in one or none.
	 */
	public final static String[] AGT_DEFAULT_PARAMETERS_ON_DB = {
		PINGPERIOD,
		DOWN_PARMS_PERIOD,
		UPLOAD_USAGE_PERIOD,
		PROC_LIST_PERIOD,
		SYS_UPDATE_PERIOD,
		WAS_CHECK_PERIOD,
		UPLOAD_UNK_PERIOD,
		UPDATE_ENABLED,
		UPDATE_PERIOD
	};
	
	/**
	 * Seven entries. The trailing comma after the last one is legal in an array initializer and
	 * adds no element.
	 */
	public static final String[] LMT_UNSUPPORTED_PARAMTERS = {
		HW_SCAN_ENABLED,
		HW_INV_RATE_TYPE,
		HW_INV_RATE_VALUE,
		HW_INV_START_DATE,
		NATIVE_SCAN_ENABLED,
		VIRTUAL_HW_SCAN_DISABLED,
		USE_SCAN_ENABLED,
	};
	
	/**
	 * Differs from the remote group below only in its first key, NATIVE_SCAN_ENABLED against
	 * REMOTE_SCAN_ENABLED; the other three keys are shared.
	 */
	public static final String[] SW_SCAN_TIME_CHANGE_PARAMETERS = {
		NATIVE_SCAN_ENABLED,
		SW_SCAN_TIMEOUT,
		SCAN_PRIORITY,
		CPU_THRESHOLD
	};
	
	public static final String[] REMOTE_SW_SCAN_TIME_CHANGE_PARAMETERS = {
		REMOTE_SCAN_ENABLED,
		SW_SCAN_TIMEOUT,
		SCAN_PRIORITY,
		CPU_THRESHOLD
	};
	
	/**
	 * Arrays.asList returns a fixed-size view backed by the array. Calling add or remove throws
	 * UnsupportedOperationException, and a change to an array element shows through in the list.
	 */
	public static final List<String> LMTUnsupportedParameters = 
		Arrays.asList(LMT_UNSUPPORTED_PARAMTERS);
	
	public static final List<String> SwScanTimeChangeParameters =
		Arrays.asList(SW_SCAN_TIME_CHANGE_PARAMETERS);
	
	public static final List<String> RemoteSwScanTimeChangeParameters =
		Arrays.asList(REMOTE_SW_SCAN_TIME_CHANGE_PARAMETERS);

	public final static String[] SUPPORTED_AGENT_VERSIONS = {
		"7.1",
		"7.2",
		"2.3.0.40",
		"7.2.1",
		"7.2.2",
		"7.5",
		"7.5.0.10"
	};
}
