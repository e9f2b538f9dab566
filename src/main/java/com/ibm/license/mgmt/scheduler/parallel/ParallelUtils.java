/*
 * Works out how many import threads to use: twice the database core count, held between 1 and the
 * caller's maximum, unless a valid numberOfImportThreads setting overrides it.
 */
package com.ibm.license.mgmt.scheduler.parallel;

import com.ibm.ilmt.core.ILMTCoreSettings;

public class ParallelUtils {
	
	public static int getNumberOrMergerThreads(int maximumWorkerThreads) {
		int numberOfImportThreads = 2 * ILMTCoreSettings.getInstance().getNumberOfDatabaseCores();
		if (numberOfImportThreads < 1) {
			numberOfImportThreads = 1;
		}
		if (numberOfImportThreads > maximumWorkerThreads) {
			numberOfImportThreads = maximumWorkerThreads;
		}
		try {
			int base = Integer.parseInt(ILMTCoreSettings.getInstance().getProperty("numberOfImportThreads"));
			// The setting wins only within 1..maximumWorkerThreads; for example 4 cores with
			// maximum 6 gives 8, capped to 6, then a setting of 3 yields 3.
			if (base > 0 && base < maximumWorkerThreads + 1) {
				numberOfImportThreads = base;
			}
		} catch (Exception ex) {
		}
		return numberOfImportThreads;
	}
}
