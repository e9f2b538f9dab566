/*
 * Replacement for IBM's SLM tag library (com.ibm.license.metric), which may not be fetched.
 * Written from its callers (LicenseUtils and VMCollectorTask): a logger writes the metrics of
 * a software identity as XML files in its folder, a new file once the current one reaches the
 * size limit, keeping the newest files up to the count limit. The file layout is this
 * replacement's own.
 */
package com.ibm.license.metric;

import java.util.Date;

/**
 * One measured value over a period.
 */
public class Metric {

    private final String type;
    private final String subType;
    private final long value;
    private final Date start;
    private final Date end;

    public Metric(String type, String subType, long value, Date start, Date end) {
        this.type = type;
        this.subType = subType;
        this.value = value;
        this.start = start;
        this.end = end;
    }

    String getType() {
        return type;
    }

    String getSubType() {
        return subType;
    }

    long getValue() {
        return value;
    }

    Date getStart() {
        return start;
    }

    Date getEnd() {
        return end;
    }
}
