/*
 * Holds three long quantities for a PVU high-water mark. Each is read and written through its own
 * getter and setter with no checks. A new instance holds zero in all three until they are set.
 */
package com.ibm.ilmt.core.aggregation.utils.impl;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.aggregation.utils.IHWM;

/**
 * The change of a node's PVU high-water mark: PVUs, cores and agents.
 */
public class HWM implements IHWM {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * No setter checks its argument, so negative values are kept as given.
     */
    private long pvuValue;
    private long coresValue;
    private long numberOfAgents;

    public long getPVUValue() {
        return pvuValue;
    }

    public void setPVUValue(long pvuValue) {
        this.pvuValue = pvuValue;
    }

    public long getCoresValue() {
        return coresValue;
    }

    public void setCoresValue(long coresValue) {
        this.coresValue = coresValue;
    }

    public long getNumberOfAgents() {
        return numberOfAgents;
    }

    public void setNumberOfAgents(long numberOfAgents) {
        this.numberOfAgents = numberOfAgents;
    }
}
