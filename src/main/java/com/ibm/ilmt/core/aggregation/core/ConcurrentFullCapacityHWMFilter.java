package com.ibm.ilmt.core.aggregation.core;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.aggregation.cache.Agent;
import com.ibm.ilmt.core.aggregation.cache.Cache;
import com.ibm.ilmt.core.aggregation.cache.CacheLoader;
import com.ibm.ilmt.core.aggregation.cache.Node;
import com.ibm.ilmt.core.aggregation.cache.VM;
import com.ibm.ilmt.core.aggregation.utils.AggregationEventRecord;
import com.ibm.ilmt.core.aggregation.utils.impl.ProdNodeAggrEventRecord;
import com.ibm.ilmt.core.aggregation.utils.impl.RvuProdNodeAggrEventRecord;
import com.ibm.ilmt.core.bl.vut.IPLAValueUnitsAlgorithm;
import com.ibm.ilmt.core.dao.constants.Metric;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a HWM filter for full capacity for concurrent licenses.
 */
class ConcurrentFullCapacityHWMFilter extends AbstractHWMFilter {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Map of all agents. Key: computerId|softwareId|vmId, Value: number
     * of triplet occurrence.
     */
    private Map<String, Integer> agents = new HashMap<String, Integer>();

    /**
     * Map of agents that are not excluded. Key: computerId|softwareId|vmId, Value:
     * number of triplet occurrence.
     */
    private Map<String, Integer> includedAgents = new HashMap<String, Integer>();

    /**
     * PVU value calculated for the current quantity.
     */
    private int pvuQuantity = 0;

    /**
     * String with HWM type of this filter.
     */
    public static final String CONCURRENT_FULL_FILTER = "CONCURRENT_FULL_FILTER";

    /**
     * Creates new ConcurrentFullCapacityHWMFilter.
     */
    public ConcurrentFullCapacityHWMFilter() {
        super();
    }

    @Override
    public int insertEvent(byte eventType, Date eventDate,
            final Agent agent, final TempProdInvAggr prodInv) {

        Cache cache = Cache.getInstance();
        Node node = cache.getNode(prodInv.getNodeId());
        Long vmId = null;

        boolean isLeftLimit = (prodInv.getEventType() == 0);
        vmId = getVmId(prodInv.getEventTime(), node, agent, isLeftLimit);
        String key = createKeyForOsNodeRelMap(prodInv, vmId);
        updateAgentMap(eventType, key, agents);
        // the rest of the computation is skipped if the agent is excluded
        if (!agent.isExcluded(prodInv.getReleaseId())) {
            updateAgentMap(eventType, key, includedAgents);
            return calculateEvent(eventType, eventDate, agent, prodInv);
        } else {
            return 0;
        }
    }

    @Override
    public int calculateEvent(byte eventType, Date eventDate,
            final Agent agent, final TempProdInvAggr prodInv) {
        int deltaNode = 0;
        Cache cache = Cache.getInstance();
        Node node = cache.getNode(prodInv.getNodeId());
        // Get the 'ending' layer for the given agent when full capacity is concerned
        VM lastLayer = cache.getVM(node.getLayerId(eventDate.getTime()));
        Integer mVal = null;
        // if last layer is incomplete, take logical processors if specified, else take
        // unlimited cores measure
        if (lastLayer.isIncomplete()) {
            mVal = (Integer) lastLayer.getMeasure(Metric.LOGICAL_PROCESSORS, eventDate, eventType == 0);
        }
        if (mVal == null) {
            mVal = (Integer) lastLayer.getMeasure(Metric.UNLIMITED_CORES, eventDate, eventType == 0);
        }
        Integer totalCores = (Integer) lastLayer.getMeasure(Metric.TOTAL_CORES, eventDate, eventType == 0);
        // this check is performed to take the biggest value between the measure above and total cores
        if (totalCores != null && (mVal == null || totalCores > mVal)) {
            mVal = totalCores;
        }
        // if measure value is null, process that as 100 quantity
        if (mVal == null) {
            mVal = new Integer(100);
        }
        // check if include or exclude processing
        if (eventType == 1) {
            // get the bottom layer of the agent
            VM nodeLayer = agent.getBottomLayer(prodInv.getEventTime(),
                    node, eventType == 0);
            // get needed measures for PVU conversion
            String procTypeMVal = (String) nodeLayer.getMeasure(Metric.PROCESSOR_TYPE, eventDate, false);
            String sysModelMVal = (String) nodeLayer.getMeasure(Metric.SYSTEM_MODEL, eventDate, false);
            Integer totProcsMVal = (Integer) nodeLayer.getMeasure(Metric.TOTAL_PROCESSORS, eventDate, false);
            Integer unlimitedCores = (Integer) nodeLayer.getMeasure(Metric.UNLIMITED_CORES, eventDate, false);
            // check if skipping of incompletes is activated
            if (CacheLoader.ifSkipIncompletes() && nodeLayer.getNode().isIncomplete()) {
                totProcsMVal = 0;
                mVal = 0;
            }
            // perform value units conversion
            int convertedDeltaNodeVal = IPLAValueUnitsAlgorithm.convertToIPLAvutValue(Cache.getInstance().getValueUnitsTableHander(),
                    (procTypeMVal == null ? null : procTypeMVal), (sysModelMVal == null ? null : sysModelMVal), (totProcsMVal == null ? null : totProcsMVal),
                            (mVal  / Metric.TOTAL_CORES.getRATIO()), (unlimitedCores == null ? null : unlimitedCores), 
                                    lastLayer.isIncomplete(), node.getManualPVUPerCoreValue());

            this.setCurrentQuantity(mVal);
            this.setPvuQuantity(convertedDeltaNodeVal);
        }
        deltaNode = mVal;
        return deltaNode;
    }

