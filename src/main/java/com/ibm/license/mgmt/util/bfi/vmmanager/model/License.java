package com.ibm.license.mgmt.util.bfi.vmmanager.model;

import com.ibm.ilmt.core.util.vmmanager.model.ModelObject;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.aggregation.MetricType;

import java.util.Collections;
import java.util.List;

/**
 * One licence of a VM manager: its product name and edition, its metric and the units it
 * allows and uses. Its external ID is the licence key.
 */
public class License extends ModelObject {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private String name;
	private String edition;
	private MetricType metricType;
	private String metricTypeString;
	private int total;
	private int used;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public MetricType getMetricType() {
		return metricType;
	}

	public void setMetricType(MetricType metricType) {
		this.metricType = metricType;
	}

	/**
	 * @return the metric as the VM manager names it
	 */
	public String getMetricTypeString() {
		return metricTypeString;
	}

	public void setMetricTypeString(String metricTypeString) {
		this.metricTypeString = metricTypeString;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	@Override
	public List<? extends ModelObject> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public void setParent(ModelObject parent) {
		setParentNoTrigger(parent);
	}

	@Override
	public String toString() {
		return String.format("%s[%s, %s, %s %d/%d]", getClass().getSimpleName(), name, edition, metricTypeString, used,
				total);
	}
}
