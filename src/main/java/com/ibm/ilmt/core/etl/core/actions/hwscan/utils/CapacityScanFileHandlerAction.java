package com.ibm.ilmt.core.etl.core.actions.hwscan.utils;

import com.ibm.ilmt.common.dao.util.TransactionManagerFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TransactionException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.beans.CapacityBean;
import com.ibm.ilmt.core.bl.hwinventory.ComputerHwBO;
import com.ibm.ilmt.core.bl.system.LastImportedScanBO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;
import com.ibm.ilmt.core.etl.core.actions.hwscan.AbstractHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.AixHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.HpHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.ReaggregateLateHardwareDataUtils;
import com.ibm.ilmt.core.etl.core.actions.hwscan.SolarisSparcHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.SolarisX86HwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.ZLinuxHwScan;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.HwResultInfo;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.HwScanSaxParser;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser.PhysicalProcessor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

public class CapacityScanFileHandlerAction extends AbstractAction
{
	public static final String CLASSNAME = "CapacityScanFileHandler";
	
	private static final String SCAN_FILE_NAME_PATTERN = "(.*tlm_hw_)([0-9]+)_([0-9]{10})(\\.xml)";
	private static final String scanFilePrefix = "tlm_hw";
	private static final String lastHwScanSuccessFileName = "last_hw_scan_success.info";
	private static final String dsdEnabledFileName = "dsd_enabled";
	private static final String subcapacityFileName = "tlmsubcapacity.cfg";

	/* one object for each class which can be called concurrently, used for thread synchronization */
	private static final Object hpSynchronized = new Object();
	private static final Object solarisX86Synchronized = new Object();
	private static final Object solarisSparcSynchronized = new Object();
	private static final Object zLinuxSynchronized = new Object();
    private static final Object aixSynchronized = new Object();

    //import status
    private static long numberOfImportedFiles = 0;
    private static long numberOfFailedFiles = 0;
	
	protected LastImportedScanBO lisBO;
	protected ComputerHwBO computerHwBO;
	
	private long agentId;
	private boolean disconnected = false;
	private byte[] fileContent;
	private String fileExt;
	private String sha1;
	
	public void setDisconnected(boolean disconnected) {
		this.disconnected = disconnected;
	}

