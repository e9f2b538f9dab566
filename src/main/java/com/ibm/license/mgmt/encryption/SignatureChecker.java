/*
 * Declares an instance check that takes a parsed DOM document and a key and declares the module's
 * checked exception.
 */
package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import org.w3c.dom.Document;

public class SignatureChecker {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public void checkXMLSignatureValid(Document doc, java.security.Key key) throws IBMSlmException {
        // No validation is performed.
    }
}
