package com.ibm.license.mgmt.datacollector.security;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationHelper;
import com.ibm.license.mgmt.datacollector.util.ConfigurationSpecializedProperties;
import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The passwords of the tool's keystore (<code>keydb/keys.jceks</code>) and of its key
 * entries. They are the same: the encoded password that the main configuration holds
 * under {@link #KEYSTORE_PASSWORD_PROPERTY} once <code>changeKeystorePassword</code> has
 * set it, else the built-in default.
 */
public class SecurityProperties {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = SecurityProperties.class.getName();

	/** The key of the encoded keystore password in the main configuration. */
	public static final String KEYSTORE_PASSWORD_PROPERTY = "vmman_keystore_password";

	/** The message of the IOException when the password can't be saved. */
	public static final String SAVING_FAILED = "VMM Saving password to main configuration file failed.";

	/**
	 * @return the password of the keystore
	 */
	public static String getRandom() {
		File mainConfiguration = new File(ConfigurationHelper.getMainConfigurationPropertyFilePath());
		if (mainConfiguration.isFile()) {
			ConfigurationSpecializedProperties properties = new ConfigurationSpecializedProperties();
			try (InputStream in = new FileInputStream(mainConfiguration)) {
				properties.loadSpecialized(in);
				String encoded = properties.getProperty(KEYSTORE_PASSWORD_PROPERTY);
				if (encoded != null && encoded.length() > 0) {
					return EncryptionUtils.decodeAccessCode(encoded);
				}
			} catch (IOException e) {
				LT.error(CLASS_NAME, "getRandom()", e);
			}
		}
		return EncryptionUtils.getRandom();
	}

	/**
	 * @return the password of the keystore's key entries
	 */
	public static String getKeyRandom() {
		return getRandom();
	}

	/**
	 * Saves the password, encoded, into the main configuration file, whose
	 * {@link #KEYSTORE_PASSWORD_PROPERTY} line it replaces.
	 * 
	 * @throws IOException with the message {@link #SAVING_FAILED}
	 */
	public static void saveRandom(String mainConfigurationPath, String password) throws IOException {
		try {
			File file = new File(mainConfigurationPath);
			List<String> lines = new ArrayList<String>();
			boolean found = false;
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.startsWith(KEYSTORE_PASSWORD_PROPERTY + "=")) {
					line = KEYSTORE_PASSWORD_PROPERTY + "=" + EncryptionUtils.encodeAccessCode(password);
					found = true;
				}
				lines.add(line);
			}
			if (!found) {
				throw new IOException("No " + KEYSTORE_PASSWORD_PROPERTY + " line in " + file);
			}
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LT.error(CLASS_NAME, "saveRandom()", e);
			throw new IOException(SAVING_FAILED, e);
		}
	}
}
