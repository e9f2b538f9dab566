package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.encryption.util.VersionUtils;
import com.ibm.security.pkcs8.PrivateKeyInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic class offering methods to initialize the crypto
 * subsystem, to encrypt data, to generate signatures, to verify them, and so
 * on.
 */
public class EncryptionAlgorithmBase {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    /**
     * UTF-8 name encoding, needed to perform string encryption with the
     * algorithms.
     */
    public static final String UTF8_ENCODING_NAME = "UTF-8";
    
    /**
     * Name of the jce provider
     */
    public static final String IBM_JCE_PROVIDER_NAME = "IBMJCE";
    
    /**
     * Name of the fips provider
     */
    private static final String IBM_JCE_FIPS_PROVIDER_NAME = "IBMJCEFIPS";
    
    /**
     * Name of the JCEKS keystore type
     */
    public static final String JCE_TYPE_KEYSTORE = "JCEKS";
    
    /**
     * IBM JSSE FIPS provider
     */
    private static final String IBM_JSSE_FIPS_PROVIDER_CLASS = "com.ibm.fips.jsse.IBMJSSEFIPSProvider";
    
    /**
     * IBM JCE FIPS provider
     */
    private static final String IBM_JCE_FIPS_PROVIDER_CLASS = "com.ibm.crypto.fips.provider.IBMJCEFIPS";
    
    /**
     * Property to enable IBM JSSE FIPS
     */
    private static final String COM_IBM_JSSE2_JSSEFIPS = "com.ibm.jsse2.JSSEFIPS";
    
    /**
     * Property to enable IBM JSSE FIPS
     */
    private static final String SSL_SOCKET_FACTORY = "ssl.SocketFactory.provider";
    
    /**
     * Property to enable IBM JSSE FIPS
     */
    private static final String IBM_JSSE_FIPS_SOCKET_FACTORY = "com.ibm.fips.jsse.JSSESocketFactory";
    
    /**
     * Property to enable IBM JSSE FIPS
     */
    private static final String SSL_SERVER_SOCKET_FACTORY = "ssl.ServerSocketFactory.provider";
    
    /**
     * Property to enable IBM JSSE FIPS
     */
    private static final String IBM_JSSE_FIPS_SERVER_SOCKET_FACTORY = "com.ibm.fips.jsse.JSSEServerSocketFactory";
    
    private static final String IBM_SECURE_RANDOM_GENERATOR = "IBMSecureRandom";
    
    /**
     * Getting the current provider used
     */
    private static String currentJceProvider = IBM_JCE_PROVIDER_NAME;
    
    private KeyGenerator keyGenerator;
    
    private boolean initialized = false;
    
    private KeyStore keyStore = null;
    
    private KeyStoreFile keyStoreFile;
    
    private Map<String, Key> registeredKeys = new HashMap<String, Key>();
    
    /**
     * Returns true if the algorithm has been initialized
     * 
     * @return true if init has been called
     */
    public synchronized boolean isInitialized() {
        return initialized;
    }
    
