package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.license.mgmt.util.logging.LT;

/**
 * The DeleteSlaveFaultToleranceGuests class removes from result of the vmManager readout guests
 * which have a fault tolerance role other than <code>1</code>.
 */
public class DeleteSlaveFaultToleranceGuests extends AbstractPreprocessor {
  final static private String CLASS_NAME = DeleteSlaveFaultToleranceGuests.class.getName();

  protected boolean processGuest(Guest guest, Host parentHost, Cluster parentCluster) {
    if (guest.getFtRole() != null && guest.getFtRole().intValue() != 1) {
      parentHost.remove(guest);
      LT.debug(CLASS_NAME,"processGuest", "removing guest: " + guest.getExtId() + " found on host: " + parentHost.getHostName() + (parentCluster != null ? ", parent cluster: " + parentCluster.getName() : ""));
      return false;
    }
    return true;
  }
}
