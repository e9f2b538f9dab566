/*
 * Holds one physical processor description from a hardware scan and builds an identity from it.
 * getProcessorTypeQualifier joins manufacturer, family, cores per package and a type that
 * getTypeWithVersion may extend with a version taken from the brand name. equals and hashCode
 * compare the raw manufacturer, family, type and core count. The setters write back into the
 * inherited attribute map, so both the qualifier and the hash change after a setter call.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Represents a PhysicalProcessor within HW scan parser.
 * 
 * 
 */
public class PhysicalProcessor extends HwScanXmlElement {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    /*
     * processor properties (manufacturer, processor family, type and number
     * of cores) used to identify the processor type
     */
    public static final String MANUFACTURER = "Manufacturer";
    public static final String FAMILY = "Family";
    public static final String TYPE = "Type";
    public static final String CORE_PER_PACKAGE_COUNT = "CorePerPackageCount";
    // other properties of the PhysicalProcessor class
    public static final String ACTIVE_PROCESSOR_COUNT = "ActiveProcessorCount";
    public static final String BRANDNAME = "Brandname";
    public static final String UNKNOWN_VALUE = "Unknown";
    public static final String IBM = "IBM";

    /**
     * These four patterns drive getTypeWithVersion, all ignoring case. The brand name must hold a
     * v plus one digit with whitespace on both sides, captured as group 1, the manufacturer must
     * contain intel and the family xeon. A type already ending in v and a digit is excluded, so
     * the suffix is never added twice.
     */
    private static final Pattern VX_BRANDNAME_CONDITION = Pattern.compile(".*\\s(v\\d)\\s.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern VX_MANUFACTURER_CONDITION = Pattern.compile(".*intel.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern VX_FAMILY_CONDITION = Pattern.compile(".*xeon.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern VX_TYPE_NEG_CONDITION = Pattern.compile(".*v\\d\\s*$", Pattern.CASE_INSENSITIVE);

    public static final String[] SUPPORTED_ATTRIBUTES = { MANUFACTURER, FAMILY, TYPE, CORE_PER_PACKAGE_COUNT,
            ACTIVE_PROCESSOR_COUNT, BRANDNAME };

    /**
     * @return array of supported attributes for this XML element
     */
    @Override
    public String[] getSupportedAttributes() {
        return SUPPORTED_ATTRIBUTES;
    }

    public String getManufacturer() {
        return getAttribute(MANUFACTURER);
    }

    public String getFamily() {
        return getAttribute(FAMILY);
    }

    public String getType() {
        return getAttribute(TYPE);
    }

    public void setType(String type) {
        putAttribute(TYPE, type);
    }

    public String getCorePerPackageCount() {
        return getAttribute(CORE_PER_PACKAGE_COUNT);
    }

    public String getActiveProcessorCount() {
        return getAttribute(ACTIVE_PROCESSOR_COUNT);
    }

    public String getBrandname() {
        return getAttribute(BRANDNAME);
    }

    public void setFamily(String family) {
        putAttribute(FAMILY, family);
    }

    public void setCorePerPackageCount(String numOfCores) {
        putAttribute(CORE_PER_PACKAGE_COUNT, numOfCores);
    }

    public void setBrandname(String brandname) {
        putAttribute(BRANDNAME, brandname);
    }

    /*
     * Creates a string representation of manufacturer, family, core per package
     * count, type
     */
    public String getProcessorTypeQualifier() {
        // Parts are joined with the control character of code 7.
        String separator = Character.toString((char) 7);
        // Example: manufacturer Intel, family Xeon, no core count, type E5-2680 and a brand name
        // containing " v2 " give Intel, Xeon, 0 and E5-2680v2 separated by that character, with
        // nothing after the last part.
        StringBuilder qualifier = new StringBuilder();
        qualifier.append(getQualifierPart(getManufacturer(), separator));
        qualifier.append(getQualifierPart(getFamily(), separator));
        // A missing core count becomes "0", whereas a missing manufacturer or family leaves an
        // empty slot, so the qualifier always has four parts.
        qualifier.append(getQualifierPart(getCorePerPackageCount(), "0", separator));
        // The type part gets an empty separator, so the qualifier never ends in a separator, and
        // an undefined type contributes nothing.
        qualifier.append(getQualifierPart(getTypeWithVersion(), ""));
        return qualifier.toString();
    }

    private String getQualifierPart(String value, String defaultValue, String separator) {
        return isDefined(value) ? value + separator : defaultValue + separator;
    }

    private String getQualifierPart(String value, String separator) {
        return isDefined(value) ? value + separator : separator;
    }

    /**
     * Null, empty and the exact, case-sensitive string Unknown all count as undefined.
     */
    private boolean isDefined(String value) {
        if (value == null)
            return false;
        if (value.isEmpty())
            return false;
        return !value.equals(UNKNOWN_VALUE);
    }

    @Override
    public int hashCode() {
        // Only these four attributes take part, matching equals. Brand name and active processor
        // count are ignored.
        final String manufacturer = getManufacturer(), family = getFamily(), type = getType();
        final String corePerPackageCount = getCorePerPackageCount();
        final int prime = 31;
        int result = 1;
        result = prime * result + ((corePerPackageCount == null) ? 0 : corePerPackageCount.hashCode());
        result = prime * result + ((family == null) ? 0 : family.hashCode());
        result = prime * result + ((manufacturer == null) ? 0 : manufacturer.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The classes are compared exactly, so a subclass instance never equals a
        // PhysicalProcessor.
        if (getClass() != obj.getClass())
            return false;
        PhysicalProcessor other = (PhysicalProcessor) obj;
        final String manufacturer = getManufacturer(), family = getFamily(), type = getType();
        final String corePerPackageCount = getCorePerPackageCount();
        if (corePerPackageCount == null) {
            if (other.getCorePerPackageCount() != null)
                return false;
        } else if (!corePerPackageCount.equals(other.getCorePerPackageCount()))
            return false;
        if (family == null) {
            if (other.getFamily() != null)
                return false;
        } else if (!family.equals(other.getFamily()))
            return false;
        if (manufacturer == null) {
            if (other.getManufacturer() != null)
                return false;
        } else if (!manufacturer.equals(other.getManufacturer()))
            return false;
        if (type == null) {
            if (other.getType() != null)
                return false;
        } else if (!type.equals(other.getType()))
            return false;
        return true;
    }

    /**
     * Executes a consistency check of the objects attributes. There are no
     * specific consistency rules for PhysicalProcessor.
     * 
     * @return true if all attributes are consistent
     */
    @Override
    public boolean isConsistent() {
        // no specific consistency rules for PhysicalProcessor
        return true;
    }

    public String getTypeWithVersion() {
        // String.valueOf turns a missing value into the text null, so the matchers never receive
        // null and simply fail to match.
        Matcher m = VX_BRANDNAME_CONDITION.matcher(String.valueOf(getBrandname()));
        // The suffix is appended directly with no space, so type E5-2680 with a brand containing "
        // v2 " gives E5-2680v2. Type E5-2680 v2 matches the negative pattern and is returned
        // unchanged. So is any type whose brand reads v12, because only a single digit followed by
        // whitespace is captured.
        if (getType() != null && m.matches()
                && VX_MANUFACTURER_CONDITION.matcher(String.valueOf(getManufacturer())).matches()
                && VX_FAMILY_CONDITION.matcher(String.valueOf(getFamily())).matches()
                && !VX_TYPE_NEG_CONDITION.matcher(String.valueOf(getType())).matches())
            return getType() + m.group(1);
        else
            return getType();
    }

}
