/*
 * Reads a UTF-8 file as CSV and turns each non-blank record into a T through a caller-supplied
 * CsvMapper, collecting the results in a list. The public file method opens the stream, hands it
 * to the package-private reader method, and closes it afterwards. A missing or unreadable file
 * becomes IO_ERROR, and a record the mapper cannot map becomes WRONG_FILE_CONTENT, so callers get
 * either the complete list or an exception.
 */
package com.ibm.ilmt.common.util.parsers.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.csvparser.CSVParser;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.common.util.message.LmtErrorCodes;
import com.ibm.ilmt.common.util.parsers.Parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Parse content of a CSV file and return a list of beans given as type <code>T</code>
 *
 * @param <T> type of a bean that represents one row of CSV file
 */
public class CsvParserAdapter <T> implements Parser<List<T>> {

    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    private static final String CLASSNAME = CsvParserAdapter.class.getName();
    private final CsvMapper<T> mapper;

    public CsvParserAdapter(CsvMapper<T> mapper) {
        // Refusing null here makes a missing mapper fail at construction rather than on the first
        // parse.
        this.mapper = Objects.requireNonNull(mapper);
    }

    @Override
    public List<T> parse(File file) throws IBMSlmException {
        // A null file throws NullPointerException here instead of being wrapped in
        // IBMSlmException.
        Objects.requireNonNull(file);
        final String METHOD = "parse(File file)";
        LT.entry(CLASSNAME, METHOD);
        // Naming the charset keeps the result independent of the platform default, and
        // try-with-resources closes the file on both success and failure.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            List<T> parseResult = parse(bufferedReader);
            LT.exit(CLASSNAME, METHOD);
            return parseResult;
        } catch (FileNotFoundException e) {
            LT.error(CLASSNAME, METHOD, "File " + file.getAbsolutePath() + " does not exist.");
            throw new IBMSlmException(LmtErrorCodes.IO_ERROR);
        } catch (IOException e){
            LT.error(CLASSNAME, METHOD, "Problems with parsing file " + file.getAbsolutePath() + ".");
            throw new IBMSlmException(LmtErrorCodes.IO_ERROR);
        }
    }

    /**
     * Package-private so the CSV logic can run on any reader; it does not close the reader, which
     * stays owned by the caller.
     */
    List<T> parse(BufferedReader reader) throws IBMSlmException{
        final String METHOD = "parse(BufferedReader reader)";
        LT.entry(CLASSNAME, METHOD);
        CSVParser csvParser = new CSVParser(reader);
        try{
            // Records with no fields or a single empty field are skipped, while one with two empty
            // fields still reaches the mapper. An empty Optional from the mapper makes get() throw
            // NoSuchElementException, which the catch below turns into WRONG_FILE_CONTENT, so one
            // unmappable row fails the whole file.
            List<T> parseResult = csvParser.stream()
            .filter(x -> x.size() > 1 || (x.size() == 1 && (!x.get(0).isEmpty())))  //Rejects empty records/newlines
            .map(x -> mapper.map(x).get())
            .collect(Collectors.toList());
            LT.exit(CLASSNAME, METHOD);
            return parseResult;    
        } catch(NoSuchElementException e){
            LT.error(CLASSNAME, METHOD, "Problem with parsing csv file.");
            throw new IBMSlmException(LmtErrorCodes.WRONG_FILE_CONTENT);
        }
    }
}
