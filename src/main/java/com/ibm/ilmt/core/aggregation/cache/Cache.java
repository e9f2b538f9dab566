package com.ibm.ilmt.core.aggregation.cache;

import com.ibm.ilmt.common.util.Pair;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.vut.IPLAValueUnitsTableHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Cache
{
  static final String COPYRIGHT = Copyright.COPYRIGHT;

  private static final String CLASS_NAME = Cache.class.getName();

  private Map<Long, Agent> agentMap = new HashMap<Long, Agent>();
  private Map<Long, Node> nodeMap = new HashMap<Long, Node>();
  private List<Long> nodeIds = new ArrayList<>();
  private Map<Long, VM> vmMapIdKey = new HashMap<Long, VM>();
  private final Map<String, RvuTier> rvuTierMap = new HashMap<>();
  private IPLAValueUnitsTableHandler vutHandler;
  private Map<Pair<Long,Short>, Pair<Integer, Timestamp>> subCapMap = new HashMap<>();


  private static ThreadLocal<Cache> cache = new ThreadLocal<Cache>();

  static void createCache()
  {
    cache.set(new Cache());
  }

  public static void deleteCache()
  {
    cache.remove();
  }

  public static Cache getInstance()
  {
    return cache.get();
  }

  /* start of Nodes methods */

  public Node getNode(Long id)
  {
    return nodeMap.get(id);
  }

  Node createNode(Long id, boolean isx86, boolean isSolaris, boolean incomplete,
      Integer manualPVUPerCoreValue)
  {
    Node node = new Node(id, isx86, isSolaris, incomplete, manualPVUPerCoreValue);
    nodeMap.put(id, node);
    return node;
  }

  void deleteNodes()
  {
    nodeMap = new HashMap<Long, Node>();
  }
  /* end of Nodes methods */

  /* start of SubCapQuantities methods*/

  public List<Long> getSubCapProducts()
  {
    return subCapMap.keySet().stream().map(Pair::getLeft).distinct().collect(Collectors.toList());
  }

  /**
   *
   * @param productId
   * @param metricId
   * @return a pair where left is a quantity and right an update_time
   */
  public Pair<Integer, Timestamp> getQuantity(long productId, short metricId)
  {
    return subCapMap.get(Pair.of(productId, metricId));
  }

  void addQuantityToSubCapMap(long productId, short metricId, Timestamp eventTime, int quantity)
  {
    subCapMap.put(Pair.of(productId, metricId), Pair.of(quantity, eventTime));
  }

  /* ends of SubCapQuantities methods*/


  /* start of NodeIds methods*/

  void addNodeId(Long nodeId)
  {
    this.nodeIds.add(nodeId);
  }

  public List<Long> getNodeIds()
  {
    return nodeIds;
  }

  /* end of NodeIds methods */

  /* start of addVUT methods */

  void addVUTTable(IPLAValueUnitsTableHandler vutHandler)
  {
    this.vutHandler = vutHandler;
  }

  public IPLAValueUnitsTableHandler getValueUnitsTableHander()
  {
    return vutHandler;
  }

  /* end of addVUT methods */

  /* start of VMs methods */

  public VM getVM(Long id)
  {
    return vmMapIdKey.get(id);
  }

  VM createVM(Long id, Long chargedId, Long parentVmId, Long nodeId, boolean isNode,
      boolean incomplete)
  {
    Node node = getNode(nodeId);
    if(node != null)
    {
      VM parentVm = parentVmId == null ? null : getVM(parentVmId);
      VM vm = new VM(id, node, parentVm, isNode, incomplete);
      vmMapIdKey.put(id, vm);
      return vm;
    }
    else
    {
      LT.debug(CLASS_NAME, "createVM", "Skipping VM (id=" + id + "). Node (id=" + nodeId + " ) not found in cache");
      return null;
    }
  }

  void deleteVMs()
  {
    vmMapIdKey = new HashMap<Long, VM>();
  }

  /* end  of VMs methods */

  /* start of Agents methods */

  public Agent getAgent(Long id)
  {
    return agentMap.get(id);
  }

  Agent createAgent(Long id)
  {
    Agent agent = new Agent(id);
    agentMap.put(id, agent);
    return agent;
  }

  public Set<Long> getAgentIds()
  {
    return agentMap.keySet();
  }

  void deleteAgents()
  {
    agentMap = new HashMap<Long, Agent>();
  }

  /* end of Agents methods */

  /* start of RvuTier methods */

  /*
    Tiers are stored by their key; a tier with an already existing key
    replaces the previous one.
    */
  RvuTier createRvuTier(String charge_unit, int level, int min, int max, double factor)
  {
    RvuTier rvuTier = new RvuTier(charge_unit, level, min, max, factor);
    rvuTierMap.put(rvuTier.getKey(), rvuTier);
    return rvuTier;
  }

  public long calculateRVU(String charge_unit, int cores)
  {
    double rvuValue = 0;
    int prevMax = 0;
    List<RvuTier> rvuTiers = getRvuLevels(charge_unit);
    for(RvuTier tier : rvuTiers)
    {
      int min = tier.getMin();
      int max = tier.getMax();
      double factor = tier.getFactor();

      if(cores >= max)
      {
        rvuValue += Math.ceil(((max - prevMax) * factor));
      }
      else if(cores >= min && cores <= max)
      {
        rvuValue += Math.ceil(((cores - prevMax) * factor));
      }
      else
      {
        return (long)rvuValue;
      }
      prevMax = max;
    }
    return (long)rvuValue;
  }

  /*
  This method returns the tiers whose key starts with the given
  keyPrefix ( charge_unit ), sorted by RvuTier.TIER_COMPARATOR
  */
  private List<RvuTier> getRvuLevels(String chargeUnit)
  {
    ArrayList<RvuTier> levels = new ArrayList<RvuTier>();
    for (String key : rvuTierMap.keySet()) 
    {
      if(key.startsWith(chargeUnit))
      {
        levels.add(rvuTierMap.get(key));
      }
    }
    Collections.sort(levels, RvuTier.TIER_COMPARATOR);
    return levels;
  }

  /* end of RvuTier methods */
}
