/*
 * Stand-in for the REST VM managers that can't be had here: Nutanix Prism (REST v2.0, JSON),
 * Oracle VM Manager (ovm/core/wsapi/rest, JSON), RHEV-M 3 and oVirt/RHV 4 (XML, with paged
 * searches, the v4 single sign-on token and basic authentication), and the LMT upload
 * service. An HTTP server on 127.0.0.1 answers the requests of the project's connectors from
 * one inventory file, each in the shape of its API, and checks the credentials.
 *
 * Start: java standin.RestManagerStandIn <nutanix|oraclevm|rhevm3|rhevm4|lmt> <port> <inventory.json>
 * The inventory: {"login": ..., "password": ..., "name": ..., "version": "4.3.1",
 *   "clusters": [{"uuid": ..., "name": ..., "hosts": [{"uuid": ..., "name": ..., "serial": ...,
 *   "cores": 16, "sockets": 2, "cpu_model": ..., "vendor": ..., "model": ...,
 *   "vms": [{"uuid": ..., "name": ..., "vcpus": 2, "running": true}]}]}]}
 * A VM may carry "status", the RHEV-M status text to send in place of up or down.
 * rhevm4 serves both API versions, rhevm3 only version 3 (under /api). lmt keeps each upload,
 * whose token must equal the password, in the folder "uploads" beside the inventory file.
 */