	public void setAgentId(Long agentId) {
		this.agentId = agentId;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	/* compile this pattern only once and reuse it later
	 * in matching process */
	private Pattern scanFileNamePattern = Pattern.compile(SCAN_FILE_NAME_PATTERN);
	
	static  final long  ONE_MINUTE_IN_MILLIS = 60000;//millisecs
	
	public static CapacityScanCache cache;

	public CapacityScanFileHandlerAction(long agentID, byte[] fileContent,
			String extension, String sha1) {
		super();
		setIsolation(1);
		this.agentId = agentID;
		this.fileContent = fileContent;
		this.fileExt = extension;
		this.sha1 = sha1;		
	}

	public CapacityScanFileHandlerAction() {
		super();
	}

	/*
	 * If you want to use this object again, you must set agentID, fileContent, fileExt and sha1
	 */
	protected void freeMemory(){
		this.lisBO = null;
		this.computerHwBO = null;
		// input parameters
		this.fileContent = null;
		this.fileExt =null;
		this.sha1= null;
	}

	@Override
	public void doAction() throws IBMSlmException
	{
		final String METHOD = "processTask";
		
		LT.enter(CLASSNAME, METHOD);
		
		Map<String,byte[]> unzippedFiles = uncompressContentFiles(fileContent, fileExt);

		/* help the GC by freeing the input data as soon as they are no longer needed */
		fileContent = null;
		fileExt = null;

		boolean updated = false;
		try{
			lisBO = LastImportedScanBO.findByComputerAndScanType(agentId, scanFilePrefix);
			if(lisBO == null){
				lisBO = new LastImportedScanBO();
				lisBO.setComputerId(agentId);
				lisBO.setScanType(scanFilePrefix);
				lisBO.insert();
				commit();
			}			
			
		}catch (IBMSlmException e){
			LT.error(CLASSNAME, METHOD, e.getLocalizedMessage());
			throw e;
		}

		try {
			findComputerBOFor(agentId);						
			
			Date lastAllowed = disconnected ? ReaggregateLateHardwareDataUtils.lastAllowedDateForDisconnected() : ReaggregateLateHardwareDataUtils.getLastAllowedDate();
			
			if (computerHwBO != null && unzippedFiles != null) {
				CapacityBean capacityBean = null;
				ByteArrayInputStream subcapByteStream = null;
				
		        if (unzippedFiles.containsKey(lastHwScanSuccessFileName)) {
		        	subcapByteStream = new ByteArrayInputStream(unzippedFiles.remove(lastHwScanSuccessFileName));
		        }
		        else if (unzippedFiles.containsKey("./" + lastHwScanSuccessFileName)) {
		        	subcapByteStream = new ByteArrayInputStream(unzippedFiles.remove("./" + lastHwScanSuccessFileName));	        	
		        }

		        if (unzippedFiles.containsKey(subcapacityFileName)) {
		        	subcapByteStream = new ByteArrayInputStream(unzippedFiles.remove(subcapacityFileName));
		        }
		        else if (unzippedFiles.containsKey("./" + subcapacityFileName)) {
		        	subcapByteStream = new ByteArrayInputStream(unzippedFiles.remove("./" + subcapacityFileName));	        	
		        }

	        	if (subcapByteStream != null) {
	        		try {
	        			//parsing property file
	        			capacityBean = parseSubcapacityFile(subcapacityFileName, subcapByteStream);
	        		}
	        		catch (Throwable ex) {
	    				LT.warning("Some issue occurred when parsing " + subcapacityFileName + " file from computer with internal ID "+agentId+". Skip this file and continue.");
	        			LT.debug(CLASSNAME, METHOD,ex);
	        		}
	        	}
	        	
	        	boolean dsdEnabled = (unzippedFiles.remove(dsdEnabledFileName) != null) || (unzippedFiles.remove("./" + dsdEnabledFileName) != null);
	        			
				//Reorder the contents according to the date, which is incorporated in their names
				List<String> orderedScans = orderContentsByDate(unzippedFiles);
				//Scroll through the scan-files and find the ones that are new
				Iterator<String> iter = orderedScans.iterator();
				
				while (iter.hasNext()) {
	
					String filename = iter.next();
		
					if (!isValidFileName(filename) || !isScanDateCorrect(filename, lisBO, lastAllowed, iter.hasNext())) {
						LT.debug(CLASSNAME, METHOD, "Scan from file : " + filename + " for endpoint_id:" + this.agentId
								+ ", skipped because it has either invalid filename or is not newer then the last processed scan or it is older than last allowed date which is: " + lastAllowed.toString());
						continue;
					}
		
					LT.debug(CLASSNAME + "::" + METHOD + " - file " + filename);
					
					ByteArrayInputStream byteStream = new ByteArrayInputStream(unzippedFiles.get(filename));				
					
					Date originalScanDate = getDateFromFileName(filename);
					
					/* If the scan date is older than the last allowed date, the last allowed date
					 * is used as the date of the scan. */
	
					Date scanDate = new Date(originalScanDate.getTime()); 
					if (lastAllowed.after(scanDate)) {
						scanDate = lastAllowed;
						
						// the scan date of a processed scan must always occur later than the last stored one
						
						if (lisBO.getScanTime() != null && !(scanDate.after(lisBO.getScanTime()))) {
							scanDate = new Date(lisBO.getScanTime().getTime() + ONE_MINUTE_IN_MILLIS);
						}
						LT.debug(CLASSNAME, METHOD,"Data from endpoint are before last allowed date. But process it anyway taking last allowed date: " + scanDate.toString() +" as a scan time.");
					}
					
					try {
						importTheCapacityScanFile(filename, byteStream, capacityBean, dsdEnabled, scanDate);
						ReaggregateLateHardwareDataUtils.updateFirstToRecalculateDateIfNeeded(scanDate);
					} catch (IBMSlmException e) {
						LT.warning(CLASSNAME, METHOD, "Some error occured during importing the capacity scan from file : " + filename + " for endpoint : " + this.agentId + ".");
						TransactionManagerFactory.getTransactionManager().rollback();
						LT.debug(CLASSNAME, METHOD, e);
						numberOfFailedFiles += 1;
						// skip the bad scan and try to process the remaining ones
						continue;
					}
					lisBO.setOriginalScanTime( new Timestamp( originalScanDate.getTime()));
					lisBO.setScanTime(new Timestamp(scanDate.getTime()));
					lisBO.setSha1(sha1);
					lisBO.update();
					updated = true;
					 
					commit();
					numberOfImportedFiles += 1;
				}
				
			} 
		} finally {
			/* if no scan was imported, store at least the sha1 */
			if (!updated) {
				lisBO.setSha1(sha1);
				lisBO.update();
				commit();
			}
		}
			
		freeMemory();
		LT.exit(CLASSNAME, METHOD);
	}

	protected List<String> orderContentsByDate(Map<String,byte[]> unzippedFiles){
		List<String> orderedScans = new ArrayList<String>(unzippedFiles.keySet());
		Collections.sort(orderedScans, new Comparator<String>(){
			@Override
			public int compare(String scanFilename1, String scanFilename2){
				Date scan1Date = getDateFromFileName(scanFilename1);
				Date scan2Date = getDateFromFileName(scanFilename2);
				
				if (scan1Date == null && scan2Date != null){
					return 1;
				}
				if (scan1Date != null && scan2Date == null)
					return -1;
				if (scan1Date == null && scan2Date == null)
					return 0;
				
				return scan1Date.compareTo(scan2Date);
			}		
		});
		return orderedScans;
	}
	
	protected Map<String,byte[]> uncompressContentFiles(byte[] fileContent, String fileExt) throws IBMSlmException{
		final String METHOD = "uncompressContentFiles";
		Map<String, byte[]> unzippedFiles = null;
		if(fileExt.equals("zip")){
			unzippedFiles = CompressedScanFileUtils.uncompressZipFile(fileContent);			
		} else if(fileExt.equals("tar.gz")){
			unzippedFiles = CompressedScanFileUtils.uncompressTarGzFile(fileContent);
		} else{
			LT.debug(CLASSNAME, METHOD, "File extension is not supported: " + fileExt);
			// unsupported structure message
			throw new IBMSlmException("CODIF8148E");
						
		}

		return unzippedFiles;
									
	}
	
	protected Date getDateFromFileName(String fileNameToCheck) {
		Date result = null;
		Matcher m = scanFileNamePattern.matcher(fileNameToCheck);
		if (m.matches() && m.groupCount() >= 3) {
			try{
				/* the unix time in the file name is in seconds; round it down to the minute
				 * and convert it to milliseconds */
				result = new Date(Long.parseLong(m.group(3)) / 60 * 60 * 1000); 
			} catch (NumberFormatException e) {
				LT.error(CLASSNAME, "getScanDateFromFilename", "Error in parsing " + m.group(3) + " to Timestamp of the fileName:" + fileNameToCheck);
			}
		}
		return result;
	}
				
	/**
	 * Checks whether the scan represented via fileToProcess is newer than the last scan imported so far for the computerBO.
	 * @param fileToProcess - the fileName to check against lisBO.scan time
	 * @param lastAllowed 
	 * @return true - if the file to process is newer than the last scan imported. false - otherwise
	 */
	protected boolean isScanDateCorrect(String fileToProcess,
			LastImportedScanBO lis, Date lastAllowed,  Boolean hasNext) {

		Date fileScanDate = getDateFromFileName(fileToProcess);
		
		
		if (fileScanDate.getTime() > System.currentTimeMillis()){
			LT.warning(CLASSNAME, "isScanDateCorrect", "Detected capacity scan from future (" + fileScanDate.getTime() + ") from agent with id: " 
							+ this.agentId + " - discard it and continue.");
			return false;
		}

		if (lis.getOriginalScanTime() == null){
		// accept it if it is more fresh than lastAllowedDate or it is the last scan in a batch    
			if (fileScanDate.before(lastAllowed)){
				if (hasNext)
					return false;
				else 
					return true;
			}
			else
				return true;
		}
		else{
		// accept it if it is more fresh than currently imported and it is more fresh than lastAllowedDate or it is the last scan in a batch    		
			return lis.getOriginalScanTime().before(fileScanDate) && !(hasNext && fileScanDate.before(lastAllowed)); 
		}
	}
	
	protected void findComputerBOFor(long agentId) throws IBMSlmException {
		try {
			computerHwBO = ComputerHwBO.findByIDWithUUID(agentId);
		} catch (IBMSlmException exc) {
			LT.warning(CLASSNAME, "findComputerBOFor",
					"Agent with id: " + agentId + " not present in database.");
			LT.debug(CLASSNAME, "findComputerBOFor", exc);
			return;
		}
	}
		
	/**
	 * Imports one of the capacity scan files.
	 * 
	 * @param fileToProcess - the scan file to be imported.
	 * @param byteStream - the file content
	 * @param scanDate - date for which should be scan reaggregated. Change it from agent reported date only if that was older than lastAllowedDate.
	 * @throws IBMSlmException - thrown if the import fails due to parsing error or any other error.
	 */
	protected void importTheCapacityScanFile(String fileToProcess, ByteArrayInputStream byteStream, CapacityBean capacityBean, boolean dsdEnabled, Date scanDate) throws IBMSlmException {
		final String METHOD = "importTheCapacityScanFile";
		
		LT.enter(CLASSNAME + "::" + METHOD, "The hardware scan's result is being uploaded for agent: " + this.agentId);				

		HwResultInfo hwResult = parseHwScanFile(fileToProcess, byteStream);
		String osName = matchOsName(hwResult);

		if (osName == null) {
			LT.warning("The OS name was not recognized.");
			// wrong file format message
			throw new IBMSlmException("CODIF8150E");
		}			
		if (hwResult.isHwScanDataConsistent() == false) {
			LT.warning("The HW scan file received from agent is not consistent, discarding the HW scan results..."			
					+ "If no other detailed information is traced earlier, the problem may be in missing 'Lpar' group in HW scan output or missing or empty PhysicalProcessor group.");
			throw new IBMSlmException("CODIF8150E");
		}
		
		AbstractHwScan hwScan = HwScanPlatformMapping.getClassToHandleRequest(osName);		
		if (hwScan instanceof HpHwScan) {
			synchronized (hpSynchronized) {
				importTheCapacityScanFileSynchronizedPart(hwScan, capacityBean, osName, dsdEnabled, hwResult, scanDate);
				commit();			
			}
		} else if (hwScan instanceof ZLinuxHwScan) {
			synchronized (zLinuxSynchronized) {
				importTheCapacityScanFileSynchronizedPart(hwScan, capacityBean, osName, dsdEnabled, hwResult, scanDate);
				commit();						
			}
		} else if (hwScan instanceof SolarisX86HwScan) {
				synchronized (solarisX86Synchronized) {
					importTheCapacityScanFileSynchronizedPart(hwScan, capacityBean, osName, dsdEnabled, hwResult, scanDate);
					commit();			
				}
		} else if (hwScan instanceof SolarisSparcHwScan) {
			synchronized (solarisSparcSynchronized) {
				importTheCapacityScanFileSynchronizedPart(hwScan, capacityBean, osName, dsdEnabled, hwResult, scanDate);
				commit();			
			}
		} else if (hwScan instanceof AixHwScan) {
			synchronized (aixSynchronized) {
				importTheCapacityScanFileSynchronizedPart(hwScan, capacityBean, osName, dsdEnabled, hwResult, scanDate);
				commit();			
			}
		} else {
			importTheCapacityScanFileSynchronizedPart(hwScan, capacityBean, osName, dsdEnabled, hwResult, scanDate);
		}
		
		LT.exit(CLASSNAME + "::" + METHOD, "");
	}


	public static long getNumberOfImportedFiles() {
		return numberOfImportedFiles;
	}

	public static void setNumberOfImportedFiles(long numberOfImportedFiles) {
		CapacityScanFileHandlerAction.numberOfImportedFiles = numberOfImportedFiles;
	}


	public static long getNumberOfFailedFiles() {
		return numberOfFailedFiles;
	}

	public static void setNumberOfFailedFiles(long numberOfFailedFiles) {
		CapacityScanFileHandlerAction.numberOfFailedFiles = numberOfFailedFiles;
	}

	private void importTheCapacityScanFileSynchronizedPart(AbstractHwScan hwScan, CapacityBean capacityBean, String osName, boolean dsdEnabled, HwResultInfo hwResult, Date scanDate) throws IBMSlmException {
		hwScan.setOsName(osName);
		hwScan.setDsdEnabled(dsdEnabled);
		hwScan.setComputerHw(this.computerHwBO);
		hwScan.setHwResult(hwResult);
		hwScan.setCapacityBean(capacityBean);
		hwScan.setScanDate(scanDate);
		hwScan.setCapacitScanCache(CapacityScanFileHandlerAction.cache);
					
		int returnCode = hwScan.upload();

		if(returnCode != 0 && returnCode != 511){
			LT.warning("Upload failed with return code: " + returnCode);
			//'unknown error' message
			throw new IBMSlmException("CODDB3013E");
		}
	}	
	
	/**
	 * Checks whether the given file name matches the correct name pattern, namely fileNamePattern or not.
	 * @param filename - fileName to check.
	 * @return - true if the filename matches fileNamePattern, false otherwise.
	 */
	protected boolean isValidFileName(String filename) {
		
		Matcher m = scanFileNamePattern.matcher(filename);
		return m.matches();
	}
	
	/**
	 * Matches the OS name used in the scan module file according to the OSes module applies to.
	 * It is necessary to detect the OS according to the info, contained in the scan result, 
	 * because the use of the scan customization.
	 * @param hwResult -  the parsed scan file. 
	 * @return proper OS name to be used in the HwScanPlatformMapping to create proper object to 
	 * deal with the exact OS when importing the scan, or null if the OS is not recognized.
	 * @throws IBMSlmException - if the OS group, OS type or OS arch is missing.
	 */
	protected String matchOsName(HwResultInfo hwResult) throws IBMSlmException {
		String procFamily = "";
		String osType = null;
		String osName = null;
		String osArch = null;
				
		// it is a must, so OS group must be present in the processed scan.
		if (hwResult.getOperatingSystem() == null || hwResult.getOperatingSystem().getType() == null
				 || hwResult.getOperatingSystem().getOsArch() == null){
			LT.warning("The HW scan file received from agent does not contain OS group or OS type or OS arch.");
			throw new IBMSlmException("CODIF8150E");
		}
			
		osType = hwResult.getOperatingSystem().getType().toLowerCase(Locale.US);
		osArch = hwResult.getOperatingSystem().getOsArch().toLowerCase(Locale.US);
		osName = hwResult.getOperatingSystem().getName();
		
		if (!osType.toLowerCase(Locale.US).contains("os400")) {
			if (hwResult.getPhysicalProcessors() != null && hwResult.getPhysicalProcessors().size() > 0 && hwResult.getPhysicalProcessors().get(0) != null) {
				procFamily = ((PhysicalProcessor) hwResult.getPhysicalProcessors().get(0)).getFamily();
				if (procFamily != null)
					procFamily = procFamily.toLowerCase(Locale.US);
				else
					procFamily = "";
			} else
				// PhysicalProcessors group can be empty,
				// but at least one processor is expected here
				LT.warning("The HW scan file received from agent does not contain a physical processor group.");
		}
			
		
		if (osType.contains("win")) {
			return "Windows";
		} else if (osType.contains("hpux") || osType.contains("hp-ux")) {
			return "HPUX";
		} else if (osType.contains("sunos")) {
			if (osArch.contains("sparc") || procFamily.contains("sparc") ) {
				return  "Solaris_SPARC";
			} else {
				return  "Solaris_x86";
			}
		} else if (osType.toLowerCase(Locale.US).contains("linux")){
			if (osArch.contains("390") || procFamily.contains("390")) {
				return  "Linux_390";
			} else if (osArch.contains("ppc") || osArch.contains("pseries") || osArch.contains("power") || procFamily.contains("power")) {
				return  "Linux_PPC";
			} else {
				return "Linux_x86";
			}
		} else if (osType.toLowerCase(Locale.US).contains("aix")) { 
			return "AIX";
		} else if (osType.toLowerCase(Locale.US).contains("os400")) { 			
            return "i5/OS";
        }
		// otherwise try to recognize the OS by its name
		else if (osName != null) {
			osName = osName.toLowerCase(Locale.US);
			if (osName.contains("windows") || osName.contains("microsoft")){
				return "Windows";
			}
		}
		return null;
	}
	
	/**
	 * Parses the xml file received from client and puts the parsed data into HwResultInfo object where it is ready to persist into DB tables.
	 * @param filename - scan name to process.
	 * @param scanFile - the scan file content.
	 * @return the parsed scan file representing the scan represented via filename.
	 * @throws IBMSlmException 
	 */
	public static HwResultInfo parseHwScanFile(String filename, ByteArrayInputStream scanFile) throws IBMSlmException{
		final String METHOD = "parseHwScanFile";
		LT.enter("CapacityScanFileHandler::parseHwScanFile", filename);
		HwScanSaxParser parser = new HwScanSaxParser();
		String fileContent = null;
		try{
			if (LT.isDebugLoggingMode()) {
				BufferedReader in = null;
				try{
					StringBuffer content = new StringBuffer();
					String line = null;
		            in = new BufferedReader(new InputStreamReader(scanFile, "UTF8"));
					while ((line = in.readLine()) != null) {
						content.append(line).append("\n");
					}
					fileContent = content.toString();
					scanFile = new ByteArrayInputStream(fileContent.getBytes("UTF8"));
				}
				catch (Exception e) {
					// just ignore it
				} 
				finally{
					if(in != null){
						try {
							in.close();
						} catch (IOException e) {
						}
					}

				}
			}

			parser.init(scanFile);
		}catch(SAXParseException e){
			if(LT.isDebugLoggingMode()){
				LT.error(METHOD, e);
				LT.debug(CLASSNAME, METHOD, "Invalid connent of the file with name " + filename + ", content: \n" + fileContent);
			} else {
				LT.warning(CLASSNAME, METHOD, "Parsing of the capacity scan with name: " + filename + " failed.");
				LT.debug(CLASSNAME, METHOD, e);
			}
			throw new IBMSlmException("CODIF8150E");
		} catch(Exception e){
			LT.error(METHOD, e);
			throw new IBMSlmException("CODDB3013E");
		}
		LT.exit("CapacityScanFileHandler::parseHwScanFile", "");
		return parser.getHwResult();
	}
	
	protected CapacityBean parseSubcapacityFile(String filename, InputStream stream) throws Throwable {
		final String METHOD = "parseSubcapacityFile";
		LT.enter("CapacityScanFileHandler::parseSubcapacityFile", filename);
		CapacityBean capacityBean = null;
		
		// prepare the property object and load the properties from the stream:
		Properties props = new Properties();
		props.load(stream);
		capacityBean = new CapacityBean(props);
		
		LT.exit("CapacityScanFileHandler::parseSubcapacityFile", "");
		return capacityBean;
	}
	
	@Override
	protected void commit() throws IBMSlmException {
		try {
			TransactionManagerFactory.getTransactionManager().commit();
		}
		catch (TransactionException exc) {
			throw new IBMSlmException(exc.getErrorCode(),exc.getImplementation().getTextParameters());
		}
	}

	public static final String COPYRIGHT = Copyright.COPYRIGHT;
}
