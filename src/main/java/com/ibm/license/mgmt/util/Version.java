package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Encapsulates information about the current version.
 * Provides methods for comparing this version with some other version ids. 
 */
public class Version {
	
	/**
	 * Copyright
	 */
	public final static String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Build version string placeholder.
	 */
	public static final String BUILD_VERSION = "%BUILDVERSION%";

	/**
	 * Version string placeholder.
	 */
	public static final String STDAS_VERSION = "%VERSION%";
	
	/**
	 * Agent CMS version 1.0
	 */
	
    public final static String VERSION_1_0 = "1.0";

	/**
	 * Agent CMS version 1.1
	 */ 
    public final static String VERSION_1_1 = "1.1";
    
	/**
	 * Agent CMS minor version 1.1.1
	 */	
 
    public final static String VERSION_1_1_1 = "1.1.1";
	/**
	 * Local UDS version 2.1
	 */    
    public final static String VERSION_2_1 = "2.1";
    
	/**
	 * UDS version 2.2
	 */
    public final static String VERSION_2_2 = "2.2";
    
	/**
	 * UDS version 2.3
	 */
    public final static String VERSION_2_3 = "2.3";
    
	/**
	 * UDS version 2.3.0.10
	 */
    public final static String VERSION_2_3_1 = "2.3.0.10";
    
	/**
	 * UDS version 2.3.0.20
	 */    
    public final static String VERSION_2_3_2 = "2.3.0.20";
    
	/**
	 * UDS version 2.3.0.40
	 */
    public final static String VERSION_2_3_4 = "2.3.0.40";
    
	/**
	 * UDS version 7.1
	 */
    public final static String VERSION_7_1 = "7.1";
    
	/**
	 * UDS version 7.1.0.2
	 */
    public final static String VERSION_7_1_2 = "7.1.0.2";
    
	/**
	 * UDS version 7.2
	 */    
    public final static String VERSION_7_2 = "7.2";

	/**
	 * UDS version 7.2.1
	 */    
    public final static String VERSION_7_2_1 = "7.2.1";

	/**
	 * UDS version 7.2.2
	 */    
    public final static String VERSION_7_2_2 = "7.2.2";

	/**
	 * UDS version 7.5
	 */ 
    public final static String VERSION_7_5 = "7.5";
    
	/**
	 * UDS version 7.5.0.10
	 */ 
    public final static String VERSION_7_5_0_10 = "7.5.0.10";
	
	/**
	 * The Product current version
	 */
    public final static String CURRENT_VERSION = VERSION_7_5_0_10;
    
	/**
	 * Private constructor - not instantiable
	 */
	private Version() {
	}

	/**
	 * Returns comparison of two version strings.
	 * @param ver1 version string to compare
	 * @param ver2 version string to compare
	 * @return 0 if versions are equal, positive value if ver1 is greater and
	 *         negative if ver1 is 'lower' than ver2
	 */
	public static final int compareVersion(
	String ver1, String ver2) {
		StringTokenizer st1 = new StringTokenizer(ver1, ".");
		StringTokenizer st2 = new StringTokenizer(ver2, ".");

		int val;
		boolean has1 = false;
		boolean has2 = false;
		String stoken1 = null;
		String stoken2 = null;
		do {
			has1 = st1.hasMoreElements();
			has2 = st2.hasMoreElements();
			if (!has1 && has2 == true) {
				return -1;
			}
			if (has1 == true && !has2) {
				return 1;
			}
			if (!has1 && !has2) {
				return 0;
			}
			stoken1 = st1.nextToken().trim().toLowerCase(Locale.US);
			stoken2 = st2.nextToken().trim().toLowerCase(Locale.US);
			try {
				int i1 = Integer.parseInt(stoken1);
				int i2 = Integer.parseInt(stoken2);
				val = i1 - i2;
			}
			catch (NumberFormatException e) {
				val = stoken1.compareTo(stoken2);
			}
		}
		while (val == 0);
		return val / Math.abs(val);
	} // end compareVersion
	
