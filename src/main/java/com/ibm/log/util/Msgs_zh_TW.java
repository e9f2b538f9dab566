/*
 * Supplies the Traditional Chinese (zh_TW) text for the logging toolkit's messages and labels, as
 * a ListResourceBundle. Each public String constant is a lookup key, and getContents hands the
 * framework the static CONTENTS table that pairs each key with its localized text. ResourceBundle
 * lookups then resolve a key through that table. Texts carry numbered placeholders such as {0} and
 * {1}, which the caller fills with arguments by index. The Chinese word order sometimes puts a
 * higher index first.
 */
package com.ibm.log.util;

import java.util.ListResourceBundle;

/**
 * The bundle is selected by the "_zh_TW" suffix of its class name, so renaming or moving the class
 * changes which locale it serves. ListResourceBundle builds its key-to-text table from getContents
 * when the bundle is first used.
 */
public class Msgs_zh_TW extends ListResourceBundle
{
  /**
   * This notice is assembled by compile-time string concatenation. It is not a row of CONTENTS, so
   * a bundle lookup never returns it.
   */
  public final static String COPYRIGHT =
    "Licensed Materials " +
    "Property of Example Vendor " +
    "Logging Toolkit for Java " +
    "Copyright Example Vendor Inc. 2001. " +
    "All Rights Reserved. " +
    "US Government Users Restricted Rights. " +
    "Use, duplication or disclosure restricted " +
    "by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * Holds this class's own fully qualified name, which must stay in step with the package and
   * class declarations above.
   */
  public static final String CLASS_NAME = "com.ibm.log.util.Msgs_zh_TW";

  /**
   * Each key constant's value is its own identifier spelled out, so callers passing the constant
   * and callers passing the literal string reach the same entry. Bundle lookups compare keys by
   * string equality, so a typo in either the value or the CONTENTS row makes that message
   * unfindable.
   */
  public static final  String ERR_NO_LISTENERS = "ERR_NO_LISTENERS";
  public static final  String ERR_MISSING_BUNDLE = "ERR_MISSING_BUNDLE";
  public static final  String ERR_MISSING_BUNDLE_NO_FILE = "ERR_MISSING_BUNDLE_NO_FILE";
  public static final  String ERR_MISSING_KEY = "ERR_MISSING_KEY";
  public static final  String ERR_MISSING_KEY_NO_FILE = "ERR_MISSING_KEY_NO_FILE";
  public static final  String ERR_WRITE_MSG = "ERR_WRITE_MSG";
  public static final  String ERR_READ_EVENTS = "ERR_READ_EVENTS";
  public static final  String ERR_OBJ_CREATE = "ERR_OBJ_CREATE";
  public static final  String ERR_QUEUE_FULL = "ERR_QUEUE_FULL";
  public static final  String ERR_QUEUE_SIZE = "ERR_QUEUE_SIZE";
  public static final  String ERR_DATA_STORE = "ERR_DATA_STORE";

  /**
   * These three keys cover zero, one and several discarded events for a reusable handler. Only the
   * last text takes the count, as {1}. The first is informational and the other two are errors.
   */
  public static final  String HANDLER_OK_0  = "HANDLER_OK_0";
  public static final  String HANDLER_OK_1  = "HANDLER_OK_1";
  public static final  String HANDLER_OK_2  = "HANDLER_OK_2";

  public static final  String ERR_OBJECT_NAME = "ERR_OBJECT_NAME";
  public static final  String ERR_NO_DATA_STORE = "ERR_NO_DATA_STORE";
  public static final  String ERR_MISSING_CLASS_NAME = "ERR_MISSING_CLASS_NAME";
  public static final  String ERR_LOG_CMD_PROTOCOL = "ERR_LOG_CMD_PROTOCOL";
  public static final  String ERR_NULL_PARM = "ERR_NULL_PARM";
  public static final  String ERR_BAD_PARM = "ERR_BAD_PARM";
  public static final  String START_SERVER = "START_SERVER";
  public static final  String OUTPUT_TO_FILE = "OUTPUT_TO_FILE";
  public static final  String CONNECTION_OPENED = "CONNECTION_OPENED";
  public static final  String CONNECTION_CLOSED = "CONNECTION_CLOSED";
  public static final  String LOG_CMD_EMPTY = "LOG_CMD_EMPTY";
  public static final  String LOG_CMD_INVALID = "LOG_CMD_INVALID";
  public static final  String LOG_CMD_NO_KIDS = "LOG_CMD_NO_KIDS";
  public static final  String LOG_CMD_NO_CFG = "LOG_CMD_NO_CFG";
  public static final  String LOG_CMD_NO_KEY = "LOG_CMD_NO_KEY";

