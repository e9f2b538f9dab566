package com.ibm.log.samples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SampleTest {

    @TempDir
    Path dir;

    @Test
    void runUnderXvfbWritesItsLog() throws Exception {
        // xvfb-run -a picks a free display number, so the frame can show on a machine without a
        // screen.
        Process sample = com.ibm.log.ChildJvm.start(dir, List.of("xvfb-run", "-a"), List.of("-Djlog.noLogCmd=true"),
                SampleClicker.class.getName());
        // Leaves time for the virtual display to start plus the clicker's ten-second wait for the
        // frame.
        assertTrue(sample.waitFor(120, TimeUnit.SECONDS), "the sample did not finish");
        // Read before the exit check so a non-zero exit reports the child's console as the failure
        // message.
        String console = new String(Files.readAllBytes(dir.resolve("console.txt")), StandardCharsets.UTF_8);
        assertEquals(0, sample.exitValue(), console);

        String log = new String(Files.readAllBytes(dir.resolve("message.log")), StandardCharsets.UTF_8);
        // level and PD loggers, INFO and ERROR messages from the sample's message file
        assertTrue(log.contains("SMP0001I The sample server is starting."), log);
        assertFalse(log.contains("This message won't be logged."), log);
        // The thread name shows these messages were logged from the button handler on the event
        // dispatch thread.
        assertTrue(log.contains("com.ibm.log.samples.Sample methodName AWT-EventQueue-0 SMP0001I"), log);
        assertTrue(log.contains("com.ibm.log.samples.Sample logSample AWT-EventQueue-0 This is an example of trace."), log);
        // the type logger through the filter of mask 198 (WARN, ERROR, ENTRY, EXIT)
        assertTrue(log.contains("Entry, parm 1 = This is a test, parm 2 = 5"), log);
        assertTrue(log.contains("Exit, return value = true"), log);
        assertFalse(log.contains("Stack trace"), log);
        // the memory handler dumped its last 7 of 9 events to the console
        assertTrue(console.contains("Circular test 8") && console.contains("Circular test 2"), console);
        // Numbering the nine events 0 to 8, the last seven are 2 to 8, so 1 must be absent.
        assertFalse(console.contains("Circular test 1"), console);
        // the Log Manager part: loggers built from DataStore.properties
        assertTrue(console.contains("Demonstration of a logger built from an ancestor's configuration."), console);
        assertTrue(console.contains("Exit, return value = 999"), console);
    }
}
