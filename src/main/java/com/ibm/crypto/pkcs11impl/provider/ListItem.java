package com.ibm.crypto.pkcs11impl.provider;

import java.util.ArrayList;

/**
 * A list of mechanisms (CKM values) of a provider configuration file, such as
 * <code>enabledmechanisms = { ... }</code>.
 */
class ListItem extends Item {

    private final ArrayList<Integer> values = new ArrayList<Integer>();

    ListItem(String name) {
        super(name);
    }

    void addItem(Integer value) {
        values.add(value);
    }

    @Override
    Object getValue() {
        return values;
    }
}
