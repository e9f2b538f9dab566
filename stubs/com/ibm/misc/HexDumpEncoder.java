/*
 * Replacement for the IBM JDK's com.ibm.misc.HexDumpEncoder, which may not be fetched;
 * written from its caller (com.ibm.security.jgss.Debug): a hex dump of a buffer, 16
 * bytes a line, with the offset and the printable characters.
 */
package com.ibm.misc;

public class HexDumpEncoder {

    public String encodeBuffer(byte[] buffer) {
        StringBuilder out = new StringBuilder();
        for (int offset = 0; offset < buffer.length; offset += 16) {
            StringBuilder text = new StringBuilder();
            out.append(String.format("%04X: ", offset));
            for (int i = offset; i < offset + 16; i++) {
                if (i < buffer.length) {
                    int b = buffer[i] & 0xff;
                    out.append(String.format("%02X ", b));
                    text.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
                } else {
                    out.append("   ");
                }
            }
            out.append(' ').append(text).append(System.lineSeparator());
        }
        return out.toString();
    }
}