	/**
	 * Returns comparison of the given version string with the 
	 * constant value CURRENT_VERSION
	 * @param version version string to compare
	 * @return 0 if versions are equal, positive value if version is greater and
	 *         negative if version is 'lower' than CURRENT_VERSION.
	 * @throws NumberFormatException if any string part cannot be parsed to int 	          
	 */
	public static final int compareCurrentVersion(String version)
	throws NumberFormatException {
		return compareVersion(version, CURRENT_VERSION);
	}//end method

	/**
	 * Maps the provided version to supported 
	 * Returns the corresponding version in case it is supported or otherwise return the ID itself  
	 * @param providedVersion provided version
	 * @return The corresponding version in case it is supported or otherwise return the ID itself.
	 */ 
	public static final String getVersionMapping(String providedVersion) {
		if (null == providedVersion) {
			return Version.CURRENT_VERSION;
		}
		
		String versionToCompare = providedVersion.trim();
		if (versionToCompare.equals(Version.VERSION_2_3) ||
				providedVersion.startsWith(Version.VERSION_2_2)) {
			// UDS 2.2 and 2.3
			return Version.VERSION_2_2;
		} else if (versionToCompare.startsWith(Version.VERSION_2_1)) {
			// LUDS 2.1
			return Version.VERSION_2_1;
		} else if (compareVersion(providedVersion,
				Version.VERSION_2_3) >= 0 && compareVersion(providedVersion,
				Version.VERSION_2_3_4) < 0) {
			// UDS 2.3.1 and 2.3.2
			return Version.VERSION_2_3_2;
		} else if (compareVersion(providedVersion,
				Version.VERSION_2_3_4) >= 0 && compareVersion(providedVersion,
				Version.VERSION_7_1) <0) {
			// UDS 2.3.4
			return Version.VERSION_2_3_4;
		} else if (compareVersion(providedVersion,
				Version.VERSION_7_1) >= 0 && compareVersion(providedVersion,
				Version.VERSION_7_2) <0) {
			// UDS 7.1
			return Version.VERSION_7_1;
		} else if (compareVersion(providedVersion,
					Version.VERSION_7_2) >= 0 && compareVersion(providedVersion,
					Version.VERSION_7_2_1) <0) {
			// UDS 7.2
			return Version.VERSION_7_2;
		} else if (compareVersion(providedVersion,
					Version.VERSION_7_2_1) >= 0 && compareVersion(providedVersion,
					Version.VERSION_7_2_2) <0) {
			// UDS 7.2.1
			return Version.VERSION_7_2_1;
		} else if (compareVersion(providedVersion,
					Version.VERSION_7_2_2) >= 0 && compareVersion(providedVersion,
					Version.VERSION_7_5) <0) {
			// UDS 7.2.2
			return Version.VERSION_7_2_2;
		} else if (compareVersion(providedVersion,
					Version.VERSION_7_5) >= 0 && compareVersion(providedVersion,
					Version.VERSION_7_5_0_10) <0) {
			// UDS 7.5
			return Version.VERSION_7_5;
		} else if (compareVersion(providedVersion,
					Version.VERSION_7_5_0_10) >= 0 && compareVersion(providedVersion,
					Version.VERSION_7_5_0_10) <= 0) {
			// UDS 7.5.0.10
			return Version.VERSION_7_5_0_10;
		} else{
			// unknown provided version string
			return versionToCompare;
		}		
	} //end getVersionMapping

	/**
	 * Truncates the trimmed version string before the character that
	 * precedes its first '0'; returns an empty string if it contains no '0'.
	 * 
	 * @param providedVersion string to process
	 * @return string
	 */
	public static final String removeLastDigit(String providedVersion) {
		if (null == providedVersion) {
			return null;
		}
		String retVal = providedVersion.trim();
		int pos = retVal.indexOf('0');
		if (-1 != pos) {
			retVal = retVal.substring(0, pos - 1);
		} else {
			retVal = "";
		}
		return retVal;
	}//end method

	/**
	 * Add ".0" not more than twice to the provided version string.
	 * 
	 */ 
	public static final String addDigits(String providedVersion) {
		if (null == providedVersion) {
			return null;
		}
		String retVal = providedVersion.trim();
		if (retVal.matches("\\d+\\.\\d+")) {
			retVal = retVal + ".0.0";
		} else if (retVal.matches("\\d+\\.\\d+\\.\\d+")) {
			retVal = retVal + ".0";
		}
		return retVal;
	}
		
}//end class
