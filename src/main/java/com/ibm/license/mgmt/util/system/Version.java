package com.ibm.license.mgmt.util.system;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Locale;
import java.util.StringTokenizer;

/** This class represents the current software version.
 * 
 *
 */
public class Version {

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	/** The build version placeholder.
	 */
	public static final String BUILD_VERSION = "%BUILDVERSION%";

	/** The version placeholder of the standalone License Management package.
	 */
	public static final String STDAS_VERSION = "%VERSION%";

	/** 1.0 version.
	 */
	public static final String VERSION_1_0 = "1.0";
	/** 1.1 version.
	 */
	public static final String VERSION_1_1 = "1.1";
	/** 1.1.1 version.
	 */
	public static final String VERSION_1_1_1 = "1.1.1";
	/** 2.1 version.
	 */
	public static final String VERSION_2_1 = "2.1";
	/** 2.2 version.
	 */
	public static final String VERSION_2_2 = "2.2";
	/** 2.3 version.
	 */
	public static final String VERSION_2_3 = "2.3";
	/** 2.3.1 version.
	 */
	public static final String VERSION_2_3_1 = "2.3.0.10";
	/** 2.3.2 version.
	 */
	public static final String VERSION_2_3_2 = "2.3.0.20";
	/** 2.3.4 version.
	 */
	public static final String VERSION_2_3_4 = "2.3.0.40";
	/** 7.1 version.
	 */
	public static final String VERSION_7_1 = "7.1";
	/** 7.1.2 version.
	 */
	public static final String VERSION_7_1_2 = "7.1.0.2";
	/** 7.2 version.
	 */
	public static final String VERSION_7_2 = "7.2";
	/** 7.2.1 version.
	 */
	public static final String VERSION_7_2_1 = "7.2.1";
	/** 7.2.2 version.
	 */
	public static final String VERSION_7_2_2 = "7.2.2";
	/** 7.5 version.
	 */
	public static final String VERSION_7_5 = "7.5";
	/** 7.5.0.10 version.
	 */
	public static final String  VERSION_7_5_0_10= "7.5.0.10";
	/** The current version of the standalone License Management package assumed by code comparisons.
	 */
	public static final String  CURRENT_VERSION= "7.5.0.10";
	
	private Version() {}
	
	/** Returns 1 if ver1 <bold>is later</bold> than ver2, -1 if ver1 <bold>is earlier</bold> than ver2 or 0 if they are the same.
	 * The versions are compared token by token; a token pair is compared numerically if both are numbers, otherwise as strings.
	 * If all common tokens are equal, the version with more tokens is the later one.
	 * 
	 * @param ver1 The first version.
	 * @param ver2 The second version.
	 * @return Returns 1 if ver1 > ver2, -1 if ver1 < ver2 or 0 if they are the same.
	 */
	public static final int compareVersion(String ver1, String ver2) {
		StringTokenizer st1 = new StringTokenizer(ver1,".");
		StringTokenizer st2 = new StringTokenizer(ver2,".");
		boolean has1 = false;
		boolean has2 = false;
		String stoken1 = null;
		String stoken2 = null;
		int num1 = 0;
		int num2 = 0;
		int val = 0;
		
		do {
			has1 = st1.hasMoreElements();
			has2 = st2.hasMoreElements();
			if (!has1 && has2) {
				return -1;
			}
			else if (has1 && !has2) {
				return 1;
			}
			else if (!has1 && !has2) {
				return 0;
			}
			stoken1 = st1.nextToken().trim().toLowerCase(Locale.US);
			stoken2 = st2.nextToken().trim().toLowerCase(Locale.US);
			try{//First try numeric comparison:
				num1 = Integer.parseInt(stoken1);
				num2 = Integer.parseInt(stoken2);
				val = num1-num2;
			}
			catch(NumberFormatException e){//Else, use string comparison:
				val = stoken1.compareTo(stoken2);
			}
		} while(val == 0);
		
		return val / Math.abs(val);
	}

