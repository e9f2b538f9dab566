package com.ibm.license.mgmt.datacollector;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.datacollector.util.ConfigurationSpecializedProperties;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the tool's command line and exports it as system properties, which the commands
 * read: the command as <code>true</code> under its {@link CommandType#getPropertyName()},
 * its values under theirs. One command is given, with its values after it:
 * 
 * <pre>
 * -run | -runonce | -stop | -status | -testrunning | -debugdata | -install | -remove | -upgrade | -help
 * -reloadconfig [jsonFile]
 * -testconnection [id]
 * -passwd vmmconfFile [password]
 * -addcertificate alias certificateFile
 * -changeKeystorePassword passwordFile      (a file with the line password=NEW)
 * -regenerateEncryptionKey
 * </pre>
 */
public class CommandLineParser {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = CommandLineParser.class.getName();

	private static final String PREFIX = "com.ibm.license.mgmt.datacollector.cmdline.";

	static final String ALIAS_PROPERTY = PREFIX + "addcertificate.alias";

	static final String CERTIFICATE_FILE_PROPERTY = PREFIX + "addcertificate.file";

	static final String NEW_PASSWORD_PROPERTY = PREFIX + "changepassword.newpassword";

	/**
	 * The commands and the values they take, each with its option and system property.
	 */
	public enum CommandType {
		RUN("-run"), RUN_ONCE("-runonce"), STOP("-stop"), RELOAD_CONFIG("-reloadconfig"), NEW_CONFIG(null),
		STATUS("-status"), ADD_CERTIFICATE("-addcertificate"), CHANGE_KEYSTORE_PASSWORD("-changeKeystorePassword"),
		REGENERATE_ENCRYPTION_KEY("-regenerateEncryptionKey"), TEST_CONNECTION("-testconnection"),
		TEST_CONNECTION_BY_ID(null), ID(null), PASSWORD(null), CONFIG("-passwd"), TEST_RUNNIG_STATUS("-testrunning"),
		DEBUG_DATA("-debugdata"), INSTALL("-install"), REMOVE("-remove"), HELP("-help"), UPGRADE("-upgrade");

		private final String command;

		CommandType(String command) {
			this.command = command;
		}

		/**
		 * @return the option on the command line, or null for a value
		 */
		public String getCommand() {
			return command;
		}

		public String getPropertyName() {
			return PREFIX + name().toLowerCase();
		}

		static CommandType forCommand(String option) {
			for (CommandType type : values()) {
				if (type.command != null && type.command.equalsIgnoreCase(option)) {
					return type;
				}
			}
			if (option.equals("-h") || option.equals("-?")) {
				return HELP;
			}
			return null;
		}
	}

	/**
	 * Parses the arguments and exports them as system properties.
	 * 
	 * @throws DataCollectorException CODSV0001E for an unknown command, CODSV0003E for a wrong
	 *         number of values, CODSV0002E or CODSV0007E for a bad value, CODSV0009E, CODSV0065E
	 *         or CODSV0076E for a missing file, CODSV0077E for a password file without a password
	 */
	public static void parseAndExportCommandLineOptions(String[] args) throws DataCollectorException {
		LT.entry(CLASS_NAME, "parseAndExportCommandLineOptions");
		if (args.length == 0) {
			export(CommandType.HELP, Boolean.TRUE.toString());
			return;
		}
		CommandType command = CommandType.forCommand(args[0]);
		if (command == null) {
			throw new DataCollectorException(CollectorCodes.ERROR_COMMAND_LINE_INVALID_PARAMETER, args[0]);
		}
		int values = args.length - 1;
		switch (command) {
		case RELOAD_CONFIG:
			checkValues(args, 0, 1);
			if (values == 1) {
				export(CommandType.NEW_CONFIG, args[1]);
			}
			break;
		case TEST_CONNECTION:
			checkValues(args, 0, 1);
			if (values == 1) {
				try {
					if (Long.parseLong(args[1]) < 0) {
						throw new NumberFormatException(args[1]);
					}
				} catch (NumberFormatException e) {
					throw new DataCollectorException(CollectorCodes.ERROR_COMMAND_LINE_INVALID_NUMBER_PARAMETER, args[1]);
				}
				command = CommandType.TEST_CONNECTION_BY_ID;
				export(CommandType.ID, args[1]);
			}
			break;
		case CONFIG:
			checkValues(args, 1, 2);
			if (!new File(args[1]).isFile()) {
				throw new DataCollectorException(CollectorCodes.INVALID_CONFIG_PATH, args[1]);
			}
			export(CommandType.CONFIG, args[1]);
			if (values == 2) {
				export(CommandType.PASSWORD, args[2]);
			}
			return;
		case ADD_CERTIFICATE:
			checkValues(args, 2, 2);
			if (!new File(args[2]).isFile()) {
				throw new DataCollectorException(CollectorCodes.ERROR_CERT_FILE_NOT_FOUND, args[2]);
			}
			System.setProperty(ALIAS_PROPERTY, args[1]);
			System.setProperty(CERTIFICATE_FILE_PROPERTY, args[2]);
			break;
		case CHANGE_KEYSTORE_PASSWORD:
			checkValues(args, 1, 1);
			System.setProperty(NEW_PASSWORD_PROPERTY, readPasswordFile(args[1]));
			break;
		default:
			checkValues(args, 0, 0);
		}
		export(command, Boolean.TRUE.toString());
		LT.exit(CLASS_NAME, "parseAndExportCommandLineOptions");
	}

	private static void export(CommandType type, String value) {
		System.setProperty(type.getPropertyName(), value);
	}

	private static void checkValues(String[] args, int min, int max) throws DataCollectorException {
		int values = args.length - 1;
		if (values < min || values > max) {
			throw new DataCollectorException(CollectorCodes.ERROR_COMMAND_LINE_INVALID_NUMBER_OPTIONAL_PARAMETER,
					args[0]);
		}
	}

	/**
	 * @return the value of the file's <code>password=</code> line
	 */
	private static String readPasswordFile(String path) throws DataCollectorException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new DataCollectorException(CollectorCodes.ERROR_KEYSTORE_PASSWORD_FILE_NOT_FOUND, path);
		}
		ConfigurationSpecializedProperties properties = new ConfigurationSpecializedProperties();
		try (InputStream in = new FileInputStream(file)) {
			properties.loadSpecialized(in);
		} catch (IOException e) {
			throw new DataCollectorException(CollectorCodes.ERROR_KEYSTORE_PASSWORD_FILE_NOT_FOUND, path);
		}
		String password = properties.getProperty("password");
		if (password == null || password.length() == 0) {
			throw new DataCollectorException(CollectorCodes.ERROR_KEYSTORE_PASSWORD_FILE_INCORRECT_FORMAT, path);
		}
		return password;
	}
}
