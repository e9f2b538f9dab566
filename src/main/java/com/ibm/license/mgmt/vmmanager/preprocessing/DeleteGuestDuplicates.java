/*
 * Strips powered-off guests, plus every copy of any powered-on guest whose external id appears
 * more than once. preprocess walks the same root twice. In the first pass, with stage 0, surviving
 * ids go into guestsUUIDs and repeated powered-on ids go into duplicatesUUIDs. The second pass
 * removes each guest whose id is in duplicatesUUIDs and reports it to the shared
 * PreprocessingDetails.
 */
package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Cluster;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.Host;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.ilmt.common.util.StringUtil;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The DeleteGuestDuplicates removes from result of the vmManager readout powered-off guests
 * and all copies of guests which are powered on and duplicated (by uuid).
 */
public class DeleteGuestDuplicates extends AbstractPreprocessor {
  final static private String CLASS_NAME = DeleteGuestDuplicates.class.getName();
  /**
   * Any state outside this set counts as powered off and causes the guest to be removed in the
   * first pass.
   */
  private static final Set<Guest.State> powerOnList;

  static {
    powerOnList = new HashSet<>(Arrays.asList(
        Guest.State.DEFAULT,
        Guest.State.UP,
        Guest.State.UNASSIGNED,
        Guest.State.NULL_OR_EMPTY_STATE_RECEIVED,
        Guest.State.UNKNOWN_STATE_RECEIVED,
        Guest.State.UNKNOWN));
  }

  private HashSet<String> guestsUUIDs = new HashSet<>();
  private HashSet<String> duplicatesUUIDs = new HashSet<>();
  private List<VirtualizationType> typesToDelete = new ArrayList<>();

  private final PreprocessingDetails details;

  /**
   * The stage is only ever incremented and the id sets are never cleared, so one instance serves a
   * single preprocess call.
   */
  private int stage;
  public DeleteGuestDuplicates(PreprocessingDetails details) {
    this.typesToDelete.add(VirtualizationType.VMWARE_V_SPHERE);
    stage = 0;
    this.details = details;
  }

  @Override public void preprocess(Root root)
  {
    super.preprocess(root);
    stage++;
    LT.debug(CLASS_NAME,"preprocess","second stage...");
    super.preprocess(root);
  }

  protected boolean processGuest(Guest guest, Host parentHost, Cluster parentCluster) {
    if (stage == 0) {
      // Example: id A is seen UP on host1, UP on host2, then in a state outside powerOnList on
      // host3. The host1 copy is recorded, the host2 copy marks A as a duplicate and the host3
      // copy is removed; the second pass then removes the host1 and host2 copies.
      if (guestsUUIDs.contains(guest.getExtId()) ) {
        if (powerOnList.contains(guest.getState()))
        {
          duplicatesUUIDs.add(guest.getExtId());
        } else {
          LT.debug(CLASS_NAME,"processGuest", "Guest " + guest.getExtId() + " powered off duplicate- removing." );
          parentHost.remove(guest);
        }
      }
      else {
        // A powered-off first copy is not recorded, so a later powered-on copy with the same id
        // counts as the first.
        if (!powerOnList.contains(guest.getState()))
        {

          LT.debug(CLASS_NAME,"processGuest", "Guest " + guest.getExtId() + " powered off - removing." );
          parentHost.remove(guest);
        } else
          guestsUUIDs.add(guest.getExtId());
      }
    }
    else {
      if (duplicatesUUIDs.contains(guest.getExtId()) ) {
        details.addDuplicatedGuestUUID(guest.getExtId());
        parentHost.remove(guest);
        LT.warning(CLASS_NAME, "processGuest", "REMOVING DUPLICATED GUEST: [ uuid: " + guest.getExtId() +
            (StringUtil.isNotBlank(guest.getHostname()) ? ", hostname: " + guest.getHostname() : "") + "] from host:" +
            "[ uuid: " + parentHost.getExtId() + ", hostname: " + parentHost.getHostName() + "]" +
            (parentCluster != null ? ", parent cluster:  name: " + parentCluster.getName() + " uuid: " +
                parentCluster.getExtId():""));
        if (StringUtil.isNotBlank(guest.getHostname())) {
          details.addDuplicatedGuestHostnames(guest.getExtId(), guest.getHostname());
        }
        return false;
      }
    }
    return true;
  }
}
