/*
 * Replacement for IBM's SLM tag library (com.ibm.license.metric), which may not be fetched.
 * Written from its callers (LicenseUtils and VMCollectorTask): a logger writes the metrics of
 * a software identity as XML files in its folder, a new file once the current one reaches the
 * size limit, keeping the newest files up to the count limit. The file layout is this
 * replacement's own.
 */
package com.ibm.license.metric;

/**
 * The software whose use is measured, and its instance.
 */
public class SoftwareIdentity {

    private final String persistentId;
    private final String name;
    private final InstanceDetails instance;

    public SoftwareIdentity(String persistentId, String name, InstanceDetails instance) {
        this.persistentId = persistentId;
        this.name = name;
        this.instance = instance;
    }

    String getPersistentId() {
        return persistentId;
    }

    String getName() {
        return name;
    }

    InstanceDetails getInstance() {
        return instance;
    }
}
