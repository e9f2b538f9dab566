/*
 * Keeps value unit table rows and processor types in memory, either empty or loaded through
 * VUTBO.loadAll and ProcessorTypeBO.loadAllAndReturnMap. During the load, each row is linked to
 * its processor type by oid. getProcessorsForDate then joins the rows valid on a given day with
 * their types into ProcessorValue objects. Processor types are held in two maps: one by id and one
 * keyed by the type itself. addProcessorType updates only the second map, so id lookups do not see
 * types added that way.
 */
package com.ibm.ilmt.core.bl.vut;

import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.hwinventory.ProcessorTypeBO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class MasterVUT {

    static final String COPYRIGHT = Copyright.COPYRIGHT;   

    private static final String CLASS_NAME = MasterVUT.class.getName();

    /**
     * Value unit rows; a LinkedList in the empty mode, otherwise the list returned by
     * VUTBO.loadAll.
     */
    private List<VUTBO> entries;    
    /**
     * Each processor type mapped to itself, so a lookup with an equal object returns the stored
     * instance.
     */
    private Map<ProcessorTypeBO, ProcessorTypeBO> processorTypesByType; 
    /**
     * Processor types keyed by oid; filled only by the full load and empty in the empty mode.
     */
    private Map<Long, ProcessorTypeBO> processorTypesByIds; 
    /**
     * Set only by the Date constructor or setVersion; null otherwise.
     */
    private Date                version;
    
    public ProcessorTypeBO getProcessorById(Long id) {
        return processorTypesByIds.get(id);
    }
    
    /**
     * Find all processors for provided day and create ProcessorValue by joining VUT and ProcessorTypeBO.
     * Entries whose date range does not cover the given day are skipped.
     * @param date
     * @return list of processor value in given day
     */
    public List<ProcessorValue> getProcessorsForDate(Date date){    
    	
        final String METHOD = "getProcessorsForDate(Date)";        
        LT.enter(CLASS_NAME, METHOD);
    
	    List<ProcessorValue> result = new ArrayList<ProcessorValue>(entries.size());
	    
	    long dateMilis = date.getTime();

	    for (VUTBO entry : entries) {
	        // Both bounds are inclusive in milliseconds, so a date exactly equal to an entry's
	        // start or end still matches it.
	        if (entry.getStartDate().getTime() <= dateMilis && dateMilis <= entry.getEndDate().getTime()) {
		        ProcessorTypeBO typeBO = processorTypesByIds.get(entry.getProcessorTypeOid());
		        // A row whose type id is not in processorTypesByIds yields no value; these are the
		        // same rows the constructor only logs.
		        if (typeBO == null) {
		        	continue;
		        }
		        // The brand has its core multiplier stripped, and the units come from the row
		        // rather than the type.
		        ProcessorValue value = new ProcessorValue(typeBO.getOid(),
		        		typeBO.getVendorInternalValue(), 
		        		ProcessorValue.removeCoreMultiplerFromBrandName(typeBO.getBrandInternalValue()),
		        		typeBO.getTypeInternalValue(), 
		        		typeBO.getModelInternalValue(), 
		        		entry.getValueUnits());
		        result.add(value);
	        }
	    }
		
		LT.debug(CLASS_NAME, METHOD, "Found: " + result.size() + " VUT entries for date: " + DBUtility.formatDay(date)  + ".");
    
        LT.exit(CLASS_NAME, METHOD);
		return result;
    }

    /**
     * Create the master VUT, either empty or fully loaded with all ProcessorTypes joined.
     * @param ifEmpty true to only initialize empty collections
     * @throws IBMSlmException 
     */
    public MasterVUT(boolean ifEmpty) throws IBMSlmException {
        final String METHOD = "MasterVUT()";
        
        LT.enter(CLASS_NAME,METHOD);
        
        // The empty mode links nothing and leaves version null; callers fill the instance through
        // the add methods.
        if(ifEmpty){
        	
        	// just init objects.
        	entries                    = new LinkedList<VUTBO>();
        	processorTypesByType       = new HashMap<ProcessorTypeBO, ProcessorTypeBO>();
        	processorTypesByIds        = new HashMap<Long, ProcessorTypeBO>();
        	
        } else {
	        this.entries         = VUTBO.loadAll();    
	        
	        LT.debug(CLASS_NAME, METHOD, "Found: " + entries.size() + " entries in value units table.");
	        
	        processorTypesByIds  = ProcessorTypeBO.loadAllAndReturnMap();    
	        // Built from the id map's values; any equal types collapse to one key, so the logged
	        // count can be lower than the id map's size.
	        processorTypesByType = new HashMap<ProcessorTypeBO, ProcessorTypeBO>();   
	        
	        for (ProcessorTypeBO bo : processorTypesByIds.values() ) {
	        	processorTypesByType.put(bo, bo);
	        }
	        
	        LT.debug(CLASS_NAME, METHOD, "Found: " + processorTypesByType.size() + " processors.");
	        
	        // Now set every entry to processor from map.
	        for (VUTBO vutbo : entries) {
	            // A missing type is logged, but the row stays in entries without a processor type
	            // and the loop continues.
	            ProcessorTypeBO ptbo = processorTypesByIds.get(vutbo.getProcessorTypeOid());
	            if(ptbo!=null){
	            	vutbo.setProcessorType(ptbo);	
	            } else {
	            	LT.error(CLASS_NAME, METHOD, "ERROR! The processor type with requested ID: " + vutbo.getProcessorTypeOid() + " can not be found!. It is referenced by VUT row ID: " + vutbo.getOid());
	            }
	        }
        }
        
        LT.exit(CLASS_NAME,METHOD);
    }    
    
    // Loads the full VUT and records its version
    public MasterVUT(Date version) throws IBMSlmException{
        // The full load runs before version is set.
        this(false);
        this.version  = version;
    }

    public void addVutEntry(VUTBO vut) {
        entries.add(vut);
    }
    
    public void addProcessorType(ProcessorTypeBO pType) {
        // getProcessorById and getProcessorsForDate read processorTypesByIds, so they will not
        // find a type added here.
        processorTypesByType.put(pType, pType);
    }

    public Date getVersion() {
        return version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    
    public List<ProcessorTypeBO> getProcessorTypes() {
        // Returns a new list, so changes to it do not reach this object; the elements are the same
        // instances.
        return new ArrayList<ProcessorTypeBO>(processorTypesByType.values());
    }

    public List<VUTBO> getEntries() {
        return new ArrayList<VUTBO>(entries);
    }
    
    public Map<ProcessorTypeBO, ProcessorTypeBO> getProcessorTypesMap() {
        return new HashMap<ProcessorTypeBO, ProcessorTypeBO>(processorTypesByType);
    }
    
    /**
     * Builds a fresh map on each call; equal entries share one key.
     */
    public Map<VUTBO, VUTBO> getEntriesMap() {
        HashMap<VUTBO, VUTBO> result = new HashMap<VUTBO, VUTBO>();
        for (VUTBO bo : entries) {
            result.put(bo, bo);
        }
        return result;
    }
    
}
