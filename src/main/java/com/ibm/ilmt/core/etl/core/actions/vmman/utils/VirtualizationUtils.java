package com.ibm.ilmt.core.etl.core.actions.vmman.utils;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between the forms of a VMware virtual machine's UUID.
 */
public class VirtualizationUtils {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final Pattern UUID = Pattern
            .compile("([0-9a-fA-F]{8})-([0-9a-fA-F]{4})-([0-9a-fA-F]{4})(-[0-9a-fA-F]{4}-[0-9a-fA-F]{12})"); //$NON-NLS-1$

    private static final Pattern VMWARE_SERIAL = Pattern
            .compile("VMware-((?:[0-9a-fA-F]{2} ?){8})-((?:[0-9a-fA-F]{2} ?){8})"); //$NON-NLS-1$

    /**
     * Turns the serial number of a VMware virtual machine, such as
     * <code>VMware-56 4d 8e 3a 4b 2c 1d 0e-5f 6a 7b 8c 9d 0e 1f 20</code>, into its UUID,
     * <code>564d8e3a-4b2c-1d0e-5f6a-7b8c9d0e1f20</code>.
     * 
     * @throws IBMSlmException when the text is no VMware serial number
     */
    public static String transformVMWareUUIDToValidFormat(String serial) throws IBMSlmException {
        Matcher m = serial == null ? null : VMWARE_SERIAL.matcher(serial.trim());
        if (m == null || !m.matches()) {
            throw new IBMSlmException("CODIF8150E"); //$NON-NLS-1$
        }
        String hex = (m.group(1) + m.group(2)).replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + hex.substring(16, 20) + "-" + hex.substring(20); //$NON-NLS-1$
    }

    /**
     * Swaps the byte order of the first three groups of a UUID, which turns the BIOS UUID of a
     * VMware virtual machine into the UUID that vSphere reports, and back. Text that is no UUID
     * is returned as it is.
     */
    public static String revertVMWareUUID(String uuid) throws IBMSlmException {
        Matcher m = uuid == null ? null : UUID.matcher(uuid);
        if (m == null || !m.matches()) {
            return uuid;
        }
        return (swap(m.group(1)) + "-" + swap(m.group(2)) + "-" + swap(m.group(3)) + m.group(4)).toLowerCase(Locale.US); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String swap(String hex) {
        StringBuilder result = new StringBuilder();
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            result.append(hex, i, i + 2);
        }
        return result.toString();
    }
}
