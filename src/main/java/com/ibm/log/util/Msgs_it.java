/*
 * Supplies Italian texts for the logging library's messages and labels through the standard
 * ResourceBundle lookup. ResourceBundle.getBundle finds this class by its locale suffix when the
 * Italian locale is requested. The runtime calls getContents and turns the key/value pairs into a
 * lookup table. Callers pass one of the public key constants to getString or getObject and receive
 * the matching text. Each key constant's value is spelled exactly like its name, so a key is just
 * as readable in code as in the returned pair table.
 */
package com.ibm.log.util;

import java.util.ListResourceBundle;

/**
 * Extends ListResourceBundle, so the only member the runtime needs from this class is getContents;
 * key lookup, the parent-bundle fallback for missing keys and caching are handled by the base
 * class.
 */
public class Msgs_it extends ListResourceBundle
{
    /**
     * Holds this class's own fully qualified name as a string, which matches the name that
     * ResourceBundle resolves for the Italian locale.
     */
    public static final String CLASS_NAME = "com.ibm.log.util.Msgs_it";
    /**
     * Carries a fixed notice text as a public constant; it is not one of the entries in CONTENTS,
     * so no bundle lookup can return it.
     */
    public static final String COPYRIGHT = "Materiale su licenza proprietà di IBM Logging Toolkit for Java Copyright Acme Ltd. 2001. Tutti i diritti riservati. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";

    /**
     * The 47 constants from here down to WARN_CFG_NOT_MERGED are the keys for numbered messages;
     * in CONTENTS each of their texts begins with a code running in order from CJL0001 to CJL0047,
     * followed by one letter. Renaming a constant's value without changing its CONTENTS entry
     * would make lookups for it fall through to a parent bundle or fail.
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
     * The three HANDLER_OK keys cover none, one and several discarded events. The caller picks one
     * by count, and only HANDLER_OK_2 has a {1} slot for that count. For example, with handler "h"
     * and a count of 5 it reads "...h è nuovamente disponibile. 5 eventi sono stati eliminati."
     */
    public static final String HANDLER_OK_0 = "HANDLER_OK_0";
    public static final String HANDLER_OK_1 = "HANDLER_OK_1";
    public static final String HANDLER_OK_2 = "HANDLER_OK_2";
    public static final String ERR_OBJECT_NAME = "ERR_OBJECT_NAME";
    public static final String ERR_NO_DATA_STORE = "ERR_NO_DATA_STORE";
    public static final String ERR_MISSING_CLASS_NAME = "ERR_MISSING_CLASS_NAME";
    public static final String ERR_LOG_CMD_PROTOCOL = "ERR_LOG_CMD_PROTOCOL";
    /**
     * ERR_NULL_PARM takes the receiving method's name as {0}. ERR_BAD_PARM, on the next line,
     * takes the rejected value as {0} and the method as {1}, so argument order differs between the
     * two.
     */
    public static final String ERR_NULL_PARM = "ERR_NULL_PARM";
    public static final String ERR_BAD_PARM = "ERR_BAD_PARM";
    public static final String START_SERVER = "START_SERVER";
    public static final String OUTPUT_TO_FILE = "OUTPUT_TO_FILE";
    public static final String CONNECTION_OPENED = "CONNECTION_OPENED";
    public static final String CONNECTION_CLOSED = "CONNECTION_CLOSED";
    /**
     * The five LOG_CMD texts, like LOG_CMD_HELP, end in a newline, so each can be written out as a
     * complete line of command output.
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
    public static final String LOG_CMD_HELP = "LOG_CMD_HELP";
    public static final String ERR_GETTING_HOSTNAME = "ERR_GETTING_HOSTNAME";
    public static final String ERR_CMD_SERVER_PORT = "ERR_CMD_SERVER_PORT";
    public static final String ERR_FILE_NOT_FOUND = "ERR_FILE_NOT_FOUND";
    public static final String ERR_HANDLER_NOT_FOUND = "ERR_HANDLER_NOT_FOUND";
    public static final String ERR_BAD_FILENAME = "ERR_BAD_FILENAME";
    public static final String ERR_INVALID_PERMISSION = "ERR_INVALID_PERMISSION";
    public static final String ERR_PORT_IN_USE = "ERR_PORT_IN_USE";
    public static final String WARN_ENCODING_UNSUPPORTED = "WARN_ENCODING_UNSUPPORTED";
    public static final String ERR_LOCALHOST_CMD_SOCKET= "ERR_LOCALHOST_CMD_SOCKET";
    public static final String WARN_CFG_NOT_MERGED = "WARN_CFG_NOT_MERGED";

    /**
     * The 22 keys from here to SS_USAGE map to short labels, level names and usage lines that
     * carry no message code; several end in a colon so a value can follow on the same line.
     */
    public static final String THREAD_NAME = "THREAD_NAME";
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
     * NULL_OBJECT maps to the literal text "(null)", a printable label rather than a Java null;
     * ListResourceBundle rejects a null value in its contents.
     */
    public static final String NULL_OBJECT = "NULL_OBJECT";
    /**
     * SV_USAGE and SS_USAGE give command-line usage lines for a viewer class and a socket server
     * class, with the optional arguments shown in brackets.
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
     * Returns the shared static array itself, not a copy. The base class reads it when it builds
     * its lookup table, so the pairs must stay non-null String keys with non-null values.
     */
    public Object[][] getContents()
    {
        // CONTENTS is declared below but is a static field, so class initialization fills it
        // before any instance can call this method.
        return CONTENTS;
    }

