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
import com.ibm.license.mgmt.vmmanager.hyperv.cim.MSCluster_Resource;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.ObjectType;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Win32_OperatingSystem;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.Win32_Service;
import com.ibm.license.mgmt.vmmanager.hyperv.model.HyperVPowershellInfo;
import com.ibm.license.mgmt.vmmanager.hyperv.powershell.PowerShellScriptHandler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class responsible for connecting to Hyper-V manager and retrieving hierarchy data
 * using PowerShell software.
 * 
 */
public class HyperVPowershellConnector implements Connector {

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	private static final String CLASS_NAME = HyperVPowershellConnector.class.getName();
	
	/**
	 * Minimum version of PowerShell
	 */
	public static final String MIN_POWERSHELL_VERSION = "2.0";

	/**
	 * Minimum version of PowerShell required for .NET 4
	 */
	public static final String MIN_POWERSHELL_VERSION_FOR_DOTNET4 = "3.0";

	/**
	 * Placeholders for url
	 */
	public static final String PROTOCOL_PLACEHOLDER = "{protocol}";
	public static final String PORT_PLACEHOLDER = "{port}";
	public static final String PATH_PLACEHOLDER = "{path}";
	
	/**
	 * Url patterns for retrieving ip address
	 */
	private static final String CONNECTION_URL_PATTERN1 = PROTOCOL_PLACEHOLDER + "://" + "(.+)" + PORT_PLACEHOLDER + PATH_PLACEHOLDER;
	private static final String CONNECTION_URL_PATTERN2 = "\\D*(\\d+\\.\\d+\\.\\d+\\.\\d+)\\D*.*";
	
	private static final String IP_ADDRESS_PATTERN = "\\d+\\.\\d+\\.\\d+\\.\\d+";

	private String ipAddress;

	private String login;
	private String password;
	private String encryptedPassword = null;
	private int timeout;
	private boolean isRemote = true;
	private boolean traversable;
	
	/**
	 * Responsible for communication with PowerShell via shell.
	 */
	private PowerShellScriptHandler psHandler = null;
	
	/**
	 * Whether to collect the host serial number
	 */
	private boolean collectHostSerials = false;

	/**
	 * Constructor of connector. As parameters the following data have to be
	 * passed to connect to data source.
	 * 
	 * @param url address of the hyper-v manager (IP address or hostname)
	 * @param login username of user that owns authentication credentials to connecting with hyper-v manager
	 * @param password password of user that owns authentication credentials to connecting with hyper-v manager
	 * @param timeout power shell command timeout
	 * @param traversable whether the calculation should collect data for whole cluster if host is a part of a cluster.
	 * @throws VmManagerException
	 */
	public HyperVPowershellConnector(String url, String login, String password, int timeout, boolean traversable) throws VmManagerException {

		// The address is reduced to an IP first, and that IP decides whether queries run locally
		// or remotely.
		String address = getAddressFromUrl(url);

		ipAddress = getIpFromHostname(address);
		isRemote = !isLocalhost(ipAddress);
		
		this.login = login;
		this.password = password;
		this.traversable = traversable;
		this.timeout = timeout;

		// The handler is bound to the resolved address here, but retrieveHierarchy later retargets
		// it through setIpAddress while it walks the cluster.
		psHandler = new PowerShellScriptHandler(this.ipAddress);
		PowerShellScriptHandler.setRuntime(Runtime.getRuntime());
	}

