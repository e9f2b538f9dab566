package com.ibm.ilmt.core.datacollector.dto.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for reportType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="reportType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="full"/>
 *     &lt;enumeration value="delta"/>
 *     &lt;enumeration value="event"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "reportType")
@XmlEnum
public enum ReportType {

	@XmlEnumValue("full")
	FULL("full"), @XmlEnumValue("delta")
	DELTA("delta"), @XmlEnumValue("event")
	EVENT("event");
	private final String value;

	ReportType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static ReportType fromValue(String v) {
		for (ReportType c : ReportType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
