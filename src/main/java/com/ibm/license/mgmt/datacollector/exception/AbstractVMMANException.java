package com.ibm.license.mgmt.datacollector.exception;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * A failure of the VM Manager Tool with a message code of the <code>commands</code>
 * bundle and the parameters of its text.
 */
public abstract class AbstractVMMANException extends Exception {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	private final Object[] parameters;

	protected AbstractVMMANException(String errorCode, Object... parameters) {
		super(errorCode);
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the parameters of the code's text, never null
	 */
	public Object[] getParameters() {
		return parameters != null ? parameters : new Object[0];
	}
}
