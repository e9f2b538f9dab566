/*
 * Returns a long identifier, keeping an existing nonzero id and otherwise deriving a new one. It
 * hashes three inputs with SHA-256: the local host's hardware address (or its canonical host
 * name), the given file name and the current time in milliseconds.
 */
package com.ibm.license.mgmt.vmmanager;

import com.ibm.license.mgmt.util.logging.LT;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VmManagerIdGenerator {

    private static final String CLASS_NAME = VmManagerIdGenerator.class.getName();

    public long generate(long idOrig, String filename) {
        // Zero means no id is set, so only then is a new one generated; for example, 42 is
        // returned unchanged.
        if (idOrig != 0L) {
            return idOrig;
        }
        return generateUUID(filename);
    }

    Long generateUUID(String filename) {
        byte[] mac = null;

        try {

            InetAddress address = InetAddress.getLocalHost();
            if (address != null) {

                // Get MAC address of local host, falling back to the host name
                NetworkInterface ni = NetworkInterface.getByInetAddress(address);
                if (ni != null)
                    mac = ni.getHardwareAddress();

                // When no hardware address is available, the host name bytes take its place so the
                // hash still depends on this host.
                if (mac == null && address.getCanonicalHostName() != null) {
                    mac = address.getCanonicalHostName().getBytes();
                }

            }

        } catch (UnknownHostException e1) {
            // A failed lookup is only logged; mac stays null and the hash then depends on the file
            // name and time alone.
            LT.error(CLASS_NAME, "generateUUID()", e1);
        } catch (SocketException e) {
            LT.error(CLASS_NAME, "generateUUID()", e);
        }

        BigInteger hash = null;
        try {
            // Create SHA-256 hash
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            if (mac != null) {

                digest.update(mac);
            }
            digest.update(filename.getBytes());

            digest.update(BigInteger.valueOf(System.currentTimeMillis()).toByteArray());

            // Signum 1 reads the 32-byte digest as a positive number, and longValue below keeps
            // only its lowest 64 bits.
            hash = new BigInteger(1, digest.digest());
        } catch (NoSuchAlgorithmException e) {
            LT.error(CLASS_NAME, "generateUUID()", e);
        }

        // returns absolute value of id
        return Math.abs(hash.longValue());
    }
}
