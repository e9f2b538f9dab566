/*
 * Reads and rewrites the data collector's property files: the version file, the main configuration
 * file, a UUID filter list and one file per VM manager in the configuration folder. Readers load a
 * file through ConfigurationSpecializedProperties, check each key through its
 * ConfigurationProperties entry and build MainConfiguration or VMConfiguration objects. The two
 * write methods never regenerate a file. They pass a key-to-value map to setProperties, which
 * replaces matching lines in place, so every key to be saved must already have a line in the file.
 * The refresh methods compare an incoming VMManagerToolConfigBean with the in-memory
 * configurations and save only on change. For VM managers they also create files from the template
 * and delete files no longer listed.
 */
package com.ibm.license.mgmt.datacollector.configuration;

import com.ibm.ilmt.core.datacollector.dto.config.VMManagerConfigBean;
import com.ibm.ilmt.core.datacollector.dto.config.VMManagerToolConfigBean;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerCommunicationInterface;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerType;
import com.ibm.license.mgmt.datacollector.exception.AbstractVMMANException;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorSecurityException;
import com.ibm.license.mgmt.datacollector.security.impl.DataCollectorSecurityServiceImpl;
import com.ibm.license.mgmt.datacollector.util.ConfigurationSpecializedProperties;
import com.ibm.license.mgmt.datacollector.util.OS;
import com.ibm.license.mgmt.util.TextTools;
import com.ibm.license.mgmt.util.exceptions.SlmException;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.VmManagerIdGenerator;
import com.ibm.license.mgmt.vmmanager.VmManagerUrlConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static; the only state the class keeps between calls is the testConfiguration
 * flag.
 */
public class DataCollectorProperties {

	private static final String CLASS_NAME = DataCollectorProperties.class.getName();

	/**
	 * Set from TEST_ENVIRONMENT_ENABLED each time getMainProperties runs and passed to every
	 * validateNumber call there; it stays false until that method has run once.
	 */
	private static boolean testConfiguration = false;

	/**
	 * Loads the version file named by ConfigurationHelper and copies its VMMAN_Tool_Version and
	 * Build_Version entries into a new Version; an IOException while opening or loading is logged
	 * and rethrown unchanged.
	 */
	public static Version getVersion() throws
			IOException,
			DataCollectorException {
		String METHOD_SIGNATURE = "getVersion()";
		LT.entry(CLASS_NAME, METHOD_SIGNATURE);

		ConfigurationSpecializedProperties properties = new ConfigurationSpecializedProperties();

		try {
			File file = new File(ConfigurationHelper.getVersionFilePath());
			FileInputStream stream = new FileInputStream(file);
			properties.loadSpecialized(stream);
			stream.close();
		} catch (IOException exc) {
			LT.error(CLASS_NAME, METHOD_SIGNATURE, exc);
			throw exc;
		}

		// The two entries are stored as read; no check is applied to them here.
		Version result = new Version();
		result.setVersion(properties.getProperty("VMMAN_Tool_Version"));
		result.setBuildNumber(properties.getProperty("Build_Version"));
		return result;
	}

