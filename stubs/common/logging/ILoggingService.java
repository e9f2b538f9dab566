/*
 * Stand-in for the ILMT server's logging interface (common.logging.ILoggingService),
 * which the server hands to ILMTCore.setupApplicationLogger and setupImportLogger.
 * The server can't be had here: this holds only the methods that LT calls.
 */
package common.logging;

/**
 * A logger handed in by the host: one method a level.
 */
public interface ILoggingService {

    void trace(String message);

    void debug(String message, Throwable throwable);

    void info(String message);

    void warning(String message, Throwable throwable);

    void error(String message, Throwable throwable);

    boolean isDebugEnabled();
}
