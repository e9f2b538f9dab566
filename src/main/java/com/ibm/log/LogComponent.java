package com.ibm.log;

import java.util.Properties;

/**
 * A <code>LogComponent</code> is any object of the Logging Toolkit that the
 * Log Manager can create by its class name and configure.
 */

public interface LogComponent {

/**
 * @return the name of this component
 */
String getName();

/**
 * @return the configuration of this component
 */
Properties getConfig();

/**
 * Initializes this component from the configuration.
 * @param props configuration properties
 */
void setConfig(Properties props);

}  // end of interface LogComponent
