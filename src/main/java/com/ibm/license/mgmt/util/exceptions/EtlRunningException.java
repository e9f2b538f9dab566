/*
 * A subtype of SlmException built from a message ID alone; it passes an empty parameter array to
 * the superclass rather than null.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

public class EtlRunningException extends SlmException {
// Serializable Id
	private static final long serialVersionUID = 1037509080116339842L;
	
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	public EtlRunningException(String string) {
		super(string, new Object[] {});
	}
}
