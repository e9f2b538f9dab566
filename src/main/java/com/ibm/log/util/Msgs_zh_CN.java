/*
 * Supplies the Simplified Chinese text for the logging toolkit's messages through the standard
 * ResourceBundle lookup. Public string constants act as lookup keys, and the CONTENTS table pairs
 * each key with its localized text. ResourceBundle reads the table through getContents and answers
 * getString calls from it. A caller passes one of these constants and gets back the text, then
 * fills placeholders such as {0} itself. The entries are of two kinds: numbered diagnostic
 * messages, and short labels such as level names and field captions.
 */
package com.ibm.log.util;

import java.util.ListResourceBundle;

/**
 * This class bundles the logging toolkit's internal messages
 * in Simplified Chinese.  Each entry maps a message key to its
 * localized text; keys are exposed as constants of this class.
 */

public class Msgs_zh_CN extends ListResourceBundle {

    /**
     * Not a lookup key, because no row in CONTENTS uses it, so a getString call with this value
     * does not return this notice.
     */
    public static final String COPYRIGHT = "Licensed Materials Property of Example Corp Logging Toolkit for Java Copyright Example Corp. 2001. All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    /**
     * Equals the fully qualified name of this class and is not a key either. If the class is
     * renamed or moved, this string has to be updated by hand.
     */
    public static final String CLASS_NAME = "com.ibm.log.util.Msgs_zh_CN";

    /**
     * Each key constant's value is exactly its own name. A key must match the first element of a
     * row in CONTENTS. Otherwise a getString call with that key falls back to a parent bundle, or
     * throws MissingResourceException when no bundle has it.
     */
    public static final String ERR_NO_LISTENERS          = "ERR_NO_LISTENERS";
    public static final String ERR_MISSING_BUNDLE        = "ERR_MISSING_BUNDLE";
    public static final String ERR_MISSING_BUNDLE_NO_FILE= "ERR_MISSING_BUNDLE_NO_FILE";
    public static final String ERR_MISSING_KEY           = "ERR_MISSING_KEY";
    public static final String ERR_MISSING_KEY_NO_FILE   = "ERR_MISSING_KEY_NO_FILE";
    public static final String ERR_WRITE_MSG             = "ERR_WRITE_MSG";
    public static final String ERR_READ_EVENTS           = "ERR_READ_EVENTS";
    public static final String ERR_OBJ_CREATE            = "ERR_OBJ_CREATE";
    public static final String ERR_QUEUE_FULL            = "ERR_QUEUE_FULL";
    /**
     * The text for this key states the minimum queue size of 1 and shows the rejected size in {0}.
     * For example, a request of 0 produces text ending in "请求的大小为 0。".
     */
    public static final String ERR_QUEUE_SIZE            = "ERR_QUEUE_SIZE";

    public static final String ERR_DATA_STORE            = "ERR_DATA_STORE";
    /**
     * These three keys are variants of one message, split by how many events were dropped:
     * HANDLER_OK_0 means none, HANDLER_OK_1 means one, and HANDLER_OK_2 means the count passed in
     * {1}. The handler name is {0} in all three.
     */
    public static final String HANDLER_OK_0              = "HANDLER_OK_0";
    public static final String HANDLER_OK_1              = "HANDLER_OK_1";
    public static final String HANDLER_OK_2              = "HANDLER_OK_2";

    /**
     * These messages concern object creation in the log manager. Only ERR_MISSING_CLASS_NAME takes
     * an argument, the object name in {0}.
     */
    public static final String ERR_OBJECT_NAME           = "ERR_OBJECT_NAME";
    public static final String ERR_NO_DATA_STORE         = "ERR_NO_DATA_STORE";
    public static final String ERR_MISSING_CLASS_NAME    = "ERR_MISSING_CLASS_NAME";

    /**
     * The placeholder numbers do not follow text order. ERR_BAD_PARM shows {1} before {0}, so
     * argument 0 must be the bad value and argument 1 the place it was passed to.
     * ERR_LOG_CMD_PROTOCOL takes the expected command as {0} and the received one as {1}.
     */
    public static final String ERR_LOG_CMD_PROTOCOL      = "ERR_LOG_CMD_PROTOCOL";
    public static final String ERR_NULL_PARM             = "ERR_NULL_PARM";
    public static final String ERR_BAD_PARM              = "ERR_BAD_PARM";

