/*
 * A subtype of SlmException whose only constructor forwards a message ID and an object parameter
 * array unchanged to the superclass constructor.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

public class RequestedRangeTooLargeException extends SlmException {
// Serializable Id
	private static final long serialVersionUID = 1145431201037878384L;

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	public RequestedRangeTooLargeException(String controlresults_limit_exceeded, Object[] objects) {
		super(controlresults_limit_exceeded, objects);
	}
}
