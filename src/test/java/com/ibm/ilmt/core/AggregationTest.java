package com.ibm.ilmt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The daily PVU aggregation, the aggregation tables of computer groups and the product bundle
 * import, run by the host example on inventory that capacity scans and the host's software
 * inventory make.
 */
class AggregationTest {

    /**
     * Dates are in UTC so that they agree with the UTC seconds that at() gives the scans.
     */
    static final LocalDate TODAY = LocalDate.now(ZoneOffset.UTC);
    static final LocalDate YESTERDAY = TODAY.minusDays(1);

    /**
     * The host has a migrated schema and the PVU table, computers 102 and 103, and groups 0 and 7.
     * mergecomputers runs after the computers are inserted.
     */
    static IlmtHost host(Path dir) throws Exception {
        IlmtHost host = new IlmtHost(dir);
        host.run("migrate");
        host.run("pvutable", Paths.get("src/test/resources/ilmt/pvu-table.xml").toAbsolutePath().toString());
        // the server's database is three days old; scans may come up to a week late
        host.run("settings", "maxWaitingForHardwareData=7");
        host.sql("update sam.database_info set created = '" + TODAY.minusDays(3) + "'",
                "insert into sam.computers (id, created_at, last_seen, hostname) values (102, '2026-01-05 10:00:00', '2026-12-01 08:00:00', 'win01')",
                "insert into sam.computers (id, created_at, last_seen, hostname) values (103, '2026-01-05 10:00:00', '2026-12-01 08:00:00', 'aix01')",
                "insert into sam.computer_groups (id, name, number_of_days_to_aggr, start_date) values (0, 'All Computers', 730, '2026-01-01')",
                "insert into sam.computer_groups (id, name, number_of_days_to_aggr, start_date) values (7, 'Production', 730, '2026-01-01')");
        host.run("mergecomputers");
        return host;
    }

    /**
     * Epoch seconds, not millis, as scanArchive takes them.
     */
    static long at(LocalDate day, int hour) {
        return day.atTime(hour, 0).toEpochSecond(ZoneOffset.UTC);
    }

    /**
     * Builds the row in group 0, with metric 5, bundle 0 and charged. The release is product +
     * 1000 and the component is product + 2000, so product 5003 has release 6003. Callers edit the
     * text by these substrings, so the column order must stay.
     */
    static String inventory(int id, int computer, int product, String start, String end) {
        return "insert into forlmt.software_inventory (id, computer_id, computer_group_id, product_id, release_id, metric_id,"
                + " bundle_id, is_charged, instance_hash, start_time, end_time, component_id) values (" + id + ", " + computer + ", 0, "
                + product + ", " + (product + 1000) + ", 5, 0, 1, 'i" + id + "', '" + start + "', '" + end + "', " + (product + 2000) + ")";
    }

    /** @return the product's PVUs of yesterday: full capacity, sub capacity */
    private static List<String> pvus(IlmtHost host, int product) throws Exception {
        return pvus(host, product, YESTERDAY);
    }

    /** @return the product's PVUs of the day: full capacity, sub capacity */
    private static List<String> pvus(IlmtHost host, int product, LocalDate day) throws Exception {
        // Each subquery picks the row whose span covers the day. Metric type 3 is full capacity
        // and 4 is sub capacity; sysdummy1 gives the single row.
        return host.query("select (select pvus from adm.aggr_metric_pvu where product_id = " + product
                + " and metric_type_id = 3 and start_time <= '" + day + "' and end_time >= '" + day + "'),"
                + " (select pvus from adm.aggr_metric_pvu where product_id = " + product + " and metric_type_id = 4"
                + " and start_time <= '" + day + "' and end_time >= '" + day + "') from sysibm.sysdummy1").get(0);
    }

