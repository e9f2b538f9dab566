/*
 * Connects to a version 4 REST API of the engine with a Jersey client, then reads its product info
 * and VM hierarchy. connects builds the client, gets an OAuth token through requestOauth2Token or
 * falls back to basic credentials, probes the entry URL, and stores the returned Api. retrieveInfo
 * reads product info from that stored Api. retrieveHierarchy hands this connector to
 * DataCollectorV4, whose requests can use getResourceFromURI. connects must therefore run before
 * the other calls, and disconnect destroys the client.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.encryption.Base64Impl;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4.Api;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.model.RhevmInfoV4;
import com.ibm.license.mgmt.vmmanager.net.FakeManagerTrustAllCerts;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

/**
 * The connector of oVirt and RHV 4 (REST API version 4, under <code>/ovirt-engine/api</code>).
 * It signs in through the engine's single sign-on service for an OAuth token and falls back
 * to basic authentication; the API is read as XML with the header <code>Version: 4</code>.
 */
public class RhevmConnectorV4 extends RhevmConnectorCommon {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = RhevmConnectorV4.class.getName();

	/**
	 * Appended to the scheme and authority of the API URL, not to its path.
	 */
	private static final String TOKEN_PATH = "/ovirt-engine/sso/oauth/token";

	private final boolean ignoreCertificates;

	private Client client = null;

	/**
	 * Built once in connects and sent on each request made through getResourceFromURI.
	 */
	private String authorization = null;

	/**
	 * Set only when the probe in connects answers 200; it stays null otherwise.
	 */
	private Api apiEntryPoint = null;

	private String apiEntryPointUrl = null;

	public RhevmConnectorV4(boolean ignoreCertificates) {
		super();
		this.ignoreCertificates = ignoreCertificates;
	}

	public String getApiEntryPointUrl() {
		return apiEntryPointUrl;
	}

	/**
	 * @return a request for the resource, with the API version and the credentials
	 */
	public WebResource.Builder getResourceFromURI(String uri) {
		// Relies on the client and authorization set by connects; before connects, client is null.
		return client.resource(uri).accept(MediaType.APPLICATION_XML).header("Version", "4")
				.header(HttpHeaders.AUTHORIZATION, authorization);
	}

