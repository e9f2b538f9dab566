/*
 * Carries the settings that drive collection from VM managers: worker pool size, timeouts, polling
 * and transfer intervals, the login failure limit, feature switches, SLM tag limits and the list
 * of per-manager entries. The public string constants are the JSON keys under which
 * VMmanagerToolConfigJSONConverter writes and reads each field, so changing one changes the stored
 * format. Setters store values unchanged, and all range checks and missing-key defaults live in
 * the converter's parse method. toString renders every field, then each manager entry, for
 * logging.
 */
package com.ibm.ilmt.core.datacollector.dto.config;

import java.util.List;

/**
 * VMManagerToolConfigBean is to define generic vmManager collection
 * configuration
 */
public class VMManagerToolConfigBean {

	/**
	 * These key strings are persisted in JSON, so changing a value stops older configurations from
	 * being read under that key. preprocessingEnabled has no key here and is neither written nor
	 * read by the converter, so it exists only within a live instance.
	 */
	public static final String THREAD_POOL_SIZE = "vmman_thread_pool_size";
	public static final String CONNECTION_TIMEOUT = "vmman_connection_time_out";
	public static final String POOLING_INTERVAL = "vmman_pooling_time_interval";
	public static final String UUID_FILTERING_ENABLED = "vmman_uuid_filtering_enabled";
	public static final String TRANSFER_PERIOD = "vmman_transfer_period";
	public static final String MAX_SUBSEQUENT_LOGIN_FAILURES = "vmman_max_subsequent_login_failures";
	public static final String CHECK_UNIQUENESS_ENABLED = "vmman_check_uniqueness_enabled";
	/**
	 * Key for the JSON array of per-manager objects, each built from one VMManagerConfigBean.
	 */
	public static final String VM_MANAGERS_LIST = "vm_managers_list";
	public static final String COLLECTING_HOSTNAMES = "vmman_collecting_hostnames_enabled";
	public static final String COLLECTING_HOST_SERIALS = "vmman_collecting_host_serials_enabled";
	public static final String TRUST_ALL_CERTIFICATES = "vmman_trust_all_vm_managers_certificates";
	public static final String TRANSFER_CREDENTAILS = "vmman_transfer_credentials_to_server";
	public static final String SLM_TAGS_ENABLED = "vmman_slm_tags_enabled";
	public static final String SLM_TAGS_FILE_SIZE_LIMIT = "vmman_slm_tags_file_size_limit";
	public static final String SLM_TAGS_FILES_PER_SOFTWARE = "vmman_slm_tags_files_per_software";
	public static final String FIX_PARAMETERS_ENABLED = "vmman_fix_parameters_enabled"; 
	public static final String HTTP_CONNECTION_ALLOWED = "vmman_http_connection_allowed";
	
	/**
	 * Int fields stay 0 until set. When parsed from JSON they are bounded: thread pool 1 to 50,
	 * connection timeout 10 to 3600, polling interval 30 to 10080, and max subsequent login
	 * failures 0 to 100.
	 */
	private int threadPoolSize;
	private int connectionTimeOut;
	private int poolingTimeInterval;
	private boolean uuidFilteringEnabled;
	private int transferPeriod;
	private int maxSubsequentLoginFailures;
	private boolean preprocessingEnabled;
	private boolean checkUniquenessEnabled;
	/**
	 * These initializers apply only to beans built directly. The converter sets each of these
	 * fields itself when parsing and uses its own defaults for missing keys. Those defaults match
	 * these initializers except for slmTagsEnabled: a missing key gives false, while a new bean
	 * starts at true.
	 */
	private boolean collectingHostnamesEnabled = false;
	private boolean collectingHostSerialsEnabled = false;
	private boolean trustAllCertificates = true;
	private boolean transferCredentials = true;
	private boolean slmTagsEnabled = true;
	private int slmTagsFileSizeLimit;
	private int slmTagsFilesPerSoftware;
	private boolean fixParametersEnabled = true;
	private boolean httpConnectionAllowed = true;

	/**
	 * Null until setVmManagers is called. The converter's parse always supplies a list, possibly
	 * empty, and both toString and beanToJSONObject treat null like an empty list.
	 */
	private List<VMManagerConfigBean> vmManagers;

	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public int getPoolingTimeInterval() {
		return poolingTimeInterval;
	}

	public void setPoolingTimeInterval(int poolingTimeInterval) {
		this.poolingTimeInterval = poolingTimeInterval;
	}

	public boolean isUuidFilteringEnabled() {
		return uuidFilteringEnabled;
	}

	public void setUuidFilteringEnabled(boolean uuidFilteringEnabled) {
		this.uuidFilteringEnabled = uuidFilteringEnabled;
	}

	/**
	 * Returns transfer period in minutes. 0 means no delay.
	 * 
	 * @return
	 */
	public int getTransferPeriod() {
		return transferPeriod;
	}

