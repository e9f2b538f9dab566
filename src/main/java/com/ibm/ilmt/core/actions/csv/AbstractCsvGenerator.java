package com.ibm.ilmt.core.actions.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides basic functionality of CSV files generation
 * (it should be extended by specific CSV file generators). It does mainly
 * following:
 * <ul><li> basic CSV file generation the the data that should be an output tabular data</li>
 * <li> the customization of the CSV file format (separators, encoding, row numbers)</li>
 * <li> the localization of the output CSV file</li>
 * </ul>
 *
 * All the specific CSV generators shall extend this class.
 * The type parameter represents a type of data that is displayed in the particular CSV file.
 *
 * @param <E> The data type
 */
public abstract class AbstractCsvGenerator<E> {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    
    private static final String CLASSNAME = AbstractCsvGenerator.class.getName();
    
   /**
    * Default CSV separator.
    */
    private static final String DEFAULT_CSV_SEPARATOR_TEXT = ",";
    
    /**
    * Default directory to store the generated csv file
    */
    private static final String DEFAULT_DIRECTORY_TO_STORE_FILE = ".";

    /**
     * CSV line separator used by Windows systems.
     */
    private static final String NEW_LINE_WIN = "\r\n";
    /**
     * CSV line separator used by Non-Windows systems.
     */
    private static final String NEW_LINE_NONWIN = "\n";

    /**
     * Default encoding for CSV files.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Base name of the properties file with translations for the string values displayed
     * in the CSV file
     */
    private static final String PROPERTIES_BASE_NAME = "com.ibm.ilmt.core.actions.csv.IBMCsvGenerators";
    
    /**
     * Default name of the file.
     */
    private static final String DEFAULT_FILE_NAME = "file.csv";
    
    /**
     * Default name of the generator
     */
    private static final String GENERATOR_NAME = "abstract_generator";

    /**
     * Properties with translations for the string values used in the CSV file.
     */
    private static ResourceBundle bundle =
        ResourceBundle.getBundle(PROPERTIES_BASE_NAME, Locale.getDefault());

    /**
     * The separator used for individual columns.
     */
    private String csvSeparatorText = DEFAULT_CSV_SEPARATOR_TEXT;

    /**
     * The line separator used in the CSV file (it depends on the operating
     * system).
     */
    private String newLineText = NEW_LINE_NONWIN;

    /**
     * The actual output stream. It can be normal or behave like a tee pipe, if
     * it is also sent to a digest.
     */
    private OutputStreamWriter osw = null;

    /**
     * The digest. If the generated file is to be signed, this is the digest
     * used for signing. It is calculated along with the output stream, so that
     * it won't be necessary to load the entire file to the memory.
     */
    private MessageDigest md = null;

    /**
     * The name of the CSV file generator.
     */
    private String generatorName = GENERATOR_NAME;

    /**
     * The encoding of CSV file.
     */
    private String encoding = DEFAULT_ENCODING;
    
    /**
     * The name of a CSV file.
     * The extension does not matter here, i.e. csv file can have either extension
     * .csv or no extension at all.
     */
    private String filename = DEFAULT_FILE_NAME;
    
    /**
     * Print row number as a first column of CSV file.
     * True by default. Selected derived classes may disable this property.
     */ 
    private boolean printRowNumber = true;

    /**
     * Current row number (not included in rows printed).
     * It is set to the first row one at the beginning.
     */
    private Integer currentRowNumber = 1;
    
    /**
     * If <code>true</code> CSV files will be signed with a secure hash.
     */
    private boolean signFiles = true;
    
    /**
     * The sessionID to be used when creating a new folder for storing the
     * generated file.
     */
    private Long sessionId = null;
        

