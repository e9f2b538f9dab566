/*
 * Enumerates collection statuses that JAXB reads and writes as the display string given to each
 * constant, and maps each status to a numeric code. fromValue and toInteger are independent of
 * each other, so a new constant needs both its string and a switch case.
 */
package com.ibm.ilmt.core.datacollector.dto.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for status.
 */
@XmlType(name = "status")
@XmlEnum
public enum Status {

    OK("OK"),
    @XmlEnumValue(value = "OK - duplicated UUIDs discarded") OK_DUPLICATED_UUIDS_DISCARDED("OK - duplicated UUIDs discarded"),
    @XmlEnumValue(value = "OK - no data") OK_NO_DATA("OK - no data"),
    @XmlEnumValue(value = "Data partially collected") PARTIALLY_OK("Data partially collected"),
    @XmlEnumValue(value = "Pending") PENDING("Pending"),
    @XmlEnumValue(value = "Invalid Credentials - attempting") INVALID_CREDENTIALS_ATTEMPTING("Invalid Credentials - attempting"),
    @XmlEnumValue(value = "Invalid Credentials - suspended") INVALID_CREDENTIALS_SUSPENDED("Invalid Credentials - suspended"),
    @XmlEnumValue(value = "Duplicated address") DUPLICATED_ADDRESS("Duplicated address"),
    @XmlEnumValue(value = "Duplicated ID") DUPLICATED_ID("Duplicated ID"),
    @XmlEnumValue(value = "Unknown problem") UNKNOWN_PROBLEM("Unknown problem"),
    @XmlEnumValue(value = "Hard timeout - suspended") HARD_TIMEOUT_SUSPENDED("Hard timeout - suspended"),
    @XmlEnumValue(value = "Connection failed") CONNECTION_FAILED("Connection failed");

    private final String value;

    Status(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans every constant and compares with equals, so matching is exact and case-sensitive; an
     * unknown or null string throws IllegalArgumentException carrying that string.
     */
    public static Status fromValue(String v) {
        for (Status c : Status.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * Maps a status to its numeric code.
     */
    public static int toInteger(Status x) {
        // Switching on a null status throws NullPointerException. Codes do not follow declaration
        // order, and DUPLICATED_ID has no case, so it falls to the default and gives 99 like
        // UNKNOWN_PROBLEM.
        switch (x) {
        case OK:
            return 1;
        case PARTIALLY_OK:
            return 10;
        case OK_DUPLICATED_UUIDS_DISCARDED:
            return 8;
        case OK_NO_DATA:
            return 9;
        case PENDING:
            return 0;
        case INVALID_CREDENTIALS_ATTEMPTING:
            return 3;
        case INVALID_CREDENTIALS_SUSPENDED:
            return -1;
        case DUPLICATED_ADDRESS:
            return 6;
        case UNKNOWN_PROBLEM:
            return 99;
        case HARD_TIMEOUT_SUSPENDED:
            return 7;
        case CONNECTION_FAILED:
            return 2;
        default:
            return 99;
        }
    }
}