    @Override
    public String getHWMType() {
        return (CONCURRENT_FULL_FILTER);
    }

    @Override
    public void fillAggregationRecord(final AggregationEventRecord iRecord) {
        if (iRecord instanceof ProdNodeAggrEventRecord) {
            fillPvuAggregationRecord((ProdNodeAggrEventRecord) iRecord);
        } else {
            fillRvuAggregationRecord((RvuProdNodeAggrEventRecord) iRecord);
        }
    }

    private void fillPvuAggregationRecord(ProdNodeAggrEventRecord record) {
        int hwmCores = getCurrentQuantity() / Metric.TOTAL_CORES.getRATIO();
        Cache cache = Cache.getInstance();
        Node node = cache.getNode(record.getNodeId());
        int pvuQuantity = getPvuQuantity();
        // Computers that were excluded by all agents are not considered in
        // HWM calculation and are marked with zero values.
        if (includedAgents.isEmpty()) {
            record.setHwmCoresFull(0L);
            record.setHwmPvuFull(0L);
        } else {
            record.setHwmCoresFull((long) hwmCores);
            record.setHwmPvuFull((long) pvuQuantity);
        }
        record.setNoOfAgents(agents.size());
        if (node.isx86()) {
            // Should never be true for PVU. But left here to avoid PVU full
            // bigger than PVU sub.
            if (record.getHwmPvuSub() > pvuQuantity) {
                record.setHwmPvuSub((long) pvuQuantity);
            }
            if (record.getHwmCoresSub() > hwmCores) {
                record.setHwmCoresSub((long) hwmCores);
            }
        }
    }

    private void fillRvuAggregationRecord(final RvuProdNodeAggrEventRecord record) {
        int hwmCores = getCurrentQuantity() / Metric.TOTAL_CORES.getRATIO();
        Cache cache = Cache.getInstance();
        Node node = cache.getNode(record.getNodeId());
        // Computers that were excluded by all agents are not considered in
        // HWM calculation and are marked with zero values.
        if (includedAgents.isEmpty()) {
            record.setHwmCoresFull(0L);
        } else {
            record.setHwmCoresFull((long) hwmCores);
        }
        record.setNoOfAgents(agents.size());
        // Should never be true. But left here to avoid FULL bigger than SUB.
        if (node.isx86()) {
            if (record.getHwmCoresSub() > hwmCores) {
                record.setHwmCoresSub((long) hwmCores);
            }
        }
    }

    /**
     * @param quantity
     *            quantity
     */
    public void setPvuQuantity(int quantity) {
        pvuQuantity = quantity;
    }

    /**
     * @return quantity
     */
    public int getPvuQuantity() {
        return pvuQuantity;
    }

    @Override
    public void copyContent(AbstractHWMFilter input) {
        if (input instanceof ConcurrentFullCapacityHWMFilter) {
            this.setCurrentQuantity(((ConcurrentFullCapacityHWMFilter) input).getCurrentQuantity());
            this.setPvuQuantity(((ConcurrentFullCapacityHWMFilter) input).getPvuQuantity());
            this.setAgents(((ConcurrentFullCapacityHWMFilter) input).getAgents());
            this.setIncludedAgents(((ConcurrentFullCapacityHWMFilter) input).getIncludedAgents());
        }
    }

    private void updateAgentMap(byte eventType, String key, Map<String, Integer> agentMap) {
        if (eventType == 0) {
            Integer instancesCount = agentMap.get(key);
            if (instancesCount != null) {
                if (instancesCount.compareTo(1) == 0) {
                    agentMap.remove(key);
                } else {
                    instancesCount--;
                    agentMap.put(key, instancesCount);
                }
            }
        } else {
            Integer instancesCount = agentMap.get(key);
            if (instancesCount == null) {
                instancesCount = 0;
            }
            instancesCount++;
            agentMap.put(key, instancesCount);
        }
    }

    private Map<String, Integer> getAgents() {
        return agents;
    }

    private void setAgents(Map<String, Integer> agents) {
        this.agents = new HashMap<String, Integer>(agents);
    }

    private Map<String, Integer> getIncludedAgents() {
        return includedAgents;
    }

    private void setIncludedAgents(Map<String, Integer> agents) {
        this.includedAgents = new HashMap<String, Integer>(agents);
    }

    private Long getVmId(Date eventTime, Node entity, Agent agent, boolean isLeftLimit) {
        Long vmId = null;
        VM vm = agent.getOverlyingVM(eventTime, entity, isLeftLimit);
       
        if (vm != null) {
            vmId = vm.getId();
        }
        return vmId;
    }

    private String createKeyForOsNodeRelMap(TempProdInvAggr prodInv, Long vmId) {

        String key = prodInv.getComputerId() + "|"
                + prodInv.getCalculatedSoftwareId()
                + "|"
                + vmId;
        return key;
    }
}
