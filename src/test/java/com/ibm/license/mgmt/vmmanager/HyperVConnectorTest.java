/*
 * Runs -runonce against Hyper-V managers (type MICROSOFT_HYPER_V) of two kinds and reads the scans
 * back. One WinRMStandIn is started for the class on a free port and answers from
 * hyperv-inventory.json. Each test builds its own home and sets environment variables for the
 * child: PATH starts with stubs/standin, and the classpath and inventory path are passed to the
 * commands found there. Managers are written through ToolHome and then edited to set the protocol
 * and shared credentials. Reports are keyed by URL, and hosts are compared as sorted "UUID/vCPUs"
 * lists.
 */
package com.ibm.license.mgmt.vmmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
import com.ibm.ilmt.core.datacollector.dto.model.GuestLayer;
import com.ibm.ilmt.core.datacollector.dto.model.HostLayer;
import com.ibm.ilmt.core.datacollector.dto.resource.Parser;
import com.ibm.license.mgmt.datacollector.ToolHome;

import standin.WinRMStandIn;

/**
 * The Hyper-V connectors run by Runner -runonce: over WinRM against the WinRM stand-in, over
 * PowerShell through the powershell stand-in, both answering from the same inventory.
 */
class HyperVConnectorTest {

    /**
     * Made absolute because the tool and the PATH commands run with the home as their working
     * directory, where a relative path would not resolve.
     */
    private static final String INVENTORY = Paths.get("src/test/resources/hyperv-inventory.json").toAbsolutePath()
            .toString();

    private static int port;

    @BeforeAll
    static void startWinRM() throws Exception {
        port = ToolHome.freePort();
        WinRMStandIn.main(new String[] { Integer.toString(port), INVENTORY });
    }

    private static ToolHome home(Path dir) throws Exception {
        ToolHome tool = new ToolHome(dir);
        // stubs/standin comes first, so commands there win over the system ones; the JDK's bin
        // follows, then the inherited PATH.
        tool.environment.put("PATH", Paths.get("stubs/standin").toAbsolutePath() + File.pathSeparator
                + Paths.get(System.getProperty("java.home"), "bin") + File.pathSeparator + System.getenv("PATH"));
        tool.environment.put("STANDIN_CLASSPATH", System.getProperty("java.class.path"));
        tool.environment.put("HYPERV_INVENTORY", INVENTORY);
        return tool;
    }

    private static void manager(ToolHome tool, String name, String protocol, String url, String password,
            boolean shared) throws Exception {
        tool.writeManager(name, "MICROSOFT_HYPER_V", url, "CORP\\admin", password);
        String file = "config/vmmconf_" + name + ".properties";
        // For protocol WinRM this rewrites the line to itself, but replace still asserts that the
        // default line is there.
        tool.replace(file, "vmm_communication_interface=WinRM", "vmm_communication_interface=" + protocol);
        // Matches as a substring of vmm_cluster_info_with_shared_credentials=false, the only line
        // written with that text.
        tool.replace(file, "shared_credentials=false", "shared_credentials=" + shared);
    }

    /** @return the reports of the run by URL */
    private static Map<String, CapacityReport> reports(ToolHome tool) throws Exception {
        // Keyed by report URL, so two scans with the same URL would leave one entry; the size
        // check in the password test relies on distinct URLs.
        Map<String, CapacityReport> reports = new HashMap<>();
        for (Path scan : tool.scans()) {
            try (InputStream in = new FileInputStream(scan.toFile())) {
                CapacityReport report = new Parser().unmarshallCapacityReport(in, true);
                reports.put(report.getUrl(), report);
            }
        }
        return reports;
    }

    /** @return host UUID to its guests as "UUID/vCPUs" */
    private static Map<String, List<String>> hosts(List<HostLayer> layers) {
        // Sorted by host UUID; Map.equals ignores the map type, so this compares equal to Map.of
        // with the same entries.
        Map<String, List<String>> hosts = new TreeMap<>();
        for (HostLayer host : layers) {
            List<String> guests = new ArrayList<>();
            for (GuestLayer guest : host.getGuestLayer()) {
                guests.add(guest.getUuid() + "/" + guest.getVpCount());
            }
            // A null comparator sorts the strings in natural order, so guest order in the report
            // does not matter.
            guests.sort(null);
            hosts.put(host.getUuid(), guests);
        }
        return hosts;
    }

