package com.ibm.crypto.pkcs11impl.provider;

/**
 * A provider configuration file that can't be parsed.
 */
class ConfigParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    ConfigParsingException(String message) {
        super(message);
    }
}
