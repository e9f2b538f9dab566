/*
 * Reports a failed validation by building one message string and passing it to SlmException.
 */
package com.ibm.license.mgmt.util.exceptions;

import com.ibm.license.mgmt.copyright.Copyright;

public class SlmValidationException extends SlmException {
	private static final long serialVersionUID = 1L;

	public SlmValidationException(String notificationInvalidSubscriptionType) {
		super(notificationInvalidSubscriptionType);
	}

	public SlmValidationException(String notifSubscrEmailInvalidFormat,
			Object[] objects) {
		// Parameters are appended to the id as text, so id "x" with {1, "a"} gives "x[1, a]", and
		// null parameters give "xnull".
		super(notifSubscrEmailInvalidFormat+java.util.Arrays.toString(objects));
	}

	static final String COPYRIGHT = Copyright.COPYRIGHT;
}
