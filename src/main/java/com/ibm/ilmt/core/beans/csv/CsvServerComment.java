/*
 * Three fixed comment states that a CSV row can carry about its server.
 */
package com.ibm.ilmt.core.beans.csv;

public enum CsvServerComment {
	NO_COMMENT, INCOMPLETE, ALL_EXCLUDED;
}
