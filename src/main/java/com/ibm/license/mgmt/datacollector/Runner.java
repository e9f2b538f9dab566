/*
 * Command-line entry point of the data collector: main runs a fixed chain of setup steps, and any
 * step can end the JVM through System.exit, then runCollector acts on the first command whose
 * boolean system property, exported by CommandLineParser, is set. Process-wide state lives in two
 * places: the static lock and lockFile pair, taken in checkIfAlreadyRunning and freed by the
 * shutdown hook, and the error.during.processing system property, which makes the hook print an
 * exit label. The run command schedules collector tasks and then serves SSL connections on the
 * loopback address, with one JSON_RMI handler thread per connection. Later invocations reach that
 * service through rmiCommand to stop it, reload it or query its status.
 */
package com.ibm.license.mgmt.datacollector;

import com.ibm.ilmt.core.datacollector.dto.config.VMmanagerToolConfigJSONConverter;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.datacollector.CommandLineParser.CommandType;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes.ExitCode;
import com.ibm.license.mgmt.datacollector.configuration.Configuration;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationHelper;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationManager;
import com.ibm.license.mgmt.datacollector.configuration.DataCollectorProperties;
import com.ibm.license.mgmt.datacollector.configuration.MainConfiguration;
import com.ibm.license.mgmt.datacollector.configuration.VMConfiguration;
import com.ibm.license.mgmt.datacollector.configuration.Version;
import com.ibm.license.mgmt.datacollector.debug.DebugDataCollector;
import com.ibm.license.mgmt.datacollector.exception.AbstractVMMANException;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorSecurityException;
import com.ibm.license.mgmt.datacollector.rmi.JSON_RMI;
import com.ibm.license.mgmt.datacollector.rmi.RMIImplementation;
import com.ibm.license.mgmt.datacollector.rmi.RMIInterface;
import com.ibm.license.mgmt.datacollector.rmi.ServerController;
import com.ibm.license.mgmt.datacollector.security.SecurityProperties;
import com.ibm.license.mgmt.datacollector.security.impl.DataCollectorSecurityServiceImpl;
import com.ibm.license.mgmt.datacollector.service.ServiceUtils;
import com.ibm.license.mgmt.datacollector.status.CompletionStatusNotifierThread;
import com.ibm.license.mgmt.datacollector.status.StatusUtils;
import com.ibm.license.mgmt.datacollector.status.impl.XmlPersistenceStatusManager;
import com.ibm.license.mgmt.datacollector.tasks.TestVMCollectorTask;
import com.ibm.license.mgmt.datacollector.tasks.VMCollectorTask;
import com.ibm.license.mgmt.datacollector.util.CLILogger;
import com.ibm.license.mgmt.datacollector.util.ConfigurationSpecializedProperties;
import com.ibm.license.mgmt.datacollector.util.OS;
import com.ibm.license.mgmt.datacollector.util.VMMANLogger;
import com.ibm.license.mgmt.scheduler.SchedulerService;
import com.ibm.license.mgmt.scheduler.Task;
import com.ibm.license.mgmt.scheduler.impl.SchedulerServiceImpl;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.resources.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.FileLock;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.X509KeyManager;

public class Runner {
    private static final String CLASS_NAME = Runner.class.getName();
    private static final String LOCK_FILE_NAME = ".lock";
    private static final String ERROR_DURING_PROCESSING = "error.during.processing";

    /**
     * Built once when the class loads. If SystemRoot is unset, getenv returns null and the
     * concatenation yields a path that begins with the text null, so the file lookup in
     * searchForAgentUploadDir ends in FileNotFoundException and returns null.
     */
    private static final String TLMAGENT_INI_WINDOWS = System.getenv("SystemRoot") + File.separator + "itlm"
            + File.separator + "tlmagent.ini";
    private static final String TLMAGENT_INI_LINUX = "/etc/tlmagent.ini";
    /**
     * Key looked up in the agent ini file; AGENT_UPLOAD_DIR is appended to its value to form the
     * scan output directory.
     */
    private static final String AGENT_BASE_DATA_DIR = "agent_base_data_dir";
    private static final String AGENT_UPLOAD_DIR = "upload";
    
	/**
	 * Upper bound for the port probing loop in createServerSocket.
	 */
	private static final int MAX_PORT_NUMBER = 65535;
	private static final String FILE_SEPARATOR = File.separator;

	/**
	 * Set by checkIfAlreadyRunning and freed by releaseLock. lock stays null for commands that
	 * never try to lock, and lockFile stays null if the file could not be opened.
	 */
	private static FileLock lock;
	private static RandomAccessFile lockFile;
	
    /**
     * Server-side key manager that always offers one fixed alias from a JCEKS keystore;
     * createServerSocket builds a new one for every bind attempt.
     */
    public static class MyKeyManager implements X509KeyManager {
    	
    	private KeyStore keyStore;
    	/**
    	 * Password used only to load the keystore; encryptionKeyRandom unlocks the private key
    	 * entry and may differ from it.
    	 */
    	private char keyStoreRandom[];
    	private char encryptionKeyRandom[];
    	private String alias;
    	
    	/**
    	 * Loads the keystore at once, so a missing file or a wrong store password throws from the
    	 * constructor. createServerSocket catches that in its generic Exception handler and exits.
    	 * The alias is stored as given and is not checked against the store.
    	 */
    	MyKeyManager(String keyStoreFile, String keyStoreRandom, String encryptionKeyRandom, String alias) throws IOException, GeneralSecurityException{
    		this.alias= alias;
    		this.keyStoreRandom = keyStoreRandom.toCharArray();
    		this.encryptionKeyRandom = encryptionKeyRandom.toCharArray();
    		
    		LT.debug("openKeyStore");
            keyStore = KeyStore.getInstance("JCEKS");
            keyStore.load(new FileInputStream(keyStoreFile), this.keyStoreRandom);
    	}