	/**
	 * Loads the main configuration file and checks each setting through its
	 * ConfigurationProperties entry, passing the file name for error reporting, then builds a
	 * MainConfiguration from the results. Read failures propagate as IOException and failed checks
	 * as DataCollectorException.
	 */
	static MainConfiguration getMainProperties() throws
			IOException,
			DataCollectorException {
		String METHOD_SIGNATURE = "getMainProperties()";
		LT.entry(CLASS_NAME, METHOD_SIGNATURE);

		ConfigurationSpecializedProperties mainProperties = new ConfigurationSpecializedProperties();

		String fileName = null;

		try {
			File file = new File(ConfigurationHelper.getMainConfigurationPropertyFilePath());
			fileName = file.getName();
			LT.debug(CLASS_NAME, METHOD_SIGNATURE, "Trying to read main configuration file from location: " + file.getAbsolutePath());
			FileInputStream stream = new FileInputStream(file);
			mainProperties.loadSpecialized(stream);
			stream.close();
		} catch (IOException exc) {
			LT.error(CLASS_NAME, METHOD_SIGNATURE, exc);
			throw exc;
		}

		// Must run before the validateNumber calls below, because each of them receives this flag;
		// moving it later would check numbers with the value left by the previous call.
		testConfiguration = ConfigurationProperties.TEST_ENVIRONMENT_ENABLED.validateBoolean(fileName, mainProperties);

		int threadPoolSize = ConfigurationProperties.THREAD_POOL_SIZE.validateNumber(fileName, mainProperties, testConfiguration);
		int poolingTimeInterval = ConfigurationProperties.POOLING_TIME_INTERVAL.validateNumber(fileName, mainProperties, testConfiguration);
		int maxSubsequentLoginFailures = ConfigurationProperties.MAX_SUBSEQUENT_LOGIN_FAILURES.validateNumber(fileName, mainProperties, testConfiguration);
		int port = ConfigurationProperties.RMI_SSL_PORT.validateNumber(fileName, mainProperties, testConfiguration);
		String rmiProtocol = ConfigurationProperties.RMI_PROTOCOL.validateString(fileName, mainProperties);
		int connectionTimeOut = ConfigurationProperties.CONNECTION_TIMEOUT.validateNumber(fileName, mainProperties, testConfiguration);
		int transferPeriod = ConfigurationProperties.DATA_TRANSFER_PERIOD.validateNumber(fileName, mainProperties, testConfiguration);
		boolean uuidFilteringEnabled = ConfigurationProperties.UUID_FILTERING_ENABLED.validateBoolean(fileName, mainProperties);
		boolean preprocessingEnabled = ConfigurationProperties.PREPROCESSING_ENABLED.validateBoolean(fileName, mainProperties);
		boolean checkUniquenessEnabled = ConfigurationProperties.CHECK_VM_UNIQUENESS.validateBoolean(fileName, mainProperties);
		boolean collectingHostnamesEnabled = ConfigurationProperties.COLLECTING_HOSTNAMES.validateBoolean(fileName, mainProperties);
		boolean collectingHostSerialsEnabled = ConfigurationProperties.COLLECTING_HOST_SERIALS.validateBoolean(fileName, mainProperties);
		boolean trustAllCertificates = ConfigurationProperties.TRUST_ALL_CERTIFICATES.validateBoolean(fileName, mainProperties);
		boolean transferCredentials = ConfigurationProperties.TRANSFER_CREDENTIALS.validateBoolean(fileName, mainProperties);
		boolean slmTagsEnabled = ConfigurationProperties.SLM_TAGS_ENABLED.validateBoolean(fileName, mainProperties);
		int slmTagsFileSizeLimit = ConfigurationProperties.SLM_TAGS_FILE_SIZE_LIMIT.validateNumber(fileName, mainProperties, testConfiguration);
		int slmTagsFilesPerSoftware = ConfigurationProperties.SLM_TAGS_FILES_PER_SOFTWARE.validateNumber(fileName, mainProperties, testConfiguration);
		boolean fixParametersEnabled = ConfigurationProperties.FIX_PARAMETERS_ENABLED.validateBoolean(fileName, mainProperties);
		int fixParametersAttempts = ConfigurationProperties.FIX_PARAMETERS_ATTEMPTS.validateNumber(fileName, mainProperties, testConfiguration);
		boolean httpConnectionAllowed = ConfigurationProperties.HTTP_CONNECTION_ALLOWED.validateBoolean(fileName, mainProperties);

		// InetAddress.getByName(null) yields the loopback address, so the configuration is bound
		// to the local host rather than to an address from the file. Argument order must match the
		// MainConfiguration constructor, where several int and boolean parameters sit side by side
		// and a swap would still compile.
		MainConfiguration mainConf = new MainConfiguration(threadPoolSize, poolingTimeInterval, InetAddress.getByName(null), port, rmiProtocol,
				uuidFilteringEnabled, preprocessingEnabled, maxSubsequentLoginFailures, checkUniquenessEnabled, connectionTimeOut, fixParametersAttempts,
				transferPeriod, collectingHostnamesEnabled, collectingHostSerialsEnabled,
				trustAllCertificates, transferCredentials, slmTagsEnabled, slmTagsFileSizeLimit, slmTagsFilesPerSoftware, 
				fixParametersEnabled, httpConnectionAllowed);

		LT.info(CLASS_NAME, METHOD_SIGNATURE, "Sucessfully read main configuration.");
		LT.exit(CLASS_NAME, METHOD_SIGNATURE);
		return mainConf;
	}

	/**
	 * Returns the set of normalized UUIDs listed one per line in the filter file, skipping blank
	 * lines and lines starting with #. A missing file is only logged and yields an empty set;
	 * other read errors are rethrown.
	 */
	static Set<String> getFilters() throws
			IOException {
		String METHOD_SIGNATURE = "getFilters()";
		LT.entry(CLASS_NAME, METHOD_SIGNATURE);

		Set<String> filters = new HashSet<String>();

		FileInputStream fis = null;
		BufferedReader br = null;

		try {
			String filterFilePath = ConfigurationHelper.getFilterConfigurationPropertyFilePath();
			LT.debug(CLASS_NAME, METHOD_SIGNATURE, "Trying to read main configuration file from location: " + filterFilePath);

			fis = new FileInputStream(filterFilePath);
			br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));

