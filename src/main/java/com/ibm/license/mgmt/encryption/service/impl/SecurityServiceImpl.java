/*
 * Exposes the encryption module's key, cipher, password and signature operations through one
 * service object, handing each call to a single EncryptionAlgorithmBase held in a static field, so
 * every instance of this class shares the same initialization state and registered keys. The init
 * method is the only place with its own logic: it skips work once the shared base reports itself
 * initialized, captures the JVM security provider list before and after setup, and turns any
 * failure into an InitializationException. Calls that take an explicit PrivateKey, PublicKey or
 * Certificate, and the SecureRandom factories, go to static methods of EncryptionAlgorithmBase
 * instead of the shared instance.
 */
package com.ibm.license.mgmt.encryption.service.impl;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.encryption.EncryptionAlgorithm;
import com.ibm.license.mgmt.encryption.EncryptionAlgorithmBase;
import com.ibm.license.mgmt.encryption.KeyStoreFile;
import com.ibm.license.mgmt.encryption.Random;
import com.ibm.license.mgmt.encryption.exception.InitializationException;
import com.ibm.license.mgmt.encryption.service.SecurityService;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;

/**
 * Implementation of a TOP LEVEL service layer toward the <i>com.ibm.license.mgmt.encryption</i> module.
 * By adopting this class, all the components inside LMOS.JAR will not have to explicitly access
 * the <i>com.ibm.license.mgmt.encryption</i> components directly 
 */
@SuppressWarnings("deprecation")
public class SecurityServiceImpl implements SecurityService {

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	private static final String CLASS_NAME = SecurityServiceImpl.class.getName();

	/**
	 * Static, so one base object is shared by all SecurityServiceImpl instances in the class
	 * loader; a key registered through one instance is visible through every other.
	 */
	private static EncryptionAlgorithmBase base = new EncryptionAlgorithmBase();
	
	
	@Override
	public boolean isInitialized() {
		// Because the state lives in the static base, a freshly constructed instance returns true
		// once any other instance has completed init.
		return base.isInitialized();
	}

	@Override
	public void init(boolean fipsMode, KeyStoreFile keyStoreFile) throws InitializationException {
		LT.entry(CLASS_NAME, "init()");

		// Repeated calls, with any fipsMode or keyStoreFile, leave the already-initialized base
		// unchanged; the arguments of later calls are ignored.
		if(!this.isInitialized()){
			LT.debug(CLASS_NAME, "init", "Inizializing security with fips mode="+fipsMode);
			LT.debug(CLASS_NAME, "init", "Current providers list="+securityProvidersToString());

			// Catching Throwable means Errors as well as checked and runtime exceptions reach the
			// caller as one InitializationException with the original kept as its cause.
			try{
				initEncryptionAlgorithm(fipsMode, keyStoreFile);
			}catch( Throwable exc ){
				throw new InitializationException(exc);
			}

			// Reached only when initEncryptionAlgorithm returned normally, so comparing this list
			// with the earlier one shows what base.init changed in the provider registration.
			LT.debug(CLASS_NAME, "init", "Now the providers list is="+securityProvidersToString());			
			
		}else{
			LT.info(CLASS_NAME, "init", "Already initialized");
		}
		
		LT.exit(CLASS_NAME, "init()");
	}

	@Override
	public void registerRandomKeys(Random... passwordKeys) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, UnrecoverableKeyException {
		base.registerRandomKeys(passwordKeys);
	}

	@Override
	public boolean registerOptionalKeys(Random optional, Random... passwordKeys) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, UnrecoverableKeyException {
		return base.registerOptionalKeys(optional, passwordKeys);
	}

