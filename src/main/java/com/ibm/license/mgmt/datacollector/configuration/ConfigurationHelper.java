/*
 * Resolves the paths of the Data Collector's files and folders from the home-path system property,
 * or falls back to paths relative to the working directory. The property is read on every call, so
 * a change takes effect on the next lookup. Two resolution styles coexist: the debug data, status,
 * debug config, cache, logs and upload paths are prefixed with the home path whenever the property
 * is non-empty, while the config, properties, resources, lib and key store paths use the
 * home-based location only if it exists and is readable. The logs and upload getters also create
 * their directory before returning.
 */
package com.ibm.license.mgmt.datacollector.configuration;

import com.ibm.license.mgmt.util.TextTools;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.File;

public class ConfigurationHelper {

	private static final String CLASS_NAME = ConfigurationHelper.class.getName();
    /**
     * System property holding the Data Collector home directory.
     */
	private static final String SYSTEM_PROPERTY_HOME_PATH = "com.ibm.license.mgmt.datacollector.home.path";
	/**
	 * Bare names, joined under the home path or left relative to the working directory by the
	 * getters below.
	 */
	private static final String DEBUG_DATA_ZIP = "debugData.zip";
	private static final String DEBUG_CONFIG = "debug";
	private static final String PROPERTIES_FOLDER_NAME = "properties";
	private static final String CONFIG_FOLDER_NAME = "config";
	private static final String RESOURCES_FOLDER_NAME = "resources";
	private static final String DEBUG_DATA_TEMP_FOLDER = "debugData";
	private static final String CACHE_FOLDER_NAME = "cache";
	public static final String LOGS_FOLDER_NAME = "logs";
	public static final String UPLOAD_FOLDER_NAME = "upload";
	public static final String STATUS_FILENAME = "status.xml";
	private static final String LOG4J_CONFIG_FILENAME = "log4j2.xml";
	public static final String KEY_STORE_FOLDER="keydb";
	public static final String KEY_STORE_FILE="keys.jceks";
	private static final String LIB_FOLDER_NAME = "lib";
    /**
     * A "." prefix makes these defaults relative to the working directory, e.g. "./properties" on
     * Unix.
     */
    private static final String PROPERTIES_PATH = "." + File.separator + PROPERTIES_FOLDER_NAME;
    private static final String CONFIG_PATH = "." + File.separator + CONFIG_FOLDER_NAME;
    private static final String RESOURCES_PATH = "." + File.separator + RESOURCES_FOLDER_NAME;

    private static final String LIB_PATH = "." + File.separator + LIB_FOLDER_NAME;
    /**
     * Name of the text file containing the version string.
     */
    public static final String VERSION_PROPERTY_FILE = "version.txt";

    
    
    /**
     * File name of the main configuration properties file.
     */
    public static final String MAIN_PROPERTY_FILE = "vmmmainconf.properties";
    
    /**
     * Private, so it is reached only through getFilterConfigurationPropertyFilePath.
     */
    private static final String FILTER_PROPERTY_FILE = "vmmfilterconf.properties";

    /**
     * Common prefix of the VM Manager configuration properties file names.
     */
    static final String VM_CONF_FILE_PREFIX = "vmmconf_";
    
    /**
     * Suffix of the VM Manager configuration properties file.
     */
    static final String VM_CONF_FILE_SUFFIX = ".properties";
    
    /**
     * Template for the VM Manager configuration properties file.
     */
    static final String VM_TEMPLATE_CONF_NAME = VM_CONF_FILE_PREFIX + "template" + VM_CONF_FILE_SUFFIX;


