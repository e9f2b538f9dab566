/*
 * Static three-way comparisons for primitives and Comparables, for use inside compareTo methods;
 * the boolean, char and long versions return exactly -1, 0 or 1, while float and double defer to
 * the JDK.
 */
package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

public class CompareUtil {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static int compare(boolean aThis, boolean aThat) {
		// false orders before true.
		if (!aThis && aThat)
			return -1;
		return aThis && !aThat ? 1 : 0;
	}

	public static int compare(char aThis, char aThat) {
		if (aThis < aThat)
			return -1;
		return aThis <= aThat ? 0 : 1;
	}

	public static int compare(long aThis, long aThat) {
		if (aThis < aThat)
			return -1;
		return aThis <= aThat ? 0 : 1;
	}

	public static int compare(float aThis, float aThat) {
		return Float.compare(aThis, aThat);
	}

	public static int compare(double aThis, double aThat) {
		return Double.compare(aThis, aThat);
	}

	@SuppressWarnings("unchecked")
	public static int compare(Comparable aThis, Comparable aThat) {
		// null sorts before any non-null value and two nulls are equal; otherwise aThis.compareTo
		// decides.
		if (aThis == null && aThat != null)
			return -1;
		if (aThis != null && aThat == null)
			return 1;
		if (aThis == null && aThat == null)
			return 0;
		else
			return aThis.compareTo(aThat);
	}
}
