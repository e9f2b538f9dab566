/*
 * Routes log calls to one of two host-supplied ILoggingService instances, or to a
 * java.util.logging logger while none is set. Each public call builds its text with format, picks
 * a logger through currentLogger and hands both to log, which maps the Severity to the matching
 * service method. Calls from the thread named IMPORT_THREAD_NAME go to the import logger when one
 * is set. The performance calls log only after enablePerformanceLogs, and the two
 * *IntoApplicationLogs calls always take the application logger.
 */
package com.ibm.ilmt.common.util.logging;

import com.ibm.ilmt.common.util.copyright.Copyright;

import common.logging.ILoggingService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging facade of ILMT core. It writes through the loggers that the host hands in:
 * messages from the import thread (see <code>ILMTCore.setInImportThread</code>) go to the
 * import logger, all others to the application logger. Until the host sets a logger,
 * messages go to <code>java.util.logging</code>.
 * <p>
 * Calls with three arguments take the class name, the method name and the message or
 * exception; calls with a String and a Throwable take the message and the exception.
 */
public final class LT {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /** Name of the thread that runs the import, set by ILMTCore. */
    public static final String IMPORT_THREAD_NAME = "Import_ILMTCoreThread";

    /**
     * Takes messages whenever the chosen ILoggingService is null.
     */
    private static final Logger FALLBACK = Logger.getLogger("com.ibm.ilmt");

    /**
     * Volatile so a logger or flag set on one thread is seen by every other thread that logs.
     */
    private static volatile ILoggingService applicationLogger;
    private static volatile ILoggingService importLogger;
    private static volatile boolean performanceLogsEnabled;

    /**
     * Each severity carries the java.util.logging level used when logging falls back to FALLBACK.
     */
    private enum Severity {
        TRACE(Level.FINER), DEBUG(Level.FINE), INFO(Level.INFO), WARNING(Level.WARNING), ERROR(Level.SEVERE);

        private final Level level;

        Severity(Level level) {
            this.level = level;
        }
    }

    private LT() {
    }

    public static void setActiveLogger(ILoggingService logger) {
        applicationLogger = logger;
    }

    public static void setActiveImportLogger(ILoggingService logger) {
        importLogger = logger;
    }

    public static void enablePerformanceLogs() {
        performanceLogsEnabled = true;
    }

    public static boolean isPerformanceLogsEnabled() {
        return performanceLogsEnabled;
    }

    /**
     * Asks the logger that this thread would use, or FALLBACK at FINE when none is set.
     */
    public static boolean isDebugLoggingMode() {
        ILoggingService logger = currentLogger();
        return logger != null ? logger.isDebugEnabled() : FALLBACK.isLoggable(Level.FINE);
    }

    // entry and exit

    public static void enter(String className, String methodName) {
        // Logs at trace level, such as "com.x.DAO.load: ENTRY".
        log(currentLogger(), Severity.TRACE, format(className, methodName, "ENTRY"), null);
    }

    public static void entry(String className, String methodName) {
        enter(className, methodName);
    }

    public static void exit(String className, String methodName) {
        log(currentLogger(), Severity.TRACE, format(className, methodName, "RETURN"), null);
    }

    // trace

    public static void trace(String message) {
        log(currentLogger(), Severity.TRACE, message, null);
    }

    public static void trace(String className, String message) {
        trace(format(className, null, message));
    }

    public static void trace(String className, String methodName, String message) {
        trace(format(className, methodName, message));
    }

    // debug

    public static void debug(String message) {
        log(currentLogger(), Severity.DEBUG, message, null);
    }

    public static void debug(String className, String message) {
        debug(format(className, null, message));
    }

    public static void debug(String message, Throwable throwable) {
        log(currentLogger(), Severity.DEBUG, message, throwable);
    }

    public static void debug(String className, String methodName, String message) {
        debug(format(className, methodName, message));
    }

