package com.ibm.ilmt.core.aggregation.cache;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Something the aggregation computes on, known by its database id: a node, a virtualization
 * layer or an agent.
 */
public abstract class ComputationTarget
{
  static final String COPYRIGHT = Copyright.COPYRIGHT;

  private final Long id;

  protected ComputationTarget(Long id)
  {
    this.id = id;
  }

  public Long getId()
  {
    return id;
  }
}
