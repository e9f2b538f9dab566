/*
 * Connects to the RHEV-M REST entry point with an Apache Wink client using basic authentication,
 * and keeps the parsed API bean. connects must run first: retrieveInfo reads product info from the
 * stored API bean, and retrieveHierarchy refuses to run without the REST client. retrieveHierarchy
 * builds a fresh Root through HierarchyBuilder and DataCollector, which get this connector as
 * their source. HTTP and client failures are logged and rethrown as VmManagerException with a
 * message code.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans.API;
import com.ibm.license.mgmt.vmmanager.kvm.rhevm.model.RhevmInfo;
import com.ibm.license.mgmt.vmmanager.net.FakeManagerTrustAllCerts;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.ws.rs.core.MediaType;

import org.apache.wink.client.ClientAuthenticationException;
import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.ClientRuntimeException;
import org.apache.wink.client.ClientWebException;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;
import org.apache.wink.client.handlers.ClientHandler;

public class RhevmConnector extends RhevmConnectorCommon {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = RhevmConnector.class.getName();

	/**
	 * Both this client and the API bean below stay null until connects succeeds, and a later call
	 * replaces them.
	 */
	private RestClient winkRestClient = null;

	private API apiEntryPoint = null;

	private String apiEntryPointUrl = null;

	public RestClient getWinkRestClient() {
		return winkRestClient;
	}

	public String getApiEntryPointUrl() {
		return apiEntryPointUrl;
	}

	/**
	 * This default is always overwritten by the constructor argument.
	 */
	private boolean ignoreCertificates = true;

	public RhevmConnector(boolean ignoreCertificates) {
		super();
		this.ignoreCertificates = ignoreCertificates;
	}

	@Override
	public void connects(String url, String login, String password, int timeoutValue) throws VmManagerException {
		LT.entry(CLASS_NAME, "connect");

		try {
			ClientConfig clientConfig = createClientConfig(timeoutValue);
			BasicAuthSecurityNoOpHandler secHandler = new BasicAuthSecurityNoOpHandler();

			// Parsing the URL first turns bad syntax into MalformedURLException, which is reported
			// as CODIF8197E. The entry-point URL is stored before the request, so it holds this
			// value even if the connection then fails.
			URL urlAddress = new URL(url);

			apiEntryPointUrl = urlAddress.toString();
			secHandler.setUserName(login);
			secHandler.setPassword(password);
			// The handler chain holds only the basic-auth handler, which adds the login and
			// password to each request made through this client.
			clientConfig.handlers(new ClientHandler[] { secHandler });
			winkRestClient = new RestClient(clientConfig);

			// check url validity and existence
			Resource resource = winkRestClient.resource(url);

			LT.info(CLASS_NAME, "connect", "Trying to connect to RHEV-M at " + url);

			// silence System.err output during the request
			PrintStream err = System.err;
			// System.err is swapped process-wide, so output from other threads is also dropped
			// while the request runs. The finally block restores it even if get throws.
			System.setErr(new PrintStream(new OutputStream() {

				@Override
				public void write(int b) {
					// Unused
				}
			}));
			ClientResponse response;
			try {
				response = resource.accept(MediaType.APPLICATION_XML)
						.get();
			} finally {
				System.setErr(err);
			}

			// Any status other than 200 fails the connection. For example, 302 / 100 = 3 gives
			// CODVM0002E (redirects are not followed), while 401 gives CODVM0000E carrying the URL
			// and status.
			int statusCode = response.getStatusCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				if ((statusCode / 100) == 3) {
					LT.info(
							CLASS_NAME,
							"connect",
							String
									.format(
											"The following response code was returned while connecting to VM Manager %s: responseCode = %s. Redirection not supported.",
											url,
											statusCode));
					throw new VmManagerException("CODVM0002E", new Object[] { url });
				}
				LT.info(
						CLASS_NAME,
						"connect",
						String.format(
								"The following response code was returned while connecting to VM Manager %s: HTTP responseCode = %s",
								url,
								statusCode));
				LT.info(
						CLASS_NAME,
						"connect",
						String.format(
								"The following response was returned by server: %s",
								response.getEntity(String.class)));
				throw new VmManagerException("CODVM0000E", new Object[] { url, statusCode });
			}

			// An XML body that does not map to API ends up in the ClassCastException handler
			// below.
			apiEntryPoint = response.getEntity(API.class);
		} catch (ClassCastException e) {
			LT.info(CLASS_NAME, "connect", "Wrong XML content, cannot cast to an java object");
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0002E", e);
		} catch (ClientWebException e) {
			LT.info(
					CLASS_NAME,
					"connect",
					String.format(
							"The following response code was returned while connecting to VM Manager %s: HTTP responseCode = %s",
							url,
							e.getResponse()
									.getStatusCode()));
			LT.info(
					CLASS_NAME,
					"connect",
					String.format(
							"The following response was returned by server: %s",
							e.getResponse()
									.getEntity(String.class)));
			throw new VmManagerException("CODVM0002E", new Object[] { url });
		} catch (ClientAuthenticationException e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0003E", e);
		} catch (ClientRuntimeException e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0002E", e);
		} catch (MalformedURLException e) {
			LT.info(CLASS_NAME, "connect", "Malformed url: " + url);
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODIF8197E", e);
		} catch (VmManagerException e) {
			LT.error(CLASS_NAME, "connect", e);
			throw e;
		} catch (Exception e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0002E", e);
		}

		LT.info(CLASS_NAME, "connect", "Connection to RHEV-M successful.");
		LT.exit(CLASS_NAME, "connect");
	}

	private ClientConfig createClientConfig(int timeoutValue) throws MalformedURLException, VmManagerException {
		// Hostname checks are always turned off, while the trust-all certificate setup, with
		// TLSv1.2, depends on the constructor flag.
		FakeManagerTrustAllCerts.setIgnoreHostnameVerifier();
		if (ignoreCertificates)
			FakeManagerTrustAllCerts.setIgnoreCertificates("TLSv1.2", false);
		ClientConfig clientConfig = new ClientConfig();
		clientConfig.setBypassHostnameVerification(true);
		// Only the connect timeout is set from the caller's value.
		clientConfig.connectTimeout(timeoutValue);
		return clientConfig;
	}

	@Override
	public void disconnect() throws VmManagerException {
		// Nothing is released; the client and API bean stay until the next connects replaces them.
		return;
	}

	@Override
	public ManagerInfo retrieveInfo() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveInfo");

		RhevmInfo rhevmInfo = new RhevmInfo();
		try {
			// If connects never succeeded, apiEntryPoint is null and the NullPointerException is
			// caught below and reported as CODVM0002E.
			rhevmInfo.checkProductInfo(apiEntryPoint.getProductInfo());
		} catch (VmManagerException e) {
			throw e;
		} catch (Exception e) {
			LT.error(CLASS_NAME, "connect", e);
			LT.info(CLASS_NAME, "connect", "Error getting RHEV-M product info.");
			throw new VmManagerException("CODVM0002E", e);
		}

		LT.exit(CLASS_NAME, "retrieveInfo");
		return rhevmInfo;
	}

	@Override
	public Root retrieveHierarchy(ManagerInfo info) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveHierarchy");

		LT.info(CLASS_NAME, "retrieveHierarchy", "Starting a virtualization hierarchy data retrieval from RHEV-M at " + apiEntryPointUrl);

		// Only the REST client is checked, so a connects that failed after creating the client
		// still passes this guard.
		if (winkRestClient == null) {
			String s = "Rest client was not properly initialized (call connect() first).";
			VmManagerException vme = new VmManagerException("CODVM0000E", new Object[] { s });
			LT.info(CLASS_NAME, "retrieveHierarchy", s);
			LT.error(CLASS_NAME, "retrieveHierarchy", vme);
			throw vme;
		}

		Root root = new Root();
		// A new Root and builder are created on each call, so repeated retrievals never share
		// grouping state.
		HierarchyBuilder hierarchyBuilder = new HierarchyBuilder(root);
		DataCollector dataCollector = new DataCollector(this, hierarchyBuilder);

		// The collector runs VMs, then hosts, then clusters; the cluster step builds the
		// hierarchy, so it must come last.
		dataCollector.retrieveVMsData();

		dataCollector.retrieveHostsData();

		dataCollector.retrieveClustersDataAndBuildHierarchy();

		LT.info(CLASS_NAME, "retrieveHierarchy", "Virtualization hierarchy successfully retrieved from RHEV-M at " + apiEntryPointUrl);

		LT.exit(CLASS_NAME, "retrieveHierarchy");
		return root;
	}
}
