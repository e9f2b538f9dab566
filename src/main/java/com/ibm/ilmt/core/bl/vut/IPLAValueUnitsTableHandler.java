/*
 * Indexes processor table entries when constructed, then answers lookups from three maps that only
 * the constructor fills. Every entry is stored for exact lookup through find. An entry whose brand
 * ends in a socket suffix such as "; 2S" also feeds a per-model fallback map used by
 * getQPIProcessorMatchForIncompleteNodes. It also feeds a map from the suffix-free processor to
 * its known socket counts, read by getApplicableSocketCount.
 */
package com.ibm.ilmt.core.bl.vut;

import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPLAValueUnitsTableHandler { 

	static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    /** Name of the class used in logging. */
    private static final String CLASS_NAME = IPLAValueUnitsTableHandler.class.getName();

    /** Separator between the brand and the socket count suffix. */
    public static final String QPI_SEPARATOR = "; ";
    public static final String QPI_SOCKET = "S";

    /** Hash table which eliminates duplicates. */
    private Map<ProcessorValue, ProcessorValue> refDateProcFromMasterVUT;
    private Map<String, ProcessorValue> qpiForIncompleteNodesMap;
    /**
     * Keys hold the brand stripped of its "; nS" suffix and 0L for both numeric fields, the same
     * shape getApplicableSocketCount builds for its lookup; values are ascending socket counts.
     */
    private Map<ProcessorValue, SortedSet<Integer>> refProcessorToSocketCounts;
    
    /**
     * matches() must cover the whole brand: group 1 is everything before the last "; " that
     * precedes digits and a final S, and group 2 is those digits. For "Xeon; 2S" this gives "Xeon"
     * and 2.
     */
    private static Pattern pattern = Pattern.compile("(.*); (\\d+)S\\z");
    
    /**
     * Constructor that creates an instance on basis of the given processor type entries.
     *
     * @param processors Processors to index
     */
    public IPLAValueUnitsTableHandler(List<ProcessorValue> processors) {
        LT.enter(CLASS_NAME, "IPLAValueUnitsTableHandler(Date)");
        
        refDateProcFromMasterVUT = new HashMap<ProcessorValue, ProcessorValue>();
        qpiForIncompleteNodesMap = new HashMap<String, ProcessorValue>();
        refProcessorToSocketCounts = new HashMap<ProcessorValue, SortedSet<Integer>>();
        for (ProcessorValue pv : processors) {
        	refDateProcFromMasterVUT.put(pv, pv);
        	if (pv.getBrand().contains(QPI_SEPARATOR) && pv.getBrand().endsWith(QPI_SOCKET)) {
        		String model = ProcessorValue.stringGeneralizationForMatching(pv.getModel());
        		ProcessorValue tmp = qpiForIncompleteNodesMap.get(model);
        		if (tmp != null) {
        			//we need to decide which entry should we get as an equivalent
        			//we will take the one with the greater brand string
        			if (pv.getBrand().compareTo(tmp.getBrand()) > 0) {
        				qpiForIncompleteNodesMap.put(model, pv);
        			}
        		} else {
        			qpiForIncompleteNodesMap.put(model, pv);
        		}
        	}
        	
        	// here we build map of socket counts used by each processor
        	Matcher m = pattern.matcher(pv.getBrand());
        	if (m.matches()) {
        		try {
        			String coreBrand = m.group(1);
        			// Digits too long for an int throw NumberFormatException, caught below, so the
        			// entry stays findable but adds no socket count.
        			int socketCount = Integer.parseInt(m.group(2));
	        		ProcessorValue key = new ProcessorValue(0L, pv.getVendor(), coreBrand, pv.getType(), pv.getModel(), 0L);
	        		SortedSet<Integer> socketList = refProcessorToSocketCounts.get(key);
	        		if (socketList == null) {
	        			socketList = new TreeSet<Integer>();
	        			refProcessorToSocketCounts.put(key, socketList);
	        		}
	        		socketList.add(socketCount);
        		} catch (NumberFormatException e) {
        			LT.trace("IPLAValueUnitsTableHandler()", 
        					"The following PVU table entry has unformattable socket count: " + pv.toString());
        		}
        	}
        }

        LT.exit(CLASS_NAME, "IPLAValueUnitsTableHandler(Date)");
    }

    /**
     * Returns the smallest recorded count not below socketCount by scanning the ascending set;
     * with {2, 4, 8}, a request for 3 returns 4 and one for 9 returns null. Null also comes back
     * when no suffixed entry exists for this processor, and brand must be given without its
     * suffix.
     */
    public Integer getApplicableSocketCount(int socketCount, String vendor, String brand, String type, String model) {
    	SortedSet<Integer> set = refProcessorToSocketCounts.get(
    			new ProcessorValue(0L, vendor, brand, type, model, 0L));
		if (set != null) {
			for (Integer s : set) {
				if (s >= socketCount) {
					return s;
				}
			}
		}
		return null;
    }
    
	public ProcessorValue find(String vendor, String brand, String type, String model) {
        // Whether a stored entry is found depends on ProcessorValue's equals and hashCode; the id
        // 1L and value -1 set here count only as far as those methods use them.
        ProcessorValue searcher = new ProcessorValue( 1L, vendor, brand, type, model, new Long(-1) );
		return find(searcher);
    }
    
	public ProcessorValue find(String vendor, String brand, String type) {
        ProcessorValue searcher = new ProcessorValue( 1L, vendor, brand, type, null, new Long(-1) );
		return find(searcher);
    }
    
	public ProcessorValue find(String vendor, String brand) {
        ProcessorValue searcher = new ProcessorValue( 1L, vendor, brand, null, null, new Long(-1) );
		return find(searcher);
    }
    
    private ProcessorValue find(ProcessorValue searcher) {
        LT.debug("find(ProcessorValue)");
        ProcessorValue matchedVal = refDateProcFromMasterVUT.get( searcher );
        return matchedVal;
    }
    
    /**
     * Returns null when no suffixed entry shares the generalized model; the argument must be
     * non-null because its model is read directly.
     */
    public ProcessorValue getQPIProcessorMatchForIncompleteNodes(ProcessorValue originalQualifierValue) {
    	return qpiForIncompleteNodesMap.get(ProcessorValue.stringGeneralizationForMatching(
    			originalQualifierValue.getModel()));
    }

}