	/**
	 * Sets transfer period in minutes. 0 means no delay. Maximum allowed value
	 * is 7 days expressed in minutes.
	 * 
	 * @param transferPeriod
	 */
	public void setTransferPeriod(int transferPeriod) {
		// Stores any int as given; the 0 to 10080 bound is applied only when the value comes
		// through the converter's parse method.
		this.transferPeriod = transferPeriod;
	}

	public int getMaxSubsequentLoginFailures() {
		return maxSubsequentLoginFailures;
	}

	public void setMaxSubsequentLoginFailures(int maxSubsequentLoginFailures) {
		this.maxSubsequentLoginFailures = maxSubsequentLoginFailures;
	}

	public boolean isPreprocessingEnabled() {
		return preprocessingEnabled;
	}

	public void setPreprocessingEnabled(boolean preprocessingEnabled) {
		this.preprocessingEnabled = preprocessingEnabled;
	}

	public boolean isCheckUniquenessEnabled() {
		return checkUniquenessEnabled;
	}

	public void setCheckUniquenessEnabled(boolean checkUniquenessEnabled) {
		this.checkUniquenessEnabled = checkUniquenessEnabled;
	}

	public boolean isCollectingHostnamesEnabled() {
		return collectingHostnamesEnabled;
	}

	public void setCollectingHostnamesEnabled(boolean collectingHostname) {
		this.collectingHostnamesEnabled = collectingHostname;
	}

	public boolean isCollectingHostSerialsEnabled() {
		return collectingHostSerialsEnabled;
	}

	public void setCollectingHostSerialsEnabled(boolean collectingHostSerials) {
		this.collectingHostSerialsEnabled = collectingHostSerials;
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

	public boolean isSlmTagsEnabled() {
		return slmTagsEnabled;
	}

	public void setSlmTagsEnabled(boolean slmTagsEnabled) {
		this.slmTagsEnabled = slmTagsEnabled;
	}

	/**
	 * Parsed values must fall between 10240 and 1048576, and 10240 is used when the key is
	 * missing.
	 */
	public int getSlmTagsFileSizeLimit() {
		return slmTagsFileSizeLimit;
	}

	public void setSlmTagsFileSizeLimit(int slmTagsFileSizeLimit) {
		this.slmTagsFileSizeLimit = slmTagsFileSizeLimit;
	}

	/**
	 * Parsed values must fall between 1 and 100, and 10 is used when the key is missing.
	 */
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

	public List<VMManagerConfigBean> getVmManagers() {
		return vmManagers;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through this bean.
	 */
	public void setVmManagers(List<VMManagerConfigBean> vmManagers) {
		this.vmManagers = vmManagers;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("VMManagerToolConfigBean [threadPoolSize=");
		b.append(threadPoolSize);
		b.append(", connectionTimeOut=");
		b.append(connectionTimeOut);
		b.append(", poolingTimeInterval=");
		b.append(poolingTimeInterval);
		b.append(", uuidFilteringEnabled=");
		b.append(uuidFilteringEnabled);
		b.append(", transferPeriod=");
		b.append(transferPeriod);
		b.append(", maxSubsequentLoginFailures=");
		b.append(maxSubsequentLoginFailures);
		b.append(", preprocessingEnabled=");
		b.append(preprocessingEnabled);
		b.append(", checkUniquenessEnabled=");
		b.append(checkUniquenessEnabled);
		b.append(", collectingHostnamesEnabled=");
		b.append(collectingHostnamesEnabled);
		b.append(", collectingHostSerialsEnabled=");
		b.append(collectingHostSerialsEnabled);
		b.append(", trustAllCertificates=");
		b.append(trustAllCertificates);
		b.append(", transferCredentials=");
		b.append(transferCredentials);
		b.append(", slmTagsEnabled=");
		b.append(slmTagsEnabled);
		b.append(", slmTagsFileSizeLimit=");
		b.append(slmTagsFileSizeLimit);
		b.append(", slmTagsFilesPerSoftware=");
		b.append(slmTagsFilesPerSoftware);
		b.append(", fixParametersEnabled=");
		b.append(fixParametersEnabled);
		b.append(", httpConnectionAllowed=");
		b.append(httpConnectionAllowed);
		b.append(", vmManagers={");
		// A null list and an empty list both render as vmManagers={}.
		if (vmManagers != null && vmManagers.size() > 0) {
			int i = 0;
			for (VMManagerConfigBean bean : vmManagers) {
				// The counter puts a separator before every entry except the first, so entries A
				// and B give {A, B}.
				if (i != 0) {
					b.append(", ");
				}
				// A null element in the list throws NullPointerException here.
				b.append(bean.toString());
				i++;
			}
		}
		b.append("}]");
		return b.toString();
	}

}
