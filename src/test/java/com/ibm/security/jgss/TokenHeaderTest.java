/*
 * Checks that a GSS token header round-trips through ASN.1 encoding and that a wrong outer tag is
 * rejected as defective.
 */
package com.ibm.security.jgss;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.Test;

class TokenHeaderTest {

    private static final String KRB5 = "1.2.840.113554.1.2.2";

    @Test
    void encodeThenDecodeGivesTheSameToken() throws Exception {
        // A 300-byte body needs two length bytes: 2 + 9 OID bytes + 300 = 311 content bytes,
        // encoded as 0x82 plus two length bytes, so 1 + 3 + 311 = 315 in total.
        byte[] inner = new byte[300];
        Arrays.fill(inner, (byte) 7);
        byte[] encoded = new TokenHeader(new Oid(KRB5), inner).asn1Encode();
        assertEquals(315, encoded.length);
        assertEquals(0x60, encoded[0] & 0xff);
        assertEquals(0x82, encoded[1] & 0xff);

        TokenHeader decoded = new TokenHeader(encoded, true);
        assertEquals(new Oid(KRB5), decoded.getMechanism());
        assertEquals(300, decoded.getMechTokenLen());
        assertArrayEquals(inner, decoded.getMechToken());
    }

    @Test
    void aTokenWithoutTheGssTagIsDefective() throws Exception {
        byte[] encoded = new TokenHeader(new Oid(KRB5), new byte[] {1, 2, 3}).asn1Encode();
        // 0x30 replaces the 0x60 application tag, so decoding is expected to fail with
        // DEFECTIVE_TOKEN.
        encoded[0] = 0x30;
        GSSException e = assertThrows(GSSException.class, () -> new TokenHeader(encoded, true));
        assertEquals(GSSException.DEFECTIVE_TOKEN, e.getMajor());
    }
}
