/*
 * Supplies German message texts and display labels to java.util.ResourceBundle lookups. Public
 * String constants name the keys, and each constant's value is its own name. The private CONTENTS
 * table pairs those keys with German text, and getContents hands that table to ListResourceBundle,
 * which builds its key lookup from it on first use. Message texts carry MessageFormat-style
 * placeholders such as {0} and {1}, which callers fill in after fetching the raw string. The _de
 * suffix on the class name is the naming ResourceBundle.getBundle uses to pick this bundle for
 * German locales.
 */
package com.ibm.log.util;

import java.util.ListResourceBundle;

/**
 * Holds no instance state. Every instance reads the same static CONTENTS table, so the only
 * per-instance data is the lookup that ListResourceBundle builds from it.
 */
public class Msgs_de extends ListResourceBundle {
   /**
    * A compile-time constant kept outside CONTENTS, so no key lookup ever returns it. Being a
    * constant, it is inlined into classes that reference it, and they need recompiling if the text
    * changes.
    */
   public static final String COPYRIGHT = "Lizenziertes Material - Eigentum der IBM Logging Toolkit f\u00fcr Java "
      + "Copyright Exemplar Inc. 2001. All Rights Reserved. Copyright Exemplar Europa AG 2001. Alle Rechte vorbehalten.";

   /**
    * Written as a literal rather than taken from getClass().getName(), so it stays correct only
    * while the class keeps this package and name.
    */
   public static final String CLASS_NAME = "com.ibm.log.util.Msgs_de";
   
