package com.ibm.license.mgmt.datacollector.configuration;

import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.exception.AbstractVMMANException;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.copyright.Copyright;

import java.io.IOException;

/**
 * Class responsible for Data Collector configuration.
 */
public class ConfigurationManager {
    
    /**
     * Holds the constant property containing the copyright message.
     */
    static final String COPYRIGHT =    Copyright.COPYRIGHT;

    /**
     * The configuration information.
     */
    static private Configuration configuration;
    
    /**
     * Singleton method for getting Configuration.
     * @return The Configuration
     * @throws DataCollectorException if the Configuration data
     * is not initialized
     */
    public static Configuration getConfiguration() throws DataCollectorException {
        if (configuration != null) {
            return configuration;
        } else {
            throw new DataCollectorException (CollectorCodes.INTERNAL_ERROR);
        }
    }

    /**
     * Sets the configuration data to be used.
     * @param configuration The configuration.
     * @throws IOException
     * @throws AbstractVMMANException 
     */
    public static void initializeConfiguration(Configuration configuration) throws IOException, AbstractVMMANException {
        ConfigurationManager.configuration = configuration;
    }
}
