package com.ibm.crypto.pkcs11impl.provider;

/**
 * One entry of a provider configuration file: a name and its value.
 */
abstract class Item {

    private final Object name;

    Item(Object name) {
        this.name = name;
    }

    Object getName() {
        return name;
    }

    abstract Object getValue();
}
