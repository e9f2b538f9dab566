/*
 * Describes one virtual machine manager connection read from a configuration file: its address,
 * type, communication interface, login and stored password, plus flags the uniqueness validator
 * sets when two configurations clash. Fields are package-private, so classes in this package, such
 * as VmConfigurationsUniquenessValidator, may read them directly. The password is kept in whatever
 * form it was given and goes through DataCollectorSecurityServiceImpl only when read back.
 */
package com.ibm.license.mgmt.datacollector.configuration;

import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants;
import com.ibm.license.mgmt.datacollector.security.impl.DataCollectorSecurityServiceImpl;

public class VMConfiguration {

	String url;
	String fileName;
	VMManagerConstants.VMManagerType managerType;
	VMManagerConstants.VMManagerCommunicationInterface communicationInterface;
	String login;
	String password;
	boolean communicationLocked;
	boolean clusterInfoWithSharedCredentials;
	/**
	 * duplicate marks a repeated address, port and type; duplcatedID, spelled this way and exposed
	 * as isDuplicatedID, marks an id shared with another configuration. Both start false and are
	 * set by VmConfigurationsUniquenessValidator.
	 */
	boolean duplicate = false;
	boolean duplcatedID = false;
	long id;
	/**
	 * After an id clash this holds the bracketed, comma-separated list of clashing file names;
	 * after an address clash it holds the first file's name. Both checks write here, so whichever
	 * runs last decides the value.
	 */
	String fileNameOfDuplicatedConfig;
	String duplicatedAddress;
	
	/**
	 * Leaves every field at its Java default: null references, false flags and id 0.
	 */
	public VMConfiguration() {
		// empty body
	}

	public VMConfiguration(String fileName, String url, VMManagerConstants.VMManagerType managerType, String login, String password,
			boolean communicationLocked, boolean clusterInfoWithSharedCredentials, long id,
			VMManagerConstants.VMManagerCommunicationInterface communicationInterface) {
		this.fileName = fileName;
		this.url = url;
		this.managerType = managerType;
		this.communicationInterface = communicationInterface;
		this.login = login;
		this.password = password;
		this.communicationLocked = communicationLocked;
		this.clusterInfoWithSharedCredentials = clusterInfoWithSharedCredentials;
		this.id = id;
	}

	public String getDuplicatedAddress() {
		return duplicatedAddress;
	}

	public void setDuplicatedAddress(String duplicatedAddress) {
		this.duplicatedAddress = duplicatedAddress;
	}

	public String getFileNameOfDuplicatedConfig() {
		return fileNameOfDuplicatedConfig;
	}

	public void setFileNameOfDuplicatedConfig(String fileNameOfDuplicatedConfig) {
		this.fileNameOfDuplicatedConfig = fileNameOfDuplicatedConfig;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public VMManagerConstants.VMManagerType getManagerType() {
		return managerType;
	}

	public void setManagerType(VMManagerConstants.VMManagerType managerType) {
		this.managerType = managerType;
	}

	public VMManagerConstants.VMManagerCommunicationInterface getCommunicationInterface() {
		return communicationInterface;
	}

	public void setCommunicationInterface(VMManagerConstants.VMManagerCommunicationInterface protocol) {
		this.communicationInterface = protocol;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getDefaultPassword() {
		// Passes the stored password through decryptDefaultIfEncrypted, as opposed to
		// decryptIfEncrypted, which getPassword uses.
		return DataCollectorSecurityServiceImpl.getInstance().decryptDefaultIfEncrypted(password);
	}

	public String getPassword() {
		return DataCollectorSecurityServiceImpl.getInstance().decryptIfEncrypted(password);
	}

	/**
	 * Returns the stored value unchanged, in whatever form the constructor or setPassword gave it;
	 * the name does not guarantee the value is encrypted.
	 */
	public String getEncryptedPassword() {
		return password;
	}

	/**
	 * Stores the value as given, without encrypting it; the getters above decide at read time how
	 * to decrypt it.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isCommunicationLocked() {
		return communicationLocked;
	}

	public void setCommunicationLocked(boolean communicationLocked) {
		this.communicationLocked = communicationLocked;
	}

	public boolean isClusterInfoWithSharedCredentials() {
		return clusterInfoWithSharedCredentials;
	}

	public void setClusterInfoWithSharedCredentials(boolean clusterInfoWithSharedCredentials) {
		this.clusterInfoWithSharedCredentials = clusterInfoWithSharedCredentials;
	}

	public boolean isDuplicate() {
		return duplicate;
	}

	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}

	public boolean isDuplicatedID() {
		return duplcatedID;
	}

	public void setDuplicatedID(boolean duplcatedID) {
		this.duplcatedID = duplcatedID;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
}
