package com.ibm.log.mgr;

import com.ibm.log.util.LogException;
import com.ibm.log.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The PropertyDataStore class is a Properties based implementation of the DataStore
 * interface. A PropertyDataStore initializes a DataStore with DataStoreConfig
 * objects loaded from a resource or an InputStream.
 * <p>
 * Each property definition has the form:
 * <pre>
 * ConfigName.PropName=PropValue
 * </pre>
 * The part before the last period names the configuration object, the part
 * after it names the property. A key without a period, or with an empty
 * configuration or property name, is an error.
 * <p>
 * Values can contain symbols of the form $(symbol), which are replaced
 * through {@link #substitute(String, String)}.
 *
 * @see DataStore
 */
public class PropertyDataStore extends DataStoreSupport {
  private static final String COPYRIGHT =
      "(C) Copyright IBM Corp. 2000, 2001.";

  /**
   * The properties read from the data store
   */
  protected Properties props;

  /**
   * The properties file specification
   */
  protected String propFileName;

  /**
   * The properties input stream
   */
  protected BufferedInputStream is;

  /**
   * Construct a PropertyDataStore.
   * @param   fileName                The properties file to load
   * @throws  IOException             If there is an I/O error while reading the file
   * @throws  LogException            If there is an exception detected parsing the file
   * @throws  AccessControlException  If there is a security manager and the caller
   * lacks a required permission.
   */
  public PropertyDataStore(String fileName)
      throws IOException, LogException, AccessControlException  {
    this.propFileName = fileName;
    this.props = loadProperties(fileName);
    restoreConfig();
  }

  /**
   * Construct a PropertyDataStore.
   * @param   stream                The properties stream to load
   * @throws  IOException             If there is an I/O error while reading the file
   * @throws  LogException            If there is an exception detected parsing the file
   */
  public PropertyDataStore(InputStream stream)
      throws IOException, LogException  {
    this.propFileName = "[java.io.InputStream]";
    this.props = loadPropertiesFromStream(stream);
    restoreConfig();
  }
  /**
   * Loads the properties from a resource found through the class loader.
   * @param   fileName                The properties resource to load
   * @throws  IOException             If there is an I/O error while reading the resource
   * @throws  AccessControlException  If there is a security manager and the caller
   * lacks a required permission.
   */
  protected Properties loadProperties(String fileName)
      throws IOException, AccessControlException
  {
    String propName = fileName;
    InputStream iStream;

    // Get the classloader for this resource
    ClassLoader cl = LogUtil.getClassLoaderForResource(propName);
    if (cl == null) {
       iStream = this.getClass().getResourceAsStream(propName);
    } else {
       if (propName != null && propName.startsWith("/")) {
         try {
           propName = propName.substring(1);
         } catch (Exception ex) {
         }
       }
       iStream = cl.getResourceAsStream(propName);
    }
    if (iStream == null) {
      String msg = LogUtil.getLogMsg("ERR_FILE_NOT_FOUND", propName);
      LogUtil.errorMsg(msg);
    }
    return loadPropertiesFromStream(iStream);
  }

  /**
   * @param   stream                The properties stream to load
   * @throws  IOException             If there is an I/O error while reading the file
   */
  protected Properties loadPropertiesFromStream(InputStream stream)
      throws IOException
  {
    Properties properties = new Properties();
    is = new BufferedInputStream(stream);
    properties.load(is);
    is.close();
    return properties;
  }

  /**
   * Trim key names in properties.
   * Ignore entries that have key names that start with # or !,
   * those are just comment lines.
   * Parse key names into configuration names and parameter names.
   * @throws LogException If a key is invalid.
   * @see java.util.Properties#load
   */
  public void restoreConfig() throws LogException {
    Enumeration<?> e = this.props.propertyNames();
    while(e.hasMoreElements()) {
      String fullKey = ((String)e.nextElement()).trim();
      if (fullKey.startsWith("#") ||
          fullKey.startsWith("!")) continue;
      String value = this.props.getProperty(fullKey);
      restoreProp(fullKey, value);
    }
    initialized = true;
  }

  /**
   * Adds a single property to its configuration object.
   * Only keys that have a sub-name (e.g., "name.prop") are accepted.
   * Parse key names into configuration names and parameter names.
   * @throws LogException if a key is invalid.
   * @see java.util.Properties#load
   *
   */
  protected void restoreProp(String fullKey, String value)
      throws LogException
  {
    boolean error = false;
    String errorString = "";

    int dot = fullKey.lastIndexOf('.');
    if (dot == -1) {
      // No configuration name in the key. Add to errors.
      error = true;
      errorString += System.getProperty("line.separator") + fullKey + "=" + value;
    }
    else {
      String name = fullKey.substring(0, dot);
      String key = fullKey.substring(dot + 1);
      if ((name.equals("")) || (key.equals(""))) {
        // Found "." at the start or end of a key. Add to errors.
        error = true;
        errorString += System.getProperty("line.separator") + fullKey + "=" + value;
      }
      else {
        DataStoreConfig config = getConfig(name);
        config.setProperty(key, value);
        config.setLoadedFromDataStore(true);
      }
    }
    // Errors adding property to data store
    if (error) {
      String msg = LogUtil.getLogMsg("ERR_DATA_STORE", this.propFileName) + errorString;
      throw new LogException(msg);
    }
  }

  /**
   * Saves the configurations in the data store. A warning is always logged
   * because PropertyDataStore does not support saving configurations.
   * @param   saveAll                 Indicates whether to save only
   *                                  data store changes or save everything
   *                                  currently in the data store
   * @see #saveConfig(boolean)
   */
  @Override
  public void saveConfig(boolean saveAll) throws Exception {
    // saving a regular PropertyDataStore does not change anything.
    String msg = LogUtil.getLogMsg("WARN_CANNOT_SAVE_CFG");
    LogUtil.errorMsg(msg);
  }

  /**
   * Substitutes the specified value for the symbol in applicable property
   * values. Symbols in values are represented by the syntax $(...). If
   * a property value does not contain the symbol, no action is taken.
   * @param   symbol                  The symbol
   * @param   value                   The substitution value
   * @throws  LogException            If an error occurs while performing the substitution
   */
  public void substitute(String symbol, String value) throws LogException {
    if ((symbol == null) || (value == null)) {
      LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                         getClass().getName() + ".substitute"));
      return;
    }
    String literal = "$(" + symbol + ")";
    // Look through ALL properties to be substituted
    synchronized (props) {
      Enumeration<?> keys;
      for (keys = props.keys(); (keys != null) && (keys.hasMoreElements());) {
        String nextKey = (String) keys.nextElement();
        String nextVal = props.getProperty(nextKey);
        if (nextVal.indexOf(literal) != -1) {
          String replaced = LogUtil.replace(nextVal, literal, value);
          props.setProperty(nextKey, replaced);
          restoreProp(nextKey, replaced);
        }
      }
    }
  }

}
