/*
 * Tests Config.main as a command-line tool by writing a small configuration file, running main on
 * it and checking its printed text. The helper run writes the file, sends both standard output and
 * standard error into one buffer for the length of the call, and then restores them. One test
 * checks the parsed fields and which services survive the disabled mechanisms. The other checks
 * the messages for an unknown key, an unknown mechanism and a relative library path.
 */
package com.ibm.crypto.pkcs11impl.provider;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    /**
     * JUnit gives each test a fresh directory, so files from one test never reach another.
     */
    @TempDir
    Path dir;

    /** Runs Config.main on a file of the given lines; returns what it printed. */
    private String run(String... lines) throws Exception {
        Path file = dir.resolve("pkcs11.cfg");
        // Files.write truncates by default, so repeated calls in one test replace pkcs11.cfg
        // rather than append to it.
        Files.write(file, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (PrintStream capture = new PrintStream(printed, true, "UTF-8")) {
            System.setOut(capture);
            // Both streams go to the same buffer, so the assertions find a message whichever
            // stream Config prints it to.
            System.setErr(capture);
            Config.main(new String[] {file.toString()});
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // The capture stream is closed by this point, so all its output is in the buffer.
        return printed.toString("UTF-8");
    }

    @Test
    void mainPrintsTheParsedConfigurationAndServices() throws Exception {
        String out = run("# a test token",
                "name = TestToken",
                "library = /usr/lib/libtoken.so",
                "description = A test token",
                "slotlistindex = 2",
                "disabledmechanisms = {",
                "  CKM_DES3_KEY_GEN CKM_EC_KEY_PAIR_GEN",
                "}",
                "attributes(generate,CKO_SECRET_KEY,CKK_AES) = {",
                "  CKA_SENSITIVE = true",
                "  CKA_EXTRACTABLE = false",
                "}");
        assertTrue(out.contains("-TestToken A test token"), out);
        assertTrue(out.contains("library = /usr/lib/libtoken.so"), out);
        assertTrue(out.contains("slotindex = 2"), out);
        // The expected text puts ", " after every mechanism, including the last.
        assertTrue(out.contains("disabledMechanisms = CKM_DES3_KEY_GEN, CKM_EC_KEY_PAIR_GEN, "), out);
        assertTrue(out.contains("CKA_SENSITIVE = true") && out.contains("CKA_EXTRACTABLE = false"), out);
        // Config's test token offers RSA, DES3 and EC; the file disables DES3 keys and EC key pairs
        assertTrue(out.contains("Type:KeyPairGenerator\nAlgorithm:RSA\n"), out);
        assertTrue(out.contains("Type:Signature\nAlgorithm:SHA256withECDSA\n"), out);
        assertFalse(out.contains("Type:KeyGenerator\nAlgorithm:DESede\n"), out);
        assertFalse(out.contains("Type:KeyPairGenerator\nAlgorithm:EC\n"), out);
    }

    @Test
    void unknownKeysAndMechanismsAreRejected() throws Exception {
        // The bad key is the third line, so the message is expected to count lines from 1.
        String out = run("name = T", "library = /lib/x.so", "colour = blue");
        assertTrue(out.contains("Unexpected attribute found, please check your config file at line 3: \"colour = blue\""),
                out);
        out = run("name = T", "library = /lib/x.so", "enabledmechanisms = { CKM_FOO }");
        assertTrue(out.contains("Unexpected mechanism found: FOO"), out);
        out = run("name = T", "library = relative/x.so");
        assertTrue(out.contains("Absolute path required for library value"), out);
    }
}
