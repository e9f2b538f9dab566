/*
 * Checks the audit snapshot command's CSV output for computer groups after capacity scans, catalog
 * rows and inventory rows have been loaded and aggregated. Each test builds a host folder, feeds
 * it scans and SQL, runs the groups and aggregate commands, and then calls snapshot. The snapshot
 * helper runs the command, checks each reported file's SHA-256 against the bytes on disk, and
 * returns the file texts by name. The assertions then compare headers, row order and PVU
 * arithmetic. An example is 32 cores at 70 PVU giving 2240.
 */
package com.ibm.ilmt.core;

import static com.ibm.ilmt.core.AggregationTest.TODAY;
import static com.ibm.ilmt.core.AggregationTest.YESTERDAY;
import static com.ibm.ilmt.core.AggregationTest.at;
import static com.ibm.ilmt.core.AggregationTest.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The audit snapshot CSVs of a computer group, written by the host example from aggregated data.
 */
class AuditSnapshotTest {

    /**
     * Passed as the last argument of every inventory row here, so the row's interval is open-ended
     * and still current when the aggregation runs.
     */
    private static final String MAX = "9999-12-31 23:59:59.997";

    /** @return the files that the snapshot printed, by name, with the checksum that it gave each */
    private static Map<String, String> snapshot(IlmtHost host, Path out, String group, String... options) throws Exception {
        // The command takes the group id, the YESTERDAY to TODAY range and the output folder in
        // that order; with no options these five arguments are the whole command.
        String[] args = {"auditsnapshot", group, YESTERDAY.toString(), TODAY.toString(), out.toString()};
        // Only the first option is appended as a sixth argument, so any further options have no
        // effect.
        String console = host.run(options.length == 0 ? args : new String[] {args[0], args[1], args[2], args[3], args[4], options[0]});
        // A TreeMap keeps the names sorted, which lets callers compare List.copyOf(keySet()) with
        // a fixed, alphabetically ordered list.
        Map<String, String> files = new TreeMap<>();
        // Only console lines that begin with the output folder name a written file; every other
        // line of the run's output is ignored.
        for (String line : console.split("\n")) {
            if (line.startsWith(out.toString())) {
                // Such a line holds the file path and its checksum separated by a space, so f[0]
                // is the path and f[1] the checksum.
                String[] f = line.trim().split(" ");
                Path file = Paths.get(f[0]);
                // The printed checksum must equal the lowercase hex SHA-256 of the file's bytes,
                // otherwise the test fails here before the file is recorded.
                assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file))), f[1]);
                files.put(file.getFileName().toString(), Files.readString(file));
            }
        }
        return files;
    }

    @Test
    void pvuCapacityReportsOfAnAggregatedGroup(@TempDir Path dir) throws Exception {
        IlmtHost host = AggregationTest.host(dir);
        // Scans for computers 102 and 103 supply the Xeon server and the AIX LPAR whose cores and
        // PVU the reports price.
        host.run("capacityscan", "102", host.scanArchive("windows", at(YESTERDAY, 8)).toString());
        host.run("capacityscan", "103", host.scanArchive("aix-lpar", at(YESTERDAY, 8)).toString());
        // Two titles from one publisher; the two inventory rows put Db2 on computer 102 and MQ on
        // computer 103, which gives the two data rows expected below.
        host.sql("insert into sam.publishers (id, guid, name) values (1, 'b0000000-0000-4000-8000-000000000001', 'IBM')",
                "insert into sam.software_titles (id, guid, name, publisher_id) values (5001, '0f1e2d3c-0000-4000-8000-000000005001', 'IBM Db2', 1)",
                "insert into sam.software_titles (id, guid, name, publisher_id) values (5002, '0f1e2d3c-0000-4000-8000-000000005002', 'IBM MQ', 1)",
                "insert into forlmt.metrics (id, code_name) values (5, 'PROCESSOR_VALUE_UNIT')",
                "insert into forlmt.software_title_releases (id, release) values (6001, '11.5'), (6002, '9.3')",
                "insert into forlmt.software_components (id, name, release) values (7001, 'Db2 Server', '11.5.8'), (7002, 'MQ Server', '9.3.0')",
                inventory(1, 102, 5001, YESTERDAY + " 10:00:00", MAX),
                inventory(2, 103, 5002, YESTERDAY + " 10:00:00", MAX));
        host.run("groups");
        // The groups command runs before aggregate, the order every test here uses before taking a
        // snapshot.
        host.run("aggregate", TODAY.toString());

        Path out = dir.resolve("out");
        // The "windows" option makes every file end its lines with CR LF, which is why the texts
        // below are split on "\r\n".
        Map<String, String> files = snapshot(host, out, "0", "windows");
        // The daily products file carries the date range and the local host name in its file name,
        // so the expected name is built the same way.
        assertEquals(List.of("part_numbers.csv", "products_daily_" + YESTERDAY + "_" + TODAY + "_"
                + java.net.InetAddress.getLocalHost().getHostName() + ".csv", "pvu_full_capacity.csv", "pvu_sub_capacity.csv"),
                List.copyOf(files.keySet()));
        String full = files.get("pvu_full_capacity.csv");
        String[] lines = full.split("\r\n");
        // One header line and one row per product: Db2 on win01 and MQ on the LPAR.
        assertEquals(3, lines.length, full);
        assertEquals("\"Row No.\",\"Publisher Name\",\"Imported Part Numbers\",\"Product Name\",\"Bundle Name\",\"License Peak Value\","
                + "\"Peak Value Time\",\"Recalculation Needed\",\"Server Name\",\"Processor\",\"Processor Brand String\",\"PVU per Core\","
                + "\"Custom PVU per Core\",\"Full Capacity Cores\",\"Full Capacity PVU\",\"Server Comment\",\"Virtualization Layer Id\","
                + "\"Computer\",\"Computer Deleted\",\"Operating System\",\"IP Address\",\"Product Release\",\"Component\",\"Path\","
                + "\"Unconfirmed Product Instance\",\"Last Seen\",\"Exclusion Comment\"", lines[0]);
        // the physical Xeon server: 32 cores at 70 PVU, full and sub capacity alike
        assertTrue(lines[1].startsWith("\"1\",\"IBM\",,\"IBM Db2\",\"None\",\"2240\",\"" + TODAY + " 00:00:00.000\",\"No\","), lines[1]);
        // The columns run from PVU per core (70) through custom PVU ("No") and full capacity cores
        // (32) to full capacity PVU, where 32 × 70 = 2240.
        assertTrue(lines[1].contains(",\"70\",\"No\",\"32\",\"2240\",\"\","), lines[1]);
        // The component column joins the component's name and its release from the
        // software_components row.
        assertTrue(lines[1].contains(",\"win01\",\"No\",,,\"11.5\",\"Db2 Server 11.5.8\","), lines[1]);
        // the AIX LPAR: 20 cores of the node at full capacity, its 2 cores at sub capacity
        assertTrue(lines[2].startsWith("\"2\",\"IBM\",,\"IBM MQ\",\"None\",\"2400\","), lines[2]);
        // At full capacity all 20 node cores count, so 20 × 120 PVU = 2400.
        assertTrue(lines[2].contains(",\"120\",\"No\",\"20\",\"2400\","), lines[2]);
        String[] sub = files.get("pvu_sub_capacity.csv").split("\r\n");
        assertTrue(sub[0].contains("\"Sub-capacity Core Limit\",\"Sub-capacity Cores\",\"Sub-capacity PVU Limit\",\"Sub-capacity PVU\""));
        // sub[0] is the header, so sub[2] is the MQ row; its peak is the sub-capacity value 2
        // cores × 120 = 240, not 2400.
        assertTrue(sub[2].startsWith("\"2\",\"IBM\",,\"IBM MQ\",\"None\",\"240\","), sub[2]);
        assertTrue(sub[2].contains(",\"120\",\"No\",\"20\",\"2\",\"2400\",\"240\","), sub[2]);
        String daily = files.get("products_daily_" + YESTERDAY + "_" + TODAY + "_" + java.net.InetAddress.getLocalHost().getHostName() + ".csv");
        // The daily file gives the title's guid with its hyphens removed, the metric's code name,
        // and the sub-capacity 240 for the day before TODAY.
        assertTrue(daily.contains("\"" + YESTERDAY + "\",\"IBM MQ\",\"0f1e2d3c000040008000000000005002\",\"PROCESSOR_VALUE_UNIT\",\"240\","), daily);
        // No catalog part numbers were inserted, so the file has a single line.
        assertEquals(1, files.get("part_numbers.csv").split("\r\n").length);

        // without the windows option the lines end with a line feed only
        assertTrue(!snapshot(host, dir.resolve("out2"), "0").get("pvu_full_capacity.csv").contains("\r"));
    }

    @Test
    void aGroupWithoutAggregationOutputGetsNoCapacityReports(@TempDir Path dir) throws Exception {
        IlmtHost host = AggregationTest.host(dir);
        // The replace changes the 0 before title 5001 to 7, placing the inventory row in group 7,
        // the group whose aggregates are skipped.
        host.sql("update sam.computer_groups set skip_calculate_software_aggregates = 1 where id = 7",
                inventory(1, 102, 5001, YESTERDAY + " 10:00:00", MAX).replace(", 0, 5001, ", ", 7, 5001, "));
        host.run("groups");
        // the bundles' own products don't make the report read the group's aggregated views
        AggregationTest.importCloudPak(host, dir);
        // With no aggregation output the group gets none of the capacity, daily or Cloud Pak
        // files, only part_numbers.csv.
        assertEquals(List.of("part_numbers.csv"), List.copyOf(snapshot(host, dir.resolve("out"), "7").keySet()));
    }

    @Test
    void cloudPakReportOfABundledProduct(@TempDir Path dir) throws Exception {
        IlmtHost host = AggregationTest.host(dir);
        host.run("capacityscan", "102", host.scanArchive("windows", at(YESTERDAY, 8)).toString());
        host.sql("insert into forlmt.software_title_releases (id, release) values (6001, '11.5')",
                "insert into forlmt.software_components (id, name, release) values (7001, 'Db2 Server', '11.5.8')",
                "insert into forlmt.catalog_part_numbers (name, source) values ('D1ABCLL', 1)");
        AggregationTest.importCloudPak(host, dir);
        // Db2 runs under the Cloud Pak (bundle 1), which counts it twice
        host.sql(inventory(1, 102, 5001, YESTERDAY + " 10:00:00", MAX).replace(", 5, 0, 1, ", ", 5, 1, 1, "));
        host.run("groups");
        host.run("aggregate", TODAY.toString());

        Map<String, String> files = snapshot(host, dir.resolve("out"), "0");
        // No "windows" option here, so lines end with a bare LF. The Cloud Pak's peak of 4480 is
        // twice Db2's 2240, which is also reported as the FlexPoint quantity on Db2's row.
        assertEquals("\"Row No.\",\"Publisher Name\",\"Product Name\",\"Bundle Name\",\"Metric\",\"License Peak Value\",\"Peak Date\","
                + "\"FlexPoint Quantity\",\"Imported Part Numbers\",\"Recalculation Needed\"\n"
                + "\"1\",\"IBM\",\"IBM Cloud Pak for Data\",\"None\",\"PVU\",\"4480\",\"" + TODAY + "\",,,\"No\"\n"
                + "\"2\",\"IBM\",\"IBM Db2\",\"IBM Cloud Pak for Data\",\"PVU Sub-capacity\",\"2240\",\"" + TODAY + "\",\"4480\",,\"No\"\n",
                files.get("cloud_paks.csv"));
        assertTrue(files.get("pvu_sub_capacity.csv").contains("\"IBM Db2\",\"IBM Cloud Pak for Data\",\"2240\","));
        assertTrue(files.get("part_numbers.csv").contains("\"1\",\"IBM Cloud Pak for Data\",\"D1ABCLL\",\"No\","), files.get("part_numbers.csv"));
    }
}
