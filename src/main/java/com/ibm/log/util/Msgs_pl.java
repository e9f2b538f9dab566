package com.ibm.log.util;

import java.util.ListResourceBundle;

/**
 * The _pl suffix follows the ResourceBundle naming convention, so getBundle picks this class for
 * the Polish language when its base name is requested, and keys absent here are looked up in the
 * parent bundle chain. getContents hands back the CONTENTS array itself, not a copy. When the
 * bundle builds its table from it, a null key or value throws NullPointerException, and a repeated
 * key lets the later pair win.
 */
public class Msgs_pl extends ListResourceBundle
{
	// Keys map onto a string that is used to instantiate a MessageFormat object
	public Object[][] getContents() { return CONTENTS; }

	//{START COMMON KEYS}
	public static final String COPYRIGHT = "Licensed Materials "
			+ "Property of IBM Logging Toolkit for Java "
			+ "Copyright IBM Corp. 2001. Wszelkie prawa zastrze\u017cone. "
			+ "US Government Users Restricted Rights. Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	//{END COMMON KEYS}
	
	// KEY CONSTANTS
	// Leave mnemonic keys in English
	public static final String CLASS_NAME = "com.ibm.log.util.Msgs_pl";

	// Internal error messages
	public static final String ERR_NO_LISTENERS = "ERR_NO_LISTENERS";
	/**
	 * ERR_MISSING_BUNDLE puts the file name in {0} and the message key in {1}. The _NO_FILE form
	 * below has only {0}, which holds the key, for when no file name is known.
	 */
	public static final String ERR_MISSING_BUNDLE = "ERR_MISSING_BUNDLE";
	public static final String ERR_MISSING_BUNDLE_NO_FILE = "ERR_MISSING_BUNDLE_NO_FILE";
	/**
	 * The argument order here is the reverse of ERR_MISSING_BUNDLE: the key goes in {0} and the
	 * file in {1}. The _NO_FILE form again takes only the key.
	 */
	public static final String ERR_MISSING_KEY = "ERR_MISSING_KEY";
	public static final String ERR_MISSING_KEY_NO_FILE = "ERR_MISSING_KEY_NO_FILE";
	/**
	 * ERR_WRITE_MSG and ERR_READ_EVENTS both put the handler name in {0}. The read pattern adds
	 * the serialized file name in {1}.
	 */
	public static final String ERR_WRITE_MSG = "ERR_WRITE_MSG";
	public static final String ERR_READ_EVENTS = "ERR_READ_EVENTS";
	/**
	 * ERR_OBJ_CREATE takes the object name in {0}, and ERR_QUEUE_FULL takes the handler name in
	 * {0}.
	 */
	public static final String ERR_OBJ_CREATE = "ERR_OBJ_CREATE";
	public static final String ERR_QUEUE_FULL = "ERR_QUEUE_FULL";
	/**
	 * The ERR_QUEUE_SIZE text itself states the minimum of 1, so the caller passes only the
	 * rejected length, e.g. 0, as {0}.
	 */
	public static final String ERR_QUEUE_SIZE = "ERR_QUEUE_SIZE";
	/**
	 * The ERR_DATA_STORE pattern takes the file name in {0} and ends with a colon. The invalid key
	 * names are not part of the pattern.
	 */
	public static final String ERR_DATA_STORE = "ERR_DATA_STORE";

	// Handler OK messages	
	public static final String HANDLER_OK_0 = "HANDLER_OK_0";
	/**
	 * The three HANDLER_OK patterns differ by how many events were dropped: _0 is for none, _1 for
	 * exactly one, and _2 for any other count. Only _2 has a {1} slot. For example, a handler
	 * named h that lost 7 events would use HANDLER_OK_2 with arguments h and 7, filling {0} and
	 * {1}.
	 */
	public static final String HANDLER_OK_1 = "HANDLER_OK_1";
	public static final String HANDLER_OK_2 = "HANDLER_OK_2";