    @Test
    void pvuHighWaterMarksOfPhysicalAndPartitionedServers(@TempDir Path dir) throws Exception {
        IlmtHost host = host(dir);
        host.run("capacityscan", "102", host.scanArchive("windows", at(YESTERDAY, 8)).toString());
        host.run("capacityscan", "103", host.scanArchive("aix-lpar", at(YESTERDAY, 8)).toString());
        // This end time marks an instance that is still running.
        String max = "9999-12-31 23:59:59.997";
        host.sql(inventory(1, 102, 5001, YESTERDAY + " 10:00:00", max),
                inventory(2, 103, 5002, YESTERDAY + " 10:00:00", max),
                inventory(3, 102, 5003, YESTERDAY + " 10:00:00", max),
                "insert into forlmt.excluded_targets (id, computer_id, release_id, reason, comment) values (1, 102, 6003, 6, 'test system')",
                inventory(4, 102, 5004, YESTERDAY + " 10:00:00", YESTERDAY + " 12:00:00"),
                inventory(5, 102, 5004, YESTERDAY + " 14:00:00", max));
        // Every test runs groups before aggregate.
        host.run("groups");
        // Aggregating up to today covers yesterday, the day the scans and instances start.
        host.run("aggregate", TODAY.toString());

        // a physical Xeon server of 32 cores at 70 PVU: full and sub capacity alike
        assertEquals(List.of("2240", "2240"), pvus(host, 5001));
        // an AIX LPAR of 2 cores on a node of 20 at 120 PVU: the LPAR caps the sub capacity
        assertEquals(List.of("2400", "240"), pvus(host, 5002));
        // an agent excluded for the release is not counted
        assertEquals(List.of("0"), host.query("select count(*) from adm.aggr_metric_pvu where product_id = 5003").get(0));
        // released and granted again within the day: the day's high-water mark, not twice
        assertEquals(List.of("2240", "2240"), pvus(host, 5004));
        // One node row for the two instances of 5004: 32 cores × 70 = 2240.
        assertEquals(List.of("32", "2240"), host.query("select cores, pvus from adm.aggr_node_details_pvu_sub where product_id = 5004").get(0));

        // a scan that comes late gives the LPAR 4 cores from before the product came: the day is aggregated again
        Path late = host.scanArchive("aix-lpar", at(YESTERDAY, 9));
        // A directory of its own, because rewrite keeps the archive's file name and would
        // otherwise write over the file it reads.
        Path lateDir = dir.resolve("late");
        Files.createDirectories(lateDir);
        host.run("capacityscan", "103", rewrite(late, lateDir).toString());
        host.run("aggregate", TODAY.toString());
        // The rescan raises the LPAR to 4 cores: 4 × 120 = 480 sub capacity, while the node's full
        // capacity stays 2400.
        assertEquals(List.of("2400", "480"), pvus(host, 5002));
    }

