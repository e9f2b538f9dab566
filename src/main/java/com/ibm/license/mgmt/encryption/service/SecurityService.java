package com.ibm.license.mgmt.encryption.service;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.encryption.EncryptionAlgorithm;
import com.ibm.license.mgmt.encryption.KeyStoreFile;
import com.ibm.license.mgmt.encryption.Random;
import com.ibm.license.mgmt.encryption.exception.InitializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;

/**
 * Define a TOP LEVEL service layer toward the <i>com.ibm.license.mgmt.encryption</i> module.
 * By adopting this class, all the components inside LMOS.JAR will not have to explicitly access
 * the <i>com.ibm.license.mgmt.encryption</i> components directly 
 */
public interface SecurityService {
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	/**
	 * Check whether the security service has been already been initialized or not
	 *
	 * @return true if has already been initialized
	 */
	public boolean isInitialized();
	
	/**
	 * Initialize the encryption security provider.
	 * This API will assure that only a single provider is registered for the life of this
	 * application.
	 * 
	 * @param fipsMode Indicate whether it should create the key store in a FIPS compliant mode
	 * @param keyStoreFile The current {@link KeyStoreFile} to be used
	 * @throws InitializationException
	 */
	public void init( boolean fipsMode, KeyStoreFile keyStoreFile ) throws InitializationException;
	
	/**
	 * Register existing keys in the module so that they can be used within this application.
	 * 
	 * @param passwordKeys The keys to be registered
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws UnrecoverableKeyException
	 */
	public void registerRandomKeys( Random... passwordKeys ) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, UnrecoverableKeyException;

	/**
	 * Register optional keys in the module so that they can be used within this application even if they doesn't
	 * exist on the keystore.
	 * Returns a boolean telling if all the optional keys where succesfully registered:
	 * <i>true</i> if all the optional keys where successfully registered
	 * <i>false</i> if at one key was not found.
	 * 
	 * In such case a warning log is made and the key is simply ignored, otherwise other exceptions
	 * are raised.
	 * 
	 * @param optional The only key that is optional
	 * @param passwordKeys The other keys that are not optional, could be an empty list
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws UnrecoverableKeyException
	 */
	public boolean registerOptionalKeys( Random optional, Random... passwordKeys ) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, UnrecoverableKeyException;
	
	/**
	 * Generates the keys in the specified keyStoreFile, locking and unlocking the keystore file.
	 *
	 * @param keyStoreFile The current {@link KeyStoreFile}
	 * @param passwordKeys The keys to be generated
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public void generateKeys( KeyStoreFile keyStoreFile, Random... passwordKeys ) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;
	
	/**
	 * Generates the keys in the current keyStoreFile, locking and unlocking the keystore file.
	 *
	 * @param passwordKeys The keys to be generated
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public void generateKeys( Random... passwordKeys ) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;
	
	
	/**
	 * Remove all keys from the passed keys.
	 *
	 * @param passwordKeys The keys to be removed
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public void removeAllKeys( Random... passwordKeys ) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException;
	
	/**
	 * Try to decrypt the given <i>string</i> using the given encryption algorithm.
	 *
	 * @param string The string to be decrypted.
	 * @param desMode the {@link EncryptionAlgorithm} to be used
	 * 
	 * @return clear text, if decryption was successful
	 */
	public String decrypt( String string, EncryptionAlgorithm desMode );
	
	/**
	 * Encrypt the byte array using a symmetric key.
	 * The key has to be retrieved using the {@link #getRegisteredKey(Random)} method.
	 * 
	 * @param cipherAlgorithm the algorithm used for the encryption 
	 * @param key The key to be used to encrypt
	 * @param cipherText The cleartext
	 * @return the encrypted bytes
	 */
	public byte[] encryptSymmetric( EncryptionAlgorithm cipherAlgorithm, Key key, byte[] cipherText );
	
	/**
	 * Decrypt the byte array with a symmetric key.
	 * The key has to be retrieved using the {@link #getRegisteredKey(Random)} method.
	 * 
	 * @param cipherAlgorithm the algorithm used for the encryption 
	 * @param key The key to be used to decrypt
	 * @param cipherText The Ciphertext
	 * @return the decrypted bytes
	 */
	public byte[] decryptSymmetric( EncryptionAlgorithm cipherAlgorithm, Key key, byte[] cipherText );

