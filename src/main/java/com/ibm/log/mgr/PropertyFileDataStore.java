package com.ibm.log.mgr;

import com.ibm.log.util.LogException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Properties;

/**
 * PropertyFileDataStore provides an implementation of DataStore
 * that extends PropertyDataStore with object initialization
 * from a properties file and an optional override directory.
 * @see PropertyDataStore
 * @see LogManager
 */

public class PropertyFileDataStore extends PropertyDataStore {
  private static final String COPYRIGHT =
      "(C) Copyright IBM Corp. 2001.";
/**
 * Constructor
 * @param   propFileName            The properties file to load
 * @throws  IOException             If there is an I/O error while reading the file
 * @throws  LogException            If there is an exception detected parsing the file
 */
  public PropertyFileDataStore(String propFileName)
      throws IOException, LogException
  {
    super(propFileName);
  }

/**
 * First, check if there is an override directory set in the system property 'jlog.propertyFileDir'.
 * If so, the override directory is prepended to the file name provided in the argument.
 * '/' characters in the override directory are converted to the platform file separator,
 * and a separator is appended if it is missing.
 * Second, if there is no override directory, pass the filename argument directly to
 * FileInputStream. The file name may be a relative or absolute file name.
 * @param   fileName   The properties file to load
 * @throws  IOException If there is an I/O error while reading the file or a problem was detected
 * while loading the properties
 */
  private void getFileAndProperties(String fileName, Properties properties)
      throws IOException
  {
    this.propFileName = fileName;
    String path = null;
    SecurityManager sm = System.getSecurityManager();
    if (sm == null) {
      path = System.getProperty("jlog.propertyFileDir");
    }
    else {
      try {
        path =  AccessController.doPrivileged(new PrivilegedExceptionAction<String>() {
          public String run() throws IOException {
            return System.getProperty("jlog.propertyFileDir");
          }
        });
      }
      catch (PrivilegedActionException pae) {
        throw (IOException)pae.getException();
      }
    }
    if (path != null) {
      String tempDir = path.replace('/', File.separatorChar);
      if (!tempDir.endsWith(File.separator))
         tempDir += File.separator;
      this.propFileName = tempDir + fileName;
    }
    is = new BufferedInputStream(new FileInputStream(propFileName));
    properties.load(is);
  }

  @Override
  protected Properties loadProperties(String fileName)
      throws IOException, AccessControlException
  {
    Properties properties = new Properties();
    getFileAndProperties(fileName, properties);
    is.close ();
    return properties;
  }

/**
 * Saves the configurations in the data store to the properties file that
 * was originally used to construct the data store.
 * @param   saveAll                 Indicates whether to save only data store changes
 *                                  or save everything currently in the data store
 * @see PropertyDataStore#saveConfig(boolean)
 */
  @Override
  public void saveConfig(boolean saveAll) throws Exception, AccessControlException  {
    FileOutputStream fos = new FileOutputStream(propFileName, false);

    String header = "Written by " + this.getClass().getName();

    Enumeration<DataStoreConfig> e1 = getConfig();
    while (e1.hasMoreElements())  {
      DataStoreConfig config = (DataStoreConfig)e1.nextElement();
      String configName = config.getProperty("name");

      // The root configuration does not need to be saved

      if ((config != this.getRoot()) && (saveAll || config.isLoadedFromDataStore())) {
        Properties properties = new Properties();

        Enumeration<?> e2 = config.keys();
        while (e2.hasMoreElements()) {
          String propName = (String)e2.nextElement();
          if (!propName.equals("name")) {
            String key = configName + "." + propName;
            String value = (String)config.get(propName);
            properties.setProperty(key, value);
          }
        }
        properties.store(fos, header);
      }
    }

    fos.close();
  }

  @Override
  public boolean isWriteable() {
    return true;
  }
}