	@Override
	public void connects(String url, String login, String password, int timeoutValue) throws VmManagerException {
		LT.entry(CLASS_NAME, "connects");
		try {
			URL urlAddress = new URL(url);
			// Stored before the probe, so it holds the URL even when connecting fails.
			apiEntryPointUrl = urlAddress.toString();
			FakeManagerTrustAllCerts.setIgnoreHostnameVerifier();
			if (ignoreCertificates) {
				FakeManagerTrustAllCerts.setIgnoreCertificates("TLSv1.2", false);
			}
			// A new client is built on each connects call; both timeouts are in milliseconds.
			client = Client.create(new DefaultClientConfig());
			client.setConnectTimeout(timeoutValue);
			client.setReadTimeout(timeoutValue);

			// Must follow Client.create, because the token request is sent through this client.
			String token = requestOauth2Token(url, login, password);
			// With no token, the basic value is the Base64 of "login:password" in UTF-8.
			authorization = token != null ? "Bearer " + token
					: "Basic " + Base64Impl.encode((login + ":" + password).getBytes(StandardCharsets.UTF_8));

			LT.info(CLASS_NAME, "connects", "Trying to connect to RHV at " + url);
			// The probe sends the same Version and Authorization headers as later requests.
			ClientResponse response = getResourceFromURI(url).get(ClientResponse.class);
			int statusCode = response.getStatus();
			if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new VmManagerException("CODVM0003E");
			}
			if (statusCode != HttpURLConnection.HTTP_OK) {
				LT.info(CLASS_NAME, "connects", String.format(
						"The following response code was returned while connecting to VM Manager %s: HTTP responseCode = %s",
						url, statusCode));
				throw new VmManagerException("CODVM0002E", new Object[] { url });
			}
			apiEntryPoint = response.getEntity(Api.class);
		} catch (MalformedURLException e) {
			LT.info(CLASS_NAME, "connects", "Malformed url: " + url);
			LT.error(CLASS_NAME, "connects", e);
			throw new VmManagerException("CODIF8197E", e);
		} catch (VmManagerException e) {
			LT.error(CLASS_NAME, "connects", e);
			throw e;
		} catch (Exception e) {
			LT.error(CLASS_NAME, "connects", e);
			throw new VmManagerException("CODVM0002E", e);
		}
		LT.info(CLASS_NAME, "connects", "Connection to RHV successful.");
		LT.exit(CLASS_NAME, "connects");
	}

	/**
	 * Asks the engine's single sign-on service for an access token.
	 * 
	 * @return the token, or null when the service gives none
	 */
	@Override
	String requestOauth2Token(String rhevmUrl, String login, String password) throws IOException, VmManagerException {
		URL url = new URL(rhevmUrl);
		String tokenUrl = url.getProtocol() + "://" + url.getAuthority() + TOKEN_PATH;
		// The login and password are URL-encoded into a form body for the password grant.
		String form = "grant_type=password&scope=ovirt-app-api&username=" + URLEncoder.encode(login, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8");
		try {
			ClientResponse response = client.resource(tokenUrl).accept(MediaType.APPLICATION_JSON)
					.type(MediaType.APPLICATION_FORM_URLENCODED).post(ClientResponse.class, form);
			// A non-200 answer returns null, which sends connects to basic authentication.
			if (response.getStatus() != HttpURLConnection.HTTP_OK) {
				LT.info(CLASS_NAME, "requestOauth2Token", "No token: HTTP " + response.getStatus());
				return null;
			}
			Object token = JSONObject.parse(response.getEntityInputStream()).get("access_token");
			// A missing or non-string access_token also yields null.
			return token instanceof String ? (String) token : null;
		} catch (ClientHandlerException e) {
			LT.info(CLASS_NAME, "requestOauth2Token", "No token: " + e.getMessage());
			return null;
		}
	}

	@Override
	public void disconnect() throws VmManagerException {
		// Calling it twice is harmless, and a later connects builds a new client.
		if (client != null) {
			client.destroy();
			client = null;
		}
	}

	@Override
	public ManagerInfo retrieveInfo() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveInfo");
		RhevmInfoV4 rhevmInfo = new RhevmInfoV4();
		try {
			// Reading from a null apiEntryPoint fails here and is reported as CODVM0002E.
			rhevmInfo.checkProductInfo(apiEntryPoint.getProductInfo());
		} catch (VmManagerException e) {
			throw e;
		} catch (Exception e) {
			LT.error(CLASS_NAME, "retrieveInfo", e);
			throw new VmManagerException("CODVM0002E", e);
		}
		LT.exit(CLASS_NAME, "retrieveInfo");
		return rhevmInfo;
	}

	@Override
	public Root retrieveHierarchy(ManagerInfo info) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveHierarchy");
		// Guards against use before connects or after disconnect.
		if (client == null) {
			throw new VmManagerException("CODVM0000E",
					new Object[] { "Rest client was not properly initialized (call connect() first)." });
		}
		Root root = new Root();
		HierarchyBuilderV4 hierarchyBuilder = new HierarchyBuilderV4(root);
		DataCollectorV4 dataCollector = new DataCollectorV4(this, hierarchyBuilder);
		// The root is handed to the builder and returned once these three steps have run.
		dataCollector.retrieveVMsData();
		dataCollector.retrieveHostsData();
		dataCollector.retrieveClustersDataAndBuildHierarchy();
		LT.info(CLASS_NAME, "retrieveHierarchy", "Virtualization hierarchy successfully retrieved from RHV at "
				+ apiEntryPointUrl);
		LT.exit(CLASS_NAME, "retrieveHierarchy");
		return root;
	}
}