    /**
     * This method has to be invoked before using the algorithm. It allocates
     * the resources necessary to retrieve the keys from the keystore on disk.
     * <p>
     * After the init method has been called the keys of the keystore can be
     * registered using the methods registerOptionalKeys or registerRandomKeys
     * <p>
     * In FIPS mode, if the version of the jvm is >= 1.5 the IBMJCEFIPS provider
     * is inserted right after the IBMJCE provider and IBM JSSE2 FIPS is enabled.
     * <p>
     * With older jvms the IBMJCEFIPS and IBMJSSEFIPS providers are added,
     * IBMJCEFIPS becomes the current provider and the FIPS socket factories are
     * set.
     * 
     * @param fipsEnabled  True if we are in FIPS mode
     * @param keyStoreFile The keystore holding the keys
     * @throws IOException
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws NoSuchProviderException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public final synchronized void init(boolean fipsEnabled, KeyStoreFile keyStoreFile)
            throws IllegalArgumentException, IllegalAccessException, InstantiationException, ClassNotFoundException,
            NoSuchProviderException, CertificateException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, IOException {
        // if is already been initialized return
        if (initialized)
            return;
        
        // in fips mode install the FIPS providers
        if (fipsEnabled) {
            // check if the jvm version is >= 1.5.0
            String javaVersion = System.getProperty("java.version");
            boolean isAtLeastJvm15 = VersionUtils.compareVersion(javaVersion, "1.5.0") >= 0;
            if (isAtLeastJvm15) {
                int index = 1;
                Provider insertAfterJceProvider = Security.getProvider(IBM_JCE_PROVIDER_NAME);
                if (insertAfterJceProvider != null) {
                    Provider[] prov = Security.getProviders();
                    for (int j = 0; j < prov.length; j++) {
                        if (prov[j].getName().equals(IBM_JCE_PROVIDER_NAME)) {
                            index = j + 1;
                            break;
                        }
                    }
                }
                
                Provider provider = (Provider) Class.forName(IBM_JCE_FIPS_PROVIDER_CLASS).newInstance();
                Security.insertProviderAt(provider, index);
                
                System.setProperty(COM_IBM_JSSE2_JSSEFIPS, "true");
            } else {
                // Add IBMJCEFIPS provider
                if (Security.getProvider(IBM_JCE_FIPS_PROVIDER_CLASS) == null) {
                    Provider provider = (Provider) Class.forName(IBM_JCE_FIPS_PROVIDER_CLASS).newInstance();
                    synchronized (Security.class) {
                        Security.addProvider(provider);
                    }
                }
                currentJceProvider = IBM_JCE_FIPS_PROVIDER_NAME;
                // Add IBMJSSEFIPSProvider
                if (Security.getProvider(IBM_JSSE_FIPS_PROVIDER_CLASS) == null) {
                    Provider provider = (Provider) Class.forName(IBM_JSSE_FIPS_PROVIDER_CLASS).newInstance();
                    synchronized (Security.class) {
                        Security.addProvider(provider);
                    }
                }
                Security.setProperty(SSL_SOCKET_FACTORY, IBM_JSSE_FIPS_SOCKET_FACTORY);
                Security.setProperty(SSL_SERVER_SOCKET_FACTORY, IBM_JSSE_FIPS_SERVER_SOCKET_FACTORY);
            }
        }
        this.keyStoreFile = keyStoreFile;
        keyStore = isInstalled(IBM_JCE_PROVIDER_NAME) ? KeyStore.getInstance(JCE_TYPE_KEYSTORE, IBM_JCE_PROVIDER_NAME)
                : KeyStore.getInstance(JCE_TYPE_KEYSTORE);
        keyGenerator = isInstalled(currentJceProvider) ? KeyGenerator.getInstance(EncryptionAlgorithm.AES.toString(), currentJceProvider)
                : KeyGenerator.getInstance(EncryptionAlgorithm.AES.toString());
        keyGenerator.init(128, getCurrentSecureRandom(System.currentTimeMillis()));
        initialized = true;
    }
    
    /**
     * Register keys present in the keystore
     * <p>
     * For example:
     * <code><pre>
     * boolean keyRegistered =
     *        basePwSubSystemMgmt.registerOptionalKeys(Random.JMXREST_RANDOM,
     *                Random.JMXPASS_RANDOM, Random.JMXUSER_RANDOM);
     * if (keyRegistered)
     *    // key jmxrest has been registered
     * </pre></code>
     * 
     * @param optionalKey      Optional key
     * @param necessaryRandoms Necessary keys
     * @return true if the optional keys have been registered
     * @throws IOException
     * @throws CertificateException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     * @throws NoSuchAlgorithmException
     */
    public boolean registerOptionalKeys(Random optionalKey, Random... necessaryRandoms)
            throws UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, KeyStoreException,
            IOException {
        
        keyStore.load(keyStoreFile.getStream(), keyStoreFile.getCph());
        
        if (keyStore.size() == 0) {
            throw new IllegalStateException("the number of entries in the admin key store cannot be zero.");
        }
        
        for (Random necessaryRandom : necessaryRandoms) {
            Key key = keyStore.getKey(necessaryRandom.getLabel(), necessaryRandom.getAccessCode());
            if (key == null) {
                throw new IllegalStateException("Key was not found:" + necessaryRandom.getLabel());
            } else {
                registeredKeys.put(necessaryRandom.getLabel(), key);
            }
        }
        
        // no optional key
        if (optionalKey == null) {
            return false;
        }
        
        Key key = keyStore.getKey(optionalKey.getLabel(), optionalKey.getAccessCode());
        if (key == null) {
            return false;
        } else {
            registeredKeys.put(optionalKey.getLabel(), key);
        }
        return true;
    }
    
    public void registerRandomKeys(Random... customRandoms) throws NoSuchAlgorithmException, CertificateException,
            IOException, KeyStoreException, UnrecoverableKeyException {
        registerOptionalKeys(null, customRandoms);
    }
    
