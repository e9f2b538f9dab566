/*
 * Queries a Hyper-V host over HTTP with SOAP enumerate and pull exchanges and turns the replies
 * into model objects: service state, manager version, host, guests and cluster membership. Every
 * query goes through retrieve, which builds the request with SOAPRequestProvider, sends it on the
 * shared HttpConnector, parses replies with SOAPResponseConsumer and follows enumeration contexts
 * until none is left. retrieveHierarchy first checks the vmms service and reads the primary host
 * and its guests. When the cluster service runs, it builds a cluster, and if traversable is set it
 * repoints the provider, connector and url field at each other node in turn. Those fields are left
 * pointing at the last node tried.
 */
package com.ibm.license.mgmt.vmmanager.hyperv;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.Connector;
import com.ibm.license.mgmt.vmmanager.ConnectorsCommons;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.HyperVInfos;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.MSCluster_Resource;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.ObjectType;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Win32_OperatingSystem;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Win32_Service;
import com.ibm.license.mgmt.vmmanager.hyperv.model.HyperVInfo;
import com.ibm.license.mgmt.vmmanager.hyperv.net.HttpConnector;
import com.ibm.license.mgmt.vmmanager.hyperv.parser.handlers.ClusterResourceHandler;
import com.ibm.license.mgmt.vmmanager.hyperv.parser.handlers.SOAPEnvelopeHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class HyperVConnector extends ConnectorsCommons implements Connector {

	private static final String CLASS_NAME = HyperVConnector.class.getName();
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Threshold for choosing the V2 guest object types in retrieveHostGuests. A host OS version
	 * equal to or above it, compared part by part in compareVersions, takes the V2 path.
	 */
	static final String WIN_2012_R2_VERSION = "6.3";
	
	/**
	 * Address of the host currently being queried. It starts as primaryUrl and is replaced during
	 * cluster traversal, so log messages and error arguments name whichever node is active.
	 */
	private String url;
	/**
	 * Address given at construction and never reassigned, so constructHostUrlTemplate can derive
	 * node URLs from its protocol, port and path.
	 */
	private String primaryUrl;
	/**
	 * When true, retrieveHierarchy also visits the other nodes of a cluster; when false, only the
	 * connected host and its guests are reported.
	 */
	private boolean traversable;
	/**
	 * Placeholder in the URL template that is replaced with each node's IP address.
	 */
	private static final String IP_ADDRESS_TAG = "%IP_ADDRESS%";
	
	private SOAPRequestProvider requestProvider;
	private SOAPResponseConsumer responseConsumer;
	private HttpConnector httpConn;
	
	/**
	 * Off by default. When set, retrieveHost makes an extra best-effort query for host product
	 * data.
	 */
	private boolean collectHostSerials = false;
	/**
	 * Incremented by each retrieve call and used to number stored debug requests and responses.
	 * Pull replies within one call share the number and differ by a sequence suffix.
	 */
	private int messageNumber = 0;

	public HyperVConnector(String url, String login, String password, int timeoutValue, boolean traversable, boolean ignoreCert) throws VmManagerException {
		this.primaryUrl = url;
		this.url = primaryUrl;
		this.traversable = traversable;
		
		// All three collaborators start on the same URL. Traversal later switches httpConn and
		// requestProvider together, because each holds its own URL.
		this.httpConn = new HttpConnector(url, login,  password, timeoutValue, ignoreCert);
		this.requestProvider = new SOAPRequestProvider(url, timeoutValue);
		this.responseConsumer = new SOAPResponseConsumer();
	}
	
	public void setCollectHostSerials(boolean collectHostSerials) {
		this.collectHostSerials = collectHostSerials; 
	}

	/**
	 * Overloaded method that is called from common controller logic.
	 * If the first connection attempt fails, the login domain is reverted
	 * and the connection is attempted once more.
	 */
	@Override
	public void connect(String url, String login, String password, int timeoutValue)
			throws VmManagerException {
		// The arguments are ignored; the connection uses the URL and credentials given to the
		// constructor. Any exception, not only VmManagerException, triggers the retry, and a
		// failure on the retry propagates.
		try {
			connect();
		} catch (Exception e) {
			httpConn.revertLoginDomain();
			connect();
		}
	}
	
	/**
	 * No session is kept. Connecting means querying the host and requiring vmms to be reported
	 * started, and a missing service record counts as not started.
	 */
	private void connect() throws VmManagerException {
		LT.entry(CLASS_NAME, "connect");
		
		if (!isVmServiceEnabledOnHost()) {
			LT.info(CLASS_NAME, "connect", String.format("Service with name '%s' not started for host %s","vmms",url));
			throw new VmManagerException("CODVM0002E", new Object[]{url});
		}
		
		LT.exit(CLASS_NAME, "connect");
	}

	@Override
	public void disconnect() throws VmManagerException {
		// Nothing to release, since retrieve and retrieveInfo call httpConn.disconnect after each
		// exchange.
		return;
	}

	@Override
	public ManagerInfo retrieveInfo() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveInfo");

		if (!isVmServiceEnabledOnHost()) {
			LT.info(CLASS_NAME, "retrieveInfo", String.format("Service with name '%s' not started for host %s","vmms",url));
			throw new VmManagerException("CODVM0002E", new Object[]{url});
		}
		
		// Declared outside the try so the finally block can close whatever was opened before a
		// failure.
		InputStream requestEnvelope = null;
		InputStream responseEnvelope = null;
		List<Properties> retrievedData = null;

		try {
			// A single request with no pull loop, unlike retrieve.
			requestEnvelope = requestProvider.constructHyperVInfoRequest();
			responseEnvelope = httpConn.sendAndRetrieve(requestEnvelope);
			retrievedData = responseConsumer.processResponse(responseEnvelope, new SOAPEnvelopeHandler(ObjectType.HYPERV_INFO));
		} catch (VmManagerException e) {
			LT.error(CLASS_NAME, "retrieveInfo", e);
			throw e;
		} finally {
			closeStream(requestEnvelope);
			closeStream(responseEnvelope);
			httpConn.disconnect();
		}

		// An empty reply is an error. Only the first record is read, and its product version
		// becomes the HyperVInfo.
		if (retrievedData.size() == 0) {
			LT.info(CLASS_NAME, "retrieveInfo", String.format("Could not retrieve manager info for host: %s", url));
			throw new VmManagerException("CODVM0000E");
		}

		Properties managerProps = retrievedData.get(0);
		ManagerInfo hyperVInfo = new HyperVInfo(managerProps.getProperty(HyperVInfos.PRODUCT_VERSION.toString()));
		
		LT.exit(CLASS_NAME, "retrieveInfo");
		return hyperVInfo;
	}

	@Override
	public Root retrieveHierarchy(ManagerInfo info) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveHierarchy");

		// The info argument is not used; all data comes from fresh queries.
		Root hierarchy = new Root();
		HierarchyBuilder hierarchyBuilder = new HierarchyBuilder(hierarchy);
		// ModelObjectFactory is called statically, so its domain name is reset here before this
		// run builds any objects.
		ModelObjectFactory.resetDomainName();
		
		if (!isVmServiceEnabledOnHost()) {
			LT.info(CLASS_NAME, "retrieveHierarchy", String.format("Service with name '%s' not started for host %s","vmms",url));
			throw new VmManagerException("CODVM0002E", new Object[]{url});
		}

		// Host and guests are read before the cluster check so the same data serves both the
		// clustered and the standalone branch.
		Host host = retrieveHost();
		Map<String, Guest> hostGuests = retrieveHostGuests();

		if (isHostClustered()) {
			Cluster cluster = retrieveCluster();
			hierarchyBuilder.addCluster(cluster);

			// Fetched now, while the connector still points at the primary host, because traversal
			// below moves it to other nodes.
			Map<String, List<String>> clusterHostToIpAddrMap = retrieveClusterHostsIPAddr();

			hierarchyBuilder.addClusterHost(cluster, host);
			hierarchyBuilder.addHostGuests(host, hostGuests);

			/**
			 * If traversable then traverse all discovered cluster hosts
			 */
			if (traversable) {
				// Node ids also come from the primary host. Removing the primary's extId skips the
				// node already added above.
				Set<String> clusterHostsIds = retrieveClusterHosts();
				clusterHostsIds.remove(host.getExtId());
				String hostUrlTemplate = constructHostUrlTemplate();
				
				List<String> traversedHostAddresses;
				// Reset for each node, and set once any of that node's addresses has been
				// processed without an exception.
				boolean ifSuccess = false;

				for (String traversedHostId : clusterHostsIds){
					traversedHostAddresses = clusterHostToIpAddrMap.get(traversedHostId);
					ifSuccess = false;
					// A node with no entry in the address map is never contacted and falls through
					// to the partial-processing branch.
					if(traversedHostAddresses != null){
						/**
						 * For every traversed host try its ip addresses one by one, create connection to the host
						 * and add its guests to the main structure object. Stop at the first address that succeeds.
						 */
						for(String traversedHostAddress : traversedHostAddresses) {
							// Once one address succeeds, later addresses for the node are skipped,
							// though the loop still runs to its end.
							if (!ifSuccess) {
								try {
									String traversedHostUrl = hostUrlTemplate.replace(IP_ADDRESS_TAG, traversedHostAddress);
									// The provider, connector and url field are switched together
									// so requests, sends and log messages all refer to this node;
									// they are not switched back afterwards.
									requestProvider.setUrl(traversedHostUrl);
									httpConn.setUrl(traversedHostUrl);
									url = traversedHostUrl;
									
									// A node whose vmms service is not started throws here and is
									// handled like a connection failure, so the next address is
									// tried.
									if (!isVmServiceEnabledOnHost()) {
										LT.info(CLASS_NAME, "retrieveHierarchy", String.format("Service with name '%s' not started for host %s","vmms",url));
										throw new VmManagerException("CODVM0002E", new Object[]{url});
									}
									Host traversedHost = retrieveHost();
									hierarchyBuilder.addClusterHost(cluster, traversedHost);
									// Each node's guests are queried right after its host, so both
									// come from the same address.
									hierarchyBuilder.addHostGuests(traversedHost, retrieveHostGuests());
									ifSuccess = true;
								} catch (Exception e) {
									LT.info(CLASS_NAME, "retrieveHierarchy", String.format("Exception was thrown during processing Hyper-V host with name: '%s', and ip address '%s'", traversedHostId, url));
									LT.error(CLASS_NAME, "retrieveHierarchy", e);
								}
							}
						}

					 }
					 
					/**
					 * After going over all the ips and none has succeeded, the host is skipped
					 * and hierarchy processing is marked as partially done.
					 */
					if (!ifSuccess) {
						LT.info(CLASS_NAME, "retrieveHierarchy", String.format("Some communication error occur during processing one of the Hyper-V hosts in cluster. Host name: '%s'. Skip and continue.", traversedHostId));
						// The hierarchy is still returned, flagged so callers can tell that at
						// least one node is missing.
						hierarchy.setProcessedPartially(true);
					}
				}
			}

		} else {
			// Without the cluster service, the host hangs directly under the root with no cluster
			// level.
			hierarchyBuilder.addStandaloneHost(host);
			hierarchyBuilder.addHostGuests(host, hostGuests);
		}

		LT.exit(CLASS_NAME, "retrieveHierarchy");
		return hierarchy;
	}

	private boolean isVmServiceEnabledOnHost() throws VmManagerException {
		return isServiceStarted("vmms");
	}
	
	private boolean isHostClustered() throws VmManagerException {
		return isServiceStarted("ClusSvc");
	}
	
	/**
	 * Requests Win32_Service records filtered by name. No record gives false, while several
	 * records or one without a started value is an error. Otherwise the started text goes through
	 * Boolean.valueOf, so any value other than a case-insensitive "true" reads as false.
	 */
	private boolean isServiceStarted(String serviceName) throws VmManagerException {
		LT.entry(CLASS_NAME, "isServiceStarted");

		SOAPEnvelopeHandler handler = new SOAPEnvelopeHandler(ObjectType.HOST_SERVICE);
		Properties conditionProps = new Properties();
		conditionProps.put(Win32_Service.NAME.toString(), serviceName);

		List<Properties> serviceProps = retrieve(ObjectType.HOST_SERVICE, conditionProps, handler);

		if (serviceProps.size() == 0) {
			return false;
		}

		if (serviceProps.size() > 1) {
			LT.info(CLASS_NAME, "isServiceStarted()", String.format("Multiple services with name '%s' returned for host %s",serviceName,url));
			throw new VmManagerException("CODVM0000E");
		}

		Properties serviceAttr = serviceProps.get(0);
		String serviceStarted = serviceAttr.getProperty(Win32_Service.STARTED.toString());

		if (serviceStarted == null) {
			LT.info(CLASS_NAME, "isServiceStarted()", String.format("Could not determine if service '%s' started on host %s", serviceName, url));
			throw new VmManagerException("CODVM0000E");
		}
		
		LT.exit(CLASS_NAME, "isServiceStarted");
		return Boolean.valueOf(serviceStarted);
	}

	private Cluster retrieveCluster() throws VmManagerException {
		// read MSCluster_Resource + ObjectFactory that will fill up parameters of cluster
		SOAPEnvelopeHandler handler = new ClusterResourceHandler(ObjectType.CLUSTER_RESOURCE, "Network Name");
		Properties conditionProps = new Properties();
		conditionProps.put(MSCluster_Resource.CL_RES_TYPE.toString(), "Network Name");
		conditionProps.put(MSCluster_Resource.CL_RES_FLAGS.toString(), "1");
		List<Properties> clustersProps = retrieve(ObjectType.CLUSTER_RESOURCE, conditionProps, handler);

		if (clustersProps.size() == 0) {
			LT.info(CLASS_NAME, "retrieveCluster", String.format("No cluster information returned for host %s that is being clustered",url));
			throw new VmManagerException("CODVM0000E");
		}

		// TODO: could there be multiple clusters introduced?
		if (clustersProps.size() > 1) {
			LT.info(CLASS_NAME, "retrieveCluster", String.format("Multiple clusters returned for host %s",url));
			throw new VmManagerException("CODVM0000E");
		}

		return ModelObjectFactory.getCluster(clustersProps.get(0));
	}

	private Set<String> retrieveClusterHosts() throws VmManagerException {

		SOAPEnvelopeHandler handler = new SOAPEnvelopeHandler(ObjectType.CLUSTER_NODE);
		// No filter properties are passed. The factory reduces the node records to a set of ids,
		// which retrieveHierarchy then edits.
		List<Properties> hostsProps = retrieve(ObjectType.CLUSTER_NODE, (Properties)null, handler);
		return ModelObjectFactory.getClusterHostsIds(hostsProps);
	}
	
	private Map<String, List<String>> retrieveClusterHostsIPAddr() throws VmManagerException {

		SOAPEnvelopeHandler handler = new SOAPEnvelopeHandler(ObjectType.CLUSTER_NETWORKINTERFACE);
		List<Properties> props = retrieve(ObjectType.CLUSTER_NETWORKINTERFACE, (Properties)null, handler);
		// The result is looked up by node id during traversal, and each list gives that node's
		// addresses in the order they are tried.
		return ModelObjectFactory.getClusterHostsIPAddr(props);
	}

	private Host retrieveHost() throws VmManagerException {

		SOAPEnvelopeHandler handler = new SOAPEnvelopeHandler(ObjectType.HOST_COMPUTERSYSTEM);
		List<Properties> hostsProps = retrieve(ObjectType.HOST_COMPUTERSYSTEM, (Properties)null, handler);

		// TODO: could there be multiple hosts?
		if (hostsProps.size() != 1) {
			LT.info(CLASS_NAME, "retrieveHost", String.format("Could not retrieve host info for %s", url));
			throw new VmManagerException("CODVM0000E");
		}

		List<Properties> hostsProductProps = null;
		if (collectHostSerials) {
			// Product data is optional, so any Throwable from this query is swallowed and the host
			// is still built.
			try {
				handler = new SOAPEnvelopeHandler(ObjectType.HOST_COMPUTERSYSTEMPRODUCT);
				hostsProductProps = retrieve(ObjectType.HOST_COMPUTERSYSTEMPRODUCT, (Properties)null, handler);

				if (hostsProductProps == null || hostsProductProps.size() == 0) {
					LT.info(CLASS_NAME, "retrieveHost", String.format("Could not retrieve host serial number info for %s", url));
				}
			} catch (Throwable e) {
				// Information not critical for working. Allow to go further
			}
		}
		// At least one processor record is required, but only the first is passed on.
		handler = new SOAPEnvelopeHandler(ObjectType.HOST_PROCESSOR);
		List<Properties> hostsProcProps = retrieve(ObjectType.HOST_PROCESSOR, (Properties)null, handler);
		
		if (hostsProcProps.size() == 0) {
			LT.info(CLASS_NAME, "retrieveHost", String.format("Could not retrieve host's processor info for %s", url));
			throw new VmManagerException("CODVM0000E");
		}
		
		// The product record is null when collection is off or its query threw.
		return ModelObjectFactory.getHost(hostsProps.get(0), hostsProcProps.get(0), hostsProductProps == null ? null : hostsProductProps.get(0));
	}
	
	/**
	 * Compares dot-separated versions. Equal leading parts are skipped by string equality, then
	 * the first differing part is compared as an integer; if one version is a prefix of the other,
	 * the longer one wins. Example: "10.0" vs "6.3" compares 10 with 6 and is positive, and
	 * "6.3.1" vs "6.3" returns 1. A non-numeric differing part throws NumberFormatException.
	 */
	private int compareVersions(String versionA, String versionB) {
		String[] vals1 = versionA.split("\\.");
		String[] vals2 = versionB.split("\\.");
		int i=0;
		//set index to first non-equal ordinal or length of shortest version string
		while (i<vals1.length && i<vals2.length && vals1[i].equals(vals2[i])) {
			i++;
		}
		//compare first non-equal ordinal number
		if (i < vals1.length && i < vals2.length) {
			return Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
		} else {
			return vals1.length - vals2.length;
		}
	}

	private Map<String, Guest> retrieveHostGuests() throws VmManagerException {
		// Check if the host is version of Win 2012-r2
		SOAPEnvelopeHandler handler = new SOAPEnvelopeHandler(ObjectType.HOST_OPERATINGSYSTEM);
		List<Properties> hostOsProps = retrieve(ObjectType.HOST_OPERATINGSYSTEM, (Properties)null, handler);
		String osVersion = "";
		if (hostOsProps.size() != 1) {
			LT.info("retrieveHost", String.format("Could not retrieve host's os properties for %s", url));
		} else {
			osVersion = hostOsProps.get(0).getProperty(Win32_OperatingSystem.VERSION.toString());
		}
		// an unknown os version is treated as pre-2012-r2
		boolean isHypervV2 = osVersion != null && !osVersion.isEmpty() && compareVersions(osVersion, WIN_2012_R2_VERSION) >= 0;
		List<Properties> guestsProps;
		List<Properties> guestsBiosProps;
		List<Properties> guestsCpuProps;
		// Both branches send the same WQL filter for the guest query and differ only in the object
		// types passed to the provider and handler.
		if (!isHypervV2) {
			handler = new SOAPEnvelopeHandler(ObjectType.GUEST_COMPUTERSYSTEM);
			guestsProps = retrieve(ObjectType.GUEST_COMPUTERSYSTEM, "SELECT name FROM Msvm_ComputerSystem WHERE (EnabledState=2 AND NOT(ProcessID=NULL)) OR NOT(EnabledState=2)", handler);
			handler = new SOAPEnvelopeHandler(ObjectType.GUEST_BIOS_SN);
			guestsBiosProps = retrieve(ObjectType.GUEST_BIOS_SN, (Properties)null, handler);
			handler = new SOAPEnvelopeHandler(ObjectType.GUEST_CPU_NUM);
			guestsCpuProps = retrieve(ObjectType.GUEST_CPU_NUM, (Properties)null, handler);
		} else {
			handler = new SOAPEnvelopeHandler(ObjectType.GUEST_COMPUTERSYSTEM_V2);
			guestsProps = retrieve(ObjectType.GUEST_COMPUTERSYSTEM_V2, "SELECT name FROM Msvm_ComputerSystem WHERE (EnabledState=2 AND NOT(ProcessID=NULL)) OR NOT(EnabledState=2)", handler);
			handler = new SOAPEnvelopeHandler(ObjectType.GUEST_BIOS_SN_V2);
			guestsBiosProps = retrieve(ObjectType.GUEST_BIOS_SN_V2, (Properties)null, handler);
			handler = new SOAPEnvelopeHandler(ObjectType.GUEST_CPU_NUM_V2);
			guestsCpuProps = retrieve(ObjectType.GUEST_CPU_NUM_V2, (Properties)null, handler);
		}
		LT.debug("retrieveHost", String.format("Properties retrieved from host with primary url: %s, traversed url: %s\n "
														+ "Guest props: %s\n Guest Bios Props: %s\n Guest CPU props: %s", primaryUrl, url, 
													 	guestsProps.toString(), guestsBiosProps.toString(), guestsCpuProps.toString()));
		// The isHypervV2 flag tells the factory which branch produced the three record lists.
		return ModelObjectFactory.getHostGuests(guestsProps, guestsBiosProps, guestsCpuProps, isHypervV2);	  
	}

	/**
	 * queryObject may be null, a Properties filter or a String query, and anything else is
	 * rejected. The first reply answers an enumerate request. While the handler holds a non-empty
	 * enumeration context, a pull request continues from it, and each reply's records are appended
	 * in arrival order.
	 */
	private List<Properties> retrieve(ObjectType objectType, Object queryObject, SOAPEnvelopeHandler handler) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieve");
		messageNumber++;
		StringBuffer requestEnvelopeSB = null;
		InputStream requestEnvelope = null;
		InputStream responseEnvelope = null;
		List<Properties> retrievedData = new LinkedList<Properties>();
		int i = 1;

		try {
			if (queryObject instanceof Properties || queryObject == null) {
				requestEnvelopeSB = requestProvider.constructEnumerationRequest(objectType, (Properties)queryObject);
			} else if (queryObject instanceof String) {
				requestEnvelopeSB = requestProvider.constructEnumerationRequest(objectType, (String)queryObject);
			} else {
				LT.error(CLASS_NAME, "retrieve", "Invalid type of queryObject.");
				throw new VmManagerException("CODVM0000E");
			}
			
			if (collectDebugData) {
				storeDebugRequest(requestEnvelopeSB.toString(), messageNumber);
			}
			
			requestEnvelope = new ByteArrayInputStream(requestEnvelopeSB.toString().getBytes());
			responseEnvelope = httpConn.sendAndRetrieve(requestEnvelope);

			if (collectDebugData) {
				responseEnvelope = storeDebugResponse(responseEnvelope, messageNumber, String.valueOf(i++));
			}
			
			retrievedData.addAll(responseConsumer.processResponse(responseEnvelope, handler));

			// The context is copied into the pull request before being reset, so the loop ends
			// unless the next response supplies a new one.
			while (handler.getEnumerationContext() != null && !handler.getEnumerationContext().equals("")) {
				requestEnvelopeSB = requestProvider.constructPullRequest(objectType, handler.getEnumerationContext());
				requestEnvelope = new ByteArrayInputStream(requestEnvelopeSB.toString().getBytes());
				handler.resetEnumerationContext();
				
				responseEnvelope = httpConn.sendAndRetrieve(requestEnvelope);

				if (collectDebugData) {
					responseEnvelope = storeDebugResponse(responseEnvelope, messageNumber, String.valueOf(i++));
				}
				
				retrievedData.addAll(responseConsumer.processResponse(responseEnvelope, handler));
			}

			// A missing end marker is only logged, and the records gathered are still returned.
			if(!handler.isEnded()) {
				LT.info(CLASS_NAME, "retrieve", String.format("Missing the required 'EndOfSequence' tag in the last communication sequence package. Host: %s", url));
			}
		} catch (VmManagerException e) {
			// The request envelope is logged for every error code except CODVM0003E, and the
			// exception is always rethrown.
			if (!e.getErrorCode().equals("CODVM0003E")) {
				if (null != requestEnvelopeSB) {
					LT.info(CLASS_NAME, "retrieve", String.format("Following request envelope was constructed when error occurred: %s", requestEnvelopeSB.toString()));
				}
			}
			
			throw e;
		} finally {
			closeStream(requestEnvelope);
			closeStream(responseEnvelope);

			// Each query ends with a disconnect, whether it succeeded or failed.
			httpConn.disconnect();
		}
		
		LT.exit(CLASS_NAME, "retrieve");
		
		return retrievedData;
	}
	
	/**
	 * Constructs template for communication with hyper-v whose url can be later used 
	 * by traverse method to construct communication with non-primary hosts using 
	 * appropriate ip address that is substituted in place of ip address tag.
	 * @return template for url
	 */
	private String constructHostUrlTemplate() throws VmManagerException {
		LT.entry(CLASS_NAME, "constructHostUrlTemplate");
		
		URL primaryHostUrl = null;
		
		try {
			primaryHostUrl = new URL(primaryUrl);
		} catch (MalformedURLException e) {
			LT.error(CLASS_NAME, "constructHostUrlTemplate", e);
			throw new VmManagerException("CODVM0002E", new Object[]{url});
		}
		
		String protocol = primaryHostUrl.getProtocol();
		int port = primaryHostUrl.getPort();
		// getPort returns -1 when the URL names no port; the template then leaves the port out and
		// the protocol default applies.
		String portAsString = (port == -1) ? "" : ":" + port;
		String serviceContext = primaryHostUrl.getPath();
		
		LT.exit(CLASS_NAME, "constructHostUrlTemplate");
		
		return new StringBuilder()
					.append(protocol)
					.append("://")
					.append(IP_ADDRESS_TAG)
					.append(portAsString)
					.append(serviceContext)
					.toString();
	}

	/**
	 * Closes given stream and does nothing if null is given as param.  
	 * @param is stream to be closed
	 */
	private void closeStream(InputStream is) {
		// Close failures are logged rather than thrown, so cleanup in finally blocks never
		// replaces the exception that is already propagating.
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			LT.info(CLASS_NAME, "closeStream", "An error occured while trying to close the stream.");
			LT.error(CLASS_NAME, "closeStream", e);
		}
	}
}