   /*-----------------------------------------------------+
   | Declare message keys                                 |
   +-----------------------------------------------------*/
   public static final String ERR_NO_LISTENERS = "ERR_NO_LISTENERS";
   /**
    * Each key constant's value equals its own name, so callers may pass either the constant or the
    * same literal text to getString. A key declared here but missing from CONTENTS falls through
    * to a parent bundle if one is set, and otherwise getString throws MissingResourceException.
    */
   public static final String ERR_MISSING_BUNDLE = "ERR_MISSING_BUNDLE";
   public static final String ERR_MISSING_BUNDLE_NO_FILE = "ERR_MISSING_BUNDLE_NO_FILE";
   public static final String ERR_MISSING_KEY = "ERR_MISSING_KEY";
   public static final String ERR_MISSING_KEY_NO_FILE = "ERR_MISSING_KEY_NO_FILE";
   public static final String ERR_WRITE_MSG = "ERR_WRITE_MSG";
   public static final String ERR_READ_EVENTS = "ERR_READ_EVENTS";
   public static final String ERR_OBJ_CREATE = "ERR_OBJ_CREATE";
   public static final String ERR_QUEUE_FULL = "ERR_QUEUE_FULL";
   /**
    * Its text takes the rejected requested size as {0}; the minimum it states is fixed in the
    * wording, not computed here.
    */
   public static final String ERR_QUEUE_SIZE = "ERR_QUEUE_SIZE";
   public static final String ERR_DATA_STORE = "ERR_DATA_STORE";
   /**
    * The three HANDLER_OK texts report a recovered handler by how many events were dropped: none,
    * one, or a count given as {1}. For example, arguments "h1" and 5 give "CJL0014E Handler h1 ist
    * wieder verfügbar. 5 Ereignisse wurde gelöscht."; choosing which of the three keys to use is
    * left to the caller.
    */
   public static final String HANDLER_OK_0 = "HANDLER_OK_0";
   public static final String HANDLER_OK_1 = "HANDLER_OK_1";
   public static final String HANDLER_OK_2 = "HANDLER_OK_2";
   public static final String ERR_OBJECT_NAME = "ERR_OBJECT_NAME";
   public static final String ERR_NO_DATA_STORE = "ERR_NO_DATA_STORE";
   public static final String ERR_MISSING_CLASS_NAME = "ERR_MISSING_CLASS_NAME";
   /**
    * Its text takes the expected command as {0} and the received one as {1}, so passing the
    * arguments in the other order swaps them in the output.
    */
   public static final String ERR_LOG_CMD_PROTOCOL= "ERR_LOG_CMD_PROTOCOL";
   public static final String ERR_NULL_PARM = "ERR_NULL_PARM";
   public static final String ERR_BAD_PARM = "ERR_BAD_PARM";
   public static final String START_SERVER = "START_SERVER";
   public static final String OUTPUT_TO_FILE = "OUTPUT_TO_FILE";
   /**
    * The connection texts take a peer as {0} and a time as {1}. For example, arguments "hostA" and
    * "t1" format to "CJL0023I Verbindung zu hostA um t1 hergestellt."
    */
   public static final String CONNECTION_OPENED = "CONNECTION_OPENED";
   public static final String CONNECTION_CLOSED = "CONNECTION_CLOSED";
   /**
    * These LOG_CMD texts end with a newline inside the string itself, so output built from them
    * already ends its line.
    */
   public static final String LOG_CMD_EMPTY= "LOG_CMD_EMPTY";
   public static final String LOG_CMD_INVALID= "LOG_CMD_INVALID";
   public static final String LOG_CMD_NO_KIDS= "LOG_CMD_NO_KIDS";
   public static final String LOG_CMD_NO_CFG= "LOG_CMD_NO_CFG";
   public static final String LOG_CMD_NO_KEY= "LOG_CMD_NO_KEY";
   /**
    * RETRY_SUCCEEDED and RETRY_FAILED have no placeholders, so they read correctly even when
    * formatted with no arguments.
    */
   public static final String RETRY_ATTEMPT="RETRY_ATTEMPT";
   public static final String RETRY_SUCCEEDED="RETRY_SUCCEEDED";
   public static final String RETRY_FAILED="RETRY_FAILED";
   public static final String BACKUP_ATTEMPT="BACKUP_ATTEMPT";
   /**
    * The backup error texts put the backup file name in {0} and the handler name in {1}, the
    * reverse of ERR_READ_EVENTS, which puts the handler first.
    */
   public static final String ERR_WRITE_BACKUP="ERR_WRITE_BACKUP";
   public static final String ERR_READ_BACKUP="ERR_READ_BACKUP";
   public static final String ERR_BACKUP_FULL="ERR_BACKUP_FULL";
   /**
    * Its value is one multi-line string joined with +. A new usage line is added as another
    * concatenated piece ending in \n.
    */
   public static final String LOG_CMD_HELP= "LOG_CMD_HELP";
   public static final String ERR_GETTING_HOSTNAME= "ERR_GETTING_HOSTNAME";
   /**
    * Its text names an environment variable and a default port literally. Nothing in this class
    * ties them to the code that reads the port, so they must be kept in step by hand.
    */
   public static final String ERR_CMD_SERVER_PORT = "ERR_CMD_SERVER_PORT";
   public static final String ERR_FILE_NOT_FOUND = "ERR_FILE_NOT_FOUND";
   public static final String ERR_HANDLER_NOT_FOUND = "ERR_HANDLER_NOT_FOUND";
   /**
    * Its text uses three placeholders: handler as {0}, file name as {1} and directory as {2}.
    */
   public static final String ERR_BAD_FILENAME = "ERR_BAD_FILENAME";
   public static final String ERR_INVALID_PERMISSION = "ERR_INVALID_PERMISSION";
   public static final String ERR_PORT_IN_USE = "ERR_PORT_IN_USE";
   /**
    * Its text takes the unsupported encoding name as {0}.
    */
   public static final String WARN_ENCODING_UNSUPPORTED = "WARN_ENCODING_UNSUPPORTED";
   public static final String ERR_LOCALHOST_CMD_SOCKET = "ERR_LOCALHOST_CMD_SOCKET";
   public static final String WARN_CFG_NOT_MERGED = "WARN_CFG_NOT_MERGED";
   
