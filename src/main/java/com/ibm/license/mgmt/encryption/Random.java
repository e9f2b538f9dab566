/*
 * Pairs a label with an access code and rejects null for either in the constructor; getAccessCode
 * builds a new char array from the stored string on every call.
 */
package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.copyright.Copyright;

public class Random {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private String label;
	private String accessCode;

	public Random(String label, String accessCode) {
		if (label == null)
			throw new IllegalArgumentException("Invalid label reference");
		if (accessCode == null)
			throw new IllegalArgumentException("Invalid accessCode reference");

		this.label = label;
		this.accessCode = accessCode;
	}

	public String getLabel() {
		return label;
	}

	public char[] getAccessCode() {
		return accessCode.toCharArray();
	}

}
