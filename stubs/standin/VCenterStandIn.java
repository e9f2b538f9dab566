/*
 * Stand-in for a VMware vCenter server, which can't be had here. A SOAP 1.1 endpoint on
 * 127.0.0.1 (path /sdk) answers the vim25 operations that the project's VMware connector
 * sends: RetrieveServiceContent, Login (a wrong password gives an InvalidLogin fault and sets
 * no session), Logout, and RetrieveProperties, whose answer holds, for every object of each
 * requested type of an inventory file (folders, datacenters, clusters, hosts, VMs, the licence
 * manager), the requested property paths. Calls other than RetrieveServiceContent and Login
 * need the session cookie of a login.
 *
 * Start: java standin.VCenterStandIn <port> <inventory.json>
 * The inventory: {"login": ..., "password": ..., "version": "6.7.0", "apiVersion": "6.7",
 *   "datacenters": [{"name": ..., "clusters": [{"name": ..., "hosts": [HOST...]}], "hosts": [HOST...]}],
 *   "licenses": [{"key": ..., "name": ..., "edition": ..., "costUnit": "cpuPackage", "total": 8, "used": 4}]}
 * HOST: {"uuid": ..., "name": ..., "vendor": ..., "model": ..., "serial": ..., "cpu_vendor": ...,
 *   "cpu_model": ..., "sockets": 2, "cores": 16, "connection": "connected",
 *   "vms": [{"uuid": ..., "name": ..., "ip": ..., "vcpus": 2, "template": false, "power": "poweredOn"}]}
 */
package standin;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * build turns the inventory into a flat list of Managed objects whose property values are
 * ready-made XML fragments completing a val element; handle parses each SOAP request, checks the
 * session cookie and answers from that list, where properties matches objects by type alone.
 */
public final class VCenterStandIn {

    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
            + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
            + "<soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

    /** A managed object of the inventory: its type, ID and properties (path to XML value). */
    private static class Managed {
        final String type;
        final String id;
        final Map<String, String> properties = new LinkedHashMap<String, String>();

        Managed(String type, String id) {
            this.type = type;
            this.id = id;
        }
    }

    private final JSONObject inventory;
    private final List<Managed> objects = new ArrayList<Managed>();
    private final Set<String> sessions = new HashSet<String>();
    private int counter;

    private VCenterStandIn(JSONObject inventory) {
        this.inventory = inventory;
        build();
    }