    /**
     * Constructs a new CSV file generator with the given locale and encoding.
     *
     * @param locale the locale used in the export
     * @param encoding the encoding used
     * @param generatorName generator name
     * @param fileName filename
     * @param isWindows whether the system is Windows or not
     * @param sessionId the session ID
     */
    protected AbstractCsvGenerator(final Locale locale,
                                    final String encoding,
                                    final String generatorName,
                                    final String fileName,
                                    final boolean isWindows,
                                    final Long sessionId) {

        this.sessionId = sessionId;
        
        LT.entry(CLASSNAME, "AbstractCsvGenerator(Locale,String,String)");

        this.generatorName = generatorName;
        this.filename = fileName;

        // A null encoding means UTF-8. An encoding the JVM does not know is handled later, when
        // the file is opened.
        this.encoding = (encoding == null) ? DEFAULT_ENCODING : encoding;
	this.newLineText = isWindows ? NEW_LINE_WIN : NEW_LINE_NONWIN;

        // The bundle is static, so this constructor switches the translation locale for every
        // generator in the JVM, not only this instance.
        bundle = ResourceBundle.getBundle(PROPERTIES_BASE_NAME, locale);

        try {
            this.csvSeparatorText = ILMTCoreSettings.getInstance().getProperty("csvReportSeparator");
        } catch(NullPointerException e){
            LT.warning("Missing system property: csvReportSeparator - it will be set to "
                    + DEFAULT_CSV_SEPARATOR_TEXT);
        }

        // The separator must be exactly one character. Anything else, including an empty value,
        // falls back to a comma.
        if(this.csvSeparatorText == null
            || this.csvSeparatorText.length() != 1) {
            LT.warning("Missing or incorrect csvReportSeparator value="
                   + (this.csvSeparatorText==null?"null":this.csvSeparatorText)
                   + "will be set to " + DEFAULT_CSV_SEPARATOR_TEXT);

            this.csvSeparatorText = DEFAULT_CSV_SEPARATOR_TEXT;
        }

        LT.exit(CLASSNAME, "AbstractCsvGenerator(Locale,String,String)");
    }

    /**
     * Decides whether the table should consist of a left "row number" column
     * or not. Derived classes may disable this property. By default all
     * derived classes print row number.
     *
     * @param printRowNumber boolean flag specifying whether row number should
     *        be printed or not
     */
    public void setPrintRowNumber(final boolean printRowNumber) {
        this.printRowNumber = printRowNumber;
    }

    /**
     * Set the signFiles flag, which causes the generator to includes
     * file's checksum in the generation result.
     *
     * @param signFiles If true, the output file will be signed.
     */
    public void setSignFiles(boolean signFiles) {
        this.signFiles = signFiles;
    }

    /**
     * Prepares the data to be displayed as CSV file.
     * @return a data
     * @throws IBMSlmException if an error occurred.
     */
    protected abstract List<E> loadTableData() 
            throws IBMSlmException ;

    /**
     * Returns the names of columns in the CSV table.
     *
     * @return An array of column names.
     */
    protected abstract String[] getColumnNames();

    /**
     * Returns an array of column names in a single dimension array and
     * the row header is automatically added if printRowNumber=true was set.
     *
     * @return an array of column names
     */
    public Object[] getColumnNamesWithColumnNumber() {
        // Arrays.asList returns a fixed-size list, which cannot take add(0, ...), so it is copied
        // into a LinkedList first.
        List<String> columnNames = new LinkedList<String>(Arrays.asList(getColumnNames()));

        if (printRowNumber) {
            columnNames.add(0, getLocalizedString(CsvNames.COLUMN_NAME_ROW_NUMBER));
        }

        return columnNames.toArray();
    }

    /**
     * Prints a single row of a table. It adds the row number automatically
     * if selected.
     *
     * @param columns
     *            represents a single row (i.e. columns of data from a specific
     *            row).
     * @throws IOException If any output error occurred.
     */
    protected void printRow(String [] columns) throws IOException {
        // Copied for the same reason as the header list, so the row number can be inserted in
        // front.
        List<String> columnsList = new LinkedList<String>(Arrays.asList(columns));

        if (printRowNumber) {
            columnsList.add(0, currentRowNumber.toString());
            // Only data rows passed through printRow(String[]) take a number. The header goes
            // straight to the Object[] overload and does not use one. The counter is never reset,
            // so generating twice from one instance continues the numbering.
            currentRowNumber++;
        }

        printRow(columnsList.toArray());
    }
    /**
     * Prints a single row of a table.
     *
     * @param objs
     *            represents a single row (i.e. columns of data from a specific
     *            row).
     * @throws IOException If any output error occurred.
     */
    private void printRow(Object[] objs) throws IOException {
            // The writer exists only after generateCsvFile() has opened the file, so rows can only
            // be printed while that method runs.
            if (osw != null) {
                // A null or empty row writes nothing, not even a line separator.
                if (objs != null && objs.length > 0) {
                    osw.write(getCsvRepresentation(objs[0]));
                    for (int i = 1; i < objs.length; i++) {
                        osw.write(csvSeparatorText);
                        osw.write(getCsvRepresentation(objs[i]));
                    }

                    osw.write(newLineText);
                }
            } else {
                LT.error(CLASSNAME, "printRow",
                        new NullPointerException("Output stream was not set for CSV: " + generatorName));
                throw new IOException();
            }
    }

    /**
     * Returns the CSV representation of a given object: its text placed
     * in quotes, or an empty string for null.
     * If a string contains double quotes, they will be doubled.
     * @param object object whose values should be converted to csv
     * @return converted values
     */
    private String getCsvRepresentation(Object object) {

        String result = "";
        // A null value gives an empty, unquoted field, while an empty string gives "". This lets a
        // reader tell the two apart.
        if(object != null && object.toString() != null) {
            //escape quotes
            result = "\"" + object.toString().replaceAll("\"", "\"\"") + "\"";
        }
        return result;
    }

