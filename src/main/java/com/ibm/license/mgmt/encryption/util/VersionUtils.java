package com.ibm.license.mgmt.encryption.util;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.Version;

/**
 * Version comparisons for the encryption classes.
 */
public class VersionUtils {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Compares two dotted versions, such as a Java version with "1.5.0".
	 * 
	 * @return a negative number, zero or a positive number as the first version is lower, equal or higher
	 */
	public static int compareVersion(String first, String second) {
		return Version.compareVersion(first, second);
	}
}
