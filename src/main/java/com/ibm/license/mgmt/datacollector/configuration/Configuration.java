/*
 * Builds the Data Collector's configuration by loading the main properties first, then the VM
 * Manager configurations, then the UUID filters, which are fetched only when the main
 * configuration enables UUID filtering. The order matters: loadVmConfigurations passes
 * mainConfiguration to the uniqueness validator, and the filter check reads it too, so it must be
 * assigned first. reload repeats the same sequence and can then overlay the content of a JSON file
 * onto the main configuration and the VM list. upgradeConfiguration walks the loaded VM list and
 * asks DataCollectorProperties to add a communication interface to each file whose entry has none.
 */
package com.ibm.license.mgmt.datacollector.configuration;

import com.ibm.ilmt.core.datacollector.dto.config.VMManagerToolConfigBean;
import com.ibm.ilmt.core.datacollector.dto.config.VMmanagerToolConfigJSONConverter;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.exception.AbstractVMMANException;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorSecurityException;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Object representing configuration of the Data Collector. It provides the
 * loaded main configuration, the VM Manager configurations and the UUID
 * filters.
 */
public class Configuration {

	private static final String CLASS_NAME = Configuration.class.getName();

	/**
	 * Main configuration.
	 */
	private MainConfiguration mainConfiguration;

	/**
	 * All VM configurations.
	 */
	private List<VMConfiguration> vmConfigurations;

	/**
	 * UUID filters; stays null when filtering is disabled, except in the constructor that takes
	 * the set directly from its caller.
	 */
	private Set<String> filters;

	/**
	 * Loads VM configurations with no explicit file and no password, so URL and ID uniqueness
	 * checks run.
	 */
	public Configuration() throws IOException, AbstractVMMANException {
		LT.entry(CLASS_NAME, "Configuration()");
		this.mainConfiguration = DataCollectorProperties.getMainProperties();
		this.vmConfigurations = loadVmConfigurations(null, null);
		if (mainConfiguration.isUuidFilteringEnabled()) {
			this.filters = DataCollectorProperties.getFilters();
		}
		LT.exit(CLASS_NAME, "Configuration()");
	}

	/**
	 * Passing a non-null file means loadVmConfigurations skips the uniqueness checks for this
	 * load.
	 */
	public Configuration(File vmConfig) throws IOException, AbstractVMMANException {
		LT.entry(CLASS_NAME, "Configuration(File)");
		this.mainConfiguration = DataCollectorProperties.getMainProperties();
		this.vmConfigurations = loadVmConfigurations(vmConfig, null);
		if (mainConfiguration.isUuidFilteringEnabled()) {
			this.filters = DataCollectorProperties.getFilters();
		}
		LT.exit(CLASS_NAME, "Configuration(File)");
	}

	/**
	 * With vmConfigs false, vmConfigurations stays null and getVmConfiguraions returns null.
	 */
	public Configuration(boolean vmConfigs) throws IOException, AbstractVMMANException {
		LT.entry(CLASS_NAME, "Configuration(boolean,boolean)");
		this.mainConfiguration = DataCollectorProperties.getMainProperties();
		if (vmConfigs) {
			this.vmConfigurations = loadVmConfigurations(null, null);
		}
		if (mainConfiguration.isUuidFilteringEnabled()) {
			this.filters = DataCollectorProperties.getFilters();
		}
		LT.exit(CLASS_NAME, "Configuration(boolean,boolean)");
	}

	/**
	 * The given filters are stored as they are, whatever isUuidFilteringEnabled says, so a null
	 * argument leaves filters null.
	 */
	public Configuration(boolean vmConfigs, Set<String> filters) throws IOException, AbstractVMMANException {
		LT.entry(CLASS_NAME, "Configuration(boolean,boolean)");
		this.mainConfiguration = DataCollectorProperties.getMainProperties();
		if (vmConfigs) {
			this.vmConfigurations = loadVmConfigurations(null, null);
		}
		this.filters = filters;
		LT.exit(CLASS_NAME, "Configuration(boolean,boolean)");
	}

	/**
	 * The password goes to getVMProperties together with the file; because the file is non-null,
	 * no uniqueness checks run.
	 */
	public Configuration(File vmConfig, String password) throws IOException, AbstractVMMANException {
		LT.entry(CLASS_NAME, "Configuration(File,String)");
		this.mainConfiguration = DataCollectorProperties.getMainProperties();
		this.vmConfigurations = loadVmConfigurations(vmConfig, password);
		if (mainConfiguration.isUuidFilteringEnabled()) {
			this.filters = DataCollectorProperties.getFilters();
		}
		LT.exit(CLASS_NAME, "Configuration(File,String)");
	}