    /**
     * Generates a CSV file from the table into a given filename
     * @return the file with a CSV file
     * @throws com.ibm.ilmt.common.util.exceptions.IBMSlmException
     * if a file cannot be written
     */
    public File generateCsvFile() throws IBMSlmException {

        LT.entry(CLASSNAME, "generateCsvFile");

        if (filename == null) {

            LT.error("generateCsvFile::Filename was not set for CSV: " + generatorName);
            throw new IBMSlmException("CODDB3013E", new Object[0]);

        }

        String filePathName = filename;
        String directoryToStoreFile = getDirectoryToStoreFile();
        // The file is placed in the session subdirectory, e.g. generated/10/file.csv.
        filePathName = directoryToStoreFile + File.separatorChar + filePathName;

        File contentFile = new File(filePathName).getAbsoluteFile();

        OutputStream stream = null;
        try {
            stream = new FileOutputStream(contentFile);
            if (signFiles) {
                try {
                    md = MessageDigest.getInstance("SHA-256");

                    // The digest wraps the file stream beneath the writer, so it hashes exactly
                    // the encoded bytes that reach the file, header row included. Putting it above
                    // the writer would hash characters before encoding instead.
                    stream = new DigestOutputStream(stream, md);
                } catch (NoSuchAlgorithmException e) {
                    throw new IBMSlmException("SHA256 message digest algorithm not found. Message digest unavailable.", e);
                }
            }
            osw = new OutputStreamWriter(stream, encoding);

        } catch (FileNotFoundException e) {
            LT.error(CLASSNAME, "generateCsvFile", e);
            // The file may already have been created when opening fails, so it is removed so that
            // no empty file is left behind.
            contentFile.delete();
            throw new IBMSlmException("CODIF1501E");
        } catch (UnsupportedEncodingException e) {
            LT.error("generateCsvFile", e);
            // An unsupported encoding does not abort generation. The file is written in the
            // platform default charset instead, still through the digest stream if signing is on.
            osw = new OutputStreamWriter(stream);
        } catch (Exception e) {
            LT.error("Unexpected error occured during csv file generation");
            LT.error(CLASSNAME, "generateCsvFile", e);
            contentFile.delete();
            throw new IBMSlmException("CODIF1501E");
        }

        try {
            // print column names
            printRow(getColumnNamesWithColumnNumber());


            // print data to the CSV table
            loadAndPrintTableData();

            // Flushing inside the try means a write error here is reported as CODIF1501E. An error
            // raised only by close in the finally block is just logged.
            osw.flush();

        } catch (IOException e) {
            LT.error("generateCsvFile", e);
            throw new IBMSlmException("CODIF1501E");

        } catch (IBMSlmException e) {
            LT.error ("generateCsvFile", e);
            // Rethrown unchanged so that a subclass's own error code reaches the caller.
            throw e;
        } catch (Exception e) {
            LT.error ("generateCsvFile", e);
            throw new IBMSlmException("CODDB3013E");
        } finally {
            try {
                if (osw != null) {
                    // Closing the writer also closes the file stream and any digest stream under
                    // it.
                    osw.close();
                }
            } catch (IOException e) {
                LT.error("generateCsvFile", e);
            }
        }
        
        LT.exit(CLASSNAME, "generateCsvFile");
        return contentFile;
    }

    
    /**
     * Returns the full path of the directory to which generated csv file should be saved.
     * If the 'tempPathForGeneratedFiles' setting was not found or is empty,
     * '.'(dot) will be used by default.
     * The full path of the directory is a path specified in 'tempPathForGeneratedFiles' plus
     * sessionId which it is used as subfolder.
     * E.g. tempPathForGeneratedFiles = /opt/ibm/ILMT/collector/generated
     *      sessionId = 10
     * Method returns: /opt/ibm/ILMT/collector/generated/10
     * @return the file path
     * @throws IBMSlmException if directory cannot be created
     */
    public String getDirectoryToStoreFile() throws IBMSlmException {
         
        String directoryToStoreFile = null;
        try {
            directoryToStoreFile = ILMTCoreSettings.getInstance().getProperty("tempPathForGeneratedFiles");
        } catch(NullPointerException e){
            LT.warning("Missing system property: " + "tempPathForGeneratedFiles"
                    + " - it will be set to "
                    + DEFAULT_DIRECTORY_TO_STORE_FILE);
            directoryToStoreFile = DEFAULT_DIRECTORY_TO_STORE_FILE;
        }
        
        // An empty setting is treated like a missing one and falls back to the current working
        // directory.
        if(null == directoryToStoreFile || directoryToStoreFile.length() == 0) {
            directoryToStoreFile = DEFAULT_DIRECTORY_TO_STORE_FILE;
        }
        
             // The session ID is always appended as a subfolder, e.g. "/opt/gen" and 10 give
             // "/opt/gen/10". A null session ID becomes a folder literally named "null".
             directoryToStoreFile = directoryToStoreFile 
                + File.separatorChar 
                + this.sessionId;
       
        File f = new File(directoryToStoreFile);
          if(!f.exists()) {
            try {
                // createDirectories also creates any missing parent directories.
                Files.createDirectories(Paths.get(f.getPath())); 
            } catch (IOException e) {
                LT.error("Cannot delete file: " + f.getAbsolutePath());
                throw new IBMSlmException("CODIF1501E");
            }
        }
        return directoryToStoreFile;
    }
    

