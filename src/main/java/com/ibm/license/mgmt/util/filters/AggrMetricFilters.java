/*
 * Holds the column expressions, result column names and metric type codes that aggregated metric
 * report filters are built from, along with a free-form type value that callers set and read back.
 * The expressions carry table alias prefixes, while the result columns are bare names.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Class for encapsulating database query filters related to the Report query.
 * 
 */
public class AggrMetricFilters extends FiltersContainer
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    /**
     * Only setType and getType touch this in this class, so it stays null until setType is called.
     */
    String type;

    /**
     * Each expression is prefixed with a table alias (m, s, am, rg), so it only resolves inside a
     * query that defines those same aliases.
     */
    public static final String METRICTYPE = "m.name";
    public static final String NAME = "s.name";
    public static final String QUANTITY = "am.quantity";
    public static final String STARTDATE = "am.start_time";
    public static final String ENDDATE = "am.end_time";
    public static final String REPORTGROUP = "rg.name";

    /**** Column names ***/
    public static final  String COL_NAME = "name";

    /**
     * These bare names have no alias prefix, unlike the expressions above, so they name result
     * columns rather than table columns.
     */
    public static final  String COL_QUANTITY = "quantity";
    public static final  String COL_METRICTYPE = "metrictype";
    public static final  String COL_STARTDATE = "startdate";
    public static final  String COL_ENDDATE = "enddate";
    public static final  String COL_CPUCOREFULLCAPACITY = "cpucorefullcapacity";
    public static final  String COL_CPUCORESUBCAPACITY = "cpucoresubcapacity";
    public static final  String COL_PVUFULLCAPACITY = "pvufullcapacity";
    public static final  String COL_PVUSUBCAPACITY = "pvusubcapacity";
    public static final  String COL_RVUFULLCAPACITY = "rvufullcapacity";
    public static final  String COL_RVUSUBCAPACITY = "rvusubcapacity";
    public static final  String COL_CPUCORECAPACITY = "cpucorecapacity";
    public static final  String COL_COMMENTS = "comments";


    /**
     * Metric type codes in upper-case underscore form, two user-based codes followed by full and
     * sub capacity pairs for PVU, STG and RVU.
     */
    public static final String AUTHORIZED_USER = "AUTHORIZED_USER";
    public static final String CONCURRENT_USER = "CONCURRENT_USER";
    public static final String PVU_FULL_CAP = "PVU_FULL_CAP";
    public static final String PVU_SUB_CAP = "PVU_SUB_CAP";
    public static final String STG_FULL_CAP = "STG_FULL_CAP";
    public static final String STG_SUB_CAP = "STG_SUB_CAP";
    public static final String RVU_FULL_CAP = "RVU_FULL_CAP";
    public static final String RVU_SUB_CAP = "RVU_SUB_CAP";
    
    /**
     * Integer counterparts numbered 1 to 8 in the same order as the string codes above, for
     * example PVU_SUB_CAP pairs with 4; the spelling IAUTHORRIZED_USER is the name callers must
     * use.
     */
    public static final int IAUTHORRIZED_USER = 1;
    public static final int ICONCURRENT_USER = 2;
    public static final int IPVU_FULL_CAP = 3;
    public static final int IPVU_SUB_CAP = 4;
    public static final int ISTG_FULL_CAP = 5;
    public static final int ISTG_SUB_CAP = 6;
    public static final int IRVU_FULL_CAP = 7;
    public static final int IRVU_SUB_CAP = 8;
    
    /**
     * Readable labels exist only for the six capacity codes, not for the two user codes.
     */
    public static final String SPVU_FULL_CAP = "PVU Full Capacity";
    public static final String SPVU_SUB_CAP = "PVU Sub Capacity";
    public static final String SSTG_FULL_CAP = "STG Full Capacity";
    public static final String SSTG_SUB_CAP = "STG Sub Capacity";
    public static final String SRVU_FULL_CAP = "RVU Full Capacity";
    public static final String SRVU_SUB_CAP = "RVU Sub Capacity";
    
    /**
     * Group names; ALL stands apart from the three metric families PVU, RVU and STG.
     */
    public static final String ALL = "ALL";
    public static final String PVU = "PVU";
    public static final String RVU = "RVU";
    public static final String STG = "STG";
    

    /**
     * Stores the value as given, with no check, so null or any other string is accepted.
     */
    public void setType(String type)
    {
    	this.type = type;
    }
    
    public String getType()
    {
    	return type;
    }    
}
