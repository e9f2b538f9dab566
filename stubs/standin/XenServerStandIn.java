/*
 * Stand-in for a Citrix XenServer (Citrix Hypervisor) pool master, which can't be had here.
 * It answers, over XML-RPC on 127.0.0.1, the XenAPI calls that the project's XenConnector makes
 * (session.login_with_password, session.get_this_host, session.logout, host.get_all_records,
 * host.get_API_version_major/minor, VM.get_record, VM_metrics.get_record) from an inventory file, and checks the credentials it holds.
 *
 * Start: java standin.XenServerStandIn <port> <inventory.json>
 * The inventory: {"login": "root", "password": "secret", "hosts": [{"uuid": ..., "hostname": ...,
 *   "name_label": ..., "product_version": "8.1.0", "cpus": 8, "sockets": 2, "cpu_model": ...,
 *   "hyperthreading": false, "serial": ..., "manufacturer": ..., "product": ...,
 *   "vms": [{"uuid": ..., "vcpus": 2, "power_state": "Running"}]}]}
 */
package standin;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

public final class XenServerStandIn {

    private static JSONObject inventory;
    private static final Map<String, Object> sessions = new HashMap<String, Object>();
    private static final Map<String, Map<String, Object>> vms = new HashMap<String, Map<String, Object>>();
    private static final Map<String, Map<String, Object>> metrics = new HashMap<String, Map<String, Object>>();
    private static final Map<String, Object> hosts = new HashMap<String, Object>();

    private XenServerStandIn() {
    }

    public static void main(String[] args) throws Exception {
        try (InputStream in = new FileInputStream(args[1])) {
            load(JSONObject.parse(in));
        }
        WebServer server = new WebServer(Integer.parseInt(args[0]), InetAddress.getLoopbackAddress());
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.addHandler("session", session.class);
        mapping.addHandler("host", host.class);
        mapping.addHandler("VM", VM.class);
        mapping.addHandler("VM_metrics", VM_metrics.class);
        server.getXmlRpcServer().setHandlerMapping(mapping);
        server.start();
        System.out.println("XenServer stand-in listening on 127.0.0.1:" + args[0]);
    }

    /**
     * Builds the XenAPI records of the inventory; numbers are strings, as XenAPI sends them.
     */
    private static synchronized void load(JSONObject read) {
        inventory = read;
        for (Object h : (JSONArray) read.get("hosts")) {
            JSONObject host = (JSONObject) h;
            List<Object> vmRefs = new ArrayList<Object>();
            for (Object v : (JSONArray) host.get("vms")) {
                JSONObject vm = (JSONObject) v;
                String ref = "OpaqueRef:" + UUID.randomUUID();
                String metricsRef = "OpaqueRef:" + UUID.randomUUID();
                // VM records hold only uuid, power_state, is_control_domain and metrics, and
                // VM_metrics records hold only VCPUs_number, far fewer fields than XenAPI records
                // carry.
                Map<String, Object> record = new HashMap<String, Object>();
                record.put("uuid", vm.get("uuid"));
                record.put("power_state", vm.get("power_state"));
                record.put("is_control_domain", Boolean.TRUE.equals(vm.get("control_domain")));
                record.put("metrics", metricsRef);
                vms.put(ref, record);
                Map<String, Object> metric = new HashMap<String, Object>();
                metric.put("VCPUs_number", String.valueOf(vm.get("vcpus")));
                metrics.put(metricsRef, metric);
                vmRefs.add(ref);
            }
            int cpus = ((Number) host.get("cpus")).intValue();
            List<Object> cpuRefs = new ArrayList<Object>();
            for (int i = 0; i < cpus; i++) {
                cpuRefs.add("OpaqueRef:" + UUID.randomUUID());
            }
            Map<String, Object> cpuInfo = new HashMap<String, Object>();
            cpuInfo.put("socket_count", String.valueOf(host.get("sockets")));
            cpuInfo.put("modelname", host.get("cpu_model"));
            // CPU flags are a fixed short list here, with ht present only when the inventory sets
            // hyperthreading, instead of the host's real flag set.
            cpuInfo.put("flags", Boolean.TRUE.equals(host.get("hyperthreading")) ? "fpu vme ht sse" : "fpu vme sse");
            Map<String, Object> bios = new HashMap<String, Object>();
            bios.put("system-manufacturer", host.get("manufacturer"));
            bios.put("system-product-name", host.get("product"));
            bios.put("system-serial-number", host.get("serial"));
            Map<String, Object> software = new HashMap<String, Object>();
            software.put("product_version", host.get("product_version"));
            software.put("product_version_text_short", host.get("product_version"));
            // Host records carry only the fields set below, a small subset of a XenAPI host
            // record, and chipset_info and other_config stay empty.
            Map<String, Object> record = new HashMap<String, Object>();
            record.put("uuid", host.get("uuid"));
            record.put("name_label", host.get("name_label"));
            record.put("name_description", "XenServer stand-in host");
            record.put("hostname", host.get("hostname"));
            // The API version is fixed at 2.15 for every host, whatever product_version the
            // inventory gives.
            record.put("API_version_major", "2");
            record.put("API_version_minor", "15");
            record.put("software_version", software);
            record.put("bios_strings", bios);
            record.put("cpu_info", cpuInfo);
            record.put("chipset_info", new HashMap<String, Object>());
            record.put("other_config", new HashMap<String, Object>());
            record.put("host_CPUs", cpuRefs.toArray());
            record.put("resident_VMs", vmRefs.toArray());
            hosts.put("OpaqueRef:" + UUID.randomUUID(), record);
        }
    }

