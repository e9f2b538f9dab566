package com.ibm.crypto.pkcs11impl.provider;

import java.util.HashMap;

/**
 * The attributes (CKA type to value) of an <code>attributes(op,keytype,alg)</code>
 * block of a provider configuration file. Its name is the block's bit mask of
 * operation, key type and algorithm.
 */
class AttributesItem extends Item {

    private final HashMap<Integer, Object> values = new HashMap<Integer, Object>();

    AttributesItem(Integer key) {
        super(key);
    }

    void addItem(Integer type, Object value) {
        values.put(type, value);
    }

    @Override
    Object getValue() {
        return values;
    }
}
