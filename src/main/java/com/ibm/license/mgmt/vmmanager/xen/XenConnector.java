/*
 * Collects host and guest data from a Xen server through the xenapi library and maps it into the
 * shared Host, Guest and Root model. connect must run first: it builds the Connection and logs in,
 * and later calls reuse that connection field. retrieveHierarchy walks every host record, maps it,
 * and for each running guest that is not the control domain fetches its record and metrics. Guests
 * without a usable vCPU count are dropped, and the Root is flagged as partial. Library and
 * transport failures are logged and rethrown as VmManagerException with a message code.
 */
package com.ibm.license.mgmt.vmmanager.xen;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.Connector;
import com.ibm.license.mgmt.vmmanager.net.FakeManagerTrustAllCerts;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.Session;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;
import com.xensource.xenapi.VMMetrics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Implementation of @see Connector interface, using XEN library
 */
public class XenConnector implements Connector {
	
	private static String CLASS_NAME = XenConnector.class.getName();

	/**
	 * Assigned by connect and used by every other call; it stays null until connect gets past
	 * building it.
	 */
	Connection connection;

	final boolean ignoreCertificates;
	/**
	 * Fixed at construction: whether to install the all-certificates setup, and whether serial
	 * numbers and real host names are reported separately.
	 */
	final boolean collectingHostSerialNumbers;

	public XenConnector(boolean ignoreCertificates, boolean collectingHostSerialNumbers) {
		this.ignoreCertificates = ignoreCertificates;
		this.collectingHostSerialNumbers = collectingHostSerialNumbers;
	}

	/**
	 * @see Connector#connect(String, String, String, int)
	 */
	@Override
	public void connect(String url, String login, String password, int timeoutValue) throws VmManagerException {
		// check connection
		try {
			// Hostname verification is relaxed on every connect regardless of ignoreCertificates;
			// the TLSv1.2 certificate override is applied only when that flag is set.
			FakeManagerTrustAllCerts.setIgnoreHostnameVerifier();
			if (ignoreCertificates) {
				FakeManagerTrustAllCerts.setIgnoreCertificates("TLSv1.2", false);
			}
			connection = new Connection(new URL(url), timeoutValue, 10);
		} catch (MalformedURLException e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0002E");
		} catch(Exception e) {
			// restricted calls in 'java.security' will raise 'java.lang.reflect.InvocationTargetException'
			// because these are used by 'xen' library. In this particular case, we simply wrap the 'Exception'
			// into a 'VmManagerException'
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0002E");
		}

		// check credentials
		try {
			// Login errors are split: an authentication failure gets its own message code, while
			// other API or XML-RPC errors reuse the connection-failure code.
			Session.loginWithPassword(connection, login, password);
		} catch (Types.SessionAuthenticationFailed e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0003E");
		} catch (Types.XenAPIException | XmlRpcException e) {
			LT.error(CLASS_NAME, "connect", e);
			throw new VmManagerException("CODVM0002E");
		}
	}

	/**
	 * @see Connector#disconnect()
	 */
	@Override
	public void disconnect() throws VmManagerException {
		try {
			// Ends the session opened in connect; unlike connect, the cause is kept in the thrown
			// exception.
			Session.logout(connection);
		} catch (Types.XenAPIException | XmlRpcException e) {
			LT.error(CLASS_NAME, "disconnect", e);
			throw new VmManagerException("CODVM0002E", e);
		}
	}

	/**
	 * @see Connector#retrieveInfo()
	 */
	@Override
	public ManagerInfo retrieveInfo() throws VmManagerException {
		try {
			ManagerInfo info = new ManagerInfo();

			// Each pass overwrites the same fields, so with several hosts the returned info
			// reflects the last record the map yields; with no hosts the info keeps its defaults.
			Collection<Host.Record> hosts = Host.getAllRecords(connection).values();
			for (Host.Record host : hosts) {
				// Joins the two API parts with a dot, e.g. 2 and 21 give "2.21".
				info.setApiVersion(host.APIVersionMajor + "." + host.APIVersionMinor);
				info.setManagerName(host.nameLabel);
				info.setDescription(host.nameDescription);
				info.setVersion(host.softwareVersion.get("product_version"));
				info.setShortVersion(host.softwareVersion.get("product_version_text_short"));
			}
			return info;
		} catch (Exception exception) {
			LT.error("retrieveInfo", exception);
			throw new VmManagerException("CODVM0000E", exception);
		}

	}

	/**
	 * @see Connector#retrieveHierarchy(ManagerInfo)
	 */
	@Override
	public Root retrieveHierarchy(ManagerInfo info) throws VmManagerException {
		Root root = createHierarchy();
		return root;
	}

	private Root createHierarchy() throws VmManagerException {

		try {
			Root root = new Root();

			// Any exception while mapping a host, including number parsing, aborts the whole
			// hierarchy and is rethrown as VmManagerException.
			Collection<Host.Record> hosts = Host.getAllRecords(connection).values();
			for (Host.Record host : hosts) {
				root.add(mapHostToHost(host, root));
			}
			return root;
		} catch (Exception exception) {
			LT.error("createHierarchy", exception);
			throw new VmManagerException("CODVM0000E", exception);
		}
	}

