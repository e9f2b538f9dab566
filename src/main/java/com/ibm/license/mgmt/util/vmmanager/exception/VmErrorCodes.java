/*
 * Holds the string error codes reported for VM manager failures, one constant per failure kind.
 */
package com.ibm.license.mgmt.util.vmmanager.exception;

import com.ibm.license.mgmt.copyright.Copyright;

public class VmErrorCodes {
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	/**
	 * Codes here use the CODVM prefix with a four-digit number from 0000 to 0011, so a new code
	 * needs a number not yet taken to stay distinct.
	 */
	public static final String INTERNAL_ERROR = "CODVM0000E";
	public static final String INVALID_VM_VERSION_FORMAT = "CODVM0001E";
	public static final String COMMUNICATION_ERROR = "CODVM0002E";
	public static final String INVALID_CREDENTIALS = "CODVM0003E";
	public static final String COMMUNICATION_ERROR_AFTER_CONNECTING = "CODVM0004E";
	public static final String COMMUNICATION_ERROR_FOR_URL = "CODVM0005E";
	public static final String HARD_TIMEOUT_ERROR = "CODVM0006E";
	
	/**
	 * This code uses the CODIF prefix rather than CODVM.
	 */
	public static final String VM_MANAGER_MALFORMED_URL = "CODIF8197E";	
	
	public static final String NOT_SUPPORTED_PS_VERSION = "CODVM0007E";
	public static final String NO_POWERSHELL_INSTALLED = "CODVM0008E";
	public static final String NO_DOTNET_INSTALLED = "CODVM0009E";
	public static final String INCOMPATIBLE_DOTNET_AND_PS_INSTALLED = "CODVM0010E";
	public static final String NOT_IMPLEMENTED = "CODVM0011E";
}
