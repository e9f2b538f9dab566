package com.ibm.license.mgmt.util.vmmanager.model;

import com.ibm.license.mgmt.util.CompareUtil;
import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
import com.ibm.license.mgmt.copyright.Copyright;

import java.util.List;

public abstract class ModelObject implements Comparable<ModelObject> {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	protected String extId;

	protected ModelObject parent;

	protected VirtualizationType type;

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	public VirtualizationType getType() {
		return type;
	}

	public void setType(VirtualizationType type) {
		this.type = type;
	}

	/**
	 * Returns parent object. If parent is not set then null is returned.
	 * 
	 * @return parent object or null
	 */
	public ModelObject getParent() {
		return parent;
	}

	public abstract List<? extends ModelObject> getChildren();

	public abstract void setParent(ModelObject parent);

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof ModelObject)) {
			return false;
		}

		ModelObject that = (ModelObject) obj;

		return EqualsUtil.areEqual(getExtId(), that.getExtId())
				&& EqualsUtil.areEqual(getType(), that.getType());
	}

	@Override
	public int hashCode() {

		int hash = HashCodeUtil.hash(23, extId);
		hash = HashCodeUtil.hash(hash, type);

		return hash;
	}

	/**
	 * Performs comparison between subclasses of {@link ModelObject} objects.
	 * When given object is not of the same class as the current object then
	 * {@link IllegalArgumentException} is thrown. Objects are compared first
	 * by type and then by external id.
	 * 
	 * @param other
	 *            other model object.
	 * @return value describing relation between the current object and other
	 *         object
	 */
	@Override
	public int compareTo(ModelObject other) {

		if (!getClass().equals(other.getClass())) {
			throw new IllegalArgumentException(
					"Can't compare managed objects of different type");
		}

		int ret = CompareUtil.compare(getType(), other.getType());
		if (ret != 0) {
			return ret;
		}

		return CompareUtil.compare(getExtId(), other.getExtId());
	}

	void setParentNoTrigger(ModelObject parent) {
		this.parent = parent;
	}

}
