package com.ibm.ilmt.core.dao.aggregation;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * A computer group whose software usage is aggregated, and whether its aggregation output
 * tables exist. Group 0, all computers, is the default group: its output is the adm.aggr_*
 * tables.
 */
public class IBMAggregationGroup {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static final long ALL_COMPUTERS_GROUP_ID = 0;

    private final long computerGroupId;

    private final boolean outputCreated;

    public IBMAggregationGroup(long computerGroupId, boolean outputCreated) {
        this.computerGroupId = computerGroupId;
        this.outputCreated = outputCreated;
    }

    /**
     * @return the group of all computers, whose output always exists
     */
    public static IBMAggregationGroup getDefaultGroup() {
        return new IBMAggregationGroup(ALL_COMPUTERS_GROUP_ID, true);
    }

    public Long getComputerGroupId() {
        return computerGroupId;
    }

    public boolean isOutputCreated() {
        return outputCreated;
    }

    public boolean isDefault() {
        return computerGroupId == ALL_COMPUTERS_GROUP_ID;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IBMAggregationGroup && ((IBMAggregationGroup) o).computerGroupId == computerGroupId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(computerGroupId);
    }

    @Override
    public String toString() {
        return "IBMAggregationGroup [computerGroupId=" + computerGroupId + ", outputCreated=" + outputCreated + "]";
    }
}
