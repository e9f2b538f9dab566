package com.ibm.log.mgr;

import com.ibm.log.Handler;
import com.ibm.log.LogComponent;
import com.ibm.log.LogEventFormatter;
import com.ibm.log.LogEventListener;
import com.ibm.log.LogEventProducer;
import com.ibm.log.cmd.CommandServer;
import com.ibm.log.cmd.LogCmdServer;
import com.ibm.log.util.ErrorProtocol;
import com.ibm.log.util.LogUtil;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Responsible for managing logging components
 *
 * The LogManager class is responsible for managing the components of the
 * logging framework. A LogManager is associated with a DataStore
 * object. The DataStore object contains the configuration information about
 * the components. Any number of components can be managed through the LogManager.
 * If a managed logging component is accessed through the LogManager, the
 * LogManager provides a reference to the component. If the managed logging
 * component is not instantiated, the LogManager will instantiate the logging
 * component, configure the logging component, add the listeners, register
 * to be notified if property changes occur at run time, and return a reference
 * to the logging component.
 */
public class LogManager implements ConfigChangeListener {
  private static final String COPYRIGHT =
      "(C) Copyright IBM Corp. 1998, 2001.";
  
  protected static final Object mgrLock = new Object();
  protected static final Object objLock = new Object();

  /**
   * The command server
   */
  protected CommandServer commandServer = null;

  /**
   * The data store
   */
  private DataStore dataStore = null;

  /**
   * The configuration store
   * <p>
   * Key:   Name of configuration object
   * Value: LogManagerConfig object
   * <p>
   * Each LogManagerConfig object in the hashtable represents one configuration
   * object managed by the LogManager.
   * @see java.util.Map
   */
  protected Map<String, LogManagerConfig> fullConfig = new Hashtable<String, LogManagerConfig>();
  protected static LogManager mgr = null;

  private boolean sysPropNoLogCmdServer = false;
  private boolean factoryNoLogCmdServer = false;

  private String port;

  private boolean cfgPermission = false;

  /**
   * Determines whether the caller has permission to configure the logging framework.
   * Code that configures the logging framework must either have the LogPermission
   * with name "config" (LogPermission("config", null)) or must be operating in
   * an environment which doesn't use security.
   * @throws AccessControlException           If there is a security manager and the caller does not
   * have the LogPermission with name "config" (LogPermission("config", null)).
   */
  protected static final void verifyLogConfigPermission() throws AccessControlException {
    SecurityManager security = System.getSecurityManager();
    if (security != null) security.checkPermission(new LogPermission("config", null));
  }
  
  /**
   * Determines whether the caller has permission to configure the logging framework.
   * The result returned from this method is cached at object creation time.
   * @return true                             If the caller has permission to configure the logging
   *                                          framework.
   */
  protected final boolean hasLogConfigPermission() {
    return cfgPermission;
  }

  /**
   * Gets the singleton manager.
   * <p>
   * If this method is invoked for the first time, it creates the manager
   * with a command server. If this method has been invoked previously, it returns the
   * previously obtained manager.
   * @see #getManager(boolean)
   * @see #getManager(com.ibm.log.mgr.DataStore)
   * @see #getManager(com.ibm.log.mgr.DataStore, boolean)
   * @see #getManagerWithMergedDataStore(com.ibm.log.mgr.DataStore, boolean)
   * @return A reference to the single LogManager object
   */
  public static LogManager getManager() {
    return getManager((DataStore)null, true);
  }

  /**
   * Gets the singleton manager.
   * <p>
   * If this method is invoked for the first time, it creates the manager,
   * with a command server only if requested. If this method has been invoked previously, it returns the
   * previously obtained manager.
   * @param   startCmdServer          Indicates whether a command server should be started
   * @see #getManager()
   * @see #getManager(com.ibm.log.mgr.DataStore)
   * @see #getManager(com.ibm.log.mgr.DataStore, boolean)
   * @see #getManagerWithMergedDataStore(com.ibm.log.mgr.DataStore, boolean)
   * @return A reference to the single LogManager object
   */
  public static LogManager getManager(boolean startCmdServer) {
    return getManager((DataStore)null, startCmdServer);
  }

