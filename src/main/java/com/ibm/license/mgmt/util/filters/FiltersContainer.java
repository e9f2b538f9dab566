/*
 * FiltersContainer collects filters together with sort and row-window settings. It keeps an
 * ordered list of AbstractFilter objects, a LinkedHashMap from column name to an ascending flag,
 * and a window given by rowStart and rowCount. The filter list is created only when it is first
 * needed, and both a null list and an empty list count as having no filters. Subclasses fill the
 * container from their constructors through addFilter.
 */
package com.ibm.license.mgmt.util.filters;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FiltersContainer {
	static final String COPYRIGHT = Copyright.COPYRIGHT;
	private List<AbstractFilter> filters;
	/**
	 * LinkedHashMap keeps sort columns in the order they were first added.
	 */
	private Map<String, Boolean> sortedColumns = new LinkedHashMap<String, Boolean>();
	private int rowStart = 0;
	/**
	 * Integer.MAX_VALUE leaves the window unbounded until a count is set.
	 */
	private int rowCount = Integer.MAX_VALUE;
	
	public static final String ORDER_ASCENDING = "asc";
	public static final String ORDER_DESCENDING = "desc";

	public FiltersContainer() {}
	
	/**
	 * The list and the map are new, but the filter objects are shared, so a change made to a
	 * filter through one container shows in the other. A null source leaves the defaults. A null
	 * source map leaves this container's own empty map in place.
	 */
	public FiltersContainer(FiltersContainer fc) {
		if (null != fc) {
			if (null != fc.filters) {
				this.filters = new ArrayList<AbstractFilter>(fc.filters.size());
				this.filters.addAll(fc.filters);
			}
			if (null != fc.sortedColumns) {
				Map<String, Boolean> sC = new LinkedHashMap<String, Boolean>();
				for (Map.Entry<String, Boolean> entry : fc.sortedColumns.entrySet()) {
					sC.put(entry.getKey(), entry.getValue());
				}
				this.sortedColumns = sC;
			}
			
			this.rowStart = fc.rowStart;
			this.rowCount = fc.rowCount;
		}
	}
	
	/**
	 * Returns null, not an empty array, both when there are no filters and when the list was never
	 * created, so callers must check for null.
	 */
	public AbstractFilter[] getFilters() {
		if (null == filters || 0 == filters.size())
			return null;
		
		return filters.toArray(new AbstractFilter[filters.size()]);
	}
	
	/**
	 * When a list exists, the live list is returned and changes to it change the container.
	 * Otherwise a new empty list is returned, and anything added to it is lost.
	 */
	public List<AbstractFilter> getFiltersList() {
		List<AbstractFilter> result = new LinkedList<AbstractFilter>();
		if (null != filters) {
			result = filters;
		}
		return result;
	}

	/**
	 * The array is copied into a new list, so later writes to the array do not affect the
	 * container. A null array resets the list to null.
	 */
	public void setFilters(AbstractFilter[] aFilters) {
		if (null == aFilters)
			filters = null;
		else {
			filters = new ArrayList<AbstractFilter>(aFilters.length);
			filters.addAll(Arrays.asList(aFilters));
		}
	}
	
	public void addFilters(AbstractFilter[] aFilters) {
		if (null != aFilters) {
			if (filters == null)
				filters = new ArrayList<AbstractFilter>();
			
			filters.addAll(Arrays.asList(aFilters));
		}
	}
	
	public void addFilter(AbstractFilter aFilter) {
		if (filters == null)
			filters = new ArrayList<AbstractFilter>();
		
		filters.add(aFilter);
	}
	
	/**
	 * aColumnName must not be null, because equals is called on it. Matching is exact and
	 * case-sensitive.
	 */
	public List<AbstractFilter> getFiltersByColumnName(String aColumnName) {
		List<AbstractFilter> result = new LinkedList<AbstractFilter>();
		if (filters != null) {
			for (AbstractFilter aF : filters) {
				if (aColumnName.equals(aF.getColumnName()))
					result.add(aF);
			}
		}
		return result;
	}
	
	/**
	 * Removing through the iterator lets every matching filter be deleted during the loop.
	 * Removing from the list directly would throw ConcurrentModificationException.
	 */
	public void removeFilterByColumnName(String aColumnName) {
		if (filters != null) {
			Iterator<AbstractFilter> i = filters.iterator();
			
			while (i.hasNext()) {
				if (aColumnName.equals(i.next().getColumnName()))
						i.remove();
			}
		}
	}
	
	public Map<String, Boolean> getSortedColumns() {
		return sortedColumns;
	}
	
	/**
	 * The map is stored by reference. If null is passed, the later add, remove and lookup calls
	 * throw NullPointerException.
	 */
	public void setSortedColumns(Map<String, Boolean> aSortedColumns) {
		sortedColumns = aSortedColumns;
	}
	
	/**
	 * Adding a column that is already present replaces its flag but keeps its original position in
	 * the sort order.
	 */
	public void addSortedColumn(String aColumnName, Boolean ifAscendingOrder) {
		sortedColumns.put(aColumnName, ifAscendingOrder);
	}

	public void removeSortedColumn(String aColumnName) {
		sortedColumns.remove(aColumnName);
	}
	
	public boolean isSortedColumnPresent(String aColumnName) {
		return sortedColumns.containsKey(aColumnName);
	}

	/**
	 * Returns null for a column that is not in the map.
	 */
	public Boolean isSortedColumnAscendingOrder(String aColumnName) {
		return sortedColumns.get(aColumnName);
	}
	
	/**
	 * A fresh map is created, so a map obtained earlier from getSortedColumns or passed to
	 * setSortedColumns is left unchanged.
	 */
	public void clearSortedColumns() {
		sortedColumns = new LinkedHashMap<String, Boolean>();
	}
	
	/**
	 * Leaves an empty list instead of null. isEmpty returns true in both cases.
	 */
	public void clearFilters() {
		filters = new ArrayList<AbstractFilter>();
	}
	
	/**
	 * Appends the other container's filters in their order. The argument must not be null.
	 */
	public void addFiltersFromContainer(FiltersContainer aFiltersContainer) {
		AbstractFilter[] containerFilters = aFiltersContainer.getFilters();
		if (containerFilters != null)
			for (AbstractFilter aF : containerFilters)
				addFilter(aF);
	}
	
	/**
	 * Columns already present get the other container's flag but keep their position, and new
	 * columns are added at the end.
	 */
	public void addSortedColumnsFromContainer(FiltersContainer aFiltersContainer) {
		sortedColumns.putAll(aFiltersContainer.getSortedColumns());
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getRowStart() {
		return rowStart;
	}

	public void setRowStart(int rowStart) {
		this.rowStart = rowStart;
	}
	
	public void setSelectedRows(int rowStart, int rowCount)
	{
		this.rowStart = rowStart;
		this.rowCount 	 = rowCount;
	}
	
	/**
	 * The Long cast is reached only when the column and operator both match. Any filter that
	 * matches both must hold a Long, or a ClassCastException is thrown. The loop stops at the
	 * first match.
	 */
	public boolean containsFilter(String aColumnName, String aOperator, Long aValue) {
		boolean result = false;
		if (filters != null) {
			Iterator i = filters.iterator();
			while (i.hasNext()) {
				AbstractFilter aF = (AbstractFilter) i.next();
				if (aF.getColumnName().equals(aColumnName) && 
						aF.getOperator().equals(aOperator) && 
						( ((Long)aF.getValue()).equals(aValue) )) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean isEmpty() {
		return (filters==null || filters.isEmpty());
	}
}
