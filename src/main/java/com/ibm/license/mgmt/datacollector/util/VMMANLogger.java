package com.ibm.license.mgmt.datacollector.util;

import com.ibm.license.mgmt.copyright.Copyright;

import common.logging.ILoggingService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The tool's logger, on Log4j 2. It is configured by the file that the system property
 * <code>log4j.configurationFile</code> names (the tool's <code>config/log4j2.xml</code>),
 * which must be set before the first call to {@link #getInstance()}.
 */
public class VMMANLogger implements ILoggingService {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static VMMANLogger instance;

	private final Logger logger = LogManager.getLogger("com.ibm.license.mgmt");

	private VMMANLogger() {
	}

	public static synchronized VMMANLogger getInstance() {
		if (instance == null) {
			instance = new VMMANLogger();
		}
		return instance;
	}

	public void trace(String message) {
		logger.trace(message);
	}

	public void debug(String message, Throwable throwable) {
		logger.debug(message, throwable);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void warning(String message, Throwable throwable) {
		logger.warn(message, throwable);
	}

	public void error(String message, Throwable throwable) {
		logger.error(message, throwable);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
}
