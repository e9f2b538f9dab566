/*
 * Covers the PVU table import and the capacity scan import for several platform families, with
 * results read back from the adm tables. hostWithPvuTable migrates the database, imports the table
 * and merges six computers. Their ids 101 to 106 follow the order of the names array. The tests
 * then upload zipped scans for those ids and query the resulting node layers, measures and PVU per
 * core through the small query helpers. Scan archives are named after an epoch second, which the
 * import compares with earlier scans and with the current time.
 */
package com.ibm.ilmt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PVU table import and the capacity-scan import of each platform family, run by the host
 * example on the server's computers.
 */
class CapacityScanTest {

    /**
     * The path is made absolute because the child JVM runs with the host folder as its working
     * directory, where a relative path would not resolve.
     */
    private static final String PVU_TABLE = Paths.get("src/test/resources/ilmt/pvu-table.xml").toAbsolutePath().toString();

    /**
     * The pvutable command must succeed before computers are added, so every test starts with the
     * table's processor types and value units in place.
     */
    private static IlmtHost hostWithPvuTable(Path dir) throws Exception {
        IlmtHost host = new IlmtHost(dir);
        host.run("migrate");
        assertTrue(host.run("pvutable", PVU_TABLE).contains("PVU table imported"));
        StringBuilder computers = new StringBuilder();
        String[] names = { "web01", "win01", "aix01", "sol01", "zone01", "zlinux01" };
        for (int i = 0; i < names.length; i++) {
            // Ids are 101 + i, so web01 is 101, win01 is 102, aix01 is 103, sol01 is 104, zone01
            // is 105 and zlinux01 is 106, matching the scans below.
            host.sql("insert into sam.computers (id, created_at, last_seen, hostname) values (" + (101 + i)
                    + ", '2026-01-05 10:00:00', '2026-12-01 08:00:00', '" + names[i] + "')");
        }
        // Copies the sam.computers rows into adm.computer_hw, which the helper queries join on to
        // reach each agent's node.
        host.run("mergecomputers");
        return host;
    }

    /** @return the layers of the agent's node, each as "type:name", from the node down */
    private static List<List<String>> layers(IlmtHost host, int agent) throws Exception {
        // Each row is [type, layer_name]. Ordering by depth puts the node (depth 0) first; the id
        // breaks ties among layers of equal depth.
        return host.query("select v.type, v.layer_name from adm.vm v join adm.computer_hw c on c.node_id = v.node_id"
                + " where c.computer_id = " + agent + " order by v.depth, v.id");
    }

    /** @return the quantity of a metric on the agent's current layer, or of its node when node is set */
    private static String measure(IlmtHost host, int agent, int metric, boolean node) throws Exception {
        // With node set, the target is the node's depth-0 layer; otherwise it is the layer the
        // agent is currently related to, meaning its relation's end_time is still in the future.
        String target = node ? "select v.id from adm.vm v join adm.computer_hw c on c.node_id = v.node_id"
                + " where c.computer_id = " + agent + " and v.depth = 0"
                : "select vm_id from adm.agt_vm_rel where agent_id = " + agent + " and end_time > current timestamp";
        // get(0) throws when no current measure exists, which fails the calling test rather than
        // returning null.
        return host.query("select quantity from adm.measure where metric_id = " + metric + " and target_id in (" + target
                + ") and end_time > current timestamp").get(0).get(0);
    }

    private static String pvu(IlmtHost host, int agent) throws Exception {
        // The PVU per core comes from the node the agent's computer sits on, so agents sharing a
        // node get the same value.
        return host.query("select r.pvu from adm.server_coretype_rel_current r join adm.computer_hw c on c.node_id = r.node_id"
                + " where c.computer_id = " + agent).get(0).get(0);
    }

    @Test
    void pvuTableImportKeepsProcessorIdsAndRefusesInvalidOrOlderTables(@TempDir Path dir) throws Exception {
        IlmtHost host = hostWithPvuTable(dir);
        // The count of vut rows and the version stored in ibm.control both come from the imported
        // table file.
        assertEquals(List.of(List.of("8", "2026-06-01")),
                host.query("select count(*), (select value from ibm.control where name = 'VUT_VERSION') from adm.vut"));
        assertEquals(List.of(List.of("1", "UNK", "100")), host.query("select p.id, p.vendor_int_value, v.value_units"
                + " from adm.vut v join adm.processor_type p on p.id = v.processor_type_id where v.id = 1"));
        // Processor type ids are captured before re-importing the same file, so the next two
        // assertions show that nothing is added or renumbered.
        List<List<String>> ids = host.query("select id, brand_int_value from adm.processor_type order by id");
        assertTrue(host.run("pvutable", PVU_TABLE).contains("0 new processor types"));
        assertEquals(ids, host.query("select id, brand_int_value from adm.processor_type order by id"));

        Path invalid = dir.resolve("invalid.xml");
        // Removing one value-units element makes the file invalid, and the import must fail with
        // exit code 1 and this message code.
        Files.writeString(invalid, Files.readString(Paths.get(PVU_TABLE)).replace("<Value-units>70</Value-units>", ""));
        assertTrue(host.fail("pvutable", invalid.toString()).contains("CODDB2130E"));
        Path older = dir.resolve("older.xml");
        // The same table with an older tableversion attribute is refused, because the stored
        // version is newer.
        Files.writeString(older, Files.readString(Paths.get(PVU_TABLE)).replace("tableversion=\"2026-06-01\"",
                "tableversion=\"2025-01-01\""));
        assertTrue(host.fail("pvutable", older.toString()).contains("CODDB2132E"));
    }

