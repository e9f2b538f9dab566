/*
 * Connects to an Oracle VM manager over REST through the shared RestConnectorsCommons helpers and
 * turns its Vm, Cpu and Server listings into one virtualization topology. connect must run before
 * anything else: it prepares the web client for the URL and timeout, sets the authorization
 * header, then calls login(). disconnect posts a logout and then hands over to the superclass.
 * retrieveHierarchy fetches VMs and CPUs before servers, because parsing the servers looks up each
 * host's guests and processor name in those two maps. When debug data is being collected, each
 * response stream is replaced by the one storeDebugResponse returns before it is parsed.
 */
package com.ibm.license.mgmt.vmmanager.oracleVM;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.Connector;
import com.ibm.license.mgmt.vmmanager.oracleVM.model.Cpu;
import com.ibm.license.mgmt.vmmanager.oracleVM.model.Manager;
import com.ibm.license.mgmt.vmmanager.oracleVM.model.Server;
import com.ibm.license.mgmt.vmmanager.oracleVM.model.Vm;
import com.ibm.license.mgmt.vmmanager.rest.RestConnectorsCommons;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

public class OVMConnector extends RestConnectorsCommons implements Connector {

	public OVMConnector(boolean ignoreCertificates, boolean collectingHostnames, boolean collectingHostSerialNumbers) {
		super(ignoreCertificates, collectingHostnames, collectingHostSerialNumbers);
	}

	@Override
	public void connect(String url, String login, String password, int timeoutValue) throws VmManagerException {
		// The client and header are prepared before login() so that login, the last step, runs
		// after this connector's setup is complete.
		setupWebClientForConnect(url, timeoutValue);
		setupAuthHeader(login, password);
		login();
	}

	@Override
	public void disconnect() throws VmManagerException {
		/* POST <base>/logout ends the session on the manager */
		UriBuilder uriBuilder = getBuilder();
		URI uri = uriBuilder.segment("logout").build();
		WebResource.Builder builder = getResourceFromURI(uri);

		// The logout is posted before super.disconnect() so the request goes out while the
		// connector's client is still set up.
		builder.post();

		super.disconnect();
	}

	@Override
	public ManagerInfo retrieveInfo() throws VmManagerException {
		// The Manager singleton supplies the resource name and the parser that the shared
		// retrieval code uses for this manager type.
		return super.retrieveInfo(Manager.getInstance());
	}

	@Override
	public Root retrieveHierarchy(ManagerInfo info) throws VmManagerException {
		try {
			// VMs and CPUs are loaded first because Server parsing resolves each host's vmIds and
			// cpuIds against these maps.
			Map<String, Guest> vms = getVms();
			Map<String, String> allCPUs = getCPUs();
			ClientResponse response = getResponseForRequest(Server.RESOURCE_NAME);
			InputStream entityInputStream = response.getEntityInputStream();

			// The stream returned by storeDebugResponse replaces the original, and that returned
			// stream is the one parsed below.
			if (collectDebugData)
				entityInputStream = storeDebugResponse(entityInputStream, 4, Server.RESOURCE_NAME);

			return Server.processResourceStreamAndReturnCompleteVirtTopology(allCPUs, vms, entityInputStream,
					collectingHostSerialNumbers);
		} catch (Exception e) {
			// Any failure here, whether from a request, parsing or a runtime exception, is logged
			// and rethrown wrapped as CODVM0000E, so callers only ever receive VmManagerException.
			LT.error("Some unexpected error occurred.");
			LT.error("retrieveHierarchy", e);

			throw new VmManagerException("CODVM0000E", e);
		}
	}

	/**
	 * Fetches the Cpu listing and returns it as a map whose keys are looked up with a server's
	 * cpuIds value and whose values are used as the processor model name.
	 */
	private Map<String, String> getCPUs() throws IOException {
		ClientResponse response = getResponseForRequest("Cpu");
		InputStream entityInputStream = response.getEntityInputStream();

		if (collectDebugData)
			entityInputStream = storeDebugResponse(entityInputStream, 2, "Cpu");

		return Cpu.processResourceStream(entityInputStream);
	}

	/**
	 * Fetches the Vm listing and returns Guests keyed by VM id, which createHost matches against
	 * each server's vmIds; collectingHostnames is passed through to the VM parsing.
	 */
	private Map<String, Guest> getVms() throws IOException {
		ClientResponse response = getResponseForRequest("Vm");
		InputStream entityInputStream = response.getEntityInputStream();

		if (collectDebugData)
			entityInputStream = storeDebugResponse(entityInputStream, 3, "Vm");

		return Vm.processResourceStream(collectingHostnames, entityInputStream);
	}
}
