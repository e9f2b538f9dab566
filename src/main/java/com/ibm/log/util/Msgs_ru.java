package com.ibm.log.util;

import java.util.ListResourceBundle;

/**
 * Every key in CONTENTS has a matching constant here whose value is the same string. That match is
 * what makes a lookup by constant work. If a key is renamed in the table but not in its constant,
 * or the other way round, the lookup misses. A missing key makes ResourceBundle.getString look in
 * the parent bundle and then throw MissingResourceException. CLASS_NAME repeats this class's fully
 * qualified name as a plain string, so it must be edited by hand if the class moves or is renamed.
 */
public class Msgs_ru extends ListResourceBundle {

    /**
     * ListResourceBundle calls this when it first needs a key and builds its cached lookup map
     * from the rows. Rows added to CONTENTS afterwards are not seen through the bundle. A row with
     * a null key or a null value makes that first load throw NullPointerException. If two rows
     * share a key, the later row wins in the map.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static table itself, not a per-call copy, so every instance of this
        // bundle reads the same rows.
        return CONTENTS;
    }

    // BEGIN language specific copyright string block
    public static final String COPYRIGHT = "Лицензионные Материалы Собственность "
            + "IBM Logging Toolkit for Java "
            + "Copyright IBM Corp. 2001. Все права защищены. "
            + "US Government "
            + "Users Restricted Rights. "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with IBM Corp.";
    // END language specific copyright string block

    public static final String CLASS_NAME = "com.ibm.log.util.Msgs_ru";

    // No listeners exist
    public static final String ERR_NO_LISTENERS =
                                                "ERR_NO_LISTENERS";

    // Missing Bundle File
    public static final String ERR_MISSING_BUNDLE =
                                                  "ERR_MISSING_BUNDLE";

    // Missing Bundle File - null name
    public static final String ERR_MISSING_BUNDLE_NO_FILE =
                                                          "ERR_MISSING_BUNDLE_NO_FILE";

    // Missing Bundle Key
    public static final String ERR_MISSING_KEY =
                                               "ERR_MISSING_KEY";

    // Missing Bundle Key - null bundle
    public static final String ERR_MISSING_KEY_NO_FILE =
                                                       "ERR_MISSING_KEY_NO_FILE";

    // Failed to write msg to log
    public static final String ERR_WRITE_MSG =
                                             "ERR_WRITE_MSG";

    // Unable to read events from serial file
    public static final String ERR_READ_EVENTS =
                                               "ERR_READ_EVENTS";

    // Object creation failure
    public static final String ERR_OBJ_CREATE =
                                              "ERR_OBJ_CREATE";

    // Handler queue is full
    public static final String ERR_QUEUE_FULL =
                                              "ERR_QUEUE_FULL";

    // Minimum queue size
    public static final String ERR_QUEUE_SIZE =
                                              "ERR_QUEUE_SIZE";

    // Bad data entries
    public static final String ERR_DATA_STORE =
                                              "ERR_DATA_STORE";

    // Handler queue stat code 0
    public static final String HANDLER_OK_0 =
                                            "HANDLER_OK_0";

    // Handler queue stat code 1
    public static final String HANDLER_OK_1 =
                                            "HANDLER_OK_1";

    // Handler queue stat code 2
    public static final String HANDLER_OK_2 =
                                            "HANDLER_OK_2";

    // Object name is required
    public static final String ERR_OBJECT_NAME =
                                               "ERR_OBJECT_NAME";

    // Null data store
    public static final String ERR_NO_DATA_STORE =
                                                 "ERR_NO_DATA_STORE";

    // No class name in data store
    public static final String ERR_MISSING_CLASS_NAME =
                                                      "ERR_MISSING_CLASS_NAME";

    // Log command server protocol cmd mismatch
    public static final String ERR_LOG_CMD_PROTOCOL =
                                                    "ERR_LOG_CMD_PROTOCOL";

    // Null param passed to a method
    public static final String ERR_NULL_PARM =
                                             "ERR_NULL_PARM";

    // Bad param passed to a method
    public static final String ERR_BAD_PARM =
                                            "ERR_BAD_PARM";

    // Start Socket Server
    public static final String START_SERVER =
                                            "START_SERVER";

    // Output is going to file
    public static final String OUTPUT_TO_FILE =
                                              "OUTPUT_TO_FILE";

    // SocketServer connected to
    public static final String CONNECTION_OPENED =
                                                 "CONNECTION_OPENED";

    // SocketServer closed connection to
    public static final String CONNECTION_CLOSED =
                                                 "CONNECTION_CLOSED";

    // No configuration for node
    public static final String LOG_CMD_EMPTY =
                                             "LOG_CMD_EMPTY";

    // Invalid command
    public static final String LOG_CMD_INVALID =
                                               "LOG_CMD_INVALID";

    // Node has no children
    public static final String LOG_CMD_NO_KIDS =
                                               "LOG_CMD_NO_KIDS";

    // Missing node
    public static final String LOG_CMD_NO_CFG =
                                              "LOG_CMD_NO_CFG";

    // Missing key
    public static final String LOG_CMD_NO_KEY =
                                              "LOG_CMD_NO_KEY";

    // Retrying undeliverable msg
    public static final String RETRY_ATTEMPT =
                                             "RETRY_ATTEMPT";

    // Msg was delivered on retry
    public static final String RETRY_SUCCEEDED =
                                               "RETRY_SUCCEEDED";

    // Msg was discarded during failed retry
    public static final String RETRY_FAILED =
                                            "RETRY_FAILED";

    // Writing event to backup file
    public static final String BACKUP_ATTEMPT =
                                              "BACKUP_ATTEMPT";

    // Listener failed to back up an event
    public static final String ERR_WRITE_BACKUP =
                                                "ERR_WRITE_BACKUP";

    // Unable to read backup events from disk
    public static final String ERR_READ_BACKUP =
                                               "ERR_READ_BACKUP";

    // Holding file full
    public static final String ERR_BACKUP_FULL =
                                               "ERR_BACKUP_FULL";

    // Log command help message
    public static final String LOG_CMD_HELP =
                                            "LOG_CMD_HELP";

    // Failed to get the hostname
    public static final String ERR_GETTING_HOSTNAME =
                                                    "ERR_GETTING_HOSTNAME";

    // jlog.logCmdPort is not numeric
    public static final String ERR_CMD_SERVER_PORT =
                                                   "ERR_CMD_SERVER_PORT";

    // File not found
    public static final String ERR_FILE_NOT_FOUND =
                                                  "ERR_FILE_NOT_FOUND";

    // Missing Handler Config
    public static final String ERR_HANDLER_NOT_FOUND =
                                                     "ERR_HANDLER_NOT_FOUND";

    // Logger couldn't create the file
    public static final String ERR_BAD_FILENAME =
                                                "ERR_BAD_FILENAME";

    // Handler could not be created
    public static final String ERR_INVALID_PERMISSION =
                                                      "ERR_INVALID_PERMISSION";

    // Thread Name
    public static final String THREAD_NAME =
                                           "THREAD_NAME";

    // Debug Level MIN
    public static final String LEVEL_DEBUG_MIN =
                                               "LEVEL_DEBUG_MIN";

    // Info Level
    public static final String LEVEL_INFO =
                                          "LEVEL_INFO";

    // Component Name
    public static final String COMPONENT =
                                         "COMPONENT";

    // Error Level
    public static final String LEVEL_ERROR =
                                           "LEVEL_ERROR";

    // Server Name
    public static final String SERVER =
                                      "SERVER";

    // Debug Level MID
    public static final String LEVEL_DEBUG_MID =
                                               "LEVEL_DEBUG_MID";

    // Time
    public static final String TIME =
                                    "TIME";

    // All Level
    public static final String LEVEL_ALL =
                                         "LEVEL_ALL";

    // Date
    public static final String DATE =
                                    "DATE";

    // Product Name
    public static final String PRODUCT =
                                       "PRODUCT";

    // null object
    public static final String NULL_OBJECT =
                                           "NULL_OBJECT";

    // Serial viewer usage
    public static final String SV_USAGE =
                                        "SV_USAGE";

    // Warning Level
    public static final String LEVEL_WARNING =
                                             "LEVEL_WARNING";

    // Client Name
    public static final String CLIENT =
                                      "CLIENT";

    // Method Name
    public static final String METHOD_NAME =
                                           "METHOD_NAME";

    // Log Off Level
    public static final String LEVEL_OFF =
                                         "LEVEL_OFF";

    // Fatal Level
    public static final String LEVEL_FATAL =
                                           "LEVEL_FATAL";

    // Class Name
    public static final String LOGGING_CLASS =
                                             "LOGGING_CLASS";

    // Debug Level MAX
    public static final String LEVEL_DEBUG_MAX =
                                               "LEVEL_DEBUG_MAX";

    // Organization Name
    public static final String ORGANIZATION =
                                            "ORGANIZATION";

    // Server Socket usage
    public static final String SS_USAGE =
                                        "SS_USAGE";

    /**
     * Each row is {key, text}, and row order has no effect on lookup. The first block holds
     * diagnostic messages, each starting with a CJL code. Braced indices such as {0} and {1} mark
     * arguments that the caller fills in when it formats the text. For example, HANDLER_OK_2 takes
     * the handler name as {0} and the count of discarded events as {1}. When editing, keep the
     * same number and order of indices as the other locale bundles, so the caller's argument order
     * still fits. Rows from THREAD_NAME onward are short labels for level names and field
     * headings, plus usage lines for two command-line tools. The LOG_CMD_* texts end in a newline
     * and LOG_CMD_HELP spans many lines with \n and \t, so that formatting belongs to the text and
     * not to the caller.
     */
    private static final Object CONTENTS[][] = {{"ERR_NO_LISTENERS",
                "CJL0001E Для функции записи в журнал {0} не зарегистрировано ни одного средства приема."},
                                               {"ERR_MISSING_BUNDLE",
                "CJL0002E Не найден файл сообщений {0}. Ключ сообщения - {1} "},
                                               {"ERR_MISSING_BUNDLE_NO_FILE",
                "CJL0003E Не указано имя файла сообщений. Ключ сообщения - {0} "},
                                               {"ERR_MISSING_KEY",
                "CJL0004E Ключ сообщения {0} не найден в файле сообщений {1} "},
                                               {"ERR_MISSING_KEY_NO_FILE",
                "CJL0005E Ключ сообщения {0} не найден в файле сообщений"},
                                               {"ERR_WRITE_MSG",
                "CJL0006E Обработчик {0} не может записать событие журнала."},
                                               {"ERR_READ_EVENTS",
                "CJL0007E Обработчик {0} не может прочитать события журнала из серийного файла {1}."},
                                               {"ERR_OBJ_CREATE",
                "CJL0008E Не удается создать объект {0} "},
                                               {"ERR_QUEUE_FULL",
                "CJL0009E Очередь обработчика {0} переполнена. События журнала отбрасываются."},
                                               {"ERR_QUEUE_SIZE",
                "CJL0010E Минимальный размер очереди равен единице. Запрошенный размер составлял {0}."},
                                               {"ERR_DATA_STORE",
                "CJL0011E В файле {0} найдены следующие неправильные имена ключей:"},
                                               {"HANDLER_OK_0",
                "CJL0012I Обработчик {0} снова свободен. Ни одно событие не было отброшено."},
                                               {"HANDLER_OK_1",
                "CJL0013E Обработчик {0} снова свободен. Одно событие было отброшено."},
                                               {"HANDLER_OK_2",
                "CJL0014E Обработчик {0} снова свободен. Число отброшенных событий: {1}."},
                                               {"ERR_OBJECT_NAME",
                "CJL0015E У объекта, запрашиваемого у диспетчера журналов (Log Manager), должно быть имя."},
                                               {"ERR_NO_DATA_STORE",
                "CJL0016E Диспетчер журналов (Log Manager) не может создать запрошенный объект, поскольку нет никаких данных о свойствах конфигурации."},
                                               {"ERR_MISSING_CLASS_NAME",
                "CJL0017E Диспетчер журналов (Log Manager) не может создать объект {0} без имени класса."},
                                               {"ERR_LOG_CMD_PROTOCOL",
                "CJL0018E Произошла ошибка протокола при передаче команды серверу команд журнала (Log Command Server). Ожидалась команда {0}. Поступила команда {1}."},
                                               {"ERR_NULL_PARM",
                "CJL0019E Нулевой параметр, переданный методу {0}, игнорируется."},
                                               {"ERR_BAD_PARM",
                "CJL0020E Неправильный параметр {0}, переданный методу {1}, игнорируется."},
                                               {"START_SERVER",
                "CJL0021I Запускается сервер гнезд (Socket Server) на порту {0}."},
                                               {"OUTPUT_TO_FILE",
                "CJL0022I Вывод направляется в файл {0}."},
                                               {"CONNECTION_OPENED",
                "CJL0023I Установлено соединение с клиентом {0} в {1}."},
                                               {"CONNECTION_CLOSED",
                "CJL0024I Соединение с клиентом {0} закрыто в {1}."},
                                               {"LOG_CMD_EMPTY",
                "CJL0025I Отсутствует конфигурация для узла {0}.\n"},
                                               {"LOG_CMD_INVALID",
                "CJL0026E Команда {0} - неправильная.\n"},
                                               {"LOG_CMD_NO_KIDS",
                "CJL0027I У узла конфигурации {0} нет дочерних элементов.\n"},
                                               {"LOG_CMD_NO_CFG",
                "CJL0028I Узел конфигурации {0} не существует.\n"},
                                               {"LOG_CMD_NO_KEY",
                "CJL0029I Узел конфигурации {0} не содержит ключа {1}.\n"},
                                               {"RETRY_ATTEMPT",
                "CJL0030W Обработчик {0} производит повторную попытку..."},
                                               {"RETRY_SUCCEEDED",
                "CJL0031I Повторная попытка завершилась успешно."},
                                               {"RETRY_FAILED",
                "CJL0032E Повторная попытка завершилась неудачно. Одно событие журнала было отброшено."},
                                               {"BACKUP_ATTEMPT",
                "CJL0033W Обработчик {0} производит запись в резервный файл..."},
                                               {"ERR_WRITE_BACKUP",
                "CJL0034E Невозможно произвести запись в резервный файл {0} обработчика {1}. События журнала отбрасываются."},
                                               {"ERR_READ_BACKUP",
                "CJL0035E Невозможно прочитать резервный файл {0} обработчика {1}. События журнала отбрасываются."},
                                               {"ERR_BACKUP_FULL",
                "CJL0036E Резервный файл {0} обработчика {1} переполнен. События журнала отбрасываются."},
                                               {"LOG_CMD_HELP",
                "CJL0037I       Использование:\n      logCmd - Выводит этот текст справки\n      logCmd -h - Выводит этот текст справки\n      logCmd help - Выводит этот текст справки\n      logCmd list - Выводит список имен всех известных объектов журнала (узлов).\n      logCmd list name - Выводит список имен дочерних объектов узла name\n      logCmd config name - Выводит список свойств для узла name\n      logCmd set name key=value - Задает свойство key для узла name\n      logCmd remove name - Удаляет узел конфигурации name\n      logCmd remove name key - Удаляет свойство key для узла name\n      logCmd dump handler - Записывает дамп буферизованных событий обработчика памяти\n      logCmd save [all] - Сохраняет конфигурацию функции записи журнала в постоянном хранилище\n      Для команды можно добавить следующие опции:\n\t -o порт - Задает порт TCP для взаимодействия с диспетчером журнала\n      \n"},
                                               {"ERR_GETTING_HOSTNAME",
                "CJL0038E Функция PDLogger, {0} не смогла получить имя хоста."},
                                               {"ERR_CMD_SERVER_PORT",
                "CJL0039E Порт TCP/IP, {0}, заданный переменной среды \"jlog.logCmdPort\", не является числовым значением. Диспетчер журнала попытается использовать вместо этого значения номер порта по умолчанию (9992)."},
                                               {"ERR_FILE_NOT_FOUND",
                "CJL0040E Диспетчер журнала не смог загрузить файл свойств {0}."},
                                               {"ERR_HANDLER_NOT_FOUND",
                "CJL0041E Отсутствует узел конфигурации для обработчика с именем {0}. На имеющемся обработчике может производиться только запись дампа."},
                                               {"ERR_BAD_FILENAME",
                "CJL0042E Обработчику файлов {0} не удалось создать выходной файл {1} в каталоге {2}."},
                                               {"ERR_INVALID_PERMISSION",
                "CJL0043E Невозможно создать обработчик {0}: {1} "},
                                               {"THREAD_NAME", "Имя потока:"},
                                               {"LEVEL_DEBUG_MIN",
                "Отладка (Минимальный уровень)"},
                                               {"LEVEL_INFO", "Информация"},
                                               {"COMPONENT", "Компонент:"},
                                               {"LEVEL_ERROR", "Ошибка"},
                                               {"SERVER", "Сервер:"},
                                               {"LEVEL_DEBUG_MID",
                "Отладка (Средний уровень)"},
                                               {"TIME", "Время:"},
                                               {"LEVEL_ALL", "Все"},
                                               {"DATE", "Дата:"},
                                               {"PRODUCT", "Продукт:"},
                                               {"NULL_OBJECT", "(нуль)"},
                                               {"SV_USAGE",
                "Использование: java com.ibm.log.util.SerialViewer [входной_файл] [выходной_файл]"},
                                               {"LEVEL_WARNING", "Предупреждение"},
                                               {"CLIENT", "Клиент:"},
                                               {"METHOD_NAME", "Метод:"},
                                               {"LEVEL_OFF", "Выкл"},
                                               {"LEVEL_FATAL",
                "Невосстановимая"},
                                               {"LOGGING_CLASS", "Класс:"},
                                               {"LEVEL_DEBUG_MAX",
                "Отладка (Максимальный уровень)"},
                                               {"ORGANIZATION", "Организация:"},
                                               {"SS_USAGE",
                "Использование: java com.ibm.log.server.SocketServer [порт] [имя_файла]"}
    };

}
