package com.ibm.license.mgmt.datacollector.dto.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for group_layer_type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="group_layer_type">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Virtual Shared Pool"/>
 *     &lt;enumeration value="Physical Shared Pool"/>
 *     &lt;enumeration value="Generic"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "group_layer_type")
@XmlEnum
public enum GroupLayerType {

	@XmlEnumValue("Virtual Shared Pool")
	VIRTUAL_SHARED_POOL("Virtual Shared Pool"), @XmlEnumValue("Physical Shared Pool")
	PHYSICAL_SHARED_POOL("Physical Shared Pool"), @XmlEnumValue("Generic")
	GENERIC("Generic");
	private final String value;

	GroupLayerType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static GroupLayerType fromValue(String v) {
		for (GroupLayerType c : GroupLayerType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