package standin;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public final class RestManagerStandIn {

    private static final int PAGE_SIZE = 2;

    private final String mode;
    private final JSONObject inventory;
    private final Path uploads;
    private final String token = "token-" + UUID.randomUUID();

    private RestManagerStandIn(String mode, JSONObject inventory, Path uploads) {
        this.mode = mode;
        this.inventory = inventory;
        this.uploads = uploads;
    }

    public static void main(String[] args) throws IOException {
        JSONObject inventory;
        try (InputStream in = new FileInputStream(args[2])) {
            inventory = JSONObject.parse(in);
        }
        Path uploads = Paths.get(args[2]).toAbsolutePath().resolveSibling("uploads");
        RestManagerStandIn standIn = new RestManagerStandIn(args[0], inventory, uploads);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println(args[0] + " stand-in listening on 127.0.0.1:" + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (mode.equals("lmt")) {
            upload(exchange, query, body);
            return;
        }
        if (mode.equals("rhevm4") && path.equals("/ovirt-engine/sso/oauth/token")) {
            String form = new String(body, StandardCharsets.UTF_8);
            boolean valid = form.contains("username=" + encoded("login")) && form.contains("password=" + encoded("password"));
            send(exchange, valid ? 200 : 400, "application/json", valid ? "{\"access_token\": \"" + token + "\"}"
                    : "{\"error\": \"access_denied\"}");
            return;
        }
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String resource = path.substring(path.lastIndexOf('/') + 1);
        if (mode.equals("nutanix") && path.startsWith("/PrismGateway/services/rest/v2.0/")) {
            send(exchange, 200, "application/json", nutanix(resource));
        } else if (mode.equals("oraclevm") && path.startsWith("/ovm/core/wsapi/rest/")) {
            // A POST gets an empty 200 and its body is ignored, where the real service would act
            // on the request.
            send(exchange, 200, "application/json", method.equals("POST") ? "" : oracleVm(resource));
        } else if (mode.startsWith("rhevm") && (path.startsWith("/api") || (mode.equals("rhevm4")
                && path.startsWith("/ovirt-engine/api")))) {
            boolean v4 = path.startsWith("/ovirt-engine/api");
            // Only the digits of the decoded query are kept and read as the page number, so any
            // other search terms are ignored rather than filtering the results as the real API
            // does; for example, "search=page 3" gives page 3.
            int page = query == null ? 1 : Integer.parseInt(URLDecoder.decode(query, "UTF-8").replaceAll("\\D", ""));
            send(exchange, 200, "application/xml", rhevm(path.endsWith("/api") ? "api" : resource, v4, page));
        } else {
            send(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    private String encoded(String key) throws IOException {
        return java.net.URLEncoder.encode((String) inventory.get(key), "UTF-8");
    }

    private boolean authorized(String header) {
        String basic = "Basic " + Base64.getEncoder().encodeToString((inventory.get("login") + ":"
                + inventory.get("password")).getBytes(StandardCharsets.UTF_8));
        return basic.equals(header) || ("Bearer " + token).equals(header);
    }

    private void upload(HttpExchange exchange, String query, byte[] body) throws IOException {
        if (query == null || !query.equals("token=" + inventory.get("password"))) {
            send(exchange, 403, "text/plain", "Invalid token");
            return;
        }
        String name = Paths.get(exchange.getRequestHeaders().getFirst("filename")).getFileName().toString();
        Files.createDirectories(uploads);
        Files.write(uploads.resolve(name), body);
        send(exchange, 200, "text/plain", "Uploaded " + name);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        if (status == 200 && exchange.getRequestURI().getPath().endsWith("/login")) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- the inventory ----

    private List<JSONObject> clusters() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object c : (JSONArray) inventory.get("clusters")) {
            list.add((JSONObject) c);
        }
        return list;
    }

    private static List<JSONObject> list(JSONObject parent, String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : (JSONArray) parent.get(key)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    private static int number(JSONObject o, String key) {
        return ((Number) o.get(key)).intValue();
    }

    // ---- Nutanix Prism ----

    private String nutanix(String resource) throws IOException {
        JSONObject result = new JSONObject();
        JSONArray entities = new JSONArray();
        if (resource.equals("cluster")) {
            result.put("name", inventory.get("name"));
            result.put("full_version", inventory.get("version"));
            return result.serialize();
        }
        for (JSONObject cluster : clusters()) {
            if (resource.equals("clusters")) {
                JSONObject c = new JSONObject();
                c.put("uuid", cluster.get("uuid"));
                c.put("name", cluster.get("name"));
                entities.add(c);
            }
            for (JSONObject host : list(cluster, "hosts")) {
                if (resource.equals("hosts")) {
                    JSONObject h = new JSONObject();
                    h.put("uuid", host.get("uuid"));
                    h.put("name", host.get("name"));
                    h.put("serial", host.get("serial"));
                    h.put("num_cpu_cores", host.get("cores"));
                    h.put("num_cpu_sockets", host.get("sockets"));
                    h.put("cpu_model", host.get("cpu_model"));
                    h.put("block_model_name", host.get("model"));
                    // Every host is reported with the fixed state NORMAL, whatever the inventory
                    // holds, while a live cluster reports each host's actual state.
                    h.put("state", "NORMAL");
                    h.put("cluster_uuid", cluster.get("uuid"));
                    entities.add(h);
                }
                for (JSONObject vm : list(host, "vms")) {
                    if (resource.equals("vms")) {
                        JSONObject v = new JSONObject();
                        v.put("uuid", vm.get("uuid"));
                        v.put("name", vm.get("name"));
                        v.put("num_vcpus", vm.get("vcpus"));
                        // Cores per vCPU is fixed at 1, so a VM's core count always equals its
                        // vcpus value, while a real VM may be given more cores per vCPU.
                        v.put("num_cores_per_vcpu", 1);
                        boolean running = Boolean.TRUE.equals(vm.get("running"));
                        v.put("power_state", running ? "on" : "off");
                        if (running) {
                            v.put("host_uuid", host.get("uuid"));
                        }
                        entities.add(v);
                    }
                }
            }
        }
        result.put("entities", entities);
        return result.serialize();
    }

    // ---- Oracle VM Manager ----

    private static JSONObject id(Object uuid, Object name) {
        JSONObject id = new JSONObject();
        id.put("value", uuid);
        id.put("name", name);
        return id;
    }

    private String oracleVm(String resource) throws IOException {
        JSONArray result = new JSONArray();
        if (resource.equals("Manager")) {
            JSONObject manager = new JSONObject();
            manager.put("name", inventory.get("name"));
            manager.put("managerVersion", inventory.get("version"));
            // The manager run state is fixed at RUNNING, where a real manager reports its actual
            // state.
            manager.put("managerRunState", "RUNNING");
            result.add(manager);
        }
        for (JSONObject cluster : clusters()) {
            for (JSONObject host : list(cluster, "hosts")) {
                String cpuId = "cpu-" + host.get("uuid");
                if (resource.equals("Cpu")) {
                    JSONObject cpu = new JSONObject();
                    cpu.put("id", id(cpuId, "cpu"));
                    cpu.put("modelName", host.get("cpu_model"));
                    result.add(cpu);
                }
                JSONArray vmIds = new JSONArray();
                for (JSONObject vm : list(host, "vms")) {
                    // Oracle VM writes the IDs of VMs as 32 hexadecimal digits
                    String vmId = ((String) vm.get("uuid")).replace("-", "");
                    vmIds.add(id(vmId, vm.get("name")));
                    if (resource.equals("Vm")) {
                        JSONObject v = new JSONObject();
                        v.put("id", id(vmId, vm.get("name")));
                        v.put("name", vm.get("name"));
                        v.put("cpuCount", vm.get("vcpus"));
                        v.put("vmRunState", Boolean.TRUE.equals(vm.get("running")) ? "RUNNING" : "STOPPED");
                        result.add(v);
                    }
                }
                if (resource.equals("Server")) {
                    JSONObject s = new JSONObject();
                    s.put("id", id(host.get("uuid"), host.get("name")));
                    // Every server is reported as RUNNING with an X86_64 processor type, whatever
                    // the inventory holds, where a real manager reports each server's actual
                    // values.
                    s.put("serverRunState", "RUNNING");
                    s.put("processorType", "X86_64");
                    JSONArray cpuIds = new JSONArray();
                    cpuIds.add(id(cpuId, "cpu"));
                    s.put("cpuIds", cpuIds);
                    s.put("clusterId", id(cluster.get("uuid"), cluster.get("name")));
                    s.put("serverPoolId", id("pool-" + cluster.get("uuid"), "pool"));
                    s.put("manufacturer", host.get("vendor"));
                    s.put("hostname", host.get("name"));
                    s.put("productName", host.get("model"));
                    s.put("serialNumber", host.get("serial"));
                    s.put("coresPerProcessorSocket", number(host, "cores") / number(host, "sockets"));
                    s.put("totalProcessorCores", host.get("cores"));
                    // Threads per core is fixed at 1, so hosts never appear hyperthreaded, while
                    // real servers report their actual thread count.
                    s.put("threadsPerCore", 1);
                    s.put("vmIds", vmIds);
                    result.add(s);
                }
            }
        }
        return result.serialize();
    }

    // ---- RHEV-M 3 and RHV 4 ----

    private static String topology(boolean v4, int cores, int sockets) {
        return v4 ? "<topology><cores>" + cores + "</cores><sockets>" + sockets + "</sockets></topology>"
                : "<topology cores=\"" + cores + "\" sockets=\"" + sockets + "\"/>";
    }

    private static String status(boolean v4, String state) {
        return v4 ? "<status>" + state + "</status>" : "<status><state>" + state + "</state></status>";
    }

    private String rhevm(String resource, boolean v4, int page) {
        if (resource.equals("api")) {
            String[] version = ((String) inventory.get("version")).split("\\.");
            String v = v4 ? "<version><build>0</build><major>" + version[0] + "</major><minor>" + version[1]
                    + "</minor><revision>" + version[2] + "</revision></version>"
                    : "<version major=\"" + version[0] + "\" minor=\"" + version[1] + "\" build=\"0\" revision=\""
                            + version[2] + "\"/>";
            return "<api><product_info><name>" + inventory.get("name") + "</name><vendor>Red Hat</vendor>" + v
                    + "</product_info></api>";
        }
        List<String> items = new ArrayList<String>();
        for (JSONObject cluster : clusters()) {
            if (resource.equals("clusters")) {
                items.add("<cluster id=\"" + cluster.get("uuid") + "\"><name>" + cluster.get("name") + "</name></cluster>");
            }
            for (JSONObject host : list(cluster, "hosts")) {
                if (resource.equals("hosts")) {
                    items.add("<host id=\"" + host.get("uuid") + "\"><name>" + host.get("name") + "</name><cpu><name>"
                            + host.get("cpu_model") + "</name>"
                            + topology(v4, number(host, "cores") / number(host, "sockets"), number(host, "sockets"))
                            + "</cpu>" + status(v4, "up") + "<type>rhel</type><cluster id=\"" + cluster.get("uuid")
                            + "\"/></host>");
                }
                for (JSONObject vm : list(host, "vms")) {
                    boolean running = Boolean.TRUE.equals(vm.get("running"));
                    // A VM's status text comes from the inventory's status field when present,
                    // otherwise from its running flag.
                    String state = vm.containsKey("status") ? (String) vm.get("status") : running ? "up" : "down";
                    if (resource.equals("vms")) {
                        items.add("<vm id=\"" + vm.get("uuid") + "\"><name>" + vm.get("name") + "</name><cpu>"
                                + topology(v4, 1, number(vm, "vcpus")) + "</cpu>" + status(v4, state)
                                + (running ? "<host id=\"" + host.get("uuid") + "\"/>" : "") + "</vm>");
                    }
                }
            }
        }
        StringBuilder xml = new StringBuilder("<" + resource + ">");
        // Results are cut into fixed pages of two items, so page 2 holds items 2 and 3; a page of
        // 0 or less gives an empty list.
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            xml.append(items.get(i));
        }
        return xml.append("</").append(resource).append(">").toString();
    }
}