    /**
     * CONNECTION_OPENED also puts {1} ahead of {0}. The peer goes in {0} and the second value in
     * {1}, and CONNECTION_CLOSED uses the same order.
     */
    public static final String START_SERVER              = "START_SERVER";
    public static final String OUTPUT_TO_FILE            = "OUTPUT_TO_FILE";
    public static final String CONNECTION_OPENED         = "CONNECTION_OPENED";
    public static final String CONNECTION_CLOSED         = "CONNECTION_CLOSED";

    /**
     * Unlike most other messages, every LOG_CMD_* text here ends with a newline. A caller writing
     * them out therefore needs no extra line break.
     */
    public static final String LOG_CMD_EMPTY             = "LOG_CMD_EMPTY";
    public static final String LOG_CMD_INVALID           = "LOG_CMD_INVALID";
    public static final String LOG_CMD_NO_KIDS           = "LOG_CMD_NO_KIDS";
    public static final String LOG_CMD_NO_CFG            = "LOG_CMD_NO_CFG";
    public static final String LOG_CMD_NO_KEY            = "LOG_CMD_NO_KEY";

    /**
     * The backup messages take the backup file as {0} and the handler as {1}. That is the reverse
     * of the handler-first order used by RETRY_ATTEMPT and BACKUP_ATTEMPT.
     */
    public static final String RETRY_ATTEMPT             = "RETRY_ATTEMPT";
    public static final String RETRY_SUCCEEDED           = "RETRY_SUCCEEDED";
    public static final String RETRY_FAILED              = "RETRY_FAILED";
    public static final String BACKUP_ATTEMPT            = "BACKUP_ATTEMPT";
    public static final String ERR_WRITE_BACKUP          = "ERR_WRITE_BACKUP";
    public static final String ERR_READ_BACKUP           = "ERR_READ_BACKUP";
    public static final String ERR_BACKUP_FULL           = "ERR_BACKUP_FULL";

    /**
     * The text for LOG_CMD_HELP is one multi-line constant joined with +. Each usage line ends in
     * a newline and the text closes with an indented blank line.
     */
    public static final String LOG_CMD_HELP              = "LOG_CMD_HELP";
    public static final String ERR_GETTING_HOSTNAME      = "ERR_GETTING_HOSTNAME";
    /**
     * The text for this key names the jlog.logCmdPort setting and the port 9992. Both are only
     * words in the message, so a change to the real default elsewhere leaves this text stale.
     */
    public static final String ERR_CMD_SERVER_PORT       = "ERR_CMD_SERVER_PORT";

    public static final String ERR_FILE_NOT_FOUND        = "ERR_FILE_NOT_FOUND";
    public static final String ERR_HANDLER_NOT_FOUND     = "ERR_HANDLER_NOT_FOUND";
    /**
     * The text for ERR_BAD_FILENAME shows the directory ({2}) before the file name ({1}), with the
     * handler in {0}. A caller has to supply all three arguments in that numbered order.
     */
    public static final String ERR_BAD_FILENAME          = "ERR_BAD_FILENAME";
    public static final String ERR_INVALID_PERMISSION    = "ERR_INVALID_PERMISSION";
    public static final String ERR_PORT_IN_USE           = "ERR_PORT_IN_USE";
    public static final String WARN_ENCODING_UNSUPPORTED = "WARN_ENCODING_UNSUPPORTED";
    public static final String ERR_LOCALHOST_CMD_SOCKET  = "ERR_LOCALHOST_CMD_SOCKET";
    public static final String WARN_CFG_NOT_MERGED       = "WARN_CFG_NOT_MERGED";

    /**
     * From here on, keys map to plain labels without a message ID. Field captions end with a
     * full-width colon, and LEVEL_* keys give level names.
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

    public static final String NULL_OBJECT = "NULL_OBJECT";

    /**
     * The usage texts for SV_USAGE and SS_USAGE embed fully qualified class names of command-line
     * programs. If those classes move, the text must be updated by hand.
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
     * Returns the static table itself, not a copy. ResourceBundle reads it when building its
     * lookup, and a null key or value in any row makes that step throw NullPointerException.
     */
    public Object[][] getContents() { return CONTENTS; }