    /**
     * Returns a key for a Random entry (e.g. Random.JMXADMINUSER_RANDOM). If the
     * keys is not found this method throws a runtime exception
     * 
     * 
     * @param random Random entry (note also reserved customs)
     * @return A java.security.Key
     */
    public java.security.Key getRegisteredKey(Random random) {
        Key key = registeredKeys.get(random.getLabel());
        if (key == null) {
            throw new IllegalArgumentException("Key not found: " + random.getLabel());
        } else {
            return key;
        }
    }
    
    /**
     * The IBM JDK's providers are used where they are installed, elsewhere the JDK's own.
     */
    private static boolean isInstalled(String provider) {
        return Security.getProvider(provider) != null;
    }
    
    /**
     * Returns the current jce provider used; for example returns IBMJCE if is not
     * in fips mode else return the IBMJCEFIPS provider. The return value is null
     * unless this pw algorithm has been already initialized
     * 
     * 
     * @return The current jce provider installed in the jvm
     */
    public final String getCurrentJceProvider() {
        if (!initialized)
            return null;
        return currentJceProvider;
    }
    
    /**
     * Returns an AES cipher of the current jce provider
     * 
     * 
     * @return An AES cipher
     */
    private synchronized Cipher getCipher(EncryptionAlgorithm cipherAlgorithm) {
        try {
            if (cipherAlgorithm.equals(EncryptionAlgorithm.AES)) {
                return isInstalled(currentJceProvider) ? Cipher.getInstance(EncryptionAlgorithm.AES.toString(), currentJceProvider)
                        : Cipher.getInstance(EncryptionAlgorithm.AES.toString());
            } else {
                throw new IllegalArgumentException("The algorithm " + cipherAlgorithm + " is not supported.");
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("The algorithm " + cipherAlgorithm + " is not supported.");
        }
    }
    
    /**
     * Decrypt the bytes with a symmetric key.
     * 
     * 
     * @param cipherAlgorithm The symmetric algorithm to use
     * @param key             The key to use for the decryption
     * @param cipherText      The message to be decrypted
     */
    public byte[] decryptSymmetric(EncryptionAlgorithm cipherAlgorithm, java.security.Key key, byte[] cipherText) {
        Cipher cipher = getCipher(cipherAlgorithm);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        try {
            byte[] result = cipher.doFinal(cipherText);
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    /**
     * Encrypt the bytes with a symmetric key.
     * 
     * @param cipherAlgorithm The symmetric algorithm to use
     * @param key             The key to use for the encryption
     * @param cipherText      The message to be encrypted
     * @return The encrypted message.
     */
    public byte[] encryptSymmetric(EncryptionAlgorithm cipherAlgorithm, java.security.Key key, byte[] cipherText) {
        Cipher cipher = getCipher(cipherAlgorithm);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        try {
            byte[] result = cipher.doFinal(cipherText);
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    public byte[] decryptPassword(String pwdType, String base64encoded) {
        java.security.Key key = registeredKeys.get(pwdType);
        if (key == null) {
            throw new IllegalStateException(String.format(
                    "cannot decrypt the '%s' since the key is null. Maybe the algorithm has not been initialized.", pwdType));
        }
        byte[] decoded = Base64Impl.decode(base64encoded);
        
        return (decryptSymmetric(EncryptionAlgorithm.AES, key, decoded));
    }
    
    /**
     * Decrypt symmetric password
     * 
     * @param base64encoded Password
     * @param keyLabel      Label of the key to use
     * @return Decrypted message
     */
    public byte[] symmDecrypt(String base64encoded, String keyLabel) {
        return decryptPassword(keyLabel, base64encoded);
    }
    
    /**
     * Decrypt the input string according to the passed algorithm (refer to
     * EncryptionAlgorithm and CryptoInitAlgorithm for details).
     * 
     * @param string    The string to be decoded
     * @param algorithm The algorithm to use for the decryption
     * 
     * @return The decrypted String
     */
    public final String decrypt(String string, EncryptionAlgorithm algorithm) {
        if (algorithm.equals(EncryptionAlgorithm.TLM_ENCODE)) {
            byte[] bytes = tlmDecode(string.getBytes());
            return new String(bytes);
        } else {
            throw new IllegalArgumentException("Cannot decrypt algorithm " + algorithm);
        }
    }
    
    /**
     * Decrypts passwords encrypted with the TLMEncode algorithm.
     * 
     * @param data The bytes to be decrypted
     * @return The decrypted bytes
     */
    private byte[] tlmDecode(byte[] data) {
        byte[] out = new byte[data.length - 2];
        for (int i = 0; i < data.length - 2; i++) {
            if (codes2[data[i + 1]] == -1)
                throw new IllegalArgumentException("Wrong character " + (i + 1) + " " + data[i + 1]);
            out[i] = codes2[data[i + 1]];
        }
        return out;
    }
    
    /**
     * Tables used with the TLM encoding algorithm.
     */
    private static byte[] alpha1 = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-+=").getBytes();
    private static byte[] alpha2 = ("+2abcpq<HI>KLM*O5PQs;u[de7f-ghiWX6n:3wx]8z=A4BC%EFG@1klm9TUV!RSYZ").getBytes();
    
    private static byte[] codes1 = new byte[256];
    private static byte[] codes2 = new byte[256];
    
    /**
     * Static block to initialize local variables necessary for the use of methods
     * of this class.
     */
    static {
        for (int i = 0; i < 256; i++)
            codes1[i] = -1;
        
        for (int i = 0; i < 256; i++)
            codes2[i] = -1;
        
        int i = 0;
        
        for (i = 0; i < alpha1.length; i++)
            codes1[alpha1[i]] = alpha2[i];
        
        for (i = 0; i < alpha1.length; i++)
            codes2[alpha2[i]] = alpha1[i];
    }
    
    /**
     * Returns a secure random for a requested seed
     * 
     * @param seed The seed to use for the random numbers generation
     * @return The SecureRandom object seeded to "seed"
     */
    public static final synchronized SecureRandom getSecureRandom(long seed) {
        try {
            SecureRandom result = isInstalled(IBM_JCE_PROVIDER_NAME)
                    ? SecureRandom.getInstance(IBM_SECURE_RANDOM_GENERATOR, IBM_JCE_PROVIDER_NAME) : new SecureRandom();
            result.setSeed(seed);
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(
                    "Error getting instance of "
                            + IBM_SECURE_RANDOM_GENERATOR
                            + " from provider "
                            + IBM_JCE_PROVIDER_NAME
                            + "- Exception message="
                            + e.getMessage());
        } catch (NoSuchProviderException e) {
            throw new IllegalStateException(
                    "Error getting instance of "
                            + IBM_SECURE_RANDOM_GENERATOR
                            + " from provider "
                            + IBM_JCE_PROVIDER_NAME
                            + "- Exception message="
                            + e.getMessage());
        }
    }
    
    /**
     * Returns a secure random for a requested seed according to the current
     * provider installed
     * 
     * @param seed The seed to use for the random numbers generation
     * @return The SecureRandom object seeded to "seed"
     */
    public static final synchronized SecureRandom getCurrentSecureRandom(long seed) {
        try {
            SecureRandom result = isInstalled(currentJceProvider)
                    ? SecureRandom.getInstance(IBM_SECURE_RANDOM_GENERATOR, currentJceProvider) : new SecureRandom();
            result.setSeed(seed);
            return result;
        } catch (NoSuchAlgorithmException e) {
            // may occur only for coding errors
            throw new IllegalStateException(
                    "Error getting instance of "
                            + IBM_SECURE_RANDOM_GENERATOR
                            + " from provider "
                            + currentJceProvider
                            + "- Exception message="
                            + e.getMessage());
        } catch (NoSuchProviderException e) {
            throw new IllegalStateException(
                    "Error getting instance of "
                            + IBM_SECURE_RANDOM_GENERATOR
                            + " from provider "
                            + currentJceProvider
                            + "- Exception message="
                            + e.getMessage());
        }
    }
    
    /*
     * This method converts a PKCS12 keystore to a CMS keystore (or to a new
     * PKCS12 keystore in os400 mode), copying the chain certificates and the
     * private key of the given label.
     */
    public void convertP12(
            String p12CompleteFileName,
            String p12Password,
            String outputCompleteFileName,
            String outputPassword,
            String privateCertificateLabel,
            boolean os400mode) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, Exception {
        
        KeyStore outputKeystore = null;
        if (os400mode) {
            outputKeystore = KeyStore.getInstance("PKCS12");
        } else {
            outputKeystore = KeyStore.getInstance("CMS");
        }
        outputKeystore.load(null, outputPassword.toCharArray());
        
        KeyStore p12Keystore = KeyStore.getInstance("PKCS12");
        InputStream is = new FileInputStream(p12CompleteFileName);
        p12Keystore.load(is, p12Password.toCharArray());
        is.close();
        
        //Check the label
        if (!p12Keystore.isKeyEntry(privateCertificateLabel)) {
            throw new Exception(
                    "The label "
                            + privateCertificateLabel
                            + " in the input kesytore is missing or is not a private certificate");
        }
        
        //Take the Certificate chain for the Private key.
        
        Certificate[] certChain = p12Keystore.getCertificateChain(privateCertificateLabel);
        
        if (certChain.length < 2) {
            throw new Exception(
                    "The certificate chain starting from "
                            + privateCertificateLabel
                            + " label is invalid since contains less than 2 certificates");
        }
        
        //Save the chain certificates, from the CA down to the one above the
        //Private Certificate, in the new keystore
        
        int maxindex = certChain.length - 1;
        for (int j = maxindex; j > 0; j--) {
            Certificate currCert = certChain[j];
            String currLabel = p12Keystore.getCertificateAlias(currCert);
            outputKeystore.setCertificateEntry(currLabel, currCert);
        }
        
        //Take the PrivateKey to move
        Key sourceKey = p12Keystore.getKey(privateCertificateLabel, p12Password.toCharArray());
        
        PrivateKeyInfo sourcePrivatekeyinfo = null;
        
        sourcePrivatekeyinfo = new PrivateKeyInfo(sourceKey.getEncoded());
        
        Certificate[] sourceKeyCertificate = new Certificate[1];
        sourceKeyCertificate[0] = p12Keystore.getCertificate(privateCertificateLabel);
        
        //Save the PrivateKey in the new kestore
        
        outputKeystore.setKeyEntry(
                privateCertificateLabel,
                sourcePrivatekeyinfo,
                outputPassword.toCharArray(),
                sourceKeyCertificate);
        
        //store the new keystore
        File outFile = new File(outputCompleteFileName);
        if (outFile.exists()) {
            if (!outFile.delete()) {
                throw new FileNotFoundException("Failed to delete: " + outFile);
            }
        }
        
        FileOutputStream fos = new FileOutputStream(outFile);
        outputKeystore.store(fos, outputPassword.toCharArray());
        fos.close();
    }
    
    /**
     * Changed runtime password for JMXRest user from the shape "&&" to the
     * encrypted style. Keystore have to be pre-initialized
     * 
     * @param randomLabel       JMXREST random label
     * @param passwordToConvert JMXRest runtime password shaped as "&&"
     */
    public String convertPassword(String randomLabel, String passwordToConvert) throws UnsupportedEncodingException {
        return encryptPassword(randomLabel, decrypt(passwordToConvert, EncryptionAlgorithm.TLM_ENCODE));
    }
    
    /**
     * Encrypt selected password by registered key accessible via symbolic reference
     * 
     * @param randomLabel    Label of the key
     * @param passwordString Password to encrypt
     * @return Encrypted password
     */
    public String encryptPassword(String randomLabel, String passwordString) throws UnsupportedEncodingException {
        Key key = registeredKeys.get(randomLabel);
        if (key == null) {
            throw new IllegalArgumentException(
                    String.format("cannot encrypt the '%s' password since the related key is null.", randomLabel));
        }
        //Encrypt password using a pre-defined key
        byte[] encrypted = encryptSymmetric(EncryptionAlgorithm.AES, key, passwordString.getBytes(UTF8_ENCODING_NAME));
        return Base64Impl.encode(encrypted);
    }
    
    /**
     * Return the base64 encoding of the input string.
     * 
     * @param message Message to encode
     * @return Base64 encoded message
     */
    public static String basicEncode(String message) {
        // Use Base64 to encode the request
        String encoded = Base64Impl.encode(message.getBytes(StandardCharsets.UTF_8));
        return encoded;
    }
    
    /**
     * Will return the decoded string from its input base64 encoded string.
     */
    public static String basicDecode(String message) {
        String decodedString = new String(Base64Impl.decode(message), StandardCharsets.UTF_8);
        return decodedString;
    }
    
    /**
     * Generate empty keystore locating in 'keystorePath'
     * 
     * @param keystorePath Path of keystore file
     */
    public void generateEmptyKeyStore(String keystorePath)
            throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException,
            IOException {
        // create the keystore
        KeyStore keystore = isInstalled("IBMJCE") ? KeyStore.getInstance("JCEKS", "IBMJCE") : KeyStore.getInstance("JCEKS");
        keystore.load(null, keyStoreFile.getCph());
        File kstoreFile = new File(keystorePath);
        FileOutputStream fos = new FileOutputStream(kstoreFile);
        keystore.store(fos, keyStoreFile.getCph());
        fos.close();
    }
    
    public synchronized SecretKeySpec generateRandomKeySpec() throws NoSuchAlgorithmException, NoSuchProviderException {
        if (keyGenerator == null) {
            keyGenerator = isInstalled(currentJceProvider) ? KeyGenerator.getInstance(EncryptionAlgorithm.AES.toString(), currentJceProvider)
                    : KeyGenerator.getInstance(EncryptionAlgorithm.AES.toString());
            keyGenerator.init(256, getCurrentSecureRandom(System.currentTimeMillis()));
        }
        SecretKey skey = keyGenerator.generateKey();
        byte[] raw = skey.getEncoded();
        
        // return the SecretKeySpec object containing the key
        SecretKeySpec skeyspec = new SecretKeySpec(raw, EncryptionAlgorithm.AES.toString());
        return skeyspec;
    }
    
    /**
     * Generate new random encryption key and register it in the keystore.
     * 
     * @param keyStoreFile The keystore to store the keys in
     * @param passwordKeys labels used for the keys
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws CertificateException
     * @throws KeyStoreException
     */
    public void generateKeys(KeyStoreFile keyStoreFile, Random... passwordKeys)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // load the keystore
        KeyStore kstore = KeyStore.getInstance(JCE_TYPE_KEYSTORE);
        kstore.load(keyStoreFile.getStream(), keyStoreFile.getCph());
        
        for (Random randomValue : passwordKeys) {
            SecretKeySpec key = generateRandomKeySpec();
            // register the key
            addKey(key, randomValue.getLabel(), kstore, randomValue.getAccessCode());
            registeredKeys.put(randomValue.getLabel(), key);
        }
        
        ByteArrayOutputStream streamToKeystore = new ByteArrayOutputStream();
        kstore.store(streamToKeystore, keyStoreFile.getCph());
        keyStoreFile.saveStream(streamToKeystore);
    }
    
    public void generateKeys(Random... passwordKeys)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        generateKeys(keyStoreFile, passwordKeys);
    }
    
    /**
     * Add key to the (opened) keystore
     * 
     * @param skeySpec    key value
     * @param label       key alias
     * @param keystore    keystore object
     * @param keyPassword password used to store the keys in the keystore
     * @throws KeyStoreException
     */
    public static void addKey(SecretKeySpec skeySpec, String label, KeyStore keystore, String keyPassword)
            throws KeyStoreException {
        addKey(skeySpec, label, keystore, keyPassword.toCharArray());
    }
    
    /**
     * Add key to the (opened) keystore
     * 
     * @param skeySpec    key value
     * @param label       key alias
     * @param keystore    keystore object
     * @param keyPassword password used to store the keys in the keystore
     * @throws KeyStoreException
     */
    public static void addKey(SecretKeySpec skeySpec, String label, KeyStore keystore, char[] keyPassword)
            throws KeyStoreException {
        keystore.setKeyEntry(label, skeySpec, keyPassword, null);
    }
    
    /**
     * Delete key from the (opened) keystore
     * 
     * @param label       key alias
     * @param keystore    keystore object
     * @throws KeyStoreException
     */
    public static void deleteKey(String label, KeyStore keystore) throws KeyStoreException {
        keystore.deleteEntry(label);
    }
    
    /**
     * Removes the given keys from the keystore
     * 
     * @param passwordKeys   key labels
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     */
    public void removeAllKeys(Random... passwordKeys) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException {
        // load the keystore
        KeyStore keystore = KeyStore.getInstance(JCE_TYPE_KEYSTORE);
        keystore.load(keyStoreFile.getStream(), keyStoreFile.getCph());
        Enumeration<String> aliases = keystore.aliases();
        
        List<String> l = new ArrayList<String>();
        Set<String> passwordsLabelsSet = new HashSet<String>();
        for (Random passwordKey : passwordKeys) {
            passwordsLabelsSet.add(passwordKey.getLabel());
        }
        while (aliases.hasMoreElements()) {
            String name = aliases.nextElement();
            
            if (passwordsLabelsSet.contains(name)) {
                l.add(name);
            }
            
        }
        for (String s : l) {
            // delete secret key entry
            keystore.deleteEntry(s);
        }
        
        // store the keystore
        ByteArrayOutputStream keystoreOutputStream = new ByteArrayOutputStream();
        keystore.store(keystoreOutputStream, keyStoreFile.getCph());
        keyStoreFile.saveStream(keystoreOutputStream);
    }
    
    /**
     * Encrypt the password with the given key if the label has a registered key
     * 
     * @param passwordString Password to encrypt
     * @param lbl            Label of the key
     * @param key            Key used for the encryption
     * @return Encrypted password
     */
    public String encryptSymmetricWithKey(String passwordString, String lbl, SecretKeySpec key)
            throws UnsupportedEncodingException {
        byte[] encrypted = null;
        if (registeredKeys.containsKey(lbl)) {
            encrypted = encryptSymmetric(EncryptionAlgorithm.AES, key, passwordString.getBytes(UTF8_ENCODING_NAME));
        }
        String encoded = Base64Impl.encode(encrypted);
        
        return encoded;
    }
    
    /**
     * Returns hexadecimal code for a byte array
     * 
     * @param buf Byte array
     * @return String with hexadecimal code of bytes
     */
    public static String asHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length * 9);
        for (int i = 0; i < buf.length; i++) {
            strbuf.append("(byte)0x");
            if (((int) buf[i] & 0x00ff) < 0x10)
                strbuf.append("0");
            strbuf.append(Long.toString((int) buf[i] & 0x00ff, 16));
            strbuf.append(",");
        }
        return strbuf.toString();
    }
    
    public Certificate getCertificate(String label)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        keyStore.load(keyStoreFile.getStream(), keyStoreFile.getCph());
        Certificate cert = keyStore.getCertificate(label);
        if (cert == null) {
            throw new IllegalArgumentException("Certificate not found: " + label);
        }
        return cert;
    }
    
