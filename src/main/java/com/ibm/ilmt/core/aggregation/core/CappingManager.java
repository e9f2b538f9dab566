package com.ibm.ilmt.core.aggregation.core;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * The sub-capacity rule on one virtualization layer: the quantity the layer's guests request is
 * summed, the layer grants at most its capacity, and only the change of what it grants is
 * passed up to the layer above. Quantities are in hundredths of a core.
 */
class CappingManager {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private int requested = 0;

    private int granted = 0;

    private int lastDelta = 0;

    /**
     * Adds a request (negative for a release) against the capacity of the layer.
     */
    void addQuantity(int request, int layerCapacity, boolean isNode) {
        requested += request;
        int capped = Math.min(Math.max(requested, 0), layerCapacity);
        lastDelta = capped - granted;
        granted = capped;
    }

    /**
     * @return the change of the granted quantity by the last request
     */
    int getLastDeltaQuantity() {
        return lastDelta;
    }

    /**
     * @return the quantity rounded up to whole cores
     */
    static int getCeiledQuantity(int quantity) {
        return ((quantity + 99) / 100) * 100;
    }
}
