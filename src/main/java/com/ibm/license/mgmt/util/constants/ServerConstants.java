package com.ibm.license.mgmt.util.constants;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Constants for the whole licensing server
 *
 */
public class ServerConstants {

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	/**
	 * Unique cid value for Universal Division
	 * (Universal Division is used for already imported and pulgged agents)
	 */
	public static final int UNIVERSAL_CUSTOMER_ID = 1;
	
}