    /**
     * A null message gives text of just "Class.method"; the exception travels separately.
     */
    public static void debug(String className, String methodName, Throwable throwable) {
        debug(format(className, methodName, null), throwable);
    }

    // info

    public static void info(String message) {
        log(currentLogger(), Severity.INFO, message, null);
    }

    public static void info(String className, String message) {
        info(format(className, null, message));
    }

    public static void info(String className, String methodName, String message) {
        info(format(className, methodName, message));
    }

    // warning

    public static void warning(String message) {
        log(currentLogger(), Severity.WARNING, message, null);
    }

    public static void warning(String className, String message) {
        warning(format(className, null, message));
    }

    public static void warning(String message, Throwable throwable) {
        log(currentLogger(), Severity.WARNING, message, throwable);
    }

    public static void warning(String className, String methodName, String message) {
        warning(format(className, methodName, message));
    }

    public static void warning(String className, String methodName, Throwable throwable) {
        warning(format(className, methodName, null), throwable);
    }

    // error

    public static void error(String message) {
        log(currentLogger(), Severity.ERROR, message, null);
    }

    public static void error(String className, String message) {
        error(format(className, null, message));
    }

    public static void error(String message, Throwable throwable) {
        log(currentLogger(), Severity.ERROR, message, throwable);
    }

    public static void error(String className, String methodName, String message) {
        error(format(className, methodName, message));
    }

    public static void error(String className, String methodName, Throwable throwable) {
        error(format(className, methodName, null), throwable);
    }

    // performance

    public static void performanceInfo(String message) {
        // Checked before formatting, so disabled performance calls build no text.
        if (performanceLogsEnabled) {
            info(message);
        }
    }

    public static void performanceInfo(String className, String methodName, String message) {
        if (performanceLogsEnabled) {
            info(className, methodName, message);
        }
    }

    // always to the application logger

    public static void errorIntoApplicationLogs(String message, Throwable throwable) {
        // Skips currentLogger, so this goes to the application logger even on the import thread;
        // with none set it still falls back to FALLBACK.
        log(applicationLogger, Severity.ERROR, message, throwable);
    }

    public static void infoIntoApplicationLogs(String message) {
        log(applicationLogger, Severity.INFO, message, null);
    }

    /**
     * @return the import logger on the import thread when one is set, else the application logger
     */
    private static ILoggingService currentLogger() {
        // Reads the volatile field once so the null check and the return see the same logger.
        ILoggingService imports = importLogger;
        // Matches by thread name only, so any thread given this name counts as the import thread.
        if (imports != null && IMPORT_THREAD_NAME.equals(Thread.currentThread().getName())) {
            return imports;
        }
        return applicationLogger;
    }

    /**
     * Joins the non-null parts: ("A","m","x") gives "A.m: x", ("A",null,"x") gives "A: x",
     * (null,null,"x") gives "x". The ": " appears only when something precedes the message.
     */
    private static String format(String className, String methodName, String message) {
        StringBuilder text = new StringBuilder();
        if (className != null) {
            text.append(className);
        }
        if (methodName != null) {
            text.append('.').append(methodName);
        }
        if (message != null) {
            text.append(text.length() > 0 ? ": " : "").append(message);
        }
        return text.toString();
    }

    /**
     * Trace and info calls pass no throwable to the service; every caller of those levels here
     * passes null.
     */
    private static void log(ILoggingService logger, Severity severity, String message, Throwable throwable) {
        if (logger == null) {
            FALLBACK.log(severity.level, message, throwable);
            return;
        }
        switch (severity) {
        case TRACE:
            logger.trace(message);
            break;
        case DEBUG:
            logger.debug(message, throwable);
            break;
        case INFO:
            logger.info(message);
            break;
        case WARNING:
            logger.warning(message, throwable);
            break;
        // Only ERROR reaches this branch.
        default:
            logger.error(message, throwable);
        }
    }
}
