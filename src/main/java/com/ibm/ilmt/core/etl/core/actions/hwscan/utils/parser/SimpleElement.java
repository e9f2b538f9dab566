package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * A text element of a capacity scan group, such as SerialNumber in ComponentID: its name and
 * its text, which the parser hands to the group.
 */
public class SimpleElement extends HwScanXmlElement {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private final String name;

    private String value;

    public SimpleElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String[] getSupportedAttributes() {
        return new String[0];
    }

    @Override
    public boolean isConsistent() {
        return true;
    }
}
