package com.ibm.log.mgr;

import com.ibm.log.util.LogException;
import com.ibm.log.util.LogUtil;

import java.io.IOException;

public class ReloadableFileDataStore extends PropertyFileDataStore
{

private static final String COPYRIGHT =
    "(C) Copyright ExampleCorp 2004.";

// The file as named to the constructor: propFileName may hold jlog.propertyFileDir too.
private final String fileName;

// -----------------------------------------------------------------------
// Constructors
// -----------------------------------------------------------------------
/**
 * Creates a ReloadableFileDataStore object from the specified properties
 * file.
 *
 * @param propFile A String specifying the properties file.
 * @exception IOException
 *    If an exception occurred accessing the properties file.
 * @exception LogException
 *    If errors occurred loading or parsing the properties file.
 */
public ReloadableFileDataStore(String propFile)
                throws IOException, LogException
{
    super(propFile);
    fileName = propFile;
}

// -----------------------------------------------------------------------
// Public Methods
// -----------------------------------------------------------------------
/**
 * Reloads the properties from the file specified in the constructor.
 *
 * PRE: None.
 * POST: The data store is reloaded from the file specified in the
 * constructor.
 *
 * @exception IOException
 *    If an exception occurred accessing the properties file.
 * @exception LogException
 *    If errors occurred parsing the file.
 */
public void reloadFromFile()
                throws IOException, LogException
{
    props = loadProperties(fileName);
    restoreConfig();
}

// -----------------------------------------------------------------------
// Protected Methods
// -----------------------------------------------------------------------
/**
 * Restores an individual property to the configuration of the named
 * logger.
 *
 * PRE: fullKey and value are NOT null
 * POST: If the property is invalid, a LogException is thrown.  If the
 * property is valid, the specified key is set on the configuration of
 * the named logger.
 *
 * @param fullKey A String containing a fully qualified Logger name
 * followed by the property key.
 * @param value A String containing the property's value.
 * @exception LogException
 *    If the property is not specified properly.
 */
@Override
protected void restoreProp(String fullKey, String value)
                throws LogException
{
    // A valid key needs two parts, a Logger name "." and property key:
    //    logger_name.property_key
    boolean error = false;
    String errorString = "";
    int dot = fullKey.lastIndexOf('.');
    if (dot == -1)
    {
        // No Logger name specified
        error = true;
        errorString += System.getProperty("line.separator") + fullKey +
            "=" + value;
    }
    else
    {
        // Parse the data store key:  logger_name.property_key
        String name = fullKey.substring(0, dot);
        String key = fullKey.substring(dot+1);
        if (name.equals("") || key.equals(""))
        {
            // Either the Logger name or property key are missing
            error = true;
            errorString += System.getProperty("line.separator") + fullKey +
                "=" + value;
        }
        else
        {
            // Set the Logger configuration
            DataStoreConfig config = getConfig(name);
            config.setProperty(key, value);
            config.setLoadedFromDataStore(true);
            updateConfig(config);
        }
    }
    
    // Throw a LogException if there were one or more errors
    if (error)
    {
        String msg = LogUtil.getLogMsg(
            "ERR_DATA_STORE", propFileName) + errorString;
        throw new LogException(msg);
    }
}

}
