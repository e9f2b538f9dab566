/*
 * Reads integer values out of a Ruby marshalled byte stream by searching for a named entry instead
 * of parsing the whole stream. Each public unmarshal method calls getIndexOfWord to find the word,
 * a fixed marker, one skipped byte and the expected type tag. It then decodes the value that
 * starts right after the tag, using readRubyInt for packed integers or readBigInteger for bignums.
 */
package com.ibm.license.mgmt.util.rest;

import com.ibm.license.mgmt.copyright.Copyright;

import java.io.IOException;
import java.math.BigInteger;

public class RubySessionUnmarshaller {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	static final String CLASSNAME = RubySessionUnmarshaller.class.getName();
	
	private static byte[] END_OF_BYTES = new byte[]{0x06, 0x3b, 0x00};
	private static byte INTEGER_TYPE = (byte) 0x69;
	private static byte LONG_TYPE = (byte) 0x6C;
	
	public static long unmarshalIntNumber(byte[] bytes, String word) throws IOException {
		int byteNum = getIndexOfWord(bytes, word, END_OF_BYTES, INTEGER_TYPE);
		if (byteNum < 0) throw new IOException("Word not found: " + word);
		return readRubyInt(bytes, byteNum);
	}
	
	public static long unmarshalLongNumber(byte[] bytes, String word) throws IOException {
		int byteNum = getIndexOfWord(bytes, word, END_OF_BYTES, LONG_TYPE);
		if (byteNum < 0) throw new IOException("Word not found: " + word);
		return readBigInteger(bytes, byteNum);
	}

	/**
	 * Returns the index just past the type tag, or -1. The loop bound keeps the tag index inside
	 * the array. word must be non-empty, and it is encoded with the platform default charset. If a
	 * match has the wrong tag, the scan goes on to later occurrences.
	 */
	private static int getIndexOfWord(byte[] bytes, String word, byte[] endOfWordBytes, byte type) {
		byte[] wordBytes = word.getBytes();
		boolean found;
		int byteNum = -1;
		
		for (int i = 0; i + wordBytes.length + endOfWordBytes.length + 1 < bytes.length; i++) {
			found = false;
			if (bytes[i] == wordBytes[0]) {
				found = true;
				for (int j = 0; j < wordBytes.length; j++) {
					if (bytes[i+j] != wordBytes[j]) {
						found = false;
						break;
					}
				}
				for (int j = 0; j < endOfWordBytes.length; j ++) {
					if (bytes[i+wordBytes.length+j] != endOfWordBytes[j]) {
						found = false;
						break;
					}
				}
			}
			if (found) {
				// Skips the word, the marker and one byte to land on the tag: for a 5-byte word at
				// i = 10, the tag is read at 19 and 20 is returned.
				byteNum = i+wordBytes.length+endOfWordBytes.length+1;
				if (bytes[byteNum] == type) {
					byteNum++;
					return byteNum;
				}
			}
		}
		return -1;
    }
	
	/**
	 * Expects a sign byte ('+' positive, anything else negative), a length in 16-bit units, then
	 * the magnitude least significant byte first; e.g. '+', 0x06, 0x34, 0x12 gives 0x1234 = 4660.
	 */
	public static long readBigInteger(byte[] bytes, int index) throws IOException {
		boolean positive = (bytes[index] == (byte)'+');
		index++;
		int i;
		int shortLength = readRubyIntAsJavaInt(bytes, index);
		index++;
		
		// digits[0] stays zero so BigInteger sees a non-negative magnitude; filling from the end
		// turns the little-endian input into big-endian. longValue keeps only the low 64 bits.
		byte[] digits = new byte[shortLength * 2 + 1];
		for (i = digits.length - 1; i >= 1; i--) {
			long digit = 0;
			digit = getSignedByte(bytes[index]);
			digits[i] = (byte) digit;
			index ++;
		}
		
		BigInteger value = new BigInteger(digits);
		if (!positive) {
			value = value.negate();
		}
		return value.longValue();
	}
	
	public static int readRubyIntAsJavaInt(byte[] bytes, int index) throws IOException {
		return (int) readRubyInt(bytes, index);
	}
	
	/**
	 * First byte c: 0 gives zero, 6..127 gives c-5 and -128..-6 gives c+5 (0x0A is 5). Otherwise c
	 * counts the following little-endian bytes, e.g. 0x02, 0x2C, 0x01 is 300.
	 */
	private static long readRubyInt(byte[] bytes, int index) throws IOException {
		int c = getSignedByte(bytes[index++]);
		if (c == 0) {
			return 0;
		} else if (5 < c && c < 128) {
			return c - 5;
		} else if (-129 < c && c < -5) {
			return c + 5;
		}
		long result;
		if (c > 0) {
			result = 0;
			for (int i = 0; i < c; i++) {
				result |= (long) getUnsignedByte(bytes[index++]) << (8 * i);
			}
		} else {
			c = -c;
			// Starts from all ones and replaces one low byte per step, so 0xFF, 0x38 gives ...FF38
			// = -200.
			result = -1;
			for (int i = 0; i < c; i++) {
				result &= ~(((long) 0xff) << (8 * i));
				result |= ((long) getUnsignedByte(bytes[index++])) << (8 * i);
			}
		}
		return result;
	}
	
	private static int getUnsignedByte(byte elem) throws IOException {
		return elem & 0xff;
	}

	private static byte getSignedByte(byte elem) throws IOException {
		int b = getUnsignedByte(elem);
		if (b > 127) {
			return (byte) (b - 256);
		} else {
			return (byte) b;
		}
	}
}
