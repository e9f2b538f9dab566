package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.license.mgmt.util.logging.LT;

/**
 * The DeleteGuestsWithNullUUID class removes from result of the vmManager readout guest with uuid empty or equal GUEST_ID_NULL_OR_EMPTY
 * or number of cores equal to <code>null</code>.
 */
public class DeleteGuestsWithNullUUID extends AbstractPreprocessor {
  final static private String CLASS_NAME = DeleteGuestsWithNullUUID.class.getName();

  protected boolean processGuest(Guest guest, Host parentHost, Cluster parentCluster) {
    if (guest.getExtId() == null || guest.getExtId().trim().isEmpty() || guest.getExtId().equals("GUEST_ID_NULL_OR_EMPTY") || guest.getCPUNum() == null) {
      parentHost.remove(guest);
      LT.debug(CLASS_NAME,"processGuest", "removing guest: " + guest.getExtId() + " found on host: " + parentHost.getHostName() + (parentCluster != null ? ", parent cluster: " + parentCluster.getName() : ""));
      return false;
    }
    return true;
  }
}
