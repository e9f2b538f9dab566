/*
 * Replacement for IBM's SLM tag library (com.ibm.license.metric), which may not be fetched.
 * Written from its callers (LicenseUtils and VMCollectorTask): a logger writes the metrics of
 * a software identity as XML files in its folder, a new file once the current one reaches the
 * size limit, keeping the newest files up to the count limit. The file layout is this
 * replacement's own.
 */
package com.ibm.license.metric;

/**
 * The installed instance whose use is measured.
 */
public class InstanceDetails {

    private final String instanceId;
    private String name;

    public InstanceDetails(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    String getInstanceId() {
        return instanceId;
    }

    String getName() {
        return name;
    }
}
