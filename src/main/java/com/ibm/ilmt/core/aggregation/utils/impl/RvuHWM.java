/*
 * Holds the cores and agent count of an RVU high-water mark as plain longs, set and read without
 * checks. Both start at zero.
 */
package com.ibm.ilmt.core.aggregation.utils.impl;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.aggregation.utils.IHWM;

/**
 * The change of a node's RVU high-water mark: cores and agents.
 */
public class RvuHWM implements IHWM {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * Unlike HWM, no PVU value is kept here.
     */
    private long cores;
    private long numberOfAgents;

    public long getCores() {
        return cores;
    }

    public void setCores(long cores) {
        this.cores = cores;
    }

    public long getNumberOfAgents() {
        return numberOfAgents;
    }

    public void setNumberOfAgents(long numberOfAgents) {
        this.numberOfAgents = numberOfAgents;
    }
}
