package com.ibm.ilmt.core.dao.constants;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Enum that contains data related to metrics.
 */
public enum Metric {

	/**
	 * Metric id=1 can be used for Virtualization Engines to check if ENTITLE_CNT field is set
	 * for particular agent Id. If yes, an uploaded product will be recognized as a product that
	 * requires PVU/RVU license and uses some entitlements.
	 */
	ENTITLEMENT((short)1, false, 100, (byte)-1),
	/**
	 * Metric id=2 can be used for Virtualization Engines to check if information about a processor
	 * is a virtual one or not.
	 */
	IS_CAPPED((short)2, false, 1, (byte)-1),
	/**
	 * Metric id=3 can be used for Virtualization Engines to check if information about a processor
	 * is a virtual one or not.
	 */
	IS_SHARED_TYPE((short)3, false, 1, (byte)-1),
	/**
	 * Metric id=4 can be used for Virtualization Engines to get information about a number
	 * of logical processors belonging to a virtual processor for an agent with particular agentId.
	 */
	ONLINE_VP_COUNT((short)4, false, 100, (byte)-1),	
	/**
	 * Metric id=7 is used for Virtualization Engines to get information about a number
	 * of physical processors for an agent with particular agentId.
	 */
	TOTAL_PROCESSORS((short)7, false, 100, (byte)0),
	/**
	 * Metric id=9 can be used for Virtualization Engines to get processor information e.g.
	 * vendor id, model or brand name.
	 */
	PROCESSOR_TYPE((short)9, false, 1, (byte)1),	
	/**
	 * Metric id=12 is used for Virtualization Engines to get information about a number
	 * of cores for an agent with particular agentId.
	 */
	TOTAL_CORES((short)12, false, 100, (byte)2),
	/**
	 * Metric id=13 is used for Virtualization Engines to get information about a number
	 * of logical processors for an agent with particular agentId.
	 */
	LOGICAL_PROCESSORS((short)13, false, 100, (byte)3),	
	/**
	 * Metric id=14 is used for Virtualization Engines to get information about a number
	 * of cores for an agent with particular agentId in kernel zone.
	 */
	UNLIMITED_CORES((short)14, false, 100, (byte)4),
	/**
	 * Metric id=15 is used for Virtualization Engines to get information about PowerVM
	 * model number (server product code) for an agent with particular agentId.
	 */
	SYSTEM_MODEL((short)15, false, 1, (byte)5),	
	/**
	 * Metric id=16 is used for Virtualization Engines to get information about a processor
	 * brand name for agent with particular agentId.
	 */
	PROCESSOR_BRAND_STRING((short)16, false, 1, (byte)-1);
	
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	/** value used internally for unlimited capacity of a product */
    public static final long UNLIMITED_MEASURE_VALUE = 999900L;
	
	/**
	 * Primary key for the enumerated type
	 */
	private final short id;

	private final boolean fixedValue;

	private final int ratio;

	private final byte aggregationCacheIndex;

    private Metric(short id, boolean fixedValue, int ratio, byte aggregationCacheIndex) {
		this.id = id;
		this.fixedValue = fixedValue;
		this.ratio = ratio;	
		this.aggregationCacheIndex = aggregationCacheIndex;
	}

	public short getId() {
		return id;
	}
	
	public static int getAggregationIndexesMetricsNumber() {
	   int i = 0;
	   for (Metric m : Metric.values()) {
	      if (m.aggregationCacheIndex>=0) {
	         i++;
	      }
	   }
	   return i;
	}

	/**
	 * @return shoud be RATIO used, or not
	 */
	public boolean isAFixedValue() {
		return fixedValue;
	}

	/**
	 * @return RATIO: 100 means will be 2 decimals,
	 */
	public int getRATIO() {
		return ratio;
	}

	/**
	 * @return index in the aggregation cache, -1 if not used.
	 */
	public byte getAggregationCacheIndex() {
      return aggregationCacheIndex;
   }


	/**
	 * Get a Metric enum instance wrapping given value
	 *
	 * @param id
	 * @return enum instance corresponding to given numeric value
	 * @throws IllegalArgumentException if there is no associated instance of Metric
	 */
	public static Metric getInstanceByValue(short id) {
		for (Metric metric : Metric.values()) {
			if (metric.getId() == id) {
				return metric;
			}
		}
		throw new IllegalArgumentException("There is no enum instance of Metric wrapping given code: "+id);
	}

}
