/*
 * Flags text that holds any of #, &, ;, < or >, treating null as flagged.
 */
package com.ibm.license.mgmt.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtil {

	private static final String TEXT_FIELD_CHARACTERS_REGEXP = "[^#&;<>]*";

	public static boolean containsNotAllowedCharacters(String stringToCheck){
		boolean result = true;	//containsNotAllowedCharacters
		if (null == stringToCheck){ 	//true when is absent 
		} else {
			Pattern p = Pattern.compile(TEXT_FIELD_CHARACTERS_REGEXP);
			Matcher m = p.matcher(stringToCheck);
			// matches() must cover the whole string, so one banned character keeps the result
			// true; empty input gives false.
			if (m.matches()) {	//no containsNotAllowedCharacters characters
				result =  false;
			}
		}

		return result;
	}
	
	
}
