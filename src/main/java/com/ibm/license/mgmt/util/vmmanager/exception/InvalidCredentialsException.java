/*
 * Exception raised for rejected VM manager credentials; both constructors pass an error code, and
 * optionally the causing exception, straight to VmManagerException.
 */
package com.ibm.license.mgmt.util.vmmanager.exception;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;

public class InvalidCredentialsException extends VmManagerException {
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	
	private static final long serialVersionUID = -8144778067098522658L;

	public InvalidCredentialsException(String errorCode) {
		super(errorCode);
	}
	
	public InvalidCredentialsException(String errorCode, Exception e) {
		super(errorCode, e);
	}

}
