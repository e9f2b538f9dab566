package com.ibm.license.mgmt.util;

import java.util.Locale;

/**
 * Utility class for text processing
 *
 */
public class TextTools {

	/**
	 * Compares two strings ignoring case and whitespace
	 * @param textA String that represents text to compare
	 * @param textB String that represents text to compare
	 * @return <code>true</code> if texts are equal (ignoring case and whitespace), 
	 * <code>false</code> otherwise 
	 */
	public static boolean areTextsEqual(String textA, String textB) {
		textA = normalizeText(textA);
		textB = normalizeText(textB);
		return (textA.equals(textB));
	}
	
	/**
	 * Checks a string
	 * @param text text to check, may be <code>null</code> 
	 * @return <code>true</code> if text is <code>null</code>, empty string or 
	 * contains only white spaces, <code>false</code> otherwise  
	 */
	public static boolean isEmpty(String text) {
		return (text == null || text.replaceAll("\\s", "").isEmpty());
	}
	
	/**
	 * Removes all whitespace characters (spaces, tabulators, line breaks etc.) 
	 * from text and converts it to lower case
	 * 
	 * @param textToNormalize string to normalize, may be <code>null</code> 
	 * 
	 * @return normalized string or empty string when object parameter is
	 * <code>null</code> 
	 */
	static String normalizeText(String textToNormalize) {
		if (textToNormalize == null) {
			return "";
		}
		else {
			return textToNormalize.replaceAll("\\s", "").toLowerCase(Locale.US);
		}
	}

	/**
	 * Normalizes uuid string to generate uuid descriptor.
	 * 
	 * @param uuidToNormalize string
	 * 
	 * @return uuid descriptor
	 */
	public static String normalizeUUID(String uuidToNormalize) {
		String retVal = "";
		if (null != uuidToNormalize) {
			retVal = uuidToNormalize.replaceAll("\\s", "").replaceAll("\\-", "").toUpperCase(Locale.US);
		}
		return retVal;
	}

}
