/*
 * Each constant pairs a key with an inclusive integer range. The validate methods read that key
 * from a loaded ConfigurationSpecializedProperties, convert its text to the type the caller wants,
 * and throw DataCollectorException naming the key and the file when the value is missing or
 * malformed. getValue is the shared step that turns a missing key into an exception, and invalid
 * builds the exception for a value of the wrong form. The caller picks the method that fits each
 * key, since nothing here ties a key to a type.
 */
package com.ibm.license.mgmt.datacollector.configuration;

import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerCommunicationInterface;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerType;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.datacollector.util.ConfigurationSpecializedProperties;
import com.ibm.license.mgmt.util.logging.LT;

/**
 * The keys of the tool's configuration files, with the checks of their values: the main
 * configuration (<code>vmmmainconf.properties</code>) and the configuration of each VM
 * manager (<code>vmmconf_&lt;x&gt;.properties</code>). Numbers have the ranges the server's
 * JSON configuration has; a test environment relaxes them.
 */
enum ConfigurationProperties {

	// main configuration
	TEST_ENVIRONMENT_ENABLED("vmman_test_environment_enabled"),
	/**
	 * The two numbers are the inclusive lowest and highest values that validateNumber accepts
	 * outside a test environment; for example, the polling interval must lie between 30 and 10080.
	 */
	THREAD_POOL_SIZE("vmman_thread_pool_size", 1, 50),
	POOLING_TIME_INTERVAL("vmman_pooling_time_interval", 30, 10080),
	MAX_SUBSEQUENT_LOGIN_FAILURES("vmman_max_subsequent_login_failures", 0, 100),
	RMI_SSL_PORT("vmman_rmi_ssl_port", 1, 65535),
	RMI_PROTOCOL("vmman_rmi_protocol"),
	CONNECTION_TIMEOUT("vmman_connection_time_out", 10, 3600),
	DATA_TRANSFER_PERIOD("vmman_transfer_period", 0, 10080),
	UUID_FILTERING_ENABLED("vmman_uuid_filtering_enabled"),
	PREPROCESSING_ENABLED("vmman_preprocessing_enabled"),
	CHECK_VM_UNIQUENESS("vmman_check_uniqueness_enabled"),
	COLLECTING_HOSTNAMES("vmman_collecting_hostnames_enabled"),
	COLLECTING_HOST_SERIALS("vmman_collecting_host_serials_enabled"),
	TRUST_ALL_CERTIFICATES("vmman_trust_all_vm_managers_certificates"),
	TRANSFER_CREDENTIALS("vmman_transfer_credentials_to_server"),
	SLM_TAGS_ENABLED("vmman_slm_tags_enabled"),
	SLM_TAGS_FILE_SIZE_LIMIT("vmman_slm_tags_file_size_limit", 10240, 1048576),
	SLM_TAGS_FILES_PER_SOFTWARE("vmman_slm_tags_files_per_software", 1, 100),
	FIX_PARAMETERS_ENABLED("vmman_fix_parameters_enabled"),
	FIX_PARAMETERS_ATTEMPTS("vmman_fix_parameters_attempts", 1, 10),
	HTTP_CONNECTION_ALLOWED("vmman_http_connection_allowed"),

	// configuration of one VM manager
	URL("vmm_url"),
	VM_TYPE("vmm_type"),
	VM_COMMUNICATION_INTERFACE("vmm_communication_interface"),
	LOGIN("vmm_login"),
	PASSWORD("vmm_password"),
	COMMUNICATION_LOCKED("vmm_communication_locked"),
	CLUSTER_INFO_WITH_SHARED_CREDENTIALS("vmm_cluster_info_with_shared_credentials"),
	VM_ID("vmm_id");

	/**
	 * Used as the class name in every log call of the validate methods.
	 */
	private static final String CLASS_NAME = ConfigurationProperties.class.getName();

	private final String propertyName;
	private final int min;
	private final int max;

