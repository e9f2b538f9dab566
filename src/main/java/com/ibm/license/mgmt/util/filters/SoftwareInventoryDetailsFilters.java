package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * This class contains filters definitions for Software inventory details.
 * 
 */
public class SoftwareInventoryDetailsFilters extends FiltersContainer {

	/**
	 * Allowed order values.
	 */
	public enum Ordering {
		ASC, DESC
	}

	/**
	 * Column allowed to order by.
	 */
	public enum OrderColumn {
		NAME, CONFIDENCE
	}

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	public static final String NAME = "name_filter";

	public static final String HOSTNAME = "name_host_filter";

	public static final String OPERATING_SYSTEM = "operating_system_filter";

	public static final String SERVER_NAME = "name_server_filter";

	public static final String PROCESSOR = "processor_filter";
	
	public static final String EXCLUDE_FREE_COMPONENTS = "exclude_free_filter";

	public static final String RELEASE_NAME = "name_release_filter";

	public static final String PRODUCT_NAME = "name_product_filter";

	public static final String PART_NUMBER = "part_number_filter";

	public static final String VENDOR = "vendor_filter";

	public static final String CONFIRMED = "confirmed_filter";

	public static final String PRODUCT_RELEASE_COMPONENT = "product_release_component_filter";

	public static final String LICENSE_TYPE_FILTER = "license_type_filter";

	private Ordering ordering = Ordering.ASC;

	private OrderColumn orderColumn = OrderColumn.NAME;

	private int[] reasonIds;

	/**
	 * Returns defined column to order by.
	 * 
	 * @return defined column to order by.
	 */
	public OrderColumn getOrderColumn() {
		return orderColumn;
	}

	/**
	 * Sets column to order by.
	 * 
	 * @param orderColumn
	 *            column to order by
	 */
	public void setOrderColumn(final OrderColumn orderColumn) {
		this.orderColumn = orderColumn;
	}

	/**
	 * Sets defined order to order by.
	 * 
	 * @param ordering order to order by
	 */
	public void setOrdering(final Ordering ordering) {
		this.ordering = ordering;
	}

	/**
	 * Returns defined order.
	 * 
	 * @return defined order.
	 */
	public String getOrdering() {
		if (Ordering.ASC == ordering) {
			return "asc";
		} else {
			return "desc";
		}
	}

	/**
	 * Adds new filter
	 * @param columnName validated column name 
	 * @param value filter value
	 */
	public void addFilter(String columnName, String value) {
		if (!(columnName.equalsIgnoreCase(CONFIRMED) && value.equalsIgnoreCase("all"))) {
			addFilter(new Filter(columnName, "=", value));
		}
	}

	/**
	 * Sets defined reason ids
	 * @param reasonIds reason ids
	 */
	public void setReasonIds(final int[] reasonIds) {
		this.reasonIds = reasonIds;
	}
	
	/**
	 * Gets defined reason ids
	 * @return defined reason ids
	 */
	public int[] getReasonIds() {
		return reasonIds;
	}
}
