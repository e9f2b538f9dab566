package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * Enum for all the available encryption algorithms.
 */
public enum EncryptionAlgorithm {
    /* Hashing */
    SHA ("SHA"),//$NON-NLS-1$
    /* Asymmetric */
    RSA ("RSA"),//$NON-NLS-1$
    /* Symmetric */
    RC240BIT ("40BitRC2"),//$NON-NLS-1$
    /* AES encryption */
    AES ("AES"),//$NON-NLS-1$
    /* Old TLM encoding */
    TLM_ENCODE ("TLMEncode"),//$NON-NLS-1$
    /* For the audit report signature */
    AUDIT_REPORT_SIGNATURE_ALGORITHM ("SHA256withRSA");//$NON-NLS-1$
    
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private String name;
    
    EncryptionAlgorithm(String name)
    {
        this.name = name;
    }
    
    public String toString() {
        return name;
    }
}