    private static Map<String, Object> success(Object value) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("Status", "Success");
        result.put("Value", value);
        return result;
    }

    private static Map<String, Object> failure(String... description) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("Status", "Failure");
        result.put("ErrorDescription", description);
        return result;
    }

    private static boolean known(String session) {
        synchronized (sessions) {
            return sessions.containsKey(session);
        }
    }

    /** The XenAPI class session. */
    public static class session {
        public Map<String, Object> login_with_password(String login, String password) {
            if (!login.equals(inventory.get("login")) || !password.equals(inventory.get("password"))) {
                return failure("SESSION_AUTHENTICATION_FAILED", login, "Authentication failure");
            }
            String ref = "OpaqueRef:" + UUID.randomUUID();
            synchronized (sessions) {
                sessions.put(ref, login);
            }
            return success(ref);
        }

        /** The pool master: the first host. */
        public Map<String, Object> get_this_host(String session, String self) {
            // The self argument is ignored, so every session gets the same host.
            return known(session) ? success(hosts.keySet().iterator().next()) : failure("SESSION_INVALID", session);
        }

        public Map<String, Object> logout(String session) {
            // Logout succeeds even for a session that was never opened, where XenAPI reports
            // SESSION_INVALID.
            synchronized (sessions) {
                sessions.remove(session);
            }
            return success("");
        }
    }

    /** The XenAPI class host. */
    public static class host {
        public Map<String, Object> get_API_version_major(String session, String self) {
            return field(session, self, "API_version_major");
        }

        public Map<String, Object> get_API_version_minor(String session, String self) {
            return field(session, self, "API_version_minor");
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> field(String session, String self, String name) {
            if (!known(session)) {
                return failure("SESSION_INVALID", session);
            }
            Object record = hosts.get(self);
            return record != null ? success(((Map<String, Object>) record).get(name)) : failure("HANDLE_INVALID", "host", self);
        }

        public Map<String, Object> get_all_records(String session) {
            return known(session) ? success(hosts) : failure("SESSION_INVALID", session);
        }
    }

    /** The XenAPI class VM. */
    public static class VM {
        public Map<String, Object> get_record(String session, String ref) {
            if (!known(session)) {
                return failure("SESSION_INVALID", session);
            }
            return vms.containsKey(ref) ? success(vms.get(ref)) : failure("HANDLE_INVALID", "VM", ref);
        }
    }

    /** The XenAPI class VM_metrics. */
    public static class VM_metrics {
        public Map<String, Object> get_record(String session, String ref) {
            if (!known(session)) {
                return failure("SESSION_INVALID", session);
            }
            return metrics.containsKey(ref) ? success(metrics.get(ref)) : failure("HANDLE_INVALID", "VM_metrics", ref);
        }
    }
}
