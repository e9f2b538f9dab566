/*
 * Offers static helpers for hashing strings and streams with SHA-256, SHA-1 and MD5, for hex and
 * Base64 encodings, and for AES encoding of access codes. Class initialization builds one
 * prototype digest per algorithm and records whether it can be cloned. getMessageDigest then gives
 * each hash call its own clone or a fresh instance, so the prototypes are never updated. getRandom
 * lazily derives a cached string from Node's table through recur2 and recur. The AES key here and
 * the keystore password in XmlDocumentSigner both come from that string, so changing any step of
 * the derivation changes both.
 */
package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.copyright.Copyright;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	// ////////////////////////////////////////////////////////////////////////////////
	// Variables Section //
	// ////////////////////////////////////////////////////////////////////////////////
	public static final String UTF8_ENCODING_NAME = "UTF-8"; //$NON-NLS-1$

	public static final String SHA256_ALGORITHM = "SHA256"; //$NON-NLS-1$

	public static final String SHA1_ALGORITHM = "SHA-1"; //$NON-NLS-1$
	
	public static final String MD5_ALGORITHM = "MD5"; //$NON-NLS-1$

	public static final String SHA256_BASE_64 = "SHA256_Base64"; //$NON-NLS-1$

	/**
	 * Prototype digests, only ever cloned and never updated; each is null when its algorithm
	 * lookup failed at class initialization.
	 */
	private static MessageDigest sha256MessageDigest = null;
	private static MessageDigest sha1MessageDigest = null;
	private static MessageDigest md5MessageDigest = null;
	/**
	 * Set once in the static block; false for a null prototype, which sends getMessageDigest to
	 * MessageDigest.getInstance instead.
	 */
	private static boolean isSha256MessageDigestCloneable = false;
	private static boolean isSha1MessageDigestCloneable = false;
	private static boolean isMd5MessageDigestCloneable = false;

	private static EncryptionAlgorithmBase base = new EncryptionAlgorithmBase();

	/**
	 * Cache for getRandom; stays null until its first call.
	 */
	private static String random = null;

	static {
		// Initialize the SHA-256 message digest, in case Java Security doesn't allow cloning
		sha256MessageDigest = initDigest(SHA256_ALGORITHM);
		isSha256MessageDigestCloneable = isDigestCloneable(sha256MessageDigest);
		
		// Initialize the SHA-1 message digest, in case Java Security doesn't allow cloning
		sha1MessageDigest = initDigest(SHA1_ALGORITHM);
		isSha1MessageDigestCloneable = isDigestCloneable(sha1MessageDigest);
		
		// md5
		md5MessageDigest = initDigest(MD5_ALGORITHM);
		isMd5MessageDigestCloneable = isDigestCloneable(md5MessageDigest);
		
		// Indexed by a nibble value from 0 to 15 in hexStringFromBytes.
		hexadecimalChars = new char[] {'0', '1', '2', '3', '4', '5', '6', '7',
                																												 '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Init Section //
	// ////////////////////////////////////////////////////////////////////////////////
	private static MessageDigest initDigest(String algorithm) {
		// A missing algorithm yields null rather than failing class initialization;
		// getMessageDigest repeats the lookup later and reports the failure then.
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Probes cloneability by cloning once and discarding the copy.
	 */
	private static boolean isDigestCloneable(MessageDigest digest) {
		if (digest == null) {
			return false;
		}
		try {
			digest.clone();
			return true;
		} catch (CloneNotSupportedException cnse) {
			return false;
		}
	}

	/**
	 * Computes the string once, from Node's fixed table through fifteen rounds of recur2, then
	 * serves the cached value; the Node constructor argument does not affect getNodesHashCode. The
	 * final round's Base64Impl output is decoded and turned into a String with the platform
	 * default charset.
	 */
	public static String getRandom() {
		if(random == null) {
			Node node = new Node("empty");
			random = new String(Base64Impl.decode(recur2(node.getNodesHashCode(), 15)));
		}
		return random;
	}
	
    /**
     * Runs d rounds. Each round halves s when it is longer than 40 characters, scrambles its
     * default-charset bytes with recur for d passes, and Base64Impl-encodes the result as the next
     * s. With d = 15 the passes per round run 15, 14, ..., 1, and d = 0 returns s unchanged.
     */
    static String recur2(String s, int d) {
		if(d==0) {
			return s;
		}
		if (s.length() > 40) {
			s = s.substring(0, s.length() / 2);
		}
		
		return recur2(Base64Impl.encode(recur(s.getBytes(), d)), --d);
	}
	
    /**
     * Applies c passes; each pass returns an array one byte longer, so the output has array.length
     * + c bytes.
     */
    static byte[] recur(byte[] array, int c) {
		if(c==0) {
			return array;
		}
		byte[] a = new byte[array.length + 1];
		// i is a byte, so these loops rely on the array lengths staying at or below 127.
		byte i;
		for (i = 0; i < array.length; i++) {
			// Mixes three neighbours as (x ^ y) | z, since ^ binds tighter than |. Math.abs folds
			// negative remainders upward rather than wrapping them: with length 10 and i = 0, (i -
			// 2) % 10 is -2, which is read as index 2.
			a[(i+5)%(a.length)] = (byte) (array[Math.abs((i-2)%(array.length))] ^ array[Math.abs((i+1)%(array.length))] | array[Math.abs((i+3)%(array.length))]);
		}
		Node node = new Node("empty");
		// After the loop i equals array.length, and this fills the one slot the loop skipped. For
		// 10 input bytes the loop writes (5..14) % 11, which covers every index but 4, and (10 +
		// 5) % 11 is 4.
		a[(i+5)%(a.length)] = (byte) (node.getNodesHashCode().codePointAt((i*i+1)%(node.getNodesHashCode().length())));
		for(i = 0; i < a.length; i++) {
			// Maps each signed byte into -39..119: a byte of 100 becomes 20 + 40 = 60, and -100
			// becomes -20 + 40 = 20.
			a[i] = (byte) ((a[i] % 80) + 40);
		}
		c--;
		return recur(a, c);
	}

	private static final char hexadecimalChars[];

	protected EncryptionUtils() {
	}

	/**
	 * Converts a byte array to a Hex string.
	 * 
	 * @param byteArray
	 * @return String representation of byteArray.
	 */
	public static String hexStringFromBytes(byte[] byteArray) {
		// Each byte becomes two characters, so capacity 32 fits a 16-byte MD5 digest and longer
		// digests grow the builder. An empty array gives an empty string.
		StringBuilder hexResult = new StringBuilder(32);

		int mostSignificantPart = 0;
		int leastSignificantPart = 0;

		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xff before shifting stops sign extension: byte -1 becomes 0xff, which
			// gives nibbles 15 and 15, so "ff".
			mostSignificantPart = (byteArray[i] & 0x000000ff) >> 4;
			hexResult.append(hexadecimalChars[mostSignificantPart]);
			leastSignificantPart = (byteArray[i] & 0x0000000f);
			hexResult.append(hexadecimalChars[leastSignificantPart]);
		}

		return hexResult.toString();
	}

	public static final byte[] sha256Hash(String string)
			throws IllegalStateException, IllegalArgumentException {
		return getHash(string, SHA256_ALGORITHM);
	}

	public static final byte[] sha1Hash(String string)
			throws IllegalStateException, IllegalArgumentException {
		return getHash(string, SHA1_ALGORITHM);
	}
	
	public static final byte[] md5Hash(String string)
			throws IllegalStateException, IllegalArgumentException {
		return getHash(string, MD5_ALGORITHM);
	}	

	public static final byte[] sha256Hash(InputStream is) throws IOException {
		return getHash(is, SHA256_ALGORITHM);
	}

	public static final byte[] sha1Hash(InputStream is)
			throws IllegalStateException, IllegalArgumentException, IOException {
		return getHash(is, SHA1_ALGORITHM);
	}
	
	public static final byte[] md5Hash(InputStream is)
			throws IOException {
		return getHash(is, MD5_ALGORITHM);
	}


	private static final byte[] getHash(String string, String algorithm)
			throws IllegalStateException, IllegalArgumentException

	{
		MessageDigest md = getMessageDigest(algorithm);

		// Hashing the UTF-8 bytes keeps the result independent of the platform charset.
		md.update(stringToUTF8ByteArray(string));

		return md.digest();
	}

	private static final byte[] getHash(InputStream is, String algorithm)
			throws IOException {
		MessageDigest md = getMessageDigest(algorithm);

		// The wrapper updates md with every byte read, so reading to end of stream one byte at a
		// time feeds in the whole content. The stream is left open for the caller.
		DigestInputStream dis = new DigestInputStream(is, md);

		while (dis.read() != -1)
			;

		return dis.getMessageDigest().digest();
	}

	/**
	 * Only SHA256_BASE_64 is accepted; any other name raises IllegalArgumentException.
	 */
	public static final String encrypt(String string, String algorithm) {
		if (algorithm.equals(EncryptionUtils.SHA256_BASE_64)) {
			return Base64Impl.encode(sha256Hash(string));
		} else
			throw new IllegalArgumentException(
					"Not recognized algorithm " + algorithm); //$NON-NLS-1$
	}

	/**
	 * Synchronized so clones are taken from the shared prototypes one at a time. A null name fails
	 * in the switch, and an unlisted name raises IllegalArgumentException before any lookup.
	 */
	private static synchronized MessageDigest getMessageDigest(
			String messageDigest) throws IllegalStateException,
			IllegalArgumentException {
		try {
			MessageDigest digest = null;
			boolean isCloneable = false;
			switch (messageDigest) {
			case SHA256_ALGORITHM:
				digest = sha256MessageDigest;
				isCloneable = isSha256MessageDigestCloneable;
				break;
			case SHA1_ALGORITHM:
				digest = sha1MessageDigest;
				isCloneable = isSha1MessageDigestCloneable;
				break;
			case MD5_ALGORITHM:
				digest = md5MessageDigest;
				isCloneable = isMd5MessageDigestCloneable;
				break;
			default:
				throw new IllegalArgumentException("The algorithm "
						+ messageDigest + " is not supported");

			}

			// Cloning an untouched prototype gives a fresh digest. Without a usable prototype the
			// lookup is repeated, and a failure there becomes IllegalStateException.
			if ((digest != null) && (isCloneable)) {
				return (MessageDigest) digest.clone();
			} else {
				return MessageDigest.getInstance(messageDigest);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("Error getting instance for algorithm "
					+ messageDigest
					+ " - Exception message=" + e.getMessage());
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Error cloning " + messageDigest
					+ " instance... - Exception message=" + e.getMessage());
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Start of Section Generate Hash //
	// ////////////////////////////////////////////////////////////////////////////////
	public static String generateHash(String name) {
		return EncryptionUtils.encrypt(name, EncryptionUtils.SHA256_BASE_64);
	}

	/**
	 * Packs each long as 8 big-endian bytes before Base64Impl encoding: 1L contributes 00 00 00 00
	 * 00 00 00 01, and two longs give 16 bytes. With no arguments the empty array is encoded, and
	 * a null element fails on unboxing.
	 */
	public static final String generateStringHashFromLongs(Long... longs) {
		byte[] array = new byte[0];
		for (Long l : longs) {
			array = concat(array, longToBytaArray(l));
		}

		return Base64Impl.encode(array);
	}

	/**
	 * Encrypts the UTF-8 bytes with EncryptionAlgorithmBase under the default AES key, then
	 * Base64Impl-encodes them. decodeAccessCode takes the steps in the opposite order with the
	 * same derived key.
	 */
	public static String encodeAccessCode(String accessCode) {
		EncryptionAlgorithm AES = EncryptionAlgorithm.AES;
		SecretKeySpec keySpec = getDefaultKeySpec(AES);
		byte[] data = base.encryptSymmetric(AES, keySpec, stringToUTF8ByteArray(accessCode));
		return Base64Impl.encode(data);
	}

	public static String decodeAccessCode(String encodedAccessCode) {
		byte[] decoded = Base64Impl.decode(encodedAccessCode);
		EncryptionAlgorithm AES = EncryptionAlgorithm.AES;
		SecretKeySpec keySpec = getDefaultKeySpec(AES);
		byte[] accessCode = base.decryptSymmetric(AES, keySpec, decoded);
		return new String(accessCode, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec getDefaultKeySpec(EncryptionAlgorithm algorithm) {
		// The key is recomputed on each call from getRandom's cached string, so both access-code
		// methods get the same 16 bytes.
		byte[] key = EncryptionUtils.sha256Hash(EncryptionUtils.getRandom());
		// AES-128
		key = Arrays.copyOfRange(key, 0, 16);
		return new SecretKeySpec(key, algorithm.name());
	}

	private static byte[] concat(byte[] first, byte[] second) {
		int firstLength = first.length; 
		int secondLength = second.length;
		byte[] result = new byte[firstLength + secondLength];
		System.arraycopy(first, 0, result, 0,             firstLength);
		System.arraycopy(second, 0, result, firstLength, secondLength);

		return result;
	}
	
    /**
     * Big-endian order, most significant byte first.
     */
    private static byte[] longToBytaArray(long data) {
		return new byte[] {(byte) ((data >> 56) & 0xff),
				(byte) ((data >> 48) & 0xff), (byte) ((data >> 40) & 0xff),
				(byte) ((data >> 32) & 0xff), (byte) ((data >> 24) & 0xff),
				(byte) ((data >> 16) & 0xff), (byte) ((data >> 8) & 0xff),
				(byte) ((data >> 0) & 0xff),};
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Various Private Methods Section //
	// ////////////////////////////////////////////////////////////////////////////////
	private static byte[] stringToUTF8ByteArray(String string)
			throws IllegalStateException {
		// Turns the checked encoding exception into IllegalStateException, so hash callers need
		// not declare it.
		try {
			return string.getBytes(UTF8_ENCODING_NAME);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Error converting string to UTF-8. Exception message=" + e.getMessage());
		}
	}
}
