/*
 * Computes a sub-capacity high-water mark for a product on a node by walking from the node's
 * overlying VM up through each enclosing layer and capping the requested core quantity at every
 * layer with a CappingManager kept per VM in iplaMap. calculateEvent turns an event into a signed
 * delta and records it through the inherited addEvent. fillAggregationRecord later reads the
 * accumulated current quantity back, converts it to cores through getHwm and, for PVU records, to
 * value units through getPvuQuantity. iplaMap persists across events, so capping on shared layers
 * accumulates over the filter's lifetime.
 */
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
 * Represents a HWM filter for sub capacity for concurrent/authorized use only
 * licenses.
 */
class ConcurrentSubCapacityHWMFilter extends AbstractHWMFilter {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * String with HWM type of this filter.
     */
    private static final String CONCURRENT_SUB_FILTER = "CONCURRENT_SUB_FILTER";

    /**
     * Capping manager for each VM layer.
     */
    private Map<VM, CappingManager> iplaMap = new HashMap<VM, CappingManager>();

    public ConcurrentSubCapacityHWMFilter() {
        super();
    }

    @Override
    public String getHWMType() {
        return (CONCURRENT_SUB_FILTER);
    }

    @Override
    public int calculateEvent(byte eventType, Date eventDate,
            final Agent agent, final TempProdInvAggr prodInv) {

        int deltaNode = countEvent(eventType, eventDate, agent, prodInv);
        // The event type passed on is always 1; whether the event adds or removes is carried only
        // by the sign of deltaNode.
        addEvent((byte) 1, deltaNode);

        return deltaNode;
    }

    @Override
    public void fillAggregationRecord(final AggregationEventRecord iRecord) {
        // Any record that is not a ProdNodeAggrEventRecord is cast to RvuProdNodeAggrEventRecord,
        // so another record type throws ClassCastException.
        if (iRecord instanceof ProdNodeAggrEventRecord) {
            fillPvuAggregationRecord((ProdNodeAggrEventRecord) iRecord);
        } else {
            fillRvuAggregationRecord((RvuProdNodeAggrEventRecord) iRecord);
        }
    }

    @Override
    public void copyContent(AbstractHWMFilter input) {
        // An input of another filter type leaves this filter unchanged.
        if (input instanceof ConcurrentSubCapacityHWMFilter) {
            ConcurrentSubCapacityHWMFilter f =
                    (ConcurrentSubCapacityHWMFilter) input;
            // setIplaMap copies the map, but both filters still hold the same CappingManager
            // objects.
            this.setIplaMap(f.getIplaMap());
            this.setCurrentQuantity(f.getCurrentQuantity());
        }
    }

    private int countEvent(byte eventType, Date eventDate,
            final Agent agent, final TempProdInvAggr prodInv) {
        VM target;
        CappingManager cappingManager;

        int totalQuantity;
        int requestQuantity = 0;
        // An event type of 0 reads the layer measures as left limits and makes the request
        // negative.
        boolean isLeftLimit = (eventType == 0);
        Node node = Cache.getInstance().getNode(prodInv.getNodeId());
        target = agent.getOverlyingVM(prodInv.getEventTime(), node,
                isLeftLimit);
        // Only the innermost layer sets the request from its own capacity; each higher layer
        // receives whatever delta the layer below let through.
        boolean isFirst = true;

        // walk up the layers, capping the requested quantity on each one
        while (target != null) {

            cappingManager = iplaMap.get(target);
            // A capping manager is created on first use, so a new VM starts from an empty manager.
            if (cappingManager == null) {
                cappingManager = new CappingManager();
                iplaMap.put(target, cappingManager);
            }

            // The capacity comes from TOTAL_CORES if present, otherwise from LOGICAL_PROCESSORS
            // for a non-node layer on an x86 node, otherwise from a default of 100.
            Object totalQuantityMeasure = target.getMeasure(Metric.TOTAL_CORES, eventDate, isLeftLimit);
            if (totalQuantityMeasure == null) {
                if (!target.isNode() && node.isx86()) {
                    totalQuantityMeasure = target.getMeasure(Metric.LOGICAL_PROCESSORS, eventDate, isLeftLimit);
                    if (totalQuantityMeasure == null) {
                        totalQuantityMeasure = 100;
                    }
                } else {
                    totalQuantityMeasure = 100;
                }
            }
            
            // check if skipping of incompletes is activated
            if (CacheLoader.ifSkipIncompletes() && target.getNode().isIncomplete()) {
                // With incomplete skipping active, a layer whose node is incomplete gets zero
                // capacity.
                totalQuantityMeasure = 0;
            }
            
            // The measure is cast to Integer, so a measure of any other type throws
            // ClassCastException.
            totalQuantity = (Integer) totalQuantityMeasure;
            if (isFirst) {
                // For example, an innermost capacity of 4 with event type 0 gives a request of -4.
                requestQuantity = (totalQuantity);
                if (eventType == 0) {
                    requestQuantity = -requestQuantity;
                }
                isFirst = false;
            }
            cappingManager.addQuantity(
                    requestQuantity, totalQuantity, target.isNode());
            // The capped delta from this layer becomes the request for the next layer up.
            requestQuantity = cappingManager.getLastDeltaQuantity();
            target = target.getOverlyingVM();
        }
        // The result is the delta that passed the topmost layer; it is 0 when the node has no
        // overlying VM.
        int deltaNode = requestQuantity;
        return deltaNode;
    }

