package com.ibm.ilmt.core.etl.core.actions.hwscan.utils;

import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.common.util.zip.ZipUtility;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Helps to manage the uploaded zip files
public class CompressedScanFileUtils {
   
    private static final String CLASSNAME = "CompressedScanFileUtils";
    // Filename should be of the form:
    //agentInstanceId::isDisconnectedBit::digest::sourceIP_primaryMAC_assetType_timestampInMillisSinceEpoch_vmman.ext
    private static final String FILENAME_PATTERN ="([0-9]+)::([0-1])::(.+)::(.+)_([0-9]+)_([a-zA-Z_]+)\\.(.+)";
    private static final String VMMAN_FILENAME_PATTERN = ".*vmman_scan_([0-9]+)_([0-9]+)_([0-9]+)_([0-9]+)_vmman.((tar.gz)|zip)";

    private static final String TAR_SPECIAL_EXTENTIONS_FILES_PREFIX = "PaxHeaders";
    
	public static Map<String, byte[]> uncompressTarGzFile(byte[] compressedFileContent) {
		String METHOD = "uncompressTarGzFile";
		
		Map<String, byte[]> unzippedFiles = null;
		try {
			ZipUtility zipUtility = new ZipUtility();
			byte[] unzippedContent = zipUtility.unGzip (compressedFileContent);
			LT.debug(CLASSNAME + "::" + METHOD + " have unGzipped the bytes - size is  " + unzippedContent.length);
			unzippedFiles = zipUtility.untar(unzippedContent);			
			// remove the ./PaxHeaders* files
			Set<String> filesToRemove = new HashSet<String>();
			for (String fileName : unzippedFiles.keySet()) {
				if (fileName.contains(CompressedScanFileUtils.TAR_SPECIAL_EXTENTIONS_FILES_PREFIX)) {					
					filesToRemove.add(fileName);
				}
			}
			unzippedFiles.keySet().removeAll(filesToRemove);
			LT.debug(CLASSNAME + "::" + METHOD + " have untar'd - mapsize is " + unzippedFiles.size());
		} catch (IOException e) {
			String msg = CLASSNAME + "::" + METHOD + " caught exception. Exception: " + e.getLocalizedMessage();
			LT.warning(msg);
			unzippedFiles = null;
		}
		
		return unzippedFiles;
	}
	
	public static Map<String, byte[]> uncompressZipFile(byte[] fileContent) {
		String METHOD = "uncompressZipFile";
		
		Map<String, byte[]> unzippedFiles = null;
		try {
			ZipUtility zipUtility = new ZipUtility();
			unzippedFiles = zipUtility.unzip(fileContent);
			LT.debug(CLASSNAME + "::" + METHOD + " have unzipped - mapsize is " + unzippedFiles.size());
		} catch (IOException e) {
			String msg = CLASSNAME + "::" + METHOD + " caught exception. Exception: " + e.getLocalizedMessage();
			LT.warning(msg);
			unzippedFiles = null;
		}
		
		return unzippedFiles;
	}

	/**
	 * Extract the agentInstanceId from the filename as a long.  If this cannot be done, return -1.
	 * @param filename
	 * @return
	 */
	public static long getAgentIdFromScanFilename(String filename) {
		Pattern datePatt = Pattern.compile(FILENAME_PATTERN);
		
		long result = -1;
		Matcher m= datePatt.matcher(filename);

		if (m.matches() && m.groupCount() >= 1) {
			try {
				result = Long.parseLong(m.group(1));
			} catch (NumberFormatException e) {
				LT.error(CLASSNAME, "getAgentIdFromScanFilename", m.group(1) + " cannot be parsed as long");
			}
		}
		
		return result;
	}
  
	/**
	* Extract the isDisconnected bit from the filename as a boolean. 
	* @param filename
	* @return true or false
	*/
	public static boolean getIsDisconnectedFromScanFilename(String filename) {
		Pattern datePatt = Pattern.compile(FILENAME_PATTERN);
		
		Matcher m= datePatt.matcher(filename);

		if (m.matches() && m.groupCount() >= 2) {
		   return "1".equals(m.group(2));
		}
		else {
	      return false;
	    }   
	}

	/**
	 * Extract the SHA-1 fingerprint from the filename
	 * @param filename
	 * @return
	 */
	public static String getSha1FromScanFilename(String filename) {
		Pattern datePatt = Pattern.compile(FILENAME_PATTERN);
		
		Matcher m= datePatt.matcher(filename);

		if (m.matches() && m.groupCount() >= 3) {
			return m.group(3);
		}
		else {
			return null;
		}

		
	}

	/**
	 * Returns the compression extension of the filename ("zip", "tar.gz" or "bz2"),
	 * or null if none of them matches.
	 */
	public static String getExtensionFromScanFilename(String filename) {
		if (filename.toLowerCase().endsWith("zip") == true) {
			return "zip";
		} else if (filename.toLowerCase().endsWith("tar.gz") == true) {
			return "tar.gz";
		} else if(filename.toLowerCase().endsWith("bz2") == true)
			return "bz2";
			
		return null;
	}

	/**
	 * Return TRUE if we can retrieve the relevant info from the filename.  False otherwise.
	 * Note that this does not change the state of anything.
	 * @param filename
	 * @return
	 */
	public static boolean isValidScanFilename(String filename) {
		Pattern datePatt = Pattern.compile(FILENAME_PATTERN);
		
		Matcher m= datePatt.matcher(filename);
		
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a name for the file with the vmman tag plus the first number of the name.
	 * For example, given "vmman_scan_1_2_3_4_vmman.tar.gz",
	 *  it will return "vmman_scan_1".
	 */
	public static String getVMManScanNameWithOrderNumber(String filename) {
		Pattern datePatt = Pattern.compile(VMMAN_FILENAME_PATTERN);
		
		String result = null;
		Matcher m = datePatt.matcher(filename);
		
		if (m.matches()) {
			result = "vmman_scan_" + m.group(1);
		}
		
		return result;
	}

  
 
  
}
