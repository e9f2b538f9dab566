/*
 * Loads VM manager capacity reports from XML scan files and deletes those files. The id-based
 * methods both go through generateFileName, so reading and deleting resolve to the same path for a
 * given id and timestamp pair. getCapacityReport reads the whole file into memory, unmarshals it,
 * then checks required fields, and turns a parse or check failure into an IOException. The scan
 * directory comes from a static override when one is set, and from a fixed default otherwise.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.utils;

import com.ibm.ilmt.common.util.constants.ILMTCoreImportFileNames;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;
import com.ibm.ilmt.core.datacollector.dto.resource.JaxbValidator;
import com.ibm.ilmt.core.datacollector.dto.resource.Parser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import javax.xml.bind.JAXBException;

public class MergerUtils implements MergeUtilsInterface {
	
	protected static final String filePrefix = "vmman_scan_"; //$NON-NLS-1$
	
	/**
	 * Public mutable static, shared by every instance; while it is null the default directory from
	 * ILMTCoreImportFileNames is used.
	 */
	public static String vmManagerScanFilesPathsToUse = null;
	
	public static String getVmManagersScanFilesPath() {
		if (vmManagerScanFilesPathsToUse != null)
			return vmManagerScanFilesPathsToUse;
		
		return ILMTCoreImportFileNames.VM_MANAGERS_SCAN_FILES_PATH;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.etl.core.actions.vmman.utils.MergeUtilsInterface#getCapacityReport(java.lang.String)
	 */
	@Override
	public CapacityReport getCapacityReport(String fileName) throws IOException {
		CapacityReport capacityReport = null;
		byte[] bytes = Files.readAllBytes(Paths.get(fileName));
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		Parser parser = new Parser();
		try {
			String IlmtCoreVMImportValidation = ILMTCoreSettings.getInstance().getProperty("validateVMManagersData");
			// Validation is on when the property is absent; otherwise it is on only if the value,
			// lowercased with the US locale, equals "true", so "TRUE" enables it and "yes"
			// disables it.
			capacityReport = parser.unmarshallCapacityReport(bais, (IlmtCoreVMImportValidation==null?true:IlmtCoreVMImportValidation.toLowerCase(Locale.US).equals("true")));
			
			JaxbValidator.validateRequiredRecursive(capacityReport);
		} catch (JAXBException e1) {
			LT.warning(MergerUtils.class.getSimpleName(), "getCapacityReport", "handleFiles, file name: " + fileName + e1.getMessage());
			// Both failure kinds are logged with the file name and rethrown as an IOException
			// carrying the same message code, without the original exception as cause.
			throw new IOException("CODIF8150E");
		} catch (JaxbValidator.ValidationException e2) {
			LT.warning(MergerUtils.class.getSimpleName(), "getCapacityReport", "handleFiles, file name: " + fileName + e2.getMessage());
			throw new IOException("CODIF8150E");
		}
		
		return capacityReport;
	}


	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.etl.core.actions.vmman.utils.MergeUtilsInterface#getCapacityReport(java.lang.Long, java.lang.Long)
	 */
	@Override
	public CapacityReport getCapacityReport(Long scanTimestamp, Long vmManagerId) throws IOException {
		String fileName = generateFileName(scanTimestamp, vmManagerId);
		return getCapacityReport(fileName);
	}
	
	/**
	 * No separator is inserted after the directory, so it must end with one; for example,
	 * directory "D/", id 7 and timestamp 1000 give "D/vmman_scan_7_1000.xml", and a null id or
	 * timestamp appears as "null".
	 */
	protected String generateFileName(Long scanTimestamp, Long vmManagerId) {
		StringBuilder builder = new StringBuilder();
		builder.append(getVmManagersScanFilesPath());
		builder.append(filePrefix);
		builder.append(vmManagerId);
		builder.append("_"); //$NON-NLS-1$
		builder.append(scanTimestamp);
		builder.append(".xml"); //$NON-NLS-1$
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ilmt.core.etl.core.actions.vmman.utils.MergeUtilsInterface#deleteScanFile(java.lang.Long, java.lang.Long)
	 */
	@Override
	public void deleteScanFile(Long scanTimestamp, Long vmManagerId) {
		String fileName = generateFileName(scanTimestamp, vmManagerId);
		File file = new File(fileName);
		// The boolean result of delete is not checked, so an absent file produces no error.
		file.delete();
	}

}
