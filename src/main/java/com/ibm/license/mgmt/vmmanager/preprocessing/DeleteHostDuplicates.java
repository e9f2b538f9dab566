/*
 * Removes hosts whose external id was already seen earlier in the traversal, keeping the first
 * occurrence. Only later copies of type VMWARE_V_SPHERE or KVM_RHEVM are removed, either from
 * their cluster or from the root when they stand alone. Each removal is recorded in the shared
 * PreprocessingDetails.
 */
package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.ArrayList;
import java.util.List;

/**
 * The DeleteHostDuplicates removes duplicated entries, found by hosts UUID (in vmManager model).
 * Hosts, which were found last are deleted.
 */
public class DeleteHostDuplicates extends AbstractPreprocessor {
  final static private String CLASS_NAME = DeleteHostDuplicates.class.getName();

  private List<String> hostsUUIDs = new ArrayList<>();
  private List<VirtualizationType> typesToDelete = new ArrayList<>();
  private final PreprocessingDetails details;

  public DeleteHostDuplicates(PreprocessingDetails details) {
    this.typesToDelete.add(VirtualizationType.VMWARE_V_SPHERE);
    this.typesToDelete.add(VirtualizationType.KVM_RHEVM);
    this.details = details;
  }

  protected boolean processHost(Host host, Cluster parentCluster) {
    // Only the later host's type is checked. For example, a KVM_RHEVM host with the id of an
    // earlier host of any type is removed, while a later host of another type is kept.
    if (hostsUUIDs.contains(host.getExtId()) && typesToDelete.contains(host.getType()) ) {
      if (parentCluster == null) {
        details.addDuplicatedHostUUID(host.getExtId());
        root.remove(host);
        LT.debug(CLASS_NAME,"processHost", "removing host " + host.getExtId());
      }
      else {
        details.addDuplicatedHostUUID(host.getExtId());
        parentCluster.remove(host);
        LT.warning(CLASS_NAME,"processHost", "removing duplicated host " + host.getHostName() + ", parent: " + parentCluster.getName());
      }
      return false;
    }
    else {
      hostsUUIDs.add(host.getExtId());
      return true;
    }
  }
}
