package com.ibm.log.util;

import java.util.ListResourceBundle;

/**
 *  日本語メッセージのリソース・バンドル
 */
public class Msgs_ja extends java.util.ListResourceBundle {

	public static final String COPYRIGHT = "Licensed Materials Property of " +
		"IBM " +
		"Logging Toolkit for Java " +
		"Copyright IBM Corp. 2001." +
		" All Rights Reserved." +
		" US Government Users Restricted Rights. Use, duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	@Override
	public Object[][] getContents() {
		return CONTENTS;
	}

	/**
	 * The class name
	 * 
	 */
	public static final String CLASS_NAME = "com.ibm.log.util.Msgs_ja";

	// key names
	/**
	 * The message key for when no listeners are registered with the logger.
	 *
	 */
	public static final String ERR_NO_LISTENERS = "ERR_NO_LISTENERS";
	
	/**
	 * The message key when the named message file for a
	 * {@link ListResourceBundle} cannot be found.
	 *
	 */
    public static final String ERR_MISSING_BUNDLE = "ERR_MISSING_BUNDLE";
	
	/**
	 * The message key when no name has been given for the message file.
	 * 
	 */
	public static final String ERR_MISSING_BUNDLE_NO_FILE =
		"ERR_MISSING_BUNDLE_NO_FILE";
	
	/**
	 * The message key when no matching entry is found for the requested
	 * message key.
	 * 
	 */
	public static final String ERR_MISSING_KEY = "ERR_MISSING_KEY";
	
	/**
	 * The message key when no matching entry is found for the requested
	 * message key and no message file is named.
	 * 
	 */
    public static final String ERR_MISSING_KEY_NO_FILE =
            "ERR_MISSING_KEY_NO_FILE";
	
	/**
	 * The message key when a handler cannot write a log event.
	 * 
	 */
    public static final String ERR_WRITE_MSG = "ERR_WRITE_MSG";
	 
	/**
	 * The message key when there was a problem reading the events in from
	 * the file.
	 * 
	 */
	public static final String ERR_READ_EVENTS = "ERR_READ_EVENTS";
	
	/**
	 * The message key when unable to instantiate an object somewhere.
	 * 
	 */
    public static final String ERR_OBJ_CREATE = "ERR_OBJ_CREATE";
	
	/**
	 * The message key when a handler has filled up its buffer and has
	 * dropped the incoming data.
	 * 
	 */
	public static final String ERR_QUEUE_FULL = "ERR_QUEUE_FULL";
	
	/**
	 * The message key when an invalid queue size is requested.
	 * 
	 */
	public static final String ERR_QUEUE_SIZE = "ERR_QUEUE_SIZE";

	/**
	 * Error message when invalid key names are found in a data store.
	 * 
	 */
	public static final String ERR_DATA_STORE = "ERR_DATA_STORE";

	/**
	 * Message when a Handler regains its ability to process data and no
	 * events have been discarded.
	 * 
	 */
	public static final String HANDLER_OK_0 = "HANDLER_OK_0";

	/**
	 * Message when a Handler regains its ability to process data and one
	 * event has been discarded.
	 * 
	 */
	public static final String HANDLER_OK_1 = "HANDLER_OK_1";
	
	/**
	 * Message when a Handler regains its ability to process data and some
	 * number of events have been discarded.
	 * 
	 */
	public static final String HANDLER_OK_2 = "HANDLER_OK_2";
	
	/**
	 * Error message when an object requested from the Log Manager has
	 * no name.
	 * 
	 */
	public static final String ERR_OBJECT_NAME = "ERR_OBJECT_NAME";

	/**
	 * Error message when creating a requested object failed due to data
	 * store missing.
	 * 
	 */
	public static final String ERR_NO_DATA_STORE = "ERR_NO_DATA_STORE";

	/**
	 * Error message from Log Manager trying to create an object without a
	 * classname.
	 * 
	 */
	public static final String ERR_MISSING_CLASS_NAME = "ERR_MISSING_CLASS_NAME";

	/**
	 * Error message when there was a protocol error while sending commands
	 * to the log command server.
	 * 
	 */
	public static final String ERR_LOG_CMD_PROTOCOL = "ERR_LOG_CMD_PROTOCOL";

	/**
	 * Error message when there was a null parameter passed.
	 * 
	 */
	public static final String ERR_NULL_PARM = "ERR_NULL_PARM";

