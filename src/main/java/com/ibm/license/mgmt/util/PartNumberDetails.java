/*
 * A value object for one part number, holding its part number text, its description and whether it
 * is imported. Two instances are equal, and hash alike, when all three values match.
 */
package com.ibm.license.mgmt.util;

public class PartNumberDetails {

	private String partNumber;

	private String description;

	private boolean isImported;

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setImported(boolean isImported) {
		this.isImported = isImported;
	}

	public boolean isImported() {
		return isImported;
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		else if (object instanceof PartNumberDetails) {
			PartNumberDetails second = (PartNumberDetails) object;
			// Equality needs all three fields to match, and they are the same three fields that
			// hashCode uses, so equal objects always produce equal hash codes.
			if (description.equals(second.description) && partNumber.equals(second.partNumber)
					&& isImported == second.isImported) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int imported = 0;
		if (isImported) {
			imported = 1;
		}
		// Each field is given its own weight. For example, two objects that differ only in the
		// imported flag have hash codes 10 apart.
		return 1000 * partNumber.hashCode() + 100 * description.hashCode() + 10 * imported;
	}
}
