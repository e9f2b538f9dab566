package com.ibm.ilmt.core.aggregation.core;

import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.aggregation.cache.Agent;
import com.ibm.ilmt.core.aggregation.cache.Cache;
import com.ibm.ilmt.core.aggregation.cache.Node;
import com.ibm.ilmt.core.aggregation.utils.AggregationEventRecord;
import com.ibm.ilmt.core.aggregation.utils.impl.ProdNodeAggrEventRecord;
import com.ibm.ilmt.core.aggregation.utils.impl.RvuProdNodeAggrEventRecord;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Follows, for each product and node of a day, the snapshots of the node's usage at each
 * event: one full-capacity and one sub-capacity high-water-mark filter per snapshot, each
 * starting from the state of the snapshot before it.
 */
class ComponentFilterHandler {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = ComponentFilterHandler.class.getName();

    private final DateValue day;

    /** Product to node to snapshot time to filter by type. */
    private final Map<Long, Map<Node, Map<Date, Map<String, AbstractHWMFilter>>>> products =
            new HashMap<Long, Map<Node, Map<Date, Map<String, AbstractHWMFilter>>>>();

    ComponentFilterHandler(DateValue day) {
        this.day = day;
    }

    /**
     * Counts a grant or release event of a product on a node in the snapshot of its time.
     */
    void addEvent(TempProdInvAggr event) {
        Cache cache = Cache.getInstance();
        Node node = cache.getNode(event.getNodeId());
        Agent agent = cache.getAgent(event.getComputerId());
        if (node == null || agent == null) {
            LT.trace(CLASS_NAME, "addEvent", "Event skipped, node or agent not in the cache: " + event); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        Map<Node, Map<Date, Map<String, AbstractHWMFilter>>> nodes = products.get(event.getCalculatedSoftwareId());
        if (nodes == null) {
            nodes = new HashMap<Node, Map<Date, Map<String, AbstractHWMFilter>>>();
            products.put(event.getCalculatedSoftwareId(), nodes);
        }
        TreeMap<Date, Map<String, AbstractHWMFilter>> snapshots = (TreeMap<Date, Map<String, AbstractHWMFilter>>) nodes
                .get(node);
        if (snapshots == null) {
            snapshots = new TreeMap<Date, Map<String, AbstractHWMFilter>>();
            nodes.put(node, snapshots);
        }
        Map<String, AbstractHWMFilter> snapshot = snapshots.get(event.getEventTime());
        if (snapshot == null) {
            Map.Entry<Date, Map<String, AbstractHWMFilter>> previous = snapshots.lowerEntry(event.getEventTime());
            snapshot = new LinkedHashMap<String, AbstractHWMFilter>();
            for (AbstractHWMFilter filter : new AbstractHWMFilter[] { new ConcurrentSubCapacityHWMFilter(),
                    new ConcurrentFullCapacityHWMFilter() }) {
                if (previous != null) {
                    filter.copyContent(previous.getValue().get(filter.getHWMType()));
                }
                snapshot.put(filter.getHWMType(), filter);
            }
            snapshots.put((Date) event.getEventTime().clone(), snapshot);
        }
        for (AbstractHWMFilter filter : snapshot.values()) {
            filter.insertEvent(event.getEventType(), event.getEventTime(), agent, event);
        }
    }

    /**
     * @return whether any event was counted since the last clean up
     */
    boolean isAggregatedData() {
        return !products.isEmpty();
    }

    /**
     * Forgets the snapshots of the node, once written.
     */
    void clearNodeData(Node node) {
        Iterator<Map<Node, Map<Date, Map<String, AbstractHWMFilter>>>> it = products.values().iterator();
        while (it.hasNext()) {
            Map<Node, Map<Date, Map<String, AbstractHWMFilter>>> nodes = it.next();
            nodes.remove(node);
            if (nodes.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * @return product to node (a HashMap) to snapshot time to filter by type
     */
    Map<Long, Map<Node, Map<Date, Map<String, AbstractHWMFilter>>>> getComponentFilterMap() {
        return products;
    }

    /**
     * @return the records of the node's snapshots of the product, in time order: the high-water
     *         marks of each snapshot, all zeros where no agent uses the product any more or
     *         every agent is excluded; none when no agent counts for the product all day
     */
    List<AggregationEventRecord> createProdNodeRelRecord(Node node, Long productId, DateValue aggregationDay,
            AggregationType type) {
        List<AggregationEventRecord> result = new ArrayList<AggregationEventRecord>();
        Map<Node, Map<Date, Map<String, AbstractHWMFilter>>> nodes = products.get(productId);
        Map<Date, Map<String, AbstractHWMFilter>> snapshots = nodes == null ? null : nodes.get(node);
        if (snapshots == null) {
            return result;
        }
        boolean counted = false;
        for (Map.Entry<Date, Map<String, AbstractHWMFilter>> snapshot : snapshots.entrySet()) {
            AggregationEventRecord record;
            if (type == AggregationType.PVU) {
                record = new ProdNodeAggrEventRecord(snapshot.getKey(), productId, node.getId(), null, null, null, null, 0);
            } else {
                record = new RvuProdNodeAggrEventRecord(snapshot.getKey(), productId, node.getId(), null, null, 0);
            }
            // the sub-capacity filter first: the full-capacity one caps it on x86
            for (AbstractHWMFilter filter : snapshot.getValue().values()) {
                filter.fillAggregationRecord(record);
            }
            if (isReleased(record)) {
                zero(record);
            } else {
                counted = true;
            }
            result.add(record);
        }
        if (!counted) {
            LT.debug(CLASS_NAME, "createProdNodeRelRecord", "No agent counts for product " + productId + " on " + node //$NON-NLS-1$ //$NON-NLS-2$
                    + " on " + day); //$NON-NLS-1$
            result.clear();
        }
        return result;
    }

    /** No agent uses the product, or every one that does is excluded. */
    private static boolean isReleased(AggregationEventRecord record) {
        if (record instanceof ProdNodeAggrEventRecord) {
            ProdNodeAggrEventRecord r = (ProdNodeAggrEventRecord) record;
            return r.getNoOfAgents() == 0 || r.getHwmCoresFull() == 0;
        }
        RvuProdNodeAggrEventRecord r = (RvuProdNodeAggrEventRecord) record;
        return r.getNoOfAgents() == 0 || r.getHwmCoresFull() == 0;
    }

    private static void zero(AggregationEventRecord record) {
        if (record instanceof ProdNodeAggrEventRecord) {
            ProdNodeAggrEventRecord r = (ProdNodeAggrEventRecord) record;
            r.setHwmCoresFull(0L);
            r.setHwmCoresSub(0L);
            r.setHwmPvuFull(0L);
            r.setHwmPvuSub(0L);
            r.setNoOfAgents(0);
        } else {
            RvuProdNodeAggrEventRecord r = (RvuProdNodeAggrEventRecord) record;
            r.setHwmCoresFull(0L);
            r.setHwmCoresSub(0L);
            r.setNoOfAgents(0);
        }
    }
}
