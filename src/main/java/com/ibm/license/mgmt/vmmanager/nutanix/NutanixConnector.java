/*
 * Connects to a Nutanix REST endpoint and turns its JSON answers into the product's virtualization
 * model. connect prepares the web client and credentials before login, so retrieveInfo and
 * retrieveHierarchy depend on an earlier connect. retrieveHierarchy reads vms, then clusters, then
 * hosts, and hands all three results to Server, which builds the Root tree. The guest map and the
 * host-to-guest uuid map built while reading vms must exist before the hosts are parsed.
 */
package com.ibm.license.mgmt.vmmanager.nutanix;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.Connector;
import com.ibm.license.mgmt.vmmanager.nutanix.model.ClusterModel;
import com.ibm.license.mgmt.vmmanager.nutanix.model.Manager;
import com.ibm.license.mgmt.vmmanager.nutanix.model.Server;
import com.ibm.license.mgmt.vmmanager.nutanix.model.Vm;
import com.ibm.license.mgmt.vmmanager.rest.RestConnectorsCommons;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.UriBuilder;

public class NutanixConnector extends RestConnectorsCommons implements Connector {

	private final String loginResource = "hosts";

	public NutanixConnector(boolean ignoreCertificates, boolean collectingHostnames,
			boolean collectingHostSerialNumbers) {
		super(ignoreCertificates, collectingHostnames, collectingHostSerialNumbers);
	}

	@Override
	public void connect(String endpoint, String username, String password, int timeoutInMilis)
			throws VmManagerException {

		// The client and the auth header must be in place before login sends its first request.
		setupWebClientForConnect(endpoint, timeoutInMilis);
		
		setupAuthHeader(username, password);
		
		login();

	}

	@Override
	protected ClientResponse getLoginClientResponse() {
		// Builds a GET for the hosts segment under the endpoint's base URI and returns the raw
		// response without checking its status.
		UriBuilder ub = getBuilder();
		ub.segment(loginResource); 
		WebResource.Builder builder = getResourceFromURI(ub.build());
		return builder.get(ClientResponse.class);
	}

	@Override
	public void disconnect() throws VmManagerException {
		super.disconnect();
	}

	@Override
	public ManagerInfo retrieveInfo() throws VmManagerException {
		// Passes the Manager singleton, whose resource is cluster and whose parser builds the
		// ManagerInfo.
		return super.retrieveInfo(Manager.getInstance());
	}

	@Override
	public Root retrieveHierarchy(ManagerInfo info) throws VmManagerException {
		try {
			// Starts empty and is handed to the vms parse, then to Server, which looks up each
			// host's uuid in it to attach guests; a host absent from it gets no guests.
			Map<String, Set<String>> hostsToVmsUUIDSets = new HashMap<>();
			Map<String, Guest> vms = getVms(hostsToVmsUUIDSets);
			Map<String, Cluster> clusters = getClusters();

			ClientResponse response = getResponseForRequest(Server.RESOURCE_NAME);
			InputStream responseStream = response.getEntityInputStream();
			if (collectDebugData) {
				// Once debug data is stored, only the returned stream is parsed, so this
				// reassignment must stay ahead of the parse.
				responseStream = storeDebugResponse(responseStream, 4, Server.RESOURCE_NAME);
			}
			return Server.processResourceStreamAndReturnCompleteVirtTopology(vms, clusters, responseStream, collectingHostSerialNumbers, hostsToVmsUUIDSets);
		} catch (Exception exception) {
			LT.error("Some unexpected error occurred.");
			LT.error("retrieveHierarchy",exception);
			throw new VmManagerException("CODVM0000E", exception);
		}
	}

	private Map<String, Guest> getVms(Map<String, Set<String>> hostsToVmsUUIDSets) throws IOException {
		ClientResponse response = getResponseForRequest("vms");
		InputStream responseStream = response.getEntityInputStream();
		if (collectDebugData) {
			responseStream = storeDebugResponse(responseStream, 3, "vms");
		}
		return Vm.processResourceStream(collectingHostnames, responseStream, hostsToVmsUUIDSets);
	}

	private Map<String, Cluster> getClusters() throws IOException {
		ClientResponse response = getResponseForRequest(ClusterModel.RESOURCE_NAME);
		InputStream responseStream = response.getEntityInputStream();
		if (collectDebugData) {
			responseStream = storeDebugResponse(responseStream, 3, ClusterModel.RESOURCE_NAME);
		}
		return ClusterModel.processResourceStream(responseStream);
	}

}
