/*
 * Wraps one logical domain element from a hardware scan and reads its name, host id, control and
 * active flags and core count from the attribute map kept by HwScanXmlElement. isConsistent
 * rejects a domain that has no host id or no positive core count.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.text.ParseException;

/**
 * 
 * Represents a LogicalDomain within HW scan parser.
 * 
 * 
 */
public class LogicalDomain extends HwScanXmlElement {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    public static final String NAME = "Name";
    public static final String HOST_ID = "HostId";
    public static final String LDOM_IS_CONTROL = "LdomIsControl";
    public static final String LDOM_IS_ACTIVE = "LdomIsActive";
    public static final String CORE_COUNT = "CoreCount";

    /**
     * These are the attribute names this element declares, and getSupportedAttributes returns this
     * same shared array.
     */
    private static final String[] SUPPORTED_ATTRIBUTES = { NAME, HOST_ID, LDOM_IS_CONTROL, LDOM_IS_ACTIVE, CORE_COUNT };

    /**
     * @return array of supported attributes for this XML element
     */
    @Override
    public String[] getSupportedAttributes() {
        return SUPPORTED_ATTRIBUTES;
    }

    public String getName() {
        return getAttribute(NAME);
    }

    public String getHostId() {
        return getAttribute(HOST_ID);
    }

    public boolean isLdomControl() {
        // The Y match ignores case, and calling equalsIgnoreCase on the literal returns false for
        // a missing attribute instead of throwing.
        return "Y".equalsIgnoreCase(getAttribute(LDOM_IS_CONTROL));
    }

    public boolean isLdomActive() {
        return "Y".equalsIgnoreCase(getAttribute(LDOM_IS_ACTIVE));
    }

    public long getCoreCount() throws ParseException {
        return getCapacity(CORE_COUNT);
    }

    /**
     * Executes a consistency check of the objects attributes.
     * 
     * @return true if all attributes are consistent
     */
    @Override
    public boolean isConsistent() {
        if (getHostId() == null || "".equals(getHostId())) {
            LT.error("LogicalDomain::isConsistent - Error validating LogicalDomains: HostId not present.");
            return false;
        }
        try {
            // Zero and negative counts fail as well as absent ones, so a CoreCount of 0 is
            // rejected here. A ParseException from getCapacity fails the check without logging.
            if (getCoreCount() <= 0)
            {
                LT.error("LogicalDomain::isConsistent - Error validating LogicalDomains: CoreCount not present.");
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        return true;
    }
}