    /**
     * Generate digital signature of data represented by the dataToSign input
     * stream, using the signature algorithm. The key is the one registered for
     * the passed sigLabel
     * 
     * @param signatureAlgorithm The signature algorithm
     * @param sigLabel           The Random entry of the key
     * @param dataToSign         An InputStream whose data has to be signed
     * @return The signature of the data represented by the dataToSign parameter
     */
    public byte[] generateSignature(
            EncryptionAlgorithm signatureAlgorithm,
            Random sigLabel,
            InputStream dataToSign)
            throws NoSuchAlgorithmException,
                    CertificateException,
                    IOException,
                    InvalidKeyException,
                    SignatureException {
        keyStore.load(keyStoreFile.getStream(), keyStoreFile.getCph());
        return generateSignature(signatureAlgorithm, (PrivateKey) getRegisteredKey(sigLabel), dataToSign);
    }
    
    /**
     * Generate digital signature of data represented by the dataToSign input
     * stream, using the signature algorithm.
     * 
     * @param signatureAlgorithm The signature algorithm
     * @param key                The key
     * @param dataToSign         An InputStream whose data has to be signed
     * @return The signature of the data represented by the dataToSign parameter
     */
    public static byte[] generateSignature(
            EncryptionAlgorithm signatureAlgorithm,
            PrivateKey key,
            InputStream dataToSign)
            throws NoSuchAlgorithmException,
                    CertificateException,
                    IOException,
                    InvalidKeyException,
                    SignatureException {
        if (dataToSign == null)
            throw new IllegalArgumentException("Invalid inputStream reference");
        Signature signature = Signature.getInstance(signatureAlgorithm.toString());
        signature.initSign(key);
        byte[] buffer = new byte[1024];
        int count = 0;
        while ((count = dataToSign.read(buffer)) != -1) {
            signature.update(buffer, 0, count);
        }
        return signature.sign();
    }
    
