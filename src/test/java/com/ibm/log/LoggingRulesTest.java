/*
 * Tests the logging classes inside the test JVM: type-mask and level filtering, a thread handler
 * with no queue room, three formatters rendering one event, message-catalog fallback, and
 * reloading a file-backed store. Each test wires loggers to listeners with addLogEventListener and
 * asserts on what reaches a collecting handler. The last test sets a system property and clears it
 * in a finally block, so later tests do not read from the temporary directory.
 */
package com.ibm.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.log.mgr.ReloadableFileDataStore;
import com.ibm.log.util.MessageCatalog;

class LoggingRulesTest {

    /** Keeps the events it is given. */
    static class Keeper extends Handler {
        /**
         * Events arrive in write order, and the assertions index into this list, so the order of
         * the logging calls in a test matters.
         */
        final List<LogEvent> events = new ArrayList<>();

        @Override
        public void write(LogEvent event) {
            events.add(event);
        }
    }

    @Test
    void typeAndLevelFiltering() {
        AnyTypeFilter filter = new AnyTypeFilter();
        // The mask is the bitwise OR of two types; the test expects ERROR | PERF to pass because
        // it shares the ERROR bit, and INFO to be dropped because it shares none.
        filter.setMask(Type.WARN | Type.ERROR);
        Keeper keeper = new Keeper();
        filter.addLogEventListener(keeper);
        TypeLogger typeLogger = new TypeLogger("types");
        typeLogger.addLogEventListener(filter);
        typeLogger.text(Type.ERROR | Type.PERF, "kept");
        typeLogger.text(Type.INFO, "dropped");
        // A BasicLogger's event carries no type, and the test expects the same filter to let it
        // through.
        BasicLogger basic = new BasicLogger("basic");
        basic.addLogEventListener(filter);
        basic.text("no type, kept");

        LevelLogger levels = new LevelLogger("levels");
        Properties config = new Properties();
        // An unknown level name is expected to leave the logger at INFO rather than fail.
        config.setProperty("level", "LOUD");
        levels.setConfig(config);
        assertEquals(Level.INFO, levels.getLevel());
        levels.addLogEventListener(keeper);
        // DEBUG_MIN is below INFO and WARN is above it, so only the WARN event should arrive;
        // after setLogging(false) even FATAL should be dropped, leaving three events in total.
        levels.text(Level.DEBUG_MIN, this, "m", "below INFO");
        levels.text(Level.WARN, "Cls", "m", "above INFO");
        levels.setLogging(false);
        levels.text(Level.FATAL, "Cls", "m", "logging off");

        List<String> texts = new ArrayList<>();
        keeper.events.forEach(e -> texts.add(e.getText()));
        assertEquals(List.of("kept", "no type, kept", "above INFO"), texts);
        // Index 2 is the WARN event from the level logger, since the two filtered events were
        // logged first.
        assertEquals("Cls", keeper.events.get(2).getLoggingClass());
    }

