/*
 * Replacement for IBM's SLM tag library (com.ibm.license.metric), which may not be fetched.
 * Written from its callers (LicenseUtils and VMCollectorTask): a logger writes the metrics of
 * a software identity as XML files in its folder, a new file once the current one reaches the
 * size limit, keeping the newest files up to the count limit. The file layout is this
 * replacement's own.
 */
package com.ibm.license.metric;

/**
 * Receives the logger's own diagnostic messages.
 */
public interface DebugLogger {

    void log(String message);
}
