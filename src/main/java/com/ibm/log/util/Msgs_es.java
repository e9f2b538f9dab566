package com.ibm.log.util;

import java.util.ListResourceBundle;

public class Msgs_es extends ListResourceBundle
{
    /**
     *  Title:               Msgs_es
     *  Description:         The Spanish message strings used by the logging
     *                       toolkit.
     *
     */
    
    public static final String COPYRIGHT = 
        "Licensed Materials Property of IBM " +
        "Logging Toolkit for Java " +
        "Copyright IBM Corp. 2001. " +
        "All Rights Reserved. " +
        "US Government Users Restricted Rights. " +
        "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    public static final String CLASS_NAME= "com.ibm.log.util.Msgs_es";

    // Message keys for the Spanish message strings in this class file

    public static final String ERR_NO_LISTENERS= "ERR_NO_LISTENERS";
    public static final String ERR_MISSING_BUNDLE= "ERR_MISSING_BUNDLE";
    public static final String ERR_MISSING_BUNDLE_NO_FILE= "ERR_MISSING_BUNDLE_NO_FILE";
    public static final String ERR_MISSING_KEY= "ERR_MISSING_KEY";
    public static final String ERR_MISSING_KEY_NO_FILE= "ERR_MISSING_KEY_NO_FILE";
    public static final String ERR_WRITE_MSG= "ERR_WRITE_MSG";
    public static final String ERR_READ_EVENTS= "ERR_READ_EVENTS";
    public static final String ERR_OBJ_CREATE= "ERR_OBJ_CREATE";
    public static final String ERR_QUEUE_FULL= "ERR_QUEUE_FULL";
    public static final String ERR_QUEUE_SIZE= "ERR_QUEUE_SIZE";
    public static final String ERR_DATA_STORE= "ERR_DATA_STORE";
    public static final String HANDLER_OK_0= "HANDLER_OK_0";
    public static final String HANDLER_OK_1= "HANDLER_OK_1";
    public static final String HANDLER_OK_2= "HANDLER_OK_2";
    public static final String ERR_OBJECT_NAME= "ERR_OBJECT_NAME";
    public static final String ERR_NO_DATA_STORE= "ERR_NO_DATA_STORE";
    public static final String ERR_MISSING_CLASS_NAME= "ERR_MISSING_CLASS_NAME";
    public static final String ERR_LOG_CMD_PROTOCOL= "ERR_LOG_CMD_PROTOCOL";
    public static final String ERR_NULL_PARM= "ERR_NULL_PARM";
    public static final String ERR_BAD_PARM= "ERR_BAD_PARM";
    public static final String START_SERVER= "START_SERVER";
    public static final String OUTPUT_TO_FILE= "OUTPUT_TO_FILE";
    public static final String CONNECTION_OPENED= "CONNECTION_OPENED";
    public static final String CONNECTION_CLOSED= "CONNECTION_CLOSED";
    public static final String LOG_CMD_EMPTY= "LOG_CMD_EMPTY";
    public static final String LOG_CMD_INVALID= "LOG_CMD_INVALID";
    public static final String LOG_CMD_NO_KIDS= "LOG_CMD_NO_KIDS";
    public static final String LOG_CMD_NO_CFG= "LOG_CMD_NO_CFG";
    public static final String LOG_CMD_NO_KEY= "LOG_CMD_NO_KEY";
    public static final String RETRY_ATTEMPT= "RETRY_ATTEMPT";
    public static final String RETRY_SUCCEEDED= "RETRY_SUCCEEDED";
    public static final String RETRY_FAILED= "RETRY_FAILED";
    public static final String BACKUP_ATTEMPT= "BACKUP_ATTEMPT";
    public static final String ERR_WRITE_BACKUP= "ERR_WRITE_BACKUP";
    public static final String ERR_READ_BACKUP= "ERR_READ_BACKUP";
    public static final String ERR_BACKUP_FULL= "ERR_BACKUP_FULL";
    public static final String LOG_CMD_HELP= "LOG_CMD_HELP";
    public static final String ERR_GETTING_HOSTNAME= "ERR_GETTING_HOSTNAME";
    public static final String ERR_CMD_SERVER_PORT= "ERR_CMD_SERVER_PORT";
    public static final String ERR_FILE_NOT_FOUND= "ERR_FILE_NOT_FOUND";
    public static final String ERR_HANDLER_NOT_FOUND= "ERR_HANDLER_NOT_FOUND";
    public static final String ERR_BAD_FILENAME= "ERR_BAD_FILENAME";
    public static final String ERR_INVALID_PERMISSION= "ERR_INVALID_PERMISSION";
    public static final String ERR_PORT_IN_USE= "ERR_PORT_IN_USE";
    public static final String WARN_ENCODING_UNSUPPORTED= "WARN_ENCODING_UNSUPPORTED";
    public static final String ERR_LOCALHOST_CMD_SOCKET= "ERR_LOCALHOST_CMD_SOCKET";
    public static final String WARN_CFG_NOT_MERGED= "WARN_CFG_NOT_MERGED";

