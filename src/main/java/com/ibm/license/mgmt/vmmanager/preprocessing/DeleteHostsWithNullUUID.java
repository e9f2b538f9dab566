package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.license.mgmt.util.logging.LT;

/**
 * The DeleteHostsWithNullUUID class removes from result of the vmManager readout hosts with uuid equal to null or empty.
 */
public class DeleteHostsWithNullUUID extends AbstractPreprocessor {
  final static private String CLASS_NAME = DeleteHostsWithNullUUID.class.getName();

  protected boolean processHost(Host host, Cluster parentCluster) {
  if (host.getExtId() == null || host.getExtId().isEmpty()) {
    if (parentCluster != null)
    {
      parentCluster.remove(host);
      LT.debug(CLASS_NAME, "processHost", "removing host " + host.getHostName() + " from cluster " + parentCluster.getName());
    }
    else
    {
      root.remove(host);
      LT.debug(CLASS_NAME, "processHost", "removing host " + host.getHostName());
    }
    return false;
  }
  return true;
  }
}