	/**
	 * Reloads the configuration and, if a JSON file path is given, refreshes it
	 * from that file.
	 * 
	 * @param jsonFilePath
	 * @throws IOException
	 * @throws AbstractVMMANException
	 */
	public void reload(String jsonFilePath) throws IOException, AbstractVMMANException {
		LT.entry(CLASS_NAME, "reload()");
		// Reloaded before the VM list because loadVmConfigurations hands it to the uniqueness
		// validator.
		this.mainConfiguration = DataCollectorProperties.getMainProperties();

		this.vmConfigurations = loadVmConfigurations(null, null);
		if (mainConfiguration.isUuidFilteringEnabled()) {
			this.filters = DataCollectorProperties.getFilters();
		}

		// A null or empty path only skips the JSON overlay; the properties-based reload above has
		// already replaced all three fields.
		if (jsonFilePath != null && !jsonFilePath.equals("")) {
			// refresh configuration based on json file content
			refreshConfigurationFromJsonFile(jsonFilePath);
		}
		LT.exit(CLASS_NAME, "reload()");
	}

	/**
	 * Any exception while parsing or converting the JSON is replaced by
	 * INVALID_JSON_CONFIG_FILE_CONTENT, so the original cause is lost; a path that does not exist
	 * raises INVALID_CONFIG_PATH carrying the path.
	 */
	private void refreshConfigurationFromJsonFile(String jsonFilePath) throws AbstractVMMANException, IOException {
		File file = new File(jsonFilePath);
		if (file.exists()) {
			FileInputStream stream = null;
			VMManagerToolConfigBean bean = null;
			try {
				stream = new FileInputStream(file);
				VMmanagerToolConfigJSONConverter conv = new VMmanagerToolConfigJSONConverter();
				bean = conv.jsonObjectToVMManagerToolConfigBean(JSONObject.parse(stream));
			} catch (Exception e) {
				throw new DataCollectorException(CollectorCodes.INVALID_JSON_CONFIG_FILE_CONTENT);
			} finally {
				// Runs on success and on failure; an IOException from close propagates to the
				// caller.
				if (stream != null)
					stream.close();
			}
			// The main configuration object is passed in to be refreshed, while the VM list is
			// replaced by whatever refreshVMConfiguration returns.
			DataCollectorProperties.refreshMainConfiguration(bean, this.mainConfiguration);
			this.vmConfigurations = DataCollectorProperties.refreshVMConfiguration(bean, this.vmConfigurations);
		} else {
			throw new DataCollectorException(CollectorCodes.INVALID_CONFIG_PATH, jsonFilePath);
		}
	}

	public MainConfiguration getMainConfiguration() {
		return mainConfiguration;
	}

	public List<VMConfiguration> getVmConfiguraions() {
		return vmConfigurations;
	}

	public Set<String> getFilters() {
		return filters;
	}

	/**
	 * Uniqueness of URLs and IDs is validated only when no explicit file is given, and it needs
	 * mainConfiguration to be set before this call.
	 */
	private List<VMConfiguration> loadVmConfigurations(File configurationFile, String password)
			throws IOException, AbstractVMMANException {
		List<VMConfiguration> vmConfigurations = DataCollectorProperties.getVMProperties(configurationFile, password);

		if (configurationFile == null) { // Only check uniqueness for true VM configuration load.
			VmConfigurationsUniquenessValidator.checkUniquenessOfURLs(mainConfiguration, vmConfigurations);
			VmConfigurationsUniquenessValidator.checkUniquenessOfIDs(mainConfiguration, vmConfigurations);
		}
		return vmConfigurations;
	}

	/**
	 * For each entry lacking a communication interface, the file is located as config folder +
	 * separator + the entry's file name; this method does not reload vmConfigurations afterwards.
	 */
	public void upgradeConfiguration() throws DataCollectorSecurityException, DataCollectorException{
		for(VMConfiguration conf : vmConfigurations){
			if(conf.getCommunicationInterface() == null){
				DataCollectorProperties.addCommunicationInterfaceToConfiguration(new File(ConfigurationHelper.getConfigurationFolderPath() + File.separator + conf.getFileName() ));
			}
		}
	}

}