	/**
	 * Copies identity, CPU and BIOS data into a model host, then fetches each resident VM record
	 * over the live connection and attaches the guests that qualify.
	 */
	com.ibm.ilmt.core.util.vmmanager.model.Host mapHostToHost(Host.Record hostRecord, Root root)
			throws Types.BadServerResponse, Types.XenAPIException, XmlRpcException {
		com.ibm.ilmt.core.util.vmmanager.model.Host host = new com.ibm.ilmt.core.util.vmmanager.model.Host();

		// Raw record dumps appear only in debug mode, written through the info-level print
		// helpers.
		if (LT.isDebugLoggingMode()) {
			LT.debug("XEN Host data:");
			print("uuid", hostRecord.uuid);
			print("hostname", hostRecord.hostname);
			print("biosString", hostRecord.biosStrings);
			print("chipsetInfo", hostRecord.chipsetInfo);
			print("otherConfig", hostRecord.otherConfig);
			print("softwareVersion", hostRecord.softwareVersion);
			print("cpuInfo", hostRecord.cpuInfo);
		}

		host.setExtId(hostRecord.uuid);
		setHostName(host, hostRecord);
		setTotalCores(host, hostRecord);
		// socket_count must be a decimal integer string; a missing or non-numeric value throws
		// NumberFormatException, which createHierarchy wraps.
		host.setCpuNumber(Integer.parseInt(hostRecord.cpuInfo.get("socket_count")));
		host.setCpuDescription(hostRecord.cpuInfo.get("modelname")); // TODO:  can be build also from: vendor, family, model, stepping and model name
		host.setType(VirtualizationType.XEN_MANAGER);
		host.setVendor(hostRecord.biosStrings.get("system-manufacturer"));
		host.setModel(hostRecord.biosStrings.get("system-product-name"));

		for (VM vm : hostRecord.residentVMs) {
			VM.Record vmRecord = vm.getRecord(connection);
			// Halted or paused VMs and the control domain are never attached to the host.
			if (vmRecord.powerState.equals(Types.VmPowerState.RUNNING) && !vmRecord.isControlDomain) {
				Guest guest = createVM(vmRecord, root);
				// createVM returns null for guests whose vCPU count is unusable, so those are left
				// out.
				if(guest != null) {
					host.add(guest);
				}				
			}
		}
		return host;
	}

	private void print(String name, String value) {
		LT.info(name + ": " + value);
	}

	/**
	 * Logs the label, a separator line, then one "key: value" line per entry.
	 */
	private void print(String name, Map<String, String> map) {
		LT.info(name);
		LT.info("*********************");
		map.forEach((key,value) -> LT.info(key + ": " + value));
	}

	/**
	 * When collecting, the BIOS serial number goes into the serial field and the real hostname is
	 * kept. Otherwise the serial number stands in as the host name, so no real hostname is
	 * reported.
	 */
	private void setHostName(com.ibm.ilmt.core.util.vmmanager.model.Host host, Host.Record hostRecord) {
		if (collectingHostSerialNumbers) {
			host.setSerialNumber(hostRecord.biosStrings.get("system-serial-number"));
			host.setHostName(hostRecord.hostname);
		} else {
			// if host names should not be collected, use the serial number as the host name
			host.setHostName(hostRecord.biosStrings.get("system-serial-number"));
		}
	}

	private void setTotalCores(com.ibm.ilmt.core.util.vmmanager.model.Host host, Host.Record hostRecord) {
		host.setTotalCores(getTotalCores(hostRecord));
	}

	/**
	 * Counts logical CPUs in hostCPUs and halves the count when the flags show hyper-threading,
	 * e.g. 16 listed CPUs with "ht" in flags gives 8; integer division rounds an odd count down.
	 */
	private int getTotalCores(Host.Record hostRecord) {
		String flags = hostRecord.cpuInfo.get("flags");
		if (isHyperThreadingUsed(flags)) {
			return hostRecord.hostCPUs.size() / 2;
		} else {
			return hostRecord.hostCPUs.size();
		}
	}

	private boolean isHyperThreadingUsed(String flags) {
		// Matches ht only as a whole space-separated token, so "fpu ht sse" counts while "htx"
		// does not.
		return flags.contains(" ht ") || flags.startsWith("ht ") || flags.endsWith(" ht");
	}

	private Guest createVM(VM.Record vmRecord, Root root) throws Types.BadServerResponse, Types.XenAPIException, XmlRpcException {
		Guest guest = new Guest();
		guest.setExtId(vmRecord.uuid);
		guest.setType(VirtualizationType.XEN_MANAGER);

		// Metrics are fetched in a separate server call for each guest.
		VMMetrics.Record metric = vmRecord.metrics.getRecord(connection);
		if (LT.isDebugLoggingMode()) {
			LT.debug("XEN VM guest general data:");
			LT.debug(vmRecord.toString());
			LT.debug("XEN VM guest metric data:");
			LT.debug(metric.toString());
		}
		int coresCount = 0;
		try {
			// toIntExact throws for counts beyond int range; the catch leaves coresCount at 0, so
			// such a guest is handled like one with no metrics.
			coresCount = Math.toIntExact(metric.VCPUsNumber);
		} catch (Exception e) {
			// Not possible to set to Int, set 0 instead
		}

		if(coresCount == 0) {
			// If coresCount value is not set, then it means that the required metrics is not available on the guest machine.
			// This means that the XEN tools (XenServer Tools) are not installed on the given machine. In this case, we skip
			// such VM and log the message about it
			LT.warning("It was not possible to retrieve the number of cores assigned to XEN VM with UUID: " + vmRecord.uuid + ". Most likely the XenServer Tools are not installed on this particular VM. Skipping VM and continue.");
			// Flags the whole result as partial, so callers can tell that some guests were skipped
			// while the rest of the hierarchy is still returned.
			root.setProcessedPartially(true);
			return null;
		}
		// The same conversion already succeeded above, so this repeat cannot overflow.
		guest.setCPUNum(Math.toIntExact(metric.VCPUsNumber));
		return guest;
	}
}
