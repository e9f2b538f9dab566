/*
 * Lists collection outcomes with the display strings JAXB uses in XML, and converts them to and
 * from those strings and to integer codes. fromValue needs the full string to match exactly,
 * including spaces and case, and throws IllegalArgumentException otherwise. toInteger returns a
 * code for every constant.
 */
package com.ibm.license.mgmt.datacollector.dto.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "status")
@XmlEnum
public enum Status {

    /**
     * OK has no XmlEnumValue, so JAXB uses the constant name, which equals its string.
     */
    OK("OK"),
    @XmlEnumValue("OK - duplicated UUIDs discarded")
    OK_DUPLICATED_UUIDS_DISCARDED("OK - duplicated UUIDs discarded"),
    @XmlEnumValue("OK - no data")
    OK_NO_DATA("OK - no data"),
    @XmlEnumValue("Data partially collected")
    PARTIALLY_OK("Data partially collected"),
    @XmlEnumValue("Pending")
    PENDING("Pending"),
    @XmlEnumValue("Invalid Credentials - attempting")
    INVALID_CREDENTIALS_ATTEMPTING("Invalid Credentials - attempting"),
    @XmlEnumValue("Invalid Credentials - suspended")
    INVALID_CREDENTIALS_SUSPENDED("Invalid Credentials - suspended"),
    @XmlEnumValue("Duplicated address")
    DUPLICATED_ADDRESS("Duplicated address"),
    @XmlEnumValue("Duplicated ID")
    DUPLICATED_ID("Duplicated ID"),
    @XmlEnumValue("Unknown problem")
    UNKNOWN_PROBLEM("Unknown problem"),
    @XmlEnumValue("Hard timeout - suspended")
    HARD_TIMEOUT_SUSPENDED("Hard timeout - suspended"),
    /**
     * Problems connecting to the target system
     */
    @XmlEnumValue("Connection failed")
    CONNECTION_FAILED("Connection failed");
    private final String value;

    Status(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static Status fromValue(String v) {
        for (Status c: Status.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * Convert to integer status code; statuses without own code map to 99
     */
    public static int toInteger(Status x) {
    	// A null argument throws NullPointerException here, since switching on an enum reads it
    	// first.
    	switch(x) {
    	// Codes cannot be derived from declaration order: PARTIALLY_OK is 10 while the earlier
    	// OK_NO_DATA is 9.
    	case OK: return 1;
    	case PARTIALLY_OK: return 10;
    	case OK_DUPLICATED_UUIDS_DISCARDED: return 8;
    	case OK_NO_DATA: return 9;
    	case PENDING: return 0;
    	case INVALID_CREDENTIALS_ATTEMPTING: return 3;
    	// This is the only negative code.
    	case INVALID_CREDENTIALS_SUSPENDED: return -1;
    	case DUPLICATED_ADDRESS: return 6;
    	case UNKNOWN_PROBLEM: return 99;
    	case HARD_TIMEOUT_SUSPENDED: return 7;
    	case CONNECTION_FAILED: return 2;
    	}
    	// DUPLICATED_ID is the only constant without a case, so it falls through to this return
    	// and shares 99 with UNKNOWN_PROBLEM.
    	return 99;
    }
 
}
