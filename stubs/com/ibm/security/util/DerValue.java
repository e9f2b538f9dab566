/*
 * Replacement for the IBM JDK's com.ibm.security.util.DerValue, which may not be fetched;
 * written from its caller (com.ibm.security.jgss.TokenHeader): one DER value (tag, length
 * and contents) read from a stream.
 */
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class DerValue {

    private final byte[] encoding;

    /**
     * Reads one DER value in definite length form.
     *
     * @throws IOException if the stream ends early or the length is not valid DER
     */
    public DerValue(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(read(in));
        int first = read(in);
        out.write(first);
        int length = first;
        if ((first & 0x80) != 0) {
            int count = first & 0x7f;
            if (count == 0 || count > 4) {
                throw new IOException("Unsupported DER length form: 0x" + Integer.toHexString(first));
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                int b = read(in);
                out.write(b);
                length = (length << 8) | b;
            }
            if (length < 0) {
                throw new IOException("DER length too large");
            }
        }
        for (int i = 0; i < length; i++) {
            out.write(read(in));
        }
        encoding = out.toByteArray();
    }

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException("DER value ends early");
        }
        return b;
    }

    /**
     * @return the tag byte of the class (0x00, 0x40, 0x80, 0xC0), constructed flag and number
     */
    public static byte createTag(byte tagClass, boolean constructed, byte number) {
        return (byte) (tagClass | (constructed ? 0x20 : 0) | number);
    }

    /**
     * @return the whole encoding: tag, length and contents
     */
    public byte[] toByteArray() {
        return encoding.clone();
    }
}