   /*-----------------------------------------------------------------------
   | The following are not actually messages, but labels that are put      |
   | into the bundle as well.                                               |
   ------------------------------------------------------------------------*/
   public static final String THREAD_NAME = "THREAD_NAME";
   /**
    * The label keys start here. Their values are short display words with no message identifier
    * and no placeholders, so they can be shown without formatting.
    */
   public static final String LEVEL_DEBUG_MIN = "LEVEL_DEBUG_MIN";
   /**
    * The LEVEL_ keys give display names for levels, from "Alle" through "Aus". Their order among
    * these constants has no effect, because lookup goes by key.
    */
   public static final String LEVEL_INFO = "LEVEL_INFO";
   public static final String COMPONENT = "COMPONENT";
   public static final String LEVEL_ERROR = "LEVEL_ERROR";
   public static final String SERVER = "SERVER";
   public static final String LEVEL_DEBUG_MID = "LEVEL_DEBUG_MID";
   public static final String TIME = "TIME";
   public static final String LEVEL_ALL = "LEVEL_ALL";
   public static final String DATE = "DATE";
   public static final String PRODUCT = "PRODUCT";
   public static final String NULL_OBJECT = "NULL_OBJECT";
   /**
    * The usage texts name their tool classes by fully qualified literal, so renaming or moving
    * those classes leaves the text stale.
    */
   public static final String SV_USAGE = "SV_USAGE";
   public static final String LEVEL_WARNING = "LEVEL_WARNING";
   public static final String CLIENT = "CLIENT";
   public static final String METHOD_NAME = "METHOD_NAME";
   public static final String LEVEL_OFF = "LEVEL_OFF";
   public static final String LEVEL_FATAL = "LEVEL_FATAL";
   public static final String LOGGING_CLASS = "LOGGING_CLASS";
   public static final String LEVEL_DEBUG_MAX = "LEVEL_DEBUG_MAX";
   public static final String ORGANIZATION = "ORGANIZATION";
   public static final String SS_USAGE = "SS_USAGE";
   
   /**
    * ListResourceBundle calls this to build its key map. It returns the shared static array itself
    * rather than a copy, so all instances see the same rows.
    */
   public Object[][] getContents(){
      return CONTENTS;
   }
   