    @Test
    void capacityScansOfEachPlatformGiveTheirNodesLayersCoresAndPvu(@TempDir Path dir) throws Exception {
        IlmtHost host = hostWithPvuTable(dir);
        // Scans are stamped an hour in the past, so the import accepts them as neither stale nor
        // in the future.
        long hourAgo = System.currentTimeMillis() / 1000 - 3600;
        String[][] scans = { { "101", "x86-guest" }, { "102", "windows" }, { "103", "aix-lpar" },
                { "104", "solaris-global" }, { "105", "solaris-zone" }, { "106", "zlinux-zvm" } };
        for (String[] scan : scans) {
            String out = host.run("capacityscan", scan[0], host.scanArchive(scan[1], hourAgo).toString());
            assertTrue(out.contains("Capacity scans imported: 1, failed: 0"), out);
        }

        // a VMware guest with no VM manager: a node of its own, priced as a Xeon of 8 sockets
        assertEquals(List.of(List.of("0", "TLM_VM_564d8e3a-4b2c-1d0e-5f6a-7b8c9d0e1f20")), layers(host, 101));
        assertEquals("120", pvu(host, 101));
        assertEquals("200", measure(host, 101, 13, false));
        // a physical Xeon server of 2 sockets
        assertEquals(List.of(List.of("0", "7XK9S93")), layers(host, 102));
        assertEquals("3200", measure(host, 102, 12, true));
        assertEquals("70", pvu(host, 102));
        // an AIX LPAR in a shared pool; tlmsubcapacity.cfg gives the node's cores and sockets
        assertEquals(List.of(List.of("0", "78ABCDE"), List.of("1", "0"), List.of("4", "1"), List.of("2", "5")), layers(host, 103));
        assertEquals("2000", measure(host, 103, 12, true));
        assertEquals("300", measure(host, 103, 7, true));
        assertEquals("200", measure(host, 103, 12, false));
        assertEquals("120", pvu(host, 103));
        // a Solaris global zone and a local zone on one node
        assertEquals(List.of(List.of("0", "2258776771"), List.of("2", "global"), List.of("2", "appzone")), layers(host, 105), host.query("select computer_id, node_id from adm.computer_hw") + " " + host.query("select * from adm.agt_vm_rel") + host.query("select id,node_id,layer_name from adm.vm"));
        assertEquals("400", measure(host, 105, 12, false));
        // Agent 104 holds the global zone, and its PVU is read from the node it shares with zone
        // 105.
        assertEquals("100", pvu(host, 104));
        // a z/VM guest in an LPAR
        assertEquals(List.of(List.of("0", "00000000000A1B2C"), List.of("2", "LP01"), List.of("3", "LNXGST01")), layers(host, 106));
        assertEquals("200", measure(host, 106, 12, false));
        assertEquals("120", pvu(host, 106));
    }

    @Test
    void oldFutureAndWronglyPackedScansAreNotImported(@TempDir Path dir) throws Exception {
        IlmtHost host = hostWithPvuTable(dir);
        long hourAgo = System.currentTimeMillis() / 1000 - 3600;
        assertTrue(host.run("capacityscan", "102", host.scanArchive("windows", hourAgo).toString())
                .contains("imported: 1, failed: 0"));
        // A scan 60 seconds older than the one already imported for computer 102 is skipped
        // without counting as failed.
        assertTrue(host.run("capacityscan", "102", host.scanArchive("windows", hourAgo - 60).toString())
                .contains("imported: 0, failed: 0"));
        // A scan stamped two days ahead is also skipped, so the three runs leave a single node.
        assertTrue(host.run("capacityscan", "102", host.scanArchive("windows", hourAgo + 2 * 86400).toString())
                .contains("imported: 0, failed: 0"));
        assertEquals(List.of(List.of("1")), host.query("select count(*) from adm.node"));

        // The archive is stamped newer than the imported one, so the .rar name is the only reason
        // it can be refused.
        Path rar = Files.copy(host.scanArchive("windows", hourAgo + 60), dir.resolve("scan.rar"));
        assertTrue(host.fail("capacityscan", "102", rar.toString()).contains("CODIF8148E"));
    }
}
