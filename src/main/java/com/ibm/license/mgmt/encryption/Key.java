/*
 * Holds two numeric strings and turns each into one character by integer division.
 */
package com.ibm.license.mgmt.encryption;

import java.util.stream.Stream;

class Key {
	final String firstKey;
	final String secondKey;

	public Key(String firstKey, String secondKey) {
		this.firstKey = firstKey;
		this.secondKey = secondKey;
	}

	Stream<Character> get() {
		// Integer division drops remainders, so "403" gives char 100; a non-numeric string throws
		// NumberFormatException.
		return Stream.of((char)(Integer.parseInt(firstKey) / 4), (char)(Integer.parseInt(secondKey) / 8));
	}
}