    @Test
    void threadHandlerWithNoQueueCapacityStillWritesTheEvent() {
        List<LogEvent> written = new ArrayList<>();
        ThreadHandler handler = new ThreadHandler("queued", true) {
            @Override
            public void write(LogEvent event) {
                written.add(event);
            }
        };
        // With a capacity of 0 the test still expects the event to reach write; the preemptive
        // timeout runs the block on another thread and aborts it if text or close hangs.
        handler.setQueueCapacity(0);
        BasicLogger logger = new BasicLogger("queued");
        logger.addLogEventListener(handler);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            logger.text("queued at capacity 0");
            // Closing is expected to hand over the queued event before returning, so the list is
            // filled when it is read below.
            handler.close();
        });
        assertEquals("queued at capacity 0", written.get(0).getText());
    }

    @Test
    void formattersWriteTheirRecords() {
        CorporateLevelLogger logger = new CorporateLevelLogger("corp");
        logger.setServer("host.example.org");
        logger.setLevel(Level.ALL);
        Keeper keeper = new Keeper();
        logger.addLogEventListener(keeper);
        // The text holds '<' and '&' so the XML formatter's escaping can be checked against the
        // plain formatters.
        logger.text(Level.WARN, "Cls", "run", "a < b & c");
        LogEvent event = keeper.events.get(0);

        String trace = new TraceFormatter().format(event);
        // Expected trace layout: nine digits, then class, method, current thread name and text,
        // separated by single spaces.
        assertTrue(trace.matches("\\d{9} Cls run " + Thread.currentThread().getName() + " a < b & c"), trace);

        String tivoli = new TivTraceFormatter().format(event);
        assertTrue(tivoli.startsWith("\036["), tivoli);
        // The Tivoli line is expected to carry only the host part before the first dot, while the
        // XML record below keeps the full server name.
        assertTrue(tivoli.contains("] - WARN  - host - "), tivoli);
        assertTrue(tivoli.endsWith(" - Cls.run - a < b & c" + System.lineSeparator()), tivoli);

        String xml = new PDXMLFormatter().format(event);
        assertTrue(xml.startsWith("<Message Severity=\"WARN\"><Time>"), xml);
        assertTrue(xml.contains("<Server>host.example.org</Server>"), xml);
        assertTrue(xml.endsWith("<Text>a &lt; b &amp; c</Text></Message>"), xml);

        // An event built from an exception alone is expected to print the exception's toString, a
        // line separator, then a stack frame of this test method.
        LogEvent failure = new LogEvent(Type.ERROR, new IllegalStateException("boom"));
        String text = new TraceFormatter().format(failure);
        assertTrue(text.contains(" java.lang.IllegalStateException: boom" + System.lineSeparator()
                + "\tat com.ibm.log.LoggingRulesTest.formattersWriteTheirRecords("), text);
    }

    @Test
    void messageCatalogFallsBackToEnglish() {
        // The German bundle has START_SERVER but not ERR_BAD_LEVEL, so the second lookup is
        // expected to fall back to the English text.
        MessageCatalog german = new MessageCatalog("com.ibm.log.util.Msgs", Locale.GERMAN);
        assertEquals("CJL0021I Der Socket-Server wird an Port 7 gestartet.",
                german.getMessage("START_SERVER", "7"));
        assertTrue(german.getMessage("ERR_BAD_LEVEL", "LOUD").startsWith(
                "CJL0049E The logging level LOUD is not valid."));
        assertTrue(new MessageCatalog("no.such.Bundle").getMessage("KEY", "x").startsWith(
                "CJL0002E The message file no.such.Bundle was not found."));
        // An event naming a key absent from the bundle is expected to be formatted as the CJL0004E
        // message instead of throwing.
        LogEvent event = new LogEvent(Type.INFO, "NO_KEY", "com.ibm.log.util.Msgs", new Object[] {"p"});
        assertTrue(new TraceFormatter().format(event).contains("CJL0004E Message key NO_KEY was not found"));
    }

    @Test
    void reloadableStoreReadsFromThePropertyFileDir(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("log.properties"), "logger.a.className=com.ibm.log.BasicLogger\n");
        System.setProperty("jlog.propertyFileDir", dir.toString());
        try {
            ReloadableFileDataStore store = new ReloadableFileDataStore("log.properties");
            // The file is rewritten after the store was built, so the new class name can appear
            // only if reloadFromFile reads it again; getConfig is expected to return the entries
            // with the "logger.a." prefix removed.
            Files.writeString(dir.resolve("log.properties"), "logger.a.className=com.ibm.log.LevelLogger\n");
            store.reloadFromFile();
            assertEquals("com.ibm.log.LevelLogger", store.getConfig("logger.a").getProperty("className"));
            assertFalse(store.containsConfig("logger.b"));
        } finally {
            System.clearProperty("jlog.propertyFileDir");
        }
    }
}
