/*
 * Maps the source text of a capacity report to its enum constant.
 */
package com.ibm.ilmt.core.datacollector.dto.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * What wrote a capacity report.
 */
@XmlType(name = "source")
@XmlEnum
public enum Source {
	/**
	 * JAXB matches the exact XML text "VM Manager Tool" to this constant; value() returns the same
	 * text.
	 */
	@XmlEnumValue("VM Manager Tool") VM_MANAGER_TOOL("VM Manager Tool");

	private final String value;

	Source(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