    public static void main(String[] args) throws IOException {
        JSONObject inventory;
        try (InputStream in = new FileInputStream(args[1])) {
            inventory = JSONObject.parse(in);
        }
        VCenterStandIn standIn = new VCenterStandIn(inventory);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(args[0])), 0);
        server.createContext("/sdk", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, fault("RuntimeFault", e.toString()), null);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("vCenter stand-in listening on 127.0.0.1:" + args[0]);
    }

    // ---- the inventory as managed objects ----

    private static String string(Object value) {
        return "xsi:type=\"xsd:string\">" + escape(String.valueOf(value));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String refs(List<Managed> items) {
        StringBuilder xml = new StringBuilder("xsi:type=\"ArrayOfManagedObjectReference\">");
        for (Managed item : items) {
            xml.append("<ManagedObjectReference type=\"").append(item.type).append("\">").append(item.id)
                    .append("</ManagedObjectReference>");
        }
        return xml.toString();
    }

    private static List<JSONObject> list(JSONObject parent, String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        Object array = parent.get(key);
        if (array != null) {
            for (Object o : (JSONArray) array) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    private Managed add(String type, String prefix) {
        // One counter numbers every type, so the root folder is group-d-1, the first datacenter
        // datacenter-2 and its host folder group-h-3; a real vCenter writes such IDs without the
        // hyphen, as group-d1.
        Managed managed = new Managed(type, prefix + "-" + (++counter));
        objects.add(managed);
        return managed;
    }

    private void build() {
        Managed root = add("Folder", "group-d");
        List<Managed> datacenters = new ArrayList<Managed>();
        for (JSONObject dc : list(inventory, "datacenters")) {
            Managed datacenter = add("Datacenter", "datacenter");
            Managed hostFolder = add("Folder", "group-h");
            datacenter.properties.put("name", string(dc.get("name")));
            datacenter.properties.put("hostFolder", "type=\"Folder\" xsi:type=\"ManagedObjectReference\">"
                    + hostFolder.id);
            List<Managed> children = new ArrayList<Managed>();
            for (JSONObject c : list(dc, "clusters")) {
                Managed cluster = add("ClusterComputeResource", "domain-c");
                cluster.properties.put("name", string(c.get("name")));
                cluster.properties.put("host", refs(hosts(c)));
                children.add(cluster);
            }
            List<Managed> standalone = hosts(dc);
            children.addAll(standalone);
            folder(hostFolder, children, "ComputeResource");
            datacenters.add(datacenter);
        }
        folder(root, datacenters, "Datacenter");
        Managed licenseManager = new Managed("LicenseManager", "LicenseManager");
        StringBuilder licenses = new StringBuilder("xsi:type=\"ArrayOfLicenseManagerLicenseInfo\">");
        for (JSONObject license : list(inventory, "licenses")) {
            licenses.append("<LicenseManagerLicenseInfo><licenseKey>").append(license.get("key"))
                    .append("</licenseKey><editionKey>").append(license.get("edition"))
                    .append("</editionKey><name>").append(escape((String) license.get("name")))
                    .append("</name><total>").append(license.get("total")).append("</total><used>")
                    .append(license.get("used")).append("</used><costUnit>").append(license.get("costUnit"))
                    .append("</costUnit></LicenseManagerLicenseInfo>");
        }
        licenseManager.properties.put("licenses", licenses.toString());
        objects.add(licenseManager);
    }

    private static void folder(Managed folder, List<Managed> children, String childType) {
        folder.properties.put("childEntity", refs(children));
        folder.properties.put("childType", "xsi:type=\"ArrayOfString\"><string>Folder</string><string>" + childType
                + "</string>");
    }

    /** @return the hosts of a cluster or datacenter, with their VMs */
    private List<Managed> hosts(JSONObject parent) {
        List<Managed> hosts = new ArrayList<Managed>();
        for (JSONObject h : list(parent, "hosts")) {
            Managed host = add("HostSystem", "host");
            List<Managed> vms = new ArrayList<Managed>();
            for (JSONObject v : list(h, "vms")) {
                Managed vm = add("VirtualMachine", "vm");
                vm.properties.put("name", string(v.get("name")));
                vm.properties.put("config.uuid", string(v.get("uuid")));
                vm.properties.put("guest.ipAddress", string(v.get("ip")));
                vm.properties.put("config.hardware.numCPU", "xsi:type=\"xsd:int\">" + v.get("vcpus"));
                vm.properties.put("config.template", "xsi:type=\"xsd:boolean\">" + v.get("template"));
                vm.properties.put("runtime.powerState", "xsi:type=\"VirtualMachinePowerState\">" + v.get("power"));
                vms.add(vm);
            }
            host.properties.put("name", string(h.get("name")));
            host.properties.put("vm", refs(vms));
            host.properties.put("hardware.systemInfo.uuid", string(h.get("uuid")));
            host.properties.put("hardware.systemInfo.vendor", string(h.get("vendor")));
            host.properties.put("hardware.systemInfo.model", string(h.get("model")));
            host.properties.put("hardware.systemInfo.otherIdentifyingInfo",
                    "xsi:type=\"ArrayOfHostSystemIdentificationInfo\"><HostSystemIdentificationInfo><identifierValue>"
                            + h.get("serial") + "</identifierValue><identifierType><label>Service tag</label>"
                            + "<summary>Service tag of the system</summary><key>ServiceTag</key></identifierType>"
                            + "</HostSystemIdentificationInfo>");
            StringBuilder packages = new StringBuilder("xsi:type=\"ArrayOfHostCpuPackage\">");
            int sockets = ((Number) h.get("sockets")).intValue();
            // Each socket gets a package with only index, vendor and description, whereas
            // vSphere's HostCpuPackage also reports fields such as hz and threadId.
            for (int i = 0; i < sockets; i++) {
                packages.append("<HostCpuPackage><index>").append(i).append("</index><vendor>")
                        .append(h.get("cpu_vendor")).append("</vendor><description>")
                        .append(escape((String) h.get("cpu_model"))).append("</description></HostCpuPackage>");
            }
            host.properties.put("hardware.cpuPkg", packages.toString());
            host.properties.put("hardware.cpuInfo.numCpuPackages", "xsi:type=\"xsd:short\">" + sockets);
            host.properties.put("hardware.cpuInfo.numCpuCores", "xsi:type=\"xsd:short\">" + h.get("cores"));
            host.properties.put("runtime.connectionState", "xsi:type=\"HostSystemConnectionState\">"
                    + h.get("connection"));
            hosts.add(host);
        }
        return hosts;
    }

    // ---- SOAP ----

    private void handle(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(
                new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
        Element operation = firstElement(request.getElementsByTagNameNS(
                "http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
        String name = operation.getLocalName();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replaceAll(".*vmware_soap_session=\"?([^\";]*)\"?.*", "$1");
        if (name.equals("RetrieveServiceContent")) {
            // The name, vendor, build 1 and apiType are fixed; only version and apiVersion come
            // from the inventory, while a real server reports its own build number.
            reply(exchange, 200, "<RetrieveServiceContentResponse xmlns=\"urn:vim25\"><returnval>"
                    + "<rootFolder type=\"Folder\">" + objects.get(0).id + "</rootFolder>"
                    + "<propertyCollector type=\"PropertyCollector\">propertyCollector</propertyCollector>"
                    + "<about><name>VMware vCenter Server</name><fullName>VMware vCenter Server "
                    + inventory.get("version") + "</fullName><vendor>VMware, Inc.</vendor><version>"
                    + inventory.get("version") + "</version><build>1</build><apiType>VirtualCenter</apiType>"
                    + "<apiVersion>" + inventory.get("apiVersion") + "</apiVersion></about>"
                    + "<sessionManager type=\"SessionManager\">SessionManager</sessionManager>"
                    + "<licenseManager type=\"LicenseManager\">LicenseManager</licenseManager>"
                    + "</returnval></RetrieveServiceContentResponse>", null);
        } else if (name.equals("Login")) {
            String user = text(operation, "userName");
            if (!user.equals(inventory.get("login")) || !text(operation, "password").equals(inventory.get("password"))) {
                reply(exchange, 500, fault("InvalidLogin", "Cannot complete login due to an incorrect user name or password."), null);
                return;
            }
            String key = UUID.randomUUID().toString();
            synchronized (sessions) {
                sessions.add(key);
            }
            reply(exchange, 200, "<LoginResponse xmlns=\"urn:vim25\"><returnval><key>" + key + "</key><userName>"
                    + escape(user) + "</userName></returnval></LoginResponse>", key);
        } else if (!known(session)) {
            reply(exchange, 500, fault("NotAuthenticated", "The session is not authenticated."), null);
        } else if (name.equals("Logout")) {
            synchronized (sessions) {
                sessions.remove(session);
            }
            reply(exchange, 200, "<LogoutResponse xmlns=\"urn:vim25\"/>", null);
        } else if (name.equals("RetrieveProperties") || name.equals("RetrievePropertiesEx")) {
            reply(exchange, 200, "<" + name + "Response xmlns=\"urn:vim25\">" + properties(operation) + "</" + name
                    + "Response>", null);
        } else {
            reply(exchange, 500, fault("RuntimeFault", "Not supported: " + name), null);
        }
    }

    private boolean known(String session) {
        synchronized (sessions) {
            return session != null && sessions.contains(session);
        }
    }

    /** @return a returnval for each object of a requested type, with the requested paths */
    private String properties(Element operation) {
        StringBuilder xml = new StringBuilder();
        NodeList specs = operation.getElementsByTagNameNS("urn:vim25", "propSet");
        for (int i = 0; i < specs.getLength(); i++) {
            Element spec = (Element) specs.item(i);
            String type = text(spec, "type");
            NodeList paths = spec.getElementsByTagNameNS("urn:vim25", "pathSet");
            // Every object of the requested type is returned, because the objectSet and its
            // traversal specs are never read; vSphere returns only objects reached from the given
            // starting objects.
            for (Managed managed : objects) {
                if (!managed.type.equals(type)) {
                    continue;
                }
                xml.append("<returnval><obj type=\"").append(managed.type).append("\">").append(managed.id)
                        .append("</obj>");
                // Only listed paths are answered and the all flag is ignored; a path the object
                // lacks is silently left out, where vSphere faults with InvalidProperty.
                for (int p = 0; p < paths.getLength(); p++) {
                    String path = paths.item(p).getTextContent();
                    String value = managed.properties.get(path);
                    if (value != null) {
                        xml.append("<propSet><name>").append(path).append("</name><val ").append(value)
                                .append("</val></propSet>");
                    }
                }
                xml.append("</returnval>");
            }
        }
        return xml.toString();
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("An empty SOAP body");
    }

    private static String text(Element parent, String name) {
        Node node = parent.getElementsByTagNameNS("urn:vim25", name).item(0);
        return node == null ? "" : node.getTextContent();
    }

    private static String fault(String kind, String message) {
        return "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + escape(message)
                + "</faultstring><detail><" + kind + "Fault xmlns=\"urn:vim25\" xsi:type=\"" + kind + "\"/></detail>"
                + "</soapenv:Fault>";
    }

    private static void reply(HttpExchange exchange, int status, String body, String session) throws IOException {
        byte[] bytes = String.format(ENVELOPE, body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        if (session != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "vmware_soap_session=\"" + session + "\"; Path=/; HttpOnly");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
