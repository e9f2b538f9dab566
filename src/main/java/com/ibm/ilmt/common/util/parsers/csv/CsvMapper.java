/*
 * Maps one CSV record to an optional value; CsvParserAdapter rejects the whole file when it is
 * empty.
 */
package com.ibm.ilmt.common.util.parsers.csv;

import com.ibm.ilmt.common.util.csvparser.CSVRecord;

import java.util.Optional;

public interface CsvMapper <T> {

    Optional<T> map(CSVRecord record);
}
