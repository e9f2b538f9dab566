/*
 * Drives ILMT core through IlmtHost commands, each on a temporary database folder, and checks both
 * the printed output and the tables through SQL queries. The migration test runs migrate twice,
 * then copies the shipped schema folder into the temp folder, adds migration files there and
 * points -Dilmt.schema at it, first to see an upgrade and then a failing migration. The other host
 * tests seed rows with host.sql before running settings or mergecomputers. Each test that uses the
 * database builds its own IlmtHost over its own @TempDir, so no rows pass from one test to
 * another.
 */
package com.ibm.ilmt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import javax.naming.Context;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import standin.db2.Db2InitialContextFactory;

/**
 * ILMT core's schema migrations, settings and computer merge, run by the host example on the
 * DB2 stand-in.
 */
class ILMTCoreTest {

    @Test
    void migrateBuildsTheSchemasOnceThenAppliesAnAddedMigration(@TempDir Path dir) throws Exception {
        IlmtHost host = new IlmtHost(dir);
        String first = host.run("migrate");
        assertTrue(first.contains("Begin initialize db for: ibm") && first.contains("Begin initialize db for: adm"), first);
        assertTrue(first.contains("Schema current: true"), first);
        String status = host.run("status");
        assertTrue(status.contains("ILMT core 9.2.0-1") && status.contains("Schema current: true"), status);
        // The schemas are already current, so nothing is initialized again and no "Begin" line may
        // appear.
        String second = host.run("migrate");
        assertFalse(second.contains("Begin"), second);

        // a later release adds a migration file to the core folder
        Path schema = dir.resolve("schema");
        // A relative path resolves against the working directory, so the test must run from the
        // project root.
        Path shipped = Paths.get("src/main/resources/ilmt-schema");
        try (Stream<Path> files = Files.walk(shipped)) {
            // Casting the method reference to Iterable lets the stream drive a for-each.
            // Files.walk visits a directory before its entries, so createDirectories runs before
            // any copy into that directory.
            for (Path p : (Iterable<Path>) files::iterator) {
                // Relativizing and then resolving the string rebuilds the same layout under
                // schema. The walk's root gives an empty relative path, which maps to schema
                // itself.
                Path to = schema.resolve(shipped.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        // The numeric prefix sorts after the shipped 1765411200 migration, which gives the order
        // that the filename query below expects.
        Files.writeString(schema.resolve("core/migrate/1800000000_node_note.sql"),
                "-- a note on each node's row\n/** set by the user, none by default */\n"
                        + "alter table adm.node add column note varchar(64) default 'none';\n");
        String[] options = { "-Dilmt.schema=" + schema };
        // The new file is not applied yet, so status must report the schema as not current.
        assertTrue(host.run(options, 0, "status").contains("Schema current: false"));
        String upgrade = host.run(options, 0, "migrate");
        assertTrue(upgrade.contains("Finished applying migration: 1800000000_node_note.sql"), upgrade);
        assertTrue(upgrade.contains("Schema current: true"), upgrade);
        // The database keeps unquoted names in upper case, hence ADM, NODE and NOTE. A count of 1
        // means the new column exists.
        assertEquals("1", host.query("select count(*) from information_schema.columns where table_schema = 'ADM'"
                + " and table_name = 'NODE' and column_name = 'NOTE'").get(0).get(0));
        // The table records one row per applied file, in filename order.
        assertEquals(List.of(List.of("1765411200_ilmt_core_schema.sql"), List.of("1800000000_node_note.sql")),
                host.query("select filename from adm.schema_migrations order by filename"));

        // a migration that fails reaches the host with the database's error as its cause
        Files.writeString(schema.resolve("core/migrate/1800000001_bad.sql"), "alter table adm.no_such add column x int;\n");
        // On an IBMSlmException, ILMTHost.main prints "Failed:" and then the stack trace, so the
        // search for the database error's cause starts at that marker.
        String failed = host.run(options, 1, "migrate");
        assertTrue(failed.substring(failed.indexOf("Failed:")).contains("Caused by: org.h2"), failed);
    }

    @Test
    void settingsRetagServersAndSetThePvuOfUnknownProcessors(@TempDir Path dir) throws Exception {
        IlmtHost host = new IlmtHost(dir);
        host.run("migrate");
        // Node 1 has no vm_manager_id and node 2 has 7, so each gets a different template. Node 3
        // has no hardware fields. The vut row's date range makes 70 the PVU rate that the settings
        // command applies.
        host.sql("insert into adm.node (id, tag, name, hardware_manufacturer, hardware_type, hostname, hash)"
                + " values (1, 'old', 'SN-1', 'IBM', '9117', 'aix1.example', 'h1')",
                "insert into adm.node (id, tag, name, hardware_manufacturer, hardware_type, hostname, hash, vm_manager_id)"
                        + " values (2, 'old', 'SN-2', 'Dell', 'R740', 'esx2.example', 'h2', 7)",
                "insert into adm.node (id, tag, name, hash) values (3, 'TLM_VM_x', 'TLM_VM_x', 'h3')",
                "insert into adm.vut (id, processor_type_id, value_units, start_date, end_date)"
                        + " values (1, 1, 70, '2000-01-01 00:00:00', '9999-12-31 23:59:59.997')");
        // Traced: node 1 takes its manufacturer and name ("IBM SN-1"), node 2 takes its hostname
        // and id ("esx2.example (2)"), and node 3 keeps "TLM_VM_x".
        String out = host.run("settings", "standaloneServerTagTemplate=%VENDOR %SERIAL_NUMBER",
                "managedServerTagTemplate=%HOSTNAME (%ID)");
        assertTrue(out.contains("Changing the default PVU per core for unknown/unmatched processors into 70"), out);
        assertEquals(List.of(List.of("IBM SN-1"), List.of("esx2.example (2)"), List.of("TLM_VM_x")),
                host.query("select tag from adm.node order by id"));

        // a template with a placeholder it does not know is refused and changes no tag
        String bad = host.fail("settings", "standaloneServerTagTemplate=%OWNER");
        assertTrue(bad.contains("CODIF2017E"), bad);
        assertEquals("IBM SN-1", host.query("select tag from adm.node where id = 1").get(0).get(0));
    }

    @Test
    void mergecomputersCopiesTheHostsComputersAndTheirDeletion(@TempDir Path dir) throws Exception {
        IlmtHost host = new IlmtHost(dir);
        host.run("migrate");
        host.sql("insert into sam.computers (id, created_at, last_seen, hostname, ip, os_full_name) values"
                + " (101, '2026-01-05 10:00:00', '2026-12-01 08:00:00', 'web01', '10.0.0.1', 'RHEL 9')",
                "insert into sam.computers (id, created_at, last_seen, hostname, ip, os_full_name) values"
                        + " (102, '2026-02-01 10:00:00', '2026-12-02 08:00:00', 'db01', '10.0.0.2', 'Windows Server 2022')");
        assertTrue(host.run("mergecomputers").contains("Computers merged"));
        // The first merge copies each computer's id into computer_id, with deleted 0.
        assertEquals(List.of(List.of("101", "web01", "10.0.0.1", "RHEL 9", "0"),
                List.of("102", "db01", "10.0.0.2", "Windows Server 2022", "0")),
                host.query("select computer_id, hostname, ip, os_full_name, deleted from adm.computer_hw order by 1"));

        // One computer is flagged deleted in the host table and the other is renamed and seen
        // later, to check that a second merge carries both changes over.
        host.sql("update sam.computers set deleted = 1 where id = 102",
                "update sam.computers set hostname = 'web01b', last_seen = '2026-12-09 08:00:00' where id = 101");
        host.run("mergecomputers");
        // Still two rows: the second merge updates the existing rows instead of adding new ones,
        // and keeps last_seen of the deleted computer.
        assertEquals(List.of(List.of("web01b", "0", "2026-12-09 08:00:00"), List.of("db01", "1", "2026-12-02 08:00:00")),
                host.query("select hostname, deleted, last_seen from adm.computer_hw order by computer_id"));
    }

    @Test
    void apiRefusesAnUnknownDataSourceAndLeavesAThreadNeverRenamed() {
        // Setting this property makes JNDI lookups go through Db2InitialContextFactory. Nothing is
        // bound as jdbc/none in this test, so setup must raise IBMSlmException.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Db2InitialContextFactory.class.getName());
        assertThrows(IBMSlmException.class, () -> ILMTCore.setupDatabaseJNDIString("jdbc/none"));

        // The thread was never marked as an import thread, so clearing the flag must leave its
        // name as it was.
        String name = Thread.currentThread().getName();
        ILMTCore.setInImportThread(false);
        assertEquals(name, Thread.currentThread().getName());
    }
}
