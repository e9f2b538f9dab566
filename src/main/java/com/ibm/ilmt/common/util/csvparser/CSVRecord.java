/*
 * Holds one parsed row as an ordered list of column strings, read by zero-based index and turned
 * back into text by joining with commas.
 */
package com.ibm.ilmt.common.util.csvparser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CSVRecord {
	private List<String> columns = new ArrayList<>();
	
	CSVRecord(List<String> columns) {
		this.columns = columns;
	}
	public String get(int column) {
		return columns.get(column);
	}
	public int size() {
		return columns.size();
	}
	public String toString() {
		return columns.stream().collect(Collectors.joining(","));
	}
}
