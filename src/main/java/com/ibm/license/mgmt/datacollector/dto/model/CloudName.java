package com.ibm.license.mgmt.datacollector.dto.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for cloud_name.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="cloud_name">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Amazon"/>
 *     &lt;enumeration value="SCE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "cloud_name")
@XmlEnum
public enum CloudName {

	@XmlEnumValue("Amazon")
	AMAZON("Amazon"), SCE("SCE");
	private final String value;

	CloudName(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static CloudName fromValue(String v) {
		for (CloudName c : CloudName.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
