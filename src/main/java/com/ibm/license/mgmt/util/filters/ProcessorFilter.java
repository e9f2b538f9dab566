/*
 * ProcessorFilter is a FiltersContainer that adds no methods, so it starts empty through the
 * inherited no-argument constructor. It only supplies constants: table-qualified processor column
 * names, plain column names, and sets that group the qualified names by value kind.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ProcessorFilter extends FiltersContainer
{
	static final String COPYRIGHT   = Copyright.COPYRIGHT;
	
	/**
	 * These names carry a "processors." prefix. STATUS and IP_ADDRESS are in none of the sets
	 * below.
	 */
	public static final String STATUS 				= "processors.status";
	public static final String IP_ADDRESS 			= "processors.ip";
	public static final String SERVER_ID 			= "processors.server_id";
	public static final String PVU 					= "processors.pvu";
	public static final String PROCESSOR_TYPE 		= "processors.processor_type";
	public static final String PROCESSOR_BRAND 		= "processors.processor_brand";
	public static final String PROCESSOR_VENDOR 	= "processors.processor_vendor";
	public static final String PROCESSOR_MODEL 		= "processors.processor_model";
	public static final String PROCESSOR_SYSTEM_MODEL 	= "processors.system_model";
	public static final String NO_PROCESSORS_SRV 	= "processors.no_processors_srv";
	public static final String NO_PROCESSORS_AGT 	= "processors.no_processors_agt";
	public static final String HOSTNAME 			= "processors.hostname";
	public static final String DEFAULT_PVU 			= "processors.default_pvu";
	public static final String AGENT_ID 			= "processors.agent_id";
	public static final String CPU_FREQUENCY 		= "processors.cpu_frequency";
	public static final String ENTITLEMENT 			= "processors.entitlement";
	public static final String IS_CAPPED 			= "processors.is_capped";
	public static final String IS_SHARED_TYPE 		= "processors.is_shared_type";
	public static final String ONLINE_VP_COUNT 		= "processors.online_vp_count";
	public static final String NODE_TOTAL_PROCESSORS 		= "processors.node_total_processors";
	public static final String NO_PROCESSORS_SHARED_POOL 	= "processors.no_processors_shared_pool";
	public static final String NO_PROCESSORS_PSHARED_POOL 	= "processors.no_processors_pshared_pool";
	/**
	 * These COL_ names are plain, without a prefix, and none of them is in the sets below.
	 */
	public static final String COL_SERVERID    				= "serverid";
	public static final String COL_STATUS			        = "status";
	public static final String COL_IPADDRESS 				= "ipaddress";
	public static final String COL_PVUPERCORE 				= "pvupercore";
	public static final String COL_TYPE						= "type";
	public static final String COL_BRAND 					= "brand";
	public static final String COL_VENDOR 					= "vendor";
	public static final String COL_MODEL					= "model";
	public static final String COL_SYSTEMMODEL			= "systemmodel";
	public static final String COL_SERVERCORES			= "servercores";
	public static final String COL_PARTITIONCORES		= "partitioncores";
	public static final String COL_PARTITIONNETWORKADDRESS		= "partitionnetworkaddress";
	public static final String COL_DEFAULTPVUVALUE		= "defaultpvuvalue";
	public static final String COL_PVU					= "pvu";
	public static final String COL_CPUFREQUENCY		    = "cpufrequency";
	public static final String COL_ENTITLEMENT			= "entitlement";
	public static final String COL_ISCAPPED				= "iscapped";
	public static final String COL_ISSHAREDTYPE			= "issharedtype";
	public static final String COL_ONLINEVPCOUNT		= "onlinevpcount";
	public static final String COL_NODETOTALPROCESSORS			= "nodetotalprocessors";
	public static final String COL_NOPROCESSORSSHAREDPOOL			= "noprocessorssharedpool";
	public static final String COL_NOPROCESSORSPSHAREDPOOL			= "noprocessorspsharedpool";
	
	/**
	 * stringFilters holds seven of the qualified names and numericFilters holds thirteen.
	 */
	public static final Set<String> stringFilters = new HashSet<String>(Arrays.asList(PROCESSOR_TYPE, PROCESSOR_BRAND, PROCESSOR_VENDOR, PROCESSOR_MODEL, PROCESSOR_SYSTEM_MODEL, HOSTNAME, SERVER_ID));
	public static final Set<String> numericFilters = new HashSet<String>(Arrays.asList(PVU, NO_PROCESSORS_SRV, NO_PROCESSORS_AGT, DEFAULT_PVU, AGENT_ID, ENTITLEMENT, IS_CAPPED, IS_SHARED_TYPE, ONLINE_VP_COUNT, NODE_TOTAL_PROCESSORS,
					NO_PROCESSORS_SHARED_POOL, NO_PROCESSORS_PSHARED_POOL, CPU_FREQUENCY));
	/**
	 * Both entries are also in numericFilters, so a column can belong to two of these sets.
	 */
	public static final Set<String> doubleFilters = new HashSet<String>(Arrays.asList(NO_PROCESSORS_AGT, ENTITLEMENT));
	/**
	 * This set starts empty, so a dateFilters lookup on any of these names returns false.
	 */
	public static final Set<String> dateFilters = new HashSet<String>();
}
