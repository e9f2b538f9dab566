/*
 * Holds one VM manager entry of the tool's JSON configuration as plain fields with getters and
 * setters: id, URL, manager type, login and password, protocol and a flag for shared cluster
 * credentials. Nothing is checked or defaulted here, so the objects stay null and the flag false
 * until set.
 */
package com.ibm.ilmt.core.datacollector.dto.config;

import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerCommunicationInterface;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerType;

/**
 * One VM manager of the VM Manager Tool's JSON configuration.
 */
public class VMManagerConfigBean {

	/**
	 * A primitive, so an entry without an id reads as 0.
	 */
	private long id;
	private String url;
	private VMManagerType managerType;
	private String login;
	private String password;
	private boolean clusterInfoWithSharedCredentials;
	private VMManagerCommunicationInterface protocol;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public VMManagerType getManagerType() {
		return managerType;
	}

	public void setManagerType(VMManagerType managerType) {
		this.managerType = managerType;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isClusterInfoWithSharedCredentials() {
		return clusterInfoWithSharedCredentials;
	}

	public void setClusterInfoWithSharedCredentials(boolean clusterInfoWithSharedCredentials) {
		this.clusterInfoWithSharedCredentials = clusterInfoWithSharedCredentials;
	}

	public VMManagerCommunicationInterface getProtocol() {
		return protocol;
	}

	public void setProtocol(VMManagerCommunicationInterface protocol) {
		this.protocol = protocol;
	}

	/**
	 * The password is left out.
	 */
	@Override
	public String toString() {
		return "[id=" + id + ", url=" + url + ", managerType=" + managerType + ", login=" + login
				+ ", clusterInfoWithSharedCredentials=" + clusterInfoWithSharedCredentials + ", protocol=" + protocol
				+ "]";
	}
}
