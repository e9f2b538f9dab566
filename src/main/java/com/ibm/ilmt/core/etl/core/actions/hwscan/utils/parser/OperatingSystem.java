package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * 
 * Represents an OperatingSystem within HW scan parser.
 * 
 * 
 */
public class OperatingSystem extends HwScanXmlElement {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    public static final String NAME = "Name";
    public static final String OS_ARCH = "OSArch";
    public static final String TYPE = "Type";

    private static final String[] SUPPORTED_ATTRIBUTES = { NAME, OS_ARCH, TYPE };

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

    public String getOsArch() {
        return getAttribute(OS_ARCH);
    }

    public String getType() {
        return getAttribute(TYPE);
    }

    /**
     * Executes a consistency check of the objects attributes. Operating system
     * doesn't have specific consistency rules.
     * 
     * @return true if all attributes are consistent
     */
    @Override
    public boolean isConsistent() {
        // no consistency rules for operating system
        return true;
    }

}
