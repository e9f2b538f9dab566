/*
 * Turns a Properties object of capacity settings into typed fields. The constructor walks every
 * key, PropertiesNames.getByName maps each key to an enum constant ignoring case, and readValue
 * parses the text into the matching int, String or boolean field. Fields whose key is absent keep
 * their defaults: -1 for the counts, null for the strings and false for the flag. The setters can
 * overwrite any value after construction. An unknown key or a non-numeric count aborts
 * construction with an exception, so the properties may hold only the seven known names.
 */
package com.ibm.ilmt.core.beans;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.Enumeration;
import java.util.Properties;

public class CapacityBean {
	
    /**
     * Copyright statement to be embedded in the binary 
     */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * These string keys hold the same text as the matching PropertiesNames constants, so a
	 * property written under either spelling is read by the same switch case.
	 */
	public final static String SYSTEM_ACTIVE_PROCESSORS_Z = "system_active_processors";
	public final static String SHARED_POOL_CAPACITY_Z = "shared_pool_capacity";
	public final static String PROCESSOR_TYPE_Z = "processor_type";
	public final static String MACHINE_TYPE_Z = "machine_type";
	
	public final static String Z9_PROCESSOR_TYPE = "z9";
	public final static String Z10_PROCESSOR_TYPE = "z10";
	public final static String Z114_PROCESSOR_TYPE = "z114";
	public final static String Z196_PROCESSOR_TYPE = "z196";
	public final static String ZEC12_PROCESSOR_TYPE = "zEC12";
	public final static String ZBC12_PROCESSOR_TYPE = "zBC12";
	
	public final static String NODE_CAPACITY_IN_CORES = "NodeCapacityInCores";
	public final static String NODE_CAPACITY_IN_PACKAGES = "NodeCapacityInPackages";
	public final static String IS_RUNNING_ON_POWER5QCM = "IsRunningOnPOWER5QCM";
	
	
	public enum PropertiesNames {
		SYSTEM_ACTIVE_PROCESSORS_Z("system_active_processors"),
		SHARED_POOL_CAPACITY_Z("shared_pool_capacity"),
		PROCESSOR_TYPE_Z("processor_type"),
	    MACHINE_TYPE_Z("machine_type"),
	    NODE_CAPACITY_IN_CORES("NodeCapacityInCores"),
	    NODE_CAPACITY_IN_PACKAGES("NodeCapacityInPackages"),
	    IS_RUNNING_ON_POWER5QCM("IsRunningOnPOWER5QCM");
	    
	    private PropertiesNames(String name) {
	    	this.name = name;
	    }
	    private String name;
	    
	    public String toString() {
	    	return name;
	    }
	    
	    /**
	     * Matching ignores case, so "MACHINE_TYPE" and "machine_type" both give MACHINE_TYPE_Z; a
	     * null or unlisted name matches nothing and reaches the IllegalArgumentException.
	     */
	    public static PropertiesNames getByName(String name) {
	    	for (PropertiesNames attr : PropertiesNames.values()) {
	    		if (attr.name.equalsIgnoreCase(name)) {
	    			return attr;
	    		}
	    	}
	    	
	    	throw new IllegalArgumentException("Incorrect parameter name passed: " + name); 
	    }
	};
	
	/**
	 * Each count stays -1 when its key is absent from the properties passed to the constructor.
	 */
	private int nodeCapacityInCores = -1;
	private int nodeCapacityInPackages = -1;
	private int systemActiveProcessors = -1;
	private int sharedPoolCapacity = -1;
	private String processorType = null;
	private String machineType = null;
	private boolean isRunningOnPower5QCM = false;
	
	public CapacityBean(Properties props) {
		// Hashtable key order is unspecified; it matters only when two keys differ just in case,
		// since both then write the same field and whichever comes last wins. A non-String key
		// fails the cast with ClassCastException.
		Enumeration<Object> keys = props.keys();
		
		while (keys.hasMoreElements()) {
			String propertyName = (String)keys.nextElement();
			readValue(propertyName, props.getProperty(propertyName));
		}
	}
	
	private void readValue(String name, String value) throws NumberFormatException {
		PropertiesNames property = PropertiesNames.getByName(name);
		
		switch (property) {
			case SYSTEM_ACTIVE_PROCESSORS_Z:
				systemActiveProcessors = Integer.parseInt(value);
				break;
				
			case SHARED_POOL_CAPACITY_Z:
				sharedPoolCapacity = Integer.parseInt(value);
				break;
				
			case PROCESSOR_TYPE_Z:
				processorType = value;
				break;
				
			case MACHINE_TYPE_Z:
				machineType = value;
				break;
			
			case NODE_CAPACITY_IN_CORES:
				nodeCapacityInCores = Integer.parseInt(value);
				break;
				
			case NODE_CAPACITY_IN_PACKAGES:
				nodeCapacityInPackages= Integer.parseInt(value);
				break;
			
			case IS_RUNNING_ON_POWER5QCM:
				// Only "y", in either case, sets true; "n", "yes" or any other text gives false.
				isRunningOnPower5QCM = value.equalsIgnoreCase("y") ? true : false;
				break;
		}
	}
	
	
	
	public int getNodeCapacityInCores() {
		return nodeCapacityInCores;
	}

	public void setNodeCapacityInCores(int nodeCapacityInCores) {
		this.nodeCapacityInCores = nodeCapacityInCores;
	}

	
	public int getNodeCapacityInPackages() {
		return nodeCapacityInPackages;
	}

	
	public void setNodeCapacityInPackages(int nodeCapacityInPackages) {
		this.nodeCapacityInPackages = nodeCapacityInPackages;
	}

	
	
	public int getSystemActiveProcessors() {
		return systemActiveProcessors;
	}

	public void setSystemActiveProcessors(int systemActiveProcessors) {
		this.systemActiveProcessors = systemActiveProcessors;
	}

	public int getSharedPoolCapacity() {
		return sharedPoolCapacity;
	}
	
	public boolean isRunningOnPower5QCM() {
		return isRunningOnPower5QCM;
	}

	public void setSharedPoolCapacity(int sharedPoolCapacity) {
		this.sharedPoolCapacity = sharedPoolCapacity;
	}

	public String getProcessorType() {
		return processorType;
	}

	public void setProcessorType(String processorType) {
		this.processorType = processorType;
	}

	public String getMachineType() {
		return machineType;
	}

	public void setMachineType(String machineType) {
		this.machineType = machineType;
	}	
}
