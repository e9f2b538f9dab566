/*
 * A report row for one product within a bundle. Publisher, part numbers, product, bundle and
 * metric type are fixed by the constructor, while quantity, the recalculation flag and the peak
 * date are non-final, and only quantity and the flag have setters.
 */
package com.ibm.ilmt.core.beans.csv;

import java.util.Date;

public class ProductBundleReportBean {
	private final String publisherName;
	private final String importedPartNumbers;
	
	private final long bundleId;
	private final String productName;
	
	private final String bundleName;
	private boolean recalcNeeded;
	
	private long quantity;
	private long bundleMetricContribution;
	
	private final int metricType;
	
	private Date quantityPeakDate;
	
	public ProductBundleReportBean(String publisherName, String importedPartNumbers, String productName,
			long quantity, long bundleMetricContribution, int metricType,
			long bundleId, String bundleName, boolean recalcNeeded, Date quantityPeakDate) {
		
		this.publisherName = publisherName;
		this.importedPartNumbers = importedPartNumbers;
		this.productName = productName;
		this.quantity = quantity;
		this.bundleMetricContribution = bundleMetricContribution; 
		this.metricType = metricType;
		
		this.bundleId = bundleId;
		this.bundleName = bundleName;
		this.recalcNeeded = recalcNeeded;
		this.quantityPeakDate = quantityPeakDate;
	}

	public String getPublisherName() {
		return publisherName;
	}
	
	public Date getQuantityPeakDate() {
		return quantityPeakDate;
	}

	public String getImportedPartNumbers() {
		return importedPartNumbers;
	}
	
	public String getProductName() {
		return productName;
	}

	public long getBundleId() {
		return bundleId;
	}

	public String getBundleName() {
		return bundleName;
	}

	public long getQuantity() {
		return quantity;
	}
	
	/**
	 * Returns the bundleMetricContribution passed to the constructor; no setter changes it.
	 */
	public long getFlexpointQuantity() {
		return bundleMetricContribution;
	}

	/**
	 * The int argument widens into the long field, so quantities above Integer.MAX_VALUE can be
	 * set only through the constructor.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isRecalcNeeded() {
		return recalcNeeded;
	}

	public void setRecalcNeeded(boolean recalcNeeded) {
		this.recalcNeeded = recalcNeeded;
	}
	
	/**
	 * Only the exact value 3 gives the full-capacity label; every other metric type, including 0
	 * or a negative value, is labelled as subcapacity.
	 */
	public String getMetricTypeString() {
		// metric type 3 is PVU full capacity
		return (metricType == 3) ? "PVU Full Capacity" : "PVU Subcapacity";
	}

	public int getMetricType() {
		return metricType;
	}
	
}
