package com.ibm.license.mgmt.datacollector.exception;

/**
 * A failure of the tool's commands, configuration or collection.
 */
public class DataCollectorException extends AbstractVMMANException {

	private static final long serialVersionUID = 1L;

	public DataCollectorException(String errorCode, Object... parameters) {
		super(errorCode, parameters);
	}
}
