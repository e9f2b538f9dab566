/*
 * Keeps a set of License children, updating each license's parent link on add and remove;
 * getChildren returns a copy, and this node rejects being given a parent.
 */
package com.ibm.license.mgmt.util.bfi.vmmanager.model;

import com.ibm.ilmt.core.util.vmmanager.model.ModelObject;
import com.ibm.license.mgmt.copyright.Copyright;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LicensesInfo extends ModelObject {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private final Set<License> licenses = new HashSet<License>();

	public boolean add(License license) {

		boolean ret = licenses.add(license);
		license.setParentNoTrigger(this);
		return ret;
	}

	public boolean remove(License license) {

		boolean ret = licenses.remove(license);

		// Clears the parent only when the license was in this set, so a license held elsewhere
		// keeps its link.
		if (ret) {
			license.setParentNoTrigger(null);
		}

		return ret;
	}

	@Override
	public String toString() {
		return String.format("%s[%s]", getClass(), extId);
	}

	@Override
	public List<License> getChildren() {
		// Order follows the HashSet, so it is unspecified.
		return new ArrayList<License>(licenses);
	}

	/**
	 * Throws unsupported operation exception
	 */
	@Override
	public void setParent(ModelObject parent) {
		throw new UnsupportedOperationException(
				"License object does not support setting parent");
	}

}
