/*
 * Tests how LT routes messages between an application logger and an import logger. Each logger is
 * a Recorder that keeps one tagged line per message. The choice of logger depends on whether the
 * calling thread carries LT.IMPORT_THREAD_NAME. LT keeps its loggers in static state, so each test
 * sets them and reset clears them afterward.
 */
package com.ibm.ilmt.common.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import common.logging.ILoggingService;

class LTTest {

    /** Keeps what it is given, one line a message. */
    static class Recorder implements ILoggingService {
        final List<String> lines = new ArrayList<>();

        public void trace(String message) {
            lines.add("TRACE " + message);
        }

        public void debug(String message, Throwable throwable) {
            lines.add("DEBUG " + message);
        }

        public void info(String message) {
            lines.add("INFO " + message);
        }

        public void warning(String message, Throwable throwable) {
            lines.add("WARNING " + message);
        }

        public void error(String message, Throwable throwable) {
            // Only error adds the throwable's message, so the tests can see that the cause was
            // passed along.
            lines.add("ERROR " + message + (throwable != null ? " " + throwable.getMessage() : ""));
        }

        public boolean isDebugEnabled() {
            return true;
        }
    }

    private final Recorder application = new Recorder();
    private final Recorder imports = new Recorder();

    @AfterEach
    void reset() {
        // LT's loggers are static, so clearing them keeps one test's recorders out of the next
        // test.
        LT.setActiveLogger(null);
        LT.setActiveImportLogger(null);
    }

    @Test
    void importThreadGoesToTheImportLogger() throws Exception {
        LT.setActiveLogger(application);
        LT.setActiveImportLogger(imports);
        // LT chooses the import logger only for a thread with this exact name.
        Thread importThread = new Thread(() -> {
            LT.info("Cls", "run", "importing");
            // Although it runs on the import thread, this error is expected in the application
            // log.
            LT.errorIntoApplicationLogs("failed", new IllegalStateException("cause"));
            // The logging class of the license package is expected to share the import routing but
            // to print without a class and method prefix.
            com.ibm.license.mgmt.util.logging.LT.warning("tool message");
        }, LT.IMPORT_THREAD_NAME);
        importThread.start();
        // join makes sure the thread has logged everything before the lists are compared.
        importThread.join();
        LT.error("Cls", "main", "application");

        assertEquals(List.of("INFO Cls.run: importing", "WARNING tool message"), imports.lines);
        assertEquals(List.of("ERROR failed cause", "ERROR Cls.main: application"), application.lines);
    }

    @Test
    void performanceInfoOnlyOnceEnabled() {
        LT.setActiveLogger(application);
        // Performance messages are dropped until enablePerformanceLogs is called, so only "after"
        // is recorded.
        LT.performanceInfo("before");
        LT.enablePerformanceLogs();
        LT.performanceInfo("after");
        assertEquals(List.of("INFO after"), application.lines);
    }
}
