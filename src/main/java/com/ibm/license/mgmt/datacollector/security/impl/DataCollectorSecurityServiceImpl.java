package com.ibm.license.mgmt.datacollector.security.impl;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationHelper;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorSecurityException;
import com.ibm.license.mgmt.datacollector.security.SecurityProperties;
import com.ibm.license.mgmt.encryption.EncryptionAlgorithmBase;
import com.ibm.license.mgmt.encryption.EncryptionUtils;
import com.ibm.license.mgmt.encryption.KeyStoreFile;
import com.ibm.license.mgmt.encryption.Random;
import com.ibm.license.mgmt.encryption.service.SecurityService;
import com.ibm.license.mgmt.encryption.service.impl.SecurityServiceImpl;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The tool's security: its keystore <code>keydb/keys.jceks</code> in the tool's home, made
 * at the first start with an AES key (which encrypts the VM managers' passwords in their
 * configuration files) and the key pair <code>clikey</code> with a self-signed certificate
 * (the TLS identity of the service's command port).
 * <p>
 * Passwords encrypted with the keystore's key are written as <code>{aes}</code> and
 * Base64; those encrypted with the built-in key shared with the ILMT server
 * ({@link EncryptionUtils#encodeAccessCode(String)}) as <code>{default}</code> and Base64.
 */
public class DataCollectorSecurityServiceImpl {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = DataCollectorSecurityServiceImpl.class.getName();

	/** The alias of the AES key. */
	public static final String ENCRYPTION_KEY_LABEL = "vmmankey";

	/** The alias of the service's key pair. */
	public static final String CLI_KEY_LABEL = "clikey";

	private static final String ENCRYPTED_PREFIX = "{aes}";

	private static final String DEFAULT_PREFIX = "{default}";

	private static final DataCollectorSecurityServiceImpl INSTANCE = new DataCollectorSecurityServiceImpl();

	private final SecurityService securityService = new SecurityServiceImpl();

	private DataCollectorSecurityServiceImpl() {
	}

	public static DataCollectorSecurityServiceImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * The keystore file of the tool's home, opened with {@link SecurityProperties#getRandom()}.
	 */
	private static class HomeKeyStoreFile implements KeyStoreFile {

		private final File file;

		HomeKeyStoreFile(File file) {
			this.file = file;
		}

		public char[] getCph() {
			return SecurityProperties.getRandom().toCharArray();
		}

		public ByteArrayInputStream getStream() {
			try {
				return file.exists() ? new ByteArrayInputStream(Files.readAllBytes(file.toPath())) : null;
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read the keystore " + file, e);
			}
		}

		public void saveStream(ByteArrayOutputStream baos) {
			try (OutputStream out = new FileOutputStream(file)) {
				baos.writeTo(out);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write the keystore " + file, e);
			}
		}
	}

	private static File getKeyStoreFile() {
		return new File(ConfigurationHelper.getHomePath() + File.separator + ConfigurationHelper.KEY_STORE_FOLDER
				+ File.separator + ConfigurationHelper.KEY_STORE_FILE);
	}

	private static Random encryptionKey() {
		return new Random(ENCRYPTION_KEY_LABEL, SecurityProperties.getKeyRandom());
	}

	/**
	 * Opens the keystore, making it first if it does not exist, and loads the AES key.
	 * 
	 * @throws DataCollectorSecurityException CODSV0021E when the keystore can't be made or read
	 */
	public synchronized void init() throws DataCollectorSecurityException {
		LT.entry(CLASS_NAME, "init()");
		File file = getKeyStoreFile();
		try {
			if (!file.exists()) {
				LT.info(CLASS_NAME, "init()", "Creating the keystore " + file.getAbsolutePath());
				createKeyStore(file);
			}
			if (!securityService.isInitialized()) {
				securityService.init(false, new HomeKeyStoreFile(file));
			}
			securityService.registerRandomKeys(encryptionKey());
		} catch (Exception e) {
			LT.error(CLASS_NAME, "init()", e);
			throw new DataCollectorSecurityException(CollectorCodes.KEYSTORE_INITIALIZATION_ERROR);
		}
		LT.exit(CLASS_NAME, "init()");
	}

	private static void createKeyStore(File file) throws Exception {
		file.getParentFile().mkdirs();
		char[] storePassword = SecurityProperties.getRandom().toCharArray();
		char[] keyPassword = SecurityProperties.getKeyRandom().toCharArray();
		KeyStore keyStore = KeyStore.getInstance(EncryptionAlgorithmBase.JCE_TYPE_KEYSTORE);
		keyStore.load(null, storePassword);

		EncryptionAlgorithmBase base = new EncryptionAlgorithmBase();
		EncryptionAlgorithmBase.addKey(base.generateRandomKeySpec(), ENCRYPTION_KEY_LABEL, keyStore, keyPassword);

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=localhost, OU=VM Manager Tool");
		Date from = new Date();
		Date to = new Date(from.getTime() + 20L * 365 * 24 * 60 * 60 * 1000);
		X509Certificate certificate = new JcaX509CertificateConverter()
				.getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(from.getTime()), from, to, name,
						pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		keyStore.setKeyEntry(CLI_KEY_LABEL, pair.getPrivate(), keyPassword, new Certificate[] { certificate });

		try (OutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, storePassword);
		}
	}

	/**
	 * @return the text encrypted with the keystore's key; text that is encrypted already is
	 *         returned as it is
	 * @throws DataCollectorSecurityException CODSV0021E when the key can't be used
	 */
	public String encryptIfNotEncrypted(String text) throws DataCollectorSecurityException {
		if (text == null || text.startsWith(ENCRYPTED_PREFIX)) {
			return text;
		}
		try {
			return ENCRYPTED_PREFIX + securityService.random(ENCRYPTION_KEY_LABEL, decryptDefaultIfEncrypted(text));
		} catch (Exception e) {
			LT.error(CLASS_NAME, "encryptIfNotEncrypted()", e);
			throw new DataCollectorSecurityException(CollectorCodes.KEYSTORE_INITIALIZATION_ERROR);
		}
	}

	/**
	 * @return the text decrypted with the keystore's key when it is encrypted with it, else
	 *         the text; null when it can't be decrypted (CODSV0023E is logged)
	 */
	public String decryptIfEncrypted(String text) {
		if (text == null || !text.startsWith(ENCRYPTED_PREFIX)) {
			return decryptDefaultIfEncrypted(text);
		}
		try {
			return new String(securityService.decryptPassword(ENCRYPTION_KEY_LABEL,
					text.substring(ENCRYPTED_PREFIX.length())), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			LT.error(CLASS_NAME, "decryptIfEncrypted()", CollectorCodes.VM_MANAGER_PASSWORD_DECRYPOTION_ERROR);
			LT.error(CLASS_NAME, "decryptIfEncrypted()", e);
			return null;
		}
	}

	/**
	 * @return the text decrypted with the built-in key when it is encrypted with it, else the
	 *         text; null when it can't be decrypted (CODSV0023E is logged)
	 */
	public String decryptDefaultIfEncrypted(String text) {
		if (text == null || !text.startsWith(DEFAULT_PREFIX)) {
			return text;
		}
		try {
			return EncryptionUtils.decodeAccessCode(text.substring(DEFAULT_PREFIX.length()));
		} catch (RuntimeException e) {
			LT.error(CLASS_NAME, "decryptDefaultIfEncrypted()", CollectorCodes.VM_MANAGER_PASSWORD_DECRYPOTION_ERROR);
			LT.error(CLASS_NAME, "decryptDefaultIfEncrypted()", e);
			return null;
		}
	}

	/**
	 * @return the text encrypted with the built-in key, as {@link #decryptDefaultIfEncrypted}
	 *         reads it
	 */
	public String encryptDefault(String text) {
		return text == null ? null : DEFAULT_PREFIX + EncryptionUtils.encodeAccessCode(text);
	}

	/**
	 * Replaces the AES key by a new one under the same alias.
	 */
	public void regenerateKey() throws UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException,
			KeyStoreException, NoSuchProviderException, IOException {
		securityService.regenerateKey(encryptionKey());
	}

	/**
	 * Imports every X.509 certificate of the file under the alias.
	 * 
	 * @throws IllegalArgumentException when the alias is used already
	 */
	public void addCertificate(String keyStorePath, String alias, String certFilePath)
			throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
		securityService.addCertificate(keyStorePath, alias, certFilePath);
	}

	/**
	 * Stores the keystore and its key entries with the new password, then saves the password
	 * into the main configuration.
	 */
	public void changeKeystorePassword(String keyStorePath, String mainConfigurationPath, String password)
			throws UnrecoverableKeyException, IOException, NoSuchAlgorithmException, CertificateException,
			KeyStoreException {
		securityService.changeKeystorePassword(keyStorePath, mainConfigurationPath,
				SecurityProperties.KEYSTORE_PASSWORD_PROPERTY, password, null,
				Arrays.asList(encryptionKey(), new Random(CLI_KEY_LABEL, SecurityProperties.getKeyRandom())));
		SecurityProperties.saveRandom(mainConfigurationPath, password);
	}
}
