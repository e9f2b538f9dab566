/*
 * Starts CmdMessagePrinter's main in a child JVM on this JVM's classpath, passing a bundle name
 * and a message id, then checks the exit code and standard output. Standard error is discarded, so
 * only the printed message is compared.
 */
package com.ibm.license.mgmt.util.message.edi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * CmdMessagePrinter run from its main in a child JVM on the tool's message bundle.
 */
class CmdMessagePrinterTest {

    /** @return the exit code, then the standard output */
    private static String[] run(String... args) throws Exception {
        // Four fixed slots (java, -cp, classpath, class name) come before the caller's arguments.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = CmdMessagePrinter.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new String[] {String.valueOf(p.exitValue()), out};
    }

    @Test
    void printsAMessageOfTheBundleByItsId() throws Exception {
        String[] result = run("commands", "CODVM0003E");
        assertEquals("0", result[0]);
        // Carriage returns are removed and trailing newlines are collapsed to one, so the check
        // holds on any platform; the message is expected after a leading blank line.
        assertEquals("\nCODVM0003E: The VM manager refused the credentials.\n", result[1].replace("\r", "").replaceAll("\n+$", "\n"));
    }

    @Test
    void anUnknownIdIsPrintedWithoutTextAndAMissingBundleFails() throws Exception {
        String[] unknown = run("commands", "CODZZ9999E");
        assertEquals("0", unknown[0]);
        assertTrue(unknown[1].startsWith("\nCODZZ9999E: "), unknown[1]);
        // An unknown id still exits 0 with an empty text, whereas an unknown bundle makes the
        // program exit 1.
        assertEquals("1", run("nosuchbundle", "CODVM0003E")[0]);
    }
}