    private Map<VM, CappingManager> getIplaMap() {
        return iplaMap;
    }

    private void setIplaMap(Map<VM, CappingManager> iplaMap) {
        this.iplaMap = new HashMap<VM, CappingManager>(iplaMap);
    }

    private void fillPvuAggregationRecord(ProdNodeAggrEventRecord record) {
        int hwm = getHwm();
        // Should never be true but left here to avoid IPLA bigger than full
        // capacity in exception cases.
        if (record.getHwmCoresFull() != null) {
            // Clamps the core HWM so that it never exceeds the full-capacity value when one is
            // present.
            if (hwm > record.getHwmCoresFull()) {
                hwm = record.getHwmCoresFull().intValue();
            }
        }
        record.setHwmCoresSub((long) hwm);
        Cache cache = Cache.getInstance();

        Node node = cache.getNode(record.getNodeId());
        int pvuQuantity = getPvuQuantity(node, record.getEventTime());
        // Should never be true. But left here to avoid PVU sub bigger than PVU
        // full.
        if (record.getHwmPvuFull() != null) {
            if (pvuQuantity > record.getHwmPvuFull()) {
                pvuQuantity = record.getHwmPvuFull().intValue();
            }
        }
        // getHwm never returns 0 from a zero quantity, so hwm is 0 here only through the clamp to
        // a zero full-core value, and PVU then follows it to 0.
        if ((pvuQuantity > 0) && (hwm == 0)) {
            pvuQuantity = 0;
        }
        record.setHwmPvuSub((long) pvuQuantity);
    }

    private void fillRvuAggregationRecord(final RvuProdNodeAggrEventRecord record) {
        int hwm = getHwm();
        // Should never be true but left here to avoid IPLA bigger than full
        // capacity in exception cases.
        if (record.getHwmCoresFull() != null) {
            if (hwm > record.getHwmCoresFull()) {
                hwm = record.getHwmCoresFull().intValue();
            }
        }
        record.setHwmCoresSub((long) hwm);
    }

    private int getHwm() {
        int hwm = getCurrentQuantity();
        // The quantity is rounded up to the CappingManager granularity and then divided by the
        // TOTAL_CORES ratio; a rounded quantity smaller than the ratio divides to 0 and is
        // reported as 1.
        hwm = CappingManager.getCeiledQuantity(hwm);
        hwm = hwm / Metric.TOTAL_CORES.getRATIO();
        hwm = (hwm == 0) ? 1 : hwm;
        return hwm;
    }

    private int getPvuQuantity(Node node, Date timestamp) {

        // The HWM is recomputed here without the full-capacity clamp; only the PVU result is
        // clamped afterwards by the caller.
        int hwm = getHwm(); // number of cores as measured
        Cache cache = Cache.getInstance();
        // The node's layer and all its measures are read as of the event timestamp, using
        // right-limit values.
        VM nodeLayer = cache.getVM(node.getLayerId(timestamp.getTime()));

        String procTypeMVal = (String) nodeLayer.getMeasure(
                Metric.PROCESSOR_TYPE, timestamp, false);
        String sysModelMVal = (String) nodeLayer.getMeasure(
                Metric.SYSTEM_MODEL, timestamp, false);
        Integer totProcsMVal = (Integer) nodeLayer.getMeasure(
                Metric.TOTAL_PROCESSORS, timestamp, false);
        Integer unlimitedCores = (Integer) nodeLayer.getMeasure(
                Metric.UNLIMITED_CORES, timestamp, false);

        // Missing measures are passed on as null, and the layer's incomplete flag and any manual
        // PVU-per-core value feed the conversion.
        int convertedDeltaNodeVal = IPLAValueUnitsAlgorithm.convertToIPLAvutValue(
                Cache.getInstance().getValueUnitsTableHander(),
                (procTypeMVal == null ? null : procTypeMVal),
                (sysModelMVal == null ? null : sysModelMVal),
                (totProcsMVal == null ? null : totProcsMVal),
                hwm, // number of cores as measured
                (unlimitedCores == null ? null : unlimitedCores),
                nodeLayer.isIncomplete(), // layer onto which we project
                node.getManualPVUPerCoreValue());

        return convertedDeltaNodeVal;
    }
}