  /**
   * Gets the singleton manager.
   * <p>
   * If this method is invoked for the first time, it creates the manager
   * with the specified data store and a command server. If this method has been invoked previously, it returns the
   * previously obtained manager, IGNORING the data store specified as a parameter in this
   * invocation.
   * @param   dataStore               The data store for the manager
   * @see #getManagerWithMergedDataStore(com.ibm.log.mgr.DataStore, boolean)
   * @see #getManager()
   * @see #getManager(boolean)
   * @see #getManager(com.ibm.log.mgr.DataStore, boolean)
   * @return A reference to the single LogManager object
   */
  public static LogManager getManager(DataStore dataStore) {
    return getManager(dataStore, true);
  }

  /**
   * Gets the singleton manager.
   * <p>
   * If this method is invoked for the first time, it creates the manager
   * with the specified data store. If this method has been invoked previously, it returns the
   * previously obtained manager, IGNORING the data store specified as a parameter in this
   * invocation.
   * @param   dataStore               The data store for the manager
   * @param   startCmdServer          Indicates whether a command server should be started
   * @see #getManagerWithMergedDataStore(com.ibm.log.mgr.DataStore, boolean)
   * @see #getManager()
   * @see #getManager(boolean)
   * @see #getManager(com.ibm.log.mgr.DataStore)
   * @return A reference to the single LogManager object
   */
  public static LogManager getManager(DataStore dataStore, boolean startCmdServer) {
    synchronized (mgrLock) {
      if (LogManager.mgr == null) {
        LogManager.mgr = new LogManager(dataStore, startCmdServer);
      }
      else {
        LogManager.verifyLogConfigPermission();
      }
    }
    return LogManager.mgr;
  }
  /**
   * Gets the singleton manager.
   * <p>
   * If this method is invoked for the first time, it creates the manager
   * with the specified data store.
   * This method has the same semantics as the
   * <a href="#getManager(com.ibm.log.mgr.DataStore,%20boolean)">getManager</a> method
   * for the initial creation of the manager. If this method has been invoked previously,
   * it returns the previously obtained manager and adds new configurations
   * from the given datastore into the existing manager's datastore.
   * <p>
   * In this way the existing
   * DataStores will not be deleted. If a configuration exists in both the new and
   * prior DataStores, the new one will not be added and a warning message will be
   * logged.
   * @param   dataStore               The data store for the manager
   * @param   startCmdServer          Indicates whether a command server should be started
   * @return  A reference to the existing (with added configurations) or new (with specified data store) LogManager object
   */
  public static LogManager getManagerWithMergedDataStore(DataStore dataStore,
      boolean startCmdServer)
  {
    synchronized (mgrLock) {
      if (LogManager.mgr == null) {
        LogManager.mgr = new LogManager(dataStore, startCmdServer);
      }
      else {
        LogManager.verifyLogConfigPermission();
        DataStore oldDS = LogManager.mgr.getDataStore();
        if (oldDS == null)
          LogManager.mgr.setDataStore(dataStore);
        else {
          if (dataStore != null) {
            Enumeration<DataStoreConfig> cfgs = dataStore.getConfig();
            DataStoreConfig nextCfg = null;
            String nextCfgName = null;
            for (; cfgs.hasMoreElements(); ) {
              nextCfg = cfgs.nextElement();
              nextCfgName = nextCfg.getProperty("name");
              if (oldDS.containsConfig(nextCfgName)) {
                // No warning for the root configuration "/"
                if (!nextCfgName.equals("/"))
                  LogUtil.errorMsg(LogUtil.getLogMsg("WARN_CFG_NOT_MERGED", nextCfgName));
              }
              else
                oldDS.addConfig(nextCfg);
            }
          }
        }
      }
    }
    return LogManager.mgr;
  }

