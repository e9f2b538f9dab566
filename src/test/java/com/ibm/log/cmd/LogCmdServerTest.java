/*
 * Starts the LogManager with jlog.logCmdPort set, so its command server listens on that port, then
 * sends text commands over sockets and checks both the replies and the live logger. The manager is
 * built from an in-memory property store holding one logger with one memory handler. After each
 * test the manager is deleted and the property cleared so the next test starts from scratch.
 */
package com.ibm.log.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.log.BasicLogger;
import com.ibm.log.MemoryHandler;
import com.ibm.log.mgr.LogManager;
import com.ibm.log.mgr.PropertyDataStore;

class LogCmdServerTest {

    /**
     * One logger whose only listener is a MemoryHandler with a queue capacity of 5.
     */
    private static final String CONFIG = String.join("\n",
            "logger.app.className=com.ibm.log.BasicLogger",
            "logger.app.listenerNames=handler.memory",
            "handler.memory.className=com.ibm.log.MemoryHandler",
            "handler.memory.queueCapacity=5");

    @AfterEach
    void stop() {
        LogManager.deleteManager();
        System.clearProperty("jlog.logCmdPort");
    }

    /**
     * Uses one connection per command; the server is expected to echo the command as the first
     * line, and the remaining lines are read until the server closes the connection.
     */
    private static String send(int port, String command) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(command + "\n");
            out.flush();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            assertEquals(command, in.readLine());
            return in.lines().collect(Collectors.joining("\n"));
        }
    }

    @Test
    void listAndSetChangeTheLiveLogger() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        System.setProperty("jlog.logCmdPort", Integer.toString(port));
        LogManager mgr = LogManager.getManager(
                new PropertyDataStore(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.ISO_8859_1))));
        BasicLogger logger = (BasicLogger) mgr.getLogger("logger.app");
        MemoryHandler memory = (MemoryHandler) logger.getLogEventListeners()[0];
        // getObject is expected to hand out the same handler instance the logger holds; the
        // reference is then given back with returnObject.
        assertSame(memory, mgr.getObject("handler.memory"));
        mgr.returnObject(memory);

        // The listing is expected to start with "/" and then give the configured names in sorted
        // order.
        assertEquals("/\nhandler.memory\nlogger.app", send(port, "list"));
        assertTrue(send(port, "list logger.nothing").startsWith("CJL0028I"));
        assertTrue(send(port, "config logger.app").contains("listenerNames=handler.memory"));

        logger.text("before");
        // The set command changes the running logger, so "before" is queued and "after" is
        // dropped, leaving a queue count of 1.
        assertTrue(send(port, "set logger.app logging=false").contains("logging=false"));
        assertFalse(logger.isLogging());
        logger.text("after");
        assertEquals(1, memory.getQueueCount());

        // A missing key, save, an unknown command and help are each expected to answer with their
        // own message code.
        assertTrue(send(port, "remove logger.app nokey").startsWith("CJL0029I"));
        assertTrue(send(port, "save").startsWith("CJL0048W"));
        assertTrue(send(port, "frobnicate").startsWith("CJL0026E"));
        assertTrue(send(port, "help").startsWith("CJL0037I"));
    }
}