	@Override
	public void generateKeys(KeyStoreFile keyStoreFile, Random... passwordKeys) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
		base.generateKeys(keyStoreFile, passwordKeys);
	}

	@Override
	public void generateKeys(Random... passwordKeys) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
		base.generateKeys(passwordKeys);
	}

	@Override
	public void removeAllKeys(Random... passwordKeys) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		base.removeAllKeys(passwordKeys);
	}

	@Override
	public String decrypt(String string, EncryptionAlgorithm desMode) {
		return base.decrypt(string, desMode);
	}

	@Override
	public byte[] encryptSymmetric(EncryptionAlgorithm cipherAlgorithm,
			Key key, byte[] cipherText) {
		return base.encryptSymmetric(cipherAlgorithm, key, cipherText);
	}

	@Override
	public byte[] decryptSymmetric(EncryptionAlgorithm cipherAlgorithm,
			Key key, byte[] cipherText) {
		return base.decryptSymmetric(cipherAlgorithm, key, cipherText);
	}

	@Override
	public Key getRegisteredKey(Random random) {
		return base.getRegisteredKey(random);
	}

	/**
	 * Static factory on EncryptionAlgorithmBase, called directly rather than through the shared
	 * base instance.
	 */
	@Override
	public SecureRandom getSecureRandom(long seed) {
		return EncryptionAlgorithmBase.getSecureRandom(seed);
	}

	@Override
	public SecureRandom getCurrentSecureRandom(long seed) {
		return EncryptionAlgorithmBase.getCurrentSecureRandom(seed);
	}

	@Override
	public String random(String key, String string)	throws UnsupportedEncodingException {
		// The key and string arguments are handed to encryptPassword in the same order; the result
		// is whatever that method returns.
		return base.encryptPassword(key, string);
	}
	
	/**
	 * Takes the base64-encoded text produced by the encryption path and returns raw bytes rather
	 * than a String, leaving the caller to choose the character encoding.
	 */
	@Override
	public byte[] decryptPassword(String key, String base64encoded){
		return base.decryptPassword(key, base64encoded);
	}

	@Override
	public Certificate getCertificate(String alias) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		return base.getCertificate( alias );
	}

	@Override
	public byte[] generateSignature(EncryptionAlgorithm signAlgorithm, Random key, InputStream inputStream) throws NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException, SignatureException {
		// This overload resolves through the shared base instance, whereas the PrivateKey overload
		// below uses a static method that needs no instance state.
		return base.generateSignature(signAlgorithm, key, inputStream);
	}
	
	@Override
	public byte[] generateSignature(EncryptionAlgorithm signAlgorithm, PrivateKey key, InputStream inputStream) throws NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException, SignatureException {
		return EncryptionAlgorithmBase.generateSignature(signAlgorithm, key, inputStream);
	}

	@Override
	public boolean verifySignature(EncryptionAlgorithm signAlgorithm, PublicKey key, InputStream byteSign, InputStream inputStream) throws NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException, SignatureException {
		// Static call; the signature bytes and the signed data are read from two separate streams
		// supplied by the caller.
		return EncryptionAlgorithmBase.verifySignature(signAlgorithm, key, byteSign, inputStream);
	}
	
	@Override
	public boolean verifySignature(EncryptionAlgorithm signAlgorithm, Certificate certificate, InputStream byteSign, InputStream inputStream) throws NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException, SignatureException {
		return EncryptionAlgorithmBase.verifySignature(signAlgorithm, certificate, byteSign, inputStream);
	}
	
	//PRIVATE METHODS
	/**
	 * Initialize the encryption `security' provider.
	 * This API will assure that only a single provider is registered for the life of this
	 * application.
	 * 
	 * @param fipsMode Indicate whether it should create the key store in a FIPS compliant mode
	 * @param keyStoreFile The current {@link KeyStoreFile} to be used
	 * @throws Exception
	 */
	private void initEncryptionAlgorithm(boolean fipsMode, KeyStoreFile keyStoreFile ) throws Exception {
		LT.debug(CLASS_NAME, "init", "engaging inter-process lock");
		// The finally block runs whether base.init succeeds or throws, so the closing debug
		// message always pairs with the opening one; any exception still propagates to init, which
		// wraps it.
		try{
			base.init(fipsMode, keyStoreFile);
		}finally{
			LT.debug(CLASS_NAME, "init", "dismissing inter-process lock");
		}
	}
	 
	/**
	 * A Simple version of a method to dump list of providers in the current JVM 
	 * 
	 * @return String containing all the providers inside the current JVM
	 */
	private static String securityProvidersToString(){
	    // Security.getProviders returns the installed providers in preference order, so the
	    // numbering in the output reflects that order.
	    Provider[] pr = Security.getProviders();
	    StringBuffer providersList = new StringBuffer();
	    
	    // Example: with two providers named First and Second the loop yields "1-First 2-Second";
	    // the space is added only before entries after the first, and an empty provider array
	    // yields an empty string.
	    for( int j = 0; j < pr.length; j++) {
	    	if (j!=0) providersList.append(" ");
	    	providersList.append("" + (j+1) + "-").append(pr[j].getName());
	    }
	    
	    return providersList.toString();
	}

	
	@Override
	public void addCertificate( String keyStorePath, String alias, String certFilePath ) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
		// The keystore and certificate are named by file path, so this call does not act on the
		// keystore loaded during init unless the same path is given.
		base.addCertificate(keyStorePath, alias, certFilePath);
	}

	@Override
	public void changeKeystorePassword(String keyStorePath,
			String keyStorePropertiesFile, String keyStorePwdProperty,
			String currentPassword, String newPassword, List<Random> listRandom) throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, UnrecoverableKeyException {
		// All six arguments, including the list of Random keys, are passed through unchanged;
		// reading and updating the properties file is done by the base.
		base.changeKeystorePassword(keyStorePath, keyStorePropertiesFile, keyStorePwdProperty, currentPassword, newPassword, listRandom);
	}

	@Override
	public void regenerateKey(Random customKey) throws UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, NoSuchProviderException {
		// Delegates to the shared base, so the regenerated key replaces the one seen by every
		// instance of this service.
		base.regenerateKey(customKey);
	}
}
