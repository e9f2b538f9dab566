/*
 * Contract for loading a capacity report from a named file or from a scan identified by timestamp
 * and VM manager id, and for deleting that scan's file.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.utils;

import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;

import java.io.IOException;

public interface MergeUtilsInterface {

	public CapacityReport getCapacityReport(String fileName) throws IOException;

	public CapacityReport getCapacityReport(Long scanTimestamp, Long vmManagerId) throws IOException;

	public void deleteScanFile(Long scanTimestamp, Long vmManagerId);

}
