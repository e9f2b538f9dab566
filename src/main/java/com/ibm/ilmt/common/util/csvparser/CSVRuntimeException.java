/*
 * Unchecked package-private exception built from either a wrapped cause or a message.
 */
package com.ibm.ilmt.common.util.csvparser;

class CSVRuntimeException extends RuntimeException {
	CSVRuntimeException(Throwable cause) {
		super(cause);
	}
	CSVRuntimeException(String message) {
		super(message);
	}
}
