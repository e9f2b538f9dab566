/*
 * Shared HTTP plumbing for REST-based hypervisor connectors, built on the Jersey client. The
 * expected order is setupWebClientForConnect, which creates the client and base URI, then
 * optionally setupAuthHeader, then login, which stores session cookies. After that
 * getResponseForRequest and retrieveInfo send GET requests carrying the cookies, any Basic header,
 * JSON media types and an en-US language. disconnect drops the cookies, and a RestManager supplied
 * by the caller parses each response.
 */
package com.ibm.license.mgmt.vmmanager.rest;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.license.mgmt.encryption.Base64Impl;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.ConnectorsCommons;
import com.ibm.license.mgmt.vmmanager.net.FakeManagerTrustAllCerts;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.UriBuilder;

/**
 * Common class for REST hypervisor connectors.
 * It contains methods which can be reused by VM Managers.
 */
public class RestConnectorsCommons extends ConnectorsCommons {

	protected final boolean ignoreCertificates;

	protected final boolean collectingHostnames;

	protected final boolean collectingHostSerialNumbers;

    /**
     * Null until setupWebClientForConnect runs, so building any request earlier fails.
     */
    private Client webClient = null;

    private URI baseURI;
    /**
     * Session cookies from a successful login, added to every request built by getResourceFromURI
     * until disconnect clears them.
     */
    private List<NewCookie> cookies;

    private final String mediaType = "application/json";

    /**
     * Sent as the Accept-Language of every request.
     */
    private final Locale locale = new Locale.Builder().setLanguage("en").setRegion("US").build();

    protected final String loginResource = "login";
    protected final String logoutResource = "logout";

    private String authHeader;

	public RestConnectorsCommons(boolean ignoreCertificates, boolean collectingHostnames,
				boolean collectingHostSerialNumbers) {
		this.ignoreCertificates = ignoreCertificates;
		this.collectingHostnames = collectingHostnames;
		this.collectingHostSerialNumbers = collectingHostSerialNumbers;
	}

	/**
	 * The timeout covers only establishing the connection, not reading. A malformed url raises
	 * URISyntaxException, which the Throwable branch reports as CODVM0000E with baseURI still
	 * holding its previous value, possibly null.
	 */
	protected void setupWebClientForConnect(String url, int timeoutValue)
			throws VmManagerException {
		try {
			baseURI = new URI(url);

			FakeManagerTrustAllCerts.setIgnoreHostnameVerifier();
			if (ignoreCertificates) {
				FakeManagerTrustAllCerts.setIgnoreCertificates("TLSv1.2", false);
			}

			ClientConfig clientConfig = new DefaultClientConfig();
			webClient = Client.create(clientConfig);
			webClient.setConnectTimeout(timeoutValue);
            webClient.setFollowRedirects(true);

			
		} catch (ClientHandlerException e) {
			LT.error("Some communication error occurred", e);
			throw new VmManagerException("CODVM0002E", new Object[] { baseURI });
		} catch (Throwable e) {
			LT.error("Some unexpected error occurred.");
			LT.error(this.getClass().getName(), "connect", e);
			throw new VmManagerException("CODVM0000E", new Object[] { baseURI });
		}
	}
	
	/**
	 * Posts an empty body to the base URI plus the "login" segment; credentials travel only in the
	 * Authorization header, if one was set up.
	 */
	protected ClientResponse getLoginClientResponse() {
		UriBuilder builder = getBuilder();
		WebResource.Builder resourceBuilder = getResourceFromURI(
				builder.segment(loginResource).build());
		return resourceBuilder.post(ClientResponse.class);
	}

