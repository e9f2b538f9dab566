/*
 * Starts one VCenterStandIn for the class from vcenter-inventory.json and keeps its /sdk URL for
 * the manager files. The main test turns on the SLM tags setting, configures one VMWARE_V_SPHERE
 * manager and runs -runonce twice. It checks the cluster, standalone host and guests in the scan,
 * and the tag file written under SLM/. The second run must leave that tag file set unchanged. The
 * password test checks the credential status in cache/status.xml instead of in a scan.
 */
package com.ibm.license.mgmt.vmmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;
import com.ibm.ilmt.core.datacollector.dto.model.ClusterLayer;
import com.ibm.ilmt.core.datacollector.dto.model.HostLayer;
import com.ibm.ilmt.core.datacollector.dto.resource.Parser;
import com.ibm.license.mgmt.datacollector.ToolHome;

import standin.VCenterStandIn;

/**
 * The VMware connector run by Runner -runonce against the vCenter stand-in.
 */
class VMwareConnectorTest {

    private static String url;

    @BeforeAll
    static void startVCenter() throws Exception {
        int port = ToolHome.freePort();
        VCenterStandIn.main(new String[] { Integer.toString(port),
                Paths.get("src/test/resources/vcenter-inventory.json").toString() });
        url = "http://127.0.0.1:" + port + "/sdk";
    }

    private static List<Path> tags(Path home) throws Exception {
        // Files.walk throws if SLM/ does not exist, so a run that writes no tags fails here rather
        // than returning an empty list.
        try (Stream<Path> files = Files.walk(home.resolve("SLM"))) {
            return files.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    @Test
    void runonceReadsTheInventoryAndWritesLicenceTagsOnceADay(@TempDir Path dir) throws Exception {
        ToolHome tool = new ToolHome(dir);
        // replace fails the test if the copied main configuration no longer has this default line.
        tool.replace("config/vmmmainconf.properties", "vmman_slm_tags_enabled=false", "vmman_slm_tags_enabled=true");
        tool.writeManager("vc", "VMWARE_V_SPHERE", url, "administrator@vsphere.local", "Passw0rd!");
        ToolHome.Run run = tool.run("-runonce");
        assertEquals(0, run.exit, run.out);

        CapacityReport report;
        try (InputStream in = new FileInputStream(tool.scans().get(0).toFile())) {
            report = new Parser().unmarshallCapacityReport(in, true);
        }
        assertEquals("OK", report.getStatus().value());
        // the template and the disconnected host with its VM are dropped by the preprocessing
        ClusterLayer cluster = report.getClusterLayer().get(0);
        assertEquals("DC1/Cluster1", cluster.getName());
        // One host remains in the cluster and it carries a single guest, so the one-element list
        // comparison does not depend on order.
        assertEquals(1, cluster.getHostLayer().size());
        HostLayer clustered = cluster.getHostLayer().get(0);
        assertEquals("4c4c4544-0031-3010-8000-b1c04f000001", clustered.getUuid());
        assertEquals("SVC-1", clustered.getSerialNumber());
        assertEquals(40, clustered.getCoresCount());
        assertEquals(List.of("420a0000-0000-4000-8000-000000000001"),
                clustered.getGuestLayer().stream().map(g -> g.getUuid()).collect(Collectors.toList()));
        // The standalone host is reported outside any cluster, in the report's own host list.
        assertEquals(1, report.getHostLayer().size());
        HostLayer standalone = report.getHostLayer().get(0);
        assertEquals("4c4c4544-0031-3010-8000-b1c04f000003", standalone.getUuid());
        assertEquals(2, standalone.getGuestLayer().get(0).getVpCount());

        List<Path> tags = tags(dir);
        assertEquals(1, tags.size());
        String tag = Files.readString(tags.get(0));
        // The tag carries the instance id and two SOCKET values: CAPACITY 8 and USED 5.
        assertTrue(tag.contains("instanceId=\"/AAAAA-BBBBB-CCCCC-DDDDD-EEEEE\""), tag);
        assertTrue(tag.contains("type=\"SOCKET\" subType=\"CAPACITY\" value=\"8\""), tag);
        assertTrue(tag.contains("type=\"SOCKET\" subType=\"USED\" value=\"5\""), tag);

        assertEquals(0, tool.run("-runonce").exit);
        // The second run must find the same tag file paths, in the same walk order, with identical
        // content, rather than a second file.
        assertEquals(tags, tags(dir));
        assertEquals(tag, Files.readString(tags.get(0)));
    }

    @Test
    void wrongPasswordIsReportedAsInvalidCredentials(@TempDir Path dir) throws Exception {
        ToolHome tool = new ToolHome(dir);
        tool.writeManager("vc", "VMWARE_V_SPHERE", url, "administrator@vsphere.local", "wrong");
        ToolHome.Run run = tool.run("-runonce");
        // The exit code is not asserted here; only the CODVM0003E message and the status file are.
        assertTrue(run.out.contains("CODVM0003E"), run.out);
        assertTrue(tool.read("cache/status.xml").contains("<status>Invalid Credentials - attempting</status>"));
    }
}
