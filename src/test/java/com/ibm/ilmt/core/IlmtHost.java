package com.ibm.ilmt.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ILMTHost;

/**
 * Runs of the host example (standin.ILMTHost) in a child JVM on a database folder, and queries
 * of its database once the run is over.
 */
public final class IlmtHost {

    /**
     * The child JVM runs in this folder, and its database lives in db/ below it.
     */
    private final Path dir;

    /** The host's working folder, with the server's resources/ copied from ilmtcore/. */
    public IlmtHost(Path dir) throws IOException {
        this.dir = dir;
        // The relative path resolves against the test's working directory. Walk order puts each
        // directory before its files, so every copy has its parent.
        Path shipped = Paths.get("ilmtcore");
        try (Stream<Path> files = Files.walk(shipped)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = dir.resolve(shipped.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
    }

    /**
     * Zips the capacity scan of a platform (src/test/resources/ilmt/scans/PLATFORM: scan.xml and
     * the optional files beside it) as an agent uploads it, the scan named by the given time.
     */
    public Path scanArchive(String platform, long epochSeconds) throws IOException {
        // scan.xml is renamed after the time and the other files keep their names. Example:
        // ("x86-guest", 1700000000) writes x86-guest_1700000000.zip holding
        // tlm_hw_1_1700000000.xml. Files.list is flat, so only files directly in the folder are
        // zipped.
        Path source = Paths.get("src/test/resources/ilmt/scans", platform);
        Path zip = dir.resolve(platform + "_" + epochSeconds + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> files = Files.list(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = p.getFileName().toString();
                out.putNextEntry(new ZipEntry(name.equals("scan.xml") ? "tlm_hw_1_" + epochSeconds + ".xml" : name));
                out.write(Files.readAllBytes(p));
                out.closeEntry();
            }
        }
        return zip;
    }

    /** Runs a command; fails unless it ends with exit code 0. @return its console text */
    public String run(String... args) throws Exception {
        return run(new String[0], 0, args);
    }

    /** Runs a command that must fail with exit code 1. @return its console text */
    public String fail(String... args) throws Exception {
        return run(new String[0], 1, args);
    }

    /**
     * jvmOptions go before -cp, so they reach the JVM and not the program. The db folder is always
     * the program's first argument, followed by the command.
     */
    public String run(String[] jvmOptions, int exit, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"));
        command.addAll(Arrays.asList(jvmOptions));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), ILMTHost.class.getName(),
                dir.resolve("db").toString()));
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout and read to its end before waitFor. Reading first keeps the
        // child from blocking on a full pipe, so the 120-second limit only starts once its output
        // closes.
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        // On a wrong exit code, the console text becomes the failure message.
        assertTrue(p.exitValue() == exit, out);
        return out;
    }

    /** Writes a script of the host's own statements and runs it with the sql command. */
    public String sql(String... statements) throws Exception {
        Path file = Files.createTempFile(dir, "host", ".sql");
        // The statements are joined with ";\n", so the last one carries no terminator.
        Files.writeString(file, String.join(";\n", statements));
        return run("sql", file.toString());
    }

    /** @return the rows of a query, each as a list of the texts of its values */
    public List<List<String>> query(String sql) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        // Opens the same database file the child used, so call it only after a run has ended. With
        // NON_KEYWORDS=VALUE, VALUE is not treated as a keyword and columns of that name can be
        // named.
        try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + dir.resolve("db").toAbsolutePath()
                + "/ilmt;MODE=DB2;NON_KEYWORDS=VALUE", "db2admin", ""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                // JDBC columns are 1-based, and getString gives null for an SQL NULL.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