	/**
	 * Resolves the config folder the same way getFolderPath does, but without any LT tracing;
	 * getLog4JPropertiesConfigFile relies on it.
	 */
	public static String getConfigurationFolderPathNotLogged() {
		// check system property first
		String result = CONFIG_PATH;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			value = value + File.separator + CONFIG_FOLDER_NAME;
			File confDir = new File(value);
			if (confDir.exists() && confDir.isDirectory() && confDir.canRead()) {
				result = confDir.getAbsolutePath();
			}
		}
		return result;
	}

	/**
	 * The default "keydb" + separator + "keys.jceks" stays relative; the home-based absolute path
	 * is used only if that file exists and is readable, with no directory check because it is a
	 * file.
	 */
	public static String getKeyStoreFilePath() {
		String result = KEY_STORE_FOLDER+File.separator+KEY_STORE_FILE;
		
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			value = value + File.separator + result;
			File file = new File(value);
			if (file.exists() && file.canRead()) {
				result = file.getAbsolutePath();
			}
		}
		return result;
	}
	
	/**
	 * No existence check: home "/opt/dc" gives "/opt/dc/debugData.zip", while an unset or empty
	 * property gives plain "debugData.zip".
	 */
	public static String getDebugDataFilePath() {
		String result = DEBUG_DATA_ZIP;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			result = value + File.separator + result;
		}
		return result;
	}
	
	/**
	 * Nests two levels, e.g. home "/opt/dc" gives "/opt/dc/cache/status.xml", otherwise
	 * "cache/status.xml".
	 */
	public static String getStatusFilePath() {
		String result = CACHE_FOLDER_NAME + File.separator + STATUS_FILENAME;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			result = value + File.separator + result;
		}
		return result;
	}
	
	public static String getDebugDataTempFolderPath() {
		String result = DEBUG_DATA_TEMP_FOLDER;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			result = value + File.separator + result;
		}
		return result;
	}
	
	public static String getDebugConfigPath() {
		String result = DEBUG_CONFIG;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			result = value + File.separator + result;
		}
		return result;
	}
	
	public static String getCachePath() {
		String result = CACHE_FOLDER_NAME;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			result = value + File.separator + result;
		}
		return result;
	}

	public static String getConfigurationFolderPath() {
		return getFolderPath(CONFIG_PATH, CONFIG_FOLDER_NAME);
	}

	public static String getPropertiesFolderPath() {
		return getFolderPath(PROPERTIES_PATH, PROPERTIES_FOLDER_NAME);
	}

	public static String getResourcesFolderPath() {
		return getFolderPath(RESOURCES_PATH, RESOURCES_FOLDER_NAME);
	}

	/**
	 * For home "/opt/dc" and folder "config", returns the absolute "/opt/dc/config" if it is a
	 * readable directory; if it is missing, unreadable or not a directory, or the property is
	 * empty, returns defaultName such as "./config". Each branch logs its reason at debug level.
	 */
	private static String getFolderPath(String defaultName, String folderName) {
		LT.entry(CLASS_NAME, "getFolderPath()");
		String result = defaultName;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			value = value + File.separator + folderName;
			File confDir = new File(value);
			if (confDir.exists() && confDir.isDirectory() && confDir.canRead()) {
				LT.debug(CLASS_NAME, "getFolderPath()",
						"Found system property with configuration located in folder: " + confDir.getAbsolutePath());
				result = confDir.getAbsolutePath();
			} else {
				LT.debug(CLASS_NAME, "getFolderPath()",
						"Can not read configuration folder: " + confDir.getAbsolutePath() + ". Using default folder.");
			}
		} else {
			LT.debug(CLASS_NAME, "getFolderPath()",
					"System property with configuration location is empty. Using default folder.");
		}
		LT.exit(CLASS_NAME, "getFolderPath()");
		return result;
	}
	
	/**
	 * Same resolution as getFolderPath for the lib folder, without logging.
	 */
	public static String getLibPath() {
		String result = LIB_PATH;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			value = value + File.separator + LIB_FOLDER_NAME;
			File confDir = new File(value);
			if (confDir.exists() && confDir.isDirectory() && confDir.canRead()) {
				result = confDir.getAbsolutePath();
			}
		}
		return result;
	}

	/**
	 * The version file always sits in the properties folder, so it follows that folder's fallback
	 * rules.
	 */
	public static String getVersionFilePath()
    {
        return  getPropertiesFolderPath() + File.separator + VERSION_PROPERTY_FILE;
    }
	
	/**
	 * Returns full path for the main configuration properties file.
	 * 
	 * @return full path for the main configuration properties file
	 */
	public static String getMainConfigurationPropertyFilePath() {
		LT.entry(CLASS_NAME, "getMainConfigurationPropertyFilePath()");
		LT.exit(CLASS_NAME, "getMainConfigurationPropertyFilePath()");
		return getConfigurationFolderPath() + File.separator + MAIN_PROPERTY_FILE;
	}

	/**
	 * Returns full path for the filter configuration properties file.
	 * 
	 * @return full path for the filter configuration properties file
	 */
	public static String getFilterConfigurationPropertyFilePath() {
		LT.entry(CLASS_NAME, "getFilterConfigurationPropertyFilePath()");
		LT.exit(CLASS_NAME, "getFilterConfigurationPropertyFilePath()");
		return getConfigurationFolderPath() + File.separator + FILTER_PROPERTY_FILE;
	}

	/**
	 * Defaults to "." when the property is unset, whose absolute form ends in "." (e.g.
	 * "/work/."); the two trims turn that into "/work/" and then "/work". The ".." test keeps a
	 * parent reference from being cut to ".", and the length > 1 tests keep a single-character
	 * path such as the root "/" intact.
	 */
	public static String getHomePath() {
		String homePath = System.getProperty(SYSTEM_PROPERTY_HOME_PATH, ".");
		File hp = new File(homePath);
		
		// strip a trailing "." and separator from the absolute path
		homePath = hp.getAbsolutePath();
		if(homePath.length() > 1 && homePath.endsWith(".") && !homePath.endsWith("..")) {
			homePath = homePath.substring(0, homePath.length()-1);
		}
		if(homePath.length() > 1 && homePath.endsWith(File.separator)){
			homePath = homePath.substring(0, homePath.length()-1);
		}
		return homePath;
	}
	

	/**
	 * If something that is not a directory exists at the path, it is deleted and the directory is
	 * created in its place, with any missing parents; the returned string ends with a separator so
	 * callers can append a file name directly.
	 */
	public static String getLogsDirPath() {
		String result = LOGS_FOLDER_NAME;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			result = value + File.separator + result;
		}
		File dir = new File(result);
		if (!dir.exists() || !dir.isDirectory()) {
			if (dir.exists()) {
				dir.delete();
			}
			dir.mkdirs();
		}
		return result + File.separator;
	}

	/**
	 * Same create-or-replace handling as getLogsDirPath, applied to the upload folder.
	 */
	public static String getUploadDirPath() {
		String result = UPLOAD_FOLDER_NAME;
		String value = System.getProperty(SYSTEM_PROPERTY_HOME_PATH);
		if (!TextTools.isEmpty(value)) {
			result = value + File.separator + result;
		}
		File dir = new File(result);
		if (!dir.exists() || !dir.isDirectory()) {
			if (dir.exists()) {
				dir.delete();
			}
			dir.mkdirs();
		}
		return result + File.separator;
	}
	/**
	 * Returns null when log4j2.xml is absent from the resolved config folder, so callers must
	 * handle null.
	 */
	public static String getLog4JPropertiesConfigFile() {
		String fileName = getConfigurationFolderPathNotLogged() + File.separator + LOG4J_CONFIG_FILENAME;
		//check if config file exists
		File file = new File(fileName);
		if(file.exists()) {
			return fileName;
		}
		return null;
	}
}
