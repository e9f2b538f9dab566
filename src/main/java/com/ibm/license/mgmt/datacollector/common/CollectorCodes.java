package com.ibm.license.mgmt.datacollector.common;

import com.ibm.license.mgmt.copyright.Copyright;

public interface CollectorCodes {

    // Add internal messages starting with 0000 - 0099.
    public static final String COPYRIGHT =    Copyright.COPYRIGHT;
    
	/**
	 * An internal error occurred
	 */
	public static final String INTERNAL_ERROR = "CODSV0000E";

	/**
	 * A parameter from the command line has incorrect value
	 */
	public static final String ERROR_COMMAND_LINE_INVALID_PARAMETER = "CODSV0001E";

	/**
	 * An optional parameter from the command line has incorrect value
	 */
	public static final String ERROR_COMMAND_LINE_INVALID_OPTIONAL_PARAMETER = "CODSV0002E";

	/**
	 * An optional parameter from the command line has incorrect number of items
	 */
	public static final String ERROR_COMMAND_LINE_INVALID_NUMBER_OPTIONAL_PARAMETER = "CODSV0003E";

	/**
	 * Configuration property cannot be found at specified location.
	 */
	public static final String ERROR_CONFIG_PROPERTY_NOT_FOUND = "CODSV0004E";

	/**
	 * Configuration property contains invalid value. The correct value should
	 * match <Property Name> or <regex>.
	 */
	public static final String ERROR_CONFIG_INVALID_PROPERTY_VALUE = "CODSV0005E";

	/**
	 * Configuration property contains incorrect value. Integer value for
	 * property must be between <min> and <max> inclusive.
	 */
	public static final String ERROR_CONFIG_PROPERTY_VALUE_OUT_OF_RANGE = "CODSV0006E";
	
	/**
	 * A numerical parameter from the command line is out of range
	 */
	public static final String ERROR_COMMAND_LINE_INVALID_NUMBER_PARAMETER = "CODSV0007E";
	
	/**
	 * The command line command specified is not valid with the parameters on the command line
	 */	
	public static final String ERROR_COMMAND_LINE_INVALID_PARAMETER_FOR_COMMAND="CODSV0008E";
	
	
	/**
	 * Invalid path to config or keystore file
	 */
	public static final String INVALID_CONFIG_PATH = "CODSV0009E";
	
	
	/**
	 * The Operating System the Data Collector is running on is not supported
	 */
	public static final String ERROR_SERVICE_UNSUPPORTED_OPERATING_SYSTEM = "CODSV0010E";
	
	/**
	 * Unexpected error when creating service
	 */
	
	public static final String ERROR_SERVICE_UNEXPECTED = "CODSV0011E";
	
	/**
	 * Error input command not return zero code
	 */
	
	public static final String ERROR_COMMAND_NOT_ZERO_RETURN_CODE = "CODSV0012E";
	
	
	/**
	 * Error windows service has not started properly
	 */
	
	public static final String ERROR_SERVICE_HAS_NOT_STARTED_PROPERLY = "CODSV0013E";
	
	/**
	 * Error access denied when deletion of the windows service
	 */
	
	public static final String ERROR_SERVICE_ACCESS_DENIED_DELETION = "CODSV0014E";
	
	/**
	 * Error access denied when creation of the windows service
	 */
	
	public static final String ERROR_SERVICE_ACCESS_DENIED_CREATION = "CODSV0015E";
	
	
	/**
	 * ILMT TAD4D agent was not found.
	 */
	public static final String ERROR_ILMT_TAD4D_AGENT_NOT_FOUND = "CODSV0016E";
	
	/**
	 * Invalid content of the JSON configuration file.
	 */
	public static final String INVALID_JSON_CONFIG_FILE_CONTENT = "CODSV0017E";
	
	/**
	 * Error: Failed to create keystore and its password.
	 */
	public static final String KEYSTORE_INITIALIZATION_ERROR = "CODSV0021E";
	
	/**
	 * Error decrypting manager password.
	 */
	public static final String VM_MANAGER_PASSWORD_DECRYPOTION_ERROR = "CODSV0023E";
	
	/**
	 * Can not connect to the vmman service.
	 */
	public static final String ERROR_RMI_CAN_NOT_CONNECT_TO_SERVICE="CODSV0040E";
	
	/**
	 * Command failed.
	 */
	public static final String ERROR_RMI_COMMAND_FAILED="CODSV0041E";

	/**
	 * Command failed with message.
	 */
	public static final String ERROR_RMI_COMMAND_FAILED_WITH_MESSAGE="CODSV0042E";
	