	/** Compares whether a version version string is a lower version than the current version.
	 * The version string may contain non-digits, which will be compared accordingly.
	 * 
	 * @param version A provided version string.
	 * @return A negative number if the provided version is lower than the current version, a positive number if it is higher and zero if they are the same.
	 * @throws NumberFormatException If the version format is incorrect (invalid format).
	 */
	public static final int compareCurrentVersion(String version) throws NumberFormatException{
		
		return compareVersion(version, CURRENT_VERSION);
	}

	/** Returns the known version to which the provided version maps.
	 * "2.3" and versions starting with "2.2" map to "2.2", versions starting with "2.1" map to "2.1",
	 * other versions map to the lowest bound of the known version range they fall in.
	 * Versions outside all known ranges are returned trimmed.
	 * 
	 * @param providedVersion A version string. If null, the current version is assumed.
	 * @return Returns the mapped version string.
	 */
	public static final String getVersionMapping(String providedVersion){
		String versionToCompare;

		if (providedVersion == null)
		{
			return CURRENT_VERSION;
		}
		
		versionToCompare = providedVersion.trim();		
		
		
		if(versionToCompare.equals(VERSION_2_3) || providedVersion.startsWith(VERSION_2_2))
		{
			return VERSION_2_2;
		}
		else if(versionToCompare.startsWith(VERSION_2_1))
		{
			return VERSION_2_1;
		}
		else if(compareVersion(providedVersion, VERSION_2_3)>=0 &&
				compareVersion(providedVersion, VERSION_2_3_4)<0)
		{
			return VERSION_2_3_2; 
		}
		else if(compareVersion(providedVersion, VERSION_2_3_4)>=0 &&
				compareVersion(providedVersion, VERSION_7_1)<0)
		{
			return VERSION_2_3_4; 
		}
		else if(compareVersion(providedVersion, VERSION_7_1)>=0 &&
				compareVersion(providedVersion, VERSION_7_2)<0)
		{
			return VERSION_7_1;
		}
		else if(compareVersion(providedVersion, VERSION_7_2)>=0 &&
				compareVersion(providedVersion, VERSION_7_2_1)<0)
		{
			return VERSION_7_2;
		}
		else if(compareVersion(providedVersion, VERSION_7_2_1)>=0 &&
				compareVersion(providedVersion, VERSION_7_2_2)<0)
		{
			return VERSION_7_2_1;
		}
		else if(compareVersion(providedVersion, VERSION_7_2_2)>=0 &&
				compareVersion(providedVersion, VERSION_7_5)<0)
		{
			return VERSION_7_2_2;
		}
		else if(compareVersion(providedVersion, VERSION_7_5)>=0 &&
				compareVersion(providedVersion,VERSION_7_5_0_10)<0)
        {
			return VERSION_7_5;
		}
		else if(compareVersion(providedVersion, VERSION_7_5_0_10)>=0 &&
				compareVersion(providedVersion,VERSION_7_5_0_10)<=0)
		{
			return VERSION_7_5_0_10;
		}
		else
		{
			return versionToCompare;
		}
	}

	/** Takes a version string and returns the part before the first '0' character,
	 * without the character preceding that '0'.
	 * 
	 * @param providedVersion a version string
	 * @return A new version string - shorter than the given one, or an empty string if it contains no '0'.
	 */
	public static final String removeLastDigit(String providedVersion){
		
		if(providedVersion == null){
			return null;
		}
		
		providedVersion = providedVersion.trim();
		int pos = providedVersion.indexOf('0');
		if(-1 != pos){
			providedVersion = providedVersion.substring(0, pos-1);
		}
		else{
			providedVersion = "";
		}
		
		return providedVersion;
	}

	/** Takes a version string and completes it to an x.x.x.x format
	 * Example:
	 * 2.1 -> 2.1.0.0
	 * 2.1.5 -> 2.1.5.0
	 * 2.1.5.0 -> 2.1.5.0
	 * 
	 * @param providedVersion a version string
	 * @return A new version string
	 */
	public static final String addDigits(String providedVersion){
		
		if(providedVersion == null){
			return null;
		}
		
		providedVersion = providedVersion.trim();
		
		if(providedVersion.matches("\\d+\\.\\d+")){
			providedVersion += ".0.0";
		}
		else if(providedVersion.matches("\\d+\\.\\d+\\.\\d+")){
			providedVersion += ".0";
		}
		
		return providedVersion;
	}
	
}
