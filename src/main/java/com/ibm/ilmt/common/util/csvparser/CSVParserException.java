/*
 * Checked exception carrying a message string, visible only within this package.
 */
package com.ibm.ilmt.common.util.csvparser;

class CSVParserException extends Exception {
	CSVParserException(String cause) {
		super(cause);
	}
}
