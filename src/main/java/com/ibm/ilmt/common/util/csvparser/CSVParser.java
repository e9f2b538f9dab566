package com.ibm.ilmt.common.util.csvparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class CSVParser implements Iterable<CSVRecord> {
	private static final char DOUBLE_QUOTE = '"';
	private static final char COMA = ',';
	
	private static final String CLASS_NAME = CSVParser.class.getName(); 
	private static final String PACKAGE_NAME = CSVParser.class.getCanonicalName();
	private static final Logger logger = Logger.getLogger(PACKAGE_NAME);

	private BufferedReader bufferedReader;
	
	/**
	 * Removes the escape characters from the double quotation marks found in the csv line record.
	 * 
	 * @param csvElem element of the csv line
	 * @return string with removed escape characters
	 */
	private String unescapeQuotes(String csvElem) {
		final String METHOD = "unescapeQuotes";
		logger.entering(CLASS_NAME, METHOD, csvElem);
		StringBuilder sb = new StringBuilder(csvElem);
		int length = csvElem.length();
		if(length < 1) {
			return csvElem;
		}
		for(int i = 1; i < length; ++i) {
			if(sb.charAt(i-1) == DOUBLE_QUOTE && sb.charAt(i) == DOUBLE_QUOTE) {
				sb.deleteCharAt(i);
				--length;
			}
		}
		logger.exiting(CLASS_NAME, METHOD);
		return sb.toString();
	}
	
	/**
	 * Parses one line of a csv file record. Retrieves elements separated by comma.
	 * 
	 * @param line a single csv file line
	 * @return table of found elements of the csv line 
	 * 
	 * @throws CSVParserException in case of invalid format of the csv line, invalid characters or
	 * existence of the double quotation mark which is not followed by other double quotation mark
	 * inside the quotation marks.
	 */
	List<String> parseCSVLine(String line) throws CSVParserException {
		final String METHOD = "parseCSVLine";
		logger.entering(CLASS_NAME, METHOD, line);
		List<String> cvsElems = new ArrayList<String>();
		int start = 0;
		int lenght = line.length();
		nextElem:		
		while (start <= lenght) {
			if(start >= lenght) {
				cvsElems.add("");
				return cvsElems;
			}
			boolean isQuoted = line.charAt(start) == DOUBLE_QUOTE;
			boolean quoted = isQuoted;
			int current = start + 1;
			boolean elemFound = false;
			while(current < lenght && !elemFound) {
				if(line.charAt(start) == COMA) {
					cvsElems.add("");
					start = current;
					elemFound = true;
					continue;
				}
				if(line.charAt(current) == DOUBLE_QUOTE) {
					if(isQuoted)
						quoted = !quoted;
					else {
						throw new CSVParserException("CTJSM0001E A closing quotation mark is missing in one of the csv files.");
					}
				}
				else {
					if (!quoted && line.charAt(current) == COMA) {
						if (line.charAt(start) == COMA) {
							cvsElems.add("");
							start = current;
						}
						else {
							String foundCvsElem = line.substring(start, current);
							cvsElems.add(isQuoted ? unescapeQuotes(foundCvsElem.substring(1, foundCvsElem.length() - 1)) : foundCvsElem);
							start = current + 1;
						}
						elemFound = true;
					}
				}
				current++;
			}
			if(!elemFound) {
				if(quoted) {
					throw new CSVParserException("CTJSM0002E A line in one of the csv files has invalid format or contains invalid characters.");
				}
				if(line.charAt(start) == COMA) {
					cvsElems.add("");
					cvsElems.add("");
				}
				else {
					String foundCvsElem = line.substring(start);
					cvsElems.add(isQuoted ? unescapeQuotes(foundCvsElem.substring(1, foundCvsElem.length() - 1)) : foundCvsElem);
				}
				break nextElem;
			}
		}
		logger.exiting(CLASS_NAME, METHOD);
		return cvsElems;
	}	
 
	private class CSVIterator implements Iterator<CSVRecord> {

		@Override
		public boolean hasNext() {
			if(lastRead != null) {
				return true;
			}
			try {
				lastRead = bufferedReader.readLine();
			}
			catch(IOException e) {
				logger.finer(e.getMessage());
				return false;
			}
			if(lastRead != null) {
				return true;
			}
			return false;
		}

		@Override
		public CSVRecord next() {
			String line;
			if(lastRead != null) {
				line = lastRead;
				lastRead = null;
			}
			else {
				try {
					line = bufferedReader.readLine();
				}
				catch(IOException e) {
					//Suppressing the exception according to the interface specification.
					throw new NoSuchElementException();
				}
				if(line == null) {
					throw new NoSuchElementException();
				}
			}
			List<String> columns;
			try {
				columns = parseCSVLine(line);
			}
			catch(CSVParserException e) {
				//Suppressing the interface limitation - no exception available.
				throw new CSVRuntimeException(e);
				
			}
			CSVRecord record = new CSVRecord(columns);
			return record;
		}
		
		@Override
		public void remove() {
			//unimplemented
			throw new CSVRuntimeException("CTJSM0003E Unimplemented method.");
		}
		private String lastRead;
	}

	public CSVParser(Reader reader) {
		if(reader instanceof BufferedReader) {
			this.bufferedReader = (BufferedReader)reader;
		}
		else {
			this.bufferedReader = new BufferedReader(reader);
		}
	}

	public Iterator<CSVRecord> iterator() {
		return new CSVIterator();
	}
	
	public Stream<CSVRecord> stream() {
		return StreamSupport.stream(this.spliterator(), false);
	}
}