    /**
     * Add certificate to keystore
     * 
     * @param keyStorePath    The path to the keystore
     * @param keyStoreAlias   The alias to use to access the cert
     * @param certFilePath    Cert file path.
     */
    public void addCertificate(String keyStorePath, String keyStoreAlias, String certFilePath)
            throws NoSuchAlgorithmException,
                    IOException,
                    KeyStoreException,
                    CertificateException {
        CertificateFactory certFactory = null;
        keyStore.load(keyStoreFile.getStream(), keyStoreFile.getCph());
        Enumeration<String> aliases = keyStore.aliases();
        List<String> existingAliases = Collections.list(aliases);
        if (existingAliases.contains(keyStoreAlias)) {
            throw new IllegalArgumentException("Alias: " + keyStoreAlias + " already used in the keystore");
        }
        certFactory = CertificateFactory.getInstance("X.509");
        try (FileInputStream fis = new FileInputStream(certFilePath)) {
            for (Certificate cert : certFactory.generateCertificates(fis)) {
                keyStore.setCertificateEntry(keyStoreAlias, cert);
            }
        }
        // store the new KeyStore
        try (FileOutputStream fos = new FileOutputStream(keyStorePath)) {
            keyStore.store(fos, keyStoreFile.getCph());
        }
    }
    
