/*
 * Replacement for VMware's vim25 JAX-WS client (com.vmware.vim25), which no registry serves.
 * Written from the project's callers (com.ibm.license.mgmt.vmmanager.vmware): the port sends
 * each operation as a SOAP 1.1 request (document/literal, urn:vim25) to the endpoint of its
 * request context, keeps the session cookie when the context asks for a session, honours the
 * connect and request timeouts of the context, and turns SOAP faults into the fault messages.
 */
package com.vmware.vim25;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unlike the port proxy that the JAX-WS runtime builds for the generated vim25 client, this port
 * reads only a few keys from its request context: the endpoint address, the two timeout keys and
 * the session flag. It ignores headers set under MessageContext.HTTP_REQUEST_HEADERS and the HTTPS
 * socket factory and hostname verifier keys, so HTTPS uses the JVM defaults of HttpsURLConnection.
 */
class SoapVimPort implements VimPortType, BindingProvider {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String CONNECT_TIMEOUT = "com.sun.xml.internal.ws.connect.timeout";
    private static final String REQUEST_TIMEOUT = "com.sun.xml.internal.ws.request.timeout";
    private static final String SESSION_COOKIE = "vmware_soap_session";

    private static JAXBContext context;

    private final Map<String, Object> requestContext = new HashMap<String, Object>();
    private final Map<String, Object> responseContext = new HashMap<String, Object>();
    private String cookie;

    @XmlRootElement(name = "RetrieveServiceContent")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class RetrieveServiceContent {
        @XmlElement(name = "_this")
        ManagedObjectReference _this;
    }

    @XmlRootElement(name = "Login")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Login {
        @XmlElement(name = "_this")
        ManagedObjectReference _this;
        String userName;
        String password;
        String locale;
    }

    @XmlRootElement(name = "Logout")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Logout {
        @XmlElement(name = "_this")
        ManagedObjectReference _this;
    }

    @XmlRootElement(name = "RetrieveProperties")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class RetrieveProperties {
        @XmlElement(name = "_this")
        ManagedObjectReference _this;
        List<PropertyFilterSpec> specSet;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class ServiceContentResponse {
        ServiceContent returnval;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class LoginResponse {
        UserSession returnval;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class PropertiesResponse {
        List<ObjectContent> returnval = new ArrayList<ObjectContent>();
    }

    /** A SOAP fault: the local name of its detail element and its fault string. */
    private static class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        final String kind;

        Fault(String kind, String message) {
            super(message);
            this.kind = kind;
        }
    }

    private static synchronized JAXBContext context() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(RetrieveServiceContent.class, Login.class, Logout.class,
                    RetrieveProperties.class, ServiceContentResponse.class, LoginResponse.class,
                    PropertiesResponse.class);
        }
        return context;
    }

