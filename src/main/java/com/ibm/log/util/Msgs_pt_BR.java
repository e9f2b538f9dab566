/*
 * Supplies the Brazilian Portuguese texts for the logging messages as a
 * java.util.ListResourceBundle. The CONTENTS table pairs each key with its translated text, and
 * getContents hands that table to the ListResourceBundle machinery, which reads it on the first
 * lookup and then answers getString or getObject calls by key. The public string constants give
 * callers compile-time names for those keys: each constant's value is the same text as its name
 * and as the key literal in one CONTENTS row. Texts with a CJL code carry placeholders such as {0}
 * and {1} for a formatter to fill, while the uncoded texts at the end are plain field labels,
 * level names and usage lines.
 */
package com.ibm.log.util;

import java.util.ListResourceBundle;

/**
 * The _pt_BR suffix on the class name is what ResourceBundle.getBundle matches when it resolves
 * the Msgs family in this package for the Brazilian Portuguese locale; a key missing here is then
 * looked up in the parent bundles on getBundle's candidate list.
 */
public class Msgs_pt_BR extends ListResourceBundle
{

    /**
     * ListResourceBundle calls this when it first needs its lookup table and copies the pairs into
     * a map once, so row order has no effect on lookup, a repeated key keeps the value of its last
     * row, and a null key or value makes that load throw NullPointerException.
     */
    @Override
    public Object[][] getContents() {
        // Returns the static table itself, so every instance of this bundle is built from the same
        // rows.
        return CONTENTS;
    }

    /**
     * Notice text held as a compile-time constant; it is not a row of CONTENTS, so it is read as a
     * field and cannot be fetched through getString.
     */
    public static final String
        COPYRIGHT =
            "Materiais Licenciados - Propriedade da IBM Logging " +
            "Toolkit para Java Copyright IBM Corp. 2001. " +
            "Todos os Direitos Reservados. Direitos Restritos para Usuários " +
            "do Governo dos Estados Unidos. Uso, duplicação e divulgação " +
            "restritos pelo documento GSA ADP Schedule Contract com " +
            "a IBM Corporation.";

    /**
     * Holds this class's own fully qualified name as a literal, so moving or renaming the class
     * means editing this value by hand to keep it equal to getClass().getName().
     */
    public static final String
        CLASS_NAME = "com.ibm.log.util.Msgs_pt_BR";