	/**
	 * Error when saving status XML file.
	 */
	public static final String ERROR_WHEN_SAVING_STATUS_FILE="CODSV0060E";

	/**
	 * Error when saving capacity report file.
	 */
	public static final String ERROR_WHEN_SAVING_CAPACITY_REPORT_FILE="CODSV0062E";

	/**
	 * Error when accessing scan output directory.
	 */
	public static final String ERROR_WHEN_ACCESSING_SCAN_OUTPUT_DIR="CODSV0063E";

	/**
	 * Error when saving configuration file.
	 */
	public static final String ERROR_WHEN_SAVING_CONFIGURATION_FILE="CODSV0064E";
	
	/**
	 * Specified certificate file not found.
	 */
	public static final String ERROR_CERT_FILE_NOT_FOUND="CODSV0065E";
	
	/**
	 * Alias name already used in the keystore.
     * Please enter a different one.
	 */
	public static final String ERROR_ALIAS_ALREADY_USED="CODSV0066E";
	
	/**
	 * General error when adding certificate to truststore.
	 */
	public static final String ERROR_GENERAL_ERROR_WHEN_ADDING_CERT="CODSV0067E";
	
	/**
	 * Error: License data was not retrieved.
	 */
	public static final String ERROR_LICENSE_RETRIEVAL_FAILED="CODSV0068E";

	/**
	 * Error when creating SLM tag.
	 */
	public static final String ERROR_SLM_TAG_CREATION_FAILED="CODSV0069E";
	
	/**
     * Error accessing keystore password file.
     */
    public static final String ERROR_IO_KEYSTORE_PASSWORD="CODSV0070E";
    
    /**
     * Error accessing configuration file.
     */
    public static final String ERROR_IO_CONFIGURATION_FILE="CODSV0071E";
    
    /**
     * Error changing keystore password.
     */
    public static final String ERROR_GENERAL_ERROR_WHEN_CHANGING_PASSWORD="CODSV0072E";
    
    /**
     * Error updating tivoli configuration in VMM Configuration files.
     */
    public static final String ERROR_UPDATING_VM_CONFIG_FILES="CODSV0073E";
    
    /**
     * Error regenerating encryption key.
     */
    public static final String ERROR_GENERAL_ERROR_WHEN_REGENERATING_ENCRYPTION_KEY="CODSV0074E";
    
    /**
     * Error accessing main configuration file.
     */
    public static final String ERROR_READING_MAIN_CONFIG_FILE="CODSV0075E";
    
    /**
     * Error: Specified keystore password file not found.
     */
    public static final String ERROR_KEYSTORE_PASSWORD_FILE_NOT_FOUND="CODSV0076E";
    
    /**
     * Error: Old keystore password in \"{0}\" file has incorrect format.
     */
    public static final String ERROR_KEYSTORE_PASSWORD_FILE_INCORRECT_FORMAT="CODSV0077E";

    /**
     * Error: Failed to change password of entries in keystore.
     */
    public static final String ERROR_CHANGING_KEYS_PASSWORD_FAILED="CODSV0078E";

    public static final String ICP_UPLOAD_FAILED = "CODVM0012E";
	
	/**
	 * Used to indicate successful data retrieval from VM manager.
	 */
	public static final String DATA_SUCCESSFULLY_RETRIEVED_FROM_VM_MANAGER_URL="CODSV0001I";

	/**
	 * Used to indicate successful test of VM manager connection.
	 */
	public static final String TEST_CONNECTION_SUCCESSFUL="CODUI0046I";
	
	/**
     * No VM Managers defined.
     */
    public static final String NO_VM_MANAGERS_DEFINED = "CODUI0047I";
	
	/**
	 * Used to indicate Data Collector was started but is waiting for tasks that are suspended or in file system to finish.
	 */
	public static final String DATA_COLLECTOR_STARTED_WAITING_FOR_TASKS_TO_FINISH = "CODSV0002I";

	/**
	 * Used to show information that there is locked communication in progress
	 */
	public static final String INFORMATION_COMMAND_COMMUNICATION_LOCKED = "CODSV0010I";
	
	/**
	 * Used to show information that a command is duplicated
	 */
	public static final String INFORMATION_COMMAND_DUPLICATION = "CODSV0015I";
	
	/**
     * Used to indicate that a duplicate ID has been found in the uploaded xml file.
     */
	public static final String INFORMATION_COMMAND_ID_DUPLICATION = "CODSV0016I";
	
	/**
     * Used to indicate that a duplicate ID has been found in the uploaded properties file.
     */
	public static final String INFORMATION_STATUS_ID_DUPLICATION = "CODSV0017I";
	