    /**
     * Each row is a two-element {key, text} pair, and row order does not affect lookup. The
     * numbered messages run CJL0001 through CJL0047 in row order, so a new message would take the
     * next free number.
     */
    private static final Object CONTENTS[][] =
    {
        { ERR_NO_LISTENERS, "CJL0001E 没有侦听器注册到记录器 {0}。" },

        { ERR_MISSING_BUNDLE, "CJL0002E 消息文件 {0} 未找到。消息键为 {1} " },

        { ERR_MISSING_BUNDLE_NO_FILE, "CJL0003E 没有为消息文件指定名称。消息键为 {0} " },

        { ERR_MISSING_KEY, "CJL0004E 消息键 {0} 未在消息文件 {1} 中找到" },

        { ERR_MISSING_KEY_NO_FILE, "CJL0005E 消息键 {0} 未在消息文件中找到" },

        { ERR_WRITE_MSG, "CJL0006E 处理程序 {0} 不能写入日志事件。" },

        { ERR_READ_EVENTS, "CJL0007E 处理程序 {0} 无法从连续文件 {1} 读取日志事件。" },

        { ERR_OBJ_CREATE,  "CJL0008E 无法创建对象 {0} " },

        { ERR_QUEUE_FULL, "CJL0009E 处理程序 {0} 的队列已满。正在废弃日志事件。" },

        { ERR_QUEUE_SIZE, "CJL0010E 最小队列大小为 1。请求的大小为 {0}。" },

        { ERR_DATA_STORE, "CJL0011E 在 {0} 中找到了以下无效键名：" },

        { HANDLER_OK_0, "CJL0012I 处理程序 {0} 再次可用。无事件废弃。" },

        { HANDLER_OK_1, "CJL0013E 处理程序 {0} 再次可用。废弃了一个事件。" },

        { HANDLER_OK_2, "CJL0014E 处理程序 {0} 再次可用。废弃了 {1} 个事件。" },

        { ERR_OBJECT_NAME, "CJL0015E 从日志管理器请求的对象必须具有名称。" },

        { ERR_NO_DATA_STORE, "CJL0016E 日志管理器无法创建请求的对象，因为不存在配置属性数据。" },

        { ERR_MISSING_CLASS_NAME, "CJL0017E 日志管理器无法创建无类名的对象 {0}。" },

        { ERR_LOG_CMD_PROTOCOL,
          "CJL0018E 将命令发送至日志命令服务器时发生了协议错误。 " +
          "预期的命令为 {0}。 接收命令为 {1}。" },

        { ERR_NULL_PARM, "CJL0019E 忽略了传递到 {0} 的空参数。" },

        { ERR_BAD_PARM, "CJL0020E 忽略了传递到 {1} 的无效参数 {0}。" },

        { START_SERVER, "CJL0021I 正在端口 {0} 上启动套接字服务器。" },

        { OUTPUT_TO_FILE, "CJL0022I 发送输出到文件 {0}。" },

        { CONNECTION_OPENED, "CJL0023I 在 {1} 建立了与 {0} 的连接。" },

        { CONNECTION_CLOSED, "CJL0024I 来自 {0} 的连接在 {1} 关闭。" },

        { LOG_CMD_EMPTY, "CJL0025I 不存在节点 {0} 的配置。\n" },

        { LOG_CMD_INVALID, "CJL0026E 命令 {0} 无效。\n" },

        { LOG_CMD_NO_KIDS, "CJL0027I 配置节点 {0} 没有子节点。\n" },

        { LOG_CMD_NO_CFG, "CJL0028I 配置节点 {0} 不存在。\n" },

        { LOG_CMD_NO_KEY, "CJL0029I 配置节点 {0} 不包含键 {1}。\n" },

        { RETRY_ATTEMPT, "CJL0030W 处理程序 {0} 正在重试..." },
        
        { RETRY_SUCCEEDED, "CJL0031I 重试成功。" },

        { RETRY_FAILED, "CJL0032E 重试失败。废弃了一个日志事件。" },
        
        { BACKUP_ATTEMPT, "CJL0033W 处理程序 {0} 正在执行备份..." },
        
        { ERR_WRITE_BACKUP,
          "CJL0034E 无法写入到处理程序 {1} 的备份文件 {0}。正在废弃日志事件。" },

        { ERR_READ_BACKUP,
          "CJL0035E 无法读取处理程序 {1} 的备份文件 {0}。未恢复日志事件。" },
        
        { ERR_BACKUP_FULL,
          "CJL0036E 处理程序 {1} 的备份文件 {0} 已满。正在废弃日志事件。" },

        { LOG_CMD_HELP,
          "CJL0037I       用法：\n" +
          "      logCmd － 显示该帮助文本\n" +
          "      logCmd -h － 显示该帮助文本\n" +
          "      logCmd help － 显示该帮助文本\n" +
          "      logCmd list － 列出所有已知日志记录对象（节点）的名称。\n" +
          "      logCmd list name － 列出节点“name”子节点的名称\n" +
          "      logCmd config name － 列出节点“name”的属性\n" +
          "      logCmd set name key=value － 设置节点“name”的属性“key”\n" +
          "      logCmd remove name － 除去配置节点“name”\n" +
          "      logCmd remove name key － 从节点“name”除去属性“key”\n" +
          "      logCmd dump handler － 转储基于内存的处理程序的已缓冲事件\n" +
          "      logCmd save [all] － 将日志记录配置保存到持久存储器中\n" +
          "      可将以下选项添加至此命令：\n" +
          "         -o port － 选择用来与日志管理器通信的 TCP 端口\n" +
          "      \n"},
          
        { ERR_GETTING_HOSTNAME,
          "CJL0038E PDLogger {0} 无法获取主机名。" },
        
        { ERR_CMD_SERVER_PORT,
          "CJL0039E 由环境变量 \"jlog.logCmdPort\"指定的 TCP/IP 端口 {0} 不是数字值。" +
          "相反，日志管理器将尝试使用缺省端口号 9992。" },
          
        { ERR_FILE_NOT_FOUND,
          "CJL0040E 日志管理器无法装入属性文件 {0}。" },
          
        { ERR_HANDLER_NOT_FOUND,
          "CJL0041E 名为 {0} 的处理程序的配置节点不存在。转储仅在现有处理程序上发生。" },
          
        { ERR_BAD_FILENAME,
          "CJL0042E 文件处理程序 {0} 无法在目录 {2} 中创建名为 {1} 的输出文件。" },
          
        { ERR_INVALID_PERMISSION,
          "CJL0043E 无法创建处理程序 {0}： {1} " },
          
        { ERR_PORT_IN_USE,
          "CJL0044E TCP/IP 端口 {0} 已在使用。日志管理器无法启动日志命令服务器。" },
          
        { WARN_ENCODING_UNSUPPORTED,
          "CJL0045W Java 运行时环境不支持编码 {0}。 " +
          "相反，控制台处理程序将使用缺省编码。" },
          
        { ERR_LOCALHOST_CMD_SOCKET,
          "CJL0046E 无法启动日志命令服务器，因为未设置或无法确定本地主机 TCP/IP 地址。" },
          
        { WARN_CFG_NOT_MERGED,
          "CJL0047W 已在当前日志管理器中对日志记录对象 {0} 设置了配置属性。 " +
          "以前的配置将仍然有效。" },

        { THREAD_NAME, "线程名称：" },
        
        { LEVEL_DEBUG_MIN, "调试（最小）" },

        { LEVEL_INFO, "信息" },

        { COMPONENT, "组件：" },

        { LEVEL_ERROR, "错误" },

        { SERVER, "服务器：" },

        { LEVEL_DEBUG_MID, "调试（中等）" },

        { TIME, "时间：" },

        { LEVEL_ALL, "全部" },

        { DATE, "日期：" },

        { PRODUCT, "产品：" },

        { NULL_OBJECT, "（空）" },

        { SV_USAGE, "用法：java com.ibm.log.util.SerialViewer [inFile] [outFile]" },

        { LEVEL_WARNING, "警告" },

        { CLIENT, "客户机：" },

        { METHOD_NAME, "方法：" },

        { LEVEL_OFF, "关闭" },

        { LEVEL_FATAL, "致命" },

        { LOGGING_CLASS, "类：" },

        { LEVEL_DEBUG_MAX, "调试（最大）" },

        { ORGANIZATION, "组织：" },

        { SS_USAGE, "用法：java com.ibm.log.server.SocketServer [port] [fileName]" }

    };

}  // class Msgs_zh_CN

//----------------------------------------------------------------------------
// end of Msgs_zh_CN.java
//----------------------------------------------------------------------------