	// Log manager error messages
	public static final String ERR_OBJECT_NAME = "ERR_OBJECT_NAME";
	/**
	 * ERR_OBJECT_NAME and ERR_NO_DATA_STORE have no placeholder, so MessageFormat ignores any
	 * arguments passed with them. ERR_MISSING_CLASS_NAME takes the object name in {0}.
	 */
	public static final String ERR_NO_DATA_STORE = "ERR_NO_DATA_STORE";
	public static final String ERR_MISSING_CLASS_NAME = "ERR_MISSING_CLASS_NAME";
	/**
	 * ERR_LOG_CMD_PROTOCOL takes the expected command in {0} and the received one in {1}; swapping
	 * the arguments would invert the message.
	 */
	public static final String ERR_LOG_CMD_PROTOCOL = "ERR_LOG_CMD_PROTOCOL";
	/**
	 * ERR_NULL_PARM takes the method name in {0}, while ERR_BAD_PARM takes the parameter in {0}
	 * and the method in {1}.
	 */
	public static final String ERR_NULL_PARM = "ERR_NULL_PARM";
	public static final String ERR_BAD_PARM = "ERR_BAD_PARM";
	
	// Socket Server messages
	public static final String START_SERVER = "START_SERVER";
	/**
	 * START_SERVER takes a port, OUTPUT_TO_FILE takes a file name, and the two connection patterns
	 * take the client in {0} and the time in {1}. A Date passed for {1} is rendered by
	 * MessageFormat with a short date-time format, because the slot names no format type.
	 */
	public static final String OUTPUT_TO_FILE = "OUTPUT_TO_FILE";
	public static final String CONNECTION_OPENED = "CONNECTION_OPENED";
	public static final String CONNECTION_CLOSED = "CONNECTION_CLOSED";
	
	// LogCmd messages
	public static final String LOG_CMD_EMPTY = "LOG_CMD_EMPTY";
	/**
	 * Each LogCmd pattern ends with a newline, unlike the other messages, so each formatted reply
	 * already ends its line. LOG_CMD_NO_KEY takes the node in {0} and the key in {1}; the others
	 * take only the node or command in {0}.
	 */
	public static final String LOG_CMD_INVALID = "LOG_CMD_INVALID";
	public static final String LOG_CMD_NO_KIDS = "LOG_CMD_NO_KIDS";
	public static final String LOG_CMD_NO_CFG = "LOG_CMD_NO_CFG";
	public static final String LOG_CMD_NO_KEY = "LOG_CMD_NO_KEY";
	
	// Retry and Backup messages
	public static final String RETRY_ATTEMPT = "RETRY_ATTEMPT";
	/**
	 * RETRY_SUCCEEDED and RETRY_FAILED take no arguments, while RETRY_ATTEMPT and BACKUP_ATTEMPT
	 * take the handler name in {0}.
	 */
	public static final String RETRY_SUCCEEDED = "RETRY_SUCCEEDED";
	public static final String RETRY_FAILED = "RETRY_FAILED";
	public static final String BACKUP_ATTEMPT = "BACKUP_ATTEMPT";
	/**
	 * All three backup error patterns take the backup file in {0} and the handler in {1}, the
	 * reverse of the handler-first order used by the queue and write messages.
	 */
	public static final String ERR_WRITE_BACKUP = "ERR_WRITE_BACKUP";
	public static final String ERR_READ_BACKUP = "ERR_READ_BACKUP";
	public static final String ERR_BACKUP_FULL = "ERR_BACKUP_FULL";
	
	// Command messages
	public static final String LOG_CMD_HELP = "LOG_CMD_HELP";
	/**
	 * ERR_GETTING_HOSTNAME takes the logger name in {0}. The help text keyed just above is one
	 * multi-line string built by concatenation; it has no braces, so it is returned as written.
	 */
	public static final String ERR_GETTING_HOSTNAME = "ERR_GETTING_HOSTNAME";
	/**
	 * ERR_CMD_SERVER_PORT puts the rejected port value in {0}. Its text embeds escaped double
	 * quotes, which MessageFormat leaves alone. A single quote added to any pattern here would
	 * start a quoted section and must be written twice to appear.
	 */
	public static final String ERR_CMD_SERVER_PORT = "ERR_CMD_SERVER_PORT";
	public static final String ERR_FILE_NOT_FOUND = "ERR_FILE_NOT_FOUND";
	public static final String ERR_HANDLER_NOT_FOUND = "ERR_HANDLER_NOT_FOUND";
	/**
	 * ERR_BAD_FILENAME takes three arguments: the handler in {0}, the file name in {1} and the
	 * directory in {2}. ERR_INVALID_PERMISSION takes the handler in {0} and a reason in {1}.
	 */
	public static final String ERR_BAD_FILENAME = "ERR_BAD_FILENAME";

