/*
 * Runs a fixed sequence of preprocessors over the VM manager Root, changing it in place and
 * logging the time of each step and the total. Eight deletion steps are grouped in a
 * BatchProcessor that runs first, followed by guest duplicate removal and then the Hyper-V step.
 * The caller's PreprocessingDetails is handed to both duplicate-removal steps, so their findings
 * land in one object the caller reads afterwards.
 */
package com.ibm.license.mgmt.vmmanager.preprocessing;

import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.ArrayList;
import java.util.List;

public class PreprocessorUtil {
	
	private static final String CLASS_NAME = PreprocessorUtil.class.getName();
	/**
	 * Applies predefined preprocessors to given data.
	 * Details and results are stored in preprocessingDetails.
	 * @param root VM manager data to process
	 * @param preprocessingDetails class storing details of preprocessing
	 */
	public static void applyPreprocessors(Root root,
			PreprocessingDetails preprocessingDetails) {

		BatchProcessor batchPreprocessor = new BatchProcessor();
		batchPreprocessor.add(new DeleteHostsWithNullUUID());
		batchPreprocessor.add(new DeleteGuestsWithNullUUID());
		batchPreprocessor.add(new DeleteSlaveFaultToleranceGuests());
		batchPreprocessor.add(new DeleteVmWareTemplates());
		batchPreprocessor.add(new DeleteDisconnectedHosts());
		batchPreprocessor.add(new DeleteStandaloneIncompleteHierarchies());
		batchPreprocessor.add(new DeleteHostDuplicates(preprocessingDetails));
		batchPreprocessor.add(new DeleteHostsWithoutCores());

		// The loop runs these strictly in list order, so DeleteGuestDuplicates sees the root only
		// after the whole batch has run, and PreprocessHyperV runs last.
		List<AbstractPreprocessor> preprocessors = new ArrayList<AbstractPreprocessor>();
		preprocessors.add(batchPreprocessor);
		preprocessors.add(new DeleteGuestDuplicates(preprocessingDetails));
		preprocessors.add(new PreprocessHyperV());

		long started = System.currentTimeMillis();
		for (AbstractPreprocessor preprocessor : preprocessors) {
			/* to measure execution time of particular preprocessor... */
			long prepStarted = System.currentTimeMillis();
			// An exception from any preprocessor ends the loop, so later preprocessors and the
			// timing logs are skipped.
			preprocessor.preprocess(root);
			LT.debug(CLASS_NAME, "applyPreprocessors()", "preprocessor "+preprocessor.getClass()+" finished, time: "+(System.currentTimeMillis() - prepStarted)+"ms");
		}
		LT.debug(CLASS_NAME, "applyPreprocessors()", "preprocessing finished, time: "+(System.currentTimeMillis() - started)+"ms");
	}

}