	/**
	 * Status mapping: 200 keeps the cookies, 401 gives CODVM0003E, any 3xx and every other code
	 * give CODVM0002E, the last case after logging the response body.
	 */
	protected void login() throws VmManagerException {
    	ClientResponse response = getLoginClientResponse();
		if (response.getStatus() == 200) {
    		cookies = response.getCookies();
    	} else if (response.getStatus() == 401) {
			LT.info(this.getClass().getName(), "login", String.format(
					"It seems that invalid credentials were provided for VM Manager %s.", baseURI));
			throw new VmManagerException("CODVM0003E", new Object[] { baseURI });
		} else if (response.getStatus()/100 == 3) {
			LT.info(this.getClass().getName(), "login", String.format("The " +
					"following response code was returned while connecting " +
					"to VM Manager %s: responseCode = %s. Redirection not supported.", baseURI, response.getStatus()));
			throw new VmManagerException("CODVM0002E", new Object[] { baseURI });
		} else {
			LT.info(this.getClass().getName(), "login", String.format("The " +
					"following response code was returned while connecting " +
					"to VM Manager %s: HTTP responseCode = %s", baseURI, response.getStatus()));
			LT.info(this.getClass().getName(), "login", String.format("The " +
					"following response was returned by server: %s", response.getEntity(String.class)));
			throw new VmManagerException("CODVM0002E", new Object[] { baseURI });
		}
	}

    /**
     * Sets both Accept and Content-Type to JSON; cookies and the Authorization header are added
     * only when present.
     */
    protected WebResource.Builder getResourceFromURI(URI uri) {
    	WebResource.Builder resourceBuilder = webClient.resource(uri).
    			getRequestBuilder().accept(mediaType).type(mediaType);

        if (cookies != null) {
            for (NewCookie cookie : cookies) {
                resourceBuilder.cookie(cookie);
            }
        }
        if (authHeader != null) {
            resourceBuilder.header(HttpHeaders.AUTHORIZATION, authHeader);
        }
        resourceBuilder.acceptLanguage(new Locale[]{locale});
        return resourceBuilder;
    }

    protected ClientResponse getResponseForRequest(String requestPathSuffix) {
        WebResource.Builder b = getResourceFromURI(
        		getBuilder().segment(requestPathSuffix).build());
        ClientResponse clientResponse = b.get(ClientResponse.class);
        return clientResponse;
    }

    protected void setupAuthHeader(String username, String password) {
        authHeader = getAuthorizationHeaderValue(username, password);
    }

    /**
     * E.g. user "admin" with a null password encodes "admin:"; a null username returns null, so no
     * Authorization header is sent. getBytes uses the platform default charset.
     */
    private String getAuthorizationHeaderValue(String username, String password) {
        if (username != null) {
            if(password==null) {
                password="";
            }
            return "Basic " + Base64Impl.encode((username + ":" + password).getBytes());
        }
        return null;
    }

	/**
	 * A fresh builder on each call, so segments appended by callers never accumulate on baseURI.
	 */
	protected UriBuilder getBuilder() {
		return UriBuilder.fromUri(baseURI);
	}

	/**
	 * Only the cookies are dropped; the client and auth header stay, so a later login can reuse
	 * them.
	 */
	protected void disconnect() throws VmManagerException {
		cookies = null;
	}

	/**
	 * The status code is not checked here; the body goes to restManager whatever it is. When
	 * collectDebugData is set, the stream returned by storeDebugResponse replaces the original. A
	 * VmManagerException passes through unchanged, and any other failure becomes CODVM0000E.
	 */
	public ManagerInfo retrieveInfo(RestManager restManager) throws VmManagerException {
		try {
            ClientResponse response = getResponseForRequest(restManager.getResourceName());

			InputStream responseStream = response.getEntityInputStream();

			if (collectDebugData) {
				responseStream = storeDebugResponse(responseStream, 1, restManager.getResourceName());
			}

			ManagerInfo managerInfoToStore = restManager.processResourceStreamAndReturnManagerInfo(responseStream);

            return managerInfoToStore;
            
        } catch (VmManagerException e) {
            throw e;
		} catch (Throwable e) {
			LT.error("Some unexpected error occurred.");
			LT.error(this.getClass().getName(), "retrieveInfo", e);
			throw new VmManagerException("CODVM0000E");
		}
	}
	
}
