/*
 * Routes each Connector call to a delegate picked from the URL: one containing "ovirt-engine" gets
 * RhevmConnectorV4 (version 4), any other gets RhevmConnector (version 3). connect tries the
 * delegate and, if it fails, may swap once to the other version with a rewritten URL. The other
 * calls forward to whichever delegate is current, so they need the two-argument constructor to
 * have set it first.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.vmmanager.Connector;

import java.io.IOException;

public class RhevmConnectorCommon implements Connector {
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Current delegate; connect may replace it.
	 */
	private RhevmConnectorCommon connector;

	private boolean ignoreCertificates;

	/**
	 * Set on the first swap and never reset, so an instance swaps versions at most once across all
	 * connect calls.
	 */
	private boolean fallbackFlag = false;

	private int version;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	public RhevmConnectorCommon() {
	}
	
	public RhevmConnectorCommon(String url, boolean ignoreCertificates) {
		this.ignoreCertificates = ignoreCertificates;
		if (url.contains("ovirt-engine")) {
			connector = new RhevmConnectorV4(ignoreCertificates);
			version = 4;
		} else {
			connector = new RhevmConnector(ignoreCertificates);
			version = 3;
		}
	}

	String requestOauth2Token(String rhevmUrl, String login, String password) throws IOException, VmManagerException {
		return null;
	}

	@Override
	public void connect(String url, String login, String password, int timeoutValue) throws VmManagerException {
		try {
			connector.connects(url, login, password, timeoutValue);
		} catch (VmManagerException e) {
			// on failure, retry once with the other API version's URL layout
			if ("CODVM0002E".equals(e.getErrorCode()) && version == 4 && !fallbackFlag) {
				fallbackFlag = true;
				url = url.replaceFirst("/ovirt-engine", "");
				version = 3;
				connector = new RhevmConnector(ignoreCertificates);
				connector.connects(url, login, password, timeoutValue);
			} else if (version == 3 && !fallbackFlag) {
				fallbackFlag = true;
				url = url.replaceFirst("/api", "/ovirt-engine/api");
				version = 4;
				connector = new RhevmConnectorV4(ignoreCertificates);
				connector.connects(url, login, password, timeoutValue);
			} else {
				throw e;
			}
		}
	}

	public void connects(String url, String login, String password, int timeoutValue) throws VmManagerException {
	}

	@Override
	public void disconnect() throws VmManagerException {
		connector.disconnect();
	}

	@Override
	public ManagerInfo retrieveInfo() throws VmManagerException {
		return connector.retrieveInfo();
	}

	@Override
	public Root retrieveHierarchy(ManagerInfo info) throws VmManagerException {
		return connector.retrieveHierarchy(info);
	}
}
