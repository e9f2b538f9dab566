package com.ibm.ilmt.core.aggregation.cache;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.Comparator;

/**
 * A tier of a resource value unit (RVU) charge unit: the cores from min to max count with the
 * factor of the tier.
 */
public class RvuTier
{
  static final String COPYRIGHT = Copyright.COPYRIGHT;

  /** Orders the tiers of a charge unit by level. */
  public static final Comparator<RvuTier> TIER_COMPARATOR = Comparator.comparingInt(t -> t.level);

  private final String chargeUnit;
  private final int level;
  private final int min;
  private final int max;
  private final double factor;

  RvuTier(String chargeUnit, int level, int min, int max, double factor)
  {
    this.chargeUnit = chargeUnit;
    this.level = level;
    this.min = min;
    this.max = max;
    this.factor = factor;
  }

  /**
   * @return the charge unit, then the level; the keys of a charge unit start with it
   */
  public String getKey()
  {
    return chargeUnit + "#" + level;
  }

  public int getMin()
  {
    return min;
  }

  public int getMax()
  {
    return max;
  }

  public double getFactor()
  {
    return factor;
  }
}
