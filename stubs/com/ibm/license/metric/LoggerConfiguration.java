/*
 * Replacement for IBM's SLM tag library (com.ibm.license.metric), which may not be fetched.
 * Written from its callers (LicenseUtils and VMCollectorTask): a logger writes the metrics of
 * a software identity as XML files in its folder, a new file once the current one reaches the
 * size limit, keeping the newest files up to the count limit. The file layout is this
 * replacement's own.
 */
package com.ibm.license.metric;

/**
 * Where the tag files go and how large and how many they may grow.
 */
public class LoggerConfiguration {

    private final String directory;
    private final int maxFileSize;
    private final int maxFiles;

    public LoggerConfiguration(String directory, int maxFileSize, int maxFiles) {
        this.directory = directory;
        this.maxFileSize = maxFileSize;
        this.maxFiles = maxFiles;
    }

    String getDirectory() {
        return directory;
    }

    int getMaxFileSize() {
        return maxFileSize;
    }

    int getMaxFiles() {
        return maxFiles;
    }
}
