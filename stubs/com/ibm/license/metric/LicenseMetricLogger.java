/*
 * Replacement for IBM's SLM tag library (com.ibm.license.metric), which may not be fetched.
 * Written from its callers (LicenseUtils and VMCollectorTask): a logger writes the metrics of
 * a software identity as XML files in its folder, a new file once the current one reaches the
 * size limit, keeping the newest files up to the count limit. The file layout is this
 * replacement's own.
 */
package com.ibm.license.metric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Writes the metrics of one software identity to its tag files.
 */
public class LicenseMetricLogger {

    private static DebugLogger debugLogger;
    private static LoggerConfiguration configuration;

    private final SoftwareIdentity software;

    private LicenseMetricLogger(SoftwareIdentity software) {
        this.software = software;
    }

    /**
     * @throws MetricPersistenceException when the identity has no persistent ID
     */
    public static LicenseMetricLogger getLogger(SoftwareIdentity software) throws MetricPersistenceException {
        if (software == null || software.getPersistentId() == null || software.getPersistentId().isEmpty()) {
            throw new MetricPersistenceException("A software identity needs a persistent ID", null);
        }
        return new LicenseMetricLogger(software);
    }

    public static void setDebugLogger(DebugLogger logger) {
        debugLogger = logger;
    }

    public static void setLoggerConfiguration(LoggerConfiguration config) {
        configuration = config;
    }

    /**
     * Appends the metrics to the identity's current tag file.
     */
    public synchronized void log(List<Metric> metrics) throws MetricPersistenceException {
        if (configuration == null) {
            throw new MetricPersistenceException("No logger configuration is set", null);
        }
        File dir = new File(configuration.getDirectory());
        try {
            Files.createDirectories(dir.toPath());
            File file = currentFile(dir);
            StringBuilder xml = new StringBuilder();
            if (!file.exists()) {
                xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                xml.append("<SoftwareIdentity persistentId=\"").append(escape(software.getPersistentId()))
                        .append("\" name=\"").append(escape(software.getName()))
                        .append("\" instanceId=\"").append(escape(software.getInstance().getInstanceId()))
                        .append("\" instanceName=\"").append(escape(software.getInstance().getName())).append("\"/>\n");
            }
            for (Metric metric : metrics) {
                xml.append("<Metric type=\"").append(escape(metric.getType())).append("\" subType=\"")
                        .append(escape(metric.getSubType())).append("\" value=\"").append(metric.getValue())
                        .append("\" start=\"").append(format(metric.getStart())).append("\" end=\"")
                        .append(format(metric.getEnd())).append("\" logTime=\"").append(format(new Date()))
                        .append("\"/>\n");
            }
            Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
            if (debugLogger != null) {
                debugLogger.log(metrics.size() + " metrics written to " + file);
            }
        } catch (IOException e) {
            throw new MetricPersistenceException("Metrics can't be written to " + dir, e);
        }
    }

    /**
     * @return the newest tag file of the identity while it is under the size limit, else a new
     *         one; the oldest files beyond the count limit are deleted
     */
    private File currentFile(File dir) {
        String prefix = software.getPersistentId() + "_";
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".slmtag"));
        Arrays.sort(files, Comparator.comparing(File::getName));
        if (files.length > 0 && files[files.length - 1].length() < configuration.getMaxFileSize()) {
            return files[files.length - 1];
        }
        for (int i = 0; i <= files.length - configuration.getMaxFiles(); i++) {
            files[i].delete();
        }
        return new File(dir, prefix + String.format("%013d", System.currentTimeMillis()) + ".slmtag");
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return date == null ? "" : format.format(date);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
