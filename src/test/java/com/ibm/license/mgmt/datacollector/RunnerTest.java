/*
 * Each test drives the tool's command-line entry point in a separate JVM through a ToolHome built
 * in a fresh JUnit temporary directory. A single XenServerStandIn serves every test; it is started
 * once for the class on a free port. Before each test the home gets a manager file named xen that
 * points at that server with the password secret. The tests then run commands and check several
 * results: exit codes, message ids in the merged console output, scan files in upload/, and the
 * files the tool rewrote in the home. The private helpers only forward to the ToolHome, passing
 * home-relative names.
 */
package com.ibm.license.mgmt.datacollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;
import com.ibm.ilmt.core.datacollector.dto.model.GuestLayer;
import com.ibm.ilmt.core.datacollector.dto.model.HostLayer;
import com.ibm.ilmt.core.datacollector.dto.resource.Parser;

import standin.XenServerStandIn;

/**
 * Runs the VM Manager Tool from its start, in a child JVM on a home made from vmmtool/,
 * against the XenServer stand-in.
 */
class RunnerTest {

    /**
     * Set once in startXen, before any makeHome call writes it into a manager URL, and shared by
     * every test of the class.
     */
    private static int xenPort;

    /**
     * Replaced before each test, so only the server's port carries over from one test to the next.
     */
    private ToolHome tool;

    /**
     * An instance field, so JUnit injects a new empty directory for each test; ToolHome relies on
     * that because its copy fails on existing files.
     */
    @TempDir
    Path home;

    @BeforeAll
    static void startXen() throws Exception {
        xenPort = ToolHome.freePort();
        // main runs in this JVM, and the tests can only start once it has returned, so it has to
        // leave the server listening and come back.
        XenServerStandIn.main(new String[] { Integer.toString(xenPort),
                Paths.get("src/test/resources/xen-inventory.json").toString() });
    }

    @BeforeEach
    void makeHome() throws Exception {
        tool = new ToolHome(home);
        // Every test starts from one valid manager; the tests that delete or overwrite this file
        // depend on it existing.
        writeXenConfig("xen", "secret");
    }

    private void writeXenConfig(String name, String password) throws IOException {
        tool.writeManager(name, "XEN_MANAGER", "http://127.0.0.1:" + xenPort, "root", password);
    }

    private void replace(Path file, String from, String to) throws IOException {
        // ToolHome.replace resolves names against the home, so the absolute path is turned into a
        // home-relative one; replace also fails the test if the text is absent.
        tool.replace(home.relativize(file).toString(), from, to);
    }

    private String read(String file) throws IOException {
        return tool.read(file);
    }

    private Process start(String... args) throws IOException {
        return tool.start(args);
    }

    private ToolHome.Run run(String... args) throws Exception {
        return tool.run(args);
    }

    private List<Path> scans() throws IOException {
        return tool.scans();
    }

    @Test
    void helpAndBadOptions() throws Exception {
        // Three outcomes are separated here. -help exits 0. An unknown option exits 4 with
        // CODSV0001E and the usage text. A missing certificate file also exits 4 but prints
        // CODSV0065E without usage, so the message is what tells the two failures apart.
        ToolHome.Run help = run("-help");
        assertEquals(0, help.exit, help.out);
        assertTrue(help.out.contains("-runonce"), help.out);
        ToolHome.Run bad = run("-bogus");
        assertEquals(4, bad.exit, bad.out);
        assertTrue(bad.out.contains("CODSV0001E") && bad.out.contains("Usage:"), bad.out);
        ToolHome.Run missing = run("-addcertificate", "alias", "nope.pem");
        assertEquals(4, missing.exit, missing.out);
        assertTrue(missing.out.contains("CODSV0065E") && !missing.out.contains("Usage:"), missing.out);
    }

    @Test
    void runonceWritesTheInventoryAndStatusShowsIt() throws Exception {
        ToolHome.Run run = run("-runonce");
        assertEquals(0, run.exit, run.out);
        assertTrue(run.out.contains("CODSV0001I"), run.out);
        List<Path> scans = scans();
        // One manager is configured, so exactly one scan file matching the scan name pattern is
        // expected.
        assertEquals(1, scans.size());
        CapacityReport report;
        try (InputStream in = new FileInputStream(scans.get(0).toFile())) {
            report = new Parser().unmarshallCapacityReport(in, true);
        }
        assertEquals("XEN_MANAGER", report.getVirtualTechnology());
        assertEquals("OK", report.getStatus().value());
        assertEquals(1, report.getHostLayer().size());
        HostLayer host = report.getHostLayer().get(0);
        assertEquals("2a5b3c4d-1111-4222-8333-444455556666", host.getUuid());
        assertEquals(8, host.getCoresCount());
        // Each guest becomes "uuid/vCPUs" and the list is sorted, so the comparison does not
        // depend on the order in the report.
        List<String> guests = host.getGuestLayer().stream().map(g -> g.getUuid() + "/" + g.getVpCount()).sorted()
                .collect(Collectors.toList());
        assertEquals(List.of("aaaa1111-2222-3333-4444-555566667777/2", "bbbb1111-2222-3333-4444-555566667777/4"),
                guests);
        // The run rewrites the manager file, replacing the plain password secret with a value
        // prefixed {aes}.
        assertTrue(read("config/vmmconf_xen.properties").contains("vmm_password={aes}"));

        // -status reports what the last run left: the OK status and the name of the manager file.
        ToolHome.Run status = run("-status");
        assertEquals(0, status.exit, status.out);
        assertTrue(status.out.contains("Status: OK") && status.out.contains("vmmconf_xen.properties"), status.out);
    }