   /**
    * Each row is a two-element pair: a String key from the constants above, then its text. The
    * static initializer fills this array when the class is initialized, before any instance can
    * call getContents, so declaring it after that method is fine. Lookup goes by key, so row order
    * does not matter. In the ERR_CMD_SERVER_PORT text, the '"' char literals join into the string
    * as double-quote characters. If these texts are formatted with MessageFormat, any literal
    * apostrophe added later would need doubling; none of the current texts contains one. The
    * trailing comma after the last row is legal in a Java array initializer.
    */
   private static final Object[][] CONTENTS = 
   {
      {ERR_NO_LISTENERS,
       "CJL0001E F\u00fcr die Protokollfunktion {0} sind keine Listener-Funktionen registriert."},

      {ERR_MISSING_BUNDLE, 
       "CJL0002E Die Nachrichtendatei {0} wurde nicht gefunden. Der Nachrichtenschl\u00fcssel lautet {1} "},

      {ERR_MISSING_BUNDLE_NO_FILE,
       "CJL0003E F\u00fcr die Nachrichtendatei wurde kein Name angegeben. Der Nachrichtenschl\u00fcssel lautet {0} "},

      {ERR_MISSING_KEY,
       "CJL0004E Nachrichtenschl\u00fcssel {0} wurde in der Nachrichtendatei {1} nicht gefunden"},

      {ERR_MISSING_KEY_NO_FILE,
       "CJL0005E Nachrichtenschl\u00fcssel {0} wurde in der Nachrichtendatei nicht gefunden"},

      {ERR_WRITE_MSG,
       "CJL0006E Handler {0} kann kein Protokollereignis schreiben."},

      {ERR_READ_EVENTS,
       "CJL0007E Handler {0} kann keine Protokollereignisse aus der seriellen Datei {1} lesen."},

      {ERR_OBJ_CREATE,
       "CJL0008E Das Objekt {0} kann nicht erstellt werden."},
       
      {ERR_QUEUE_FULL,
       "CJL0009E Die Warteschlange des Handlers {0} ist voll. Protokollereignisse werden gel\u00f6scht."},
       
      {ERR_QUEUE_SIZE,
       "CJL0010E Die Warteschlangenmindestgr\u00f6\u00dfe ist Eins. Die angeforderte Gr\u00f6\u00dfe war {0}."},

      {ERR_DATA_STORE,
       "CJL0011E Folgende ung\u00fcltige Schl\u00fcsselnamen wurden in {0} gefunden:"},

      {HANDLER_OK_0,
       "CJL0012I Handler {0} ist wieder verf\u00fcgbar. Es wurden keine Ereignisse gel\u00f6scht."},

      {HANDLER_OK_1,
       "CJL0013E Handler {0} ist wieder verf\u00fcgbar. Ein Ereignis wurde gel\u00f6scht."},

      {HANDLER_OK_2,
       "CJL0014E Handler {0} ist wieder verf\u00fcgbar. {1} Ereignisse wurde gel\u00f6scht."},
       
      {ERR_OBJECT_NAME,
       "CJL0015E Ein vom Protokollmanager angefordertes Objekt muss einen Namen haben."},
       
      {ERR_NO_DATA_STORE,
       "CJL0016E Der Protokollmanager kann das angeforderte Objekt nicht erstellen, weil keine Konfigurationsmerkmaldaten vorhanden sind."},
       
      {ERR_MISSING_CLASS_NAME,
       "CJL0017E Der Protokollmanager kann das Objekt {0} nicht ohne Klassennamen erstellen."},
       
      {ERR_LOG_CMD_PROTOCOL,
       "CJL0018E Beim Senden eines Befehls an den Protokollbefehlsserver ist ein Fehler aufgetreten. " +
       "Befehl {0} wurde erwartet. Befehl {1} wurde empfangen."},
       
      {ERR_NULL_PARM,
       "CJL0019E Ein an {0} \u00fcbergebener Nullparameter wurde ignoriert."},

      {ERR_BAD_PARM,
       "CJL0020E Ein ung\u00fcltiger Parameter {0} wurde an {1} \u00fcbergeben und ignoriert."},

      {START_SERVER,
       "CJL0021I Der Socket-Server wird an Port {0} gestartet."},
       
      {OUTPUT_TO_FILE,
       "CJL0022I Ausgabe wird an Datei {0} gesendet."},

      {CONNECTION_OPENED,
       "CJL0023I Verbindung zu {0} um {1} hergestellt."},

      {CONNECTION_CLOSED,
       "CJL0024I Verbindung von {0} um {1} geschlossen."},

      {LOG_CMD_EMPTY,
       "CJL0025I Keine Konfiguration f\u00fcr den Knoten {0} vorhanden.\n"},       

      {LOG_CMD_INVALID,
       "CJL0026E Der Befehl {0} ist ung\u00fcltig.\n"},       

      {LOG_CMD_NO_KIDS,
       "CJL0027I Der Konfigurationsknoten {0} hat keine untergeordneten Elemente.\n"},       

      {LOG_CMD_NO_CFG,
       "CJL0028I Der Konfigurationsknoten {0} ist nicht vorhanden.\n"},       

      {LOG_CMD_NO_KEY,
       "CJL0029I Der Konfigurationsknoten {0} enth\u00e4lt nicht den Schl\u00fcssel {1}.\n"},       

      {RETRY_ATTEMPT,
       "CJL0030W Handler {0}, Wiederholung..."},

      {RETRY_SUCCEEDED,
       "CJL0031I Wiederholung erfolgreich."},

      {RETRY_FAILED,
       "CJL0032E Wiederholung fehlgeschlagen. Ein Protokollereignis wurde gel\u00f6scht."},

      {BACKUP_ATTEMPT,
       "CJL0033W Handler {0}, Sicherung wird ausgef\u00fchrt..."},

      {ERR_WRITE_BACKUP,
       "CJL0034E Schreiben in die Sicherungsdatei {0} des Handlers {1} nicht m\u00f6glich. Protokollereignisse werden gel\u00f6scht."},

      {ERR_READ_BACKUP,
       "CJL0035E Lesen der Sicherungsdatei {0} des Handlers {1} nicht m\u00f6glich. Es wurden keine Protokollereignisse wiederhergestellt."},

      {ERR_BACKUP_FULL,
       "CJL0036E Die Sicherungsdatei {0} des Handlers {1} ist voll. Protokollereignisse werden gel\u00f6scht."},

      {LOG_CMD_HELP,
      "CJL0037I       Syntax:\n" +
      "      logCmd - Zeigt diesen Hilfetext an\n" +
      "      logCmd -h - Zeigt diesen Hilfetext an\n" +
      "      logCmd help - Zeigt diesen Hilfetext an\n" +
      "      logCmd list - Listet die Namen aller bekannten Protokollobjekte (Knoten) auf\n" +
      "      logCmd list name - Listet die Namen der untergeordneten Elemente des Knotens name auf\n" +
      "      logCmd config name - Listet die Merkmale f\u00fcr den Knoten name auf\n" +
      "      logCmd set name schl\u00fcssel=wert - Definiert ein Merkmal schl\u00fcssel f\u00fcr den Knoten name\n" +
      "      logCmd remove name - Entfernt den Konfigurationsknoten name\n" +
      "      logCmd remove name schl\u00fcssel - Entfernt das Merkmal schl\u00fcssel aus dem Knoten name\n" +
      "      logCmd dump handler - Erstellt einen Speicherauszug der gepufferten Ereignisse eines speicherbasierten Handlers\n" +
      "      logCmd save [all] - Sichert die Protokollkonfiguration im permanenten Speicher\n" +
      "      Folgende Optionen k\u00f6nnen dem Befehl hinzugef\u00fcgt werden:\n" +
      "         -o port - W\u00e4hlt den TCP-Port f\u00fcr die Kommunikation mit dem Protokollmanager aus\n" +
      "      \n"
      },
       
      {ERR_GETTING_HOSTNAME,
       "CJL0038E PDLogger {0} konnte den Hostnamen nicht abrufen."},
       
      {ERR_CMD_SERVER_PORT,
       "CJL0039E Der durch Umgebungsvariable " + '"' + "jlog.logCmdPort" + '"' +
       " angegebene TCP/IP-Port {0} ist kein numerischer Wert. " +
       "Der Protokollmanager versucht, statt dessen die Standardportnummer 9992 zu verwenden."},
       
      {ERR_FILE_NOT_FOUND,
       "CJL0040E Der Protokollmanager konnte die Merkmaldatei {0} nicht laden."},

      {ERR_HANDLER_NOT_FOUND,
       "CJL0041E Es gibt keinen Konfigurationsknoten f\u00fcr den Handler {0}. Ein Speicherauszug kann nur in einem vorhandenen Handler stattfinden."},
      
      {ERR_BAD_FILENAME,
       "CJL0042E Der Dateihandler {0} konnte eine Ausgabedatei mit dem Namen {1} in Verzeichnis {2} nicht erstellen."},
       
      {ERR_INVALID_PERMISSION,
       "CJL0043E Handler {0} kann nicht erstellt werden: {1} "},
       
      {ERR_PORT_IN_USE,
       "CJL0044E Der TCP/IP-Port {0} wird bereits verwendet. Der Protokollmanager kann keinen Protokollbefehlsserver starten."},
       
      {WARN_ENCODING_UNSUPPORTED,
       "CJL0045W Java Runtime Environment unterst\u00fctzt die Verschl\u00fcsselung {0} nicht. Der Konsolhandler verwendet statt dessen die Standardverschl\u00fcsselung."},
       
      {ERR_LOCALHOST_CMD_SOCKET,
       "CJL0046E Der Protokollbefehlsserver kann nicht gestartet werden, weil die TCP/IP-Adresse f\u00fcr den lokalen Host nicht definiert ist oder nicht ermittelt werden kann."},
       
      {WARN_CFG_NOT_MERGED,
       "CJL0047W Konfigurationsmerkmale wurden f\u00fcr das Protokollobjekt {0} im aktuellen Protokollmanager bereits definiert. Die vorherige Konfiguration bleibt wirksam."},
       
      {THREAD_NAME,
       "Threadname:"},

      {LEVEL_DEBUG_MIN,
       "Debug (Minimal)"},

      {LEVEL_INFO,
       "Information"},

      {COMPONENT,
       "Komponente:"},

      {LEVEL_ERROR,
       "Fehler"},

      {SERVER,
       "Server:"},

      {LEVEL_DEBUG_MID,
       "Debug (Mittel)"},

      {TIME,
       "Uhrzeit:"},

      {LEVEL_ALL,
       "Alle"},

      {DATE,
      "Datum:"},

      {PRODUCT,
      "Produkt:"},

      {NULL_OBJECT,
      "(Null)"},

      {SV_USAGE,
      "Syntax: java com.ibm.log.util.SerialViewer" +
      " [eingabedatei] [ausgabedatei]"},

      {LEVEL_WARNING,
      "Warnung"},

      {CLIENT,
      "Client:"},

      {METHOD_NAME,
      "Methode:"},

      {LEVEL_OFF,
      "Aus"},

      {LEVEL_FATAL,
      "Schwer wiegend"},

      {LOGGING_CLASS,
      "Klasse:"},

      {LEVEL_DEBUG_MAX,
      "Debug (Maximal)"},

      {ORGANIZATION,
      "Organisation:"},

      {SS_USAGE,
      "Syntax: java com.ibm.log.server.SocketServer" +
      " [port] [dateiname]"},

   };
   
}
