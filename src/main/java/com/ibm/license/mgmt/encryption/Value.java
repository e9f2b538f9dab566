/*
 * Turns three numeric strings into three characters by integer-dividing each parsed value by 3, 6
 * and 12 respectively; Node appends these after each key's characters.
 */
package com.ibm.license.mgmt.encryption;

import java.util.stream.Stream;

class Value {
	final String firstValue;
	final String secondValue;
	final String thirdValue;

	public Value(String firstValue, String secondValue, String thirdValue) {
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
	}

	Stream<Character> get() {
		return Stream.of((char)(Integer.parseInt(firstValue) / 3), (char)(Integer.parseInt(secondValue) / 6), (char)(Integer.parseInt(thirdValue) / 12));
	}
}
