/*
 * A subtype of SlmException that passes its message ID and parameter array straight to the
 * superclass.
 */
package com.ibm.license.mgmt.util.exceptions;

public class PartiallyProcessedException extends SlmException {
// Serializable Id
	private static final long serialVersionUID = -1293623562711886997L;

	public PartiallyProcessedException(String string, Object[] msgParams) {
		super(string, msgParams);
	}

	
}
