/*
 * Maps a raw x86 CPU vendor and description string to a processor type stored in the database. A
 * lazily created singleton loads the processor types of the accepted vendors into per-vendor
 * descriptor sets, along with the unknown and default entries. getBestMatch then picks the
 * candidate with the longest matching brand, then the longest matching model, then the right
 * socket count. It falls back to a default Xeon or Epyc entry, and finally to the unknown entry.
 * Reloading and matching both lock the processors set, so a reload never interleaves with a match.
 */
package com.ibm.ilmt.core.etl.core.actions.vmman.merger;

import com.ibm.license.mgmt.util.CollectionUtils;
import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.ProcessorTypeBO;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class X86ProcessorMatcher {

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	private final String INTEL = "INTEL";
	private final String AMD = "AMD";
	/**
	 * A separator in the 'brand' column of {@link ProcessorTypeBO}
	 * for information about CPU's socket number.
	 */
	private final String QPI_SEPARATOR = ";";
	
	private Set<String> vendors = new HashSet<String>(Arrays.asList(INTEL, AMD));
	/**
	 * Besides listing the loaded types, this set is the monitor that initialize and getBestMatch
	 * synchronize on.
	 */
	private Set<ProcessorTypeBO> processors = new LinkedHashSet<ProcessorTypeBO>();
	private Map<String, Set<ProcDescriptor>> vendor2proc = new LinkedHashMap<String, Set<ProcDescriptor>>();
	public ProcessorTypeBO unknown;
	ProcessorTypeBO defaultIntelUpTo2Cores;
	ProcessorTypeBO defaultIntelUpTo4Cores;
	ProcessorTypeBO defaultIntelMoreThan4Cores;
	ProcessorTypeBO defaultAMDEpyc;
	
	/**
	 * Removes "(TM)", "(R)" and every space from an already upper-cased string.
	 */
	private String regexToOmitInput = "(\\(TM\\))|(\\(R\\))|(\\ )";
	
	private static volatile X86ProcessorMatcher matcher;
	/**
	 * Double-checked locking on a volatile field; if the constructor throws, matcher stays null
	 * and the next call tries to load again.
	 */
	public static X86ProcessorMatcher getInstance() throws IBMSlmException  {
		if (matcher == null) {
			synchronized (X86ProcessorMatcher.class) {
			    if (matcher == null) {
			    	matcher = new X86ProcessorMatcher();
			    }
			}
		}
		return matcher;
	}
	
	private X86ProcessorMatcher()  throws IBMSlmException{
		initialize();
	}

	/**
	 * The new set decides which vendors the next initialize loads and which vendor names
	 * getBestMatch recognizes.
	 */
	public void setVendors(Set<String> vendors) {
		this.vendors = vendors;
	}

	/**
	 * Clears and rebuilds all cached data under the lock, so a match never sees a half-loaded
	 * state.
	 */
	public void initialize() throws IBMSlmException {
		synchronized (processors) {
			processors.clear();
			vendor2proc.clear();
			List<ProcessorTypeBO> procs = ProcessorTypeBO.loadAll();
			for (ProcessorTypeBO proc : procs) {
				String vendor = proc.getVendorInternalValue().toUpperCase(Locale.US);
				if (!this.vendors.contains(vendor)) {
					continue;
				}
				Set<ProcDescriptor> procsForVendor = vendor2proc.get(vendor);
				if (procsForVendor == null) {
					procsForVendor = new HashSet<ProcDescriptor>();
					vendor2proc.put(vendor, procsForVendor);
				}
				procsForVendor.add(new ProcDescriptor(proc));
				processors.add(proc);
			}
			unknown = ProcessorTypeBO.loadUnknown();
			defaultIntelUpTo2Cores = ProcessorTypeBO.loadIntelDefaultUpTo2Cores();
			defaultIntelUpTo4Cores = ProcessorTypeBO.loadIntelDefaultUpTo4Cores();
			defaultIntelMoreThan4Cores = ProcessorTypeBO.loadIntelDefaultMoreThan4Cores();
			defaultAMDEpyc = ProcessorTypeBO.loadAMDDefaultEpyc();
		    String separator = System.getProperty("line.separator");
		    String message = "Read processors: " + separator;
		    message += CollectionUtils.toString(processors, separator);
		    LT.trace(X86ProcessorMatcher.class.getSimpleName(), "initialize", message);
		}
	}


	public ProcessorTypeBO getBestMatch(String vendor, String description, int coreNo, boolean checkCoreNumber, int socketsNo) {
		synchronized (processors) {
			Set<ProcDescriptor> procs = null;
			// With no vendor given, the description itself is searched for a vendor name, e.g.
			// "Intel(R) Xeon(R)" yields INTEL.
			if (vendor == null || vendor.equals("")) {
				vendor = new String(description);
			}
			vendor = vendor.toUpperCase(Locale.US);
			// The first accepted vendor contained in the upper-cased input selects the candidate
			// set; a vendor with no loaded rows leads to unknown.
			for (String templateVendor : this.vendors) {
				if (vendor.contains(templateVendor)) {
					procs = vendor2proc.get(templateVendor);
					break;
				}
			}
			if (procs == null) {
				return unknown;
			}
			// Example: "Intel(R) Xeon(R) CPU E5-2680" becomes "INTELXEONCPUE5-2680".
			description = prepareStringForBranchCompare(description);
			ProcessorTypeBO found = null;
			HashSet<ProcessorTypeBO> foundDifferentSockets = new HashSet<ProcessorTypeBO>();
			int matchedBrandStringLength = 0;
			int matchedModelStringLength = 0;
			boolean resetCoresNumber = false;
			boolean perfectSocketMatch = false;
			int matchedNumberOfCores = 0;
			for (ProcDescriptor proc : procs) {
				// A candidate needs its brand inside the description, a brand at least as long as
				// the best so far, and, when checked, an equal core count.
				if ((checkCoreNumber && proc.coresNo != coreNo) ||
					(description.indexOf(proc.significantBrandName) == -1) ||
					(proc.significantBrandName.length() < matchedBrandStringLength)) {
					continue;
				}
				
				String model = proc.proc.getModelInternalValue();
				if (model == null) {
					// Brand-only entries count only while no model has matched. If two equally
					// long brands disagree on cores, e.g. XEON with 2 and with 4, the type is
					// later cleared.
					if (matchedModelStringLength == 0) {
						found = proc.proc;
						//set 'flag' if the number of cores for matched processor differs from the number of cores from 'type' value
						if (!checkCoreNumber && matchedBrandStringLength == proc.significantBrandName.length() && matchedNumberOfCores != proc.coresNo) {
							resetCoresNumber = true;
						}
						matchedNumberOfCores = proc.coresNo;
						matchedBrandStringLength = proc.significantBrandName.length(); 
					} else {
						continue;
					}
				} else {
					if (description.indexOf(model.toUpperCase(Locale.US)) != -1 &&
						model.length() > matchedModelStringLength) {
						perfectSocketMatch = true;
						// A brand such as "Xeon;2S" carries a socket count: the part after ";"
						// loses its "S" and parses to 2. An entry for more sockets than requested
						// is kept as a fallback, and a smaller one is dropped.
						if (proc.proc.getBrandInternalValue().contains(QPI_SEPARATOR)) {
							perfectSocketMatch = false;
							int sockets = Integer.parseInt(proc.proc.getBrandInternalValue().split(QPI_SEPARATOR)[1].replace("S", "").trim());
							if (socketsNo != sockets) {
								if (sockets > socketsNo) {
									foundDifferentSockets.add(proc.proc);
								}
								continue;
							} else{
								perfectSocketMatch = true;
							}
						}
						// Accepting a model match discards earlier socket fallbacks and the
						// core-count conflict.
						if (socketsNo == 1 || perfectSocketMatch) {	
					        found = proc.proc;
							foundDifferentSockets.clear();
							matchedModelStringLength = model.length();
							matchedBrandStringLength = proc.significantBrandName.length();
							resetCoresNumber = false;						
					    } else {
					    	continue;
					    }
				    }
				}	
			}
			// Among the fallbacks the smallest socket surplus wins: for 2 requested sockets, 4S
			// (surplus 2) beats 8S (surplus 6).
			if (!foundDifferentSockets.isEmpty()) {
				int closest = -1;
				resetCoresNumber = false;
				for (ProcessorTypeBO proc : foundDifferentSockets) {
					int sockets = Integer.parseInt(proc.getBrandInternalValue().split(QPI_SEPARATOR)[1].replace("S", "").trim());
					boolean foundBetterMatch = false;
					if (closest == -1) {
						foundBetterMatch = true;
					} else if (sockets - socketsNo < closest) {
						foundBetterMatch = true;
					}
					if (foundBetterMatch) {
						closest = sockets - socketsNo;
						found = proc;
					}
				}
			}
			ProcessorTypeBO result = null;
			if (found != null) {
				// Working on a clone keeps the cached entry unchanged while its brand is cut to
				// the part before ";".
				found = found.clone();
				found.setBrandInternalValue(found.getBrandInternalValue().split(QPI_SEPARATOR)[0]);					
				//matched entries differ in the number of cores, so the type is cleared
				if (resetCoresNumber) {
					found.setTypeInternalValue(null);
				}				
				result = found;
			}
			// An Intel input with no match, or matching only the old model-less "Xeon" entry, gets
			// a default Xeon entry if the description mentions Xeon.
			if (vendor.toUpperCase().contains(INTEL) && shouldMatchWithNewDefaultXeonProcessors(result)) {
				ProcessorTypeBO matchedWithDefaultXeon = matchDefaultIntelProcessor(description, socketsNo);
				if (matchedWithDefaultXeon != null){
					result = matchedWithDefaultXeon;
				}
			}
			// The Epyc default applies only when nothing else matched.
			if (result == null && vendor.toUpperCase().contains(AMD)) {
				ProcessorTypeBO matchedWithDefaultEpyc = matchDefaultAMDProcessor(description);
				if (matchedWithDefaultEpyc != null){
					result = matchedWithDefaultEpyc;
				}
			}
			if (result == null) {
				result = unknown;
			}
			LT.debug("getBestMatch", String.format("The best match for processor %s %s (cores no %d) is %s %s (type %s)",
					vendor, description, coreNo, result.getVendorInternalValue(), result.getBrandInternalValue(), result.getTypeInternalValue()));
			return result;
		}
	}

	/**
	 * Method checks whether the matched processor should be replaced by a default Xeon entry:
	 * when nothing was matched or when the match is the old 'Xeon' entry with model null.
	 */
	private boolean shouldMatchWithNewDefaultXeonProcessors(ProcessorTypeBO matchedProcessor){
		return matchedProcessor == null ||
				isOldEntry(matchedProcessor);
	}
	
	/**
	 * Identify whether known (from database) processor is old (and so bad) entry
	 */
	private boolean isOldEntry(ProcessorTypeBO processor){
		String brand = processor.getBrandInternalValue();
		return (brand != null && brand.equalsIgnoreCase("Xeon") && processor.getModelInternalValue() == null);
	}
	
	/**
	 * Method matches an AMD Epyc processor with the default AMD Epyc entry.
	 * @param description input raw processor data
	 * @return default matched entry from <code>ProcessorTypeBO</code>
	 */
	private ProcessorTypeBO matchDefaultAMDProcessor(String description) {
		if (description.toLowerCase().contains("epyc")){
			return defaultAMDEpyc;
		}
		return null;
	}
	
	/**
	 * Method matches an Intel Xeon processor with a default Xeon entry chosen by the number of sockets.
	 * @param description input raw processor data
	 * @return default matched entry from <code>ProcessorTypeBO</code>
	 */
	private ProcessorTypeBO matchDefaultIntelProcessor(String description, int socketsNo) {
		if (description.toLowerCase().contains("xeon")){
			// -1 maps to the more-than-4 entry, values below 3 (0, 1, 2 and other negatives) to
			// up-to-2, 3 and 4 to up-to-4, and 5 or more to more-than-4.
			if (socketsNo == -1) {
				return defaultIntelMoreThan4Cores;
			} else if (socketsNo < 3) {
				return defaultIntelUpTo2Cores;
			} else if (socketsNo < 5) {
				return defaultIntelUpTo4Cores;
			} else {
				return defaultIntelMoreThan4Cores;
			}
		}
		return null;
	}
	
	private String prepareStringForBranchCompare(String brand) {
		if (brand == null) {
			return null;
		}
		return brand.toUpperCase(Locale.US).replaceAll("\\s{1,}", " ").replaceAll(regexToOmitInput, "");
	}
	
	/**
	 * Precomputes per processor type the normalized brand without core multiplier and socket
	 * suffix, plus the core count. A non-numeric type makes Integer.parseInt throw out of
	 * initialize.
	 */
	private class ProcDescriptor {

		ProcessorTypeBO proc;
		String significantBrandName;
		int coresNo;

		ProcDescriptor(ProcessorTypeBO proc) {
			this.proc = proc;
			String brand = ProcessorValue.removeCoreMultiplerFromBrandName(proc.getBrandInternalValue());
			significantBrandName = brand.split(QPI_SEPARATOR)[0];
			significantBrandName = prepareStringForBranchCompare(significantBrandName);
			coresNo = Integer.parseInt(proc.getTypeInternalValue());
		}

		/**
		 * Equality and hash delegate to the wrapped processor type, so a vendor's set holds one
		 * descriptor per type.
		 */
		@Override
		public int hashCode() {
			return proc.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !getClass().equals(obj.getClass())) {
				return false;
			}
			ProcDescriptor comp = (ProcDescriptor) obj;
			return proc.equals(comp.proc);
		}
	}
}
