/*
 * Carries four properties of a part number as a plain mutable bean: three strings, which are null
 * until set, and an imported flag that starts false.
 */
package com.ibm.ilmt.core.beans;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * A part number with its description and product, and whether it was imported.
 */
public class PartNumberBean {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private String partNumber;
    private String description;
    private String productName;
    private boolean imported;

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isImported() {
        return imported;
    }

    /**
     * This setter pairs with isImported despite its different name, so callers must use this exact
     * name to set the flag.
     */
    public void setIsImported(boolean imported) {
        this.imported = imported;
    }
}
