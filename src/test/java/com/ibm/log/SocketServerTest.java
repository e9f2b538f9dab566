/*
 * Runs the socket server in a child JVM on a free port, sends it three serialized events and
 * checks the lines it writes to its file.
 */
package com.ibm.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocketServerTest {

    @TempDir
    Path dir;

    @Test
    void writesReceivedEventsToItsFile() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the probe socket is closed so the
        // child can bind to it.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Process server = ChildJvm.start(dir, List.of(), List.of(), "com.ibm.log.server.SocketServer",
                Integer.toString(port), "events.log");
        try {
            // CJL0022I, the message about the output file, is awaited as the sign that the server
            // has finished starting.
            String console = ChildJvm.await(dir.resolve("console.txt"), t -> t.contains("CJL0022I"), 20000);
            assertTrue(console.contains("CJL0021I Starting the Socket Server on port " + port), console);
            try (Socket socket = new Socket("127.0.0.1", port);
                    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
                // The three events cover a pattern with a parameter, a message key resolved from a
                // bundle, and an exception with its own text.
                out.writeObject(new LogEvent(Type.INFO, "disk {0} is full", new Object[] {"sda"}));
                out.writeObject(new LogEvent(Type.INFO, "OUTPUT_TO_FILE", "com.ibm.log.util.Msgs",
                        new Object[] {"x.log"}));
                out.writeObject(new LogEvent(Type.ERROR, new IllegalStateException("boom"), "failed"));
            }
            // The exception event is sent last, so "boom" appearing means all three have been
            // written.
            String log = ChildJvm.await(dir.resolve("events.log"), t -> t.contains("boom"), 20000);
            assertTrue(log.contains(" disk sda is full"), log);
            assertTrue(log.contains(" CJL0022I Sending output to the file x.log."), log);
            assertTrue(log.contains(" failed" + System.lineSeparator() + "java.lang.IllegalStateException: boom"), log);
        } finally {
            // The child is killed and awaited so it no longer holds files in the temporary
            // directory when that is deleted.
            server.destroyForcibly().waitFor();
        }
    }
}
