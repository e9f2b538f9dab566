/*
 * Holds the alias-prefixed column expressions, renamed result columns and metric type codes used
 * by base report query filters. It defines constants only, without the date columns and integer
 * codes that AggrMetricFilters adds.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Class for encapsulating database query filters related to the Report query.
 * 
 */
public class BaseReportFilters extends FiltersContainer
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    String type;

    /**
     * These expressions use the same alias prefixes as AggrMetricFilters, so they need a query
     * that defines the m, s, am and rg aliases.
     */
    public static final String METRICTYPE = "m.name";
    public static final String NAME = "s.name";
    public static final String QUANTITY = "am.quantity";
    public static final String REPORTGROUP = "rg.name";

    /**** Column names ***/
    public static final  String COL_PRODUCT = "product";

    /**
     * The result column labels differ from the source column names: quantity is exposed as
     * licenseUsed and metric name as licenseType.
     */
    public static final  String COL_QUANTITY = "licenseUsed";
    public static final  String COL_METRICTYPE = "licenseType";
    
    public static final String AUTHORIZED_USER = "AUTHORIZED_USER";
    public static final String CONCURRENT_USER = "CONCURRENT_USER";
    public static final String PVU_FULL_CAP = "PVU_FULL_CAP";
    public static final String PVU_SUB_CAP = "PVU_SUB_CAP";
    public static final String STG_FULL_CAP = "STG_FULL_CAP";
    public static final String STG_SUB_CAP = "STG_SUB_CAP";
    public static final String RVU_FULL_CAP = "RVU_FULL_CAP";
    public static final String RVU_SUB_CAP = "RVU_SUB_CAP";

    /**
     * Readable labels for the six capacity codes only; the two user codes have none.
     */
    public static final String SPVU_FULL_CAP = "PVU Full Capacity";
    public static final String SPVU_SUB_CAP = "PVU Sub Capacity";
    public static final String SSTG_FULL_CAP = "STG Full Capacity";
    public static final String SSTG_SUB_CAP = "STG Sub Capacity";
    public static final String SRVU_FULL_CAP = "RVU Full Capacity";
    public static final String SRVU_SUB_CAP = "RVU Sub Capacity";

}
