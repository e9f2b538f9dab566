package com.ibm.ilmt.core.etl.core.actions.vmman;

import com.ibm.ilmt.common.util.constants.ILMTCoreImportFileNames;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.CompressedScanFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is responsible for handling vmInventory scans coming from VmManager tools
 */
public class VmManagersScanFileHandler {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static final String CLASSNAME = "VmManagersScanFileHandler";

	private static final String SCAN_FILE_NAME_PATTERN = "(.*vmman_scan_)([0-9]+)_([0-9]{10})(\\.xml)";

	private Pattern scanFileNamePattern;

	public VmManagersScanFileHandler() {
		super();
		scanFileNamePattern = Pattern.compile(SCAN_FILE_NAME_PATTERN);
	}

	public void handle(byte[] fileContent, String fileExt) throws IBMSlmException {
		final String METHOD = "handle";
		LT.enter(CLASSNAME, METHOD);

		Map<String, byte[]> unzippedFiles = uncompressContentFiles(fileContent, fileExt);

		if (unzippedFiles != null) {
			try {
				// order file names by the date contained in the name
				List<String> orderedScans = orderContentsByDate(unzippedFiles);

				for (String filename : orderedScans) {
					if (isValidFileName(filename)) {
						LT.debug("VmManagersScanFileHandler::handle - file " + filename);
						
						File scanFolder = new File(ILMTCoreImportFileNames.VM_MANAGERS_SCAN_FILES_PATH + File.separator);
						File scanFile = new File(ILMTCoreImportFileNames.VM_MANAGERS_SCAN_FILES_PATH + File.separator +  filename);
						if (!isInsideFolder(scanFolder, scanFile)) {
							LT.warning(CLASSNAME, METHOD, "File is outside of the vm managers scan folder: " + filename);
							continue;
						}
						
						try (FileOutputStream fos = new FileOutputStream(scanFile)) {
							fos.write(unzippedFiles.get(filename));
							fos.flush();
						}
					}
				}
			} catch (FileNotFoundException e) {
				LT.error(CLASSNAME, METHOD, "Exception while writing vm managers scan file");
				throw new IBMSlmException (e.getLocalizedMessage());
			} catch (IOException e) {
				LT.error(CLASSNAME, METHOD, "Exception while writing vm managers scan file");
				throw new IBMSlmException (e.getLocalizedMessage());
			}
		}
		
		LT.exit(CLASSNAME, METHOD);
	}

	/**
	 * Order contents from unzippedFiles by date from file name (the result is
	 * the list of file names)
	 * 
	 * @param unzippedFiles
	 * @return
	 */
	protected List<String> orderContentsByDate(Map<String, byte[]> unzippedFiles) {
		List<String> orderedScans = new ArrayList<String>(unzippedFiles.keySet());
		Collections.sort(orderedScans, new Comparator<String>() {
			@Override
			public int compare(String scanFilename1, String scanFilename2) {
				// file names without a valid date go last
				Date scan1Date = getDateFromFileName(scanFilename1);
				Date scan2Date = getDateFromFileName(scanFilename2);
				if (scan1Date == null && scan2Date != null) {
					return 1;
				}
				if (scan1Date != null && scan2Date == null) {
					return -1;
				}
				if (scan1Date == null && scan2Date == null) {
					return 0;
				}
				return scan1Date.compareTo(scan2Date);
			}
		});
		return orderedScans;
	}

	/**
	 * Uncompress response from external source (ZIP or TAR.GZ) and keep the
	 * content in memory
	 * 
	 * @param fileContent
	 *            - the file content as array of bytes
	 * @param fileExt
	 *            - the extension of the file (if the extension is not listed
	 *            below - an exception is thrown) Supported extensions: ZIP,
	 *            TAR.GZ
	 * @return the files (name/content)
	 * @throws IBMSlmException
	 */
	protected Map<String, byte[]> uncompressContentFiles(byte[] fileContent, String fileExt) throws IBMSlmException {
		final String METHOD = "uncompressContentFiles";
		Map<String, byte[]> unzippedFiles = null;
		if (fileExt.equals("zip")) {
			unzippedFiles = CompressedScanFileUtils.uncompressZipFile(fileContent);
		} else if (fileExt.equals("tar.gz")) {
			unzippedFiles = CompressedScanFileUtils.uncompressTarGzFile(fileContent);
		} else {
			LT.warning(CLASSNAME, METHOD, "File extension is not supported: " + fileExt);
			throw new IBMSlmException("CODDB3666E");
		}

		return unzippedFiles;
	}

	/**
	 * Returns Date for date contained in file name.
	 * 
	 * @param fileNameToCheck
	 * @return the date or null if the date is invalid
	 */
	protected Date getDateFromFileName(String fileNameToCheck) {
		Matcher m = scanFileNamePattern.matcher(fileNameToCheck);
		Date result = null;
		if ((m.matches()) && (m.groupCount() >= 3)) {
			try {
				// retrieve seconds and manually truncate to minutes
				result = new Date((Long.parseLong(m.group(3)) / 60) * 60 * 1000);
			} catch (NumberFormatException e) {
				LT.error(CLASSNAME, "getScanDateFromFilename", "Error in parsing " + m.group(3) + " to Timestamp");
			}
		}
		return result;
	}

	
	/**
	 * @param filename
	 *            to check
	 * @return true if the file is a valid VmMan scan file name
	 */
	protected boolean isValidFileName(String filename) {
		Matcher m = scanFileNamePattern.matcher(filename);
		return m.matches();
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

}
