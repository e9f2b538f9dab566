package com.ibm.ilmt.migrator.dao;

import com.ibm.ilmt.common.dao.DbAccess;
import com.ibm.ilmt.common.dao.util.DBType;
import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLScript implements Iterator<String>, Iterable<String> {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public SQLScript(StringBuilder sql) {
		content.append(sql);
		parseSQLInput();
	}

	/**
	 * regexp for finding BEGIN...END; and replace them by unique placeholder:
	 * 
	 * (\sbegin\s(?:(?!\sbegin\s).)*?\send)(?:\s|;)
	 * 
	 */
	public static final String REGEXP_BEGIN_END = "(\\sbegin\\s(?:(?!\\sbegin\\s).)*?\\send)(?:\\s|;)";

	/**
	 * regexp for finding IF...END IF; and replace them by unique placeholder:
	 * 
	 * (\sif\s(?:(?!\sif\s).)*?\send\sif;?)
	 * 
	 */
	public static final String REGEXP_IF_END = "(\\sif\\s(?:(?!\\sif\\s).)*?\\send\\sif;?)";

	public static final String REGEXP_QUERY_SEPARATOR = ";";

	/**
	 * regexp for finding strings for replacing them
	 * 
	 * (\'(.*?)\')
	 * 
	 */
	public static final String REGEXP_STRING = "(\\'(.*?)\\')";

	/**
	 * regexp used for comments stripping
	 * 
	 * like --bla bla bla
	 * like /* bla bla bla *\/
	 */
	public static final String REGEXP_COMMENT = "(--.*)";
	public static final String REGEXP_COMMENT_MULTILINE = "((?s)\\/\\*(?:.*?)\\*\\/)";

	/**
	 * regexp used for droping or accepting sql block (db2 or mssql)
	 * 
	 */
	public static final String REGEXP_PROCESSOR_DB2 = "((?s)\\/\\*(?:@IFDB2\\?@)\\*\\/(.*?)\\/\\*(?:@ENDIF@)\\*\\/?)";
	public static final String REGEXP_PROCESSOR_MSSQL = "((?s)\\/\\*(?:@IFMSSQL\\?@)\\*\\/(.*?)\\/\\*(?:@ENDIF@)\\*\\/?)";

	/**
	 * placeholders
	 */
	private static final String REGEXP_BEGIN_END_PLACEHOLDER = "%ILMTMIGRATOR_PLACEHOLDER_BLOCK\\((\\d+)\\)%";
	private static final String REGEXP_STRING_PLACEHOLDER = "%ILMTMIGRATOR_PLACEHOLDER_STRING\\((\\d+)\\)%";
	private static final String REGEXP_IF_END_PLACEHOLDER = "%ILMTMIGRATOR_PLACEHOLDER_IF\\((\\d+)\\)%";

	/**
	 * placeholders which will be put into SQL code, replaced by real values when running query
	 */
	private final String PLACEHOLDER_BEGIN_END_BLOCK = "\n%ILMTMIGRATOR_PLACEHOLDER_BLOCK($)%\n";
	private final String PLACEHOLDER_IF_END_BLOCK = "\n%ILMTMIGRATOR_PLACEHOLDER_IF($)%\n";
	private final String PLACEHOLDER_STRING = "%ILMTMIGRATOR_PLACEHOLDER_STRING($)%";
	private final String PLACEHOLDER_ESCAPED_QUOTE = "%ILMTMIGRATOR_PLACEHOLDER_ESCAPED_QUOTE%";


	/**
	 * processed content containing placeholders
	 */
	StringBuilder content = new StringBuilder();

	/**
	 * list of final, compiled queries
	 */
	List<String> queries = new ArrayList<String>();

	/**
	 * original values of placeholders
	 */
	List<String> placeholderBeginEndValues = new ArrayList<String>();
	List<String> placeholderIfEndValues = new ArrayList<String>();
	List<String> placeholderStringsValues = new LinkedList<String>();

	private int queryPointer = 0;

	/**
	 * parsing SQL script:
	 * 
	 * - removing comment block /**\/
	 * - get and remove comment line --
	 * - replacing all SQL-strings by temporary placeholder
	 * - replacing all BEGIN...END; code block by temporary placeholder
	 * - build list of SQL queries in context of separator ;
	 */

	private void parseSQLInput() {

		// keep only the SQL blocks meant for the current database (db2 or mssql)
		compileMSSQLDB2();
		replaceEscapedQuotes();
		extractStrings();

		// get rid off all comments from script, but not from strings
		stripComments();

		// extract IF..END IF from text (could contains ;)
		extractIfEndStatements();

		// extract BEGIN..END from text (could contains ;)
		extractBeginEndStatements();

		// remove white characters from script's end
		content = new StringBuilder(content.toString().trim());
		
		// split script to separate queries
		if(content.length() > 0) {
			queries = java.util.Arrays.asList( getReplaced(content.toString().trim(), "(\\s*;)+$", "").split(REGEXP_QUERY_SEPARATOR) );
		}
	}

	private void extractBeginEndStatements() {
		Pattern patternTemp = Pattern.compile(REGEXP_BEGIN_END, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

		// REPLACE BEGIN-END BLOCKS BY PLACEHOLDER
		int counter = 0;
		boolean process = false;
		do {
			Matcher m = patternTemp.matcher(content.toString());
			process = false;
			while (m.find()) {
				String placeHolderValue = m.group(1);    // matching code block as placeholder value
				extractAndReplace(placeHolderValue, PLACEHOLDER_BEGIN_END_BLOCK, counter);
				placeholderBeginEndValues.add(placeHolderValue);  // store original code block for the placeholder
				counter++;
				process = true;
			} 
		} 
		while(process);
	}

	private void extractIfEndStatements() {
		Pattern patternTemp = Pattern.compile(REGEXP_IF_END, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

		// REPLACE IF-END BLOCKS BY PLACEHOLDER
		int counter = 0;
		boolean process = false;
		do {
			Matcher m = patternTemp.matcher(content.toString());
			process = false;
			while (m.find()) {
				String placeHolderValue = m.group(1);  // matching code block as placeholder value
				extractAndReplace(placeHolderValue, PLACEHOLDER_IF_END_BLOCK, counter);
				placeholderIfEndValues.add(placeHolderValue); // store original code block for the placeholder
				counter++;
				process = true;
			} 
		} 
		while(process);
	}

	private void stripComments() {
		String replaced = getReplaced(content.toString(), REGEXP_COMMENT, "");
		replaced = getReplaced(replaced, REGEXP_COMMENT_MULTILINE, "");
		content.setLength(0);
		content.append(replaced);
	}

	private void compileMSSQLDB2() {
		String replaced;
		if(DbAccess.getDBType().toString().equals(DBType.DB2.toString())) {   // db2
			replaced = getReplaced(content.toString(), REGEXP_PROCESSOR_DB2, "$2");
			replaced = getReplaced(replaced, REGEXP_PROCESSOR_MSSQL, "");			
		} 
		else {	// mssql				
			replaced = getReplaced(content.toString(), REGEXP_PROCESSOR_MSSQL, "$2");
			replaced = getReplaced(replaced, REGEXP_PROCESSOR_DB2, "");
		}
		content.setLength(0);
		content.append(replaced);
	}	

	private String getReplaced(String s, String regexp, String replace) {
		return s.replaceAll(regexp,replace);
	}

	/**
	 * finds all strings within 'string' and replace them by %PLACEHOLDER%
	 */
	private void extractStrings() {
		Pattern patternTemp = Pattern.compile("(?-s:--.*)|" + REGEXP_STRING,Pattern.DOTALL | Pattern.MULTILINE);

		int counter = 0;
		int shift = 0;
		Matcher matcher = patternTemp.matcher(content.toString());

		// foreach string replace it by placeholder 

		while (matcher.find()) {
			if (matcher.group(1) == null) // comment line: its quotes do not open strings
				continue;

			String placeHolderValue = matcher.group(1);
			String placeHolder = PLACEHOLDER_STRING.replace("$", String.valueOf(counter));
			content.replace(matcher.start(1) + shift, matcher.end(1) + shift, placeHolder);
			shift += placeHolder.length() - placeHolderValue.length();
			placeholderStringsValues.add(placeHolderValue); // store string value founded
			counter++;
		}
	}

	private void extractAndReplace(String placeHolderValue, String placeholderName, int counter) {
		String placeHolder = placeholderName.replace("$", String.valueOf(counter));
		replace(placeHolderValue, placeHolder);
	}

	private void replace(String placeHolderValue, String placeHolder) {
		int contentPositionStart = content.indexOf(placeHolderValue);
		content.replace(contentPositionStart, contentPositionStart + placeHolderValue.length(), placeHolder);
	}

	private void replaceEscapedQuotes() {
		while(content.indexOf("\\'") >= 0)
			replace("\\'", PLACEHOLDER_ESCAPED_QUOTE);		
	}

	/**
	 * Compile query: replace all placeholders by original values
	 */
	private String compileQuery(String query) {
		// replace block begin-end into query
		query = compileBeginEndStatements(query);

		// replace block if-end into query
		query = compileIfEndStatements(query);

		// replace strings into query
		query = compileStrings(query);
		query = compileEscapedQuotes(query);

		query += ";";

		//	remove double ;
		query = getReplaced( query.trim() , "(\\s*;)+$", ";" );

		return query;
	}

	private String compileEscapedQuotes(String query) {
		return query.replace(PLACEHOLDER_ESCAPED_QUOTE, "\\'");
	}

	private String compileStrings(String query) {
		return replacePlaceholders(query, PLACEHOLDER_STRING.substring(0, 33), REGEXP_STRING_PLACEHOLDER, placeholderStringsValues);
	}

	private String compileBeginEndStatements(String query) {
		return replacePlaceholders(query, PLACEHOLDER_BEGIN_END_BLOCK.substring(1, 33), REGEXP_BEGIN_END_PLACEHOLDER, placeholderBeginEndValues);
	}

	private String compileIfEndStatements(String query) {
		return replacePlaceholders(query, PLACEHOLDER_IF_END_BLOCK.substring(1, 30), REGEXP_IF_END_PLACEHOLDER, placeholderIfEndValues);	
	}

	/**
	 * replace single placeholder with original value
	 * @param query - query with placeholders
	 * @param placeHolder - placeholder name
	 * @param placeHolderRegexp - placeholder regexp for match
	 * @param placeHolderValues - list of original values
	 */
	private String replacePlaceholders(String query, String placeHolder, String placeHolderRegexp, List<String> placeHolderValues) {
		while(query.contains(placeHolder)) {
			Pattern pattern = Pattern.compile(placeHolderRegexp);
			Matcher m = pattern.matcher(query);
			while (m.find()) {
				int placeHolderIndex = Integer.parseInt(m.group(1));
				String placeHolderString = m.group(0);
				query = query.replace(placeHolderString, placeHolderValues.get(placeHolderIndex));
			}
		}
		return query;
	}

	/*
	 * iterator implementation
	 */
	@Override
	public boolean hasNext() {
		return queries.size() > 0 && queries.size() > queryPointer;
	}

	/**
	 * when content has been processed, build query and return it as a string
	 */
	@Override
	public String next() {

		String query = queries.get(queryPointer);
		queryPointer++;
		return compileQuery(query);		
	}

	@Override
	public Iterator<String> iterator() {
		return this;
	}

	/**
	 * Check whenever parsing script is empty
	 */
	public boolean empty() {
		return queries.size() == 0;
	}


}
