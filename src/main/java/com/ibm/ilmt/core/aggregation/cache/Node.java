package com.ibm.ilmt.core.aggregation.cache;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A node (physical server) as the aggregation sees it, with the node layers that its agents'
 * hierarchies end in over the day.
 */
public class Node extends ComputationTarget
{
  static final String COPYRIGHT = Copyright.COPYRIGHT;

  private final boolean isx86;
  private final boolean isSolaris;
  private final boolean incomplete;
  private final Integer manualPVUPerCoreValue;

  /** The node layers, each with the interval it is the node's top layer. */
  private final List<Long> layerIds = new ArrayList<Long>();
  private final List<long[]> layerIntervals = new ArrayList<long[]>();

  Node(Long id, boolean isx86, boolean isSolaris, boolean incomplete, Integer manualPVUPerCoreValue)
  {
    super(id);
    this.isx86 = isx86;
    this.isSolaris = isSolaris;
    this.incomplete = incomplete;
    this.manualPVUPerCoreValue = manualPVUPerCoreValue == null ? 0 : manualPVUPerCoreValue;
  }

  void addLayerId(Long vmId, Date start, Date end)
  {
    layerIds.add(vmId);
    layerIntervals.add(new long[] { start.getTime(), end.getTime() });
  }

  /**
   * @return the node layer at the time, or the last one known
   */
  public Long getLayerId(long time)
  {
    for (int i = 0; i < layerIds.size(); i++)
    {
      long[] interval = layerIntervals.get(i);
      if (interval[0] <= time && time < interval[1])
      {
        return layerIds.get(i);
      }
    }
    return layerIds.isEmpty() ? null : layerIds.get(layerIds.size() - 1);
  }

  /**
   * @return the PVU per core the user set for the node, 0 when none was set
   */
  public Integer getManualPVUPerCoreValue()
  {
    return manualPVUPerCoreValue;
  }

  public boolean isx86()
  {
    return isx86;
  }

  public boolean isSolaris()
  {
    return isSolaris;
  }

  /**
   * @return whether the node is a guest whose host is not known (TLM_VM_)
   */
  public boolean isIncomplete()
  {
    return incomplete;
  }

  @Override
  public String toString()
  {
    return "Node (" + getId() + ")";
  }
}