			// The counter caps the loop at Integer.MAX_VALUE lines; reading stops at that cap or
			// at end of file, whichever comes first.
			int counter = Integer.MAX_VALUE;
			String line;
			while ((counter > 0) && ((line = br.readLine()) != null)) {
				counter--;
				line = line.trim();
				// Lines are trimmed first, so an indented '  # note' also counts as a comment. For
				// example the lines '', '# x' and ' ABC ' give one entry, TextTools.normalizeUUID
				// applied to 'ABC'; entries equal after normalization collapse into one in the
				// set.
				if (!(line.equals("") || line.startsWith("#"))) {
					filters.add(TextTools.normalizeUUID(line));
				}
			}
		} catch (FileNotFoundException e) {
			LT.error(CLASS_NAME, METHOD_SIGNATURE, e);
		} catch (IOException e) {
			LT.error(CLASS_NAME, METHOD_SIGNATURE, e);
			throw e;
		} finally {
			// Both are null when the file could not be opened, so nothing is closed in that case;
			// closing br already closes fis, and closing fis again has no further effect.
			if (br != null) {
				br.close();
			}
			if (fis != null) {
				fis.close();
			}
		}

		LT.info(CLASS_NAME, METHOD_SIGNATURE, "Sucessfully read filters.");
		LT.exit(CLASS_NAME, METHOD_SIGNATURE);
		return filters;
	}

	/**
	 * With a non-null configurationFile only that file is read; otherwise every file in the
	 * configuration folder accepted by VMPropertyFilter is read. A non-null password replaces the
	 * password from each file read. If the folder is not a directory the result is empty, and the
	 * first file that fails to read or validate aborts the whole call.
	 */
	static List<VMConfiguration> getVMProperties(File configurationFile, String password) throws
			IOException,
			AbstractVMMANException {
		String METHOD_SIGNATURE = "getVMProperties(File,String)";
		LT.entry(CLASS_NAME, METHOD_SIGNATURE);

		List<VMConfiguration> result = new ArrayList<VMConfiguration>();

		if (configurationFile != null) {
			LT.debug(CLASS_NAME, METHOD_SIGNATURE, "Trying to read VM configuration file from file: " + configurationFile.getAbsolutePath());
			result.add(readVMConfigurationProperties(configurationFile, password));
		} else {

			File confDir = new File(ConfigurationHelper.getConfigurationFolderPath());

			if (confDir.isDirectory()) {
				File[] listFiles = confDir.listFiles(new VMPropertyFilter());

				// Files are read in the order listFiles returns, which the JDK does not guarantee,
				// so the order of the result list can differ between runs.
				for (File file : listFiles) {
					LT.debug(CLASS_NAME, METHOD_SIGNATURE, "Trying to read VM configuration file from file: " + file.getAbsolutePath());
					result.add(readVMConfigurationProperties(file, password));
				}
			}
		}
		LT.info(CLASS_NAME, METHOD_SIGNATURE, "Sucessfully read VM configurations.");
		LT.exit(CLASS_NAME, METHOD_SIGNATURE);
		return result;
	}

	/**
	 * Collects the configuration's values under their property names and lets setProperties
	 * replace the matching lines of the main configuration file. TEST_ENVIRONMENT_ENABLED and
	 * FIX_PARAMETERS_ATTEMPTS are not in the map, so their lines stay as they are in the file.
	 */
	public static void writeMainConfiguration(MainConfiguration configuration) throws
			DataCollectorException {
		String METHOD_SIGNATURE = "writeMainConfiguration(MainConfiguration)";
		LT.entry(CLASS_NAME, METHOD_SIGNATURE);

		// A HashMap's unordered iteration is enough here, because setProperties checks each file
		// line against all keys and the output follows the file's line order.
		Map<String, String> map = new HashMap<String, String>();

		map.put(ConfigurationProperties.THREAD_POOL_SIZE.getPropertyName(), Integer.toString(configuration.getThreadPoolSize()));
		map.put(ConfigurationProperties.POOLING_TIME_INTERVAL.getPropertyName(), Integer.toString(configuration.getPoolingTimeInterval()));
		map.put(ConfigurationProperties.MAX_SUBSEQUENT_LOGIN_FAILURES.getPropertyName(), Integer.toString(configuration.getMaxSubsequentLoginFailures()));
		map.put(ConfigurationProperties.UUID_FILTERING_ENABLED.getPropertyName(), Boolean.toString(configuration.isUuidFilteringEnabled()));
		map.put(ConfigurationProperties.PREPROCESSING_ENABLED.getPropertyName(), Boolean.toString(configuration.isPreprocessingEnabled()));
		map.put(ConfigurationProperties.DATA_TRANSFER_PERIOD.getPropertyName(), Integer.toString(configuration.getTransferPeriod()));
		map.put(ConfigurationProperties.CONNECTION_TIMEOUT.getPropertyName(), Integer.toString(configuration.getConnectionTimeOut()));
		map.put(ConfigurationProperties.CHECK_VM_UNIQUENESS.getPropertyName(), Boolean.toString(configuration.isCheckUniquenessEnabled()));
		map.put(ConfigurationProperties.RMI_SSL_PORT.getPropertyName(), Integer.toString(configuration.getPort()));
		map.put(ConfigurationProperties.RMI_PROTOCOL.getPropertyName(), configuration.getRMIProtocol());
		map.put(ConfigurationProperties.COLLECTING_HOSTNAMES.getPropertyName(), Boolean.toString(configuration.isCollectingHostnamesEnabled()));
		map.put(ConfigurationProperties.COLLECTING_HOST_SERIALS.getPropertyName(), Boolean.toString(configuration.isCollectingHostSerialsEnabled()));
		map.put(ConfigurationProperties.TRUST_ALL_CERTIFICATES.getPropertyName(), Boolean.toString(configuration.isTrustAllCertificates()));
		map.put(ConfigurationProperties.TRANSFER_CREDENTIALS.getPropertyName(), Boolean.toString(configuration.isTransferCredentials()));
		map.put(ConfigurationProperties.SLM_TAGS_ENABLED.getPropertyName(), Boolean.toString(configuration.isSlmTagsEnabled()));
		map.put(ConfigurationProperties.SLM_TAGS_FILE_SIZE_LIMIT.getPropertyName(), Integer.toString(configuration.getSlmTagsFileSizeLimit()));
		map.put(ConfigurationProperties.SLM_TAGS_FILES_PER_SOFTWARE.getPropertyName(), Integer.toString(configuration.getSlmTagsFilesPerSoftware()));
		map.put(ConfigurationProperties.FIX_PARAMETERS_ENABLED.getPropertyName(), Boolean.toString(configuration.isFixParametersEnabled()));
		map.put(ConfigurationProperties.HTTP_CONNECTION_ALLOWED.getPropertyName(), Boolean.toString(configuration.isHttpConnectionAllowed()));

		File file = new File(ConfigurationHelper.getMainConfigurationPropertyFilePath());
		setProperties(file, map);

		LT.exit(CLASS_NAME, METHOD_SIGNATURE);
	}

	/**
	 * Saves one VM manager configuration into the given file via setProperties, including the
	 * encrypted password and the id. The communication interface is written as WinRM when it is
	 * null or the platform is Linux. On other platforms NTLM is also written as WinRM, and the
	 * passed configuration object is switched to WinRM too, so callers see the saved value.
	 */
	public static void writeVMConfiguration(File file, VMConfiguration configuration) throws
			DataCollectorSecurityException,
			DataCollectorException {
		String METHOD_SIGNATURE = "writeVMConfiguration(File,VMConfiguration)";
		LT.entry(CLASS_NAME, METHOD_SIGNATURE);

		Map<String, String> map = new HashMap<String, String>();

		map.put(ConfigurationProperties.URL.getPropertyName(), configuration.getUrl());
		map.put(ConfigurationProperties.VM_TYPE.getPropertyName(), configuration.getManagerType().toString());
		if (configuration.getCommunicationInterface() != null) {
			if (OS.getOs() == OS.Platform.linux) {
				map.put(ConfigurationProperties.VM_COMMUNICATION_INTERFACE.getPropertyName(), VMManagerCommunicationInterface.WinRM.toString());
			} else {
				// Example on a non-Linux platform: NTLM makes both the file entry and the object
				// WinRM, while POWERSHELL is written as given.
				if (configuration.getCommunicationInterface().equals(VMManagerCommunicationInterface.NTLM)) {
					configuration.setCommunicationInterface(VMManagerCommunicationInterface.WinRM);
					map.put(ConfigurationProperties.VM_COMMUNICATION_INTERFACE.getPropertyName(), VMManagerCommunicationInterface.WinRM.toString());
				} else {
					map.put(ConfigurationProperties.VM_COMMUNICATION_INTERFACE.getPropertyName(), configuration.getCommunicationInterface().toString());
				}
			}
		} else {
			// A configuration without an interface is saved as WinRM, while the object itself
			// keeps null.
			map.put(ConfigurationProperties.VM_COMMUNICATION_INTERFACE.getPropertyName(), VMManagerCommunicationInterface.WinRM.toString());
		}
		map.put(ConfigurationProperties.LOGIN.getPropertyName(), configuration.getLogin());
		map.put(ConfigurationProperties.PASSWORD.getPropertyName(), configuration.getEncryptedPassword());
		map.put(ConfigurationProperties.COMMUNICATION_LOCKED.getPropertyName(), Boolean.toString(configuration.isCommunicationLocked()));
		map.put(ConfigurationProperties.CLUSTER_INFO_WITH_SHARED_CREDENTIALS.getPropertyName(),
				Boolean.toString(configuration.isClusterInfoWithSharedCredentials()));

		map.put(ConfigurationProperties.VM_ID.getPropertyName(), Long.toString(configuration.getId()));
		setProperties(file, map);

		LT.exit(CLASS_NAME, METHOD_SIGNATURE);
	}

	/**
	 * Rewrites the file with a commented vmm_communication_interface=WinRM entry inserted after
	 * each line starting with vmm_type=, copying all other lines unchanged. The whole file is
	 * buffered in memory and the reader closed before the same path is reopened for writing, which
	 * truncates it. Any IOException is logged and turned into DataCollectorException CODSV0064E.
	 */
	public static void addCommunicationInterfaceToConfiguration(File file) throws
			DataCollectorException {
		String METHOD_SIGNATURE = "addCommunicationInterfaceToConfiguration(File)";
		LT.entry(CLASS_NAME, METHOD_SIGNATURE);

		BufferedReader in = null;
		PrintStream out = null;

		try {
			in = new BufferedReader(new FileReader(file));
			StringBuilder b = new StringBuilder();

			String line = null;
			int counter = Integer.MAX_VALUE;
			while ((counter > 0) && ((line = in.readLine()) != null)) {
				counter--;
				boolean found = false;

				// Only the exact prefix 'vmm_type=' matches; a line written as 'vmm_type = HyperV'
				// is copied without the inserted block.
				if (line.startsWith("vmm_type=")) {
					b.append(line + OS.newLine() + OS.newLine());
					b.append("# The communication protocol for Microsoft Hyper-V." + OS.newLine());
					b.append("# Starting from VM Manager tool version 1.3.0.7 the protocol name NTLM was replaced with the name WinRM." + OS.newLine());
					b.append("# This option is supported only when VM Manager Tool is installed on Windows. On Linux, the value" + OS.newLine());
					b.append("# of this setting is ignored and the WinRM communication is always used." + OS.newLine());
					b.append("# Possible values:" + OS.newLine());
					b.append("# WinRM (default)" + OS.newLine());
					b.append("# POWERSHELL" + OS.newLine());
					b.append("vmm_communication_interface=WinRM" + OS.newLine());
					found = true;
				}

				if (!found) {
					// add line without change
					b.append(line + OS.newLine());
				}
			}

			// The reader is closed and set to null before the same file is opened for output, so
			// the finally block does not close it a second time.
			in.close();
			in = null;
			out = new PrintStream(new File(file.getAbsolutePath()), "UTF-8");
			// now output new content of the configuration file
			out.print(b.toString());
			out.flush();
		} catch (IOException e) {
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Failed to addCommunicationInterfaceToConfiguration " +
					" in configuration file: " + file.getAbsolutePath());
			LT.error(CLASS_NAME, METHOD_SIGNATURE, e);
			throw new DataCollectorException("CODSV0064E", file.getAbsolutePath());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// exception ignored
				}
			}
			if (out != null) {
				out.close();
			}
		}

		LT.exit(CLASS_NAME, METHOD_SIGNATURE);
	}

	/**
	 * For each line of the file, the first map key whose 'key=' starts the line replaces that line
	 * with 'key=value'; other lines, comments included, are kept. Keys that have no line in the
	 * file are never added, which is why new VM files are first copied from a template. Example:
	 * the map {url -> h2} applied to the lines 'url=h1' and '#url=x' gives 'url=h2' and '#url=x'.
	 */
	private static void setProperties(File file, Map<String, String> propertiesMap) throws
			DataCollectorException {
		String METHOD_SIGNATURE = "setProperties(File,Map<String,String>)";
		LT.entry(CLASS_NAME, METHOD_SIGNATURE);

		BufferedReader in = null;
		PrintStream out = null;

		try {
			in = new BufferedReader(new FileReader(file));
			StringBuilder b = new StringBuilder();

			String line = null;
			int counter = Integer.MAX_VALUE;
			while ((counter > 0) && ((line = in.readLine()) != null)) {
				counter--;
				boolean found = false;

				for (String key : propertiesMap.keySet()) {
					// The '=' ends the match, so a key is not confused with a longer one: 'url='
					// does not match the line 'url_extra=v'.
					if (line.startsWith(key + "=")) {
						b.append(key + "=" + propertiesMap.get(key) + OS.newLine());
						found = true;
						break;
					}
				}
				if (!found) {
					// add line without change
					b.append(line + OS.newLine());
				}
			}

			in.close();
			in = null;
			// Opening the PrintStream truncates the file, so the complete new content must already
			// be in b; the file is written as UTF-8 with OS.newLine() line endings.
			out = new PrintStream(new File(file.getAbsolutePath()), "UTF-8");
			// now output new content of the configuration file
			out.print(b.toString());
			out.flush();
		} catch (IOException e) {
			// only the property names are logged, the values may contain credentials
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Failed change the value of properties " + propertiesMap.keySet() + " in configuration file: " + file.getAbsolutePath());
			LT.error(CLASS_NAME, METHOD_SIGNATURE, e);
			throw new DataCollectorException("CODSV0064E", file.getAbsolutePath());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// exception ignored
				}
			}
			if (out != null) {
				out.close();
			}
		}

		LT.exit(CLASS_NAME, METHOD_SIGNATURE);
	}

	/**
	 * Loads and checks one VM manager file, normalizing its URL, encrypting the password and
	 * deriving the id from the stored id and the file name. A missing file becomes
	 * DataCollectorException CODSV0009E, and a URL the converter rejects becomes a
	 * DataCollectorException with the converter's error code; other read errors are rethrown.
	 */
	private static VMConfiguration readVMConfigurationProperties(File file, String password) throws
			IOException,
			AbstractVMMANException {
		String METHOD_SIGNATURE = "readVMConfigurationProperties()";

		String fileName = file.getName();
		ConfigurationSpecializedProperties vmProperties = new ConfigurationSpecializedProperties();

		try {
			FileInputStream stream = new FileInputStream(file);
			vmProperties.loadSpecialized(stream);
			stream.close();
		} catch (IOException exc) {
			LT.error(CLASS_NAME, METHOD_SIGNATURE, exc);
			if (exc instanceof FileNotFoundException) {
				throw new DataCollectorException("CODSV0009E", fileName);
			} else {
				throw exc;
			}
		}

		// The manager type is read first because the URL transform below needs it.
		VMManagerType managerType = ConfigurationProperties.VM_TYPE.validateVMManagerType(fileName, vmProperties);
		String urlOrig = ConfigurationProperties.URL.validateString(fileName, vmProperties);

		VmManagerUrlConverter urlConverter = new VmManagerUrlConverter();
		// url keeps urlOrig until the transform succeeds; it is compared with urlOrig below to
		// decide whether the file must be rewritten.
		String url = urlOrig;
		try {
			url = urlConverter.transform(urlOrig, managerType);
		} catch (SlmException e) {
			LT.error(CLASS_NAME, METHOD_SIGNATURE, e);
			throw new DataCollectorException(e.getErrorCode(), fileName);
		}

		VMManagerCommunicationInterface commInterface = ConfigurationProperties.VM_COMMUNICATION_INTERFACE
				.validateVMManagerCommunicationInterface(fileName, vmProperties);

		String login = ConfigurationProperties.LOGIN.validateString(fileName, vmProperties);

		// A non-null password argument takes precedence over the file's entry, and
		// encryptIfNotEncrypted then gives the form that is stored.
		String passwordOrig = password != null ? password : ConfigurationProperties.PASSWORD.validateString(fileName, vmProperties);
		String passwd = DataCollectorSecurityServiceImpl.getInstance().encryptIfNotEncrypted(passwordOrig);

		boolean communicationLocked = ConfigurationProperties.COMMUNICATION_LOCKED.validateBoolean(fileName, vmProperties);
		boolean clusterInfoWithSharedCredentials = ConfigurationProperties.CLUSTER_INFO_WITH_SHARED_CREDENTIALS.validateBoolean(fileName, vmProperties);

		long idOrig = ConfigurationProperties.VM_ID.validateLong(fileName, vmProperties);
		// VmManagerIdGenerator.generate works from the id in the file and the file name; when its
		// result differs from idOrig the new id is saved back to the file below.
		long id = new VmManagerIdGenerator().generate(idOrig, file.getName());

		VMConfiguration vmConf = new VMConfiguration(fileName, url, managerType, login, passwd, communicationLocked, clusterInfoWithSharedCredentials, id,
				commInterface);

		// The file is rewritten when normalization changed the URL, the stored form of the
		// password or the id, or when the interface is NTLM. writeVMConfiguration then also
		// switches vmConf from NTLM to WinRM on non-Linux platforms, so the returned object
		// matches what was written.
		if (!url.equals(urlOrig) || !passwd.equals(passwordOrig) || id != idOrig
				|| (commInterface != null && commInterface.equals(VMManagerCommunicationInterface.NTLM))) {
			writeVMConfiguration(file, vmConf);
		}

		return vmConf;
	}

	/***
	 * Changes existing configuration with new values from the given bean.
	 * 
	 * @param bean
	 *            object which hold new configuration data
	 * @param mainConfiguration
	 *            object which holds data for current datacollector configuration
	 * @throws DataCollectorException
	 *             some error occurs
	 */
	public static void refreshMainConfiguration(VMManagerToolConfigBean bean, MainConfiguration mainConfiguration) throws
			DataCollectorException {

		// Each setting copied from the bean sets this flag, so an identical bean causes no file
		// write. The port, RMI protocol and preprocessing flag are not compared, and
		// writeMainConfiguration writes their current values from mainConfiguration.
		boolean isAnyChange = false;

		if (mainConfiguration.getThreadPoolSize() != bean.getThreadPoolSize()) {
			mainConfiguration.setThreadPoolSize(bean.getThreadPoolSize());
			isAnyChange = true;
		}

		if (mainConfiguration.getConnectionTimeOut() != bean.getConnectionTimeOut()) {
			mainConfiguration.setConnectionTimeOut(bean.getConnectionTimeOut());
			isAnyChange = true;
		}

		if (mainConfiguration.getPoolingTimeInterval() != bean.getPoolingTimeInterval()) {
			mainConfiguration.setPoolingTimeInterval(bean.getPoolingTimeInterval());
			isAnyChange = true;
		}

		if (mainConfiguration.isUuidFilteringEnabled() != bean.isUuidFilteringEnabled()) {
			mainConfiguration.setUuidFilteringEnabled(bean.isUuidFilteringEnabled());
			isAnyChange = true;
		}

		if (mainConfiguration.getTransferPeriod() != bean.getTransferPeriod()) {
			mainConfiguration.setTransferPeriod(bean.getTransferPeriod());
			isAnyChange = true;
		}

		if (mainConfiguration.getMaxSubsequentLoginFailures() != bean.getMaxSubsequentLoginFailures()) {
			mainConfiguration.setMaxSubsequentLoginFailures(bean.getMaxSubsequentLoginFailures());
			isAnyChange = true;
		}

		if (mainConfiguration.isCheckUniquenessEnabled() != bean.isCheckUniquenessEnabled()) {
			mainConfiguration.setCheckUniquenessEnabled(bean.isCheckUniquenessEnabled());
			isAnyChange = true;
		}

		if (mainConfiguration.isCollectingHostnamesEnabled() != bean.isCollectingHostnamesEnabled()) {
			mainConfiguration.setCollectingHostnamesEnabled(bean.isCollectingHostnamesEnabled());
			isAnyChange = true;
		}

		if (mainConfiguration.isCollectingHostSerialsEnabled() != bean.isCollectingHostSerialsEnabled()) {
			mainConfiguration.setCollectingHostSerialsEnabled(bean.isCollectingHostSerialsEnabled());
			isAnyChange = true;
		}

		if (mainConfiguration.isTrustAllCertificates() != bean.isTrustAllCertificates()) {
			mainConfiguration.setTrustAllCertificates(bean.isTrustAllCertificates());
			isAnyChange = true;
		}
		
		if (mainConfiguration.isTransferCredentials() != bean.isTransferCredentials()) {
			mainConfiguration.setTransferCredentials(bean.isTransferCredentials());
			isAnyChange = true;
		}

		if (mainConfiguration.isSlmTagsEnabled() != bean.isSlmTagsEnabled()) {
			mainConfiguration.setSlmTagsEnabled(bean.isSlmTagsEnabled());
			isAnyChange = true;
		}

		if (mainConfiguration.getSlmTagsFileSizeLimit() != bean.getSlmTagsFileSizeLimit()) {
			mainConfiguration.setSlmTagsFileSizeLimit(bean.getSlmTagsFileSizeLimit());
			isAnyChange = true;
		}

		if (mainConfiguration.getSlmTagsFilesPerSoftware() != bean.getSlmTagsFilesPerSoftware()) {
			mainConfiguration.setSlmTagsFilesPerSoftware(bean.getSlmTagsFilesPerSoftware());
			isAnyChange = true;
		}

		if (mainConfiguration.isFixParametersEnabled() != bean.isFixParametersEnabled()) {
			mainConfiguration.setFixParametersEnabled(bean.isFixParametersEnabled());
			isAnyChange = true;
		}

		if (mainConfiguration.isHttpConnectionAllowed() != bean.isHttpConnectionAllowed()) {
			mainConfiguration.setHttpConnectionAllowed(bean.isHttpConnectionAllowed());
			isAnyChange = true;
		}
		
		// write configuration
		if (isAnyChange) {
			// mainConfiguration has already been updated in memory here; if the write throws,
			// those in-memory changes remain.
			writeMainConfiguration(mainConfiguration);
		}
	}

	/***
	 * Changes existing configurations with new values from the given bean.
	 * 
	 * @param bean
	 *            object which holds new configuration data
	 * @param vmConfigurations
	 *            objects which hold data for current datacollector configuration
	 * @return refreshed configuration
	 * @throws AbstractVMMANException
	 *             the configuration could not be written or the URL could not be transformed
	 * @throws IOException
	 *             a configuration file could not be copied or deleted
	 */
	public static List<VMConfiguration> refreshVMConfiguration(VMManagerToolConfigBean bean, List<VMConfiguration> vmConfigurations) throws
			AbstractVMMANException,
			IOException {
		// Folder in which VM files are created, rewritten and deleted; all file names below are
		// resolved against it.
		String configFolder = ConfigurationHelper.getConfigurationFolderPathNotLogged();

		List<VMConfiguration> result = new ArrayList<VMConfiguration>();

		// map of current VM configurations
		Map<Long, VMConfiguration> currentConfigsMap = configListToMap(vmConfigurations);
		// Ids of all managers listed in the bean; configurations whose id is missing here have
		// their files deleted after the loop. If the bean's manager list is null, every current
		// file is deleted and an empty list is returned.
		Set<Long> vmManagerIdsAfterRefresh = new HashSet<Long>();

		VmManagerUrlConverter urlConverter = new VmManagerUrlConverter();

		if (bean.getVmManagers() != null) {
			for (VMManagerConfigBean b : bean.getVmManagers()) {
				boolean isAnyChange = false;

				// Matching is by id only; an existing configuration with the same id is updated in
				// place, so objects from vmConfigurations are modified and reused in the result.
				VMConfiguration vmConf = currentConfigsMap.get(b.getId());
				if (vmConf == null) {
					// the new configuration needs to be added
					String newFileName = "vmmconf_" + b.getId() + ".properties";
					// Example: bean id 7 gives the file name vmmconf_7.properties, which
					// VMPropertyFilter accepts on later reads.
					vmConf = new VMConfiguration();
					vmConf.setId(b.getId());
					vmConf.setFileName(newFileName);

					// copy vmmconf_template.properties to vmmconf_ID.properties
					File tmpFile = new File(configFolder + File.separator + "vmmconf_template.properties");
					File dstFile = new File(configFolder + File.separator + newFileName);
					// The template copy gives the new file a line for every key, because
					// setProperties can only replace lines that already exist.
					OS.copyFile(tmpFile, dstFile);

					isAnyChange = true;
				}

				if (vmConf.getUrl() == null || !vmConf.getUrl().equals(b.getUrl())) {
					vmConf.setUrl(b.getUrl());
					isAnyChange = true;
				}

				if (vmConf.getManagerType() == null || !vmConf.getManagerType().equals(b.getManagerType())) {
					vmConf.setManagerType(b.getManagerType());
					isAnyChange = true;
				}

				// A locked configuration always counts as a change, so its file is rewritten with
				// communication unlocked.
				if (vmConf.isCommunicationLocked()) {
					vmConf.setCommunicationLocked(false);
					isAnyChange = true;
				}

				if (vmConf.isClusterInfoWithSharedCredentials() != b.isClusterInfoWithSharedCredentials()) {
					vmConf.setClusterInfoWithSharedCredentials(b.isClusterInfoWithSharedCredentials());
					isAnyChange = true;
				}

				// The bean's protocol is copied as given; writeVMConfiguration decides how NTLM or
				// a Linux host is saved.
				if (vmConf.getCommunicationInterface() == null || !vmConf.getCommunicationInterface().equals(b.getProtocol())) {
					vmConf.setCommunicationInterface(b.getProtocol());
					isAnyChange = true;
				}

				// The bean's password is decrypted if it arrives encrypted and compared with the
				// configuration's current password; on a difference the encrypted form is stored.
				String passwordOfNewConfig = DataCollectorSecurityServiceImpl.getInstance().decryptDefaultIfEncrypted(b.getPassword());
				String existingPassword = vmConf.getPassword();
				if (existingPassword == null || !existingPassword.equals(passwordOfNewConfig)) {
					vmConf.setPassword(DataCollectorSecurityServiceImpl.getInstance().encryptIfNotEncrypted(passwordOfNewConfig));
					isAnyChange = true;
				}

				if (vmConf.getLogin() == null || !vmConf.getLogin().equals(b.getLogin())) {
					vmConf.setLogin(b.getLogin());
					isAnyChange = true;
				}

				String url = null;
				try {
					// The transform runs for every manager, changed or not, and can rewrite the
					// URL just copied from the bean. A converter error aborts the whole refresh,
					// leaving the files of earlier managers already written and no files deleted.
					url = urlConverter.transform(vmConf.getUrl(), vmConf.getManagerType());
				} catch (SlmException e) {
					LT.error(CLASS_NAME, "refreshVMConfiguration", e);
					throw new DataCollectorException(e.getErrorCode(), vmConf.getFileName());
				}

				if (!url.equals(vmConf.getUrl())) {
					vmConf.setUrl(url);
					isAnyChange = true;
				}

				// Only changed configurations are saved; for a new manager this writes into the
				// template copy made above.
				if (isAnyChange) {
					vmConf.setCommunicationLocked(false);
					// save changed configuration
					File vmFile = new File(configFolder + File.separator + vmConf.getFileName());
					writeVMConfiguration(vmFile, vmConf);
				}

				// add ID to the set
				vmManagerIdsAfterRefresh.add(b.getId());
				// add VM configuration to the result list
				result.add(vmConf);
			}
		}
		// now remove all configurations that are no longer present in the bean
		for (VMConfiguration vmConf : currentConfigsMap.values()) {
			if (!vmManagerIdsAfterRefresh.contains(vmConf.getId())) {
				Files.deleteIfExists(Paths.get(configFolder + File.separator + vmConf.getFileName()));
			}
		}

		return result;
	}

	/***
	 * Converts list of vm configurations to map.
	 * 
	 * @param vmConfigurations
	 *            list of vm configurations
	 * @return map of vm configurations by their ID
	 */
	private static Map<Long, VMConfiguration> configListToMap(List<VMConfiguration> vmConfigurations) {
		// With duplicate ids the later configuration in the list wins; a null list gives an empty
		// map, so every bean entry is then treated as new.
		Map<Long, VMConfiguration> map = new HashMap<Long, VMConfiguration>();
		if (vmConfigurations != null) {
			for (VMConfiguration vmConf : vmConfigurations) {
				map.put(vmConf.getId(), vmConf);
			}
		}
		return map;
	}

	/**
	 * Accepts VM manager files named vmmconf_ followed by anything and ending in .properties,
	 * except the template. Example: vmmconf_7.properties is accepted; vmmconf_template.properties
	 * and vmmconf_7.properties.bak are not.
	 */
	private static class VMPropertyFilter implements
			FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			return name != null && !name.equals("vmmconf_template.properties") && name.startsWith("vmmconf_") && name.endsWith(".properties");
		}
	}
}
