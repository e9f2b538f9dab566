/*
 * LicenseUtilizationFilter builds a container with three "=" filters: products number, metric type
 * id and last days. The int arguments box to Integer (code 4) and the long argument boxes to Long
 * (code 3), so getSQLQuotedValue returns them unquoted.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

public class LicenseUtilizationFilter extends FiltersContainer
{
	static final String COPYRIGHT   = Copyright.COPYRIGHT;
	
	public static final String COL_METRIC_TYPE_ID 	= "metric_type_id";
	public static final String PRODUCTS_NUMBER  	= "products_number";	
	public static final String LAST_DAYS  	= "last_days";
	
	public LicenseUtilizationFilter(int productsNumber, long metricTypeId, int lastDays)
	{
		addFilter(new Filter(LicenseUtilizationFilter.PRODUCTS_NUMBER, Filter.FILTER_EQUALS, productsNumber));
		addFilter(new Filter(LicenseUtilizationFilter.COL_METRIC_TYPE_ID, Filter.FILTER_EQUALS, metricTypeId));
		addFilter(new Filter(LicenseUtilizationFilter.LAST_DAYS, Filter.FILTER_EQUALS, lastDays));
	}
}