	// Permission messages
	public static final String ERR_INVALID_PERMISSION = "ERR_INVALID_PERMISSION";
	
	// Log Viewer keys
	public static final String THREAD_NAME = "THREAD_NAME";
	/**
	 * The viewer keys hold plain labels and level names with no placeholders; the field labels end
	 * with a colon and the level names do not. They appear in CONTENTS in the same order, although
	 * lookup is by key, so order does not matter.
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
	 * NULL_OBJECT maps to the literal text (null) rather than to a null value, which the bundle
	 * would reject while building its table.
	 */
	public static final String NULL_OBJECT = "NULL_OBJECT";
	/**
	 * SV_USAGE and SS_USAGE are usage lines for the two command-line classes named in their texts.
	 * The square brackets are literal text, which MessageFormat does not interpret.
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

	// MESSAGES
	// Messages used at runtime.
	private static final Object[][] CONTENTS = {
		// Listener messages
		{ ERR_NO_LISTENERS, "CJL0001E \u017baden proces nas\u0142uchuj\u0105cy nie jest zarejestrowany dla programu protoko\u0142uj\u0105cego {0}." },
		
		// External error messages
		{ ERR_MISSING_BUNDLE, "CJL0002E Nie znaleziono pliku {0}. Klucz komunikatu: {1}." },
		{ ERR_MISSING_BUNDLE_NO_FILE, "CJL0003E Nie okre\u015blono nazwy dla pliku komunikat\u00f3w. Klucz komunikatu: {0} " },
		{ ERR_MISSING_KEY, "CJL0004E Nie znaleziono klucza komunikatu {0} w pliku komunikat\u00f3w {1}." },
		{ ERR_MISSING_KEY_NO_FILE, "CJL0005E W pliku komunikat\u00f3w nie znaleziono klucza komunikatu {0}." },
		
		// Internal error messages
		{ ERR_WRITE_MSG, "CJL0006E Program obs\u0142ugi {0} nie mo\u017ce zapisa\u0107 zdarzenia protoko\u0142owania." },
		{ ERR_READ_EVENTS, "CJL0007E Program obs\u0142ugi {0} nie mo\u017ce odczyta\u0107 zdarze\u0144 protoko\u0142owania z pliku szeregowego {1}." },
		{ ERR_OBJ_CREATE, "CJL0008E Nie mo\u017cna utworzy\u0107 obiektu {0} " },
		{ ERR_QUEUE_FULL, "CJL0009E Kolejka programu obs\u0142ugi {0} jest zape\u0142niona. Zdarzenia protoko\u0142owania s\u0105 odrzucane." },
		{ ERR_QUEUE_SIZE, "CJL0010E Minimalna warto\u015b\u0107 d\u0142ugo\u015bci kolejki wynosi 1. Za\u017c\u0105dano d\u0142ugo\u015bci {0}." },
		{ ERR_DATA_STORE, "CJL0011E W pliku {0} znaleziono nast\u0119puj\u0105ce niepoprawne nazwy kluczy:" },
		
		// HandlerStatus messages
		{ HANDLER_OK_0, "CJL0012I Program obs\u0142ugi {0} jest ponownie dost\u0119pny. Nie odrzucono \u017cadnych zdarze\u0144." },
		{ HANDLER_OK_1, "CJL0013E Program obs\u0142ugi {0} jest ponownie dost\u0119pny. Odrzucono jedno zdarzenie." },
		{ HANDLER_OK_2, "CJL0014E Program obs\u0142ugi {0} jest ponownie dost\u0119pny. Liczba odrzuconych zdarze\u0144: {1}." },
		
		// Log manager messages
		{ ERR_OBJECT_NAME, "CJL0015E Obiekt za\u017c\u0105dany z mened\u017cera protoko\u0142u musi posiada\u0107 nazw\u0119." },
		{ ERR_NO_DATA_STORE, "CJL0016E Mened\u017cer protoko\u0142u nie mo\u017ce utworzy\u0107 \u017c\u0105danego obiektu, poniewa\u017c nie istniej\u0105 dane w\u0142a\u015bciwo\u015bci konfiguracji." },
		{ ERR_MISSING_CLASS_NAME, "CJL0017E Mened\u017cer protoko\u0142u nie mo\u017ce utworzy\u0107 obiektu {0} bez nazwy klasy." },
		{ ERR_LOG_CMD_PROTOCOL, "CJL0018E Wyst\u0105pi\u0142 b\u0142\u0105d protoko\u0142u podczas przesy\u0142ania polecenia do serwera polece\u0144 protoko\u0142u. Oczekiwano polecenia {0}. Otrzymano polecenie {1}." },
		{ ERR_NULL_PARM, "CJL0019E Parametr o warto\u015bci null przekazany do metody {0} zosta\u0142 zignorowany." },
		{ ERR_BAD_PARM, "CJL0020E Niepoprawny parametr {0} przekazany do metody {1} zosta\u0142 zignorowany." },

		// Socket Server messages
		{ START_SERVER, "CJL0021I Uruchamianie serwera gniazd - numer portu {0}." },
		{ OUTPUT_TO_FILE, "CJL0022I Wysy\u0142anie danych wyj\u015bciowych do pliku {0}." },
		{ CONNECTION_OPENED, "CJL0023I Nawi\u0105zano po\u0142\u0105czenie z klientem {0} o godzinie {1}." },
		{ CONNECTION_CLOSED, "CJL0024I Po\u0142\u0105czenie z klientem {0} zamkni\u0119to o godzinie {1}." },
		
		// LogCmd messages
		{ LOG_CMD_EMPTY, "CJL0025I Nie istnieje konfiguracja dla w\u0119z\u0142a {0}.\n" },
		{ LOG_CMD_INVALID, "CJL0026E Polecenie {0} nie jest poprawne.\n" },
		{ LOG_CMD_NO_KIDS, "CJL0027I W\u0119ze\u0142 konfiguracji {0} nie posiada w\u0119z\u0142\u00f3w potomnych.\n" },
		{ LOG_CMD_NO_CFG, "CJL0028I W\u0119ze\u0142 konfiguracji {0} nie istnieje.\n" },
		{ LOG_CMD_NO_KEY, "CJL0029I W\u0119ze\u0142 konfiguracji {0} nie zawiera klucza {1}.\n" },
		
		// Retry and Backup messages
		{ RETRY_ATTEMPT, "CJL0030W Program obs\u0142ugi {0} ponowi pr\u00f3b\u0119..." },
		{ RETRY_SUCCEEDED, "CJL0031I Ponowna pr\u00f3ba powiod\u0142a si\u0119." },
		{ RETRY_FAILED, "CJL0032E Ponowna pr\u00f3ba nie powiod\u0142a si\u0119. Odrzucono jedno zdarzenie protoko\u0142owania." },
		{ BACKUP_ATTEMPT, "CJL0033W Program obs\u0142ugi {0} uruchamia program tworz\u0105cy kopie zapasowe..." },
		{ ERR_WRITE_BACKUP, "CJL0034E Nie mo\u017cna zapisa\u0107 danych do pliku kopii zapasowej {0} programu obs\u0142ugi {1}. Zdarzenia protoko\u0142owania s\u0105 odrzucane." },
		{ ERR_READ_BACKUP, "CJL0035E Nie mo\u017cna odczyta\u0107 danych z pliku kopii zapasowej {0} programu obs\u0142ugi {1}. Zdarzenia protoko\u0142owania nie zosta\u0142y odtworzone." },
		{ ERR_BACKUP_FULL, "CJL0036E Plik kopii zapasowej {0} programu obs\u0142ugi {1} jest zape\u0142niony. Zdarzenia protoko\u0142owania s\u0105 odrzucane." },
		
		// Command messages
		{LOG_CMD_HELP, "CJL0037I       Sk\u0142adnia:\n" +
		"      logCmd - wy\u015bwietla ten tekst pomocy\n" +
		"      logCmd -h - wy\u015bwietla ten tekst pomocy\n" + 
		"      logCmd help - wy\u015bwietla ten tekst pomocy\n" +
		"      logCmd list - wy\u015bwietla list\u0119 nazw wszystkich znanych obiekt\u00f3w protoko\u0142owania (w\u0119z\u0142\u00f3w).\n" +
		"      logCmd list nazwa - wy\u015bwietla list\u0119 nazw obiekt\u00f3w potomnych w\u0119z\u0142a nazwa\n" +
		"      logCmd config nazwa - wy\u015bwietla list\u0119 w\u0142a\u015bciwo\u015bci w\u0119z\u0142a nazwa\n" +
		"      logCmd set nazwa klucz=warto\u015b\u0107 - ustawia warto\u015b\u0107 klucza klucz dla w\u0119z\u0142a nazwa\n" +
		"      logCmd remove nazwa - usuwa w\u0119ze\u0142 konfiguracji nazwa\n" +
		"      logCmd remove nazwa klucz - usuwa w\u0142a\u015bciwo\u015b\u0107 klucz z w\u0119z\u0142a nazwa\n" +
		"      logCmd dump handler - zrzuca zdarzenia buforowane programu obs\u0142ugi zapisuj\u0105cego do pami\u0119ci\n" +
		"      logCmd save [all] - zapisuje konfiguracj\u0119 protoko\u0142owania w pami\u0119ci trwa\u0142ej\n" +
		"Polecenie obs\u0142uguje nast\u0119puj\u0105ce dodatkowe opcje:\n" +
		"\t -o port - okre\u015bla port TCP u\u017cywany do komunikacji z mened\u017cerem protoko\u0142u\n" +
		"      \n"},	
	
		{ ERR_GETTING_HOSTNAME, "CJL0038E Program protoko\u0142uj\u0105cy (PDLogger) {0} nie m\u00f3g\u0142 otrzyma\u0107 nazwy hosta." },
		{ ERR_CMD_SERVER_PORT, "CJL0039E Warto\u015b\u0107 portu TCP/IP {0}, okre\u015blona w zmiennej \u015brodowiskowej \"jlog.logCmdPort,\", nie jest warto\u015bci\u0105 numeryczn\u0105. Mened\u017cer protoko\u0142u u\u017cyje domy\u015blnego numeru portu 9992." },
		{ ERR_FILE_NOT_FOUND, "CJL0040E Mened\u017cer protoko\u0142u nie mo\u017ce za\u0142adowa\u0107 pliku w\u0142a\u015bciwo\u015bci {0}." },
		{ ERR_HANDLER_NOT_FOUND, "CJL0041E Brak w\u0119z\u0142a konfiguracji dla programu obs\u0142ugi {0}. Zrzut jest mo\u017cliwy tylko dla istniej\u0105cego programu obs\u0142ugi." },
		{ ERR_BAD_FILENAME, "CJL0042E Program obs\u0142ugi plik\u00f3w {0} nie mo\u017ce utworzy\u0107 pliku wyj\u015bciowego o nazwie {1} w katalogu {2}." },
		{ ERR_INVALID_PERMISSION, "CJL0043E Nie mo\u017cna utworzy\u0107 programu obs\u0142ugi {0}: {1} " },

		{ THREAD_NAME, "Nazwa w\u0105tku:" },
		{ LEVEL_DEBUG_MIN, "Poziom debugowania (minimalny)" },
		{ LEVEL_INFO, "Informacje" },
		{ COMPONENT, "Komponent:" },
		{ LEVEL_ERROR, "B\u0142\u0105d" },
		{ SERVER, "Serwer:" },
		{ LEVEL_DEBUG_MID, "Poziom debugowania (\u015bredni)" },
		{ TIME, "Godzina:" },
		{ LEVEL_ALL, "Wszystko" },
		{ DATE, "Data:" },
		{ PRODUCT, "Produkt:" },
		{ NULL_OBJECT, "(null)" },
		{ SV_USAGE, "Sk\u0142adnia: java com.ibm.log.util.SerialViewer [plik_we] [plik_wy]" },
		{ LEVEL_WARNING, "Ostrze\u017cenie" },
		{ CLIENT, "Klient:" },
		{ METHOD_NAME, "Metoda:" },
		{ LEVEL_OFF, "Wy\u0142\u0105czone" },
		{ LEVEL_FATAL, "Krytyczne" },
		{ LOGGING_CLASS, "Klasa:" },
		{ LEVEL_DEBUG_MAX, "Poziom debugowania (maksymalny)" },
		{ ORGANIZATION, "Organizacja:" },
		{ SS_USAGE, "Sk\u0142adnia: java com.ibm.log.server.SocketServer [port] [nazwa_pliku]" }
	};
	// END MESSAGES
}