	/**
	 * Retrieves ip address from url.
	 * 
	 * If the connection address is not full URL format then it is presumed to be server ip address or hostname.
	 * @param url
	 * @return the address or hostname to Hyper-V server
	 * @throws VmManagerException
	 */
	private String getAddressFromUrl(String url) throws VmManagerException {
		LT.entry(CLASS_NAME, "getAddressFromUrl");
		URL tempPrimaryHostUrl = null;
		String ip = null;
		try {
			tempPrimaryHostUrl = new URL(url);
		} catch (MalformedURLException e) {
			LT.info("getAddressFromUrl", "The given url " + url + " is invalid and will be considered as hostname.");
			return url;
		}

		String protocol = tempPrimaryHostUrl.getProtocol();

		int port = tempPrimaryHostUrl.getPort();
		// getPort returns -1 when the URL has no explicit port. In that case no ":port" goes into
		// the pattern.
		String portAsString = port == -1 ? "" : ":" + port;

		String path = tempPrimaryHostUrl.getPath();

		String actualPattern = CONNECTION_URL_PATTERN1.replace(PROTOCOL_PLACEHOLDER, protocol).replace(PORT_PLACEHOLDER, portAsString).replace(PATH_PLACEHOLDER, path);

		Pattern pattern = Pattern.compile(actualPattern);
		Matcher m = pattern.matcher(url);
		if (m.find()) {
			ip = m.group(1);
		} else {
			// try to find ip address, if the user have written some wrong data:
			pattern = Pattern.compile(CONNECTION_URL_PATTERN2);
			m = pattern.matcher(url);
			if (m.find()) {
				ip = m.group(1);
			}
		}

		// Last resort: strip the scheme, the path and then the port from the text, keeping what
		// lies between them.
		if (ip == null) {
			if (protocol.length() > 0) {
				url = url.substring(protocol.length() + "://".length());
			}
			if (path.length() > 0) {
				url = url.substring(0, url.indexOf(path));
			}
			if (portAsString != null && portAsString.length() > 0 && url.indexOf(portAsString) > 0) {
				url = url.substring(0, url.indexOf(portAsString));
			}
			ip = url;
		}
		
		LT.exit(CLASS_NAME, "getAddressFromUrl");
		return ip;
	}

	/**
	 * The arguments are ignored. Validation uses the values given to the constructor.
	 */
	@Override
	public void connect(String url, String login, String password, int timeout) throws VmManagerException {
		LT.entry(CLASS_NAME, "connect");
		validate();
		LT.exit(CLASS_NAME, "connect");
	}

	@Override
	public void disconnect() throws VmManagerException {
		// nothing to do here
	}

