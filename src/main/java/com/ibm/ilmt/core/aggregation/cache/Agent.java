/*
 * Records which VMs an agent ran on over time, as two parallel lists holding each VM and the epoch
 * milliseconds when that relation began, plus a set of excluded release ids. Both lookups treat
 * each pair of consecutive dates as an interval and return the VM of the first interval that
 * covers the request and sits on the given node. When nothing matches, they fall back to the last
 * added VM. getBottomLayer then climbs from that VM through overlying VMs to the topmost one.
 */
package com.ibm.ilmt.core.aggregation.cache;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Agent extends ComputationTarget
{
  static final String COPYRIGHT = Copyright.COPYRIGHT;

  private static final String CLASS_NAME = Agent.class.getName();
  /**
   * Same index in vms and changeVmDates describes one relation; both stay null until the first
   * addVmRelation, which the public lookups test.
   */
  private List<VM> vms = null;
  private List<Long> changeVmDates = null;
  private Set<Long> excludedReleases = new HashSet<>();


  Agent(Long id)
  {
    super(id);
  }

  void addVmRelation(VM vm, Date changeDate)
  {
    if(vms == null)
    {
      vms = new ArrayList<VM>(1);
      changeVmDates = new ArrayList<Long>(0);
      vms.add(vm);
      changeVmDates.add(changeDate.getTime());
    }
    else
    {
      vms.add(vm);
      changeVmDates.add(changeDate.getTime());
    }
  }

  public VM getOverlyingVM(Date startDate, Date endDate, Node finalEntity)
  {
    VM vm = null;
    if(vms == null)
    {
      LT.trace(CLASS_NAME, "getOverlyingTargetMetric", "VM layer not avalible for agent: " + getId());
    }
    else
    {
      vm = getVM(startDate.getTime(), endDate.getTime(), finalEntity);
    }

    return vm;
  }

  private VM getVM(long startDate, long endDate, Node finalEntity)
  {
    // The loop stops one short, so the last relation is only returned by the fallback: with dates
    // [10,20,30], range 12..18 matches index 0, range 25..35 matches nothing and yields vms[2].
    for(int i = 0; i < changeVmDates.size() - 1; i++)
    {
      if(startDate >= changeVmDates.get(i) && endDate <= changeVmDates.get(i + 1))
      {
        VM vm = vms.get(i);
        if(vm.getNode().getId().longValue() == finalEntity.getId().longValue())
        {
          return vm;
        }
      }

    }

    // Return last available VM, best guess.
    return vms.get(vms.size() - 1);
  }

  public VM getOverlyingVM(Date timestamp, Node finalEntity, boolean isLeftLimitIncluded)
  {
    VM vm = null;
    if(vms == null)
    {
      LT.trace(CLASS_NAME, "getOverlyingVM", "VM layer not avalible for agent: " + getId());
    }
    else
    {
      vm = getVM(timestamp, finalEntity, isLeftLimitIncluded);
    }

    return vm;
  }

  private VM getVM(Date date, Node finalEntity, boolean isLeftLimitIncluded)
  {
    long timestamp = date.getTime();
    for(int i = 0; i < changeVmDates.size() - 1; i++)
    {
      // With dates [10,20], timestamp 20 matches index 0 only when isLeftLimitIncluded is true.
      if(timestamp >= changeVmDates.get(i) && ((timestamp < changeVmDates.get(i + 1)) || (isLeftLimitIncluded && (timestamp == changeVmDates.get(i + 1)))))
      {
        VM vm = vms.get(i);
        if(vm.getNode().getId().longValue() == finalEntity.getId().longValue())
        {
          return vm;
        }
      }

    }

    // Return last available VM, best guess.
    return vms.get(vms.size() - 1);
  }

  // Follows the overlying VMs up to the topmost one
  public VM getBottomLayer(Date timestamp, Node finalEntity, boolean isLeftLimitIncluded)
  {
    VM vm = getOverlyingVM(timestamp, finalEntity, isLeftLimitIncluded);
    VM rightVM = null;
    // rightVM keeps the last non-null VM, so the result is null only when the agent has no VMs.
    while(vm != null)
    {
      rightVM = vm;
      vm = rightVM.getOverlyingVM();
    }
    return rightVM;
  }

  @Override
  public String toString()
  {
    String nodelist = "";
    return "Agent (" + getId() + "): nodes(ID)=" + nodelist;
  }

  public void addExcludedRelease(long releaseId)
  {
    excludedReleases.add(releaseId);
  }

  public boolean isExcluded(long releaseId)
  {
    return excludedReleases.contains(releaseId);
  }
}
