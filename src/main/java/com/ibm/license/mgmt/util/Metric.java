/*
 * Defines a closed set of thirteen Metric constants, each with a short id, a fixed-value flag and
 * an integer ratio, created only through the private constructor so identity comparison identifies
 * them. AVAILABLE_METRICS lists every constant once, and getMetric maps an id back to its constant
 * through a switch on the private id constants. Ids without a constant, such as 2, 3 and 5, make
 * getMetric throw IllegalArgumentException rather than return null. A new metric needs an id
 * constant, a public instance, an entry in AVAILABLE_METRICS and a case in getMetric.
 */
package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Metric to allow the comparator to know what attribute to use
 */
public class Metric
{
    /**
     * The copyright for the file.
     */
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    /**
     * These ids are compile-time constants, which is what lets getMetric use them as case labels.
     */
    private static final short SYSTEM_MODEL_ID = 15;
    private static final short UNLIMITED_CORES_ID = 14; 
    private static final short LOGICAL_PROCESSORS_ID = 13; 
    private static final short TOTAL_CORES_ID = 12; 
    private static final short DEDICATED_CORES_ID = 11; 
    private static final short SHARED_CORES_ID = 10;
    private static final short PROCESSOR_TYPE_ID = 9;
    private static final short SHARED_PROCESSORS_ID = 8;
    private static final short TOTAL_PROCESSORS_ID = 7;
    private static final short DEDICATED_PROCESSORS_ID = 6;
    private static final short DISK_ID = 4;
    private static final short MEMORY_ID = 1;
    private static final short INSTANCE_ID = 0;

    /**
     * Processor and core counts use ratio 100, while system model, processor type, instance, disk
     * and memory use 1; INSTANCE alone is flagged as a fixed value.
     */
    public static final Metric SYSTEM_MODEL
        = new Metric(SYSTEM_MODEL_ID,false, 1);
    
    public static final Metric UNLIMITED_CORES
    = new Metric(UNLIMITED_CORES_ID,false, 100);

    public static final Metric LOGICAL_PROCESSORS
    = new Metric(LOGICAL_PROCESSORS_ID,false, 100);

    public static final Metric PROCESSOR_TYPE
    = new Metric(PROCESSOR_TYPE_ID,false, 1);

    public static final Metric TOTAL_CORES
    = new Metric(TOTAL_CORES_ID,false, 100);

    public static final Metric DEDICATED_CORES
    = new Metric(DEDICATED_CORES_ID, false, 100);
    
    public static final Metric SHARED_CORES
    = new Metric(SHARED_CORES_ID,false, 100);

    public static final Metric INSTANCE
        = new Metric(INSTANCE_ID,true, 1);

    public static final Metric TOTAL_PROCESSORS
    = new Metric(TOTAL_PROCESSORS_ID,false, 100);

    public static final Metric DEDICATED_PROCESSORS = new Metric(
        DEDICATED_PROCESSORS_ID, false, 100);

    public static final Metric SHARED_PROCESSORS = new Metric(
        SHARED_PROCESSORS_ID,false, 100);

    public static final Metric DISK = new Metric(DISK_ID, false, 1);

    public static final Metric MEMORY = new Metric(MEMORY_ID, false, 1);

    /**
     * Order here differs from id order, so callers iterating this array should not assume
     * ascending ids.
     */
    public static final Metric[] AVAILABLE_METRICS = {
        TOTAL_PROCESSORS, DEDICATED_PROCESSORS,
        SHARED_PROCESSORS, INSTANCE,
        DISK, MEMORY,
        PROCESSOR_TYPE,
        TOTAL_CORES, DEDICATED_CORES, SHARED_CORES,
        LOGICAL_PROCESSORS,
        UNLIMITED_CORES, SYSTEM_MODEL
      };

    private final short id;


    /**
     * True only for INSTANCE among the defined constants.
     */
    private final boolean aFixedValue;

    /**
     * Either 1 or 100 for the defined constants.
     */
    private final int RATIO;

    /**
     * Private constructor
     * @param id
     * @param aFixedValue
     * @param ratio
     */
    private Metric(short id, boolean aFixedValue, int ratio)
    {
        this.id = id;
        this.aFixedValue = aFixedValue;
        RATIO = ratio;
    }

    /**
     * @return id
     */
    public short getId()
    {
        return this.id;
    }

    /**
     * @return aFixedValue
     */
    public boolean isAFixedValue()
    {
        return this.aFixedValue;
    }

    /**
     * Get RATIO
     * @return RATIO
     */
    public int getRATIO()
    {
        return this.RATIO;
    }
 
    /**
     * Get the metric based on the id passed in input
     * @param id
     * @return metric for this id
     */
    public static Metric getMetric(short id)
    {
        Metric ret = null;
        // For example getMetric((short) 12) returns TOTAL_CORES, and getMetric((short) 2) reaches
        // the default branch.
        switch (id)
        {
            case SYSTEM_MODEL_ID:
                ret = SYSTEM_MODEL;
                break;

            case UNLIMITED_CORES_ID:
                ret = UNLIMITED_CORES;
                break;
                
            case MEMORY_ID:
                ret = MEMORY;
                break;

            case TOTAL_CORES_ID:
                ret = TOTAL_CORES;
                break;
    
            case SHARED_CORES_ID:
                ret = SHARED_CORES;
                break;

            case DEDICATED_CORES_ID:
                ret = DEDICATED_CORES;     
                break;
    
            case LOGICAL_PROCESSORS_ID:
                ret = LOGICAL_PROCESSORS;
                break;
    
            case DEDICATED_PROCESSORS_ID:
                ret = DEDICATED_PROCESSORS;
                break;

            case TOTAL_PROCESSORS_ID:
                ret = TOTAL_PROCESSORS;
                break;
    
            case SHARED_PROCESSORS_ID:
                ret = SHARED_PROCESSORS;
                break;

            case DISK_ID:
                ret = DISK;
                break;

            case PROCESSOR_TYPE_ID:
                ret = PROCESSOR_TYPE;
                break;
            
            case INSTANCE_ID:
                ret = INSTANCE;
                break;

            default:
                // The message carries the rejected id, e.g. "id in input not valid 2".
                throw new IllegalArgumentException("id in input not valid " + id);
        }
        // Always non-null here, since every unmatched id has already thrown.
        return ret;
    }

}
