package com.ibm.license.mgmt.datacollector.exception;

/**
 * A failure of the tool's keystore, encryption or decryption.
 */
public class DataCollectorSecurityException extends AbstractVMMANException {

	private static final long serialVersionUID = 1L;

	public DataCollectorSecurityException(String errorCode, Object... parameters) {
		super(errorCode, parameters);
	}
}
