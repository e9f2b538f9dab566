/*
 * Replacement for the IBM JDK's com.ibm.security.util.DerOutputStream, which may not be
 * fetched; written from its caller (com.ibm.security.jgss.TokenHeader): writes DER values.
 */
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DerOutputStream extends ByteArrayOutputStream {

    /**
     * Writes one DER value: the tag, the length in definite form, then the contents.
     */
    public void write(byte tag, byte[] contents) throws IOException {
        write(tag);
        int length = contents.length;
        if (length < 128) {
            write(length);
        } else {
            int count = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
            write(0x80 | count);
            for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
                write(length >>> shift);
            }
        }
        write(contents);
    }
}