    	/**
    	 * Any failure, such as a wrong key password, ends as null instead of an exception.
    	 * KeyStore.getKey also returns null for an unknown alias, so a handshake with a bad alias
    	 * finds no key.
    	 */
    	public PrivateKey getPrivateKey(String alias) {
    		try{
	    		 return((PrivateKey)keyStore.getKey(alias, this.encryptionKeyRandom));
    		}catch (Exception e) {
				return null;
			}
    	}
		/**
		 * Returns null when the alias has no chain. A certificate that is not X.509 raises
		 * ClassCastException inside the try, which also yields null.
		 */
		public X509Certificate[] getCertificateChain(String alias) {
			try{
				Certificate[] certs = keyStore.getCertificateChain(alias);
			    if (certs == null || certs.length == 0) return null;
			    X509Certificate[] x509 = new X509Certificate[certs.length];
			    for(int i=0; i<certs.length; i++) {
			        x509[i] = (X509Certificate)certs[i];
			    }
			    return x509;
    		}catch (Exception e) {
				return null;
			}
    	}
		/**
		 * Ignores the key type and the issuers, so the server presents the same entry in every
		 * handshake (clikey in createServerSocket).
		 */
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return alias;
		}
		/**
		 * Only server sockets use this manager; a client handshake that reaches this method or
		 * chooseClientAlias throws UnsupportedOperationException.
		 */
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			throw new UnsupportedOperationException("Method getClientAliases() not yet implemented.");
		}
		@Override
		public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
			throw new UnsupportedOperationException("Method chooseClientAlias() not yet implemented.");
		}
		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return new String[] {alias};
		}
	}

	/**
	 * Each step below either returns or ends the process, and the order is required. The message
	 * bundle and the logger come first because every later step prints or logs. The command line
	 * is parsed before any Boolean.getBoolean check can see the exported options. The exit hook is
	 * registered before the lock is taken, so every later System.exit frees it.
	 */
	public static void main(String[] args) throws Exception {
        initialiseLogger();
        initialiseMessages();
        parseCommandLine(args);
        initialiseSecurity();
        registerExitHook();
        checkIfAlreadyRunning();
        // Help, upgrade, install and remove always exit inside these calls, so none of them loads
        // a configuration.
        checkIfHelpNeeded();
        checkIfUpgradeNeeded();
        installOrRemoveService();
        Configuration config = getConfiguration();
        
        ConfigurationManager.initializeConfiguration(config);
        
        // When certificates are not all trusted, the default JSSE trust store is pointed at the
        // collector's own keystore before any task or RMI client opens a TLS connection.
        if(!config.getMainConfiguration().isTrustAllCertificates()) {
        	setTrustStore();
        }
        
        // Can rewrite and persist the main configuration, or exit when no scan output directory
        // can be found.
        initializeScanOutputDir(config.getMainConfiguration());
        XmlPersistenceStatusManager.init();        
        initializeResourceManager();
        readAndSaveVersionToLog();
        runCollector(config);
    }

	/**
	 * These are the standard JSSE properties read when the default SSLContext is first created, so
	 * setting them afterwards in the process has no effect on that context. The store type must
	 * match the JCEKS format used by MyKeyManager.
	 */
	private static void setTrustStore() {
		System.setProperty("javax.net.ssl.trustStore", ConfigurationHelper.getKeyStoreFilePath());
        System.setProperty("javax.net.ssl.trustStoreType", "JCEKS");
        System.setProperty("javax.net.ssl.trustStorePassword",SecurityProperties.getRandom());
	}

	/**
	 * A failure to read the version only logs a warning; startup continues.
	 */
	private static void readAndSaveVersionToLog() {
		try{
			Version v = DataCollectorProperties.getVersion(); 
			LT.info(CLASS_NAME, "readAndSaveVersionToLog", "Tool version: " + v.getVersion() + ", build number: " + v.getBuildNumber());
		}catch (Exception e) {
			LT.warning("Could not read report the tool version for some reason... printing the exception and continue.");
		}
	}

	/**
	 * Every command opens the lock file, but only the commands listed below try to lock it.
	 * Others, such as status, stop or reload, run beside a service that already holds the lock.
	 */
	private static void checkIfAlreadyRunning() {
		try {
			// Mode rw creates the file if it does not exist; a FileNotFoundException here means
			// the lib directory cannot be written or reached.
			lockFile = new RandomAccessFile(ConfigurationHelper.getLibPath() + File.separator + LOCK_FILE_NAME, "rw");
		} catch (FileNotFoundException e) {
			LT.error(CLASS_NAME, "checkIfAlreadyRunning()", e);
			setErrorOccured();
			CLILogger.printLabelString("vmman.cmd.error.checkrunning");
			System.exit(ExitCode.LOCKING_FILE_FAILED.ordinal());
		}
		boolean testRunning = Boolean.getBoolean(CommandType.TEST_RUNNIG_STATUS.getPropertyName());
		boolean addCommand = Boolean.getBoolean(CommandType.ADD_CERTIFICATE.getPropertyName());
		boolean changeKeystorePassword = Boolean.getBoolean(CommandType.CHANGE_KEYSTORE_PASSWORD.getPropertyName());
		boolean regenerateEncryptionKey = Boolean.getBoolean(CommandType.REGENERATE_ENCRYPTION_KEY.getPropertyName());
		// tryLock does not block: it returns null when another process holds the lock. Outcomes:
		// null without test means another instance runs, so exit OK. A lock with test means no
		// service is running, so report whether it is installed and exit. Null with test falls
		// through, and rmiCommand later asks the running service for its status. A lock without
		// test continues while holding it.
		if (Boolean.getBoolean(CommandType.RUN.getPropertyName()) || Boolean.getBoolean(CommandType.RUN_ONCE.getPropertyName()) || addCommand || regenerateEncryptionKey || changeKeystorePassword  || testRunning) {
			try {
				lock = lockFile.getChannel().tryLock();
				if (lock == null && !testRunning) {
					CLILogger.printLabelString("vmman.cmd.error.alreadyrunning");
					LT.info(CLASS_NAME, "checkIfAlreadyRunning()",
						CLILogger.getLabelString("vmman.cmd.error.alreadyrunning"));
					System.exit(ExitCode.OK.ordinal());
				} else if (lock != null && testRunning){
					boolean isServiceInstalled = false;
					try {
						isServiceInstalled = ServiceUtils.isServiceInstalled();
					} catch (DataCollectorException e) {
						LT.error(CLASS_NAME, "checkIfAlreadyRunning()", e);
						CLILogger.printAndLogMessage(e.getErrorCode(),
					            e.getParameters(), "checkIfAlreadyRunning()");
						setErrorOccured();
					}
					// If the installed check threw, isServiceInstalled stays false and the
					// not-installed exit is taken.
					if (!isServiceInstalled) {
						CLILogger.printAndLogMessage("CODSV0012I", "checkIfAlreadyRunning()");
						System.exit(ExitCode.SERVICE_NOT_INSTALLED.ordinal());
					} else {
						CLILogger.printAndLogMessage("CODSV0013E", "checkIfAlreadyRunning()");
						System.exit(ExitCode.SERVICE_START_ERROR.ordinal());
					}
				}
			} catch (IOException e) {
				LT.error(CLASS_NAME, "checkIfAlreadyRunning()", e);
				setErrorOccured();
				CLILogger.printLabelString("vmman.cmd.error.checkrunning");
			
				releaseLock();

				System.exit(ExitCode.LOCKING_FILE_FAILED.ordinal());
			
			}
		}
	}

	/**
	 * The hook runs on System.exit and on normal termination, so every exit path frees the lock.
	 * It prints the exit label only when the flag holds the exact string true, which
	 * resetErrorOccured changes to false for a stop that failed to connect.
	 */
	private static void registerExitHook() {
        Runtime.getRuntime().addShutdownHook(
            new Thread() {
                public void run() {
                    releaseLock();
                	if (System.getProperty(ERROR_DURING_PROCESSING) != null 
                         && System.getProperty(ERROR_DURING_PROCESSING).equals(Boolean.TRUE.toString())) {
				   CLILogger.printLabelString("vmman.cmd.error.exit");
					}
                }
            }
        );
	}
	
	/**
	 * Both null checks are needed because lock is only set for locking commands and lockFile can
	 * be null when opening failed. An IOException is swallowed because this also runs during
	 * shutdown, where nothing can be reported.
	 */
	private static void releaseLock() {
         try{
	         if (lock != null) {
	             lock.release();
	         }
             if (lockFile != null) lockFile.close();
         } catch (IOException e) {}
	}
	
	/**
	 * Both properties must be set before the logger loads its configuration, because the
	 * configuration file refers to my.logsDir. A failure here can only go to standard output
	 * because no logger is active yet.
	 */
	private static void initialiseLogger() {
        // configure logger properties (additional properties may be needed,
        // depending on the logger)
        try {
        	System.setProperty("my.logsDir", ConfigurationHelper.getLogsDirPath());
        	// configure logger
        	System.setProperty("log4j.configurationFile", ConfigurationHelper.getLog4JPropertiesConfigFile());
        	LT.setActiveLogger(VMMANLogger.getInstance());
        } catch (Exception e) {
			System.out.println(
					"Log initialization error: An exception occured during initalization, see stack trace below.");
			e.printStackTrace(); // no other method than printStackTrace() can be
									// used here...
			System.exit(ExitCode.LOGGER_INITIALIZATION_FAILED.ordinal());
		}
        
        LT.info(CLASS_NAME, "initialiseLogger", "Logger initialised successfully.");
	}

	/**
	 * Parses the command line and exports the options as system properties.
	 * 
	 * @param args
	 */
	private static void parseCommandLine(String[] args) {
		// exports the arguments into the system properties so anyone can access them;
		// throws a DataCollectorException if the command line is not correct
		try {
			CommandLineParser.parseAndExportCommandLineOptions(args);
		} catch (DataCollectorException e) {
			LT.error(CLASS_NAME, "parseCommandLine(String[])", e);
			CLILogger.printAndLogMessage(e.getErrorCode(),
		            e.getParameters(), "parseCommandLine(String[])");
			// For these three error codes the usage text is not printed after the error message;
			// every other parse error prints both.
			if (!(e.getErrorCode().equals("CODSV0065E")) && !(e.getErrorCode().equals("CODSV0077E")) && !(e.getErrorCode().equals("CODSV0076E"))){
			CLILogger.printLabelString("vmman.cmd.syntax");
			}
			System.exit(ExitCode.INCORRECT_COMMAND_LINE_PARAMETERS.ordinal());
		}
	}

	/*
	 * Sets the name of the file containing Messages
	 */
	private static void initialiseMessages() {
		// Must run before parseCommandLine, since parse errors are printed through CLILogger
		// labels and messages resolved from the bundle named commands.
		CLILogger.setMessageBundle("commands");
	}

	private static void initialiseSecurity() {
		try {
			DataCollectorSecurityServiceImpl.getInstance().init();
		} catch (DataCollectorSecurityException e) {
			LT.error(CLASS_NAME, "initialiseSecurity()", e);
			CLILogger.printAndLogMessage(e.getErrorCode(),
		            e.getParameters(), "initialiseSecurity()");
			setErrorOccured();
			System.exit(ExitCode.SECURITY_INITIALIZATION_FAILED.ordinal());
		}
	}
	
	private static void initializeResourceManager(){
		String resourcesDirPath = ConfigurationHelper.getResourcesFolderPath();
		// Makes sure the path ends with a separator, for example /opt/dc/resources becomes
		// /opt/dc/resources/; ResourceManager receives it in that form.
		if(!resourcesDirPath.endsWith(FILE_SEPARATOR)){
			resourcesDirPath = resourcesDirPath + FILE_SEPARATOR;
		}		
		ResourceManager.initialize(resourcesDirPath);
	}

	private static Configuration getConfiguration() {
		try {
			// Reload and the running-status test use Configuration(false); stop and debug data use
			// the default Configuration(); every other command uses the config and password
			// options when they are given.
			if (Boolean.getBoolean(CommandType.RELOAD_CONFIG.getPropertyName())
				|| Boolean.getBoolean(CommandType.TEST_RUNNIG_STATUS.getPropertyName())) {
			// In case of reload or test run the password-free main
					// configuration file
				// will be enough
				return new Configuration(false);
			} else if (Boolean.getBoolean(CommandType.STOP.getPropertyName()) 
				|| Boolean.getBoolean(CommandType.DEBUG_DATA.getPropertyName())) {
				return new Configuration();
			} else {
				String path = System.getProperty(CommandType.CONFIG.getPropertyName());
				String password = System.getProperty(CommandType.PASSWORD.getPropertyName());
				// The password option is overwritten with true after it is read, so its value no
				// longer stays in the system properties. From then on Boolean.getBoolean on
				// PASSWORD is true, and in runCollector an invocation that matches no earlier
				// command reaches the passwd branch.
				System.setProperty(CommandType.PASSWORD.getPropertyName(), Boolean.TRUE.toString());
				// A password is used only together with a non-empty path; a password without a
				// path falls to the default Configuration().
				if (password != null && password.length()>0 && path!= null && path.length()>0){
					File config = new File(path);
					return new Configuration(config, password);
				} else if (path!= null && path.length()>0) {
					File config = new File(path);
					return new Configuration(config);
				} else {
					return new Configuration();
				}
			}
		} catch (IOException e) {
			LT.error(CLASS_NAME, "getConfiguration()", e);
			setErrorOccured();
			System.exit(ExitCode.CONFIGURATION_SETTING_FAILED.ordinal());
		} catch (AbstractVMMANException e) {
			LT.error(CLASS_NAME, "getConfiguration()", e);
			CLILogger.printAndLogMessage(e.getErrorCode(),
		            e.getParameters(),
		            "getConfiguration()");
			setErrorOccured();
			System.exit(ExitCode.CONFIGURATION_SETTING_FAILED.ordinal());
		}
		// Java needs a return here because System.exit is an ordinary method call to the language;
		// every catch path above exits before reaching this line.
		return null;
	}

	private static void checkIfHelpNeeded() {
		boolean helpNeeded = Boolean.getBoolean(CommandType.HELP.getPropertyName());
		if (helpNeeded){
			CLILogger.printLabelString("vmman.cmd.syntax");
			System.exit(ExitCode.OK.ordinal());
		}
	}
	
	private static void checkIfUpgradeNeeded() {
		boolean upgradeNeeded = Boolean.getBoolean(CommandType.UPGRADE.getPropertyName());
		if (upgradeNeeded){
			try {
				// Upgrades the default configuration and then exits OK; a failure exits with
				// CONFIGURATION_SETTING_FAILED instead.
				new Configuration().upgradeConfiguration();
			} catch (IOException e) {
				LT.error(CLASS_NAME, "getConfiguration()", e);
				setErrorOccured();
				System.exit(ExitCode.CONFIGURATION_SETTING_FAILED.ordinal());
			} catch (AbstractVMMANException e) {
				LT.error(CLASS_NAME, "getConfiguration()", e);
				CLILogger.printAndLogMessage(e.getErrorCode(),
			            e.getParameters(),
			            "getConfiguration()");
				setErrorOccured();
				System.exit(ExitCode.CONFIGURATION_SETTING_FAILED.ordinal());
			}
			System.exit(ExitCode.OK.ordinal());
		}
	}
	
	/**
	 * The first matching property wins, so the order of the branches matters when several are
	 * true. Run returns only when the server loop ends, after which main returns and the shutdown
	 * hook runs. Most other branches either return normally or exit explicitly.
	 */
	private static void runCollector(Configuration configuration) {
	    final String METHOD_SIGNATURE = "runCollector(Configuration)";
	    LT.entry(CLASS_NAME, METHOD_SIGNATURE);
	    
		if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.RUN.getPropertyName()))) {
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'run' command.");
			runCommand(configuration);
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'run' command.");
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.RUN_ONCE.getPropertyName()))) {
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'run once' command.");
			// Run once with no VM configurations exits before any scheduler is created.
			if (configuration.getVmConfiguraions().size() == 0) {
				CLILogger.printAndLogMessage("CODUI0047I", METHOD_SIGNATURE);
				System.exit(ExitCode.NO_VM_MANAGERS_DEFINED.ordinal());
			}
			runOnceCommand(configuration);
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'run once' command.");
			System.exit(0);
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.RELOAD_CONFIG.getPropertyName()))) {
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'reload config' command.");
			rmiCommand(configuration, CommandType.RELOAD_CONFIG);
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'reload config' command.");
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.STATUS.getPropertyName()))) {
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'status' command.");			
			StatusUtils.printStatus(configuration);
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'status' command.");			
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.ADD_CERTIFICATE.getPropertyName()))) {
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'addCertificate' command.");
			addCertificate(configuration);
			LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'addCertificate' command.");	
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.CHANGE_KEYSTORE_PASSWORD.getPropertyName()))) {
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'changeKeystorePassword' command.");
            changeKeystorePassword(configuration);		
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'changeKeystorePassword' command.");	
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.REGENERATE_ENCRYPTION_KEY.getPropertyName()))) {
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'regenerateEncryptionKey' command.");
			regenerateEncryptionKey(configuration);
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'regenerateEncryptionKey' command.");	
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.STOP.getPropertyName()))) {
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'stop' command.");
			rmiCommand(configuration, CommandType.STOP);
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'stop' command.");	
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.TEST_CONNECTION.getPropertyName()))) {
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'test connection' command.");
			// An id of -1 selects every VM configuration; this branch exits OK whatever
			// TestVMCollectorTask.connectionSuccess holds.
			testConnectionCommand(configuration, -1);
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'test connection' command.");
            System.exit(ExitCode.OK.ordinal());
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.TEST_CONNECTION_BY_ID.getPropertyName()))) {
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'test connection by id' command.");
            try {
                // A missing or non-numeric ID makes Long.parseLong throw, which the catch below
                // turns into EXECUTION_ERROR. The System.exit calls inside the try do not return,
                // so they never reach that catch.
                testConnectionCommand(configuration, Long.parseLong(System.getProperty(CommandType.ID.getPropertyName())));
                LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'test connection by id' command.");
                // Static flag written by the test tasks and forced to false by
                // testConnectionCommand when no configuration has the requested id.
                if(TestVMCollectorTask.connectionSuccess){
                    System.exit(ExitCode.OK.ordinal());
                }else{
                    System.exit(ExitCode.TEST_CONNECTION_FAILED.ordinal());
                }
            } catch (Exception e) {
                LT.info(CLASS_NAME, METHOD_SIGNATURE, "Exception was thrown during test connection by fixlet");
                LT.error(METHOD_SIGNATURE, e);
                System.exit(ExitCode.EXECUTION_ERROR.ordinal());
            }
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.PASSWORD.getPropertyName()))) {
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'passwd' command.");
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'passwd' command.");
        } else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.TEST_RUNNIG_STATUS.getPropertyName()))) {
	       LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'testAndPrintRunningStatus' command.");
		   // The running-status test reuses the RUN command type, which makes rmiCommand call
		   // checkStatus on the service.
		   rmiCommand(configuration, CommandType.RUN);
		   LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'testAndPrintRunningStatus' command.");
		} else if (Boolean.TRUE.equals(Boolean.getBoolean(CommandType.DEBUG_DATA.getPropertyName()))) { 		
		   LT.info(CLASS_NAME, METHOD_SIGNATURE, "Starting 'collectDebugData' command.");
		   collectDebugData(configuration);
		   LT.info(CLASS_NAME, METHOD_SIGNATURE, "Finished 'collectDebugData' command.");
		} else {
            LT.info(CLASS_NAME, METHOD_SIGNATURE, "Command not found, exiting from application.");
			CLILogger.printLabelString("vmman.cmd.syntax");
			System.exit(ExitCode.OK.ordinal());
        }

        LT.exit(CLASS_NAME, METHOD_SIGNATURE);
	}
	
    /**
     * Old passwords are captured before the key changes, then each one is re-encrypted with the
     * new key and its VM file is rewritten. IdentityHashMap keys on object identity, so two
     * configurations that are equal under equals still keep separate entries. If a write fails
     * partway, files already written keep the new values and the rest stay unchanged.
     */
    private static void regenerateEncryptionKey(Configuration configuration) {
        final String methodName = "regenerateEncryptionKey()"; 
        DataCollectorSecurityServiceImpl securityService = DataCollectorSecurityServiceImpl.getInstance();
        
        Map<VMConfiguration, String> oldPasswords = new IdentityHashMap<>();
        for (VMConfiguration vmConfiguration : configuration.getVmConfiguraions()) {
            oldPasswords.put(vmConfiguration, vmConfiguration.getPassword());
        }
        
        try {
            securityService.regenerateKey();
            
            for (VMConfiguration vmConfiguration : configuration.getVmConfiguraions()) {
                vmConfiguration.setPassword(securityService.encryptIfNotEncrypted(oldPasswords.get(vmConfiguration)));
                DataCollectorProperties.writeVMConfiguration(getVMConfigurationFile(vmConfiguration), vmConfiguration);
            }
        } catch (UnrecoverableKeyException | NoSuchAlgorithmException
                        | CertificateException | KeyStoreException 
                        | NoSuchProviderException | IOException e) {
            LT.error(CLASS_NAME, methodName, e);
            CLILogger.printAndLogMessage("CODSV0074E", methodName);
            System.exit(ExitCode.REGERATING_ENCYPTION_KEY_FAILED.ordinal());
        } catch (DataCollectorSecurityException | DataCollectorException e) {
            LT.error(CLASS_NAME, methodName, e);
            CLILogger.printAndLogMessage("CODSV0073E", methodName);
            System.exit(ExitCode.REGERATING_ENCYPTION_KEY_FAILED.ordinal());
        }
        
    }  
    
  /**
   * Joins the configuration folder and the VM file name, for example /conf and vm1.properties give
   * /conf/vm1.properties.
   */
  private static File getVMConfigurationFile(VMConfiguration configuration) {
      return new File(ConfigurationHelper.getConfigurationFolderPath()
              + File.separator
              + configuration.getFileName());
  }


	/**
	 * The new password comes from a property exported by the parser. The keystore path and the
	 * main configuration path are both passed, so the service can change the store and persist the
	 * new value.
	 */
	private static void changeKeystorePassword(Configuration configuration) {
        final String methodName = "changeKeystorePassword()";   
        String password = System.getProperty("com.ibm.license.mgmt.datacollector.cmdline.changepassword.newpassword");
        String configFile = ConfigurationHelper.getMainConfigurationPropertyFilePath();
        DataCollectorSecurityServiceImpl securityService = DataCollectorSecurityServiceImpl.getInstance();
        try {
        	securityService.changeKeystorePassword(ConfigurationHelper.getKeyStoreFilePath(), configFile, password);
		} catch (UnrecoverableKeyException unrecoverableKeyException) {
            LT.error(CLASS_NAME, methodName, unrecoverableKeyException);
            CLILogger.printAndLogMessage("CODSV0078E", methodName);
            System.exit(ExitCode.CHANGING_KEYSTORE_PASSWORD_FAILED.ordinal());
		}catch (IOException ioe) {
			LT.error(CLASS_NAME, methodName, ioe);
			// The exact message text selects CODSV0071E; an IOException with any other text prints
			// CODSV0070E.
			if (ioe.getMessage().equals("VMM Saving password to main configuration file failed.")){
				CLILogger.printAndLogMessage("CODSV0071E", methodName);
			} else {
				CLILogger.printAndLogMessage("CODSV0070E", methodName);
			}
            System.exit(ExitCode.CHANGING_KEYSTORE_PASSWORD_FAILED.ordinal());
			
		} catch (NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
            LT.error(CLASS_NAME, methodName, e);
            CLILogger.printAndLogMessage("CODSV0072E", methodName);
            System.exit(ExitCode.CHANGING_KEYSTORE_PASSWORD_FAILED.ordinal());
		}
        
	}

	 private static void addCertificate(Configuration configuration) {
	        final String methodName = "addCertificate()"; 
	        // Both values are declared outside the try so the catch blocks can put them into the
	        // printed message.
	        String alias=null,certFilePath=null;
	        try {
		    	alias = System.getProperty("com.ibm.license.mgmt.datacollector.cmdline.addcertificate.alias");
		    	certFilePath = System.getProperty("com.ibm.license.mgmt.datacollector.cmdline.addcertificate.file");
	        	DataCollectorSecurityServiceImpl.getInstance().addCertificate(ConfigurationHelper.getKeyStoreFilePath(), alias, certFilePath);
			} catch (IllegalArgumentException e) {
		        LT.error(CLASS_NAME, methodName, e);
	            CLILogger.printAndLogMessage("CODSV0066E", new String[]{ alias }, methodName);
	            System.exit(ExitCode.ALIAS_ALREADY_USED_IN_KEYSTORE.ordinal());
			}catch(NoSuchAlgorithmException | CertificateException | KeyStoreException| IOException e){
				CLILogger.printAndLogMessage("CODSV0067E", new String[]{ certFilePath,alias }, methodName);
				LT.error(CLASS_NAME, methodName, e);
				System.exit(ExitCode.ADDING_CERT_FAILED.ordinal());
			}
	}
	 
	 /**
	  * Writes the string true, which the shutdown hook compares against; it is public so code
	  * elsewhere can set the same flag.
	  */
	 public static void setErrorOccured() {
		System.setProperty(ERROR_DURING_PROCESSING, Boolean.TRUE.toString());
	 }
	 
	 private static void resetErrorOccured() {
		System.setProperty(ERROR_DURING_PROCESSING, Boolean.FALSE.toString());
	 }

	/**
	 * Requires an installed service; when the installed check throws, the flag stays false and the
	 * process exits. Tasks start before the server socket is opened, and the method returns only
	 * after the accept loop ends.
	 */
	private static void runCommand(Configuration configuration) {
		boolean isServiceInstalled = false;
	    try {
			isServiceInstalled = ServiceUtils.isServiceInstalled();
		} catch (DataCollectorException e) {
			LT.error(CLASS_NAME, "runCommand()", e);
			CLILogger.printAndLogMessage(e.getErrorCode(),
		            e.getParameters(), "runCommand()");
			setErrorOccured();
		}
		if (!isServiceInstalled) {
			System.exit(ExitCode.SERVICE_NOT_INSTALLED.ordinal());
		}
		
		final InetAddress host = configuration.getMainConfiguration().getHost();
		final int port = configuration.getMainConfiguration().getPort();
		final String protocol = configuration.getMainConfiguration().getRMIProtocol();
		LT.info(CLASS_NAME, "runCommand(Configuration)",
			configuration.getVmConfiguraions().size() + " VM configurations found. Trying to start tasks.");
		SchedulerService sc = new SchedulerServiceImpl(
			configuration.getMainConfiguration().getThreadPoolSize(), null);
		// Static task state is sized to the number of configurations before any VMCollectorTask is
		// created.
		VMCollectorTask.setupStaticFields(configuration.getVmConfiguraions().size());
		for (VMConfiguration vmconf : configuration.getVmConfiguraions()) {
			Task task = new VMCollectorTask(vmconf, configuration.getMainConfiguration().getScanOutputDir(),configuration.getMainConfiguration().getPoolingTimeInterval());
			// A configuration flagged as a duplicate, or with a duplicated ID, runs only once;
			// every other configuration repeats at a fixed rate.
			if (vmconf.isDuplicate() || vmconf.isDuplicatedID()) {
				sc.submitTask(task);
			} else {
				sc.submitTaskAtFixedRate(task);
			}
		}
		new Thread(
			new CompletionStatusNotifierThread(
					sc, Integer.valueOf(configuration.getMainConfiguration().getPoolingTimeInterval())))
			.start();
			LT.info(CLASS_NAME, "runCommand(Configuration)", "Tasks started.");

		// discarding all unwanted output and errors
		System.setErr(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
			}
		}));
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
			}
		}));

		ServerController serverController = new ServerController(configuration, sc);
		SSLServerSocket sslserversocket = null;
		Socket socket = null;
		try {
			// The bound port may be higher than the configured one; in that case
			// createServerSocket has already saved the new port to the main configuration.
			sslserversocket = createServerSocket(port, protocol, host, configuration.getMainConfiguration());

			// The acting flag is checked only after accept returns. The loop therefore ends on the
			// first connection accepted after the controller stops acting, and that connection is
			// closed in finally without being served.
			while (true) {
				socket = sslserversocket.accept();

				if (serverController.isActing()) {
					// Each connection gets its own handler thread, so several commands can be
					// served at the same time against the same ServerController.
					new Thread(new JSON_RMI(host, port, socket, new RMIImplementation(serverController))).start();
					continue;
				} else {
					// returning when server is not active
					// anymore - stop command was executed
					break;
				}
			}
		} catch (IOException e) {
            LT.info(CLASS_NAME, "runCommand(Configuration)", "Error occured during run command, exiting from application.");
			LT.error(CLASS_NAME, "runCommand(Configuration)", e);
			setErrorOccured();
		} finally {
			// at the end close the sockets, both after the 'stop' command
			// and after any exception
			if (sslserversocket != null) {
				try {
					sslserversocket.close();
				} catch (IOException e) {
					// cannot do anything with irremovable exception
				}
			}
			// socket refers only to the most recently accepted connection.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					// cannot do anything with irremovable exception
				}
			}
		}
	}
	
	/**
	 * Output is silenced while the debug data is generated and restored on both the success path
	 * and the failure path before anything is printed. The return value is always true, because
	 * the failure path exits.
	 */
	private static boolean collectDebugData(Configuration configuration) {
	    CLILogger.printAndLogMessage("CODSV0002I", "main");
		PrintStream originalErrorStream = System.err;
		PrintStream originalOutputStream = System.out;
		System.setErr(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
			}
		}));
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
			}
		}));
		
		DebugDataCollector collector = new DebugDataCollector(configuration);
		try {
			collector.generateDebugData();
		} catch (AbstractVMMANException e) {
			System.setErr(originalErrorStream);
			System.setOut(originalOutputStream);
	        LT.error(CLASS_NAME, "getConfiguration()", e);
	        CLILogger.printAndLogMessage(e.getErrorCode(),
	            e.getParameters(), "collectDebugData()");
	        setErrorOccured();
	        System.exit(ExitCode.EXECUTION_ERROR.ordinal());
		}
		System.setErr(originalErrorStream);
		System.setOut(originalOutputStream);
		return true;
	}

	/**
	 * Each configuration is submitted once, and the call blocks until all tasks finish before the
	 * scheduler shuts down; runCollector then exits with status 0.
	 */
	private static void runOnceCommand(Configuration configuration) {
		SchedulerService sc = new SchedulerServiceImpl(
			configuration.getMainConfiguration().getThreadPoolSize(), null);
		LT.info(CLASS_NAME, "runOnceCommand(Configuration)",
			configuration.getVmConfiguraions().size() + " VM configurations found. Trying to start tasks.");
		CLILogger.printAndLogMessage("CODSV0002I", "main");
		VMCollectorTask.setupStaticFields(configuration.getVmConfiguraions().size());
		for (VMConfiguration vmconf : configuration.getVmConfiguraions()) {
			sc.submitTask(new VMCollectorTask(vmconf, configuration.getMainConfiguration().getScanOutputDir(),configuration.getMainConfiguration().getPoolingTimeInterval()));
		}
		sc.waitForAllTasksToFinish();
		sc.shutdown();

	}
	
	/**
	 * Executes an RMI command on the running service at the configured host and port.
	 * 
	 * @param configuration
	 * @param ct - CommandType (STOP, RUN or RELOAD_CONFIG)
	 */
	private static void rmiCommand(Configuration configuration, CommandType ct) {
	    final String METHOD_SIGNATURE = "rmiCommand(Configuration,CommandType)";
		int port = configuration.getMainConfiguration().getPort();
		InetAddress host = configuration.getMainConfiguration().getHost();

		try {
			RMIInterface client = JSON_RMI.getClient(RMIInterface.class, host,port);
			String message = null;
			if (CommandType.RELOAD_CONFIG.equals(ct)) {
				String jsonFilePath = System.getProperty(CommandType.NEW_CONFIG.getPropertyName());
				// An optional JSON file is checked locally by parsing and converting it before its
				// path is sent; only the path travels to the service, not the contents. A missing
				// path is sent as an empty string.
				if (jsonFilePath != null && !jsonFilePath.equals("")) {
					File file = new File(jsonFilePath);
						if (!file.exists()) {
							throw new DataCollectorException("CODSV0009E",
								jsonFilePath);
						}
						FileInputStream stream = null;
						try {
							stream = new FileInputStream(file);
							VMmanagerToolConfigJSONConverter conv = new VMmanagerToolConfigJSONConverter();
							conv.jsonObjectToVMManagerToolConfigBean(JSONObject.parse(stream));
						} catch (Exception e) {
							LT.error("Invalid format of the JSON config file", e);
							throw new DataCollectorException("CODSV0017E");
						} finally {
							if (stream != null)
								stream.close();
						}
				} else {
					jsonFilePath = "";
				}
				message = client.reloadConfiguration(jsonFilePath);
			} else if (CommandType.STOP.equals(ct)) {
				message = client.stopService();
				// Waits one second per VM configuration, halving the count above 30 and capping it
				// at 30 seconds. For example, 10 configurations give 10 seconds, 40 give 20, and
				// 80 give 40, which is capped to 30.
				int sleepTime = configuration.getVmConfiguraions().size();
				if (sleepTime > 30) {
					sleepTime = sleepTime / 2;
				}
				if (sleepTime > 30) {
					sleepTime = 30;
				}
				try {
					Thread.sleep(sleepTime * 1000);
				} catch (InterruptedException e) {
					// Nothing happens if interrupted... just continue
				}
			} else if (CommandType.RUN.equals(ct)) {
				message = client.checkStatus();
			} 
			boolean failed = false;
			// Only the exact reply success counts as success. A null reply or failure prints the
			// generic message CODSV0041E, and any other text is echoed through CODSV0042E.
			if (!"success".equals(message)) {
				failed = true;
				if (message!= null && !"failure".equals(message)) {
				   CLILogger.printAndLogMessage("CODSV0042E", new Object[] {
					  ct.getCommand(), message }, "rmiCommand");
				} else {
					CLILogger.printAndLogMessage("CODSV0041E",
						new Object[] { ct.getCommand() }, "rmiCommand");
				}
			}
			// The connection is closed before any failure exit, so it is also released when the
			// command fails.
			JSON_RMI invocationHandler = ((JSON_RMI) (Proxy.getInvocationHandler(client))); 
            invocationHandler.close();
            if(failed){
              System.exit(ExitCode.CONFIGURATION_SETTING_FAILED.ordinal());
            }
		} catch (AbstractVMMANException e) {
			LT.error(CLASS_NAME, "getConfiguration()", e);
			CLILogger.printAndLogMessage(e.getErrorCode(),
		            e.getParameters(), "getConfiguration()");
			setErrorOccured();
			System.exit(ExitCode.EXECUTION_ERROR.ordinal());
		} catch(IllegalArgumentException e){
			LT.error(CLASS_NAME, METHOD_SIGNATURE, e);
			setErrorOccured();
			System.exit(ExitCode.EXECUTION_ERROR.ordinal());
	    } catch(IOException e){
     		LT.error(CLASS_NAME, METHOD_SIGNATURE, e);
    		setErrorOccured();
    		System.exit(ExitCode.EXECUTION_ERROR.ordinal());
      } catch(UndeclaredThrowableException e) {
    	   setErrorOccured();
	       Throwable ut = e.getUndeclaredThrowable();
    	   if(ut != null) {
    	     LT.error(CLASS_NAME, METHOD_SIGNATURE, ut);
    	     if(ut instanceof ConnectException) {
    	        if(CommandType.RUN.equals(ct)){
    	           CLILogger.printAndLogMessage("CODSV0013E", METHOD_SIGNATURE);
    	        } else {     
    	           CLILogger.printAndLogMessage("CODSV0040E", METHOD_SIGNATURE);
    	        } 
    	     }
       	   } else {
             LT.error(CLASS_NAME, METHOD_SIGNATURE, e);
           }
    	   // For stop, any undeclared failure, not only a refused connection, clears the error
    	   // flag and exits with status 0; other commands exit with EXECUTION_ERROR.
    	   if(CommandType.STOP.equals(ct)){
              resetErrorOccured();
    	      System.exit(0);
		   } else {
		      System.exit(ExitCode.EXECUTION_ERROR.ordinal());
		   }
      }	
	}
	
	/**
	 * An id of -1 tests every configuration; otherwise every configuration with that id is tested,
	 * which can be several when IDs are duplicated. Blocks until all submitted tasks finish.
	 */
	private static void testConnectionCommand(Configuration configuration, long id) {
		SchedulerService sc = new SchedulerServiceImpl(
			configuration.getMainConfiguration().getThreadPoolSize(), null);
		LT.info(CLASS_NAME, "testConnectionCommand(Configuration)",
			configuration.getVmConfiguraions().size() + " VM configurations found. Trying to start tasks.");
		boolean found = false;
		for (VMConfiguration vmconf : configuration.getVmConfiguraions()) {
			if(id!=-1 && vmconf.getId() != id){
				continue;
			}
			found = true;
			sc.submitTask(new TestVMCollectorTask(vmconf, configuration.getMainConfiguration().getScanOutputDir(),configuration.getMainConfiguration().getPoolingTimeInterval()));
		}
		sc.waitForAllTasksToFinish();
		sc.shutdown();
		// When no configuration matched, the shared flag is forced to false, so the caller exits
		// with TEST_CONNECTION_FAILED.
		if(!found){
			TestVMCollectorTask.connectionSuccess = false;
		}
	}

	private static void installOrRemoveService() {
		boolean install = Boolean.getBoolean(CommandType.INSTALL.getPropertyName());
		boolean remove = Boolean.getBoolean(CommandType.REMOVE.getPropertyName());
		// Install acts only when the service is absent and remove only when it is present;
		// otherwise an informational message is printed. Both paths always exit, with OK on
		// success.
		if (install || remove) {
			try {
				if (install) {
					if (ServiceUtils.isServiceInstalled()) {
						CLILogger.printAndLogMessage("CODSV0013I", "installOrRemoveService()");
					} else {
						ServiceUtils.createService();
					}
				} else {
					if (ServiceUtils.isServiceInstalled()) {
						ServiceUtils.removeService();
					} else {
						CLILogger.printAndLogMessage("CODSV0012I", "installOrRemoveService()");
					}
				}
			} catch (DataCollectorException e) {
				LT.error(CLASS_NAME, "installOrRemoveService()", e);
				CLILogger.printAndLogMessage(e.getErrorCode(),
			            e.getParameters(), "installOrRemoveService()");
				setErrorOccured();
				System.exit(ExitCode.EXECUTION_ERROR.ordinal());
			}
			System.exit(ExitCode.OK.ordinal());
		}
	}
	
     /* This method searches for the upload dir in LMT agent path and if found updates configuration
	 *  with specified details
	 */
	private static void initializeScanOutputDir(MainConfiguration mainConfig) {
		String agentUploadLocation = null;

		if (mainConfig.getScanOutputDir().trim().equals("")) {			
			switch(OS.getOs()) {
                case windows : agentUploadLocation = searchForAgentUploadDir(TLMAGENT_INI_WINDOWS);
                    break;
                case linux : agentUploadLocation = searchForAgentUploadDir(TLMAGENT_INI_LINUX);
                    break;
                default:
                	LT.info(CLASS_NAME, "initializeScanOutputDir()", "The platform: " + OS.getOsName() + " is currently not supported, cannot discover LMT/TAD4D agent");
                    CLILogger.printAndLogMessage("CODSV0010E", new Object[] {OS.getOsName()}, "initializeScanOutputDir");
                                        // System.exit does not return, so the break after it is
                                        // never reached.
                                        System.exit(ExitCode.LMT_AGENT_NOT_FOUND.ordinal());
                    break;
            }
                                                
			if(agentUploadLocation != null) {
				try {
					LT.info(CLASS_NAME, "initializeScanOutputDir()", "LMT/TAD4D agent upload directory found: " + agentUploadLocation);
	                mainConfig.setScanOutPutDir(agentUploadLocation);
	                DataCollectorProperties.writeMainConfiguration(mainConfig);
	                CLILogger.printAndLogMessage("CODSV0014I", new Object[] {agentUploadLocation}, "initializeScanOutputDir");
				} catch (DataCollectorException e) {
					CLILogger.printAndLogMessage(e.getErrorCode(), e.getParameters(), "initializeScanOutputDir");
					System.exit(ExitCode.CONFIGURATION_SETTING_FAILED.ordinal());
				}
			} else {
				LT.info(CLASS_NAME, "initializeScanOutputDir()", "LMT/TAD4D agent not found in the system");
				CLILogger.printAndLogMessage("CODSV0016E", new Object[0], "initializeScanOutputDir");
				System.exit(ExitCode.LMT_AGENT_NOT_FOUND.ordinal());
			}
		}
	}
	
	/**
	 * Returns base data dir plus separator plus upload, for example /var/agent becomes
	 * /var/agent/upload. Returns null when the ini file is missing or unreadable, when the key is
	 * absent, or when the base directory does not exist.
	 */
	private static String searchForAgentUploadDir(String tlmagentIniFilePath) {
		LT.info(CLASS_NAME, "searchForAgentUploadDir(String tlmagentIniFilePath)", "Seaching for LMT agent " + tlmagentIniFilePath + " directory on platform " + OS.getOsName());
		String agentUploadDir = null;
		File tlmagentIniFile = new File(tlmagentIniFilePath);
		ConfigurationSpecializedProperties tlmagentProperties = new ConfigurationSpecializedProperties();
		try {
			FileReader reader = new FileReader(tlmagentIniFile);
			tlmagentProperties.loadSpecialized(reader);
			reader.close();
		} catch (FileNotFoundException e) {
			LT.info(CLASS_NAME, "searchForAgentUploadDir(String tlmagentIniFilePath)", "tlmagent.ini file not found");
			LT.error(CLASS_NAME, "searchForAgentUploadDir(String tlmagentIniFilePath)", e);
			return null;
		} catch (IOException e) {
			LT.info(CLASS_NAME, "searchForAgentUploadDir(String tlmagentIniFilePath)", "tlmagent.ini file not readable");
			LT.error(CLASS_NAME, "searchForAgentUploadDir(String tlmagentIniFilePath)", e);
			return null;
		}
		String agentDataDir = tlmagentProperties.getProperty(AGENT_BASE_DATA_DIR);
		if (agentDataDir != null) {
			if (!agentDataDir.endsWith(File.separator))
				agentDataDir += File.separator;
			String uploadDir = agentDataDir + AGENT_UPLOAD_DIR;
			LT.info(CLASS_NAME, "searchForAgentUploadDir(String tlmagentIniFilePath)", "upload dir in LMT/TAD4D agent: " + uploadDir);
			// Only the base data directory's existence is checked; the upload subdirectory itself
			// is not checked.
			if (new File(agentDataDir).exists()){
				agentUploadDir = uploadDir;
			} else {
				LT.info(CLASS_NAME, "searchForAgentUploadDir(String tlmagentIniFilePath)", "upload dir does not exist in LMT/TAD4D agent");
			}
		} else {
			LT.info(CLASS_NAME, "searchForAgentUploadDir(String tlmagentIniFilePath)", "tlmagentIni does not contain agent_base_data_dir property");
		}
		
		return agentUploadDir;
	}	
	
	/**
	 * Tries ports upward from the configured one while the port is below MAX_PORT_NUMBER. A new
	 * SSLContext and key manager are built on every attempt. If the configured port 9443 is busy
	 * and 9444 is free, the socket binds 9444 and writes 9444 to the main configuration, so
	 * rmiCommand in later invocations reads the new port.
	 */
	private static SSLServerSocket createServerSocket(int port, String protocol, InetAddress host, MainConfiguration configuration)
			throws BindException, IOException {
		SSLServerSocketFactory ssf;

    SSLServerSocket sslserversocket = null;
		int oryginalPort = port;
		boolean success = false;
    while (!success && port < MAX_PORT_NUMBER) {
			try {
				// Any failure other than a bind error, such as an unknown protocol name or a
				// keystore that cannot be loaded, lands in the generic catch below and exits.
				SSLContext sctx1 = SSLContext.getInstance(protocol);
				sctx1.init(
            new X509KeyManager[] { new MyKeyManager(ConfigurationHelper.getKeyStoreFilePath(), 
            SecurityProperties.getRandom(),SecurityProperties.getKeyRandom(),"clikey")}, null, null);
				ssf = sctx1.getServerSocketFactory();
				// Binds to the loopback address whatever host is configured; a backlog of 0 makes
				// ServerSocket use its default queue length.
				sslserversocket = (SSLServerSocket) ssf.createServerSocket(port, 0, InetAddress.getLoopbackAddress());
				success = true;
				if (port != oryginalPort) {
					configuration.setPort(port);
					DataCollectorProperties.writeMainConfiguration(configuration);
				}
			} catch (BindException e) {
				LT.info(CLASS_NAME, "createServerSocket(int port, InetAddress host, MainConfiguration configuration)",
					"Binding to port " + port + " failed. Trying with " + (port+1));
				if (port >= MAX_PORT_NUMBER) {
					throw e;
				} else {
					// Only a BindException moves on to the next port; a failure to save the new
					// port exits with CONFIGURATION_SETTING_FAILED.
					port++;
				}
			} catch (DataCollectorException e) {
				LT.info(CLASS_NAME, "createServerSocket(int port, InetAddress host, MainConfiguration configuration)",
					"Failed to write configuration for new port");
				LT.error(CLASS_NAME, "createServerSocket(int port, InetAddress host, MainConfiguration configuration)", e);
				setErrorOccured();
				releaseLock();
        
				System.exit(ExitCode.CONFIGURATION_SETTING_FAILED.ordinal());
				
			} catch (Exception e) {
				LT.error(CLASS_NAME, "createServerSocket(int port, InetAddress host, MainConfiguration configuration)", e);
				setErrorOccured();
				releaseLock();
				System.exit(ExitCode.CONFIGURATION_SETTING_FAILED.ordinal());
			}
		}


		return sslserversocket;
	}
	
}
