/*
 * Holds the collector-wide settings (pool and timing values, the RMI endpoint, limits and feature
 * switches) in one mutable object. The constructor fills every field from its arguments except the
 * scan output directory, which it reads from ConfigurationHelper. After that, values change only
 * through the setters, and no method checks a range or a null. VmConfigurationsUniquenessValidator
 * reads isCheckUniquenessEnabled to decide whether duplicate manager addresses are looked for.
 */
package com.ibm.license.mgmt.datacollector.configuration;

import java.net.InetAddress;

public class MainConfiguration {

	private int threadPoolSize;
	private int connectionTimeOut;
	private int poolingTimeInterval;
	/**
	 * Not a constructor parameter: it is set from ConfigurationHelper.getUploadDirPath() when the
	 * object is built, and can be replaced only through setScanOutPutDir.
	 */
	private String scanOutPutDir;
	private int port;
	/**
	 * Has no setter, so it keeps the value given to the constructor for the life of the object.
	 */
	private String rmiProtocol;
	private InetAddress host;
	private boolean uuidFilteringEnabled;

	private int transferPeriod;

	private int maxSubsequentLoginFailures;
	private boolean preprocessingEnabled;
	/**
	 * When false, VmConfigurationsUniquenessValidator.checkUniquenessOfURLs returns at once and no
	 * manager is marked as a duplicate address.
	 */
	private boolean checkUniquenessEnabled;

	private boolean collectingHostnamesEnabled;
	private boolean collectingHostSerialsEnabled;

	private boolean trustAllCertificates;
	private boolean transferCredentials;
	
	private boolean slmTagsEnabled;
	private int slmTagsFileSizeLimit;
	private int slmTagsFilesPerSoftware;
	
	private boolean fixParametersEnabled;
	private int fixParametersAttempts;
	
	private boolean httpConnectionAllowed;

	public int getTransferPeriod() {
		return transferPeriod;
	}

	public void setTransferPeriod(int transferPeriod) {
		this.transferPeriod = transferPeriod;
	}

	/**
	 * Read by checkUniquenessOfURLs. A null MainConfiguration passed there counts as enabled, so
	 * only a real object holding false skips that check.
	 */
	public boolean isCheckUniquenessEnabled() {
		return checkUniquenessEnabled;
	}

	public void setCheckUniquenessEnabled(boolean checkUniquenessEnabled) {
		this.checkUniquenessEnabled = checkUniquenessEnabled;
	}

	public boolean isPreprocessingEnabled() {
		return preprocessingEnabled;
	}

	public void setPreprocessingEnabled(boolean preprocessingEnabled) {
		this.preprocessingEnabled = preprocessingEnabled;
	}

	public boolean isUuidFilteringEnabled() {
		return uuidFilteringEnabled;
	}

	public void setUuidFilteringEnabled(boolean uuidFilteringEnabled) {
		this.uuidFilteringEnabled = uuidFilteringEnabled;
	}

	public boolean isCollectingHostnamesEnabled() {
		return collectingHostnamesEnabled;
	}

	public void setCollectingHostnamesEnabled(boolean collectingHostnamesEnabled) {
		this.collectingHostnamesEnabled = collectingHostnamesEnabled;
	}

	public boolean isCollectingHostSerialsEnabled() {
		return collectingHostSerialsEnabled;
	}

	public void setCollectingHostSerialsEnabled(boolean collectingHostSerialsEnabled) {
		this.collectingHostSerialsEnabled = collectingHostSerialsEnabled;
	}

	public boolean isTrustAllCertificates() {
		return trustAllCertificates;
	}

	public void setTrustAllCertificates(boolean trustAllCertificates) {
		this.trustAllCertificates = trustAllCertificates;
	}

	public boolean isTransferCredentials() {
		return transferCredentials;
	}

	public void setTransferCredentials(boolean transferCredentials) {
		this.transferCredentials = transferCredentials;
	}

