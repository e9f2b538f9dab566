package com.ibm.ilmt.core;

import com.ibm.ilmt.common.dao.util.DBDefaultPoolerManager;
import com.ibm.ilmt.common.dao.util.DBResourceManager;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.migrator.CheckIfRunADMSchemaMigrationAction;
import com.ibm.ilmt.migrator.FixAdmSchemaContentAction;
import com.ibm.ilmt.migrator.MigratorStatus;
import com.ibm.ilmt.migrator.SchemaMigratorAction;

import common.logging.ILoggingService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class ILMTCore {

	private static Properties props = new Properties();

	/*
	 * Name the current thread had before it was renamed to the import thread
	 * name, so that it can be restored afterwards.
	 */
	private static ThreadLocal<String> parentThreadName = new ThreadLocal<String>();

	private final static String ILMTCore_IMPORT_THREAD_NAME = "Import_ILMTCoreThread";
	private static boolean migrationsInitialized = false;
	private static SchemaMigratorAction ibmMigrator;
	private static SchemaMigratorAction admMigrator;
	private static SchemaMigratorAction migrator;

	static {
		// initialise ilmt core properties
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		InputStream is = classLoader.getResourceAsStream("ilmt-core.properties");
		if (is != null) {
			try {
				props.load(is);
			} catch (IOException e) {
				LT.error("Error while initializing ILMT Core. Exception while loading ilmt-core.properties file.");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the logger instance for ILMT core/client logs
	 *
	 * @param ilmtCoreMainApplicationLogger
	 *            - the ILoggingService logger for the ILMT core/client process
	 */
	public static void setupApplicationLogger(ILoggingService ilmtCoreMainApplicationLogger) {
		LT.setActiveLogger(ilmtCoreMainApplicationLogger);
	}

	/**
	 * Sets the logger instance for ILMT core Import logs
	 *
	 * @param ilmtCoreImportLogger
	 *            - the ILoggingService logger for the ILMT core import process
	 */
	public static void setupImportLogger(ILoggingService ilmtCoreImportLogger) {
		LT.setActiveImportLogger(ilmtCoreImportLogger);
	}

	/**
	 * Enables the performance logs that can be used
	 * to measure the performance of certain APIs.
	 */
	public static void enablePerformanceLogs() {
		LT.enablePerformanceLogs();
	}

	/**
	 * Method used to notify ILMT Core that the current thread is supposed to be considered
	 * part of the import chain, so that its logs are redirected to the import logger.
	 *
	 * @param importThread
	 *            - true if the current thread should be considered part of the import thread.
	 */
	public static void setInImportThread(boolean importThread) {
		if (importThread && !ILMTCore_IMPORT_THREAD_NAME.equals(parentThreadName.get())) {
			parentThreadName.set(Thread.currentThread().getName());
			Thread.currentThread().setName(ILMTCore_IMPORT_THREAD_NAME);
		} else if (parentThreadName.get() != null) {
			Thread.currentThread().setName(parentThreadName.get());
		}
	}

	/**
	 * Set one or more ILMT Core configuration settings
	 * 
	 * @param settings
	 * 			  A map that contains the setting name and setting value
	 *
	 */
	public static void setupILMTCoreSettings(Map<String, String> settings) {
		ILMTCoreSettings.getInstance().setupConfig(settings);
	}

	/**
	 * Get the version of ILMT Core
	 * 
	 * @return Version and Build of ILMT Core
	 * 
	 * @throws IOException IOException occurred
	 */
	public static String getVersion() throws IOException {

		return props.get("version").toString() + "-"
				+ props.get("build").toString();

	}

	/**
	 * Prints the ILMT Core version to the log
	 */
	public static void printVersion() {
		try {
			LT.info("ILMT Core version: " + ILMTCore.getVersion());
		} catch (IOException e) {
			LT.warning("Can not determine ILMT Core version");
		}
	}

	/**
	 * Sets the JNDI String for the blue database 
	 * 
	 * This API needs to be called before any other blue APIs 
	 * 
	 * 
	 * @param jndiName The name of the JNDI String
	 * @throws IBMSlmException Exception thrown if the database connection could not be established
	 */
	public static void setupDatabaseJNDIString(String jndiName) throws IBMSlmException {
		DBResourceManager.createIntance(jndiName);
		if(DBDefaultPoolerManager.globalDbType == null) {
			throw new IBMSlmException("Blue database connection was not able to be correctly established");
		}
	}

	/**
	 * Configure the migrators for the ibm and adm schemas, using the "catalog"
	 * and "core" folders under the given parent folder
	 *
	 * @param parentFolder The parent folder of the catalog and core directories
	 * @throws IBMSlmException
	 */
	public static void setupMigrators(String parentFolder) throws IBMSlmException {
		if(!migrationsInitialized) {
			ibmMigrator = new SchemaMigratorAction("ibm", parentFolder + File.separator + "catalog");
			admMigrator = new SchemaMigratorAction("adm", parentFolder + File.separator + "core");
		}
	}

	/**
	 * This method executes the ibm and adm schemas migration. Ensure that you call
	 * the setupMigrators API before using this method.
	 * 
	 * @throws IBMSlmException An exception occurred during the execution of the migration process
	 */
	public static void migrateDatabase() throws IBMSlmException {
		ibmMigrator.execute();
		ibmMigrator.refreshStatus();
		
		if(ifRunAMDMigrator()) {
			admMigrator.execute();
			admMigrator.refreshStatus();
		}
	}

	/**
	 * This method checks if the database has the same version as the application
	 * 
	 * @return True if the ibm and adm schemas match the application
	 * 
	 * @throws IBMSlmException An exception occurred during the verification of the migration process
	 */
	public static boolean isSchemaCurrent() throws IBMSlmException {
		if(!ibmMigrator.getState(true).equals(MigratorStatus.UP_TO_DATE)) {
			return false;
		}
		if(ifRunAMDMigrator()) {
			if(!admMigrator.getState(true).equals(MigratorStatus.UP_TO_DATE)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @return A boolean indicating if the adm schema migration should be run
	 * @throws IBMSlmException
	 */
	private static boolean ifRunAMDMigrator() throws IBMSlmException {

		FixAdmSchemaContentAction fixSchemaAction = new FixAdmSchemaContentAction();
		fixSchemaAction.execute();
		
		CheckIfRunADMSchemaMigrationAction act = new CheckIfRunADMSchemaMigrationAction();
		act.execute();
		
		return act.isMigrationAllowed();

	}
	
	/**
	 * This method setups the settings for a migrator that does not correspond to the ibm and adm.
	 * Ensure that you call the setupDatabaseJNDIString API before using this method.
	 * 
	 * @param parentFolder
	 * @param name
	 * @throws IBMSlmException An exception occurred during the execution of the migration process
	 */
	public static void setupMigrator(String parentFolder, String name) throws IBMSlmException {
		migrator = new SchemaMigratorAction(name,parentFolder);
		migrator.refreshStatus();
	}
	
	/**
	 * This method executes the migration associated to the migrator configured using the setupMigrator API
	 * 
	 * @throws IBMSlmException An exception occurred during the execution of the migration process
	 */
	public static void runMigrator() throws IBMSlmException {
		migrator.execute();
	}
}
