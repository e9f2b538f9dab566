/*
 * Every method passes its arguments, unchanged, to the same-named method of
 * com.ibm.ilmt.common.util.logging.LT and keeps no state of its own, so the active logger, the
 * debug mode and the layout of each entry all live in that class; entry is the one method whose
 * target has a different name.
 */
package com.ibm.license.mgmt.util.logging;

import com.ibm.license.mgmt.copyright.Copyright;

import common.logging.ILoggingService;

/**
 * Static logging facade of the VM Manager Tool and its connectors. It writes through the
 * logger that the program hands in with {@link #setActiveLogger(ILoggingService)}, by the
 * same rules as ILMT core's facade, to which it hands every call on.
 */
public final class LT {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private LT() {
	}

	/**
	 * Passes the logger to the core facade, which every logging method below calls into.
	 */
	public static void setActiveLogger(ILoggingService logger) {
		com.ibm.ilmt.common.util.logging.LT.setActiveLogger(logger);
	}

	/**
	 * Lets a caller test the mode before building a debug message; the answer comes from the core
	 * facade.
	 */
	public static boolean isDebugLoggingMode() {
		return com.ibm.ilmt.common.util.logging.LT.isDebugLoggingMode();
	}

	public static void enter(String className, String methodName) {
		com.ibm.ilmt.common.util.logging.LT.enter(className, methodName);
	}

	/**
	 * Same as enter: both go to the core's enter method.
	 */
	public static void entry(String className, String methodName) {
		com.ibm.ilmt.common.util.logging.LT.enter(className, methodName);
	}

	public static void exit(String className, String methodName) {
		com.ibm.ilmt.common.util.logging.LT.exit(className, methodName);
	}

	public static void trace(String className, String methodName, String message) {
		com.ibm.ilmt.common.util.logging.LT.trace(className, methodName, message);
	}

	public static void debug(String message) {
		com.ibm.ilmt.common.util.logging.LT.debug(message);
	}

	/**
	 * Beside debug(String, Throwable), a call such as debug("text", null) matches both overloads
	 * and will not compile; cast the null to String or Throwable.
	 */
	public static void debug(String className, String message) {
		com.ibm.ilmt.common.util.logging.LT.debug(className, message);
	}

	public static void debug(String message, Throwable throwable) {
		com.ibm.ilmt.common.util.logging.LT.debug(message, throwable);
	}

	public static void debug(String className, String methodName, String message) {
		com.ibm.ilmt.common.util.logging.LT.debug(className, methodName, message);
	}

	public static void info(String message) {
		com.ibm.ilmt.common.util.logging.LT.info(message);
	}

	public static void info(String className, String message) {
		com.ibm.ilmt.common.util.logging.LT.info(className, message);
	}

	public static void info(String className, String methodName, String message) {
		com.ibm.ilmt.common.util.logging.LT.info(className, methodName, message);
	}

	public static void warning(String message) {
		com.ibm.ilmt.common.util.logging.LT.warning(message);
	}

	public static void warning(String className, String message) {
		com.ibm.ilmt.common.util.logging.LT.warning(className, message);
	}

	public static void warning(String className, String methodName, String message) {
		com.ibm.ilmt.common.util.logging.LT.warning(className, methodName, message);
	}

	public static void error(String message) {
		com.ibm.ilmt.common.util.logging.LT.error(message);
	}

	public static void error(String message, Throwable throwable) {
		com.ibm.ilmt.common.util.logging.LT.error(message, throwable);
	}

	/**
	 * As with debug, error(className, methodName, null) matches both this and the Throwable
	 * overload below, so a bare null needs a cast.
	 */
	public static void error(String className, String methodName, String message) {
		com.ibm.ilmt.common.util.logging.LT.error(className, methodName, message);
	}

	public static void error(String className, String methodName, Throwable throwable) {
		com.ibm.ilmt.common.util.logging.LT.error(className, methodName, throwable);
	}
}
