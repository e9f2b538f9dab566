/*
 * Holds percent-prefixed placeholder tokens for node tags, plus two default templates built from
 * them: the standalone template ends with the serial-number token, and the managed one with the
 * host-name token.
 */
package com.ibm.license.mgmt.util.constants;

import com.ibm.license.mgmt.copyright.Copyright;

public class NodeTagParams {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	public static final String MODEL = "%MODEL";
	public static final String TYPE = "%TYPE";
	public static final String VENDOR = "%VENDOR";
	public static final String SERIAL_NUMBER = "%SERIAL_NUMBER";
	public static final String HOSTNAME = "%HOSTNAME";
	public static final String ID = "%ID";

	public static final String DEFAULT_STANDALONE_TEMPLATE = 
		"%VENDOR %TYPE %SERIAL_NUMBER";
	public static final String DEFAULT_MANAGED_TEMPLATE = 
		"%VENDOR %TYPE %HOSTNAME";
}