	/**
	 * Error message when there was a bad parameter passed.
	 * 
	 */
	public static final String ERR_BAD_PARM = "ERR_BAD_PARM";

	/**
	 * Message that the socket server has started on a specific port.
	 * 
	 */
	public static final String START_SERVER = "START_SERVER";
	
	/**
	 * Message that the socket server is sending output to a file
	 * 
	 */
	public static final String OUTPUT_TO_FILE = "OUTPUT_TO_FILE";
	
	/**
	 * Message that the socket server has established a connection with
	 * a client.
	 * 
	 */
	public static final String CONNECTION_OPENED = "CONNECTION_OPENED";
	
	/**
	 * Message that the socket server has closed a connection with
	 * a client.
	 * 
	 */
	public static final String CONNECTION_CLOSED = "CONNECTION_CLOSED";
	
	/**
	 * Message that a node has no configuration.
	 * 
	 */
	public static final String LOG_CMD_EMPTY = "LOG_CMD_EMPTY";

	/**
	 * Message that a command used does not exist.
	 * 
	 */
	public static final String LOG_CMD_INVALID = "LOG_CMD_INVALID";

	/**
	 * Message that a config node does not have any children.
	 * 
	 */
	public static final String LOG_CMD_NO_KIDS = "LOG_CMD_NO_KIDS";

	/**
	 * Message that a config node does not exist.
	 * 
	 */
	public static final String LOG_CMD_NO_CFG = "LOG_CMD_NO_CFG";

	/**
	 * Message that config node does not contain a certain key.
	 * 
	 */
	public static final String LOG_CMD_NO_KEY = "LOG_CMD_NO_KEY";

	/**
	 * Message that a Handler is being retried.
	 * 
	 */
	public static final String RETRY_ATTEMPT = "RETRY_ATTEMPT";

	/**
	 * Message that a Handler retry succeeded.
	 * 
	 */
	public static final String RETRY_SUCCEEDED = "RETRY_SUCCEEDED";

	/**
	 * Message that a Handler retry failed.
	 * 
     */
    public static final String RETRY_FAILED = "RETRY_FAILED";

    /**
     * Message that a backup event is tried.
     * 
     */
    public static final String BACKUP_ATTEMPT = "BACKUP_ATTEMPT";

    /**
     * Message when a write to backup file fails.
     * 
     */
    public static final String ERR_WRITE_BACKUP = "ERR_WRITE_BACKUP";

    /**
     * Message when a read to backup file fails.
     * 
     */
    public static final String ERR_READ_BACKUP = "ERR_READ_BACKUP";

    /**
     * Message when backup file is full.
     * 
     */
    public static final String ERR_BACKUP_FULL = "ERR_BACKUP_FULL";

    /**
     * logCmd help text.
     * 
     */
    public static final String LOG_CMD_HELP = "LOG_CMD_HELP";

    /**
     * Message that the host name could not be obtained.
     * 
     */
    public static final String ERR_GETTING_HOSTNAME = "ERR_GETTING_HOSTNAME";

    /**
     * Message that the non-numeric port number for logCmd was presented, 
     * so using default port of 9992 instead.
     * 
     */
    public static final String ERR_CMD_SERVER_PORT = "ERR_CMD_SERVER_PORT";

    /**
     * Message that a properties file could not be loaded.
     * 
     */
    public static final String ERR_FILE_NOT_FOUND = "ERR_FILE_NOT_FOUND";

    /**
     * Message that the named handler config node does not exist.  We can
     * only dump existing handlers.
     * 
     */
	public static final String ERR_HANDLER_NOT_FOUND = "ERR_HANDLER_NOT_FOUND";

	/**
	 * Message that a file Handler can not create the named output file
	 * in the given directory.
	 * 
	 */
	public static final String ERR_BAD_FILENAME = "ERR_BAD_FILENAME";

	/**
	 * Message that a Handler could not be created, with the reason.
	 * 
	 */
	public static final String ERR_INVALID_PERMISSION = "ERR_INVALID_PERMISSION";

	/**
	 * Message that the TCP/IP port used by the Log Manager is already
	 * in use.
	 * 
	 */
	public static final String ERR_PORT_IN_USE = "ERR_PORT_IN_USE";

	/**
	 * Message that the Java runtime doesn't support the encoding
	 * scheme {0}.  The ConsoleHandler will revert to using the
	 * default encoding scheme instead.
	 * 
	 */
	public static final String WARN_ENCODING_UNSUPPORTED = 
		"WARN_ENCODING_UNSUPPORTED";