    /**
     * Each inner array is one {key, value} pair. {n} marks the nth argument the caller supplies
     * when formatting, so a translation must keep the same slots as the other language bundles for
     * the same key. If a key appeared twice here, the base class would keep only one value.
     * LOG_CMD_HELP is built from constant string pieces joined with +, so it is still a single
     * value; its first line carries the CJL0037 code and the others indent the subcommands.
     */
    private static final Object[][] CONTENTS = {{ERR_NO_LISTENERS,"CJL0001E Non sono stati registrati listener con il logger {0}."}, {ERR_MISSING_BUNDLE,"CJL0002E Il file di messaggi {0} non è stato trovato. La chiave messaggio è {1} "}, {ERR_MISSING_BUNDLE_NO_FILE,"CJL0003E Non è stato specificato alcun nome per il file di messaggi. La chiave messaggio è {0} "}, {ERR_MISSING_KEY,"CJL0004E La chiave messaggio {0} non è stata trovata nel file di messaggi {1} "}, {ERR_MISSING_KEY_NO_FILE,"CJL0005E La chiave messaggio {0} non è stata trovata nel file di messaggi"}, {ERR_WRITE_MSG,"CJL0006E L'handler {0} non è in grado di scrivere un evento di registrazione."}, {ERR_READ_EVENTS,"CJL0007E L'handler {0} non è stato in grado di leggere eventi di registrazione dal file seriale {1}."}, {ERR_OBJ_CREATE,"CJL0008E Impossibile creare l'oggetto {0} "}, {ERR_QUEUE_FULL,"CJL0009E La coda dell'handler {0} è piena. Si stanno eliminando eventi di registrazione."}, {ERR_QUEUE_SIZE,"CJL0010E La dimensione minima della coda è uno. La dimensione richiesta era {0}."}, {ERR_DATA_STORE,"CJL0011E Sono stati trovati i seguenti nomi chiave non validi in {0}:"}, {HANDLER_OK_0,"CJL0012I L'handler {0} è nuovamente disponibile. Non sono stati eliminati eventi."}, {HANDLER_OK_1,"CJL0013E L'handler {0} è nuovamente disponibile. E' stato eliminato un evento."}, {HANDLER_OK_2,"CJL0014E L'handler {0} è nuovamente disponibile. {1} eventi sono stati eliminati."}, {ERR_OBJECT_NAME,"CJL0015E Un oggetto richiesto dal Log Manager deve avere un nome."}, {ERR_NO_DATA_STORE,"CJL0016E Il Log Manager non può creare l'oggetto richiesto, poiché non esistono dati sulle proprietà di configurazione."}, {ERR_MISSING_CLASS_NAME,"CJL0017E Il Log Manager non può creare l'oggetto {0} senza un nome classe."}, {ERR_LOG_CMD_PROTOCOL,"CJL0018E Si è verificato un errore di protocollo durante l'invio di un comando al Server comandi di registrazione. Il comando previsto era {0}. Il comando ricevuto era {1}."}, {ERR_NULL_PARM,"CJL0019E Un parametro nullo passato a {0} è stato ignorato."}, {ERR_BAD_PARM,"CJL0020E Un parametro non valido {0} passato a {1} è stato ignorato."}, {START_SERVER,"CJL0021I Avvio del Server Socket sulla porta {0}."}, {OUTPUT_TO_FILE,"CJL0022I Invio dell'output al file {0}."}, {CONNECTION_OPENED,"CJL0023I Stabilito il collegamento con {0} alle {1}."}, {CONNECTION_CLOSED,"CJL0024I Collegamento da {0} chiuso alle {1}."}, {LOG_CMD_EMPTY,"CJL0025I Non esiste alcuna configurazione per il nodo {0}.\n"}, {LOG_CMD_INVALID,"CJL0026E Il comando {0} non è valido.\n"}, {LOG_CMD_NO_KIDS,"CJL0027I Il nodo della configurazione {0} non dispone di child.\n"}, {LOG_CMD_NO_CFG,"CJL0028I Il nodo della configurazione {0} non esiste.\n"}, {LOG_CMD_NO_KEY,"CJL0029I Il nodo della configurazione {0} non contiene la chiave {1}.\n"}, {RETRY_ATTEMPT,"CJL0030W Nuovo tentativo dell''handler {0} in corso..."}, {RETRY_SUCCEEDED,"CJL0031I Nuovo tentativo riuscito."}, {RETRY_FAILED,"CJL0032E Nuovo tentativo non riuscito. E' stato eliminato un evento di registrazione."}, {BACKUP_ATTEMPT,"CJL0033W Esecuzione della copia di backup da parte dell''handler {0} in corso..."}, {ERR_WRITE_BACKUP,"CJL0034E Impossibile scrivere nel file di backup, {0} dell''handler {1}. Si stanno eliminando eventi di registrazione."}, {ERR_READ_BACKUP,"CJL0035E Impossibile leggere il file di backup, {0} dell''handler {1}. Non sono stati ripristinati eventi di registrazione."}, {ERR_BACKUP_FULL,"CJL0036E Il file di backup, {0} dell''handler {1} è pieno. Si stanno eliminando eventi di registrazione."}, {LOG_CMD_HELP,
          "CJL0037I       Utilizzo:\n" +
          "      logCmd - Visualizza questo testo di aiuto\n" +
          "      logCmd -h - Visualizza questo testo di aiuto\n" +
          "      logCmd help - Visualizza questo testo di aiuto\n" +
          "      logCmd list - Elenca i nomi di tutti gli oggetti di registrazione conosciuti (nodi).\n" +
          "      logCmd list name - Elenca i nomi dei child del nome nodo\n" +
          "      logCmd config name - Elenca le proprietà per il nome nodo\n" +
          "      logCmd set name key=value - Imposta una proprietà key per il nome nodo\n" +
          "      logCmd remove name - Elimina il nome nodo della configurazione\n" +
          "      logCmd remove name key - Elimina la proprietà key dal nome nodo\n" +
          "      logCmd dump handler - Esegue il dump degli eventi memorizzati nel buffer di un handler basato sulla memoria\n" +
          "      logCmd save [all] - Salva la configurazione di registrazione nella memoria permanente\n" +
          "      Le seguenti opzioni possono essere aggiunte al comando:\n" +
          "         -o port - Seleziona la porta TCP utilizzata per comunicare con il Log Manager\n" +
          "      \n"},
                                                        {ERR_GETTING_HOSTNAME,"CJL0038E Il PDLogger, {0} non è riuscito a richiamare il nome host."}, {ERR_CMD_SERVER_PORT,"CJL0039E La porta TCP/IP, {0}, specificata dalla variabile d''ambiente \"jlog.logCmdPort,\" non è un valore numerico. Il Log Manager tenterà invece di utilizzare il numero di porta di default 9992."}, {ERR_FILE_NOT_FOUND,"CJL0040E Il Log Manager non ha potuto caricare il file delle proprietà {0}."}, {ERR_HANDLER_NOT_FOUND,"CJL0041E Non vi è alcun nodo di configurazione per l''handler denominato {0}. Si può verificare un dump solo su un handler esistente."}, {ERR_BAD_FILENAME,"CJL0042E L''handler di file {0} non ha potuto creare un file di output denominato {1} nella directory {2}."}, {ERR_INVALID_PERMISSION,"CJL0043E Non è stato possibile creare l''handler {0}: {1} "}, {ERR_PORT_IN_USE,"CJL0044E La porta TCP/IP {0} è già in uso. Il Log Manager non può avviare un server comandi di registrazione."}, {WARN_ENCODING_UNSUPPORTED,"CJL0045W Il Java runtime environment non supporta la codifica {0}. L'handler della console utilizzerà invece la codifica di default."}, {ERR_LOCALHOST_CMD_SOCKET,"CJL0046E Non è possibile avviare il Server comandi di registrazione, poiché l'indirizzo TCP/IP per l'host locale non è impostato o non può essere determinato."}, {WARN_CFG_NOT_MERGED,"CJL0047W Le proprietà di configurazione sono già state impostate per l''oggetto di registrazione {0} nel log manager corrente. La precedente configurazione rimarrà operativa."}, {THREAD_NAME,"Nome thread:"}, {LEVEL_DEBUG_MIN,"Debug (Minimo)"}, {LEVEL_INFO,"Informazioni"}, {COMPONENT,"Componente:"}, {LEVEL_ERROR,"Errore"}, {SERVER,"Server:"}, {LEVEL_DEBUG_MID,"Debug (Medio)"}, {TIME,"Ora:"}, {LEVEL_ALL,"Tutte"}, {DATE,"Data:"}, {PRODUCT,"Prodotto:"}, {NULL_OBJECT,"(null)"}, {SV_USAGE,"Utilizzo: java com.ibm.log.util.SerialViewer [inFile] [outFile]"}, {LEVEL_WARNING,"Avviso"}, {CLIENT,"Client:"}, {METHOD_NAME,"Metodo:"}, {LEVEL_OFF,"Disattivo"}, {LEVEL_FATAL,"Irreversibile"}, {LOGGING_CLASS,"Classe:"}, {LEVEL_DEBUG_MAX,"Debug (Massimo)"}, {ORGANIZATION,"Organizzazione:"}, {SS_USAGE,"Utilizzo: java com.ibm.log.server.SocketServer [port] [fileName]"}};
}