    /** The archive with the LPAR's capacity raised from 2 to 4 cores. */
    private static Path rewrite(Path zip, Path dir) throws Exception {
        // The name is kept so the rewritten archive looks like the same scan.
        Path out = dir.resolve(zip.getFileName());
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(Files.newInputStream(zip));
                java.util.zip.ZipOutputStream o = new java.util.zip.ZipOutputStream(Files.newOutputStream(out))) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;) {
                // Every entry is read whole and handled as UTF-8 text. Only the entry name is
                // copied into the new entry.
                String text = new String(in.readAllBytes(), "UTF-8");
                o.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                // Only this exact element is changed, so an archive without it is copied with
                // unchanged content.
                o.write(text.replace("<LparCapacityInCores>2</LparCapacityInCores>", "<LparCapacityInCores>4</LparCapacityInCores>")
                        .getBytes("UTF-8"));
                o.closeEntry();
            }
        }
        return out;
    }

    /**
     * The host's catalog of IBM Db2 under PVU, and a bundle file of the Cloud Pak for Data, which counts Db2 twice,
     * imported with the bundles command. @return the command's console text
     */
    static String importCloudPak(IlmtHost host, Path dir) throws Exception {
        // The bundle file names Db2 by the guid of title 5001, which must exist with the PVU
        // metric before the import.
        host.sql("insert into sam.publishers (id, guid, name, valid_to) values (1, 'b0000000-0000-4000-8000-000000000001', 'IBM', '9999-12-31 23:59:59.997')",
                "insert into forlmt.definition_sources_persistent_v (id, remote_id) values (9, 4)",
                "insert into forlmt.metrics (id, code_name) values (5, 'PROCESSOR_VALUE_UNIT')",
                "insert into sam.software_titles (id, guid, name, publisher_id) values (5001, '0f1e2d3c-0000-4000-8000-000000005001', 'IBM Db2', 1)",
                "insert into forlmt.products_metrics (product_id, metric_id) values (5001, 5)");
        Path file = dir.resolve("product_bundles.csv");
        Files.writeString(file, "CLOUDPAK,c0ffee00-0000-4000-8000-000000005100,IBM Cloud Pak for Data,PROCESSOR_VALUE_UNIT,"
                + "0f1e2d3c-0000-4000-8000-000000005001,PROCESSOR_VALUE_UNIT,1,2,D1ABCLL\n");
        return host.run("bundles", file.toString());
    }

    @Test
    void groupsGetTheirTablesAndBundleFilesTheirBundles(@TempDir Path dir) throws Exception {
        IlmtHost host = host(dir);
        host.sql("insert into sam.computer_groups (id, name, number_of_days_to_aggr, start_date) values (8, 'Test', 730, '2026-01-01')");
        // Groups 0 and 7 come from host(); 8 is added here.
        assertTrue(host.run("groups").contains("Aggregation groups made: [0, 7, 8]"));
        assertEquals(List.of("1"), host.query("select count(*) from information_schema.tables where table_schema = 'AGGR'"
                + " and table_name = 'METRIC_PVU_GR_7'").get(0));
        // a group that no longer aggregates, and one that the host deleted, lose their tables and views
        host.sql("update sam.computer_groups set skip_calculate_software_aggregates = 1 where id = 7",
                "update sam.computer_groups set deleted = 1 where id = 8");
        // Both the skip flag and the deleted flag drop a group's tables on the next run.
        assertTrue(host.run("groups").contains("made: [], dropped: [7, 8]"));
        assertEquals(List.of("0"), host.query("select count(*) from information_schema.tables where table_schema = 'AGGR'"
                + " and (table_name like '%\\_GR\\_7' or table_name like '%\\_GR\\_8')").get(0));

        assertTrue(importCloudPak(host, dir).contains("Bundles imported"));
        // the bundle becomes a product of the catalog; the product counts twice in it
        assertEquals(List.of(List.of("2", "IBM Cloud Pak for Data", "c0ffee00-0000-4000-8000-000000005100")),
                host.query("select b.type, b.name, t.guid from ibm.bundles b join sam.software_titles t on t.id = b.product_id"));
        assertEquals(List.of(List.of("5001", "2", "1")), host.query("select product_id, factor, divider from ibm.flexpoint_bundles_details"));
        assertEquals(List.of(List.of("D1ABCLL")), host.query("select part_number from forlmt.part_numbers_v"));
        assertEquals(List.of(List.of("1")), host.query("select status from ibm.catalog_updates"));
    }

    @Test
    void rvuTiersOfTheCoresOfAServer(@TempDir Path dir) throws Exception {
        IlmtHost host = host(dir);
        host.run("capacityscan", "102", host.scanArchive("windows", at(YESTERDAY, 8)).toString());
        // 32 cores: 10 at 1 RVU each, the 22 above at 0.5
        host.sql("insert into adm.rvu_tier_level (charge_unit, level, min, max, factor) values ('VUE139', 1, 1, 10, '1'),"
                + " ('VUE139', 2, 11, 0, '0.5')",
                inventory(1, 102, 5001, YESTERDAY + " 10:00:00", "9999-12-31 23:59:59.997").replace(", 5, 0, 1, ", ", 6, 0, 1, "));
        host.run("groups");
        host.run("aggregate", TODAY.toString());
        assertEquals(List.of(List.of("7", "21"), List.of("8", "21")), host.query("select metric_type_id, quantity from adm.aggr_metric"
                + " where product_id = 5001 and start_time <= '" + YESTERDAY + "' and end_time >= '" + YESTERDAY + "' order by 1"));
    }

    @Test
    void reaggregationOfThePendingRequests(@TempDir Path dir) throws Exception {
        IlmtHost host = host(dir);
        // Three days, from two days ago through today, are aggregated and then requested again.
        LocalDate first = TODAY.minusDays(2);
        host.run("capacityscan", "102", host.scanArchive("windows", at(first, 8)).toString());
        host.sql(inventory(1, 102, 5001, first + " 10:00:00", "9999-12-31 23:59:59.997"));
        host.run("groups");
        host.run("aggregate", TODAY.toString());
        assertEquals(List.of("2240", "2240"), pvus(host, 5001));
        // the host excludes the instance afterwards, adds a late one, and asks for the products' days again
        host.sql("insert into forlmt.excluded_targets (id, computer_id, release_id, reason) values (1, 102, 6001, 1)",
                inventory(2, 102, 5004, first + " 10:00:00", "9999-12-31 23:59:59.997"),
                "insert into forlmt.aggr_pending (report_group_id, product_id, metric_id, start_date, end_date) values (0, 5001, 5, '"
                        + first + "', '" + TODAY + "'), (0, 5004, 5, '" + first + "', '" + TODAY + "')");
        // The pending requests are consumed, and both queues must be empty afterwards.
        host.run("reaggregate", first.toString());
        // Rows may stay for 5001, but none with PVUs.
        assertEquals(List.of("0"), host.query("select count(*) from adm.aggr_metric_pvu where product_id = 5001 and pvus > 0").get(0));
        // every requested day is rebuilt with the late instance
        for (LocalDate day = first; !day.isAfter(TODAY); day = day.plusDays(1)) {
            assertEquals(List.of("2240", "2240"), pvus(host, 5004, day), day.toString());
        }
        assertEquals(List.of("0", "0"), host.query("select (select count(*) from forlmt.aggr_pending),"
                + " (select count(*) from ibm.aggr_pending_running) from sysibm.sysdummy1").get(0));
    }
}
