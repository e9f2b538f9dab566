package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * This class contains filters definitions for Virtual Machine managers
 * 
 */
public class VMManagerFilters extends FiltersContainer {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * vm manager status
	 */
	public static final String STATUS = "status";

	/**
	 * vm manager host name
	 */
	public static final String HOST_NAME = "url";

	/**
	 * vm manager user name
	 */
	public static final String USER_NAME = "login";

	/**
	 * vm manager password
	 */
	public static final String PASSWORD = "password";

	/**
	 * vm manager type
	 */
	public static final String TYPE = "type";

	/**
	 * last successfull operation on vm manager
	 */
	public static final String LAST_SUCCESSFULL_OPERATION = "last_connection";

	/**
	 * manager id
	 */
	public static final String ID = "id";

	/**
	 * share credentials
	 */
	public static final String SHARE_CREDENTIALS = "share_credentials";

	/**
	 * protocol
	 */
	public static final String PROTOCOL = "protocol";

	/**
	 * last modified
	 */
	public static final String LAST_MODIFIED = "last_modified";

	/**
	 * deleted (flag)
	 */
	public static final String DELETED = "deleted";
	
}
