/*
 * Holds the logging messages and display labels as a Java resource bundle. Each public String
 * constant is a lookup key whose value is its own name, and the CONTENTS table pairs each key with
 * its default text. ListResourceBundle calls getContents when a lookup first needs it and serves
 * getString or getObject from the result. Adding a message means adding both a constant and a
 * matching row in CONTENTS. A key with no row makes getString throw MissingResourceException.
 */
package com.ibm.log.util;

import java.util.ListResourceBundle;

/**
 * This class contains the set of keys and corresponding messages used in
 * logging.
 */

public class Msgs extends ListResourceBundle {

    /**
     * A plain constant, not a row in CONTENTS, so bundle lookups cannot return it.
     */
    public static final String COPYRIGHT = "Licensed Materials Property of Acme "
        + "Logging Toolkit for Java " + "Copyright Acme Corp. 2001. All Rights Reserved. "
        + "US Government Users Restricted Rights. Use, duplication or disclosure "
        + "restricted by GSA ADP Schedule Contract with Acme Corp.";

    /**
     * Matches the fully qualified name of this class, which is the base name
     * ResourceBundle.getBundle needs to find it. Any locale variants must be classes named with
     * this base name plus a locale suffix; keys they lack fall back to this bundle as their
     * parent.
     */
    public static final String CLASS_NAME = "com.ibm.log.util.Msgs";
    /**
     * Each key's value is spelled exactly like its constant, so a key typed as a literal and the
     * constant resolve to the same CONTENTS row. The error and status messages carry a CJL code
     * prefix and {n} placeholders. The bundle returns them unfilled; callers must supply the
     * arguments, for example with java.text.MessageFormat.
     */
    public static final String ERR_NO_LISTENERS = "ERR_NO_LISTENERS";
    public static final String ERR_MISSING_BUNDLE = "ERR_MISSING_BUNDLE";
    public static final String ERR_MISSING_BUNDLE_NO_FILE = "ERR_MISSING_BUNDLE_NO_FILE";
    public static final String ERR_MISSING_KEY = "ERR_MISSING_KEY";
    public static final String ERR_MISSING_KEY_NO_FILE = "ERR_MISSING_KEY_NO_FILE";
    public static final String ERR_WRITE_MSG = "ERR_WRITE_MSG";
    public static final String ERR_READ_EVENTS = "ERR_READ_EVENTS";
    public static final String ERR_OBJ_CREATE = "ERR_OBJ_CREATE";
    public static final String ERR_QUEUE_FULL = "ERR_QUEUE_FULL";
    public static final String ERR_QUEUE_SIZE = "ERR_QUEUE_SIZE";
    public static final String ERR_DATA_STORE = "ERR_DATA_STORE";
    /**
     * Three keys report a handler becoming available again, split by how many events were
     * discarded: none, one, or a count passed as argument {1}. The caller must choose the key that
     * fits the count.
     */
    public static final String HANDLER_OK_0 = "HANDLER_OK_0";
    public static final String HANDLER_OK_1 = "HANDLER_OK_1";
    public static final String HANDLER_OK_2 = "HANDLER_OK_2";
    public static final String ERR_OBJECT_NAME = "ERR_OBJECT_NAME";
    public static final String ERR_NO_DATA_STORE = "ERR_NO_DATA_STORE";
    public static final String ERR_MISSING_CLASS_NAME = "ERR_MISSING_CLASS_NAME";
    public static final String ERR_LOG_CMD_PROTOCOL = "ERR_LOG_CMD_PROTOCOL";
    public static final String ERR_NULL_PARM = "ERR_NULL_PARM";
    public static final String ERR_BAD_PARM = "ERR_BAD_PARM";
    public static final String START_SERVER = "START_SERVER";
    public static final String OUTPUT_TO_FILE = "OUTPUT_TO_FILE";
    public static final String CONNECTION_OPENED = "CONNECTION_OPENED";
    public static final String CONNECTION_CLOSED = "CONNECTION_CLOSED";
    /**
     * The five LOG_CMD_ replies, other than the help text, end in a line break, so printing one
     * puts the next output on a new line.
     */
    public static final String LOG_CMD_EMPTY = "LOG_CMD_EMPTY";
    public static final String LOG_CMD_INVALID = "LOG_CMD_INVALID";
    public static final String LOG_CMD_NO_KIDS = "LOG_CMD_NO_KIDS";
    public static final String LOG_CMD_NO_CFG = "LOG_CMD_NO_CFG";
    public static final String LOG_CMD_NO_KEY = "LOG_CMD_NO_KEY";
    public static final String RETRY_ATTEMPT = "RETRY_ATTEMPT";
    public static final String RETRY_SUCCEEDED = "RETRY_SUCCEEDED";
    public static final String RETRY_FAILED = "RETRY_FAILED";
    public static final String BACKUP_ATTEMPT = "BACKUP_ATTEMPT";
    public static final String ERR_WRITE_BACKUP = "ERR_WRITE_BACKUP";
    public static final String ERR_READ_BACKUP = "ERR_READ_BACKUP";
    public static final String ERR_BACKUP_FULL = "ERR_BACKUP_FULL";
    /**
     * Its text spans many lines and lists the log command's subcommands and options. Any change to
     * those commands must also be made in this text by hand.
     */
    public static final String LOG_CMD_HELP = "LOG_CMD_HELP";
    /**
     * The messages for these keys take from zero to three arguments, {0} through {2}. The number
     * of arguments a caller passes must match the placeholders in the text.
     */
    public static final String ERR_GETTING_HOSTNAME = "ERR_GETTING_HOSTNAME";
    public static final String ERR_CMD_SERVER_PORT = "ERR_CMD_SERVER_PORT";
    public static final String ERR_FILE_NOT_FOUND = "ERR_FILE_NOT_FOUND";
    public static final String ERR_HANDLER_NOT_FOUND = "ERR_HANDLER_NOT_FOUND";
    public static final String ERR_BAD_FILENAME = "ERR_BAD_FILENAME";
    public static final String ERR_INVALID_PERMISSION = "ERR_INVALID_PERMISSION";
    public static final String ERR_PORT_IN_USE = "ERR_PORT_IN_USE";
    public static final String WARN_ENCODING_UNSUPPORTED = "WARN_ENCODING_UNSUPPORTED";
    public static final String ERR_LOCALHOST_CMD_SOCKET = "ERR_LOCALHOST_CMD_SOCKET";
    public static final String WARN_CFG_NOT_MERGED = "WARN_CFG_NOT_MERGED";
    public static final String WARN_CANNOT_SAVE_CFG = "WARN_CANNOT_SAVE_CFG";
    public static final String ERR_BAD_LEVEL = "ERR_BAD_LEVEL";
    public static final String ERR_CMD_SERVER_CONNECT_FAIL = "ERR_CMD_SERVER_CONNECT_FAIL";
    /**
     * From here on the values are short labels and level names with no code prefix and no
     * placeholders. They can be printed as returned, without formatting.
     */
    public static final String THREAD_NAME = "THREAD_NAME";
    /**
     * The level names are declared in no fixed order and are mixed with the field labels. Lookup
     * is by key, so the declaration order has no effect on results.
     */
    public static final String LEVEL_DEBUG_MIN = "LEVEL_DEBUG_MIN";
    public static final String LEVEL_INFO = "LEVEL_INFO";
    public static final String COMPONENT = "COMPONENT";
    public static final String LEVEL_ERROR = "LEVEL_ERROR";
    public static final String SERVER = "SERVER";
    public static final String LEVEL_DEBUG_MID = "LEVEL_DEBUG_MID";
    public static final String TIME = "TIME";
    public static final String LEVEL_ALL = "LEVEL_ALL";
    public static final String DATE = "DATE";
    public static final String PRODUCT = "PRODUCT";
    /**
     * Its text is shown in place of a null value. Keeping it as a key means locale variants can
     * override it too.
     */
    public static final String NULL_OBJECT = "NULL_OBJECT";
    /**
     * Like SS_USAGE below, its text names a class and its command-line arguments. If that class or
     * its arguments change, the text must be updated to match.
     */
    public static final String SV_USAGE = "SV_USAGE";
    public static final String LEVEL_WARNING = "LEVEL_WARNING";
    public static final String CLIENT = "CLIENT";
    public static final String METHOD_NAME = "METHOD_NAME";
    public static final String LEVEL_OFF = "LEVEL_OFF";
    public static final String LEVEL_FATAL = "LEVEL_FATAL";
    public static final String LOGGING_CLASS ="LOGGING_CLASS";
    public static final String LEVEL_DEBUG_MAX = "LEVEL_DEBUG_MAX";
    public static final String ORGANIZATION = "ORGANIZATION";
    public static final String SS_USAGE = "SS_USAGE";

