package com.ibm.license.mgmt.datacollector.util;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Prints the tool's labels and messages to the console and writes them to the log. The
 * texts come from a resource bundle (<code>commands</code>): labels by their key,
 * messages by their code, printed as <code>CODE text</code>.
 */
public class CLILogger {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = CLILogger.class.getName();

	private static ResourceBundle bundle;

	public static void setMessageBundle(String bundleName) {
		bundle = ResourceBundle.getBundle(bundleName);
	}

	/**
	 * @return the text of the label, or the key itself when the bundle lacks it
	 */
	public static String getLabelString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static void printLabelString(String key) {
		System.out.println(getLabelString(key));
	}

	public static void printAndLogMessage(String code, String methodName) {
		printAndLogMessage(code, new Object[0], methodName);
	}

	/**
	 * Prints the message of the code with its parameters, and logs it at the level its
	 * last letter gives (I information, W warning, E error).
	 */
	public static void printAndLogMessage(String code, Object[] parameters, String methodName) {
		String text = getMessage(code, parameters);
		System.out.println(text);
		if (code.endsWith("E")) {
			LT.error(CLASS_NAME, methodName, text);
		} else if (code.endsWith("W")) {
			LT.warning(CLASS_NAME, methodName, text);
		} else {
			LT.info(CLASS_NAME, methodName, text);
		}
	}

	/**
	 * @return <code>CODE text</code>, the text with its parameters filled in
	 */
	public static String getMessage(String code, Object[] parameters) {
		String pattern;
		try {
			pattern = bundle.getString(code);
		} catch (MissingResourceException e) {
			return code;
		}
		return code + " " + MessageFormat.format(pattern, parameters != null ? parameters : new Object[0]);
	}
}
