/*
 * Replacement for IBM's PKCS#11 library class com.ibm.pkcs11.PKCS11Object, which may not be
 * fetched; written from its caller (com.ibm.crypto.pkcs11impl.provider.Config), which looks
 * the CKA_ names of a configuration file up as fields of this class. The values are the
 * attribute types (CKA), object classes (CKO) and key types (CKK) of the PKCS#11
 * specification; the three share one namespace without clashes.
 */
package com.ibm.pkcs11;

import java.util.HashMap;
import java.util.Map;

public final class PKCS11Object {

    // attribute types (CKA_)
    public static final int CLASS = 0x0;
    public static final int TOKEN = 0x1;
    public static final int PRIVATE = 0x2;
    public static final int TRUSTED = 0x86;
    public static final int KEY_TYPE = 0x100;
    public static final int SENSITIVE = 0x103;
    public static final int ENCRYPT = 0x104;
    public static final int DECRYPT = 0x105;
    public static final int WRAP = 0x106;
    public static final int UNWRAP = 0x107;
    public static final int SIGN = 0x108;
    public static final int SIGN_RECOVER = 0x109;
    public static final int VERIFY = 0x10A;
    public static final int VERIFY_RECOVER = 0x10B;
    public static final int DERIVE = 0x10C;
    public static final int MODULUS_BITS = 0x121;
    public static final int VALUE_BITS = 0x160;
    public static final int VALUE_LEN = 0x161;
    public static final int EXTRACTABLE = 0x162;
    public static final int LOCAL = 0x163;
    public static final int NEVER_EXTRACTABLE = 0x164;
    public static final int ALWAYS_SENSITIVE = 0x165;
    public static final int MODIFIABLE = 0x170;
    public static final int ALWAYS_AUTHENTICATE = 0x202;
    public static final int WRAP_WITH_TRUSTED = 0x210;

    // object classes (CKO_)
    public static final int PUBLIC_KEY = 0x2;
    public static final int PRIVATE_KEY = 0x3;
    public static final int SECRET_KEY = 0x4;

    // key types (CKK_)
    public static final int RSA = 0x0;
    public static final int DSA = 0x1;
    public static final int DH = 0x2;
    public static final int EC = 0x3;
    public static final int GENERIC_SECRET = 0x10;
    public static final int RC4 = 0x12;
    public static final int DES = 0x13;
    public static final int DES3 = 0x15;
    public static final int AES = 0x1F;
    public static final int BLOWFISH = 0x20;

    private static final Map<Integer, String> TYPES = names("CLASS", CLASS, "TOKEN", TOKEN, "PRIVATE", PRIVATE,
            "TRUSTED", TRUSTED, "KEY_TYPE", KEY_TYPE, "SENSITIVE", SENSITIVE, "ENCRYPT", ENCRYPT,
            "DECRYPT", DECRYPT, "WRAP", WRAP, "UNWRAP", UNWRAP, "SIGN", SIGN, "SIGN_RECOVER", SIGN_RECOVER,
            "VERIFY", VERIFY, "VERIFY_RECOVER", VERIFY_RECOVER, "DERIVE", DERIVE, "MODULUS_BITS", MODULUS_BITS,
            "VALUE_BITS", VALUE_BITS, "VALUE_LEN", VALUE_LEN, "EXTRACTABLE", EXTRACTABLE, "LOCAL", LOCAL,
            "NEVER_EXTRACTABLE", NEVER_EXTRACTABLE, "ALWAYS_SENSITIVE", ALWAYS_SENSITIVE,
            "MODIFIABLE", MODIFIABLE, "ALWAYS_AUTHENTICATE", ALWAYS_AUTHENTICATE,
            "WRAP_WITH_TRUSTED", WRAP_WITH_TRUSTED);
    private static final Map<Integer, String> CLASSES = names("PUBLIC_KEY", PUBLIC_KEY,
            "PRIVATE_KEY", PRIVATE_KEY, "SECRET_KEY", SECRET_KEY);
    private static final Map<Integer, String> KEYS = names("RSA", RSA, "DSA", DSA, "DH", DH, "EC", EC,
            "GENERIC_SECRET", GENERIC_SECRET, "RC4", RC4, "DES", DES, "DES3", DES3, "AES", AES,
            "BLOWFISH", BLOWFISH);

    private PKCS11Object() {
    }

    private static Map<Integer, String> names(Object... pairs) {
        Map<Integer, String> names = new HashMap<Integer, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            names.put((Integer) pairs[i + 1], (String) pairs[i]);
        }
        return names;
    }

    private static String name(Map<Integer, String> names, String prefix, int value) {
        String name = names.get(value);
        return name != null ? prefix + name : "0x" + Integer.toHexString(value);
    }

    /** @return the CKA_ name of an attribute type */
    public static String typeToString(int type) {
        return name(TYPES, "CKA_", type);
    }

    /** @return the CKO_ name of an object class */
    public static String classToString(int objectClass) {
        return name(CLASSES, "CKO_", objectClass);
    }

    /** @return the CKK_ name of a key type */
    public static String keyToString(int keyType) {
        return name(KEYS, "CKK_", keyType);
    }
}
