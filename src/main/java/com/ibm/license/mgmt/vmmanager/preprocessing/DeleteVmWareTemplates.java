/*
 * Removes every guest flagged as a template from its parent host as guests are visited; the check
 * uses only isTemplate, not the virtualization type.
 */
package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.license.mgmt.util.logging.LT;

/**
 * The DeleteVmWareTemplates removes templates from the result of vmManager readout.
 *
 */
public class DeleteVmWareTemplates extends AbstractPreprocessor {
  final static private String CLASS_NAME = DeleteVmWareTemplates.class.getName();

  protected boolean processGuest(Guest guest, Host parentHost, Cluster parentCluster) {
    if (guest.isTemplate()) {
      parentHost.remove(guest);
      LT.debug(CLASS_NAME, "processGuest", "removing template: " + guest.getExtId() + " found on host: " + parentHost.getHostName() +
          (parentCluster != null ? ", parent cluster: " + parentCluster.getName() : ""));
            // Returning false after the removal keeps later processors in a BatchProcessor from
            // handling the template.
            return false;
    }
    return true;
  }
}
