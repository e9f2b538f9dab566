/*
 * A subtype of SlmException built from a message ID alone, which supplies an empty parameter array
 * instead of null.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

public class TokenAuthenticationException extends SlmException{
// Serializable Id
	private static final long serialVersionUID = -3888163665588937151L;

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	public TokenAuthenticationException(String string) {
		super(string,new Object[]{});

	}
}