    private static final List<String> HV1_GUESTS = List.of("1111-2222-3333-4444-5555-6666-01/2",
            "1111-2222-3333-4444-5555-6666-02/4");

    @Test
    void winRmReadsAClusterThroughEachNodeAndAStandaloneHost(@TempDir Path dir) throws Exception {
        ToolHome tool = home(dir);
        String clustered = "http://127.0.0.1:" + port + "/wsman";
        String standalone = "http://127.0.0.3:" + port + "/wsman";
        manager(tool, "hv1", "WinRM", clustered, "Hyper-V1", true);
        manager(tool, "hv3", "WinRM", standalone, "Hyper-V1", false);
        ToolHome.Run run = tool.run("-runonce");
        assertEquals(0, run.exit, run.out);

        Map<String, CapacityReport> reports = reports(tool);
        CapacityReport cluster = reports.get(clustered);
        assertEquals("OK", cluster.getStatus().value());
        assertEquals("HVCLUSTER", cluster.getClusterLayer().get(0).getName());
        // the second node is read at the address of its cluster network interface
        Map<String, List<String>> expected = new TreeMap<>();
        expected.put("hv1.corp.example", HV1_GUESTS);
        expected.put("hv2.corp.example", List.of("1111-2222-3333-4444-5555-6666-03/8"));
        assertEquals(expected, hosts(cluster.getClusterLayer().get(0).getHostLayer()));
        // The 32 cores are checked on the first host of the cluster as the report lists it.
        assertEquals(32, cluster.getClusterLayer().get(0).getHostLayer().get(0).getCoresCount());

        // Windows 2008 R2: the guests come from the first virtualization namespace
        CapacityReport host = reports.get(standalone);
        assertEquals(Map.of("hv3.corp.example", List.of("7777-8888-9999-0000-1111-2222-04/1")),
                hosts(host.getHostLayer()));
    }

    @Test
    void powerShellReadsTheLocalClusteredHost(@TempDir Path dir) throws Exception {
        ToolHome tool = home(dir);
        manager(tool, "hv1", "POWERSHELL", "127.0.0.1", "Hyper-V1", false);
        ToolHome.Run run = tool.run("-runonce");
        assertEquals(0, run.exit, run.out);

        // The manager file holds only the address, yet the report is found under an https URL
        // ending in /wsman that the tool derived from it.
        CapacityReport report = reports(tool).get("https://127.0.0.1/wsman");
        assertEquals("OK", report.getStatus().value(), run.out);
        assertEquals("HVCLUSTER", report.getClusterLayer().get(0).getName());
        assertEquals(Map.of("hv1.corp.example", HV1_GUESTS), hosts(report.getClusterLayer().get(0).getHostLayer()));
    }

    @Test
    void wrongPasswordIsReportedAsInvalidCredentials(@TempDir Path dir) throws Exception {
        ToolHome tool = home(dir);
        manager(tool, "winrm", "WinRM", "http://127.0.0.1:" + port + "/wsman", "wrong", false);
        manager(tool, "powershell", "POWERSHELL", "127.0.0.3", "wrong", false);
        ToolHome.Run run = tool.run("-runonce");
        // With limit -1, split keeps trailing empty strings, so length minus one counts the
        // occurrences: "a X b X" gives ["a ", " b ", ""], length 3, two hits.
        assertEquals(2, run.out.split("CODVM0003E", -1).length - 1, run.out);
        Map<String, CapacityReport> reports = reports(tool);
        // Both managers leave a scan even though their logins were refused.
        assertEquals(2, reports.size());
        for (CapacityReport report : reports.values()) {
            assertEquals("Invalid Credentials - attempting", report.getStatus().value());
        }
        // the password crossed the named pipe, which is a file of the tool's folder off Windows
        assertEquals(0, dir.toFile().list((d, name) -> name.contains("pipe")).length);
    }
}
