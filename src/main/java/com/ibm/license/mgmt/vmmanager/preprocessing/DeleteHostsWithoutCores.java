package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.license.mgmt.util.logging.LT;

/**
 * The DeleteHostsWithoutCores removes from result of the vmManager readout hosts
 * for which number of cores or number of CPUs is equal to <code>0</code>
 */
public class DeleteHostsWithoutCores extends AbstractPreprocessor
{
  final static private String CLASS_NAME = DeleteHostsWithoutCores.class.getName();

  protected boolean processHost(Host host, Cluster parentCluster) {
    if (host.getTotalCores() == 0 || host.getCpuNumber() == 0) {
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