    public static final String THREAD_NAME= "THREAD_NAME";
    public static final String LEVEL_DEBUG_MIN= "LEVEL_DEBUG_MIN";
    public static final String LEVEL_INFO= "LEVEL_INFO";
    public static final String COMPONENT= "COMPONENT";
    public static final String LEVEL_ERROR= "LEVEL_ERROR";
    public static final String SERVER= "SERVER";
    public static final String LEVEL_DEBUG_MID= "LEVEL_DEBUG_MID";
    public static final String TIME= "TIME";
    public static final String LEVEL_ALL= "LEVEL_ALL";
    public static final String DATE= "DATE";
    public static final String PRODUCT= "PRODUCT";
    public static final String NULL_OBJECT= "NULL_OBJECT";
    public static final String SV_USAGE= "SV_USAGE";
    public static final String LEVEL_WARNING= "LEVEL_WARNING";
    public static final String CLIENT= "CLIENT";
    public static final String METHOD_NAME= "METHOD_NAME";
    public static final String LEVEL_OFF= "LEVEL_OFF";
    public static final String LEVEL_FATAL= "LEVEL_FATAL";
    public static final String LOGGING_CLASS= "LOGGING_CLASS";
    public static final String LEVEL_DEBUG_MAX= "LEVEL_DEBUG_MAX";
    public static final String ORGANIZATION= "ORGANIZATION";
    public static final String SS_USAGE= "SS_USAGE";

