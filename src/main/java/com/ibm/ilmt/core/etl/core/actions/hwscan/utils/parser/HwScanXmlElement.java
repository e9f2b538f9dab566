package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * Represents an XML element within HW scan parser.
 * 
 * Contains common constants and methods to be used across all supported XML
 * elements.
 * 
 */
public abstract class HwScanXmlElement {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    // XML tags
    public static final String HARDWARE = "Hardware";
    public static final String COMPONENT_ID = "ComponentID";
    public static final String PHYSICAL_PROCESSOR = "PhysicalProcessor";
    public static final String LPAR = "Lpar";
    public static final String OPERATING_SYSTEM = "OperatingSystem";
    public static final String VIRTUAL_MACHINE = "VirtualMachine";
    public static final String VIRTUAL_LAYER = "VirtualLayer";
    public static final String VIRTUAL_MACHINE_GUEST = "VirtualMachineGuest";
    public static final String LOGICAL_DOMAIN = "LogicalDomains";

    private Map<String, String> attributes = new HashMap<String, String>();

    /**
     * @return array of supported attributes for this XML element
     */
    public abstract String[] getSupportedAttributes();

    public boolean isAttributeSupported(String name) {
        boolean result = false;
        for (String element : this.getSupportedAttributes()) {
            if (element.equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    protected String getAttribute(String key) {
        return attributes.get(key);
    }

    protected long getCapacity(String attributeName) throws ParseException {
        long capacity = -100;
        String capString = getAttribute(attributeName);
        // use US locale to make sure decimal separator is a dot
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        if (capString != null && capString.length() > 0) {
            capacity = (long) (100 * format.parse(capString).doubleValue());
        }
        return capacity;
    }

    /**
     * Executes a consistency check of the objects attributes.
     * 
     * @return true if all attributes are consistent
     */
    public abstract boolean isConsistent();
}
