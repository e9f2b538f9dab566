/*
 * Imports VM manager reports for computer 101 after its capacity scan has created its node and
 * guest layer. upload zips a report under names carrying an order number and an epoch second.
 * report fills the report template so the agent's guest sits on host 1 or host 2. The test sends
 * reports at increasing times and checks that the guest's relation moves between hosts: each move
 * closes the old relation and opens a new one. A truncated report merges nothing and leaves the
 * relations as they were.
 */
package com.ibm.ilmt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * VM manager reports, as the VM Manager Tool writes them, merged by the host example into the
 * inventory that a capacity scan started.
 */
class VMManImportTest {

    /**
     * The same value follows TLM_VM_ in the layer that the x86-guest scan gives agent 101, which
     * is how a report's guest is matched to that agent.
     */
    private static final String GUEST = "564d8e3a-4b2c-1d0e-5f6a-7b8c9d0e1f20";

    /** Zips a report of the vCenter with the agent's guest on the given host, as the tool uploads it. */
    private static Path upload(Path dir, int order, long time, String report) throws Exception {
        // The order argument keeps each upload's file name distinct within dir, so a later upload
        // does not overwrite an earlier archive.
        Path zip = dir.resolve("201_vmman_scan_1_1_1_" + order + "_vmman.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // The entry name carries the report's epoch second, which matches the timestamp
            // written inside the report.
            out.putNextEntry(new ZipEntry("vmman_scan_7_" + time + ".xml"));
            out.write(report.getBytes("UTF-8"));
            out.closeEntry();
        }
        return zip;
    }

    private static String report(long time, int guestHost) throws Exception {
        // The guest is written into host slot guestHost, and a different guid into the other slot,
        // 3 - guestHost. For example, guestHost 2 puts GUEST in %GUEST1_HOST2% and the other guid
        // in %GUEST1_HOST1%.
        return Files.readString(Paths.get("src/test/resources/ilmt/vmman/vcenter-report.xml")).replace("%ID%", "7")
                .replace("%TIMESTAMP%", Instant.ofEpochSecond(time).toString())
                .replace("%GUEST1_HOST" + guestHost + "%", GUEST)
                .replace("%GUEST1_HOST" + (3 - guestHost) + "%", "420a0000-0000-4000-8000-000000000009");
    }

    @Test
    void reportsMoveTheAgentsGuestOntoItsHostAndBetweenHosts(@TempDir Path dir) throws Exception {
        IlmtHost host = new IlmtHost(dir);
        host.run("migrate");
        host.run("pvutable", Paths.get("src/test/resources/ilmt/pvu-table.xml").toAbsolutePath().toString());
        // Computer 201 is the VM Manager Tool's own computer, and the vmman command below is run
        // with its id.
        host.sql("insert into sam.computers (id, created_at, last_seen, hostname) values (101, '2026-01-05 10:00:00', '2026-12-01 08:00:00', 'web01')",
                "insert into sam.computers (id, created_at, last_seen, hostname) values (201, '2026-01-05 10:00:00', '2026-12-01 08:00:00', 'vmmtool')");
        host.run("mergecomputers");
        long now = System.currentTimeMillis() / 1000;
        // The scan is taken an hour ago, so every report below comes after it.
        host.run("capacityscan", "101", host.scanArchive("x86-guest", now - 3600).toString());

        String out = host.run("vmman", "201", upload(dir, 1, now - 1800, report(now - 1800, 1)).toString());
        assertTrue(out.contains("VM manager reports merged: 1"), out);
        // the host of the agent's guest: a node in the cluster, its layer, its cores; the guest's layer below it
        assertEquals(List.of(List.of("SVC-1", "7")), host.query("select n.name, m.vmmanager_remote_id from adm.node n"
                + " join sam.vm_managers m on m.id = n.vm_manager_id"));
        assertEquals(List.of(List.of("DC1/Cluster1", "SVC-1")), host.query("select c.name, n.name from adm.cluster c"
                + " join adm.node_clust_rel r on r.cluster_id = c.id join adm.node n on n.id = r.node_id"));
        // The quantity of metric 12 is read on the layer named by the host's identifier from the
        // report.
        assertEquals(List.of(List.of("4000")), host.query("select m.quantity from adm.measure m join adm.vm v on v.id = m.target_id"
                + " where v.layer_name = '4c4c4544-0031-3010-8000-b1c04f000001' and m.metric_id = 12"));
        List<List<String>> current = host.query("select n.name, v.type, v.layer_name from adm.agt_vm_rel r"
                + " join adm.vm v on v.id = r.vm_id join adm.node n on n.id = v.node_id"
                + " where r.agent_id = 101 and r.end_time > current timestamp");
        // The agent's only current relation is now to a type 3 layer named GUEST on node SVC-1,
        // not to the node the scan created.
        assertEquals(List.of(List.of("SVC-1", "3", GUEST)), current);
        assertEquals(List.of(List.of("200")), host.query("select m.quantity from adm.measure m join adm.agt_vm_rel r"
                + " on r.vm_id = m.target_id where r.agent_id = 101 and r.end_time > current timestamp and m.metric_id = 13"));

        // a later report: the guest runs on the other host from then on
        host.run("vmman", "201", upload(dir, 2, now - 600, report(now - 600, 2)).toString());
        // H2 returns the boolean as "TRUE" or "FALSE". Ordering by start_time lists the closed
        // SVC-1 relation before the open SVC-2 one.
        List<List<String>> relations = host.query("select n.name, r.end_time > current timestamp from adm.agt_vm_rel r"
                + " join adm.vm v on v.id = r.vm_id join adm.node n on n.id = v.node_id where r.agent_id = 101 order by r.start_time");
        assertEquals(List.of(List.of("SVC-1", "FALSE"), List.of("SVC-2", "TRUE")), relations);

        // a broken report is not merged and changes nothing
        String broken = host.run("vmman", "201", upload(dir, 3, now - 300, report(now - 300, 1).substring(0, 900)).toString());
        assertTrue(broken.contains("VM manager reports merged: 0"), broken);
        assertEquals(relations, host.query("select n.name, r.end_time > current timestamp from adm.agt_vm_rel r"
                + " join adm.vm v on v.id = r.vm_id join adm.node n on n.id = v.node_id where r.agent_id = 101 order by r.start_time"));
    }
}
