/*
 * Replacement for the IBM JDK's com.ibm.security.pkcs8.PrivateKeyInfo, which may not be
 * fetched; written from its caller (com.ibm.license.mgmt.encryption.EncryptionAlgorithmBase,
 * convertP12): a private key in its PKCS#8 encoding, whose algorithm the JDK's key
 * factories recognise.
 */
package com.ibm.security.pkcs8;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class PrivateKeyInfo implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private static final String[] ALGORITHMS = {"RSA", "EC", "DSA", "DH", "RSASSA-PSS", "EdDSA", "XDH"};

    private final byte[] encoded;

    private final String algorithm;

    /**
     * @param encoded the PKCS#8 PrivateKeyInfo
     * @throws InvalidKeySpecException if no key factory of the JDK reads the encoding
     */
    public PrivateKeyInfo(byte[] encoded) throws InvalidKeySpecException {
        this.encoded = encoded.clone();
        this.algorithm = findAlgorithm(this.encoded);
    }

    private static String findAlgorithm(byte[] encoded) throws InvalidKeySpecException {
        for (String name : ALGORITHMS) {
            try {
                KeyFactory.getInstance(name).generatePrivate(new PKCS8EncodedKeySpec(encoded));
                return name;
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                // try the next algorithm
            }
        }
        throw new InvalidKeySpecException("Not a PKCS#8 private key of a known algorithm");
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }
}
