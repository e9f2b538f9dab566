/*
 * Stand-in for the WS-Management (WinRM) service of Windows hosts with the Hyper-V role, which
 * can't be had here. For each host address of the inventory (127.x.y.z addresses, all of which
 * are this machine) it serves http://<address>:<port>/wsman, authenticates each connection with
 * NTLMv2 (Authorization: Negotiate: the type 2 challenge, then the type 3 answer checked against
 * the account of the inventory), and answers the SOAP 1.2 requests of the project's
 * HyperVConnector: Identify, and Enumerate/Pull with a WQL filter, run on the host's WMI objects
 * (see WmiInventory). No message sealing, as with WinRM set to AllowUnencrypted.
 *
 * Start: java standin.WinRMStandIn <port> <inventory.json>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.crypto.digests.MD4Digest;
import org.w3c.dom.Document;

public final class WinRMStandIn {

    private static final String NEGOTIATE = "Negotiate";
    private static final String WMI_URI = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/";
    private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:n=\"http://schemas.xmlsoap.org/ws/2004/09/enumeration\""
            + " xmlns:w=\"http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd\""
            + " xmlns:wsmid=\"http://schemas.dmtf.org/wbem/wsman/identity/1/wsmanidentity.xsd\">";

    private final WmiInventory inventory;
    private final SecureRandom random = new SecureRandom();
    /** Challenges sent, and connections authenticated, by client address and port. */
    private final Map<String, byte[]> challenges = new ConcurrentHashMap<String, byte[]>();
    private final Set<String> authenticated = ConcurrentHashMap.newKeySet();
    /** Objects not yet pulled, by enumeration context. */
    private final Map<String, List<Map<String, Object>>> enumerations =
            new ConcurrentHashMap<String, List<Map<String, Object>>>();

    private WinRMStandIn(WmiInventory inventory) {
        this.inventory = inventory;
    }

    public static void main(String[] args) throws IOException {
        WinRMStandIn standIn = new WinRMStandIn(new WmiInventory(args[1]));
        int port = Integer.parseInt(args[0]);
        for (String address : standIn.inventory.addresses()) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
            server.createContext("/wsman", exchange -> {
                try {
                    standIn.handle(address, exchange);
                } catch (Exception e) {
                    // Any exception here turns into status 500 with the exception text as a plain
                    // body, not the SOAP fault that WinRM sends.
                    send(exchange, 500, e.toString());
                } finally {
                    exchange.close();
                }
            });
            server.start();
            System.out.println("WinRM stand-in listening on http://" + address + ":" + port + "/wsman");
        }
    }

    private void handle(String address, HttpExchange exchange) throws Exception {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String connection = exchange.getRemoteAddress().toString();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith(NEGOTIATE + " ")) {
            byte[] token = Base64.getDecoder().decode(authorization.substring(NEGOTIATE.length()).trim());
            authenticated.remove(connection);
            if (token[8] == 1) {
                byte[] challenge = new byte[8];
                random.nextBytes(challenge);
                challenges.put(connection, challenge);
                exchange.getResponseHeaders().set("WWW-Authenticate",
                        NEGOTIATE + " " + Base64.getEncoder().encodeToString(challengeMessage(challenge)));
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            byte[] challenge = challenges.remove(connection);
            if (token[8] != 3 || challenge == null || !verify(token, challenge)) {
                refuse(exchange);
                return;
            }
            authenticated.add(connection);
        } else if (!authenticated.contains(connection)) {
            refuse(exchange);
            return;
        }
        send(exchange, 200, answer(address, body));
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("WWW-Authenticate", NEGOTIATE);
        exchange.sendResponseHeaders(401, -1);
    }

    /** The NTLM type 2 message: the challenge and the target information of the domain. */
    private byte[] challengeMessage(byte[] challenge) {
        byte[] domain = get("domain").getBytes(StandardCharsets.UTF_16LE);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        pair(info, 2, domain);
        // The NetBIOS computer name in the target information is fixed at HYPERV for every host
        // address, where a real Windows host sends its own name along with its DNS names.
        pair(info, 1, "HYPERV".getBytes(StandardCharsets.UTF_16LE));
        long time = (System.currentTimeMillis() + 11644473600000L) * 10000;
        pair(info, 7, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(time).array());
        pair(info, 0, new byte[0]);
        ByteBuffer message = ByteBuffer.allocate(56 + domain.length + info.size()).order(ByteOrder.LITTLE_ENDIAN);
        message.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2);
        message.putShort((short) domain.length).putShort((short) domain.length).putInt(56);
        // unicode, request target, NTLM, always sign, domain target, extended security,
        // target info, version, 128 bit
        message.putInt(0x22898205).put(challenge).putLong(0);
        message.putShort((short) info.size()).putShort((short) info.size()).putInt(56 + domain.length);
        message.put(new byte[] { 10, 0, 99, 71, 0, 0, 0, 15 });
        message.put(domain).put(info.toByteArray());
        return message.array();
    }

    private static void pair(ByteArrayOutputStream info, int id, byte[] value) {
        info.write(id);
        info.write(0);
        info.write(value.length & 0xff);
        info.write(value.length >> 8);
        info.write(value, 0, value.length);
    }

    /** Checks the NTLMv2 answer of a type 3 message against the inventory's account. */
    private boolean verify(byte[] token, byte[] challenge) throws Exception {
        ByteBuffer message = ByteBuffer.wrap(token).order(ByteOrder.LITTLE_ENDIAN);
        byte[] nt = field(message, 20);
        String domain = new String(field(message, 28), StandardCharsets.UTF_16LE);
        String user = new String(field(message, 36), StandardCharsets.UTF_16LE);
        String password = get("password");
        // The answer is only ever checked against the one account of the inventory, not against a
        // domain or local account database.
        if (nt.length <= 16 || !inventory.accepts(domain.isEmpty() ? user : domain + "\\" + user, password)) {
            return false;
        }
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_16LE);
        MD4Digest md4 = new MD4Digest();
        md4.update(passwordBytes, 0, passwordBytes.length);
        byte[] ntHash = new byte[16];
        md4.doFinal(ntHash, 0);
        byte[] key = hmac(ntHash, (user.toUpperCase(Locale.US) + domain).getBytes(StandardCharsets.UTF_16LE));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(challenge);
        data.write(nt, 16, nt.length - 16);
        return Arrays.equals(hmac(key, data.toByteArray()), Arrays.copyOf(nt, 16));
    }

    private static byte[] field(ByteBuffer message, int offset) {
        int length = message.getShort(offset) & 0xffff;
        int start = message.getInt(offset + 4);
        return Arrays.copyOfRange(message.array(), start, start + length);
    }

    private static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return mac.doFinal(data);
    }

    private String get(String key) {
        return inventory.get(key);
    }

    /** The SOAP answer to an Identify, Enumerate or Pull request. */
    private String answer(String address, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        // Answers carry only a SOAP body, whereas WinRM also sends an s:Header with the action and
        // the message that the answer relates to.
        StringBuilder out = new StringBuilder(ENVELOPE).append("<s:Body>");
        if (request.getElementsByTagNameNS("*", "Identify").getLength() > 0) {
            List<Map<String, Object>> os = inventory.query(address, "cimv2", "SELECT Version FROM Win32_OperatingSystem");
            out.append("<wsmid:IdentifyResponse><wsmid:ProtocolVersion>http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd"
                    + "</wsmid:ProtocolVersion><wsmid:ProductVendor>Microsoft Corporation</wsmid:ProductVendor>"
                    + "<wsmid:ProductVersion>OS: " + os.get(0).get("Version") + " SP: 0.0 Stack: 3.0"
                    + "</wsmid:ProductVersion></wsmid:IdentifyResponse>");
            return out.append("</s:Body></s:Envelope>").toString();
        }
        int max = Integer.parseInt(text(request, "MaxElements"));
        List<Map<String, Object>> objects;
        String response;
        if (request.getElementsByTagNameNS("*", "Pull").getLength() > 0) {
            objects = enumerations.remove(text(request, "EnumerationContext"));
            response = "n:PullResponse";
            if (objects == null) {
                throw new IllegalArgumentException("Unknown enumeration context");
            }
        } else {
            String resource = text(request, "ResourceURI");
            String namespace = resource.substring(WMI_URI.length(), resource.lastIndexOf('/'));
            objects = inventory.query(address, namespace, text(request, "Filter"));
            response = "n:EnumerateResponse";
        }
        String context = "";
        if (objects.size() > max) {
            context = "uuid:" + UUID.randomUUID().toString().toUpperCase(Locale.US);
            enumerations.put(context, new ArrayList<Map<String, Object>>(objects.subList(max, objects.size())));
            objects = objects.subList(0, max);
        }
        out.append('<').append(response).append("><n:EnumerationContext>").append(context)
                .append("</n:EnumerationContext>");
        out.append(response.equals("n:PullResponse") ? "<n:Items>" : "<w:Items>");
        for (Map<String, Object> object : objects) {
            out.append("<w:XmlFragment>");
            append(out, object);
            out.append("</w:XmlFragment>");
        }
        out.append(response.equals("n:PullResponse") ? "</n:Items>" : "</w:Items>");
        if (context.isEmpty()) {
            out.append(response.equals("n:PullResponse") ? "<n:EndOfSequence/>" : "<w:EndOfSequence/>");
        }
        out.append("</").append(response).append('>');
        return out.append("</s:Body></s:Envelope>").toString();
    }

    @SuppressWarnings("unchecked")
    private static void append(StringBuilder out, Map<String, Object> object) {
        for (Map.Entry<String, Object> property : object.entrySet()) {
            out.append('<').append(property.getKey()).append('>');
            if (property.getValue() instanceof Map) {
                append(out, (Map<String, Object>) property.getValue());
            } else if (property.getValue() != null) {
                out.append(String.valueOf(property.getValue()).replace("&", "&amp;").replace("<", "&lt;"));
            }
            out.append("</").append(property.getKey()).append('>');
        }
    }

    private static String text(Document document, String localName) {
        return document.getElementsByTagNameNS("*", localName).item(0).getTextContent().trim();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