	/**
	 * Adds a new certificate or key in the keystore with the selected alias.
	 *  
	 * @param keyStorePath The path of the keystore to add the certificate or key to
	 * @param alias The alias of the keystore entry to be created
	 * @param certFilePath The path to the file containing the certificate or key to import
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyStoreException
	 */
	public void addCertificate( String keyStorePath, String alias, String certFilePath ) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException;
	
	/**
	 * Changes the password protecting the key store and repackage all the keys.
	 * 
	 * @param keyStorePath The path of the key store that the password is to be changed
	 * @param passwordFile The key store properties file name
	 * @param passwordProperty Property name in the key store properties file for the key store password
	 * @param password The password
	 * @param encryptedPassword The encrypted password
	 * @param keysInUse The list of keys that have to have the password changed as well
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws KeyStoreException
	 * @throws IOException 
	 * @throws UnrecoverableKeyException 
	 */
	public void changeKeystorePassword( String keyStorePath, String passwordFile, String passwordProperty, String password, String encryptedPassword, List<Random> keysInUse ) throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, UnrecoverableKeyException;

	/**
	 * Return the current {@link Key} retrieved from the registered keys
	 *
	 * @param random The {@link Random} key that has to be returned
	 */
	public Key getRegisteredKey(Random random);
	
	/**
	 * Return the encoded random string, making all required base64 encoding. 
	 * 
	 * @param key
	 * @param string
	 * @return String
	 * @throws UnsupportedEncodingException
	 */
	public String random( String key, String string ) throws UnsupportedEncodingException;
	
	/**
	 * Return the byte array obtained by decrypting and base64 decoding the string 
	 * 
	 * @param keyLabel Name of the key that should be loaded for decryption
	 * @param base64encoded String that has been encrypted and base64 encoded
	 * @return byte[] Decrypted and base64 decoded bytes
	 */
	public byte[] decryptPassword( String keyLabel, String base64encoded );

	/**
	 * @param alias
	 * @return the registered certificate.
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public Certificate getCertificate(String alias) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException;

	/**
	 * Generates a signature on the input data
	 * @param signAlgorithm, the algorithm to be used to sign the inputstream passed.
	 * @param key, The registered key to be used to encode the signature
	 * @param dataToSign The data to be signed
	 * @return the byte array of the signature
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public byte[] generateSignature(EncryptionAlgorithm signAlgorithm, Random key, InputStream dataToSign) throws NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException, SignatureException;
	
	/**
	 * Generates a signature on the input data
	 * @param signAlgorithm, the algorhitm to be used to sign the inputstream passed.
	 * @param key, The private key to be used to encode the signature
	 * @param dataToSign The data to be signed
	 * @return the byte array of the signature
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public byte[] generateSignature(EncryptionAlgorithm signAlgorithm, PrivateKey key, InputStream dataToSign) throws NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException, SignatureException;
	

	/**
	 * Verify a signature on the given input data
	 * @param signAlgorithm, the algorhitm to be used to sign the inputstream passed.
	 * @param key, The public key to be used to decode the signature
	 * @param inputStream The signature to be verified
	 * @param byteSign The data to be verify
	 * @return true if the signature matches the data
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public boolean verifySignature(EncryptionAlgorithm signAlgorithm, PublicKey key, InputStream inputStream, InputStream byteSign) throws NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException, SignatureException;

	/**
	 * Verify a signature on the given input data using the specified certificate
	 * @param signAlgorithm, the algorhitm to be used to sign the inputstream passed.
	 * @param certificate A certificate containing the public key to be used to decode the signature
	 * @param inputStream The signature to be verified
	 * @param byteSign The data to be verify
	 * @return true if the signature matches the data
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public boolean verifySignature(EncryptionAlgorithm signAlgorithm, Certificate certificate, InputStream inputStream, InputStream byteSign) throws NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException, SignatureException;
	
	/**
	 * Generate a secure random from the given seed
	 *  
	 * @param seed The seed of the generator
	 * @return A {@link SecureRandom} object
	 */
	public SecureRandom getSecureRandom(long seed);
	
	/**
	 * Generate the current secure random from the given seed
	 * 
	 * @param seed The seed of the generator
	 * @return A {@link SecureRandom} object
	 */
	public SecureRandom getCurrentSecureRandom(long seed);
	
	/**
	 * Regenerate the given key.
	 * 
	 * @param customKey The key to be regenerated
	 * @throws UnrecoverableKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws KeyStoreException
	 * @throws IOException
	 * @throws NoSuchProviderException
	 */
	public void regenerateKey(Random customKey) throws UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, NoSuchProviderException;
	
}
