/*
 * Drops hosts whose connection state is DISCONNECTED as each host is visited, detaching the host
 * from its cluster or, for a host with no cluster, from the root.
 */
package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.license.mgmt.util.logging.LT;

/**
 * The DeleteDisconnectedHosts removes from result of the vmManager readout hosts with state DISCONNECTED.
 */
public class DeleteDisconnectedHosts extends AbstractPreprocessor {
  final static private String CLASS_NAME = DeleteDisconnectedHosts.class.getName();

  protected boolean processHost(Host host, Cluster parentCluster) {
    if (host.getConnectionState().equals(Host.ConnectionState.DISCONNECTED)) {
      if (parentCluster != null)
      {
        parentCluster.remove(host);
        LT.debug(CLASS_NAME, "processHost", "removing host " + host.getHostName() + " from cluster: " + parentCluster.getName());
      } else
      {
        root.remove(host);
        LT.debug(CLASS_NAME, "processHost", "removing host " + host.getHostName());
      }
      // False is returned for every removed host, so inside a BatchProcessor later processors
      // never see it.
      return false;
    }
    return true;
  }
}