	/**
     * Used to indicate that a duplicate status text  has been found in the uploaded xml file.
     */
	public static final String INFORMATION_STATUS_ID_DUPLICATION_TEXT= "CODSV0018I";
	
	/**
     * The Data Collector service is not installed.
     */
	public static final String INFORMATION_SERVICE_NOT_INSTALLED = "CODSV0012I";
	
	/**
     * The Data Collector service is already installed.
     */
	public static final String INFORMATION_SERVICE_ALREADY_INSTALLED = "CODSV0013I";
	
	/**
     * The Data Collector scan output directory has been set.
     */
	public static final String SCAN_OUTPUT_DIRECTORY_SET = "CODSV0014I";

	/**
     * Counters are disabled. No new license data will be fetched.
     */
	public static final String INFORMATION_LICENSE_DATA_DISABLED = "CODSV0019I";
	
	/**
     * Counters already retrieved. No new license data will be fetched.
     */
	public static final String INFORMATION_LICENSE_DATA_ALREADY_RETRIEVED = "CODSV0020I";

	/**
     * Status  has been uploaded successfully to ICP server.
     */
	public static final String ICP_UPLOAD_SUCCESS= "CODSV0048I";



	public static final String CLI_COMMANDS_PROPERTIES_FILENAME = "commands";
	/**
	 * Common messages for the CLI
	 */
	public static final String VMMAN_SYNTAX_MSG = "vmman.cmd.syntax";
	
	public static final String VMMAN_EXIT_WITH_ERROR = "vmman.cmd.error.exit";

	public static final String VMMAN_ERROR_CHECK_RUNNING = "vmman.cmd.error.checkrunning";

	public static final String VMMAN_EXIT_ALREADY_RUNNING = "vmman.cmd.error.alreadyrunning";
	
	/**
	 * VMMAN service description
	 */
	public static final String VMMAN_SERVICE_DESCRIPTION = "vmman.service.description";
	
	/**
	 * VMMAN status messages
	 */
	public static final String CLI_STATUS_VMMANAGER = "vmman.status.vmmanager";
	
	public static final String CLI_STATUS_STATUS = "vmman.status.status";
	
	public static final String CLI_STATUS_URL = "vmman.status.URL";
	
	public static final String CLI_STATUS_LOGIN = "vmman.status.login";
	
	public static final String CLI_STATUS_LAST_SUCCESSFUL_SCAN = "vmman.status.lastSuccessfullScan";
	
	public static final String CLI_STATUS_LAST_SCAN_ATTEMPT = "vmman.status.lastScanAttempt";
	
	public static final String CLI_STATUS_LAST_TRANSFER_DATE = "vmman.status.lastTransferDate";
	
	public static final String CLI_STATUS_COMMENT = "vmman.status.comment";

	/**
	 * Common variables for output file name
	 */
	public static final String SCAN_FILE_NAME_PREFIX="vmman_scan_";
	public static final String SCAN_FILE_NAME_SUFFIX=".xml";

	public static enum ExitCode {
		/*
		 * Return Codes:
		 */
		OK,							//0 - OK 
		LOGGER_INITIALIZATION_FAILED,               			//1 - The Logger initialization error occurred
		SECURITY_INITIALIZATION_FAILED,           				//2 - The security initialization error occurred
		LOCKING_FILE_FAILED, 									//3 - This file is locking previous object	
		INCORRECT_COMMAND_LINE_PARAMETERS, 		    			//4 - The command line parameters were incorrect
		CONFIGURATION_SETTING_FAILED,               			//5 - The configuration setting error occurred
		EXECUTION_ERROR,	                						//6;execution error - Collection of ILMT from VM data failed
		SERVICE_NOT_INSTALLED,									//7- service not installed
		SERVICE_START_ERROR,									//8 - service not started
		LMT_AGENT_NOT_FOUND,									//9 - lmt agent not found  (ILMT TAD4D agent was not found)
		TEST_CONNECTION_FAILED,									//10 - Test connection failed.
		CERT_FILE_NOT_FOUND,									//11 - The certificate file not found
		ALIAS_ALREADY_USED_IN_KEYSTORE,							//12 - Alias was already used in KeyStore
		ADDING_CERT_FAILED,										//13 -  Adding Certificate has failed
		CHANGING_KEYSTORE_PASSWORD_FAILED,						//14 -  Change of the keystore password has failed
		REGERATING_ENCYPTION_KEY_FAILED,						//15 - Regeration of encryption key has failed
		NO_VM_MANAGERS_DEFINED,
	}
	
	
}
