package com.ibm.ilmt.core.aggregation.cache;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.dao.constants.Metric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A virtualization layer as the aggregation sees it: its node, the layer above it, and the time
 * series of its capacity measures, each value in force from its start until the next one.
 */
public class VM extends ComputationTarget
{
  static final String COPYRIGHT = Copyright.COPYRIGHT;

  private final Node node;
  private final VM parentVm;
  private final boolean isNode;
  private final boolean incomplete;

  /** By the metric's aggregation cache index: the starts (ms) and values of its measures. */
  private final List<List<Long>> starts = new ArrayList<List<Long>>();
  private final List<List<Object>> values = new ArrayList<List<Object>>();

  VM(Long id, Node node, VM parentVm, boolean isNode, boolean incomplete)
  {
    super(id);
    this.node = node;
    this.parentVm = parentVm;
    this.isNode = isNode;
    this.incomplete = incomplete;
    for (int i = 0; i < Metric.getAggregationIndexesMetricsNumber(); i++)
    {
      starts.add(new ArrayList<Long>());
      values.add(new ArrayList<Object>());
    }
  }

  public Node getNode()
  {
    return node;
  }

  /**
   * @return the layer above this one, null for the node layer
   */
  public VM getOverlyingVM()
  {
    return parentVm;
  }

  public boolean isNode()
  {
    return isNode;
  }

  public boolean isIncomplete()
  {
    return incomplete;
  }

  /**
   * Adds a measure; measures come in the order of their start.
   *
   * @param value the quantity in hundredths (Integer), or the qualifier (String)
   */
  public void addMeasure(Metric m, Object value, Date start)
  {
    int index = m.getAggregationCacheIndex();
    if (index >= 0)
    {
      starts.get(index).add(start.getTime());
      values.get(index).add(value);
    }
  }

  /**
   * @param leftLimitIncluded whether a measure that starts at the time is taken as not yet in
   *          force, as for a release at that time
   * @return the value of the metric in force at the time, or null
   */
  public Object getMeasure(Metric m, Date d, boolean leftLimitIncluded)
  {
    int index = m.getAggregationCacheIndex();
    if (index < 0)
    {
      return null;
    }
    long time = d.getTime();
    List<Long> s = starts.get(index);
    Object result = null;
    for (int i = 0; i < s.size(); i++)
    {
      if (s.get(i) < time || (s.get(i) == time && !leftLimitIncluded))
      {
        result = values.get(index).get(i);
      }
    }
    return result;
  }

  /**
   * @return the starts (ms) of the measures of the metrics strictly between start and end
   */
  public List<Long> getChangedMetricTimeIntervals(Metric[] metrics, Date start, Date end)
  {
    List<Long> result = new ArrayList<Long>();
    for (Metric m : metrics)
    {
      int index = m.getAggregationCacheIndex();
      if (index < 0)
      {
        continue;
      }
      for (Long time : starts.get(index))
      {
        if (time > start.getTime() && time < end.getTime() && !result.contains(time))
        {
          result.add(time);
        }
      }
    }
    return result;
  }

  @Override
  public String toString()
  {
    return "VM (" + getId() + ") of " + node + (isNode ? ", node layer" : "");
  }
}