    // Message keys
    public static final String ERR_NO_LISTENERS = "ERR_NO_LISTENERS";
    /**
     * The file name is {0} and the key is {1} here, while the NO_FILE variant has no file name and
     * takes the key as {0}; ERR_MISSING_KEY and its NO_FILE variant follow the same split, but
     * with the key as {0} in both.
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
     * The text states that the smallest queue size is one and shows the requested size as {0}, so
     * an argument of 0 ends the message with "O tamanho solicitado foi 0."
     */
    public static final String ERR_QUEUE_SIZE = "ERR_QUEUE_SIZE";
    /**
     * The text ends with a colon and has no placeholder for the names it introduces, so any list
     * of key names has to be appended after the formatted text.
     */
    public static final String ERR_DATA_STORE = "ERR_DATA_STORE";
    /**
     * The three HANDLER_OK texts name the handler as {0} and report no discarded events, one
     * discarded event, or a count given as {1}; only the third takes a second argument.
     */
    public static final String HANDLER_OK_0 = "HANDLER_OK_0";
    public static final String HANDLER_OK_1 = "HANDLER_OK_1";
    public static final String HANDLER_OK_2 = "HANDLER_OK_2";
    public static final String ERR_OBJECT_NAME = "ERR_OBJECT_NAME";
    public static final String ERR_NO_DATA_STORE = "ERR_NO_DATA_STORE";
    public static final String ERR_MISSING_CLASS_NAME = "ERR_MISSING_CLASS_NAME";
    /**
     * Takes the expected command as {0} and the received one as {1}; swapping the arguments would
     * swap them in the message.
     */
    public static final String ERR_LOG_CMD_PROTOCOL = "ERR_LOG_CMD_PROTOCOL";
    public static final String ERR_NULL_PARM = "ERR_NULL_PARM";
    /**
     * Here the bad parameter is {0} and its receiver is {1}, the reverse of ERR_NULL_PARM, where
     * the receiver is {0} and there is no second argument.
     */
    public static final String ERR_BAD_PARM = "ERR_BAD_PARM";
    /**
     * Takes the port number as {0}; if the formatter is java.text.MessageFormat and the port is
     * passed as a number, it is printed with locale grouping, so a caller wanting raw digits
     * passes a string.
     */
    public static final String START_SERVER = "START_SERVER";
    public static final String OUTPUT_TO_FILE = "OUTPUT_TO_FILE";
    /**
     * Both connection texts take two arguments: the peer as {0} and the time as {1}.
     */
    public static final String CONNECTION_OPENED = "CONNECTION_OPENED";
    public static final String CONNECTION_CLOSED = "CONNECTION_CLOSED";
    /**
     * The five LOG_CMD texts end with a newline that is part of the stored value, so each one
     * closes its own line when printed, unlike the other coded texts.
     */
    public static final String LOG_CMD_EMPTY = "LOG_CMD_EMPTY";
    public static final String LOG_CMD_INVALID = "LOG_CMD_INVALID";
    public static final String LOG_CMD_NO_KIDS = "LOG_CMD_NO_KIDS";
    public static final String LOG_CMD_NO_CFG = "LOG_CMD_NO_CFG";
    public static final String LOG_CMD_NO_KEY = "LOG_CMD_NO_KEY";
    /**
     * Only RETRY_ATTEMPT takes an argument, the handler as {0}; RETRY_SUCCEEDED and RETRY_FAILED
     * are fixed sentences.
     */
    public static final String RETRY_ATTEMPT = "RETRY_ATTEMPT";
    public static final String RETRY_SUCCEEDED = "RETRY_SUCCEEDED";
    public static final String RETRY_FAILED = "RETRY_FAILED";
    public static final String BACKUP_ATTEMPT = "BACKUP_ATTEMPT";
    /**
     * The three backup error texts take the backup file as {0} and the handler as {1}, the reverse
     * of most handler messages, where the handler comes first.
     */
    public static final String ERR_WRITE_BACKUP = "ERR_WRITE_BACKUP";
    public static final String ERR_READ_BACKUP = "ERR_READ_BACKUP";
    public static final String ERR_BACKUP_FULL = "ERR_BACKUP_FULL";
    /**
     * The help text is built from concatenated literals into one compile-time constant with
     * embedded newlines and leading spaces; it has no placeholder, so any change to the command
     * syntax has to be made in its wording by hand.
     */
    public static final String LOG_CMD_HELP = "LOG_CMD_HELP";
    public static final String ERR_GETTING_HOSTNAME = "ERR_GETTING_HOSTNAME";
    /**
     * The text names the environment setting and the fallback port inside its own wording, with
     * only the rejected value passed as {0}, so it has to be edited along with any change to
     * either.
     */
    public static final String ERR_CMD_SERVER_PORT = "ERR_CMD_SERVER_PORT";
    public static final String ERR_FILE_NOT_FOUND = "ERR_FILE_NOT_FOUND";
    public static final String ERR_HANDLER_NOT_FOUND = "ERR_HANDLER_NOT_FOUND";
    /**
     * The only text with a third placeholder: {0} is the handler, {1} the file name and {2} the
     * directory.
     */
    public static final String ERR_BAD_FILENAME = "ERR_BAD_FILENAME";
    public static final String ERR_INVALID_PERMISSION = "ERR_INVALID_PERMISSION";
    public static final String ERR_PORT_IN_USE = "ERR_PORT_IN_USE";
    /**
     * Takes the unsupported encoding name as {0}; the rest of the sentence is fixed.
     */
    public static final String WARN_ENCODING_UNSUPPORTED = "WARN_ENCODING_UNSUPPORTED";
    public static final String ERR_LOCALHOST_CMD_SOCKET = "ERR_LOCALHOST_CMD_SOCKET";
    public static final String WARN_CFG_NOT_MERGED = "WARN_CFG_NOT_MERGED";
    /**
     * From here on the texts have no CJL code and no placeholder; the field labels, such as this
     * one, each end with a colon, so a value is expected to follow them on the same line.
     */
    public static final String THREAD_NAME = "THREAD_NAME";
    /**
     * The LEVEL_ texts are bare level names with no colon; the debug level has three of them,
     * minimum, medium and maximum.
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
     * Holds a short parenthesized word with no placeholder, returned as is by getString.
     */
    public static final String NULL_OBJECT = "NULL_OBJECT";
    /**
     * Both usage lines name their command-line class by fully qualified name, with the optional
     * arguments in brackets, so moving or renaming those classes means editing these texts.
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
     * Each row is a two-element {key, text} array whose key is written as a literal rather than
     * through the constants above, so changing a constant's value without the matching literal
     * makes getString throw MissingResourceException for that key unless a parent bundle has it.
     * No text contains a single quote; if one is added to a text that is formatted with
     * java.text.MessageFormat, it has to be doubled to appear. The accented letters sit directly
     * in the literals, so the source file's encoding has to match the one the compiler reads it
     * with.
     */
    private static final Object[][] CONTENTS =
    {
        {
            "ERR_NO_LISTENERS",
            "CJL0001E Nenhum atendente está registrado no logger {0}."
        },
        {
            "ERR_MISSING_BUNDLE",
            "CJL0002E O arquivo de mensagens {0} não foi localizado. A chave da mensagem é {1} "
        },
        {
            "ERR_MISSING_BUNDLE_NO_FILE",
            "CJL0003E Nenhum nome foi especificado para o arquivo de mensagens. A chave da mensagem é {0} "
        },
        {
            "ERR_MISSING_KEY",
            "CJL0004E A chave da mensagem {0} não foi localizada no arquivo de mensagens {1} "
        },
        {
            "ERR_MISSING_KEY_NO_FILE",
            "CJL0005E A chave da mensagem {0} não foi localizada no arquivo de mensagens"
        },
        {
            "ERR_WRITE_MSG",
            "CJL0006E A rotina de tratamento {0} não pode gravar um evento de log."
        },
        {
            "ERR_READ_EVENTS",
            "CJL0007E A rotina de tratamento {0} não pode ler eventos de log no arquivo serial {1}."
        },
        {
            "ERR_OBJ_CREATE",
            "CJL0008E Impossível criar o objeto {0} "
        },
        {
            "ERR_QUEUE_FULL",
            "CJL0009E A fila da rotina de tratamento {0} está cheia. Os eventos de log estão sendo descartados."
        },
        {
            "ERR_QUEUE_SIZE",
            "CJL0010E O tamanho mínimo para a fila é um. O tamanho solicitado foi {0}."
        },
        {
            "ERR_DATA_STORE",
            "CJL0011E Foram localizados no {0} os seguintes nomes de chave inválidos:"
        },
        {
            "HANDLER_OK_0",
            "CJL0012I A rotina de tratamento {0} está disponível novamente. Nenhum evento foi descartado."
        },
        {
            "HANDLER_OK_1",
            "CJL0013E A rotina de tratamento {0} está disponível novamente. Um evento foi descartado."
        },
        {
            "HANDLER_OK_2",
            "CJL0014E A rotina de tratamento {0} está disponível novamente. Os eventos {1} foram descartados."
        },
        {
            "ERR_OBJECT_NAME",
            "CJL0015E Um objeto solicitado do Gerenciador de Logs deve ter um nome."
        },
        {
            "ERR_NO_DATA_STORE",
            "CJL0016E O Gerenciador de Logs não pode criar o objeto solicitado, porque não há dados para as propriedades de configuração."
        },
        {
            "ERR_MISSING_CLASS_NAME",
            "CJL0017E O Gerenciador de Logs não pode criar o objeto {0} sem um nome de classe."
        },
        {
            "ERR_LOG_CMD_PROTOCOL",
            "CJL0018E Ocorreu um erro de protocolo ao enviar um comando para o Servidor de Comandos de Log. O comando esperado era {0}. O comando recebido foi {1}."
        },
        {
            "ERR_NULL_PARM",
            "CJL0019E Um parâmetro nulo transmitido ao {0} foi ignorado."
        },
        {
            "ERR_BAD_PARM",
            "CJL0020E Um parâmetro inválido {0} transmitido ao {1} foi ignorado."
        },
        {
            "START_SERVER",
            "CJL0021I Iniciando o Servidor de Soquetes na porta {0}."
        },
        {
            "OUTPUT_TO_FILE",
            "CJL0022I Enviando a saída para o arquivo {0}."
        },
        {
            "CONNECTION_OPENED",
            "CJL0023I Foi estabelecida a conexão com o {0} em {1}."
        },
        {
            "CONNECTION_CLOSED",
            "CJL0024I A conexão do {0} foi fechada em {1}."
        },
        {
            "LOG_CMD_EMPTY",
            "CJL0025I Não há configuração para o nó {0}.\n"
        },
        {
            "LOG_CMD_INVALID",
            "CJL0026E O comando {0} não é válido.\n"
        },
        {
            "LOG_CMD_NO_KIDS",
            "CJL0027I O nó de configuração {0} não possui filhos.\n"
        },
        {
            "LOG_CMD_NO_CFG",
            "CJL0028I O nó de configuração {0} não existe.\n"
        },
        {
            "LOG_CMD_NO_KEY",
            "CJL0029I O nó de configuração {0} não contém a chave {1}.\n"
        },
        {
            "RETRY_ATTEMPT",
            "CJL0030W A rotina de tratamento {0} está tentando novamente..."
        },
        {
            "RETRY_SUCCEEDED",
            "CJL0031I A nova tentativa foi bem-sucedida."
        },
        {
            "RETRY_FAILED",
            "CJL0032E A nova tentativa falhou. Um evento de log foi descartado."
        },
        {
            "BACKUP_ATTEMPT",
            "CJL0033W A rotina de tratamento {0} está executando um backup..."
        },
        {
            "ERR_WRITE_BACKUP",
            "CJL0034E Impossível gravar no arquivo de backup o {0} da rotina de tratamento {1}. Os eventos de log estão sendo descartados."
        },
        {
            "ERR_READ_BACKUP",
            "CJL0035E Impossível ler o arquivo de backup {0} da rotina de tratamento {1}. Os eventos de não foram recuperados."
        },
        {
            "ERR_BACKUP_FULL",
            "CJL0036E O arquivo de backup, {0}, da rotina de tratamento {1} está cheio. Os eventos de log estão sendo descartados."
        },
        {
            "LOG_CMD_HELP",
            "CJL0037I       Uso:\n" +
            "      logCmd - Exibe esse texto da ajuda\n" +
            "      logCmd -h - Exibe esse texto da ajuda\n" +
            "      logCmd help - Exibe esse texto da ajuda\n" +
            "      logCmd list - Lista os nomes de todos os objetos de log conhecidos (nós).\n" +
            "      logCmd list name - Lista os nomes dos filhos do nó name\n" +
            "      logCmd config name - Lista as propriedades para o nó name\n" +
            "      logCmd set name key=value - Define a propriedade key para o nó name\n" +
            "      logCmd remove name - Remove o nó de configuração name\n" +
            "      logCmd remove name key - Remove a propriedade key do nó name\n" +
            "      logCmd dump handler - Descarrega os eventos em buffer de uma rotina de tratamento baseada em memória\n" +
            "      logCmd save [all] - Salva a configuração de log em armazenamento persistente\n" +
            "      As opções a seguir podem ser adicionadas ao comando:\n" +
            "         -o port - Seleciona a porta TCP utilizada para comunicação com o Gerenciador de Logs\n" +
            "      \n"
        },
        {
            "ERR_GETTING_HOSTNAME",
            "CJL0038E O PDLogger, {0}, não pôde obter o nome do host."
        },
        {
            "ERR_CMD_SERVER_PORT",
            "CJL0039E A porta TCP/IP, {0}, especificada pela variável de ambiente \"jlog.logCmdPort\", não é um valor numérico. Em seu lugar, o Gerenciador de Logs tentará utilizar o número de porta padrão 9992."
        },
        {
            "ERR_FILE_NOT_FOUND",
            "CJL0040E O Gerenciador de Logs não pôde carregar o arquivo de propriedades {0}."
        },
        {
            "ERR_HANDLER_NOT_FOUND",
            "CJL0041E Não há nó de configuração para a rotina de tratamento denominada {0}. Um dump só pode ocorrer em uma rotina de tratamento existente."
        },
        {
            "ERR_BAD_FILENAME",
            "CJL0042E A rotina de tratamento de arquivo {0} não pôde criar um arquivo de saída com o nome {1} no diretório {2}."
        },
        {
            "ERR_INVALID_PERMISSION",
            "CJL0043E A rotina de tratamento {0} não pode ser criada: {1} "
        },
        {
            "ERR_PORT_IN_USE",
            "CJL0044E A porta TCP/IP {0} já está em uso. O Gerenciador de Logs não pode iniciar um servidor de comandos de log."
        },
        {
            "WARN_ENCODING_UNSUPPORTED",
            "CJL0045W O Java Runtime Environment não suporta a codificação {0}. A rotina de tratamento de console utilizará em seu lugar a codificação padrão."
        },
        {
            "ERR_LOCALHOST_CMD_SOCKET",
            "CJL0046E O Servidor de Comandos de Log não pode ser iniciado porque o endereço TCP/IP do host local não está definido ou não pode ser determinado."
        },
        {
            "WARN_CFG_NOT_MERGED",
            "CJL0047W As propriedades de configuração já foram definidas para o objeto de log {0} no gerenciador de logs atual. A configuração anterior permanecerá em vigor."
        },
        {
            "THREAD_NAME",
            "Nome do Encadeamento:"
        },
        {
            "LEVEL_DEBUG_MIN",
            "Depurar (Mínimo)"
        },
        {
            "LEVEL_INFO",
            "Informações"
        },
        {
            "COMPONENT",
            "Componente:"
        },
        {
            "LEVEL_ERROR",
            "Erro"
        },
        {
            "SERVER",
            "Servidor:"
        },
        {
            "LEVEL_DEBUG_MID",
            "Depurar (Médio)"
        },
        {
            "TIME",
            "Hora:"
        },
        {
            "LEVEL_ALL",
            "Todos"
        },
        {
            "DATE",
            "Data:"
        },
        {
            "PRODUCT",
            "Produto:"
        },
        {
            "NULL_OBJECT",
            "(nulo)"
        },
        {
            "SV_USAGE",
            "Uso: java com.ibm.log.util.SerialViewer [inFile] [outFile]"
        },
        {
            "LEVEL_WARNING",
            "Advertência"
        },
        {
            "CLIENT",
            "Cliente:"
        },
        {
            "METHOD_NAME",
            "Método:"
        },
        {
            "LEVEL_OFF",
            "Desativado"
        },
        {
            "LEVEL_FATAL",
            "Fatal"
        },
        {
            "LOGGING_CLASS",
            "Classe:"
        },
        {
            "LEVEL_DEBUG_MAX",
            "Depurar (Máximo)"
        },
        {
            "ORGANIZATION",
            "Organização:"
        },
        {
            "SS_USAGE",
            "Uso: java com.ibm.log.server.SocketServer [port] [fileName]"
        }
    };
}
