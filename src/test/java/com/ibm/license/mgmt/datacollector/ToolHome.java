/*
 * Builds a tool home by copying the vmmtool/ tree into a given directory, then moves the RMI SSL
 * port of that copy to a free port. start launches Runner in a child JVM on the test classpath.
 * The child gets two system properties pointing both the home path and the service directory at
 * the copy, runs in the copy as its working directory, and receives any extra environment
 * variables. run waits for the child and returns its exit code and merged output. The remaining
 * helpers read, edit and write files by paths relative to the home.
 */
package com.ibm.license.mgmt.datacollector;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A home of the VM Manager Tool made from vmmtool/ in a temporary folder, and runs of the
 * tool from Runner.main in a child JVM on it.
 */
public final class ToolHome {

    /** Exit code and console text of one run. */
    public static class Run {
        public final int exit;
        /**
         * Holds standard output and standard error together, because start merges them.
         */
        public final String out;

        Run(int exit, String out) {
            this.exit = exit;
            this.out = out;
        }
    }

    public final Path home;

    /** Environment variables added to each run. */
    public final Map<String, String> environment = new HashMap<>();

    public ToolHome(Path home) throws IOException {
        this.home = home;
        // A relative path, so the tests have to run with the project folder as the working
        // directory.
        Path tool = Paths.get("vmmtool");
        try (Stream<Path> files = Files.walk(tool)) {
            // Files.walk lists a folder before its contents, so each directory is created before
            // any file is copied into it.
            for (Path p : files.collect(Collectors.toList())) {
                Path to = home.resolve(tool.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    // Files.copy without options fails if the target exists, so the home directory
                    // must start empty.
                    Files.copy(p, to);
                }
            }
        }
        // replace fails the test if the copied file no longer contains this exact default line.
        replace("config/vmmmainconf.properties", "vmman_rmi_ssl_port=9081", "vmman_rmi_ssl_port=" + freePort());
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system choose a port; the socket is closed on return, so the port is
        // only held while the method runs.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Writes config/vmmconf_NAME.properties. */
    public void writeManager(String name, String type, String url, String login, String password)
            throws IOException {
        // Files.write ends each line with the platform line separator and writes UTF-8; vmm_id is
        // left empty for the tool to fill in.
        Files.write(home.resolve("config/vmmconf_" + name + ".properties"),
                Arrays.asList("vmm_type=" + type, "vmm_communication_interface=WinRM", "vmm_url=" + url,
                        "vmm_login=" + login, "vmm_password=" + password, "vmm_communication_locked=false",
                        "vmm_cluster_info_with_shared_credentials=false", "vmm_id="),
                StandardCharsets.UTF_8);
    }

    public void replace(String file, String from, String to) throws IOException {
        String text = read(file);
        // String.replace changes every occurrence of from, not only the first.
        assertTrue(text.contains(from), file + " lacks " + from);
        // The text is written back byte for byte, so existing line endings are kept.
        Files.write(home.resolve(file), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    public String read(String file) throws IOException {
        return new String(Files.readAllBytes(home.resolve(file)), StandardCharsets.UTF_8);
    }

    public Process start(String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dcom.ibm.license.mgmt.datacollector.home.path=" + home,
                "-Dcom.ibm.license.mgmt.datacollector.service.dir=" + home,
                "-cp", System.getProperty("java.class.path"), Runner.class.getName()));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true);
        // These variables are added to the inherited environment and override any with the same
        // name.
        builder.environment().putAll(environment);
        return builder.start();
    }

    public Run run(String... args) throws Exception {
        Process process = start(args);
        // Output is read to end of stream before waitFor, so the child never blocks on a full
        // pipe; the 120 s limit applies only after the stream has closed.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        return new Run(process.exitValue(), out);
    }

    /** @return the scan files in upload/ */
    public List<Path> scans() throws IOException {
        try (Stream<Path> files = Files.list(home.resolve("upload"))) {
            // Matches names such as vmman_scan_1_1700000000.xml: digits, then exactly ten digits;
            // Files.list gives no particular order.
            return files.filter(p -> p.getFileName().toString().matches("vmman_scan_[0-9]+_[0-9]{10}\\.xml"))
                    .collect(Collectors.toList());
        }
    }
}
