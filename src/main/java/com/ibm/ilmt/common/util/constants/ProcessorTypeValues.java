/*
 * Holds the placeholder and default values used to describe a processor by vendor, brand, type and
 * model. These are markers for an unknown processor, default Intel and AMD descriptions, labels
 * shown for unknowns in reports, and the unknown PVU rate and id.
 */
package com.ibm.ilmt.common.util.constants;

public final class ProcessorTypeValues {
    
    // Separator (char 7) between the parts of a processor qualifier
    public static final char QUALIFIER_SEPARATOR_CHAR = 7;

    /* Unknown processor type indicators. */
    public static final String UNK_VENDOR = "UNK";
    public static final String UNK_BRAND = "UNK";
    /**
     * The unknown type is the numeric string 0, while the Intel and AMD default types are 999.
     */
    public static final String UNK_TYPE = "0";
    public static final String UNK_MODEL = "UNK";
    
    public static final String INTEL_DEFAULT_VENDOR = "Intel";
    public static final String INTEL_DEFAULT_TYPE = "999";
    public static final String INTEL_DEFAULT_MODEL = "ALL_MODELS";
    /**
     * Three Intel default brand strings exist, one for each core-count band named in its constant.
     */
    public static final String INTEL_DEFAULT_BRAND_UP_TO_2_CORES = "Xeon; 2S";
    public static final String INTEL_DEFAULT_BRAND_UP_TO_4_CORES = "Xeon; 4S";
    public static final String INTEL_DEFAULT_BRAND_MORE_THAN_4_CORES = "Xeon; 8S";
    
    public static final String AMD_DEFAULT_VENDOR = "AMD";
    public static final String AMD_DEFAULT_TYPE = "999";
    public static final String AMD_DEFAULT_EPYC_BRAND = "Epyc";
    public static final String AMD_DEFAULT_MODEL = "ALL_MODELS";

    // display values for report
    public static final String UNK_VENDOR_DISPLAY = "Other";
    public static final String UNK_BRAND_DISPLAY = "Other";
    public static final String UNK_TYPE_DISPLAY = "One Core";
    public static final String UNK_MODEL_DISPLAY = "All";

    /**
     * Unlike the other values this one is a boxed Long and not final, so any code can reassign it.
     */
    public static Long UNK_PVU_PER_CORE = 100L;

    /**
     * The same character as QUALIFIER_SEPARATOR_CHAR (code 7), turned into a one-character string
     * for joining the parts of a value.
     */
    public static final String AGGREGATION_PROC_VALUE_SEPARETOR = Character.toString(QUALIFIER_SEPARATOR_CHAR);

    /*
     * Id of the unknown processor value
     */
    public static final long UNKVALUE_ID = 1;

}