  /**
   * Keys from here to LOG_CMD_HELP cover retry and backup of a handler's output and the
   * command-line help text. The backup error texts place the file name {0} after the handler name
   * {1} in the sentence.
   */
  public static final  String RETRY_ATTEMPT = "RETRY_ATTEMPT";
  public static final  String RETRY_SUCCEEDED = "RETRY_SUCCEEDED";
  public static final  String RETRY_FAILED = "RETRY_FAILED";
  public static final  String BACKUP_ATTEMPT = "BACKUP_ATTEMPT";
  public static final  String ERR_WRITE_BACKUP = "ERR_WRITE_BACKUP";
  public static final  String ERR_READ_BACKUP = "ERR_READ_BACKUP";
  public static final  String ERR_BACKUP_FULL = "ERR_BACKUP_FULL";
  public static final  String LOG_CMD_HELP = "LOG_CMD_HELP";

  public static final  String ERR_GETTING_HOSTNAME = "ERR_GETTING_HOSTNAME";
  public static final  String ERR_CMD_SERVER_PORT = "ERR_CMD_SERVER_PORT";
  public static final  String ERR_FILE_NOT_FOUND = "ERR_FILE_NOT_FOUND";
  public static final  String ERR_HANDLER_NOT_FOUND = "ERR_HANDLER_NOT_FOUND";
  public static final  String ERR_BAD_FILENAME = "ERR_BAD_FILENAME";
  public static final  String ERR_INVALID_PERMISSION = "ERR_INVALID_PERMISSION";
  public static final  String ERR_PORT_IN_USE = "ERR_PORT_IN_USE";
  public static final  String WARN_ENCODING_UNSUPPORTED = "WARN_ENCODING_UNSUPPORTED";
  public static final  String ERR_LOCALHOST_CMD_SOCKET = "ERR_LOCALHOST_CMD_SOCKET";
  public static final  String WARN_CFG_NOT_MERGED = "WARN_CFG_NOT_MERGED";

  /**
   * From here on the keys map to short labels and level names rather than numbered messages. Their
   * texts have no CJL identifier prefix, and the field labels end in a full-width colon so a value
   * can follow directly.
   */
  public static final  String THREAD_NAME = "THREAD_NAME";
  public static final  String LEVEL_DEBUG_MIN = "LEVEL_DEBUG_MIN";
  public static final  String LEVEL_INFO = "LEVEL_INFO";
  public static final  String COMPONENT = "COMPONENT";
  public static final  String LEVEL_ERROR = "LEVEL_ERROR";
  public static final  String SERVER = "SERVER";
  public static final  String LEVEL_DEBUG_MID = "LEVEL_DEBUG_MID";
  public static final  String TIME = "TIME";
  public static final  String LEVEL_ALL = "LEVEL_ALL";
  public static final  String DATE = "DATE";
  public static final  String PRODUCT = "PRODUCT";
  public static final  String NULL_OBJECT = "NULL_OBJECT";
  public static final  String SV_USAGE = "SV_USAGE";
  public static final  String LEVEL_WARNING = "LEVEL_WARNING";
  public static final  String CLIENT = "CLIENT";
  public static final  String METHOD_NAME = "METHOD_NAME";
  public static final  String LEVEL_OFF = "LEVEL_OFF";
  public static final  String LEVEL_FATAL = "LEVEL_FATAL";
  public static final  String LOGGING_CLASS = "LOGGING_CLASS";
  public static final  String LEVEL_DEBUG_MAX = "LEVEL_DEBUG_MAX";
  public static final  String ORGANIZATION = "ORGANIZATION";
  public static final  String SS_USAGE = "SS_USAGE";