    /**
     * Change password of existing keystore
     * 
     * @param keyStorePath      Keystore path
     * @param keyStorePwdFile   Keystore password file
     * @param keyStorePwdType   Keystore password property
     * @param password          New keystore password
     * @param encryptedPassword Encrypted keystore password
     * @param customRandoms     Registered keys
     */
    public void changeKeystorePassword(
            String keyStorePath,
            String keyStorePwdFile,
            String keyStorePwdType,
            String password,
            String encryptedPassword,
            List<Random> customRandoms)
            throws NoSuchAlgorithmException,
                    CertificateException,
                    IOException,
                    KeyStoreException,
                    UnrecoverableKeyException {
        keyStore.load(keyStoreFile.getStream(), keyStoreFile.getCph());
        for (Random random : customRandoms) {
            Key key = keyStore.getKey(random.getLabel(), random.getAccessCode());
            Certificate[] chain = keyStore.getCertificateChain(random.getLabel());
            keyStore.setKeyEntry(random.getLabel(), key, password.toCharArray(), chain);
        }
        FileOutputStream fos = new FileOutputStream(keyStorePath);
        keyStore.store(fos, password.toCharArray());
        fos.close();
    }
    
    /**
     * Verify digital signature of data represented by the dataToVerify input stream
     * using the signature algorithm and the key used to generate the signature.
     * 
     * @param signatureAlgorithm The signature algorithm
     * @param key                The key used to generate the signature
     * @param signatureToVerify  An InputStream containing the signature to be
     *                           verified
     * @param dataToVerify       An InputStream whose data has to be verified
     * @return The result of the verification
     */
    public static boolean verifySignature(
            EncryptionAlgorithm signatureAlgorithm,
            PublicKey key,
            InputStream signatureToVerify,
            InputStream dataToVerify)
            throws NoSuchAlgorithmException,
                    CertificateException,
                    IOException,
                    InvalidKeyException,
                    SignatureException {
        if (signatureToVerify == null || dataToVerify == null)
            throw new IllegalArgumentException(
                    "Invalid parameter references the signatureToVerify or dataToVerify");
        byte[] buffer = new byte[1024];
        int count = 0;
        //verifing the signature
        Signature signature = Signature.getInstance(signatureAlgorithm.toString());
        signature.initVerify(key);
        while ((count = dataToVerify.read(buffer)) != -1) {
            signature.update(buffer, 0, count);
        }
        ByteArrayOutputStream signatureToVerifyOutputStream = new ByteArrayOutputStream();
        try {
            while ((count = signatureToVerify.read(buffer)) != -1) {
                signatureToVerifyOutputStream.write(buffer, 0, count);
            }
            return signature.verify(signatureToVerifyOutputStream.toByteArray());
        } finally {
            signatureToVerifyOutputStream.close();
        }
    }
    
    /**
     * Verify digital signature of data represented by the dataToVerify input stream
     * using the signature algorithm and the key used to generate the signature.
     * 
     * @param signatureAlgorithm The signature algorithm
     * @param certificate        The certificate containing the key used to generate
     *                           the signature
     * @param signatureToVerify  An InputStream containing the signature to be
     *                           verified
     * @param dataToVerify       An InputStream whose data has to be verified
     * @return The result of the verification
     */
    public static boolean verifySignature(
            EncryptionAlgorithm signatureAlgorithm,
            Certificate certificate,
            InputStream signatureToVerify,
            InputStream dataToVerify)
            throws NoSuchAlgorithmException,
                    CertificateException,
                    IOException,
                    InvalidKeyException,
                    SignatureException {
        if (certificate == null)
            throw new IllegalArgumentException("Invalid certificate reference");
        return verifySignature(signatureAlgorithm, certificate.getPublicKey(), signatureToVerify, dataToVerify);
    }
    
    public void regenerateKey(Random customKey)
            throws CertificateException,
                    KeyStoreException,
                    NoSuchAlgorithmException,
                    NoSuchProviderException,
                    IOException {
        generateKeys(customKey);
    }
    
}