    @Test
    void runonceWithoutManagersAndWithBadCredentials() throws Exception {
        // With the only manager file gone, -runonce exits 16 and prints CODUI0047I.
        Files.delete(home.resolve("config/vmmconf_xen.properties"));
        ToolHome.Run none = run("-runonce");
        assertEquals(16, none.exit, none.out);
        assertTrue(none.out.contains("CODUI0047I"), none.out);

        writeXenConfig("xen", "wrong");
        // A refused password is not an error exit: the run exits 0, logs CODVM0003E, and writes
        // the credential status into the scan and into what -status reads.
        ToolHome.Run bad = run("-runonce");
        assertEquals(0, bad.exit, bad.out);
        assertTrue(bad.out.contains("CODVM0003E"), bad.out);
        assertTrue(new String(Files.readAllBytes(scans().get(0)), StandardCharsets.UTF_8)
                .contains("<status>Invalid Credentials - attempting</status>"));
        assertTrue(run("-status").out.contains("Status: Invalid Credentials - attempting"));
    }

    @Test
    void testconnectionAllAndById() throws Exception {
        ToolHome.Run all = run("-testconnection");
        assertEquals(0, all.exit, all.out);
        assertTrue(all.out.contains("CODUI0046I"), all.out);
        // writeManager leaves vmm_id empty, so this relies on the earlier -testconnection having
        // written a number; if no digits follow vmm_id= the regex does not match and the whole
        // file text comes back unchanged.
        String id = read("config/vmmconf_xen.properties").replaceAll("(?s).*vmm_id=([0-9]+).*", "$1");
        assertEquals(0, run("-testconnection", id).exit);
        // An id with no matching manager file exits 10.
        assertEquals(10, run("-testconnection", "12345").exit);
    }

    @Test
    void serviceRunsAndTakesCommands() throws Exception {
        // Before -install, -testrunning exits 7 with CODSV0012I.
        ToolHome.Run notInstalled = run("-testrunning");
        assertEquals(7, notInstalled.exit, notInstalled.out);
        assertTrue(notInstalled.out.contains("CODSV0012I"), notInstalled.out);
        // ToolHome sets the service directory to the home, so -install writes vmmansrv.service
        // there and -remove deletes it.
        assertEquals(0, run("-install").exit);
        assertTrue(Files.exists(home.resolve("vmmansrv.service")));

        Process service = start("-run");
        try {
            ToolHome.Run running = null;
            // Polls up to 60 times with 500 ms between tries, about 30 s of sleeping plus the time
            // of each run, until the service answers; running is never null because the loop body
            // runs at least once.
            for (int i = 0; i < 60; i++) {
                running = run("-testrunning");
                if (running.exit == 0) {
                    break;
                }
                Thread.sleep(500);
            }
            assertEquals(0, running.exit, running.out);
            assertEquals(0, run("-reloadconfig").exit);

            Path json = home.resolve("config.json");
            // A JSON configuration with one manager, id 77, at the same server and password.
            // Reloading from it writes vmmconf_77.properties, drops the xen file, and stores the
            // main settings in vmmmainconf.properties.
            Files.write(json, Arrays.asList("{\"vmman_thread_pool_size\": 5, \"vmman_connection_time_out\": 60,",
                    "\"vmman_pooling_time_interval\": 60, \"vmman_uuid_filtering_enabled\": false,",
                    "\"vmman_transfer_period\": 30, \"vmman_max_subsequent_login_failures\": 3,",
                    "\"vmman_check_uniqueness_enabled\": true, \"vm_managers_list\": [{\"id\": 77,",
                    "\"url\": \"http://127.0.0.1:" + xenPort + "\", \"type\": 4, \"login\": \"root\",",
                    "\"password\": \"secret\", \"share_credentials\": false, \"protocol\": 0}]}"));
            ToolHome.Run reload = run("-reloadconfig", json.toString());
            assertEquals(0, reload.exit, reload.out);
            assertTrue(Files.exists(home.resolve("config/vmmconf_77.properties")));
            assertFalse(Files.exists(home.resolve("config/vmmconf_xen.properties")));
            assertTrue(read("config/vmmmainconf.properties").contains("vmman_pooling_time_interval=60"));

            // -stop asks the running service to end; waitFor then proves that the child JVM
            // actually exited within 60 s.
            ToolHome.Run stop = run("-stop");
            assertEquals(0, stop.exit, stop.out);
            assertTrue(service.waitFor(60, TimeUnit.SECONDS), "the service did not stop");
        } finally {
            // Runs even when an assertion fails, so the service JVM is not left behind; on a
            // process that has already exited it has no effect.
            service.destroyForcibly();
        }
        // With no service running, -stop still exits 0 but prints CODSV0040E.
        ToolHome.Run stopped = run("-stop");
        assertEquals(0, stopped.exit, stopped.out);
        assertTrue(stopped.out.contains("CODSV0040E"), stopped.out);
        assertEquals(0, run("-remove").exit);
        assertFalse(Files.exists(home.resolve("vmmansrv.service")));
    }