	/**
	 * A key without a range gets the whole int range, so a number check on it rejects only text
	 * that is not an int.
	 */
	ConfigurationProperties(String propertyName) {
		this(propertyName, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	ConfigurationProperties(String propertyName, int min, int max) {
		this.propertyName = propertyName;
		this.min = min;
		this.max = max;
	}

	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * @return the value, which must be present (CODSV0004E)
	 */
	private String getValue(String fileName, ConfigurationSpecializedProperties properties)
			throws DataCollectorException {
		// A missing key gives null and fails below; an empty value counts as present and is
		// returned as it is.
		String value = properties.getProperty(propertyName);
		if (value == null) {
			LT.error(CLASS_NAME, "getValue", "Property " + propertyName + " not found in " + fileName);
			throw new DataCollectorException(CollectorCodes.ERROR_CONFIG_PROPERTY_NOT_FOUND, propertyName, fileName);
		}
		return value;
	}

	/**
	 * Returns the exception instead of throwing it, so that callers can write throw invalid(...)
	 * and the compiler sees that branch end; expected is the form shown to the user, such as
	 * true|false.
	 */
	private DataCollectorException invalid(String fileName, String value, String expected) {
		LT.error(CLASS_NAME, "validate", "Property " + propertyName + " in " + fileName + " has an invalid value");
		return new DataCollectorException(CollectorCodes.ERROR_CONFIG_INVALID_PROPERTY_VALUE, propertyName, fileName,
				expected);
	}

	public boolean validateBoolean(String fileName, ConfigurationSpecializedProperties properties)
			throws DataCollectorException {
		String value = getValue(fileName, properties);
		// Without this check, Boolean.parseBoolean would silently read any other text as false;
		// for example, "yes" would become false instead of failing.
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			throw invalid(fileName, value, "true|false");
		}
		return Boolean.parseBoolean(value);
	}

	/**
	 * @param testConfig a test environment allows any positive value
	 * @return the number, within the key's range (CODSV0006E)
	 */
	public int validateNumber(String fileName, ConfigurationSpecializedProperties properties, boolean testConfig)
			throws DataCollectorException {
		String value = getValue(fileName, properties);
		int number;
		try {
			// A sign is accepted, so "-5" parses and is then rejected by the range check; text
			// beyond the int range, such as "3000000000", fails here and is reported as the form
			// [0-9]+.
			number = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw invalid(fileName, value, "[0-9]+");
		}
		// In a test environment the lowest value drops to at most 1 and the highest to
		// Integer.MAX_VALUE. For example, the polling interval's range 30..10080 becomes
		// 1..Integer.MAX_VALUE, so 5 passes, while the login failures' lowest value stays 0
		// because Math.min(0, 1) is 0.
		int lowest = testConfig ? Math.min(min, 1) : min;
		int highest = testConfig ? Integer.MAX_VALUE : max;
		if (number < lowest || number > highest) {
			// The exception carries the bounds actually applied, so in a test environment its
			// message shows the relaxed range.
			throw new DataCollectorException(CollectorCodes.ERROR_CONFIG_PROPERTY_VALUE_OUT_OF_RANGE, propertyName,
					fileName, lowest, highest);
		}
		return number;
	}

	/**
	 * @return the value; the ID of a VM manager is 0 when missing, so that one is made
	 */
	public long validateLong(String fileName, ConfigurationSpecializedProperties properties)
			throws DataCollectorException {
		// Read directly instead of through getValue, so that a missing VM_ID returns 0 rather than
		// throwing.
		String value = properties.getProperty(propertyName);
		// Only VM_ID gets this default; for any other constant, a missing key fails in getValue,
		// and an empty value fails to parse.
		if (this == VM_ID && (value == null || value.length() == 0)) {
			return 0L;
		}
		value = getValue(fileName, properties);
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw invalid(fileName, value, "[0-9]+");
		}
	}

	public String validateString(String fileName, ConfigurationSpecializedProperties properties)
			throws DataCollectorException {
		return getValue(fileName, properties);
	}

	/**
	 * @return the type, given by its name
	 */
	public VMManagerType validateVMManagerType(String fileName, ConfigurationSpecializedProperties properties)
			throws DataCollectorException {
		String value = getValue(fileName, properties);
		try {
			// valueOf needs the exact constant name, case included, so a lower-case name fails,
			// and the message then lists every VMManagerType name.
			return VMManagerType.valueOf(value);
		} catch (IllegalArgumentException e) {
			throw invalid(fileName, value, java.util.Arrays.toString(VMManagerType.values()));
		}
	}

	/**
	 * @return the interface, given by its name, or null when the key is missing (the
	 *         <code>upgrade</code> command adds it)
	 */
	public VMManagerCommunicationInterface validateVMManagerCommunicationInterface(String fileName,
			ConfigurationSpecializedProperties properties) throws DataCollectorException {
		// A missing key is allowed here and gives null rather than an exception.
		String value = properties.getProperty(propertyName);
		if (value == null) {
			return null;
		}
		// Unlike the type check, this matches constant names regardless of case.
		for (VMManagerCommunicationInterface ci : VMManagerCommunicationInterface.values()) {
			if (ci.name().equalsIgnoreCase(value)) {
				return ci;
			}
		}
		// The expected form is a fixed text here, not one built from the enum's values.
		throw invalid(fileName, value, "WinRM|POWERSHELL");
	}
}