	/**
	 * Message that the TCP/IP address for the local host 
	 * cannot be identified or is not configured.
	 * 
	 */
	public static final String ERR_LOCALHOST_CMD_SOCKET = 
		"ERR_LOCALHOST_CMD_SOCKET";
	
	/**
	 * Message that a config node is being set which already has some
	 * properties set. The previous configuration stays in effect.
	 * 
	 */
	public static final String WARN_CFG_NOT_MERGED = "WARN_CFG_NOT_MERGED";
	
	

	/**
	 * name for the thread
	 * 
	 */
	public static final String THREAD_NAME = "THREAD_NAME";
	/**
	 * Name for the debug minimum level
	 * 
	 */
	public static final String LEVEL_DEBUG_MIN = "LEVEL_DEBUG_MIN";
	/**
	 * Name for the info level
	 * 
	 */
	public static final String LEVEL_INFO = "LEVEL_INFO";
	/**
	 * name for the Component
	 * 
	 */
	public static final String COMPONENT = "COMPONENT";
	/**
	 * name for the Error level
	 * 
	 */
	public static final String LEVEL_ERROR = "LEVEL_ERROR";
	/**
	 * name for Server
	 * 
	 */
	public static final String SERVER = "SERVER";
	/**
	 * name for the Debug level midrange
	 * 
	 */
	public static final String LEVEL_DEBUG_MID = "LEVEL_DEBUG_MID";
	/**
	 * name for time
	 * 
	 */
	public static final String TIME = "TIME";
	/**
	 * name for all
	 * 
	 */
	public static final String LEVEL_ALL = "LEVEL_ALL";
	/**
	 * name for Date
	 * 
	 */
	public static final String DATE = "DATE";
	/**
	 * name for product
	 * 
	 */
	public static final String PRODUCT = "PRODUCT";
	/**
	 * name for null object
	 * 
	 */
	public static final String NULL_OBJECT = "NULL_OBJECT";
	/**
	 * name for usage for serialViewer
	 * 
	 */
	public static final String SV_USAGE = "SV_USAGE";
	/**
	 * name for warning level
	 * 
	 */
	public static final String LEVEL_WARNING = "LEVEL_WARNING";
	/**
	 * name for client
	 * 
	 */
	public static final String CLIENT = "CLIENT";
	/**
	 * name for method
	 * 
	 */
	public static final String METHOD_NAME = "METHOD_NAME";
	/**
	 * name for off level
	 * 
	 */
	public static final String LEVEL_OFF = "LEVEL_OFF";
	/**
	 * name for fatal level
	 * 
	 */
	public static final String LEVEL_FATAL = "LEVEL_FATAL";
	/**
	 * name for Logging Class
	 * 
	 */
	public static final String LOGGING_CLASS = "LOGGING_CLASS";
	/**
	 * name for Debug max level
	 * 
	 */
	public static final String LEVEL_DEBUG_MAX = "LEVEL_DEBUG_MAX";
	/**
	 * name for Organizaton
	 * 
	 */
	public static final String ORGANIZATION = "ORGANIZATION";
	/**
	 * name for socket server usage
	 * 
	 */
	public static final String SS_USAGE = "SS_USAGE";

	

