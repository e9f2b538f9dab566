/*
 * Starts four REST servers through RestManagerStandIn before all tests, all serving the same
 * inventory file. Each test writes those servers as manager definitions into its own ToolHome
 * folder, with either the right or a wrong password. It then runs the tool and reads each scan
 * file back through Parser. In the runonce test the hosts and guests of every report must match
 * EXPECTED. The last test starts a separate upload service and pushes one scan file through
 * LMTConnector.
 */
package com.ibm.license.mgmt.vmmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;
import com.ibm.ilmt.core.datacollector.dto.model.ClusterLayer;
import com.ibm.ilmt.core.datacollector.dto.model.GuestLayer;
import com.ibm.ilmt.core.datacollector.dto.model.HostLayer;
import com.ibm.ilmt.core.datacollector.dto.resource.Parser;
import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.datacollector.ToolHome;
import com.ibm.license.mgmt.vmmanager.lmt.LMTConnector;

import standin.RestManagerStandIn;

/**
 * The Nutanix, Oracle VM and RHEV-M connectors run by Runner -runonce against their
 * stand-ins, and the LMT upload.
 */
class RestConnectorsTest {

    /**
     * This path is relative to the working directory.
     */
    private static final Path INVENTORY = Paths.get("src/test/resources/rest-inventory.json");

    /** The running guests of the inventory, by host: host UUID to "guest UUID/vCPUs". */
    private static final Map<String, List<String>> EXPECTED = new TreeMap<>();

    private static final Map<String, String> URLS = new HashMap<>();

    static {
        // Guest a...0003 is absent because only running guests count.
        EXPECTED.put("h0000000-0000-4000-8000-000000000001",
                List.of("a0000000-0000-4000-8000-000000000001/2", "a0000000-0000-4000-8000-000000000002/4"));
        EXPECTED.put("h0000000-0000-4000-8000-000000000002", List.of("a0000000-0000-4000-8000-000000000004/8"));
    }

    @BeforeAll
    static void startStandIns() throws Exception {
        // Each row gives the name passed to the server, the manager type and the base path. rhevm3
        // and rhevm4 share a type and path and differ only in that name.
        String[][] managers = { { "nutanix", "NUTANIX", "/PrismGateway/services/rest/v2.0" },
                { "oraclevm", "ORACLE_VM", "/ovm/core/wsapi/rest" }, { "rhevm4", "KVM_RHEV_M", "/ovirt-engine/api" },
                { "rhevm3", "KVM_RHEV_M", "/ovirt-engine/api" } };
        for (String[] manager : managers) {
            // A fresh port for each server. main must return after starting, because the loop
            // moves on to the next manager.
            int port = ToolHome.freePort();
            RestManagerStandIn.main(new String[] { manager[0], Integer.toString(port), INVENTORY.toString() });
            URLS.put(manager[0], manager[1] + " http://127.0.0.1:" + port + manager[2]);
        }
    }

    private static ToolHome home(Path dir, String password) throws Exception {
        ToolHome tool = new ToolHome(dir);
        for (Map.Entry<String, String> url : URLS.entrySet()) {
            // The URL holds no space, so the split yields exactly the type and the URL.
            String[] typeAndUrl = url.getValue().split(" ");
            tool.writeManager(url.getKey(), typeAndUrl[0], typeAndUrl[1], "admin", password);
        }
        return tool;
    }

    private static CapacityReport read(Path scan) throws Exception {
        try (InputStream in = new FileInputStream(scan.toFile())) {
            return new Parser().unmarshallCapacityReport(in, true);
        }
    }

    @Test
    void runonceReadsEveryManagerAgainstItsInventory(@TempDir Path dir) throws Exception {
        // All four managers are written with the password "pw", which the servers accept.
        ToolHome tool = home(dir, "pw");
        ToolHome.Run run = tool.run("-runonce");
        assertEquals(0, run.exit, run.out);
        List<String> urls = new ArrayList<>();
        for (Path scan : tool.scans()) {
            CapacityReport report = read(scan);
            // RHEV-M sends vm2 with an empty status, a state that is not powered off
            assertFalse(Files.readString(scan).contains("poweredOff"), report.getUrl());
            assertEquals("OK", report.getStatus().value(), report.getUrl());
            urls.add(report.getUrl());
            assertEquals(1, report.getClusterLayer().size(), report.getUrl());
            ClusterLayer cluster = report.getClusterLayer().get(0);
            assertTrue(cluster.getName().endsWith("Production"), cluster.getName());
            Map<String, List<String>> hosts = new TreeMap<>();
            for (HostLayer host : cluster.getHostLayer()) {
                List<String> guests = new ArrayList<>();
                for (GuestLayer guest : host.getGuestLayer()) {
                    guests.add(guest.getUuid() + "/" + guest.getVpCount());
                }
                // Sorting makes the comparison independent of the order in which a server lists
                // guests. A null comparator means natural String order.
                guests.sort(null);
                hosts.put(host.getUuid(), guests);
            }
            // RHEV-M pages its searches two items at a time: the fourth VM stands on page two
            assertEquals(EXPECTED, hosts, report.getUrl());
        }
        // One report per manager, four in all.
        assertEquals(4, urls.size(), run.out);

        ToolHome.Run test = tool.run("-testconnection");
        // With a limit of -1, split keeps trailing empty strings, so the length minus one counts
        // the occurrences. For example, "aXbX" split on X gives three parts, which means two
        // occurrences.
        assertEquals(4, test.out.split("CODUI0046I", -1).length - 1, test.out);
    }

    @Test
    void wrongPasswordIsReportedAsInvalidCredentials(@TempDir Path dir) throws Exception {
        ToolHome tool = home(dir, "wrong");
        ToolHome.Run run = tool.run("-runonce");
        // Rejected credentials do not change the exit code. Each of the four managers logs
        // CODVM0003E once, and each still writes a scan file with that status.
        assertEquals(0, run.exit, run.out);
        assertEquals(4, run.out.split("CODVM0003E", -1).length - 1, run.out);
        for (Path scan : tool.scans()) {
            assertEquals("Invalid Credentials - attempting", read(scan).getStatus().value());
        }
    }

    @Test
    void lmtUploadReachesTheServiceWithItsToken(@TempDir Path dir) throws Exception {
        Path inventory = dir.resolve("inventory.json");
        // The upload service gets a copy of the inventory in the temp folder. The uploaded file is
        // then looked for under that folder's uploads/.
        Files.copy(INVENTORY, inventory);
        int port = ToolHome.freePort();
        RestManagerStandIn.main(new String[] { "lmt", Integer.toString(port), inventory.toString() });
        Path scan = dir.resolve("vmman_scan_1_1700000000.xml");
        Files.writeString(scan, "<capacity_report/>");

        LMTConnector connector = new LMTConnector(true);
        connector.setFile(scan.toString());
        connector.connect("http://127.0.0.1:" + port + "/restin/upload", "", "pw", 10000);
        // The file arrives under its own name with its content unchanged.
        assertEquals("<capacity_report/>", Files.readString(dir.resolve("uploads/vmman_scan_1_1700000000.xml")));

        // The same connector with the password "bad" must be refused with CODVM0002E.
        VmManagerException refused = org.junit.jupiter.api.Assertions.assertThrows(VmManagerException.class,
                () -> connector.connect("http://127.0.0.1:" + port + "/restin/upload", "", "bad", 10000));
        assertEquals("CODVM0002E", refused.getErrorCode());
    }
}
