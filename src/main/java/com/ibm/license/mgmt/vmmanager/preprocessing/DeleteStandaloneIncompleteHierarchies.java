package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.ArrayList;
import java.util.List;

/**
 * The DeleteStandaloneIncompleteHierarchies class removes from result of the vmManager readout standalone hosts with guests
 * if on the same host was detection of objects belonging to the cluster of virtual machines.
 */
public class DeleteStandaloneIncompleteHierarchies extends AbstractPreprocessor {
  final static private String CLASS_NAME = DeleteStandaloneIncompleteHierarchies.class.getName();

  private List<String> hostsUUIDs = new ArrayList<>();

  private List<VirtualizationType> typesToDelete = new ArrayList<>();

  public DeleteStandaloneIncompleteHierarchies() {
    this.typesToDelete.add(VirtualizationType.VMWARE_V_SPHERE);
    this.typesToDelete.add(VirtualizationType.MICROSOFT_HYPER_V);
    this.typesToDelete.add(VirtualizationType.KVM_RHEVM);
  }

  protected boolean processHost(Host host, Cluster parentCluster) {
    if (parentCluster != null) {
      hostsUUIDs.add(host.getExtId());
    } else if (hostsUUIDs.contains(host.getExtId()) && typesToDelete.contains(host.getType()) ) {
      root.remove(host);
      LT.debug(CLASS_NAME,"processHost", "removing host: " + host.getHostName());
      return false;
    }
    return true;
  }
}
