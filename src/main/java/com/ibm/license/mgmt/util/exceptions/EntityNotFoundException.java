/*
 * A subtype of SlmException whose single constructor passes a message ID and a parameter array
 * unchanged to the superclass constructor.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

public class EntityNotFoundException extends SlmException {
// Serializable Id
	private static final long serialVersionUID = 1145431201037878384L;

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	public EntityNotFoundException(String entity_not_found, Object[] msgParams) {
		super(entity_not_found, msgParams);
	}
}
