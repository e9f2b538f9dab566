/*
 * Provides the byte-level building blocks for NTLM messages: constants for header offsets and flag
 * bits, helpers that read and write little-endian fields and security buffers, and MD4, MD5,
 * HMAC-MD5 and RC4 primitives. All helpers are static and keep no shared state. putContentBytes
 * returns the next free payload offset, so callers can chain payload writes that start after a
 * fixed header such as NEG_PAYLOAD_OFFSET or AUTH_PAYLOAD_OFFSET. Multi-byte numbers are
 * little-endian throughout.
 */
package com.ibm.license.mgmt.vmmanager.hyperv.net;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class NTLMUtil
{
    /**
     * The trailing space lets an encoded token be appended directly after the scheme name.
     */
    public static final String AUTH_SCHEME = "Negotiate ";
    public static enum NTLMVersion
    {
        NTLMv1,
        NTLMv2
    };

    /** Message type constants */
    public final static byte[] PROTOCOL_SIGNATURE = new byte[] {'N','T','L','M','S','S','P',0x00};
    public final static byte[] VERSION_BYTES = new byte[] {0x06,0x01,(byte)0xb1,0x1d,0,0,0,0x0f};
    public final static byte NEGOTIATE_MSG_TYPE = 0x01;
    public final static byte AUTHENTICATE_MSG_TYPE = 0x03;

    /**
     * Each blank-line group below is a set of bit masks for one byte of the flags field, so values
     * repeat across groups (NEGOTIATE_SIGN and NEGOTIATE_DOMAIN are both 0x10); a mask only has
     * meaning together with the byte it is applied to.
     */
    public final static byte NEGOTIATE_UNICODE = 0x01;
    public final static byte NEGOTIATE_OEM = 0x02;
    public final static byte NEGOTIATE_REQUEST_TARGET = 0x04;
    public final static byte NEGOTIATE_SIGN = 0x10;
    public final static byte NEGOTIATE_SEAL = 0x20;
    public final static byte NEGOTIATE_DATAGRAM = 0x40;
    public final static byte NEGOTIATE_LM_KEY = (byte)0x80;

    public final static byte NEGOTIATE_NTLM = 0x02;
    public final static byte NEGOTIATE_ANONYMOUS = 0x08;
    public final static byte NEGOTIATE_DOMAIN = 0x10;
    public final static byte NEGOTIATE_WORKSTATION = 0x20;
    public final static byte NEGOTIATE_ALWAYS_SIGN = (byte)0x80;

    public final static byte TARGET_TYPE_DOMAIN = 0x01;
    public final static byte TARGET_TYPE_SERVER = 0x02;
    public final static byte TARGET_TYPE_SHARE = 0x04;
    public final static byte NEGOTIATE_EXTENDED_SECURITY = 0x08;
    public final static byte NEGOTIATE_IDENTIFY = 0x10;
    public final static byte REQUEST_NON_NT_SESSION = 0x40;

    public final static byte NEGOTIATE_TARGET_INFO = (byte)0x80;
    public final static byte NEGOTIATE_VERSION = 0x02;
    public final static byte NEGOTIATE_128 = 0x20;
    public final static byte NEGOTIATE_KEY_EXCH = 0x40;
    public final static byte NEGOTIATE_56 = (byte)0x80;

    /** Offsets common to negotiate and challenge messages */
    public final static int SIG_OFFSET = 0;
    /**
     * The message type byte follows the 8-byte PROTOCOL_SIGNATURE at offset 0.
     */
    public final static int MSG_TYPE_OFFSET = 8;

    /** Offsets for the negotiate message */
    public final static int NEG_FLAGS_OFFSET = 12;
    /**
     * Domain and workstation fields are 8-byte security buffers, and the 8-byte version field at
     * 32 ends the fixed header at 40, where payload data begins.
     */
    public final static int NEG_DOMAIN_OFFSET = 16;
    public final static int NEG_WORKSTATION_OFFSET = 24;
    public final static int NEG_VERSION_OFFSET = 32;
    public final static int NEG_PAYLOAD_OFFSET = 40;

    /** Offsets for the challenge message */
    public final static int CHALL_FLAGS_OFFSET = 20;
    /**
     * The server challenge occupies 8 bytes from 24; the target info security buffer's length is
     * read at 40 and its offset at 44.
     */
    public final static int CHALL_KEY_OFFSET = 24;
    public final static int CHALL_TARGETINFO_LEN_OFFSET = 40;
    public final static int CHALL_TARGETINFO_OFFSET = 44;

    /** Offsets for the authenticate message */
    public final static int AUTH_LM_RESPONSE_OFFSET = 12;
    /**
     * The response, domain, user, workstation and session-key fields are consecutive 8-byte
     * security buffers from 12 to 52. A 16-byte MIC at 72 (MIC_LENGTH) ends the header at 80.
     */
    public final static int AUTH_NT_RESPONSE_OFFSET = 20;
    public final static int AUTH_DOMAIN_OFFSET = 28;
    public final static int AUTH_USER_OFFSET = 36;
    public final static int AUTH_WORKSTATION_OFFSET = 44;
    public final static int AUTH_SESSION_KEY_OFFSET = 52;
    public final static int AUTH_FLAGS_OFFSET = 60;
    public final static int AUTH_VERSION_OFFSET = 64;
    public final static int AUTH_MIC_OFFSET = 72;
    public final static int AUTH_PAYLOAD_OFFSET = 80;

    /**
     * The \0 is part of the literal, so the terminating zero byte is included in the key bytes.
     */
    public final static String MAGIC_SIGN_STRING = "session key to client-to-server signing key magic constant\0";
    public final static byte[] MAGIC_SIGN_KEY = MAGIC_SIGN_STRING.getBytes();
    public final static String MAGIC_SEAL_STRING = "session key to client-to-server sealing key magic constant\0";
    protected final static byte[] MAGIC_SEAL_KEY = MAGIC_SEAL_STRING.getBytes();
    protected static int MIC_LENGTH = 16;

    /**
     * NTLM utilities
     */
    protected static int putContentBytes(byte[] message,String content,int iLen,int offset) throws UnsupportedEncodingException {

        // Get bytes in Unicode no marker format
        byte[] contentBytes = content.getBytes("UnicodeLittleUnmarked");
        int contentLength = contentBytes.length;
        System.arraycopy(contentBytes,0,message,offset,contentLength);

        // Writes a security buffer at iLen: the 2-byte length at iLen, the same value again as the
        // maximum length at iLen+2, then the low 16 bits of the payload offset at iLen+4. For
        // example, "ab" encodes to 4 UTF-16LE bytes; at offset 64 it writes 04 00 04 00 40 00 and
        // returns 68.
        int iMaxLen = iLen + 2;
        message[iLen] = message[iMaxLen] = (byte)(contentLength%256);
        iLen++;
        iMaxLen++;
        message[iLen] = message[iMaxLen] = (byte)(contentLength/256);
        iMaxLen++;
        message[iMaxLen] = (byte)(offset%256);
        iMaxLen++;
        message[iMaxLen] = (byte)(offset/256);

        return offset+contentLength;

    }

    /**
     * Same security-buffer layout as the String overload, but it copies the given bytes as they
     * are, with no encoding step.
     */
    protected static int putContentBytes(byte[] message,byte[] contentBytes,int iLen,int offset) throws UnsupportedEncodingException {

        int contentLength = contentBytes.length;
        System.arraycopy(contentBytes,0,message,offset,contentLength);

        int iMaxLen = iLen + 2;
        message[iLen] = message[iMaxLen] = (byte)(contentLength%256);
        iLen++;
        iMaxLen++;
        message[iLen] = message[iMaxLen] = (byte)(contentLength/256);
        iMaxLen++;
        message[iMaxLen] = (byte)(offset%256);
        iMaxLen++;
        message[iMaxLen] = (byte)(offset/256);

        return offset+contentLength;

    }

    protected static byte[] getContentBytes(byte[] source,int offset,byte[] dest) throws UnsupportedEncodingException {

        // The length of dest decides how many bytes are copied, and dest itself is returned
        // filled.
        int nbytes = dest.length;
        System.arraycopy(source, offset, dest, 0, nbytes);
        return dest;
    }

    protected static String removeSuffix(String name) {

        // Keeps only the text before the first dot, so "host.example.com" becomes "host"; a name
        // without a dot is returned unchanged.
        int dot_pos = name.indexOf(".");
        if (dot_pos!=-1) return name.substring(0,dot_pos);
        else return name;
    }

    protected static byte[] getLong2Little8Bytes(long value) {

        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putLong(value);
        return buf.array();
    }

    protected static int get2BytesToLittleInt(byte[] bytes,int offset) {
        byte[] temp = new byte[4];
        System.arraycopy(bytes, offset, temp, 0, 2);
        // Combines the two bytes at offset, low byte first: bytes 0x34, 0x12 give 0x1234.
        int i = (0xff & bytes[offset+1]) << 8 | (0xff & bytes[offset]);
        return i;
    }

    protected static int get4BytesToLittleInt(byte[] bytes) {
        // Reads the first four bytes as a little-endian int: {0x01, 0x02, 0, 0} gives 513.
        int i = (0xff & bytes[3]) << 24 | (0xff & bytes[2]) << 16
                | (0xff & bytes[1]) << 8 | (0xff & bytes[0]);
        return i;
    }
    protected static byte[] NONCE(int length) {

        // A new SecureRandom is created on each call, and all length bytes are filled with random
        // data.
        SecureRandom random = new SecureRandom();
        byte[] clientNonce = new byte[length];
        random.nextBytes(clientNonce);

        return clientNonce;
    }

    protected static byte[] concatenationOf(byte[] array1,byte[] array2) {

        // Returns a new array holding array1 followed by array2; neither input is modified.
        byte[] temp = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, temp, 0, array1.length);
        System.arraycopy(array2, 0, temp, array1.length, array2.length);

        return temp;
    }

    protected static byte[] MD4(String key) throws Exception {

        // Get bytes in Unicode format
        byte[] keyBytes = key.getBytes("UnicodeLittleUnmarked");
        MessageDigest md4 = MessageDigest.getInstance("MD4");
        return md4.digest(keyBytes);
    }

    /**
     * Returns the initialised cipher so a caller can keep feeding data through update, with the
     * RC4 keystream carrying over between calls. RC4 encrypts with a fresh cipher in one doFinal
     * instead.
     */
    protected static Cipher RC4Init(byte[] key) throws NoSuchAlgorithmException,NoSuchPaddingException,InvalidKeyException {

        Cipher rc4 = Cipher.getInstance("RC4");
        rc4.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(key,"RC4"));
        return rc4;
    }

    protected static byte[] RC4(byte[] key,byte[] bytes) throws Exception {

        Cipher rc4 = Cipher.getInstance("RC4");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
        return rc4.doFinal(bytes);
    }

    protected static byte[] HMAC_MD5_HASH(byte[] hash, byte[] data1, byte[] data2) throws NoSuchAlgorithmException {
        byte[] inpad = new byte[64];
        byte[] outpad = new byte[64];

        // The key is XORed into 64-byte inner and outer pads, as HMAC-MD5 does, so the key bytes
        // must fit within 64. Bytes past the key keep the bare pad constants 0x36 and 0x5c.
        for (int i = 0; i < hash.length; i++) {
            inpad[i] = (byte) (hash[i] ^ 0x36);
            outpad[i] = (byte) (hash[i] ^ 0x5c);
        }

        for (int i = hash.length; i < 64; i++) {
            inpad[i] ^= 0x36;
            outpad[i] ^= 0x5c;
        }

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        md5.update(inpad);
        md5.update(data1);
        if (data2 != null) md5.update(data2);
        // digest() resets the MessageDigest, so the same instance then computes MD5(outpad ||
        // inner digest). data2 is optional and is skipped when null.
        byte[] digest = md5.digest();
        md5.update(outpad);
        return md5.digest(digest);
    }

    protected static byte[] MD5(byte[] data) throws NoSuchAlgorithmException {

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(data);
        return md5.digest();
    }
}
