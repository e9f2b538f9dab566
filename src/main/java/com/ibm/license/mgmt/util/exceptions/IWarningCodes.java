package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

public interface IWarningCodes {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	/**
	 * archiving ends with errors, but there are successfully archived agents
	 * 	 
	 * Action:<br>
	 * <ul>
	 *   <li>No action required.</li>
	 * </ul><br> 
	 * 
	 */
	public static final String ARCHIVING_END_WITH_ERRORS = "archivingendwitherrors.W";
	
}
