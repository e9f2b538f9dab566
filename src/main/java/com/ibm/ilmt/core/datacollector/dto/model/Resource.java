/*
 * Binds one name and value pair of an XML resource element by field access, the name written
 * before the value.
 */
package com.ibm.ilmt.core.datacollector.dto.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A resource of a cloud VM: its name and value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource", propOrder = { "name", "value" })
public class Resource {

	// Only the name is required by the schema; a missing value stays null.
	@XmlElement(required = true)
	protected String name;
	protected String value;

	public String getName() {
		return name;
	}

	// The parameter is named value, but it sets the name.
	public void setName(String value) {
		this.name = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