    public ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
        RetrieveServiceContent request = new RetrieveServiceContent();
        request._this = _this;
        try {
            return call(request, ServiceContentResponse.class).returnval;
        } catch (Fault f) {
            throw new RuntimeFaultFaultMsg(f.getMessage());
        }
    }

    public UserSession login(ManagedObjectReference _this, String userName, String password, String locale)
            throws InvalidLocaleFaultMsg, InvalidLoginFaultMsg, RuntimeFaultFaultMsg {
        Login request = new Login();
        request._this = _this;
        request.userName = userName;
        request.password = password;
        request.locale = locale;
        try {
            return call(request, LoginResponse.class).returnval;
        } catch (Fault f) {
            // These fault messages carry only the fault string; the generated vim25 exceptions
            // also hold the fault object, read with getFaultInfo.
            if ("InvalidLoginFault".equals(f.kind)) {
                throw new InvalidLoginFaultMsg(f.getMessage());
            }
            if ("InvalidLocaleFault".equals(f.kind)) {
                throw new InvalidLocaleFaultMsg(f.getMessage());
            }
            throw new RuntimeFaultFaultMsg(f.getMessage());
        }
    }

    public void logout(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
        Logout request = new Logout();
        request._this = _this;
        try {
            call(request, null);
        } catch (Fault f) {
            throw new RuntimeFaultFaultMsg(f.getMessage());
        }
    }

    public List<ObjectContent> retrieveProperties(ManagedObjectReference _this, List<PropertyFilterSpec> specSet)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        RetrieveProperties request = new RetrieveProperties();
        request._this = _this;
        request.specSet = specSet;
        try {
            return call(request, PropertiesResponse.class).returnval;
        } catch (Fault f) {
            if ("InvalidPropertyFault".equals(f.kind)) {
                throw new InvalidPropertyFaultMsg(f.getMessage());
            }
            throw new RuntimeFaultFaultMsg(f.getMessage());
        }
    }

    /**
     * Sends the request and reads the answer's body element as the response type.
     *
     * @throws Fault for a SOAP fault
     * @throws WebServiceException when the server can't be reached or answers no SOAP
     */
    private <T> T call(Object request, Class<T> responseType) throws Fault {
        try {
            StringWriter body = new StringWriter();
            Marshaller marshaller = context().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            marshaller.marshal(request, body);
            String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
                    + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";

            HttpURLConnection connection = (HttpURLConnection) new URL(
                    (String) requestContext.get(ENDPOINT_ADDRESS_PROPERTY)).openConnection();
            connection.setConnectTimeout(timeout(CONNECT_TIMEOUT));
            connection.setReadTimeout(timeout(REQUEST_TIMEOUT));
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "urn:vim25/6.0");
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            keepSession(connection);
            byte[] answer;
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                answer = in == null ? new byte[0] : in.readAllBytes();
            }
            Element element = bodyElement(answer, status);
            if ("Fault".equals(element.getLocalName()) && SOAP_NS.equals(element.getNamespaceURI())) {
                throw fault(element);
            }
            return responseType == null ? null
                    : context().createUnmarshaller().unmarshal(element, responseType).getValue();
        } catch (IOException | JAXBException e) {
            throw new WebServiceException(e);
        }
    }

    private int timeout(String key) {
        Object value = requestContext.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Only the vmware_soap_session cookie is kept, and only while the session flag is true,
     * whereas JAX-WS session maintenance keeps every cookie the server sets.
     */
    private void keepSession(HttpURLConnection connection) {
        if (!Boolean.TRUE.equals(requestContext.get(SESSION_MAINTAIN_PROPERTY))) {
            return;
        }
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String c : header.getValue()) {
                    if (c.startsWith(SESSION_COOKIE + "=")) {
                        cookie = c.split(";")[0];
                    }
                }
            }
        }
    }

    private static Element bodyElement(byte[] answer, int status) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
            Node body = document.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            for (Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    return (Element) n;
                }
            }
        } catch (Exception e) {
            throw new IOException("No SOAP answer (HTTP " + status + ")", e);
        }
        throw new IOException("An empty SOAP answer (HTTP " + status + ")");
    }

    private static Fault fault(Element fault) {
        String message = text(fault, "faultstring");
        String kind = "RuntimeFault";
        Node detail = fault.getElementsByTagName("detail").item(0);
        for (Node n = detail == null ? null : detail.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                kind = n.getLocalName();
                break;
            }
        }
        return new Fault(kind, message);
    }

    private static String text(Element parent, String name) {
        Node node = parent.getElementsByTagName(name).item(0);
        return node == null ? null : node.getTextContent();
    }

    public Map<String, Object> getRequestContext() {
        return requestContext;
    }

    /**
     * Nothing ever fills this map, whereas the JAX-WS runtime puts the HTTP status and response
     * headers, Set-Cookie among them, into the response context after each call.
     */
    public Map<String, Object> getResponseContext() {
        return responseContext;
    }

    /**
     * Returns null here, where a JAX-WS port returns its SOAP binding.
     */
    public Binding getBinding() {
        return null;
    }

    /**
     * A JAX-WS port returns a W3C endpoint reference from both of these methods instead of
     * throwing.
     */
    public EndpointReference getEndpointReference() {
        throw new UnsupportedOperationException("No endpoint references");
    }

    public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
        throw new UnsupportedOperationException("No endpoint references");
    }
}
