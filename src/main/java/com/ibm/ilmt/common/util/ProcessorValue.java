package com.ibm.ilmt.common.util;

import com.ibm.ilmt.common.util.constants.ProcessorTypeValues;

import java.util.Locale;
import java.util.StringTokenizer;

public class ProcessorValue {

    private final String vendor;
    private final String brand;
    private final String type;
    private final String model;
    /*
     * PVU per core
     */
    private final Long value_units;
    private final long oid;

    private final String KEY;

    /*
     * This value is returned by parseQualifier when all parts of the qualifier are empty
     */
    public static ProcessorValue UNKVALUE = new ProcessorValue(1, "UNK", "UNK",
            "0", "UNK",
            new Long(ProcessorTypeValues.UNK_PVU_PER_CORE));

    public ProcessorValue(long oid,
                          String pvendor,
                          String pbrand,
                          String ptype,
                          String pmodel,
                          Long pvu) {

        this.oid = oid;
        vendor = pvendor;
        brand = pbrand;
        type = ptype;
        model = pmodel;
        value_units = pvu;

        KEY = stringGeneralizationForMatching(new StringBuffer().append(vendor)
                .append(brand).append(type)
                .append(model == null ? "" : model).toString());
    }

    /*
     * Parses the qualifier using the default separator character (char 7).
     * See parseQualifier(String, String, String).
     */

    public static ProcessorValue parseQualifier(String measureQualifier,
                                                String brandReplacer) throws IllegalArgumentException {
        return parseQualifier(measureQualifier, brandReplacer,
                Character.toString(ProcessorTypeValues.QUALIFIER_SEPARATOR_CHAR));
    }

    /*
     * This method removes the 'cores multiplier' substring from the brand and
     * returns it in upper case, e.g.:
     * Dual-Core Xeon -> XEON
     */
    public static String removeCoreMultiplerFromBrandName(String brand) {

        /*
         * A word ending with CORE is removed if it is one of the following : SINGLE, DUAL, QUAD, HEXA, OCTA, OCTI,
         * DECA, DODECA, TETRADECA, HEXADECA, DOTRIACONTA or MULTI
         * The CORE word is optionally be preceded by a '-' character
         * The case of the input is ignored.
         */
        String CORES_NUMBER_PATTERN =
                "(SINGLE|DUAL|QUAD|HEXA|OCTA|OCTI|DECA|DODECA|TETRADECA|HEXADECA|DOTRIACONTA|MULTI)-?CORE";

        String result = brand.toUpperCase(Locale.US).replaceAll(CORES_NUMBER_PATTERN, "").trim();

        return result;
    }

    /*
     * Parses the qualifier: it is split by the DELIMITER into 4 substrings
     * VENDOR, BRAND, TYPE and MODEL. The cores multiplier is removed from BRAND.
     *
     * Returns null if the qualifier is null.
     *
     * if all 4 substrings are simultaneously empty (zero-length) default
     * UNKVALUE is returned, otherwise a new ProcessorValue is returned
     *
     * if brandReplacer parameter is not null, the value of this parameter will
     * be used as a brand and not the substring_brand value
     */

    public static ProcessorValue parseQualifier(String measureQualifier,
                                                String brandReplacer,
                                                String DELIMITER) throws IllegalArgumentException {

        if (null == measureQualifier) {
            return null;
        }

        final StringTokenizer tokenizer = new StringTokenizer(measureQualifier, DELIMITER, true);

        String VENDOR = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
        if (VENDOR.equals(DELIMITER)) {
            VENDOR = "";
        } else if (tokenizer.hasMoreTokens()) {
            tokenizer.nextToken();
        }

        String BRAND = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
        if (BRAND.equals(DELIMITER)) {
            BRAND = "";
        } else if (tokenizer.hasMoreTokens()) {
            tokenizer.nextToken();
        }
        BRAND = removeCoreMultiplerFromBrandName(BRAND);

        String TYPE = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
        if (TYPE.equals(DELIMITER)) {
            TYPE = "";
        } else if (tokenizer.hasMoreTokens()) {
            tokenizer.nextToken();
        }

        String MODEL = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";

        if (VENDOR.length() == 0
                && BRAND.length() == 0
                && TYPE.length() == 0
                && MODEL.length() == 0) {
            return UNKVALUE;
        } else {
            return new ProcessorValue(1, // the oid value is not necessary
                    // in this case
                    VENDOR, brandReplacer == null ? BRAND : brandReplacer, TYPE, MODEL, new Long(-1));
        }
    }

    public static ProcessorValue getUnkProcValue() {
        return UNKVALUE;
    }

    public static void refreshUnkProc() {
        UNKVALUE = new ProcessorValue(1, "UNK", "UNK", "0", "UNK",
                new Long(ProcessorTypeValues.UNK_PVU_PER_CORE));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ProcessorValue) {
            ProcessorValue compareObj = (ProcessorValue) obj;
            return KEY.equals(compareObj.KEY);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return KEY.hashCode();
    }

    public Long getValueUnits() {
        return value_units;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getType() {
        return type;
    }

    public String getVendor() {
        return vendor;
    }

    public long getOid() {
        return oid;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("[ ").append(" oid = ").append(oid)
                .append(" vendor = ").append(vendor).append(" brand = ")
                .append(brand).append(" type = ").append(type).append(" model = ")
                .append(model).append(" value units = ").append(
                value_units).append(" ]").toString();
    }

    /*
     * Normalizes a string for matching: upper case, without white spaces and dashes
     */
    public static String stringGeneralizationForMatching(String inputString) {
        String result = null;

        if (null != inputString) {
            result = inputString.toUpperCase(Locale.US)
                    // Transform into upper case
                    .replaceAll("\\s", "")
                    // Remove all white spaces
                    .replaceAll("-", "");
            // Remove all dashes
        }

        return result;
    }

}