	@Override
	public ManagerInfo retrieveInfo() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveInfo");
		validate();
		// PowerShell is asked for its version again after the full validation has run.
		String psVersion = psHandler.getPSVersion(timeout);
		LT.exit(CLASS_NAME, "retrieveInfo");
		return new HyperVPowershellInfo(psVersion);
	}

	@Override
	public Root retrieveHierarchy(ManagerInfo info) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveHierarchy");
		Root hierarchy = new Root();
		HierarchyBuilder hierarchyBuilder = new HierarchyBuilder(hierarchy);
		// This is reset before any host or guest object of this run is built.
		ModelObjectFactory.resetDomainName();

		try {
			// Validation must come first. It sets encryptedPassword, which every remote query
			// below needs.
			validate();

			// The given host and its guests are read before the cluster check, so a standalone
			// host needs no cluster queries at all.
			Host host = retrieveHost(false);

			Map<String, Guest> hostGuests = retrieveHostGuests(false);

			if (isHostClustered()) {
				Cluster cluster = retrieveCluster();
				hierarchyBuilder.addCluster(cluster);

				Map<String, List<String>> clusterHostToIpAddrMap = retrieveClusterHostsIPAddr();

				hierarchyBuilder.addClusterHost(cluster, host);
				hierarchyBuilder.addHostGuests(host, hostGuests);

				if (traversable) {
					Set<String> clusterHostsIds = retrieveClusterHosts();
					// The connected host is taken out by its extId so it is not queried twice.
					// This only works when node ids and host extIds use the same form.
					clusterHostsIds.remove(host.getExtId());

					boolean ifSuccess = false;
					// Each other node is tried on its addresses in order until one succeeds. Any
					// address that fails is logged and the next one is tried. A node with no known
					// address, or where every address failed, marks the result as partial instead
					// of ending the whole collection.
					for (String traversedHostId : clusterHostsIds) {
						List<String> traversedHostAddresses = clusterHostToIpAddrMap.get(traversedHostId);

						ifSuccess = false;

						if (traversedHostAddresses != null) {
							for (String traversedHostAddress : traversedHostAddresses) {
								if (!ifSuccess)
									try {
										// This reassigns the connector's own target. After the
										// loop, ipAddress and psHandler point at the last address
										// tried, not at the host from the constructor, and later
										// calls use that address.
										ipAddress = traversedHostAddress;

										psHandler.setIpAddress(ipAddress);

										// Passing true forces remote queries with the stored
										// credentials for other cluster members, even when the
										// first host is the local machine.
										boolean isVmServiceStarted = isVmServiceEnabledOnHost(true);

										if (!isVmServiceStarted) {
											LT.info("retrieveHierarchy", String.format("Service with name '%s' not started for host %s", "vmms", ipAddress));

											throw new VmManagerException("CODVM0002E", new Object[] { ipAddress });
										}
										Host traversedHost = retrieveHost(true);
										hierarchyBuilder.addClusterHost(cluster, traversedHost);
										hierarchyBuilder.addHostGuests(traversedHost, retrieveHostGuests(true));

										ifSuccess = true;
									} catch (VmManagerException e) {
										LT.info("retrieveHierarchy", String.format("Exception was thrown during processing Hyper-V host with name: '%s', and ip address '%s'", traversedHostId, ipAddress));
										LT.error("retrieveHierarchy", e);
									}
							}
						}

						if (!ifSuccess) {

							LT.info("retrieveHierarchy", String.format("Some communication error occur during processing one of the Hyper-V hosts in cluster." + "Host name: '%s'. Skip and continue.", traversedHostId));
							hierarchy.setProcessedPartially(true);
						}
					}

				}
			} else {

				hierarchyBuilder.addStandaloneHost(host);
				hierarchyBuilder.addHostGuests(host, hostGuests);
			}
		} catch (VmManagerException e) {
			LT.info("retrieveHierarchy", "Unexpected exception occurred.");
			throw e;
		}

		LT.exit(CLASS_NAME, "retrieveHierarchy");
		return hierarchy;
	}

	/**
	 * Performs validations of parameters and environment. The process validates only minimum required parameters and does not validate parameters related to traversing.
	 * 
	 * During the validation the password required to connect to remote host is generated and saved in object member variable.
	 * 
	 * The validation include the following steps:
	 * <ul>
	 * <li>checking if power shell is installed and version is sufficient;</li>
	 * <li>checking if .net is installed;</li>
	 * <li>checking if host is accessible;</li>
	 * <li>warning if the user name does not contain the domain;</li>
	 * <li>checking if "vmms" service is started;</li>
	 * </ul>
	 * 
	 * @throws VmManagerException on failed validation
	 */
	private void validate() throws VmManagerException {
		// The order matters: PowerShell, then .NET, then connectivity, then the password, then the
		// vmms check. The last step may query remotely and needs the generated password.
		LT.entry(CLASS_NAME, "validate");
		// check if powershell is installed
		String currentVersion = psHandler.getPSVersion(timeout);

		// PowerShell installation was not discovered
		if (currentVersion == null || currentVersion.equalsIgnoreCase("0.0")) {
			LT.info("validate", "The PowerShell installation was not discovered.");
			throw new VmManagerException("CODVM0008E");
		}
		// check if correct version of powershell is installed
		boolean testingPowershellVersion = compareVersions(currentVersion, MIN_POWERSHELL_VERSION) >= 0;
		if (!testingPowershellVersion) {
			LT.info("validate", "The powershell needs to be upgraded. The current version is " + currentVersion + " and the minimum acceptable version is " + MIN_POWERSHELL_VERSION);
			throw new VmManagerException("CODVM0007E");
		}

		// check if dotNet is installed
		boolean testingDotNet = psHandler.checkDotNetInstallation(timeout);
		if (!testingDotNet) {

			// .NET 4 together with a PowerShell older than 3.0 is not supported
			boolean testingDotNet40 = compareVersions(currentVersion, MIN_POWERSHELL_VERSION_FOR_DOTNET4) < 0 && psHandler.checkDotNet4Installation(timeout);

			if (!testingDotNet40) {
				LT.info("validate", "Installation of .NET Framework 3.5 or higher was not discovered.");
				throw new VmManagerException("CODVM0009E");
			} else {
				LT.info("validate", "Installations of .NET Framework 4.x and Powershell 2.0 were discovered. ");
				throw new VmManagerException("CODVM0010E");
			}
		}
		// check if it is possible to connect to server
		boolean checkConnection = psHandler.testConnection(timeout);
		if (!checkConnection) {
			LT.info("validate", "Testing connection failed.");
			throw new VmManagerException("CODVM0002E", new Object[] { ipAddress });
		}

		// This has to run before isVmServiceEnabledOnHost, because a remote retrieve passes
		// encryptedPassword to the handler.
		encryptedPassword = psHandler.generatePassword(password, timeout);
		
		// A login without "\" or "@" only logs a warning; it does not fail validation.
		if (!(login.contains("\\") || login.contains("@"))) {
			LT.warning("validate", "The user name does not contain the name of the domain.");
		}

		boolean isVmServiceEnabled = isVmServiceEnabledOnHost(false);

		if (!isVmServiceEnabled) {
			LT.info("validate", String.format("Service with name '%s' not started for host %s", "vmms", ipAddress));

			throw new VmManagerException("CODVM0002E", new Object[] { ipAddress });
		}
		LT.exit(CLASS_NAME, "validate");
	}

	/**
	 * Checks if the "vmms" service is started.
	 * 
	 * @param ifOtherMemberOfCluster if the checking Hyper-V is other member of cluster
	 * @return true if "vmms" service is started and false otherwise
	 * @throws VmManagerException
	 */
	private boolean isVmServiceEnabledOnHost(boolean ifOtherMemberOfCluster) throws VmManagerException {
		LT.entry(CLASS_NAME, "isVmServiceEnabledOnHost");
		boolean result = isServiceStarted("vmms", ifOtherMemberOfCluster);
		LT.exit(CLASS_NAME, "isVmServiceEnabledOnHost");
		return result;
	}

	/**
	 * Checks if host is clustered by running the ClusSvc service
	 * 
	 * @return true if host is clustered and false otherwise
	 * @throws VmManagerException
	 */
	private boolean isHostClustered() throws VmManagerException {
		LT.entry(CLASS_NAME, "isHostClustered");
		// A started ClusSvc means the host is clustered. A missing or stopped service means it is
		// treated as standalone.
		boolean result = isServiceStarted("ClusSvc", false);
		LT.exit(CLASS_NAME, "isHostClustered");
		return result;
	}

	/**
	 * Runs query in order to get all host attributes.
	 * 
	 * @param ifOtherMemberOfCluster if the checking Hyper-V is other member of cluster
	 * @return prepared Host object.
	 * @throws VmManagerException in case of any difficulties in communication with power shell or in data processing.
	 */
	private Host retrieveHost(boolean ifOtherMemberOfCluster) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveHost");
		List<Properties> hostsProps = retrieve(ObjectType.HOST_COMPUTERSYSTEM, null, false, ifOtherMemberOfCluster);
		// Exactly one computer system record is required. Zero or several records abort this host.
		if (hostsProps.size() != 1) {
			LT.info("retrieveHost", String.format("Could not retrieve host info for %s", ipAddress));
			throw new VmManagerException("CODVM0000E");
		}

		// don't treat this as a fatal exception to the collection
		List<Properties> hostsProductProps = null;
		// Serial numbers are optional. Any Throwable from the lookup, errors included, is
		// swallowed and the host is still built.
		if (collectHostSerials) {
			try {
				hostsProductProps = retrieve(ObjectType.HOST_COMPUTERSYSTEMPRODUCT, null, false,
						ifOtherMemberOfCluster);
				if (hostsProductProps == null || hostsProductProps.size() == 0) {
					LT.info(CLASS_NAME, "retrieveHost",
							String.format("Could not retrieve host serial number info for %s", ipAddress));
					// ignore lookup failure and continue
				}
			} catch (Throwable e) {
				// ignore lookup failure and continue
			}
		}

		List<Properties> hostsProcProps = retrieve(ObjectType.HOST_PROCESSOR, null, false, ifOtherMemberOfCluster);
		// At least one processor record is required, and only the first one is used.
		if (hostsProcProps.size() == 0) {
			LT.info("retrieveHost", String.format("Could not retrieve host's processor info for %s", ipAddress));
			throw new VmManagerException("CODVM0000E");
		}

		// When no product record was read, null is passed in place of product properties.
		Host result = ModelObjectFactory.getHost(hostsProps.get(0), hostsProcProps.get(0),
				hostsProductProps == null || hostsProductProps.isEmpty() ? null : hostsProductProps.get(0));
		LT.exit(CLASS_NAME, "retrieveHost");
		return result;
	}

	/**
	 * Retrieves host's vms. The enabled vms are included only if they have non null ProcessId.
	 * 
	 * @param ifOtherMemberOfCluster if the checking Hyper-V is other member of cluster
	 * @return map of host guest objects
	 * @throws VmManagerException in case of any difficulties in communication with power shell or in data processing.
	 */
	private Map<String, Guest> retrieveHostGuests(boolean ifOtherMemberOfCluster) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveHostGuests");

		List<Properties> hostOsProps = retrieve(ObjectType.HOST_OPERATINGSYSTEM, null, false, ifOtherMemberOfCluster);

		String osVersion = "";
		// If there is not exactly one OS record, osVersion stays empty and the older object types
		// are queried.
		if (hostOsProps.size() != 1) {
			LT.info("retrieveHostGuests", String.format("Could not retrieve host's os properties for %s", ipAddress));
		} else {
			osVersion = hostOsProps.get(0).getProperty(Win32_OperatingSystem.VERSION.toString());
		}

		// Operating system 6.3 is windows 2012 R2
		boolean isHypervV2 = osVersion != null && !osVersion.isEmpty() && compareVersions(osVersion, "6.3") >= 0;

		List<Properties> guestsProps;
		List<Properties> guestsBiosProps;
		List<Properties> guestsCpuProps;

		// Both branches use the same filter. Only the object types differ between them.
		if (!isHypervV2) {
			// excludes enabled VMs without a process id
			String vmFilter = "SELECT name FROM Msvm_ComputerSystem WHERE (EnabledState=2 AND NOT(ProcessID=NULL)) OR NOT(EnabledState=2)";

			// This raw-query overload always queries without packet privacy.
			guestsProps = retrieve(ObjectType.GUEST_COMPUTERSYSTEM, vmFilter, ifOtherMemberOfCluster);
			guestsBiosProps = retrieve(ObjectType.GUEST_BIOS_SN, null, false, ifOtherMemberOfCluster);
			guestsCpuProps = retrieve(ObjectType.GUEST_CPU_NUM, null, false, ifOtherMemberOfCluster);
		} else {
			// excludes enabled VMs without a process id
			String vmFilter = "SELECT name FROM Msvm_ComputerSystem WHERE (EnabledState=2 AND NOT(ProcessID=NULL)) OR NOT(EnabledState=2)";

			guestsProps = retrieve(ObjectType.GUEST_COMPUTERSYSTEM_V2, vmFilter, ifOtherMemberOfCluster);
			guestsBiosProps = retrieve(ObjectType.GUEST_BIOS_SN_V2, null, false, ifOtherMemberOfCluster);
			guestsCpuProps = retrieve(ObjectType.GUEST_CPU_NUM_V2, null, false, ifOtherMemberOfCluster);
		}

		Map<String, Guest> result = ModelObjectFactory.getHostGuests(guestsProps, guestsBiosProps, guestsCpuProps,
				isHypervV2);
		LT.exit(CLASS_NAME, "retrieveHostGuests");
		return result;
	}

	/**
	 * Retrieves cluster information.
	 * 
	 * @return cluster object
	 * @throws VmManagerException in case of any difficulties in communication with power shell or in data processing.
	 */
	private Cluster retrieveCluster() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveCluster");
		Properties conditionProps = new Properties();
		// Both conditions are joined with AND. The query must return exactly one resource; zero or
		// several abort the collection.
		conditionProps.put(MSCluster_Resource.CL_RES_TYPE.toString(), "Network Name");
		conditionProps.put(MSCluster_Resource.CL_RES_FLAGS.toString(), "1");

		List<Properties> clustersProps = retrieve(ObjectType.CLUSTER_RESOURCE, conditionProps,
				MSCluster_Resource.CL_RES_PROPERTIES.toString(), false);

		if (clustersProps.size() == 0) {
			LT.info("retrieveCluster", String.format("No cluster information returned for host %s that is being clustered", ipAddress));
			throw new VmManagerException("CODVM0000E");
		} else if (clustersProps.size() > 1) {
			LT.info("retrieveCluster", String.format("Multiple clusters returned for host %s", ipAddress));
			throw new VmManagerException("CODVM0000E");
		}

		Cluster result = ModelObjectFactory.getCluster(clustersProps.get(0));
		LT.exit(CLASS_NAME, "retrieveCluster");
		return result;
	}

	/**
	 * Retrieves cluster hosts' properties
	 * 
	 * @return set with cluster hosts' names.
	 * @throws VmManagerException in case of any difficulties in communication with power shell or in data processing.
	 */
	private Set<String> retrieveClusterHosts() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveClusterHosts");
		// Cluster node and interface queries request packet privacy when run remotely.
		List<Properties> hostsProps = retrieve(ObjectType.CLUSTER_NODE, null, true, false);

		Set<String> result = ModelObjectFactory.getClusterHostsIds(hostsProps);
		LT.exit(CLASS_NAME, "retrieveClusterHosts");
		return result;
	}

	/**
	 * Retrieves cluster hosts' IP addresses from all NICs
	 * 
	 * @return map of cluster hosts' names to their IP addresses.
	 * @throws VmManagerException in case of any difficulties in communication with power shell or in data processing.
	 */
	private Map<String, List<String>> retrieveClusterHostsIPAddr() throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieveClusterHostsIPAddr");
		List<Properties> props = retrieve(ObjectType.CLUSTER_NETWORKINTERFACE, null, true, false);

		Map<String, List<String>> result = ModelObjectFactory.getClusterHostsIPAddr(props);
		LT.exit(CLASS_NAME, "retrieveClusterHostsIPAddr");
		return result;
	}

	/**
	 * Runs WQL query with given condition.
	 * 
	 * @param objectType type of requested object
	 * @param conditionProps properties of conditions for WQL query (the properties are joined with AND operator).
	 * @param packetPrivacy whether packet privacy is used when the query is run remotely
	 * @param ifOtherMemberOfCluster if the checking Hyper-V is other member of cluster
	 * @return list of properties - each element of list corresponds to every object returned as a result of running a query.
	 * @throws VmManagerException in case of any difficulties in communication with power shell or in data processing.
	 */
	private List<Properties> retrieve(ObjectType objectType, Properties conditionProps, boolean packetPrivacy,
			boolean ifOtherMemberOfCluster) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieve(ObjectType,Properties)");
		List<Properties> retrievedData = new LinkedList<Properties>();

		String query = constructWQLQuery(objectType, conditionProps);
		String namespace = objectType.getNamespace();
		try {
			List<Properties> allProps = null;

			// A query runs locally only when the target is this machine and it is not another
			// cluster member.
			if (isRemote || ifOtherMemberOfCluster) {
				allProps = psHandler.executePSGetWMIQueryRemotely(login, encryptedPassword, query, namespace, packetPrivacy,
						timeout);
			} else {
				allProps = psHandler.executePSGetWMIQueryLocally(query, namespace, timeout);
			}

			retrievedData.addAll(allProps);
		} catch (VmManagerException e) {

			LT.info("retrieve(ObjectType,Properties)", "Unexpected exception occurred while running the WMI query: " + query);
			throw e;
		}

		LT.exit(CLASS_NAME, "retrieve(ObjectType,Properties)");
		return retrievedData;
	}
	
	/**
	 * Runs WQL query with given condition. 
	 * 
	 * @param objectType type of requested object
	 * @param rawQuery query string to be run
	 * @param ifOtherMemberOfCluster if the checking Hyper-V is other member of cluster
	 * @return list of properties - each element of list corresponds to every object returned as a result of running a query.
	 * @throws VmManagerException
	 */
	private List<Properties> retrieve(ObjectType objectType, String rawQuery, boolean ifOtherMemberOfCluster) throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieve(ObjectType,String)");
		List<Properties> retrievedData = new LinkedList<Properties>();
		
		String namespace = objectType.getNamespace();
		
		try {
			List<Properties> allProps = new ArrayList<Properties>();

			if (isRemote || ifOtherMemberOfCluster) {
				allProps = psHandler.executePSGetWMIQueryRemotely(login, encryptedPassword, rawQuery, namespace, false, timeout);
			} else {
				allProps = psHandler.executePSGetWMIQueryLocally(rawQuery, namespace, timeout);
			}
			
			retrievedData.addAll(allProps);	
		} catch (VmManagerException e) {
			LT.info("retrieve(ObjectType,String)", "Unexpected exception occurred while running the WMI query: " + rawQuery);
			throw e;
		}
	
		LT.exit(CLASS_NAME, "retrieve(ObjectType,String)");
		return retrievedData;
	}

	/**
	 * Runs WQL query with given condition with the possibility of expanding parameter.
	 * 
	 * @param objectType type of requested object
	 * @param conditionProps properties of conditions for WQL query (the properties are joined with AND operator).
	 * @param paramToExpand parameter to be expanded
	 * @param ifOtherMemberOfCluster if the checking Hyper-V is other member of cluster
	 * @return list of properties - each element of list corresponds to every object returned as a result of running a query.
	 * @throws VmManagerException in case of any difficulties in communication with power shell or in data processing.
	 */
	private List<Properties> retrieve(ObjectType objectType, Properties conditionProps, String paramToExpand, boolean ifOtherMemberOfCluster)
			throws VmManagerException {
		LT.entry(CLASS_NAME, "retrieve(ObjectType,Properties,String)");
		List<Properties> retrievedData = new LinkedList<Properties>();

		String query = constructWQLQuery(objectType, conditionProps);
		String namespace = objectType.getNamespace();
		try {

			if (isRemote || ifOtherMemberOfCluster) {
				retrievedData.addAll(psHandler.executePSGetWMIScriptRemotely(login, encryptedPassword, query,
						namespace, timeout, paramToExpand));
			} else {
				retrievedData.addAll(psHandler.executePSGetWMIScriptLocally(query, namespace, timeout, paramToExpand));
			}

		} catch (VmManagerException e) {

			LT.info("retrieve(ObjectType,Properties,String)", "Unexpected exception occurred while running the WMI query: " + query);
			throw e;
		}
		LT.exit(CLASS_NAME, "retrieve(ObjectType,Properties,String)");
		return retrievedData;
	}

	/**
	 * Check's if service with given name is started on managed server.
	 * 
	 * @param serviceName name of service (can be for ex. "vmms" or "ClusSvc")
	 * @param ifOtherMemberOfCluster if the checking Hyper-V is other member of cluster
	 * @return true if service is started and false otherwise
	 * @throws VmManagerException
	 */
	private boolean isServiceStarted(String serviceName, boolean ifOtherMemberOfCluster) throws VmManagerException {
		LT.entry(CLASS_NAME, "isServiceStarted");
		Properties conditionProps = new Properties();
		conditionProps.put(Win32_Service.NAME.toString(), serviceName);
		List<Properties> serviceProps = retrieve(ObjectType.HOST_SERVICE, conditionProps, false, ifOtherMemberOfCluster);

		// if no service has been returned, then the service is not started
		if (serviceProps.size() == 0) {
			// No record means the service is absent or not started. This is a normal false result,
			// not an error.
			return false;
		} else if (serviceProps.size() > 1) {
			LT.info("isServiceStarted", String.format("Multiple services with name '%s' returned for host %s", serviceName, ipAddress));
			throw new VmManagerException("CODVM0000E");
		}

		Properties serviceAttr = serviceProps.get(0);

		String serviceStarted = serviceAttr.getProperty(Win32_Service.STARTED.toString());
		// A service record without a Started value is an error, not a false result.
		if (serviceStarted == null) {
			LT.info("isServiceStarted", String.format("Could not determine if service '%s' started on host %s", serviceName, ipAddress));
			throw new VmManagerException("CODVM0000E");
		}
		LT.exit(CLASS_NAME, "isServiceStarted");
		// Boolean.valueOf returns true only for "true", ignoring case; any other text counts as
		// not started.
		return Boolean.valueOf(serviceStarted);
	}

	/**
	 * Constructs WQL query using given attributes and condition.
	 * 
	 * @param objectType type of requested object
	 * @param conditionProps properties of conditions for WQL query (the properties are joined with AND operator).
	 * @return the WQL query string
	 */
	private String constructWQLQuery(ObjectType objectType, Properties conditionProps) {
		LT.entry(CLASS_NAME, "constructWQLQuery");
		Set<String> attributes = objectType.getClassAttributes();

		StringBuffer sb = new StringBuffer();
		for (String attribute : attributes) {
			sb.append(attribute).append(",");
		}
		// This drops the trailing comma. Attributes {Name, Started} with condition Name=vmms give
		// "SELECT Name,Started FROM <class> WHERE Name='vmms'". An empty attribute set makes this
		// call throw StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.length() - 1);

		String result = "SELECT " + sb.toString() + " FROM " + objectType.getClassName();

		if (conditionProps != null) {
			StringBuffer condition = new StringBuffer();
			condition.append(" WHERE ");

			// The order of conditions follows the key order of Properties, which is not the order
			// of insertion.
			Iterator<Object> iter = conditionProps.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				condition.append(key).append("='").append(conditionProps.getProperty(key)).append("'");
				if (iter.hasNext()) {
					condition.append(" AND ");
				}
			}
			result += condition.toString();
		}
		LT.exit(CLASS_NAME, "constructWQLQuery");
		return result;
	}

	/**
	 * Compare two string containing versions written in format 0.0.0
	 * 
	 * @param versionA first version string
	 * @param versionB second version string
	 * @return result > 0 if version a is newer than version b result = 0 if versions are equal result < 0 if version a is older than version b
	 * 
	 */
	private int compareVersions(String versionA, String versionB) {
		// Parts are compared as whole strings first, then as integers at the first difference.
		// "3.0" against "2.0" gives 1.
		String[] vals1 = versionA.split("\\.");
		String[] vals2 = versionB.split("\\.");
		int i = 0;
		while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) { // Find the first different version entry
			i++;
		}
		if (i < vals1.length && i < vals2.length) {
			// A part that is not numeric, such as "6.3a", throws NumberFormatException here.
			return Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])); // Compare the version part values at the same position
		} else {
			// With equal leading parts, the longer version is newer. "6.3" against "6.3.0" gives
			// -1.
			return vals1.length - vals2.length; // No comparison possible, return difference in array sizes
		}
	}

	/**
	 * Get the ip for a hostname
	 * @param hostname should have form "name" or "name.subsubomain.domain"
	 * @return ip: name.subsubomain.domain => 203.0.113.22
	 */
	private String getIpFromHostname(String hostname) {
		LT.entry(CLASS_NAME, "getIpFromHostname");
		Pattern pattern = Pattern.compile(IP_ADDRESS_PATTERN);
		Matcher m = pattern.matcher(hostname);
		if (m.matches()) {
			return hostname;
		}
		String ip = hostname;
		try {
			InetAddress inetAddr = InetAddress.getByName(hostname);
			byte[] addr = inetAddr.getAddress();
			String ipAddr = "";
			for (int i = 0; i < addr.length; i++) {
				if (i > 0) {
					ipAddr += ".";
				}
				// The mask turns a signed byte into 0..255. For example, byte -64 becomes 192.
				ipAddr += addr[i] & 0xFF;
			}
			ip = ipAddr;
		} catch (UnknownHostException e) {
			LT.info("getIpFromHostname", "Cannot get IP address for hostname: " + hostname);
			// ignore and continue - at least we try
		}
		LT.exit(CLASS_NAME, "getIpFromHostname");
		return ip;
	}

	/**
	 * Checks whether the given hostname or ip address points to the local host.
	 * 
	 * @return true if the address is local and false otherwise
	 */
	private boolean isLocalhost(String hostnameOrIp) {
		LT.entry(CLASS_NAME, "isLocalhost");
		// A null address is treated as local, so queries would run without credentials.
		if (hostnameOrIp == null) {
			return true;
		} else if (hostnameOrIp.equalsIgnoreCase("localhost") || hostnameOrIp.equals("127.0.0.1")) {
			return true;
		}
		try {
			String localHostname = java.net.InetAddress.getLocalHost().getHostName();
			if (localHostname != null) {
				if (hostnameOrIp.equalsIgnoreCase(localHostname)) {
					return true;
				}
			}
		} catch (UnknownHostException e1) {
			LT.debug("isLocalhost", "Cannot retrieve local hostname.");
			// ignore and try another way
		}

		String ipAddress = null;
		Enumeration<NetworkInterface> net = null;
		try {
			// If the interfaces cannot be listed, the target is treated as remote.
			net = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			LT.info("isLocalhost", "Cannot retrieve list of local network interfaces.");
			// ignore and return false (connect to remote host)
			return false;
		}

		while (net.hasMoreElements()) {
			NetworkInterface element = net.nextElement();
			Enumeration<InetAddress> addresses = element.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress ip = addresses.nextElement();
				// Only IPv4 interface addresses are compared with the target.
				if (ip instanceof Inet4Address) {
					ipAddress = ip.getHostAddress();
					if (ipAddress != null) {
						if (hostnameOrIp.equalsIgnoreCase(ipAddress)) {
							return true;
						}
					}
				}
			}
		}

		LT.exit(CLASS_NAME, "isLocalhost");
		return false;
	}

	/**
	 * @param collectHostSerials set if the host's serial number is to be collected
	 */
	public void setCollectHostSerials(boolean collectHostSerials) {
		this.collectHostSerials = collectHostSerials;
	}

}
