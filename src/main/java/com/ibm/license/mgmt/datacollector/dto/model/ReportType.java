/*
 * Lists the report kinds and the exact strings JAXB reads and writes for each. fromValue maps a
 * string back to its constant by exact, case-sensitive match on that string.
 */
package com.ibm.license.mgmt.datacollector.dto.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "reportType")
@XmlEnum
public enum ReportType {

    @XmlEnumValue("full")
    FULL("full"),
    @XmlEnumValue("delta")
    DELTA("delta"),
    @XmlEnumValue("event")
    EVENT("event");
    private final String value;

    ReportType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ReportType fromValue(String v) {
        for (ReportType c: ReportType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unmatched input, including null, ends here, and the rejected value becomes the exception
        // message.
        throw new IllegalArgumentException(v);
    }

}