    /**
     * Return the CSV file checksum. 
     * @return checksum for the generated file, <code>null</code> is returned when
     * the digest is not available.
     */
    public byte[] getFileChecksum() {
        // MessageDigest.digest() completes the hash and resets the digest, so call this once,
        // after generateCsvFile() has closed the writer. A second call returns the hash of no
        // input. The result is null if no signed generation has run on this instance.
        return (md == null) ? null : md.digest();
    }

   /**
    * Default implementation that loads data into CSV generator and member fields
    * depending on the report type.
    * @throws IBMSlmException 	if error occurred 
    * @throws IOException 		if I/O error occurred
    */
    protected abstract void loadAndPrintTableData()
            throws IBMSlmException, IOException;

    /**
    * Returns the text of the given boolean.
    *
    * @param value
    *            contains a boolean value of the given attribute.
    * @return yes or no label (depends on the given value) in a locale.
    */
    protected String getBooleanText(final boolean value) {
        return getLocalizedString(value ? CsvNames.GENERAL_YES: CsvNames.GENERAL_NO);
    }

    /**
     * @return CSVSeparatorText
     */
    public String getCsvSeparatorText() {
        return csvSeparatorText;
    }
    /**
     * @return NewLineText
     */
    public String getNewLineText() {
        return newLineText;
    }

    /**
     * @return filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @return generatorName
     */
    public String getGeneratorName() {
        return generatorName;
    }


    // /////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////// METHODS FOR WORKING WITH PROPERTIES / NLS STRINGS //////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Takes the locale-specific translation for the given key from the
     * properties file.
     *
     * @param key
     *            The key for which the translation has to be taken.
     * @return A locale-specific string that corresponds to the given key.
     */
    public static String getLocalizedString(String key) {
        return getLocalizedString(key, new Object[0]);
    }

    /**
     * Takes the locale-specific translation for the given key from the
     * properties file.
     * The parameter will be filled as a corresponding place holder in the string.
     *
     * @param key
     *            The key for which the translation has to be taken.
     * @param params
     *            The parameter that should be filled as a placeholder in a final string.
     * @return A locale-specific string that corresponds to the given key.
     */
    private static String getLocalizedString(final String key,
                                             final Object[] params) {
        // Placeholders are {n} with a decimal index into params, e.g. "{0} of {1}" with params 3
        // and 5 becomes "3 of 5".
        Pattern p = Pattern.compile("\\{\\p{Digit}+\\}");
        StringBuilder tmpString;
        String text = "";
        boolean cont;

        try {
            text = bundle.getString(key);
        } catch (MissingResourceException e) {
            LT.warning("Translation not found for key: " + key);
            // A missing translation returns the key itself, so output still gets a readable token
            // instead of failing.
            return key;
        }

        // Each pass replaces the first placeholder left in the text and then rescans from the
        // start. The loop ends when no {n} remains.
        do {
            cont = false;
            tmpString = new StringBuilder(text);
            Matcher matcher = p.matcher(text);
            if (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String found = text.substring(start, end);
                // pos always equals start here, because tmpString was just built from text.
                int pos = tmpString.indexOf(found);
                int index = Integer.parseInt(found.substring(1, found.length() - 1));
                cont = true;
                String theParam;
                if (params == null
                        || params.length <= index
                        || params[index] == null) {
                    // An index beyond params, a null params array or a null entry is filled with
                    // the literal text NULL.
                    theParam = "NULL";
                } else {
                    theParam = params[index].toString();
                }

                // The replacement covers end - start characters, e.g. 3 for "{0}", and inserts the
                // parameter text in their place.
                tmpString.replace(pos, end - start + pos, theParam);
            }
            if(cont) {
            text = tmpString.toString();
            }
        } while (cont);
        return text;
    }

}