	// List of messages.
	private static final Object[][] CONTENTS = {
		{ ERR_NO_LISTENERS,
		  "CJL0001E ロガー {0} で登録されたリスナーがありません。" },
		{ ERR_MISSING_BUNDLE,
		  "CJL0002E メッセージ・ファイル {0} が見つかりませんでした。"
		+ "メッセージ・キーは {1} です。" },
		{ ERR_MISSING_BUNDLE_NO_FILE,
		  "CJL0003E メッセージ・ファイルに名前が指定されていません。"
		+ "メッセージ・キーは {0} です。"},
		{ ERR_MISSING_KEY,
		  "CJL0004E メッセージ・ファイル {1} にメッセージ・キー {0} が"
		+ "見つかりませんでした。"},
        { ERR_MISSING_KEY_NO_FILE,
		  "CJL0005E メッセージ・ファイルにメッセージ・キー {0} が"
		+ "見つかりませんでした。"},
		{ ERR_WRITE_MSG,
		  "CJL0006E ハンドラー {0} がログ・イベントを書き込めません。"},
		{ ERR_READ_EVENTS,
		  "CJL0007E ハンドラー {0} は、シリアル・ファイル {1} から"
		+ "ログ・イベントを読み取れません。"},
		{ ERR_OBJ_CREATE,
		  "CJL0008E オブジェクト {0} を作成できません。" },
		{ ERR_QUEUE_FULL,
		  "CJL0009E ハンドラー {0} のキューはいっぱいです。"
		+ "ログ・イベントは廃棄されます。"},
		{ ERR_QUEUE_SIZE,
		  "CJL0010E キューの最小サイズは 1 です。"
		+ "要求されたサイズは {0} でした。" },
		{ ERR_DATA_STORE,
		  "CJL0011E {0} に以下の無効なキー名が見つかりました。" },
		{ HANDLER_OK_0,
		  "CJL0012I ハンドラー {0} はもう一度使用可能になります。"
                + "イベントは廃棄されませんでした。"},
		{ HANDLER_OK_1,
		  "CJL0013E ハンドラー {0} はもう一度使用可能になります。"
                + "1 つのイベントが廃棄されました。"},
		{ HANDLER_OK_2,
		  "CJL0014E ハンドラー {0} はもう一度使用可能になります。"
                + "{1} のイベントが廃棄されました。"},
		{ ERR_OBJECT_NAME,
		  "CJL0015E ログ・マネージャーから要求されたオブジェクトには"
                + "名前がなければなりません。"},
		{ ERR_NO_DATA_STORE,
		  "CJL0016E ログ・マネージャーは、構成プロパティー・データが"
                + "存在しないので、要求されたオブジェクトを作成できません。"},
		{ ERR_MISSING_CLASS_NAME,
		  "CJL0017E ログ・マネージャーは、クラス名なしでオブジェクト"
                + " {0} を作成できません。"},
		{ ERR_LOG_CMD_PROTOCOL,
		  "CJL0018E ログ・コマンド・サーバーにコマンドを送っている"
                + "ときに、プロトコル・エラーが起こりました。"
                + "必要なコマンドは {0} でした。受け取られたコマンドは {1} でした。"},
		{ ERR_NULL_PARM,
		  "CJL0019E {0} に渡されたヌル・パラメーターは無視されました。"},
		{ ERR_BAD_PARM,
		  "CJL0020E {1} に渡された無効なパラメーター {0} は無視されました。"},
		{ START_SERVER,
		  "CJL0021I ポート {0} でソケット・サーバーの開始中。" },
		{ OUTPUT_TO_FILE,
		  "CJL0022I 出力をファイル {0} に送信中。" },
		{ CONNECTION_OPENED,
		  "CJL0023I {1} に {0} との接続が確立されました。" },
		{ CONNECTION_CLOSED,
		  "CJL0024I {0} からの接続が {1} にクローズしました。" },
		{ LOG_CMD_EMPTY,
		  "CJL0025I ノード {0} には構成が存在しません。\n" },
		{ LOG_CMD_INVALID,
		  "CJL0026E コマンド {0} は有効でありません。\n" },
		{ LOG_CMD_NO_KIDS,
		  "CJL0027I 構成ノード {0} に子がありません。\n" },
		{ LOG_CMD_NO_CFG,
		  "CJL0028I 構成ノード {0} が存在しません。\n" },
		{ LOG_CMD_NO_KEY,
		  "CJL0029I 構成ノード {0} にはキー {1} がありません。\n" },
		{ RETRY_ATTEMPT,
		  "CJL0030W ハンドラー {0} は再試行中..." },
		{ RETRY_SUCCEEDED,
		  "CJL0031I 再試行は成功しました。" },
		{ RETRY_FAILED,
		  "CJL0032E 再試行が失敗しました。"
		+ "1 つのログ・イベントが廃棄されました。" },
		{ BACKUP_ATTEMPT,
		  "CJL0033W ハンドラー {0} がバックアップを実行中..." },
		{ ERR_WRITE_BACKUP,
		  "CJL0034E ハンドラー {1} のバックアップ・ファイル {0} に書き込めません。"
		+ "ログ・イベントは廃棄されます。"},
		{ ERR_READ_BACKUP,
		  "CJL0035E ハンドラー {1} のバックアップ・ファイル {0} を読み取れません。"
		+ "ログ・イベントは回復されませんでした。"},
		{ ERR_BACKUP_FULL,
		  "CJL0036E ハンドラー {1} のバックアップ・ファイル {0} がいっぱいです。"
		+ "ログ・イベントは廃棄されます。"},
		{ LOG_CMD_HELP,	
"CJL0037I       使用法:\n" +
"      logCmd - このヘルプ・テキストを表示します\n" +
"      logCmd -h - このヘルプ・テキストを表示します\n" +
"      logCmd help - このヘルプ・テキストを表示します\n" +
"      logCmd list - 既知のすべてのロギング・オブジェクト (ノード) の名前をリストします\n" +
"      logCmd list name - ノード name の子をリストします\n" +
"      logCmd config name - ノード name のプロパティーをリストします\n" +
"      logCmd set name key=value - ノード name のプロパティー key を設定します\n" +
"      logCmd remove name - 構成ノード name を除去します\n" +
"      logCmd remove name key - ノード name からプロパティー key を除去します\n" +
"      logCmd dump handler - メモリー・ベース・ハンドラーのバッファーに入れられたイベントをダンプします\n" +
"      logCmd save [all] - ロギング構成を永続保管のために保管します\n" +
"      コマンドに以下のオプションを追加できます。\n" +
"         -o port - ログ・マネージャーと通信するために使用される TCP ポートを選択します\n" +
"      \n" },
		{ ERR_GETTING_HOSTNAME,
		  "CJL0038E PDLogger {0} がホスト名を入手できませんでした。" },
		{ ERR_CMD_SERVER_PORT,
		  "CJL0039E 環境変数 \"jlog.logCmdPort\" によって指定された TCP/IP ポート {0} が数値でありません。ログ・マネージャーは、代わりに 9992 というデフォルトのポート番号を使用しようとします。"},
		{ ERR_FILE_NOT_FOUND,
		  "CJL0040E ログ・マネージャーはプロパティー・ファイル {0} をロードできませんでした。" },
		{ ERR_HANDLER_NOT_FOUND,
		  "CJL0041E {0} という名前のハンドラーに構成ノードがありません。ダンプは既存のハンドラーに対してしか実行できません。" },
		{ ERR_BAD_FILENAME,
		  "CJL0042E ファイル・ハンドラー {0} が {1} という名前の出力ファイルをディレクトリー {2} 内に作成できませんでした。" },
		{ ERR_INVALID_PERMISSION,
		 "CJL0043E ハンドラー {0} を作成できませんでした: {1} "},
		{ ERR_PORT_IN_USE,
		  "CJL0044E TCP/IP ポート {0} はすでに使用中です。ログ・マネージャーはログ・コマンド・サーバーを始動できません。" },
		{ WARN_ENCODING_UNSUPPORTED,
		  "CJL0045W Java 実行時環境はエンコード方式 {0} をサポートしません。コンソール・ハンドラーは代わりにデフォルトのエンコード方式を使用します。" },
		{ ERR_LOCALHOST_CMD_SOCKET,
		  "CJL0046E ローカル・ホストの TCP/IP アドレスが設定されていないか、判別できないために、ログ・コマンド・サーバーを始動できません。"},
		{ WARN_CFG_NOT_MERGED,
		  "CJL0047W 現行ログ・マネージャーでロギング・オブジェクト {0} にすでに構成プロパティーが設定されています。前の構成は引き続き有効となります。" },
		{ THREAD_NAME, "スレッド名:"},
		{ LEVEL_DEBUG_MIN, "デバッグ (最小)" },
		{ LEVEL_INFO, "情報" },
		{ COMPONENT, "コンポーネント:" },
		{ LEVEL_ERROR, "エラー" },
		{ SERVER, "サーバー:" },
		{ LEVEL_DEBUG_MID, "デバッグ (中)" },
		{ TIME, "時刻:" },
		{ LEVEL_ALL, "すべて" },
		{ DATE, "日付:" },
		{ PRODUCT, "製品:" },
		{ NULL_OBJECT, "(ヌル)" },
		{ SV_USAGE, "使用法: java com.ibm.log.util.SerialViewer [inFile] [outFile]"},
		{ LEVEL_WARNING, "警告" },
		{ CLIENT, "クライアント:" },
		{ METHOD_NAME, "メソッド:" },
		{ LEVEL_OFF, "オフ" },
		{ LEVEL_FATAL, "致命的" },
		{ LOGGING_CLASS, "クラス:" },
		{ LEVEL_DEBUG_MAX, "デバッグ (最大)" },
		{ ORGANIZATION, "編成:"},
		{ SS_USAGE, "使用法: java com.ibm.log.server.SocketServer [port] [fileName]" }
 	};

}
