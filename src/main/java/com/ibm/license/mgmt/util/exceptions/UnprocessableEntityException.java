/*
 * A subtype of SlmException with three constructors, each forwarding a message ID and parameter
 * array to the superclass.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.message.MsgParam;

public class UnprocessableEntityException extends SlmException {
// Serializable Id
	private static final long serialVersionUID = 1145431201037878384L;

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * The MsgParam array goes to the superclass as the message parameters.
	 */
	public UnprocessableEntityException(String msgId, MsgParam[] msgParams, String log_requeststring) {
		super(msgId, msgParams);
	}

	public UnprocessableEntityException(String userservice_invalid_session, Object[] msgParams) {
		super(userservice_invalid_session, msgParams);
	}

	/**
	 * This overload matches the two-argument one apart from taking an extra trailing string.
	 */
	public UnprocessableEntityException(String userservice_invalid_session, Object[] msgParams, String log_requeststring) {
		super(userservice_invalid_session, msgParams);
	}
}