  public static void deleteManager() {
    LogManager.verifyLogConfigPermission();
    synchronized (mgrLock) {
      if (LogManager.mgr != null) {
        LogManager.mgr.stopCommandServer();
        LogManager.mgr = null;
      }
    }
  }

  /**
   * Default constructor; applications use the getManager method to get a reference to the manager object.
   * @throws AccessControlException           If there is a security manager and the caller does not
   * have the LogPermission with name "config" (LogPermission("config", null)).
   */
  protected LogManager() throws AccessControlException {
    LogManager.verifyLogConfigPermission();
    this.cfgPermission = true;
  }

  /**
   * Constructor
   * @param   dataStore               The data store for the manager
   * @param   startCmdServer          Indicates whether a command server should be started
   * @throws  AccessControlException  If there is a security manager and the caller does not
   * have the LogPermission with name "config".
   */
  protected LogManager(DataStore dataStore, boolean startCmdServer) throws AccessControlException {
    LogManager.verifyLogConfigPermission();
    this.cfgPermission = true;
    this.factoryNoLogCmdServer = !startCmdServer;
    if (dataStore != null)
      setDataStore(dataStore);
    startCommandServer();
  }

  /**
   * Constructor
   * @param   dataStore               The data store for the manager
   * @throws  AccessControlException  If there is a security manager and the caller does not
   * have the LogPermission with name "config".
   */
  protected LogManager(DataStore dataStore) throws AccessControlException {
    this(dataStore, true);
  }

  /**
   * Get the data store
   * @return DataStore                The configuration data store
   * @throws SecurityException        If there is a security manager and this object was not
   * created using a LogPermission.
   * @see com.ibm.log.mgr.DataStore
   */
  public DataStore getDataStore() {
    if (!cfgPermission) {
      throw new SecurityException();
    }
    return dataStore;
  }

