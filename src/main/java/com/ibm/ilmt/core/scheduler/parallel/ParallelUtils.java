package com.ibm.ilmt.core.scheduler.parallel;

import com.ibm.ilmt.core.ILMTCoreSettings;

/**
 * Utility class used by all parallel implementations of ETL and aggregations.
 */
public class ParallelUtils {

    /**
     * Returns the number of merger threads to use for a given import. This parameter depends on the
     * actual number of database cores and can be overridden by the "numberOfImportThreads" property.
     */
    public static int getNumberOrMergerThreads(int maxNumberTreads) {
        // Default is two threads per database core, raised to at least 1 and then capped at
        // maxNumberTreads; for example, 4 cores with a maximum of 6 give 6.
        int numberOfImportThreads = 2 * ILMTCoreSettings.getInstance().getNumberOfDatabaseCores();
        if (numberOfImportThreads < 1) {
            numberOfImportThreads = 1;
        }

        if (numberOfImportThreads > maxNumberTreads)
            numberOfImportThreads = maxNumberTreads;

        // in case of error, just ignore it
        try {
            // see if we have overridden the number of threads
            int configNumberOfImportThreads = ILMTCoreSettings.getInstance().getProperty("numberOfImportThreads", numberOfImportThreads);
            // The override is used only when it lies within 1..maxNumberTreads; any other value
            // keeps the computed count.
            if (configNumberOfImportThreads > 0 && configNumberOfImportThreads < maxNumberTreads + 1)
                numberOfImportThreads = configNumberOfImportThreads;
        } catch (Exception e) {
            // ignore
        }
        return numberOfImportThreads;
    }
}
