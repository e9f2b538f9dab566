package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Base64;

/**
 * Base64 in the standard alphabet, with padding.
 */
public class Base64Impl {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes a Base64 string; line breaks and other MIME white space are skipped.
	 */
	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
