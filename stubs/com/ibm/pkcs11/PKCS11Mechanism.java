/*
 * Replacement for IBM's PKCS#11 library class com.ibm.pkcs11.PKCS11Mechanism, which may not
 * be fetched; written from its caller (com.ibm.crypto.pkcs11impl.provider.Config), which
 * looks the CKM_ names of a configuration file up as fields of this class. The values are
 * the mechanism types of the PKCS#11 specification, as Config's own comments give them.
 */
package com.ibm.pkcs11;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class PKCS11Mechanism {

    public static final int RSA_PKCS_KEY_PAIR_GEN = 0x0;
    public static final int RSA_PKCS = 0x1;
    public static final int RSA_X_509 = 0x3;
    public static final int MD2_RSA_PKCS = 0x4;
    public static final int MD5_RSA_PKCS = 0x5;
    public static final int SHA1_RSA_PKCS = 0x6;
    public static final int RSA_PKCS_PSS = 0xD;
    public static final int SHA1_RSA_PKCS_PSS = 0xE;
    public static final int DSA_KEY_PAIR_GEN = 0x10;
    public static final int DSA = 0x11;
    public static final int DSA_SHA1 = 0x12;
    public static final int DH_PKCS_KEY_PAIR_GEN = 0x20;
    public static final int DH_PKCS_DERIVE = 0x21;
    public static final int SHA256_RSA_PKCS = 0x40;
    public static final int SHA384_RSA_PKCS = 0x41;
    public static final int SHA512_RSA_PKCS = 0x42;
    public static final int SHA384_RSA_PKCS_PSS = 0x44;
    public static final int SHA512_RSA_PKCS_PSS = 0x45;
    public static final int SHA224_RSA_PKCS = 0x46;
    public static final int SHA224_RSA_PKCS_PSS = 0x47;
    public static final int RC4_KEY_GEN = 0x110;
    public static final int RC4 = 0x111;
    public static final int DES_KEY_GEN = 0x120;
    public static final int DES_ECB = 0x121;
    public static final int DES_CBC = 0x122;
    public static final int DES_CBC_PAD = 0x125;
    public static final int DES3_KEY_GEN = 0x131;
    public static final int DES3_ECB = 0x132;
    public static final int DES3_CBC = 0x133;
    public static final int DES3_CBC_PAD = 0x136;
    public static final int MD2 = 0x200;
    public static final int MD5 = 0x210;
    public static final int MD5_HMAC = 0x211;
    public static final int SHA_1 = 0x220;
    public static final int SHA_1_HMAC = 0x221;
    public static final int SHA256 = 0x250;
    public static final int SHA256_HMAC = 0x251;
    public static final int SHA224 = 0x255;
    public static final int SHA224_HMAC = 0x256;
    public static final int SHA384 = 0x260;
    public static final int SHA384_HMAC = 0x261;
    public static final int SHA512 = 0x270;
    public static final int SHA512_HMAC = 0x271;
    public static final int GENERIC_SECRET_KEY_GEN = 0x350;
    public static final int SSL3_PRE_MASTER_KEY_GEN = 0x370;
    public static final int SSL3_MASTER_KEY_DERIVE = 0x371;
    public static final int SSL3_KEY_AND_MAC_DERIVE = 0x372;
    public static final int SSL3_MASTER_KEY_DERIVE_DH = 0x373;
    public static final int TLS_PRE_MASTER_KEY_GEN = 0x374;
    public static final int TLS_MASTER_KEY_DERIVE = 0x375;
    public static final int TLS_KEY_AND_MAC_DERIVE = 0x376;
    public static final int TLS_MASTER_KEY_DERIVE_DH = 0x377;
    public static final int TLS_PRF = 0x378;
    public static final int EC_KEY_PAIR_GEN = 0x1040;
    public static final int ECDSA = 0x1041;
    public static final int ECDH1_DERIVE = 0x1050;
    public static final int ECDH1_COFACTOR_DERIVE = 0x1051;
    public static final int ECMQV_DERIVE = 0x1052;
    public static final int AES_KEY_GEN = 0x1080;
    public static final int AES_ECB = 0x1081;
    public static final int AES_CBC = 0x1082;
    public static final int AES_CBC_PAD = 0x1085;
    public static final int AES_GCM = 0x1087;
    public static final int BLOWFISH_KEY_GEN = 0x1090;
    public static final int BLOWFISH_CBC = 0x1091;
    public static final int DH_PKCS_PARAMETER_GEN = 0x2001;

    private PKCS11Mechanism() {
    }

    /**
     * @return the CKM_ name of the mechanism type, or its value in hex when it has no name here
     */
    public static String typeToString(int type) {
        for (Field field : PKCS11Mechanism.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == type) {
                    return "CKM_" + field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return "0x" + Integer.toHexString(type);
    }
}