	/**
	 * Arguments are positional and their order differs from the field order; for example,
	 * connectionTimeOut and fixParametersAttempts follow checkUniquenessEnabled. With this many
	 * ints and booleans, a swapped pair still compiles, so match each argument by name against the
	 * assignments below when adding or moving a parameter.
	 */
	public MainConfiguration(int threadPoolSize,
			int poolingTimeInterval, InetAddress host, int port, String rmiProtocol, boolean uuidFilteringEnabled,
			boolean preprocessingEnabled, int maxSubsequentLoginFailures, boolean checkUniquenessEnabled, int connectionTimeOut, int fixParametersAttempts,
			int transferPeriod, boolean collectingHostnamesEnabled, boolean collectingHostSerialsEnabled,
			boolean trustAllCertificates, boolean transferCredentials, boolean slmTagsEnabled, int slmTagsFileSizeLimit,
			int slmTagsFilesPerSoftware, boolean fixParametersEnabled, boolean httpConnectionAllowed) {
		super();
		this.threadPoolSize = threadPoolSize;
		this.poolingTimeInterval = poolingTimeInterval;
		// The path string is read once here. A later change to the upload directory is not seen by
		// this object unless setScanOutPutDir is called.
		this.scanOutPutDir = ConfigurationHelper.getUploadDirPath();
		this.host = host;
		this.port = port;
		this.rmiProtocol = rmiProtocol;
		this.uuidFilteringEnabled = uuidFilteringEnabled;
		this.preprocessingEnabled = preprocessingEnabled;
		this.maxSubsequentLoginFailures = maxSubsequentLoginFailures;
		this.checkUniquenessEnabled = checkUniquenessEnabled;
		this.connectionTimeOut = connectionTimeOut;
		this.fixParametersAttempts = fixParametersAttempts;
		this.transferPeriod = transferPeriod;
		this.collectingHostnamesEnabled = collectingHostnamesEnabled;
		this.collectingHostSerialsEnabled = collectingHostSerialsEnabled;
		this.trustAllCertificates = trustAllCertificates;
		this.transferCredentials = transferCredentials;
		this.slmTagsEnabled = slmTagsEnabled;
		this.slmTagsFileSizeLimit = slmTagsFileSizeLimit;
		this.slmTagsFilesPerSoftware = slmTagsFilesPerSoftware;
		this.fixParametersEnabled = fixParametersEnabled;
		this.httpConnectionAllowed = httpConnectionAllowed;
	}

	public int getMaxSubsequentLoginFailures() {
		return maxSubsequentLoginFailures;
	}

	public void setMaxSubsequentLoginFailures(int maxSubsequentLoginFailures) {
		this.maxSubsequentLoginFailures = maxSubsequentLoginFailures;
	}

	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}

	public int getPoolingTimeInterval() {
		return poolingTimeInterval;
	}

	public void setPoolingTimeInterval(int poolingTimeInterval) {
		this.poolingTimeInterval = poolingTimeInterval;
	}

	/**
	 * The getter spells Output while the field and setter spell OutPut; all three refer to
	 * scanOutPutDir.
	 */
	public String getScanOutputDir() {
		return scanOutPutDir;
	}

	public void setScanOutPutDir(String scanOutPutDir) {
		this.scanOutPutDir = scanOutPutDir;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Read-only accessor: the protocol can be changed only by building a new MainConfiguration.
	 */
	public String getRMIProtocol() {
		return rmiProtocol;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public InetAddress getHost() {
		return host;
	}

	public void setHost(InetAddress host) {
		this.host = host;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public boolean isSlmTagsEnabled() {
		return slmTagsEnabled;
	}

	public void setSlmTagsEnabled(boolean slmTagsEnabled) {
		this.slmTagsEnabled = slmTagsEnabled;
	}

	public int getSlmTagsFileSizeLimit() {
		return slmTagsFileSizeLimit;
	}

	public void setSlmTagsFileSizeLimit(int slmTagsFileSizeLimit) {
		this.slmTagsFileSizeLimit = slmTagsFileSizeLimit;
	}

	public int getSlmTagsFilesPerSoftware() {
		return slmTagsFilesPerSoftware;
	}

	public void setSlmTagsFilesPerSoftware(int slmTagsFilesPerSoftware) {
		this.slmTagsFilesPerSoftware = slmTagsFilesPerSoftware;
	}

	public boolean isFixParametersEnabled() {
		return fixParametersEnabled;
	}

	public void setFixParametersEnabled(boolean fixParametersEnabled) {
		this.fixParametersEnabled = fixParametersEnabled;
	}

	public boolean isHttpConnectionAllowed() {
		return httpConnectionAllowed;
	}

	public void setHttpConnectionAllowed(boolean httpConnectionAllowed) {
		this.httpConnectionAllowed = httpConnectionAllowed;
	}

	public int getFixParametersAttempts() {
		return fixParametersAttempts;
	}

	public void setFixParametersAttempts(int fixParametersAttempts) {
		this.fixParametersAttempts = fixParametersAttempts;
	}
}