    // message strings
    // Message key CJL0001E is used for ERR_NO_LISTENERS
    // Message key CJL0002E is used for ERR_MISSING_BUNDLE
    // Message key CJL0003E is used for ERR_MISSING_BUNDLE_NO_FILE
    // Message key CJL0004E is used for ERR_MISSING_KEY
    // Message key CJL0005E is used for ERR_MISSING_KEY_NO_FILE
    // Message key CJL0006E is used for ERR_WRITE_MSG
    // Message key CJL0007E is used for ERR_READ_EVENTS
    // Message key CJL0008E is used for ERR_OBJ_CREATE
    // Message key CJL0009E is used for ERR_QUEUE_FULL
    // Message key CJL0010E is used for ERR_QUEUE_SIZE
    // Message key CJL0011E is used for ERR_DATA_STORE
    // Message key CJL0012I is used for HANDLER_OK_0
    // Message key CJL0013E is used for HANDLER_OK_1
    // Message key CJL0014E is used for HANDLER_OK_2
    // Message key CJL0015E is used for ERR_OBJECT_NAME
    // Message key CJL0016E is used for ERR_NO_DATA_STORE
    // Message key CJL0017E is used for ERR_MISSING_CLASS_NAME
    // Message key CJL0018E is used for ERR_LOG_CMD_PROTOCOL
    // Message key CJL0019E is used for ERR_NULL_PARM
    // Message key CJL0020E is used for ERR_BAD_PARM
    // Message key CJL0021I is used for START_SERVER
    // Message key CJL0022I is used for OUTPUT_TO_FILE
    // Message key CJL0023I is used for CONNECTION_OPENED
    // Message key CJL0024I is used for CONNECTION_CLOSED
    // Message key CJL0025I is used for LOG_CMD_EMPTY
    // Message key CJL0026E is used for LOG_CMD_INVALID
    // Message key CJL0027I is used for LOG_CMD_NO_KIDS
    // Message key CJL0028I is used for LOG_CMD_NO_CFG
    // Message key CJL0029I is used for LOG_CMD_NO_KEY
    // Message key CJL0030W is used for RETRY_ATTEMPT
    // Message key CJL0031I is used for RETRY_SUCCEEDED
    // Message key CJL0032E is used for RETRY_FAILED
    // Message key CJL0033W is used for BACKUP_ATTEMPT
    // Message key CJL0034E is used for ERR_WRITE_BACKUP
    // Message key CJL0035E is used for ERR_READ_BACKUP
    // Message key CJL0036E is used for ERR_BACKUP_FULL
    // Message key CJL0037I is used for LOG_CMD_HELP
    // Message key CJL0038E is used for ERR_GETTING_HOSTNAME
    // Message key CJL0039E is used for ERR_CMD_SERVER_PORT
    // Message key CJL0040E is used for ERR_FILE_NOT_FOUND
    // Message key CJL0041E is used for ERR_HANDLER_NOT_FOUND
    // Message key CJL0042E is used for ERR_BAD_FILENAME
    // Message key CJL0043E is used for ERR_INVALID_PERMISSION
    // Message key CJL0044E is used for ERR_PORT_IN_USE
    // Message key CJL0045W is used for WARN_ENCODING_UNSUPPORTED
    // Message key CJL0046E is used for ERR_LOCALHOST_CMD_SOCKET
    // Message key CJL0047W is used for WARN_CFG_NOT_MERGED

    
    public Msgs_es()
    {
    }

    
    public Object[][] getContents()
    {   
        return CONTENTS;
    }

    
    private static final Object[][] CONTENTS=
    {
        {
            ERR_NO_LISTENERS,                  // CJL0001E
            "CJL0001E No se han registrado escuchas con el registrador {0}."
        },
        {
            ERR_MISSING_BUNDLE,                // CJL0002E
            "CJL0002E No se ha encontrado el archivo de mensajes {0}. La clave de mensaje es {1} "
        },
        {
            ERR_MISSING_BUNDLE_NO_FILE,        // CJL0003E
            "CJL0003E No se ha especificado ningún nombre para el archivo de mensajes. " + 
            "La clave de mensaje es {0} "
        },
        {   
            ERR_MISSING_KEY,                   // CJL0004E
            "CJL0004E No se ha encontrado la clave de mensaje {0} en el archivo de mensajes {1} "
        },
        {
            ERR_MISSING_KEY_NO_FILE,           // CJL0005E
            "CJL0005E No se ha encontrado la clave de mensaje {0} en el archivo de mensajes"
        },
        {
            ERR_WRITE_MSG,                     // CJL0006E
            "CJL0006E El manejador {0} no puede grabar un suceso de registro."
        },
        {
            ERR_READ_EVENTS,                   // CJL0007E
            "CJL0007E El manejador {0} no puede leer sucesos de registro del archivo de serie {1}."
        },
        {
            ERR_OBJ_CREATE,                    // CJL0008E
            "CJL0008E No se ha podido crear el objeto {0} "
        },
        {
            ERR_QUEUE_FULL,                    // CJL0009E
            "CJL0009E La cola del manejador {0} está llena. Se están descartando sucesos de registro."
        },
        {
            ERR_QUEUE_SIZE,                    // CJL0010E
            "CJL0010E El tamaño mínimo de la cola es de uno. El tamaño solicitado era de {0}."
        },
        {
            ERR_DATA_STORE,                    // CJL0011E
            "CJL0011E Se han encontrado los siguientes nombres de clave no válidos en {0}:"
        },
        {
            HANDLER_OK_0,                      // CJL0012I
            "CJL0012I El manejador {0} vuelve a estar disponible. No se ha descartado ningún suceso."
        },
        {
            HANDLER_OK_1,                      // CJL0013E
            "CJL0013E El manejador {0} vuelve a estar disponible. Se ha descartado un suceso."
        },
        {
            HANDLER_OK_2,                      // CJL0014E
            "CJL0014E El manejador {0} vuelve a estar disponible. Se han descartado {1} sucesos."
        },
        {
            ERR_OBJECT_NAME,                   // CJL0015E
            "CJL0015E Un objeto solicitado desde el Gestor de registros debe tener un nombre."
        },
        {
            ERR_NO_DATA_STORE,                 // CJL0016E
            "CJL0016E El Gestor de registros no puede crear el objeto solicitado " + 
             "porque no existen datos de propiedades de configuración."
        },
        {
            ERR_MISSING_CLASS_NAME,            // CJL0017E
            "CJL0017E El Gestor de registros no puede crear el objeto {0} sin un nombre de clase."
        },
        {
            ERR_LOG_CMD_PROTOCOL,              // CJL0018E
            "CJL0018E Se ha producido un error de protocolo al enviar un comando al Servidor de " + 
            "comandos de registro. El comando esperado era {0}. El comando recibido ha sido {1}."
        },
        {
            ERR_NULL_PARM,                     // CJL0019E
            "CJL0019E Se ha pasado por alto un parámetro nulo pasado a {0}."
        },
        {
            ERR_BAD_PARM,                      // CJL0020E
            "CJL0020E Se ha pasado por alto un parámetro no válido {0} pasado a {1}."
        },
        {
            START_SERVER,                      // CJL0021I
            "CJL0021I Iniciado el servidor de sockets en el puerto {0}."
        },
        {
            OUTPUT_TO_FILE,                    // CJL0022I
            "CJL0022I Enviando salida al archivo {0}."
        },
        {
            CONNECTION_OPENED,                 // CJL0023I
            "CJL0023I Se ha establecido una conexión con {0} a las {1}."
        },
        {
            CONNECTION_CLOSED,                 // CJL0024I
            "CJL0024I La conexión de {0} se ha cerrado a las {1}."
        },
        {
            LOG_CMD_EMPTY,                     // CJL0025I
            "CJL0025I No existe configuración para el nodo {0}.\n"
        },
        {
            LOG_CMD_INVALID,                   // CJL0026E
            "CJL0026E El comando {0} no es válido.\n"
        },
        {
            LOG_CMD_NO_KIDS,                   // CJL0027I
             "CJL0027I El nodo de configuración {0} no tiene secundarios.\n"
        },
        {
            LOG_CMD_NO_CFG,                    // CJL0028I
            "CJL0028I El nodo de configuración {0} no existe.\n"
        },
        {
            LOG_CMD_NO_KEY,                    // CJL0029I
            "CJL0029I El nodo de configuración {0} no contiene la clave {1}.\n"
        },
        {
            RETRY_ATTEMPT,                     // CJL0030W
            "CJL0030W Manejador {0} reintentando..."
        },
        {
            RETRY_SUCCEEDED,                   // CJL0031I
            "CJL0031I El reintento ha sido satisfactorio."
        },
        {
            RETRY_FAILED,                      // CJL0032E
            "CJL0032E El reintento ha fallado. Se ha descartado un suceso de registro."
        },
        {
            BACKUP_ATTEMPT,                    // CJL0033W
            "CJL0033W Manejador {0} ejecutando copia de seguridad..."
        },
        {
            ERR_WRITE_BACKUP,                  // CJL0034E
            "CJL0034E No se ha podido grabar en el archivo de copia de seguridad {0} del " + 
             "manejador {1}. Se están descartando sucesos de registro."
        },
        {
            ERR_READ_BACKUP,                   // CJL0035E
            "CJL0035E No se ha podido leer el archivo de copia de seguridad {0} del manejador {1}. " + 
            "No se han recuperado sucesos de registro."
        },
        {
            ERR_BACKUP_FULL,                   // CJL0036E
            "CJL0036E El archivo de copia de seguridad {0} del manejador {1} está lleno. " + 
            "Se están descartando sucesos de registro."
        },
        {
            LOG_CMD_HELP,                      // CJL0037I
            "CJL0037I       Uso:\n" + 
            "      logCmd - Muestra este texto de ayuda\n" + 
            "      logCmd -h - Muestra este texto de ayuda\n" + 
            "      logCmd help - Muestra este texto de ayuda\n" + 
            "      logCmd list - Lista los nombres de todos los objetos de registro (nodos) conocidos.\n" + 
            "      logCmd list name - Lista los nombres de los secundarios del nodo nombre\n" + 
            "      logCmd config name - Lista las propiedades del nodo nombre\n" + 
            "      logCmd set name key=value - Establece un propiedad clave para el nodo nombre\n" + 
            "      logCmd remove name - Elimina el nodo de configuración nombre\n" + 
            "      logCmd remove name key - Elimina la propiedad clave del nodo nombre\n" + 
            "      logCmd dump handler - Vuelca los sucesos del almacenamiento intermedio " + 
            "de un manejador basado en memoria\n" +
            "      logCmd save [all] - Guarda la configuración de registro en almacenamiento permanente\n" +
            "      Se pueden agregar las siguientes opciones al comando:\n" +
            "         -o puerto - Selecciona el puerto TCP utilizado para la comunicación con " + 
            "el Gestor de registros\n      \n"
        },
        {
            ERR_GETTING_HOSTNAME,              // CJL0038E
            "CJL0038E El PDLogger, {0} no ha podido obtener el nombre de host."
        },
        {
            ERR_CMD_SERVER_PORT,               // CJL0039E
            "CJL0039E El puerto TCP/IP, {0}, especificado por la variable de entorno " + 
            "\"jlog.logCmdPort,\" no es un valor numérico. El Gestor de registros intentará " + 
            "utilizar el número de puerto predeterminado 9992 en su lugar."
        },
        {
            ERR_FILE_NOT_FOUND,                // CJL0040E
            "CJL0040E El Gestor de registros no ha podido cargar el archivo de propiedades {0}."
        },
        {
            ERR_HANDLER_NOT_FOUND,             // CJL0041E
            "CJL0041E No hay ningún nodo de configuración para el manejador denominado {0}." +
            " Sólo puede producirse un vuelco en un manejador existente."
        },
        {
            ERR_BAD_FILENAME,                  // CJL0042E
            "CJL0042E El manejador de archivos {0} no ha podido crear un archivo de salida con " + 
            "el nombre {1} en el directorio {2}."
        },
        {
            ERR_INVALID_PERMISSION,            // CJL0043E
             "CJL0043E El manejador {0} no se puede crear: {1} "
        },
        {
            ERR_PORT_IN_USE,                   // CJL0044E
            "CJL0044E El puerto TCP/IP {0} ya se está utilizando. El Gestor de registros no puede iniciar " + 
            "un servidor de comandos de registro."
        },
        {
            WARN_ENCODING_UNSUPPORTED,         // CJL0045W
            "CJL0045W Java Runtime Environment no soporta la codificación {0}. En su lugar, el manejador de " + 
            "consolas utilizará la codificación predeterminada."
        },
        {
            ERR_LOCALHOST_CMD_SOCKET,          // CJL0046E
            "CJL0046E El Servidor de comandos de registro no se puede iniciar porque la dirección TCP/IP " + 
            "del host local no está establecida o no se puede determinar."
        },
        {
            WARN_CFG_NOT_MERGED,               // CJL0047W
            "CJL0047W Ya se han configurado propiedades de configuración para el objeto de registro {0} " + 
            "en el gestor de registros actual. Seguirá en vigor la configuración anterior."
        },

        {
            THREAD_NAME,                       // THREAD_NAME
            "Nombre de thread:"
        },
        {
            LEVEL_DEBUG_MIN,                   // LEVEL_DEBUG_MIN
            "Depuración (Mínimo)"
        },
        {
            LEVEL_INFO,                        // LEVEL_INFO
            "Información"
        },
        {
            COMPONENT,                         // COMPONENT
            "Componente:"
        },
        {
            LEVEL_ERROR,                       // LEVEL_ERROR
            "Error"
        },
        {
            SERVER,                            // SERVER
            "Servidor:"
        },
        {
            LEVEL_DEBUG_MID,                   // LEVEL_DEBUG_MID
            "Depuración (Medio)"
        },
        {
            TIME,                              // TIME
            "Hora:"
        },
        {
            LEVEL_ALL,                         // LEVEL_ALL
            "Todo"
        },
        {
            DATE,                              // DATE
            "Fecha:"
        },
        {
            PRODUCT,                           // PRODUCT
            "Producto:"
        },
        {
            NULL_OBJECT,                       // NULL_OBJECT
            "(nulo)"
        },
        {
            SV_USAGE,                          // SV_USAGE
            "Uso: java com.ibm.log.util.SerialViewer [archivoEntrada] [archivoSalida]"
        },
        {
            LEVEL_WARNING,                     // LEVEL_WARNING
            "Aviso"
        },
        {
            CLIENT,                            // CLIENT
            "Cliente:"
        },
        {
            METHOD_NAME,                       // METHOD_NAME
            "Método:"
        },
        {
            LEVEL_OFF,                         // LEVEL_OFF
            "Desactivar"
        },
        {
            LEVEL_FATAL,                       // LEVEL_FATAL
            "Grave"
        },
        {
            LOGGING_CLASS,                     // LOGGING_CLASS
            "Clase:"
        },
        {
            LEVEL_DEBUG_MAX,                   // LEVEL_DEBUG_MAX
            "Depuración (Máximo)"
        },
        {
            ORGANIZATION,                      // ORGANIZATION
            "Organización:"
        },
        {
            SS_USAGE,                          // SS_USAGE
            "Uso: java com.ibm.log.server.SocketServer [puerto] [nombreArchivo]"
        }

    };

}
