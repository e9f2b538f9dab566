package com.ibm.crypto.pkcs11impl.provider;

/**
 * A <code>key = value</code> entry of a provider configuration file.
 */
class SimpleItem extends Item {

    private final String value;

    SimpleItem(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    Object getValue() {
        return value;
    }
}