  /**
   * Set the data store
   * @param   dataStore               The configuration data store
   * @throws SecurityException        If there is a security manager and this object was not
   * created using a LogPermission.
   * @see com.ibm.log.mgr.DataStore
   */
  public void setDataStore(DataStore dataStore) {
    if (!cfgPermission) {
      throw new SecurityException();
    }
    if (dataStore != null) {
      if (this.dataStore != null)
        this.dataStore.removeConfigChangeListener(this);
      this.dataStore = dataStore;
      this.dataStore.addConfigChangeListener(this);
    }
    else {
      LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                         getClass().getName() + ".setDataStore"));
    }
  }

  /**
   * Get the command server
   * @return CommandServer            The command server, <tt>null</tt> if no command server active
   */
  public CommandServer getCommandServer() {
    return commandServer;
  }
  /**
   * Set the command server
   * @param   commandServer           The command server
   */
  public void setCommandServer(CommandServer commandServer) {
    if (commandServer != null) {
      this.commandServer = commandServer;
    }
    else {
      LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                         getClass().getName() + ".setCommandServer"));
    }
  }

  private void getSystemProperties() throws AccessControlException  {
    String cfgLogCmdPort = null;
    String cfgNoLogCmd = null;

// reads jlog properties from the data store
    if ((dataStore != null) && (dataStore.containsConfig("jlog"))) {
      DataStoreConfig cfg = dataStore.getConfig("jlog");
      cfgLogCmdPort = cfg.getProperty("logCmdPort");
      cfgNoLogCmd = cfg.getProperty("noLogCmd");
      if (cfgNoLogCmd != null) {
        this.sysPropNoLogCmdServer = Boolean.valueOf(cfgNoLogCmd).booleanValue();
      }
      if (cfgLogCmdPort != null) {
        this.port = cfgLogCmdPort;
      }
    }
// reads jlog properties from the system properties
    SecurityManager sm = System.getSecurityManager();
    if (sm == null) {
      String noLogCmd = System.getProperty("jlog.noLogCmd");
      String logCmdPort = System.getProperty("jlog.logCmdPort");
      if (noLogCmd != null)
        this.sysPropNoLogCmdServer = Boolean.valueOf(noLogCmd).booleanValue();
      if (logCmdPort != null)
        this.port = logCmdPort;
    }
    else {
      AccessController.doPrivileged(new PrivilegedAction<Object>() {
        public Object run() {
          String noLogCmd = System.getProperty("jlog.noLogCmd");
          String logCmdPort = System.getProperty("jlog.logCmdPort");
          if (noLogCmd != null)
            LogManager.this.sysPropNoLogCmdServer = Boolean.valueOf(noLogCmd).booleanValue();
          if (logCmdPort != null)
            LogManager.this.port = logCmdPort;
          return null;
        }
      });
    }
  }

  /**
   * Starts a TCP command server.
   *
   * The command server can be configured by setting one or more of the
   * following properties in the "jlog" configuration of the data store or
   * as system properties:
   * <UL>
   * <LI>jlog.noLogCmd (default="false") indicates whether or not a TCP command
   * server is started ["true"]</LI>
   * <LI>jlog.logCmdPort (default="9992") the port for the TCP command server</LI>
   * </UL>
   * @throws AccessControlException           If there is a security manager and this object was not
   * created using a LogPermission.
   */
  protected void startCommandServer() throws AccessControlException {
    getSystemProperties();
    if (sysPropNoLogCmdServer || factoryNoLogCmdServer)
      return;
    int portNbr = 9992; // default
    if (this.port != null) {
      try {
        portNbr = Integer.parseInt(this.port);
      }
      catch (NumberFormatException nfe) {
        LogUtil.errorMsg(LogUtil.getLogMsg("ERR_CMD_SERVER_PORT", this.port));
      }
    }
    SecurityManager sm = System.getSecurityManager();
    if (sm == null)
      this.commandServer = new LogCmdServer(portNbr);
    else {
      final int tempPort = portNbr;
      final LogCmdServer tempServer = AccessController.doPrivileged(new PrivilegedAction<LogCmdServer>() {
        public LogCmdServer run() {
          return new LogCmdServer(tempPort);
        }
      });
      this.commandServer = tempServer;
    }
    this.commandServer.start();
  }

  /**
   * Stops a TCP command server.
   *
   */
  protected void stopCommandServer() {
    if (this.commandServer != null)
      this.commandServer.stop();
  }

  /**
   * Get a log event producer object
   * @param   name                    Name of the log event producer to get
   * @return LogEventProducer         The log event producer object
   * @throws IllegalArgumentException If name was <tt>null</tt> or empty
   * @throws IllegalStateException    If the data store is null
   * @throws SecurityException        If there is a security manager and this object was not
   * created using a LogPermission.
   * @see #returnLogger
   */
  public LogEventProducer getLogger(String name)
      throws IllegalArgumentException, IllegalStateException
  {
    if (!cfgPermission) {
      throw new SecurityException();
    }
    LogEventProducer logger = null;
    LogComponent comp = getObject(name);
    if (comp instanceof LogEventProducer) {
      logger = (LogEventProducer)comp;
    }
    return logger;
  }

  /**
   * Return a log event producer. The caller must return the log event
   * producer when finished with it.
   * @param   logger                  The log event producer object to be returned
   * @see #getLogger
   */
  public void returnLogger(LogEventProducer logger) {
    returnObject(logger);
  }


  /**
   * Get a named object
   * @param   name                    The name of the object to get
   * @return LogComponent             The object
   * @throws IllegalArgumentException If name was <tt>null</tt> or empty
   * @throws IllegalStateException    If the data store is null
   * @throws SecurityException        If there is a security manager and this object was not
   * created using a LogPermission.
   * @see #returnObject
   */
  public LogComponent getObject(String name)
      throws IllegalArgumentException, IllegalStateException
  {
    if (!cfgPermission) {
      throw new SecurityException();
    }
    if ((name == null) || (name.equals(""))) {
      throw new IllegalArgumentException(LogUtil.getLogMsg("ERR_OBJECT_NAME"));
    }

    DataStore ds = getDataStore();
    if (ds == null) {
      throw new IllegalStateException(LogUtil.getLogMsg("ERR_NO_DATA_STORE"));
    }
    LogComponent object = null;
    synchronized (mgrLock) {
      // See if we have the object already created
      // and create it if not. If we have it already, just return it.
      LogManagerConfig mgrConfig = this.fullConfig.get(name);
      if (mgrConfig == null) {
        mgrConfig = new LogManagerConfig();
      }
      object = mgrConfig.getObject();
      if (object == null) {
        Properties props = ds.getConfig(name);
        if (props != null) {

          final String className = props.getProperty("className");
          if (className != null) {

            SecurityManager sm = System.getSecurityManager();
            if (sm == null) {
              object = (LogComponent)LogUtil.createObject(className);
              if (object != null) {
                object.setConfig(props);
              }
            }
            else {
              try {
                final Properties propsFinal = props;

                object = AccessController.doPrivileged(new PrivilegedAction<LogComponent>() {
                  public LogComponent run() {
                    LogComponent obj = (LogComponent)LogUtil.createObject(className);
                    if (obj != null) {
                      obj.setConfig(propsFinal);
                    }
                    return obj;
                  }
                });
              }
              catch (AccessControlException ace) {
                String msg = LogUtil.getLogMsg("ERR_INVALID_PERMISSION", name, ace.getMessage());
                LogUtil.errorMsg(msg);
                object = null;
              }
            }

            if (object != null) {
              if (object instanceof LogEventProducer) {
                addListeners((LogEventProducer)object, props);
              }
              if (object instanceof Handler) {
                addFormatter((Handler)object, props);
                addErrorProtocol((Handler)object, props);
              }
              mgrConfig.setObject(object);
              this.fullConfig.put(name, mgrConfig);
            }
          }
          else {
            LogUtil.errorMsg(LogUtil.getLogMsg("ERR_MISSING_CLASS_NAME", name));
          }
        }
      }
      // Update the reference count before releasing the lock
      if (object != null) {
        mgrConfig.incrementInUseCount();
      }
    }
    return object;
  }

  /**
   * Return an object. The caller must return the object when finished with it.
   * @param   object                  The LogComponent to be returned
   * @see #getObject
   */
  public void returnObject(LogComponent object) {
    if (object != null) {
      synchronized (mgrLock) {
        // Update the reference count and if there are no more references,
        // unregister the listeners, close the Handler, and remove the entry
        // from the configuration store.
        String name = object.getName();
        LogManagerConfig mgrConfig = this.fullConfig.get(name);
        if (mgrConfig != null) {
          if (mgrConfig.decrementInUseCount() == 0) {
            if (object instanceof LogEventProducer) {
              removeListeners((LogEventProducer)object);
            }
            if (object instanceof Handler) {
              ((Handler)object).close();
              removeFormatter((Handler)object);
              removeErrorProtocol((Handler)object);
            }
            object = null;
            mgrConfig.setObject(null);
            this.fullConfig.remove(name);
          }
        }
      }
    }
  }

  protected void addListeners(LogEventProducer object, Properties props) {
    if (object != null) {
      String names = props.getProperty("listenerNames");

      // Determine the set of listeners that are already defined for this
      // LogEventProducer.
      Vector<LogEventListener> current = new Vector<LogEventListener>();
      LogEventListener[] listeners = object.getLogEventListeners();
      if (listeners != null) {
        for (int i = 0; i < listeners.length; i++) {
          current.addElement(listeners[i]);
        }
      }

      // For each listener name specified by the configuration, get the associated
      // entry. If the associated entry is not already a listener for this
      // LogEventProducer, add it. Otherwise, return the entry as a balance for the
      // getObject that was done to determine if the listener is already defined.
      if (names != null) {
        StringTokenizer st = new StringTokenizer(names);
        while (st.hasMoreTokens()) {
          String name = st.nextToken();
          LogEventListener listener = (LogEventListener)getObject(name);
          if (listener != null) {
            if (current.contains(listener)) {
              returnObject(listener);
              current.removeElement(listener);
            }
            else {
              object.addLogEventListener(listener);
            }
          }
        }
      }

      // For each listener that was not associated with the LogEventProducer as
      // a result of processing the listener names specified by the configuration,
      // remove it from the LogEventProducer and return it.
      for (Iterator<LogEventListener> it = current.iterator(); it.hasNext(); ) {
        LogEventListener listener = it.next();
        object.removeLogEventListener(listener);
        returnObject(listener);
      }

    }
    else {
      LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                         getClass().getName() + ".addLogEventListeners"));
    }
  }
  protected void removeListeners(LogEventProducer object) {
    LogEventListener[] listeners = object.getLogEventListeners();
    for (int i = 0; i < listeners.length; i++) {
      returnObject(listeners[i]);
    }
  }
  protected void addFormatter(Handler handler, Properties props) {
    if (handler != null) {
      String name = props.getProperty("formatterName");
      if (name != null) {
        LogEventFormatter formatter = (LogEventFormatter)getObject(name);
        if (formatter != null) {
          handler.setFormatter(formatter);
        }
      }
    }
    else {
      LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                         getClass().getName() + ".addFormatter"));
    }
  }
  protected void removeFormatter(Handler handler) {
    returnObject(handler.getFormatter());
  }

  protected void addErrorProtocol(Handler handler, Properties props) {
    if (handler != null) {
      String name = props.getProperty("errorProtocolName");
      if (name != null) {
        ErrorProtocol protocol = (ErrorProtocol)getObject(name);
        if (protocol != null) {
          handler.setErrorProtocol(protocol);
        }
      }
    }
    else {
      LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                         getClass().getName() + ".addErrorProtocol"));
    }
  }
  protected void removeErrorProtocol(Handler handler) {
    returnObject(handler.getErrorProtocol());
  }


  /**
   * Applies a changed configuration to the managed object of the same name,
   * if that object is currently in use, and updates its listeners, formatter
   * and error protocol.
   **/
  public void configChange(ConfigChangeEvent event) {
    if (!cfgPermission) {
      throw new SecurityException();
    }
    Properties config = event.getConfig();
    String name = config.getProperty("name");
    if (name != null) {
      synchronized (mgrLock) {
        LogManagerConfig mgrConfig = this.fullConfig.get(name);
        if (mgrConfig != null) {
          final LogComponent object = mgrConfig.getObject();
          if (object != null) {
              final Properties configFinal = config;
              final String nameFinal = name;

            SecurityManager sm = System.getSecurityManager();
            if (sm == null) {
              object.setConfig(config);
            }
            else {
              try {
                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                  public Object run() {
                    object.setConfig(configFinal);
                    return null;
                  }
                });
              }
              catch (AccessControlException ace) {
                String msg = LogUtil.getLogMsg("ERR_INVALID_PERMISSION", nameFinal, ace.getMessage());
                LogUtil.errorMsg(msg);
                throw ace;
              }
            }

            // Reflect the changes in listeners associated with the LogEventProducer.
            if (object instanceof LogEventProducer) {
              addListeners((LogEventProducer)object, config);
            }
            // Reflect the changes in the component's "sub-components": formatter and
            // error protocol.
            if (object instanceof Handler) {
              addFormatter((Handler)object, config);
              addErrorProtocol((Handler)object, config);
            }
          }
        }
      }
    }
    else {
      LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                         getClass().getName() + ".configChange"));
    }
  }

  @Override protected void finalize() throws Throwable {
    //cleanup unused objects
    Vector<LogComponent> allLogObjs = new Vector<LogComponent>();
    for (Iterator<LogManagerConfig> it = fullConfig.values().iterator(); it.hasNext(); ) {
      LogManagerConfig config = it.next();
      allLogObjs.add(config.getObject());
    }
    for (Iterator<LogComponent> it2 = allLogObjs.iterator(); it2.hasNext(); ) {
      LogComponent object = it2.next();
      if (object != null) {
        returnObject(object);
      }
    }
    super.finalize();
  }

}