    @Test
    void keystoreAndPasswordCommands() throws Exception {
        // -passwd takes a manager file and a plain password and stores the password encrypted with
        // the {aes} prefix.
        ToolHome.Run passwd = run("-passwd", home.resolve("config/vmmconf_xen.properties").toString(), "secret");
        assertEquals(0, passwd.exit, passwd.out);
        String encrypted = read("config/vmmconf_xen.properties");
        assertTrue(encrypted.contains("vmm_password={aes}") && !encrypted.contains("vmm_password=secret"));

        Path cert = home.resolve("x.pem");
        // The JDK's own keytool creates a key pair in x.p12 and then exports its certificate as
        // PEM (-rfc) to x.pem; the exit codes are not checked, but waitFor makes sure each file is
        // written before the next step.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "x", "-keyalg", "RSA", "-dname", "CN=x", "-keystore", home.resolve("x.p12").toString(),
                "-storepass", "pass12", "-validity", "10").start();
        keytool.waitFor();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-exportcert", "-rfc", "-alias", "x",
                "-keystore", home.resolve("x.p12").toString(), "-storepass", "pass12", "-file", cert.toString())
                .start().waitFor();
        assertEquals(0, run("-addcertificate", "vcenter", cert.toString()).exit);
        // Adding a second certificate under the same alias exits 12 with CODSV0066E.
        ToolHome.Run again = run("-addcertificate", "vcenter", cert.toString());
        assertEquals(12, again.exit, again.out);
        assertTrue(again.out.contains("CODSV0066E"), again.out);

        Path password = home.resolve("pw.txt");
        // The password file is read as password=VALUE; a file without that key makes
        // -changeKeystorePassword exit 4.
        Files.write(password, List.of("password=NewPass1"));
        assertEquals(0, run("-changeKeystorePassword", password.toString()).exit);
        // After the change, the keystore password line in the main configuration is no longer
        // empty, judged on a line ending in \n.
        assertFalse(read("config/vmmmainconf.properties").contains("vmman_keystore_password=\n"));
        Files.write(password, List.of("nothing"));
        assertEquals(4, run("-changeKeystorePassword", password.toString()).exit);

        // The new key re-encrypts the stored manager password, so the file text differs from the
        // copy read after -passwd.
        assertEquals(0, run("-regenerateEncryptionKey").exit);
        assertNotEquals(encrypted, read("config/vmmconf_xen.properties"));
        // the keystore opens with the new password, and the re-encrypted password still logs in
        ToolHome.Run test = run("-testconnection");
        assertTrue(test.out.contains("CODUI0046I"), test.out);
    }

    @Test
    void upgradeAndDebugdata() throws Exception {
        // Removes the interface line; -upgrade has to put it back, with its comment block, after
        // vmm_type. The expected text joins lines with the platform separator because the upgrade
        // writes that.
        replace(home.resolve("config/vmmconf_xen.properties"), "vmm_communication_interface=WinRM\n", "");
        assertEquals(0, run("-upgrade").exit);
        assertTrue(read("config/vmmconf_xen.properties").contains("vmm_type=XEN_MANAGER"
                + System.lineSeparator() + System.lineSeparator() + "# The communication protocol for Microsoft"));

        Path password = home.resolve("pw.txt");
        // Gives the keystore password a value, so the check below shows that -debugdata blanks it.
        Files.write(password, List.of("password=NewPass1"));
        assertEquals(0, run("-changeKeystorePassword", password.toString()).exit);
        // a configuration edited by hand, with blanks around the separator
        replace(home.resolve("config/vmmconf_xen.properties"), "vmm_password=", "vmm_password = ");
        // -debugdata writes debugData.zip in the home. The archive must hold some collection.txt
        // and copies of both configuration files, with both passwords emptied, even when blanks
        // surround the =. It must also remove the debugData staging folder afterwards.
        ToolHome.Run debug = run("-debugdata");
        assertEquals(0, debug.exit, debug.out);
        try (ZipFile zip = new ZipFile(home.resolve("debugData.zip").toFile())) {
            assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith("/collection.txt")));
            String config = new String(zip.getInputStream(zip.getEntry("config/vmmconf_xen.properties"))
                    .readAllBytes(), StandardCharsets.UTF_8);
            // Either line ending is accepted for this file, while the main configuration is
            // checked against the platform separator.
            assertTrue(config.contains("vmm_password=\n") || config.contains("vmm_password=\r\n"), config);
            String main = new String(zip.getInputStream(zip.getEntry("config/vmmmainconf.properties"))
                    .readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(main.contains("vmman_keystore_password=" + System.lineSeparator()), main);
        }
        assertFalse(Files.exists(home.resolve("debugData")));
    }
}
