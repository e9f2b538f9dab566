package com.ibm.log.mgr;

import java.util.EventListener;

/**
 * A <code>ConfigChangeListener</code> is told by a {@link DataStore} when a
 * configuration node is added or changed.
 */

public interface ConfigChangeListener extends EventListener {

/**
 * Called with the new configuration of a node.
 * @param event holds the node's configuration
 */
void configChange(ConfigChangeEvent event);

}  // end of interface ConfigChangeListener