  /**
   * Returns the shared static array itself rather than a copy. Every bundle instance and every
   * call therefore sees the same rows.
   */
  public Object[][] getContents()
  {
    return CONTENTS;
  }
  /**
   * Each row is a two-element array of key then text, and every key declared above appears once.
   * Numbered messages begin with an identifier such as CJL0009E. Its last letter follows the key's
   * kind: every ERR_ key ends in E, both WARN_ keys end in W, and RETRY_ATTEMPT and BACKUP_ATTEMPT
   * also end in W. Some texts swap argument order, for example ERR_MISSING_KEY puts {1} (the file)
   * before {0} (the key), while CONNECTION_OPENED puts {1} before {0}. The LOG_CMD_ replies end in
   * a newline. The LOG_CMD_HELP text is joined from many lines, each also ending in a newline, and
   * lists the command forms with their options. ERR_CMD_SERVER_PORT writes its fallback port
   * number directly into the text, so that text must be edited if the number used elsewhere ever
   * changes.
   */
  private static final Object[][] CONTENTS = {
    { ERR_NO_LISTENERS,
        "CJL0001E 無接聽程式向日誌程式 {0} 登錄。"
    },
    { ERR_MISSING_BUNDLE,
        "CJL0002E 找不到訊息檔 {0}。訊息鍵值是 {1} "
    },
    { ERR_MISSING_BUNDLE_NO_FILE,
        "CJL0003E 沒有指定訊息檔的名稱。訊息鍵值是 {0} "
    },
    { ERR_MISSING_KEY,
        "CJL0004E 在訊息檔 {1} 中找不到訊息鍵值 {0} "
    },
    { ERR_MISSING_KEY_NO_FILE,
        "CJL0005E 在訊息檔中找不到訊息鍵值 {0} "
    },
    { ERR_WRITE_MSG,
        "CJL0006E 處理程式 {0} 無法寫入日誌事件。"
    },
    { ERR_READ_EVENTS,
        "CJL0007E 處理程式 {0} 無法從序列檔 {1} 讀取日誌事件。"
    },
    { ERR_OBJ_CREATE,
        "CJL0008E 無法建立物件 {0} "
    },
    { ERR_QUEUE_FULL,
        "CJL0009E 處理程式 {0} 的佇列已滿。 已捨棄日誌事件。"
    },
    { ERR_QUEUE_SIZE,
        "CJL0010E 最小佇列大小是 1。要求的大小是 {0}。"
    },
    { ERR_DATA_STORE,
        "CJL0011E 在 {0} 中找到下列無效鍵值名稱："
    },
    { HANDLER_OK_0,
        "CJL0012I 可以重新使用處理程式 {0}。沒有捨棄任何事件。"
    },
    { HANDLER_OK_1,
        "CJL0013E 可以重新使用處理程式 {0}。捨棄一個事件。"
    },
    { HANDLER_OK_2,
        "CJL0014E 可以重新使用處理程式 {0}。捨棄 {1} 個事件。"
    },
    { ERR_OBJECT_NAME,
        "CJL0015E 從「日誌管理程式」要求的物件必須有名稱。"
    },
    { ERR_NO_DATA_STORE,
        "CJL0016E 「日誌管理程式」無法建立要求的物件，因為沒有配置性質資料。"
    },
    { ERR_MISSING_CLASS_NAME,
        "CJL0017E 若沒有類別名稱，「日誌管理程式」便無法建立物件 {0}。"
    },
    { ERR_LOG_CMD_PROTOCOL,
        "CJL0018E 傳送指令到「日誌指令伺服器」時發生通訊協定錯誤。 預期的指令是 {0}。 收到的指令是 {1}。"
    },
    { ERR_NULL_PARM,
        "CJL0019E 忽略傳送到 {0} 的空值參數。"
    },
    { ERR_BAD_PARM,
        "CJL0020E 無效參數 {0} 已傳送到 {1}，已忽略此參數。"
    },
    { START_SERVER,
        "CJL0021I 在埠 {0} 上啟動「Socket 伺服器」。"
    },
    { OUTPUT_TO_FILE,
        "CJL0022I 傳送輸出到 {0} 檔。"
    },
    { CONNECTION_OPENED,
        "CJL0023I 在 {1} 建立與 {0} 的連線。"
    },
    { CONNECTION_CLOSED,
        "CJL0024I 在 {1} 結束與 {0} 的連線。"
    },
    { LOG_CMD_EMPTY,
        "CJL0025I 沒有節點 {0} 的配置。\n"
    },
    { LOG_CMD_INVALID,
        "CJL0026E 指令 {0} 無效。\n"
    },
    { LOG_CMD_NO_KIDS,
        "CJL0027I 配置節點 {0} 沒有子節點。\n"
    },
    { LOG_CMD_NO_CFG,
        "CJL0028I 配置節點 {0} 不存在。\n"
    },
    { LOG_CMD_NO_KEY,
        "CJL0029I 配置節點 {0} 沒有包含鍵值 {1}。\n"
    },
    { RETRY_ATTEMPT,
        "CJL0030W 處理程式 {0} 正在重試..."
    },
    { RETRY_SUCCEEDED,
        "CJL0031I 重試成功。"
    },
    { RETRY_FAILED,
        "CJL0032E 重試失敗。捨棄一個日誌事件。"
    },
    { BACKUP_ATTEMPT,
        "CJL0033W 處理程式 {0} 正在執行備份..."
    },
    { ERR_WRITE_BACKUP,
        "CJL0034E 無法寫入處理程式 {1} 的備份檔 {0}。 捨棄日誌事件。"
    },
    { ERR_READ_BACKUP,
        "CJL0035E 無法讀取處理程式 {1} 的備份檔 {0}。 沒有回復日誌事件。"
    },
    { ERR_BACKUP_FULL,
        "CJL0036E 處理程式 {1} 的備份檔 {0} 已滿。 捨棄日誌事件。"
    },
    { LOG_CMD_HELP,
        "CJL0037I       用法：\n" +
	"      logCmd - 顯示此說明文字\n" +
	"      logCmd -h - 顯示此說明文字\n" +
	"      logCmd help - 顯示此說明文字\n" +
	"      logCmd list - 列出所有已知記載物件 (節點) 的名稱。\n" +
	"      logCmd list name - 列出節點  name 的子節點名稱\n" +
	"      logCmd config name - 列出節點 name 的性質\n" +
	"      logCmd set name key=value - 設定節點 name 的性質 key\n" +
	"      logCmd remove name - 移除配置節點 name\n" +
	"      logCmd remove name key - 從節點 name 移除性質 key\n" +
	"      logCmd dump handler - 傾出記憶體型處理程式的緩衝事件\n" +
	"      logCmd save [all] - 將記載配置儲存到持續儲存庫\n" +
	"      下列選項可新增至指令：\n" +
	"         -o port - 選取用來與「日誌管理程式」通訊的 TCP 埠。\n" +
	"      \n"
    },
    { ERR_GETTING_HOSTNAME,
        "CJL0038E PDLogger {0} 無法取得主機名稱。"
    },
    { ERR_CMD_SERVER_PORT,
        "CJL0039E 　環境變數 \"jlog.logCmdPort\" 指定的 TCP/IP 埠 {0} 不是數值。 「日誌管理程式」將嘗試使用預設埠號 9992 來代替。"
    },
    { ERR_FILE_NOT_FOUND,
        "CJL0040E 「日誌管理程式」無法載入性質檔 {0}。"
    },
    { ERR_HANDLER_NOT_FOUND,
        "CJL0041E 沒有名為 {0} 的處理程式之配置節點。只能傾出現有的處理程式。"
    },
    { ERR_BAD_FILENAME,
        "CJL0042E 檔案處理程式 {0} 無法在目錄 {2} 中 使用名稱 {1} 來建立輸出檔。"
    },
    { ERR_INVALID_PERMISSION,
        "CJL0043E 無法建立處理程式 {0}：{1} "
    },
    { ERR_PORT_IN_USE,
        "CJL0044E 已在使用 TCP/IP 埠 {0}。 「日誌管理程式」無法啟動日誌指令伺服器。"
    },
    { WARN_ENCODING_UNSUPPORTED,
        "CJL0045W Java 執行期環境不支援編碼 {0}。 主控台處理程式將使用預設編碼。"
    },
    { ERR_LOCALHOST_CMD_SOCKET,
        "CJL0046E 無法啟動「日誌指令伺服器」，因為沒有設定或無法判定本端主機的 TCP/IP 位址。"
    },
    { WARN_CFG_NOT_MERGED,
        "CJL0047W 已在現行日誌管理程式中設定記載物件 {0} 的配置性質。前一個配置仍然有效。"
    },
    { THREAD_NAME,
        "執行緒名稱："
    },
    { LEVEL_DEBUG_MIN,
        "除錯 (最小)"
    },
    { LEVEL_INFO,
        "資訊"
    },
    { COMPONENT,
        "元件："
    },
    { LEVEL_ERROR,
        "錯誤"
    },
    { SERVER,
        "伺服器："
    },
    { LEVEL_DEBUG_MID,
        "除錯 (中等)"
    },
    { TIME,
        "時間："
    },
    { LEVEL_ALL,
        "全部"
    },
    { DATE,
        "日期："
    },
    { PRODUCT,
        "產品："
    },
    { NULL_OBJECT,
        "(空值)"
    },
    { SV_USAGE,
        "用法：java com.ibm.log.util.SerialViewer [inFile] [outFile]"
    },
    { LEVEL_WARNING,
        "警告"
    },
    { CLIENT,
        "用戶端："
    },
    { METHOD_NAME,
        "方法："
    },
    { LEVEL_OFF,
        "關閉"
    },
    { LEVEL_FATAL,
        "危險"
    },
    { LOGGING_CLASS,
        "類別："
    },
    { LEVEL_DEBUG_MAX,
        "除錯 (最大)"
    },
    { ORGANIZATION,
        "組織："
    },
    { SS_USAGE,
        "用法：java com.ibm.log.server.SocketServer [port] [fileName]"
    }
  };
}