    /**
     * Get the contents.
     *
     * @return  The contents.
     */
    @Override
    public Object[][] getContents() {
       // Returns the same static table on every call. ListResourceBundle reads it into its own
       // lookup map on first use, so changing the array afterwards has no effect on a bundle
       // instance that is already loaded.
       return CONTENTS;
    }

    /**
     * Each row is a {key, value} pair, and the row order does not matter for lookup. If two rows
     * share a key, the later row's value replaces the earlier one when the map is built. A null
     * key or value makes ListResourceBundle throw NullPointerException at load time. For example,
     * getString(ERR_QUEUE_SIZE) returns "CJL0010E The minimum queue size is one. The requested
     * size was {0}." Formatting that text with the argument 0 gives "...The requested size was 0."
     */
    private static final Object[][] CONTENTS = {
        { ERR_NO_LISTENERS, "CJL0001E No listeners are registered with " +
          "the logger {0}." },
        { ERR_MISSING_BUNDLE, "CJL0002E The message file {0} was not found. " +
          "The message key is {1} " },
        { ERR_MISSING_BUNDLE_NO_FILE, "CJL0003E No name was specified for " +
          "the message file. The message key is {0} " },
        { ERR_MISSING_KEY, "CJL0004E Message key {0} was not found in the " +
          "message file {1} " },
        { ERR_MISSING_KEY_NO_FILE, "CJL0005E Message key {0} was not found " +
          "in the message file" },
        { ERR_WRITE_MSG, "CJL0006E Handler {0} is unable to write a log event." },
        { ERR_READ_EVENTS, "CJL0007E Handler {0} is unable to read log events "
          + "from the serial file {1}." },
        { ERR_OBJ_CREATE, "CJL0008E Unable to create the object {0} " },
        { ERR_QUEUE_FULL, "CJL0009E The queue of handler {0} is full. " +
         "Log events are being discarded." },
        { ERR_QUEUE_SIZE, "CJL0010E The minimum queue size is one. The " +
         "requested size was {0}." },
        { ERR_DATA_STORE, "CJL0011E The following invalid key names were found in {0}:" },
        { HANDLER_OK_0, "CJL0012I Handler {0} is available again. No events were discarded."},
        { HANDLER_OK_1, "CJL0013E Handler {0} is available again. One event was discarded."},
        { HANDLER_OK_2, "CJL0014E Handler {0} is available again. {1} events were discarded."},
        { ERR_OBJECT_NAME, "CJL0015E An object requested from the Log Manager must have a name."},
        { ERR_NO_DATA_STORE, "CJL0016E The Log Manager cannot create the requested object, " +
        "because no configuration properties data exists."},
        { ERR_MISSING_CLASS_NAME, "CJL0017E The Log Manager cannot create the object {0} "
        + "without a class name."},
        { ERR_LOG_CMD_PROTOCOL, "CJL0018E A protocol error occurred sending a command to the "
        + "Log Command Server. The expected command was {0}. The received command was {1}."},
        { ERR_NULL_PARM, "CJL0019E A null parameter passed to {0} was ignored."},
        { ERR_BAD_PARM, "CJL0020E An invalid parameter {0} was passed to {1} was ignored."},
        { START_SERVER, "CJL0021I Starting the Socket Server on port {0}."},
        { OUTPUT_TO_FILE, "CJL0022I Sending output to the file {0}."},
        { CONNECTION_OPENED, "CJL0023I Established connection with {0} at {1}."},
        { CONNECTION_CLOSED, "CJL0024I Connection from {0} closed at {1}."},
        { LOG_CMD_EMPTY, "CJL0025I No configuration exists for the node {0}.\n" },
        { LOG_CMD_INVALID, "CJL0026E The command {0} is not valid.\n" },
        { LOG_CMD_NO_KIDS, "CJL0027I The configuration node {0} has no children.\n" },
        { LOG_CMD_NO_CFG, "CJL0028I The configuration node {0} does not exist.\n" },
        { LOG_CMD_NO_KEY, "CJL0029I The configuration node {0} does not contain " +
          "the key {1}.\n" },
        { RETRY_ATTEMPT, "CJL0030W Handler {0} retrying..." },
        { RETRY_SUCCEEDED, "CJL0031I Retry succeeded." },
        { RETRY_FAILED, "CJL0032E Retry failed. One log event was discarded." },
        { BACKUP_ATTEMPT, "CJL0033W Handler {0} executing backup..." },
        { ERR_WRITE_BACKUP, "CJL0034E Unable to write to the backup file, {0} " +
          "of handler {1}. Log events are being discarded." },
        { ERR_READ_BACKUP, "CJL0035E Unable to read the backup file, " +
          "{0} of handler {1}. Log events were not recovered." },
        { ERR_BACKUP_FULL, "CJL0036E The backup file, {0} of handler {1} is full. " +
          "Log events are being discarded." },
        { LOG_CMD_HELP, "CJL0037I " +
          "      Usage:\n" +
          "      logCmd - Displays this help text\n" +
          "      logCmd -h - Displays this help text \n" +
          "      logCmd help - Displays this help text \n" +
          "      logCmd list - Lists the names of all known logging objects (nodes).\n" +
          "      logCmd list name - Lists the names of the children of the node name\n" +
          "      logCmd config name - Lists the properties for the node name\n" +
          "      logCmd set name key=value - Sets a property key for the node name\n" +
          "      logCmd remove name - Removes the configuration node name\n" +
          "      logCmd remove name key - Removes the property key from the node name\n" +
          "      logCmd dump handler - Dumps the buffered events of a memory based handler\n" +
          "      logCmd save [all] - Saves the logging configuration to persistent store\n" +
          "      The following options may be added to the command:\n" +
          "         -o port - Selects the TCP port used to communicate with the Log Manager\n" +
          "      \n"},
        { ERR_GETTING_HOSTNAME, "CJL0038E The PDLogger, {0} could not get the host name."},
        { ERR_CMD_SERVER_PORT, "CJL0039E The TCP/IP port, {0}, specified by " +
          "environment variable \"jlog.logCmdPort,\" is not a numeric value. The " +
          "Log Manager will attempt to use the default port number of 9992 instead."},
        { ERR_FILE_NOT_FOUND, "CJL0040E The Log Manager could could not load " +
          "the property file {0}."},
        { ERR_HANDLER_NOT_FOUND, "CJL0041E There is no configuration node for " +
          "the handler called {0}. A dump can only occur on an existing handler."},
        { ERR_BAD_FILENAME, "CJL0042E The file handler {0} could not create an " +
          "output file with name {1} in directory {2}."},
        { ERR_INVALID_PERMISSION, "CJL0043E Handler {0} can not be created: {1} "},
        { ERR_PORT_IN_USE, "CJL0044E The TCP/IP port {0} is already in use. " +
           "The Log Manager cannot start a log command server."},
        { WARN_ENCODING_UNSUPPORTED, "CJL0045W The Java runtime environment " +
          "does not support encoding {0}. The console handler will use the default " +
          "encoding instead."},
        { ERR_LOCALHOST_CMD_SOCKET, "CJL0046E The Log Command Server cannot " +
          "be started, because the TCP/IP address for the local host is not set " +
          "or cannot be determined."},
        { WARN_CFG_NOT_MERGED, "CJL0047W Configuration properties have already been " +
          "set for the logging object {0}. in the current log manager. The previous " +
          "configuration will remain in effect."},
        { WARN_CANNOT_SAVE_CFG, "CJL0048W The logging configuration cannot be saved, " +
          "because the log manager is using a read-only data store."},
        { ERR_BAD_LEVEL, "CJL0049E The logging level {0} is not valid. The level " +
          "INFO will be used instead."},
        { ERR_CMD_SERVER_CONNECT_FAIL, "CJL0050E Could not connect to the log " +
          "command server using port number {0} "},
        { THREAD_NAME, "Thread Name:" },
        { LEVEL_DEBUG_MIN, "Debug (Minimal)" },
        { LEVEL_INFO, "Information" },
        { COMPONENT, "Component:" },
        { LEVEL_ERROR, "Error" },
        { SERVER, "Server:" },
        { LEVEL_DEBUG_MID, "Debug (Medium)" },
        { TIME, "Time:" },
        { LEVEL_ALL, "All" },
        { DATE, "Date:" },
        { PRODUCT, "Product:" },
        { NULL_OBJECT, "(null)" },
        { SV_USAGE, "Usage: java com.ibm.log.util.SerialViewer [inFile] [outFile]" },
        { LEVEL_WARNING, "Warning" },
        { CLIENT, "Client:" },
        { METHOD_NAME, "Method:" },
        { LEVEL_OFF, "Off" },
        { LEVEL_FATAL, "Fatal" },
        { LOGGING_CLASS, "Class:" },
        { LEVEL_DEBUG_MAX, "Debug (Maximal)" },
        { ORGANIZATION, "Organization:" },
        { SS_USAGE, "Usage: java com.ibm.log.server.SocketServer [port] [fileName]" }
      };

  }
